// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.lorberel.nfcringunlockpro.widgets.LockoutView;

public class HMAppWidgetManager {
	public HMAppWidgetManager(Context context) {
	}

	public void createWidget(Intent data, LockoutView view, boolean b) {
	}

	/**
	 * Lets the user pick an installed app widget: the pick comes back to the activity's
	 * onActivityResult(requestCode) with the widget id in AppWidgetManager.EXTRA_APPWIDGET_ID.
	 */
	public void selectWidget(Activity activity, int requestCode) {
	}
}
