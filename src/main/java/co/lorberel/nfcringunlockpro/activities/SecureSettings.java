/*
 * Main settings screen, shown only after a one-time security warning has been accepted. Once the
 * activity is created, loadUi either shows a warning dialog that cannot be cancelled or, if
 * agreement is already stored, inflates the general preferences, starts the on/off and phone-state
 * listener services and runs a rating prompt. Accepting the warning stores the agreement in
 * SettingsProvider and runs loadUi again half a second later. Taps on three preference keys open
 * the app-security, device-security and customization sub-screens.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.services.OnOffListenerService;
import co.lorberel.nfcringunlockpro.services.PhoneStateListenerService;
import co.lorberel.nfcringunlockpro.widgets.RateMeMaybe;

public class SecureSettings extends PreferenceActivity {
	/**
	 * Determines whether to always show the simplified settings UI, where settings are presented in a single list. When false, settings are shown as a master/detail two-pane view on tablets. When true, a single pane is shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;

	private static boolean isSimplePreferences(Context context) {
		// True when forced, on API levels before Honeycomb, or when the screen is not extra-large,
		// so only extra-large Honeycomb-or-later devices get the two-pane layout.
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		// With ALWAYS_SIMPLE_PREFS false, this reduces to isXLargeTablet on Honeycomb and later.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Masks out the size bits of screenLayout and compares them with the XLARGE size class.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has completed, so the dialog or the preference inflation happens on
		// a fully created activity.
		loadUi();
	}

	private void showRateDialog() {
		RateMeMaybe rmm = new RateMeMaybe(this);
		rmm.setPromptMinimums(3, 2, 10, 0);
		rmm.setRunWithoutPlayStore(true);
		rmm.setDialogMessage("You really seem to like this app, since you have already " + "used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
		rmm.setDialogTitle("Rate this app");
		rmm.setPositiveBtn("Yeeha!");
		rmm.run();
	}

	private void loadUi() {
		// Preferences are added and services started only after agreement; without it, the dialog
		// is all that is shown.
		if (!new SettingsProvider(this).hasUserAgreedToWarning()) {
			showWarning();
		} else {
			addPreferencesFromResource(R.xml.pref_general);
			// Each time this branch runs, including after the delayed reload, both services get a
			// start request and the rating prompt runs.
			OnOffListenerService.start(getApplication());
			PhoneStateListenerService.start(getApplication());
			showRateDialog();
		}
	}

	private void showWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage("Using this App without a native lock screen will reduce the level of security on your device.  You should not use this App without a native lock screen if you wish to ensure your device is completely secure.");
		String positiveText = "I understand";

		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// remember the agreement, then reload the settings screen
				new SettingsProvider(SecureSettings.this).setUserHasAgreedToWarning(true);
				// The Handler is bound to the UI thread's looper, so loadUi runs there 500 ms
				// later and now takes the agreed branch, because the flag was stored just before.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadUi();
					}
				}, 500);
			}
		});
		// Back presses and outside taps cannot dismiss the dialog, so the agree button is its only
		// way out.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Callback for when device admin has been disabled.
	 */
	public interface onDeviceAdminDisabledListener {
		public void onDisabled();
	}

	/** {@inheritDoc} */
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Each matching key opens its sub-screen, and the superclass handler is still called for
		// every click, whether matched or not.
		String key = preference.getKey();
		if (key.equals("app_security")) {
			Intent i = new Intent(this, ApplicationSecureSettings.class);
			startActivity(i);
		} else if (key.equals("device_security")) {
			Intent i = new Intent(this, DeviceSecureSettings.class);
			startActivity(i);
		} else if (key.equals("customization")) {
			Intent i = new Intent(this, CustomizationSettings.class);
			startActivity(i);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
