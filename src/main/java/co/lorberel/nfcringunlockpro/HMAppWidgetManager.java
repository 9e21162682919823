// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro;

import android.content.Context;
import android.content.Intent;

import co.lorberel.nfcringunlockpro.widgets.LockoutView;

public class HMAppWidgetManager {
	public HMAppWidgetManager(Context context) {
	}

	public void createWidget(Intent data, LockoutView view, boolean b) {
	}
}
