/*
 * Tracks failed and successful keyguard unlocks. Each failure raises the failed-unlock count in
 * SettingsProvider and broadcasts Config.ACTION_FAILED_UNLOCK, and each success clears the count.
 * Static helpers check whether this receiver is an active device admin and switch lock-screen
 * widgets on or off through DevicePolicyManager.
 */
package co.lorberel.nfcringunlockpro;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceAdmin extends DeviceAdminReceiver {
	public static boolean isActive(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(new ComponentName(context, DeviceAdmin.class));
	}

	public static void setKeyguardWidgets(boolean enabled, Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// true clears every disabled keyguard feature, and false disables all keyguard widgets;
		// the caller in DeviceSecureSettings checks isActive first.
		dpm.setKeyguardDisabledFeatures(new ComponentName(context, DeviceAdmin.class),
				enabled ? DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_NONE : DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL);
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		// A success sets the count back to zero, so the count only covers failures in a row since
		// the last good unlock.
		new SettingsProvider(context).incrementFailedUnlockCount();
		context.sendBroadcast(new Intent(Config.ACTION_FAILED_UNLOCK));
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		new SettingsProvider(context).resetFailedUnlockCount();
	}
}
