/*
 * The dialog view is built fresh each time it opens and filled from the stored string. Only the
 * Set button stores a new value, and only if the change listener accepts it. The fourth field is
 * in seconds, the same unit elapsedSeconds returns, so the two can be compared directly.
 */
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import co.lorberel.nfcringunlockpro.R;

/**
 * Dialog preference that picks hours, minutes and seconds and stores them as the string
 * "h:m:s:T", where T is the whole time in seconds.
 */
public class TripleNumberPickerPreference extends DialogPreference {

	private NumberPicker hours = null;
	private NumberPicker minutes = null;
	private NumberPicker seconds = null;

	public TripleNumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");
	}

	/**
	 * Time passed since lastLocked, in seconds (the unit of T). Both are System.currentTimeMillis
	 * values.
	 */
	public static long elapsedSeconds(long now, long lastLocked) {
		// Integer division drops part seconds: 2500 ms gives 2.
		return (now - lastLocked) / 1000;
	}

	@Override
	protected View onCreateDialogView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.triple_number_picker, null);
		hours = (NumberPicker) rootView.findViewById(R.id.hours);
		minutes = (NumberPicker) rootView.findViewById(R.id.minutes);
		seconds = (NumberPicker) rootView.findViewById(R.id.seconds);
		// With the pickers' minimum at 0, the longest time is 23:59:59, stored as 86399 seconds.
		hours.setMaxValue(23);
		minutes.setMaxValue(59);
		seconds.setMaxValue(59);

		// Shows the stored time, or 0:0:0 when nothing has been stored yet.
		String[] split = getPersistedString("0:0:0:0").split(":");
		// The stored string needs at least three ':'-separated decimal fields; anything else makes
		// the index or parseInt throw.
		hours.setValue(Integer.parseInt(split[0]));
		minutes.setValue(Integer.parseInt(split[1]));
		seconds.setValue(Integer.parseInt(split[2]));

		return rootView;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int h = hours.getValue();
			int m = minutes.getValue();
			int s = seconds.getValue();
			// Example: 1 h, 2 min and 3 s are stored as "1:2:3:3723".
			String value = h + ":" + m + ":" + s + ":" + (h * 3600 + m * 60 + s);
			if (callChangeListener(value)) {
				persistString(value);
				// notifyChanged refreshes the preference's display once the value is saved; a
				// rejected value is neither saved nor shown.
				notifyChanged();
			}
		}
	}
}
