// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.widget.FrameLayout;

public class LockoutView extends FrameLayout {
	public LockoutView(Context context) {
		super(context);
	}

	public void setupMainView() {
	}

	public void destory() {
	}
}
