/*
 * Starts the Parse SDK once per process and creates the single HMAppWidgetManager, which other
 * code reaches through getWidgetManager.
 */
package co.lorberel.nfcringunlockpro;

import android.app.Application;

import com.parse.Parse;

public class UberApplication extends Application {
	HMAppWidgetManager widgetManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		widgetManager = new HMAppWidgetManager(this);
	}

	public HMAppWidgetManager getWidgetManager() {
		return widgetManager;
	}

}
