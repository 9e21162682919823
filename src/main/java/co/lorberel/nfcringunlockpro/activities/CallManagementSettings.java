/*
 * Builds the call-management screen, where three list preferences (on ring, after answer, after
 * disconnect) each choose one of three options. Each list enables its time picker only for option
 * 1. Every list shows labels from one SettingsProvider array and holds entry values from a
 * parallel array. A change is checked against the entry values and may first pass through a
 * SecurityLevelManager security warning. It is then saved as the label through SettingsProvider
 * and reported as the entry value to a SecurityLevelManager method. On start each list is restored
 * by comparing the stored label with its label array.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SecurityLevelManager;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.widgets.SingleNumberPickerPreference;

@SuppressWarnings({"deprecation", "unused"})
public class CallManagementSettings extends PreferenceActivity {

    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;



    // With ALWAYS_SIMPLE_PREFS false, this is true on releases before Honeycomb or on any screen
    // smaller than extra-large.
    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    private static boolean isXLargeTablet(Context context) {
        // The masked size class is compared with XLARGE, so a normal or large screen yields false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // True only for extra-large screens on Honeycomb or later, since every other case already
        // makes isSimplePreferences true.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home acts as back, and the item still goes to the default handler.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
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

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The preferences must be loaded before the three setup calls, because those calls look
        // them up by key and use them at once.
        addPreferencesFromResource(R.xml.pref_call_management);

        setupOnRingBehavior();
        setupOnDisconnectBehavior();
        setupOnAnswerBehavior();
    }



    private void setupOnAnswerBehavior() {

        // The list and its time picker are looked up by key and cast directly, so both keys must
        // exist in the loaded preferences with these types.
        final ListPreference lockAfterAnswer = (ListPreference) this.getPreferenceScreen().findPreference("lock_after_answer_status");
        final SingleNumberPickerPreference lockAfterAnswerTime = (SingleNumberPickerPreference) this.getPreferenceScreen().findPreference("lock_after_answer_time");


        // Labels come from answerOptions and stored values from answerEntryOptions; the list pairs
        // the two arrays by index.
        lockAfterAnswer.setEntries(SettingsProvider.answerOptions);
        lockAfterAnswer.setEntryValues(SettingsProvider.answerEntryOptions);

        lockAfterAnswer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Holds newValue for the dialog callbacks, which run after this method returns and
            // read the value from this field.
            Object value;

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                value = newValue;
                Log.d("OMG MAN!", "PREF CHANGED FOR ANSWER " + value);
                // Option 0 is applied at once: the picker is turned off, the label is saved, the
                // entry value is passed to manageOnAnswerPoint and the list moves to index 0.
                if(value.equals(SettingsProvider.answerEntryOptions[0])) {
                    lockAfterAnswerTime.setEnabled(false);

                    new SettingsProvider(CallManagementSettings.this).setAnswerUnlockStatus(SettingsProvider.answerOptions[0].toString());
                    new SecurityLevelManager(CallManagementSettings.this).manageOnAnswerPoint((String) value);
                    lockAfterAnswer.setValueIndex(0);
                } else if(value.equals(SettingsProvider.answerEntryOptions[1])) {
                    // Option 1 is applied only from the warning's first listener, which also
                    // enables the time picker; no second listener is given.
                    new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lockAfterAnswerTime.setEnabled(true);
                                    new SettingsProvider(CallManagementSettings.this).setAnswerUnlockStatus(SettingsProvider.answerOptions[1].toString());
                                    new SecurityLevelManager(CallManagementSettings.this).manageOnAnswerPoint((String) value);
                                    lockAfterAnswer.setValueIndex(1);
                                }
                            },
                            null);
                } else {
                    // Any value matching neither entry 0 nor entry 1 is treated as option 2, also
                    // behind the warning, with the picker off.
                    new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lockAfterAnswerTime.setEnabled(false);
                                    new SettingsProvider(CallManagementSettings.this).setAnswerUnlockStatus(SettingsProvider.answerOptions[2].toString());
                                    new SecurityLevelManager(CallManagementSettings.this).manageOnAnswerPoint((String) value);
                                    lockAfterAnswer.setValueIndex(2);
                                }
                            },
                            null);
                }
                // Returning false stops the list from saving newValue itself. The shown value
                // changes only through the setValueIndex calls above, and for options 1 and 2 only
                // when the warning's first listener runs.
                return false;
            }
        });



        // Restores the list from the stored label. Anything that matches neither index 1 nor index
        // 0 is shown as index 2.
        if(new SettingsProvider(this).getAnswerUnlockStatus().equals(SettingsProvider.answerOptions[1])) {
            lockAfterAnswer.setValueIndex(1);
            lockAfterAnswerTime.setEnabled(true);
        }
        else if(new SettingsProvider(this).getAnswerUnlockStatus().equals(SettingsProvider.answerOptions[0])) {
            lockAfterAnswerTime.setEnabled(false);
            lockAfterAnswer.setValueIndex(0);
        }
        else {
            lockAfterAnswer.setValueIndex(2);
            lockAfterAnswerTime.setEnabled(false);
        }

    }


    // Mirrors setupOnAnswerBehavior for the after-call list: option 0 applies at once, options 1
    // and 2 go through the warning, and only option 1 enables the time picker.
    private void setupOnDisconnectBehavior() {

        final ListPreference lockAfterCall = (ListPreference) this.getPreferenceScreen().findPreference("lock_after_call_status");
        final SingleNumberPickerPreference lockAfterCallTime = (SingleNumberPickerPreference) this.getPreferenceScreen().findPreference("lock_after_call_time");


        lockAfterCall.setEntries(SettingsProvider.disconnectOptions);
        lockAfterCall.setEntryValues(SettingsProvider.disconnectEntryOptions);

        lockAfterCall.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Kept for the dialog callbacks, which run after this method returns.
            Object value;

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                value = newValue;
                Log.d("OMG MAN!", "PREF CHANGED FOR DISCONNECT " + value);
                if(value.equals(SettingsProvider.disconnectEntryOptions[0])) {
                    lockAfterCallTime.setEnabled(false);

                    new SettingsProvider(CallManagementSettings.this).setAfterCallUnlockStatus(SettingsProvider.disconnectOptions[0].toString());
                    new SecurityLevelManager(CallManagementSettings.this).manageOnDisconnectPoint((String) value);
                    lockAfterCall.setValueIndex(0);
                } else if(value.equals(SettingsProvider.disconnectEntryOptions[1])) {
                    // Saved with setAfterCallUnlockStatus and reported through
                    // manageOnDisconnectPoint only once the warning's first listener runs.
                    new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lockAfterCallTime.setEnabled(true);
                                    new SettingsProvider(CallManagementSettings.this).setAfterCallUnlockStatus(SettingsProvider.disconnectOptions[1].toString());
                                    new SecurityLevelManager(CallManagementSettings.this).manageOnDisconnectPoint((String) value);
                                    lockAfterCall.setValueIndex(1);
                                }
                            },
                            null);
                } else {
                    new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lockAfterCallTime.setEnabled(false);
                                    new SettingsProvider(CallManagementSettings.this).setAfterCallUnlockStatus(SettingsProvider.disconnectOptions[2].toString());
                                    new SecurityLevelManager(CallManagementSettings.this).manageOnDisconnectPoint((String) value);
                                    lockAfterCall.setValueIndex(2);
                                }
                            },
                            null);
                }
                // Returns false so the list never stores newValue on its own; only the
                // setValueIndex calls change it.
                return false;
            }
        });



        // A stored label equal to neither disconnectOptions[1] nor disconnectOptions[0] restores
        // as index 2 with the picker off.
        if(new SettingsProvider(this).getLockAfterCallStatus().equals(SettingsProvider.disconnectOptions[1])) {
            lockAfterCall.setValueIndex(1);
            lockAfterCallTime.setEnabled(true);
        }
        else if(new SettingsProvider(this).getLockAfterCallStatus().equals(SettingsProvider.disconnectOptions[0])) {
            lockAfterCallTime.setEnabled(false);
            lockAfterCall.setValueIndex(0);
        }
        else {
            lockAfterCall.setValueIndex(2);
            lockAfterCallTime.setEnabled(false);
        }
    }

    public interface onDeviceAdminDisabledListener {

        public void onDisabled();
    }

    // The ring list reverses the guarding: options 0 and 1 need the security warning, while option
    // 2, or any unmatched value, is applied at once. The picker again follows option 1 only.
    private void setupOnRingBehavior() {

        final ListPreference ringUnlockStatus = (ListPreference) this.getPreferenceScreen().findPreference("lock_on_ring_status");
        final SingleNumberPickerPreference unlockRingTime = (SingleNumberPickerPreference) this.getPreferenceScreen().findPreference("lock_on_ring_time");

        ringUnlockStatus.setEntries(SettingsProvider.ringOptions);
        ringUnlockStatus.setEntryValues(SettingsProvider.ringEntryOptions);
        ringUnlockStatus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            Object value;
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                    value = newValue;

                    Log.d("OMG MAN!", "PREF CHANGED FOR RING " + value);
                    // Option 0 turns the picker off and saves its label only after the warning's
                    // first listener runs.
                    if(value.equals(SettingsProvider.ringEntryOptions[0])) {
                        new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        unlockRingTime.setEnabled(false);
                                        new SettingsProvider(CallManagementSettings.this).setAfterRingUnlockStatus(SettingsProvider.ringOptions[0].toString());
                                        new SecurityLevelManager(CallManagementSettings.this).manageOnRingPoint((String) value);
                                        ringUnlockStatus.setValueIndex(0);
                                    }
                                },
                                null);
                    } else if(value.equals(SettingsProvider.ringEntryOptions[1])) {
                        new SecurityLevelManager(CallManagementSettings.this).throwSecurityWarning(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                unlockRingTime.setEnabled(true);
                                                new SettingsProvider(CallManagementSettings.this).setAfterRingUnlockStatus(SettingsProvider.ringOptions[1].toString());
                                                new SecurityLevelManager(CallManagementSettings.this).manageOnRingPoint((String) value);
                                                ringUnlockStatus.setValueIndex(1);
                                            }
                                        },
                                        null);
                    } else {
                        // Reached for entry 2 or any unmatched value, and applied with no warning.
                        unlockRingTime.setEnabled(false);
                        new SettingsProvider(CallManagementSettings.this).setAfterRingUnlockStatus(SettingsProvider.ringOptions[2].toString());
                        new SecurityLevelManager(CallManagementSettings.this).manageOnRingPoint((String) value);
                        ringUnlockStatus.setValueIndex(2);
                    }
                    // Rejects the automatic save; setValueIndex in each branch sets the shown
                    // choice.
                    return false;
            }
        });



        // Restores from the stored label; any label other than ringOptions[1] or ringOptions[0]
        // shows index 2.
        if(new SettingsProvider(this).getRingUnlockStatus().equals(SettingsProvider.ringOptions[1])) {
            ringUnlockStatus.setValueIndex(1);
            unlockRingTime.setEnabled(true);
        }
        else if(new SettingsProvider(this).getRingUnlockStatus().equals(SettingsProvider.ringOptions[0])) {
            unlockRingTime.setEnabled(false);
            ringUnlockStatus.setValueIndex(0);
        }
        else {
            ringUnlockStatus.setValueIndex(2);
            unlockRingTime.setEnabled(false);
        }
    }
}
