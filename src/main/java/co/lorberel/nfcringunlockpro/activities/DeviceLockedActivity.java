// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;

public class DeviceLockedActivity extends Activity {
	/**
	 * The tag id as upper-case hex, two digits a byte: the form rings are stored under.
	 */
	public static String ByteArrayToHexString(byte[] inarray) {
		StringBuilder sb = new StringBuilder();
		for (byte b : inarray) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
