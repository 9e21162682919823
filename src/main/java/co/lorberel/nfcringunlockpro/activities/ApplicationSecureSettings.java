/*
 * Shows the app security preferences and reacts to taps on four of them by key. The widget and
 * backup-restore check boxes each lead into a SecurityLevelManager call, behind a security warning
 * when the box is now checked. The password entry starts AddPinActivity for a result, and
 * onActivityResult stores the returned PIN through SettingsProvider. The request code 420 links
 * the launch to the result handling.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SecurityLevelManager;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.WidgetProvider;

@SuppressWarnings("deprecation")
public class ApplicationSecureSettings extends PreferenceActivity {

    private static final boolean ALWAYS_SIMPLE_PREFS = false;



    /**
     * With ALWAYS_SIMPLE_PREFS false, the single-list layout is used on releases before Honeycomb
     * and on any screen that is not extra-large.
     */
    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    private static boolean isXLargeTablet(Context context) {
        // Screen size classes are ordered, so masking screenLayout and comparing it with XLARGE is
        // true for extra-large screens; a large screen gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Reduces to an extra-large screen on Honeycomb or later, because isSimplePreferences is
        // already true for every smaller screen.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide animation used as this screen is left.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Preferences are loaded after creation, and the action bar's up arrow is shown so that
        // onOptionsItemSelected can treat home as back.
        addPreferencesFromResource(R.xml.pref_app_security);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 420 is used, and AddPinActivity attaches the "pin"
        // extra only on that path, so cancelled or other results are ignored.
        if(requestCode == 420) {
            if(resultCode == Activity.RESULT_OK) {
                String password = data.getStringExtra("pin");
                new SettingsProvider(this).setPinValue(password);

            }
        }
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

        final SettingsProvider settings = new SettingsProvider(preferenceScreen.getContext());
        final SecurityLevelManager secMan = new SecurityLevelManager(ApplicationSecureSettings.this);
        // Each clicked preference needs a key, because equals is called on it; keys not matched
        // below reach only the default handling.
        final String key = preference.getKey();

        if(key.equals("enable_appwidget")) {
             // The box has stored the new value already: a placed widget shows it at once.
             WidgetProvider.updateWidget(this, false);
             if (settings.getIsAppWidgetEnabled()) {
                 // The first listener keeps the widget enabled and calls
                 // manageAppWidgetPoint(false). The second reverts the stored setting and the
                 // check box, then calls it with true, which is the same call made when the box is
                 // simply unchecked.
                 secMan.throwSecurityWarning(
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 secMan.manageAppWidgetPoint(false);
                             }
                         },
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 settings.setIsAppWidgetEnabled(false);
                                 ((CheckBoxPreference)preference).setChecked(false);
                                 secMan.manageAppWidgetPoint(true);
                             }
                         }
                 );

             } else {
                 secMan.manageAppWidgetPoint(true);
             }
        }
        else if(key.equals("change_password")) {

                // When the stored PIN string equals "420", a security warning comes before the PIN
                // screen. Its second listener does nothing, so declining leaves the PIN unchanged;
                // any other stored PIN opens the screen directly.
                if(settings.getPinStringValue().equals("420")) {
                    secMan.throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(ApplicationSecureSettings.this, AddPinActivity.class);
                                    startActivityForResult(i, 420);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                }
                else {
                    Intent i = new Intent(this, AddPinActivity.class);
                    startActivityForResult(i, 420);
                }

        }
        else if(key.equals("security_level")) {
            // Opened without a result; nothing here reacts to its return.
            Intent i = new Intent(this, SecurityLevelActivity.class);
            startActivity(i);
        }
        else if(key.equals("has_backup_restore")) {

            if (settings.getIsBackupRestoreEnabled()) {
                // Same two-way choice as the widget box: keep the setting with
                // manageBackupRestorePoint(false), or revert the setting and the box and call it
                // with true.
                secMan.throwSecurityWarning(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                secMan.manageBackupRestorePoint(false);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settings.setIsBackupRestoreEnabled(false);
                                ((CheckBoxPreference)preference).setChecked(false);
                                secMan.manageBackupRestorePoint(true);
                            }
                        }
                );

            } else {
                secMan.manageBackupRestorePoint(true);
            }
        }

        // Every branch still falls through to the default handling, whose result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, and the item is still passed on to the default handler.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
