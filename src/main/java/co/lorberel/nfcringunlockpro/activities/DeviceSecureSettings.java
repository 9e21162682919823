// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.activities;

import android.preference.PreferenceActivity;

public class DeviceSecureSettings extends PreferenceActivity {
}
