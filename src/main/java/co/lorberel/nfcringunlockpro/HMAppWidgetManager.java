/*
 * Shows a user-chosen app widget inside the lock overlay, through the single AppWidgetHost made in
 * the constructor. selectWidget allocates an id under that host and opens the system picker; the
 * chosen id comes back in the activity's result and is stored elsewhere. createWidget later builds
 * the host view for a stored id and adds it to the overlay's widget_host container.
 */
package co.lorberel.nfcringunlockpro;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import co.lorberel.nfcringunlockpro.widgets.LockoutView;

public class HMAppWidgetManager {
	/** The id of the app's widget host: the lock screen's widget ids are allocated under it. */
	static final int APPWIDGET_HOST_ID = 1024;

	AppWidgetManager mAppWidgetManager;
	AppWidgetHost mAppWidgetHost;

	public HMAppWidgetManager(Context context) {
		mAppWidgetManager = AppWidgetManager.getInstance(context);
		mAppWidgetHost = new AppWidgetHost(context, APPWIDGET_HOST_ID);
	}

	/**
	 * Shows the app widget whose id is data's AppWidgetManager.EXTRA_APPWIDGET_ID in the overlay's
	 * widget_host.
	 */
	public void createWidget(Intent data, LockoutView view, boolean b) {
		// The id is read from the same extra that selectWidget filled and the picker sent back,
		// and it is -1 when the intent has none.
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		AppWidgetHostView hostView = mAppWidgetHost.createView(view.getContext(), appWidgetId, appWidgetInfo);
		((ViewGroup) view.findViewById(R.id.widget_host)).addView(hostView);
		// Listening starts only after the view is in place, so the host's updates have a view to
		// reach.
		mAppWidgetHost.startListening();
	}

	/**
	 * Lets the user pick an installed app widget: the pick comes back to the activity's
	 * onActivityResult(requestCode) with the widget id in AppWidgetManager.EXTRA_APPWIDGET_ID.
	 */
	public void selectWidget(Activity activity, int requestCode) {
		// The id must exist under this host before the picker opens, because the picker binds the
		// chosen provider to that id.
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		activity.startActivityForResult(pickIntent, requestCode);
	}
}
