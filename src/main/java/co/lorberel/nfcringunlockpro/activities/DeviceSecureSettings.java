/*
 * Preference screen for the lock's security options. The device-admin box only becomes checked
 * through the system's add-admin screen followed by onResume, while unticking it removes the admin
 * at once. The delay-type list offers Failed Unlock Count only while admin is active. Delay-type
 * and widget changes are also passed to SecurityLevelManager. Setup runs in onPostCreate after the
 * preferences are inflated, because every step finds its preference by key.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import co.lorberel.nfcringunlockpro.DeviceAdmin;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SecurityLevelManager;
import co.lorberel.nfcringunlockpro.SettingsProvider;

/**
 * Device admin, the unlock delay with its counts and timeout, lock-screen widgets, and the way to
 * the call management settings.
 */
@SuppressWarnings("deprecation")
public class DeviceSecureSettings extends PreferenceActivity {

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_device_security);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // These need the preferences added above; before that, findPreference has nothing to
        // return.
        setupDeviceAdmin();
        setupDelayType();
        setupLockscreenWidgets();
    }

    // Device admin is turned on in the system's own screen, so the box and the delay types follow
    // DeviceAdmin.isActive each time this screen comes back.
    @Override
    protected void onResume() {
        super.onResume();
        ((CheckBoxPreference) findPreference("device_admin")).setChecked(DeviceAdmin.isActive(this));
        // onResume also runs right after onPostCreate, so the options already match the admin
        // state when the screen first opens.
        setDelayTypeOptions(DeviceAdmin.isActive(this));
    }

    private void setupDeviceAdmin() {
        findPreference("device_admin").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The same ComponentName that DeviceAdmin.isActive checks, so adding and removing
                // both act on the DeviceAdmin receiver.
                ComponentName admin = new ComponentName(DeviceSecureSettings.this, DeviceAdmin.class);
                if ((Boolean) newValue) {
                    Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
                    startActivity(i);
                    // The box is checked in onResume once the admin is really active.
                    return false;
                }
                ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(admin);
                // Once admin is gone, the list loses Failed Unlock Count, and a stored choice of
                // it drops to None; returning true lets the box untick.
                setDelayTypeOptions(false);
                return true;
            }
        });
    }

    private void setDelayTypeOptions(boolean admin) {
        ListPreference delayType = (ListPreference) findPreference("unlock_delay_type");
        // The arrays come in matching pairs: entries are the labels shown and entry values are the
        // strings stored, so both are taken from the same side.
        delayType.setEntries(admin ? SettingsProvider.yesAdminOptions : SettingsProvider.noAdminOptions);
        delayType.setEntryValues(admin ? SettingsProvider.yesEntryOptions : SettingsProvider.noEntryOptions);
        // Without admin no failed unlock is counted, so "Failed Unlock Count" falls back to None.
        if (!admin && Integer.toString(SettingsProvider.FAILED_UNLOCK_COUNT).equals(delayType.getValue())) {
            // Going through applyDelayType also passes the fallback to SecurityLevelManager, the
            // same as a choice the user made.
            applyDelayType(delayType, Integer.toString(SettingsProvider.NONE));
        }
    }

    // None applies at once; any other delay type only after the security warning is confirmed.
    // The change listener returns false, so a dismissed warning leaves the old value; setValue
    // stores an applied choice as the "unlock_delay_type" string.
    private void setupDelayType() {
        final ListPreference delayType = (ListPreference) findPreference("unlock_delay_type");
        delayType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, final Object newValue) {
                // newValue is the stored entry-value string, so NONE is compared in the same
                // decimal form.
                if (newValue.equals(Integer.toString(SettingsProvider.NONE))) {
                    applyDelayType(delayType, (String) newValue);
                } else {
                    new SecurityLevelManager(DeviceSecureSettings.this).throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    applyDelayType(delayType, (String) newValue);
                                }
                            },
                            null);
                }
                // setValue in applyDelayType does not pass through this listener, so applying a
                // value never calls back in here.
                return false;
            }
        });
    }

    private void applyDelayType(ListPreference delayType, String value) {
        delayType.setValue(value);
        // parseInt needs the entry values to be decimal integers, the same form the NONE and
        // FAILED_UNLOCK_COUNT comparisons rely on.
        new SecurityLevelManager(this).manageDelayTypePoint(Integer.parseInt(value));
    }

    private void setupLockscreenWidgets() {
        findPreference("disable_widgets").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // true means the user wants lock-screen widgets disabled.
                boolean disabled = (Boolean) newValue;
                // The keyguard itself only changes while the secure lock is on and admin is
                // active; in every case the box is stored and SecurityLevelManager is told.
                if (new SettingsProvider(DeviceSecureSettings.this).getSecureLockEnabled() && DeviceAdmin.isActive(DeviceSecureSettings.this)) {
                    DeviceAdmin.setKeyguardWidgets(!disabled, DeviceSecureSettings.this);
                }
                new SecurityLevelManager(DeviceSecureSettings.this).manageLockscreenWidgetsPoint(disabled);
                return true;
            }
        });
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The click still reaches the super call after the call management screen opens.
        if (preference.getKey().equals("call_management")) {
            Intent i = new Intent(this, CallManagementSettings.class);
            startActivity(i);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like back.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
