// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;

public class DeviceAdmin extends DeviceAdminReceiver {
	public static boolean isActive(Context context) {
		return false;
	}

	public static void setKeyguardWidgets(boolean enabled, Context context) {
	}
}
