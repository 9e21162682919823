// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class TripleNumberPickerPreference extends DialogPreference {
	public TripleNumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static long subAndCheck(long now, long lastLocked) {
		return now - lastLocked;
	}
}
