// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import co.lorberel.nfcringunlockpro.widgets.LockoutView;

public class HMAppWidgetManager {
	public HMAppWidgetManager(Context context) {
	}

	public void createWidget(Intent data, LockoutView view, boolean b) {
	}

	/** The id of the app's widget host: the lock screen's widget ids are allocated under it. */
	public static final int APPWIDGET_HOST_ID = 1024;

	/**
	 * Lets the user pick an installed app widget: the pick comes back to the activity's
	 * onActivityResult(requestCode) with the widget id in AppWidgetManager.EXTRA_APPWIDGET_ID.
	 */
	public void selectWidget(Activity activity, int requestCode) {
		int appWidgetId = new AppWidgetHost(activity, APPWIDGET_HOST_ID).allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		activity.startActivityForResult(pickIntent, requestCode);
	}
}
