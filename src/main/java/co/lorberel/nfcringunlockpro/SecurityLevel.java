/*
 * Collects the security-related settings that are in their less secure state. It builds two
 * parallel lists: a short failure label and a longer explanation at the same index. The
 * constructor reads SettingsProvider and DeviceAdmin status once, so the lists reflect the
 * settings at construction time. The numeric level comes from the caller rather than from these
 * checks. getColor maps that level to a colour resource using quarters of SecurityLevelManager's
 * maximum.
 */
package co.lorberel.nfcringunlockpro;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class SecurityLevel {
	/**
	 * Short labels of each failed check, in check order; help holds the explanation for the same
	 * check at the same index.
	 */
	ArrayList<String> fails;
	ArrayList<String> help;
	/**
	 * Score supplied by the caller; the checks below never change it.
	 */
	int level;
	
	public SecurityLevel(Context c, int level) {
		this.level = level;
		fails = new ArrayList<String>();
		help = new ArrayList<String>();
		
		// Settings are read only here, so later changes need a new SecurityLevel to show up.
		SettingsProvider settings = new SettingsProvider(c);
		
		if (settings.getIsAppWidgetEnabled()) {
			fails.add("Enabled NFC Ring Unlock widget");
			help.add("NFC Ring Unlock ships with a homescreen widget. Because of the nearly miniscule lag between the time when the device comes on and when NFC Ring Unlock kicks in, a savvy, quick-fingered user may be able to hit that widget, turning NFC Ring Unlock off and allowing unfettered access to your device.");
		}
		if (settings.getIsBackupRestoreEnabled()) {
			fails.add("Enabled NFC Ring Unlock database backup and restore");
			help.add("NFC Ring Unlock allows you to backup and restore copies of the key/ring database. This opens the app to outside attacks. Someone could possibly inject a ring into your database, steal your device and have a ring setup for them already.");
		}
		// Any stored PIN string other than this fixed value counts as PIN unlock being enabled.
		if (!settings.getPinStringValue().equals("420")){
			fails.add("Enabled PIN unlock");
			help.add("NFC Ring Unlock allows for a PIN unlock as a fallback method, though this is not a feature I recommend using, and was only added after many many user requests. The PIN is the least secure unlock method available.");
		}
		// Counted only from API level JELLY_BEAN_MR2 upward; on older releases the lockscreen
		// widget setting is ignored.
		if (settings.getWidgetsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			fails.add("Enabled lockscreen widgets");
			help.add("Android 4.2 and above allows the user to place certain widgets on their lockscreens. NFC Ring Unlock allows the option to disable these, preventing your messages and calendars etc from being visible on your lockscreen.");
		}
		if (!DeviceAdmin.isActive(c)) {
			fails.add("Did not enable Device Admin for NFC Ring Unlock");
			help.add("NFC Ring Unlock relies on the Device Admin properties to manage many of its features. This feature also prevents remote uninstallation and stopping of the app.");
		}
		// Only the None delay type passes.
		if (settings.getDelayType() != SettingsProvider.NONE) {
			fails.add("NFC Ring Unlock is most secure when the delay type is set to NONE");
			help.add("NFC Ring Unlock ships with many different types of unlock types. Setting the delay to NONE means that the device is locked as soon as you turn the screen back on.");
		}
		// These checks compare the stored status, the label CallManagementSettings saves, against
		// fixed indexes of the SettingsProvider label arrays. Reordering those arrays changes which
		// choice counts as secure.
		if (!settings.getAnswerUnlockStatus().equals(SettingsProvider.answerOptions[0])) {
			fails.add("NFC Ring Unlock is most secure when the \"Answered Phone Call Behavior\" option is set to instant");
			help.add("NFC Ring Unlock allows you to fine tune the behavior of your incoming calls. Unlocking the device when it has been answered is slightly less secure than keeping the lock in place.");
		}
		if (!settings.getLockAfterCallStatus().equals(SettingsProvider.disconnectOptions[0])) {
			fails.add("NFC Ring Unlock is most secure when the \"Disconnected Phone Call Behavior\" option is set to instant");
			help.add("NFC Ring Unlock allows you to fine tune the behavior of your incoming calls. Unlocking the device after the call is finished leaves your device wide open if you set it down after a call.");
		}
		if (!settings.getRingUnlockStatus().equals(SettingsProvider.ringOptions[2])) {
			// Unlike the two call checks above, the secure choice here is index 2 of ringOptions
			// rather than index 0.
			fails.add("NFC Ring Unlock is most secure when the \"Incoming Phone Call Behavior\" option is set to not disable the lock");
			help.add("NFC Ring Unlock allows you to fine tune the behavior of your incoming calls. Unlocking the device when the call is finished is very insecure. A thief would simply have to call your device to gain 100% access to it!");
		}
	}
	
	/**
	 * Returns the list object itself, so a caller that changes it changes this instance's results.
	 */
	public ArrayList<String> getFails() {
		return fails;
	}
	
	public ArrayList<String> getHelp() {
		return help;
	}
	
	/**
	 * Splits the maximum into four bands with integer division; for example a maximum of 10 gives
	 * section 2, so levels above 6 are green, above 4 orange, above 2 yellow, and 2 or below red.
	 */
	public int getColor() {
		int section = SecurityLevelManager.getMaxSecurityLevel();
		// A maximum below 4 makes section 0, so any positive level is green and zero or less is
		// red.
		section = section/4;
		
		int resource = R.color.green;
		if (level > section*3) {
			resource = R.color.green;
		}
		else if (level > section*2) {
			resource = R.color.orange;
		}
		else if (level > section) {
			resource = R.color.yellow;
		}
		else {
			resource = R.color.red;
		}
		
		return resource;
	}
	
	public int getLevel() {
		return level;
	}
}
