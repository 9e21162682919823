/*
 * Robolectric tests of locking around phone calls. Setup stores an active ring, turns the secure
 * lock on and starts PhoneStateListenerService. Each test then sends PHONE_STATE broadcasts and
 * reads SettingsProvider's locked flag. Choices are made through CallManagementSettings' own
 * change listeners, so the security warning and the SecurityLevel failures are exercised together
 * with the listener.
 */
package co.lorberel.nfcringunlockpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import co.lorberel.nfcringunlockpro.activities.CallManagementSettings;
import co.lorberel.nfcringunlockpro.services.LockoutService;
import co.lorberel.nfcringunlockpro.services.PhoneStateListenerService;

@RunWith(RobolectricTestRunner.class)
public class CallBehaviourTest {
    /**
     * Preference keys for the three call choices: on ringing, after answering and after the call
     * ends.
     */
    private static final String RING = "lock_on_ring_status", ANSWER = "lock_after_answer_status", END = "lock_after_call_status";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void secureWithRing() {
        TestSupport.storeRing(app, TestSupport.RING, true);
        new SettingsProvider(app).setSecureLockEnabled(true);
        Robolectric.buildService(PhoneStateListenerService.class).create().startCommand(0, 1);
    }

    @After
    public void reset() {
        // The in-call flag is static on PhoneStateListenerService, so a call left open by one test
        // would otherwise carry into the next.
        PhoneStateListenerService.setInCall(false);
    }

    /** Sends the phone state; says whether the device is locked afterwards. */
    private boolean phone(String state) {
        // Delivery happens on the main looper, so idling it runs the listener before the locked
        // flag is read.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
        return new SettingsProvider(app).getDeviceIsLocked();
    }

    @Test
    public void callWithDefaultsStaysLockedAndRelocks() {
        // With the default choices, ringing, off-hook and idle each keep the device locked and
        // each start LockoutService exactly once.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            assertEquals(state, true, phone(state));
            assertEquals(LockoutService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // After the three states, no further service start is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenSecurityLevelAndListenerAgreeOnDefaultsAndPicks() {
        // Worked sequence. The defaults are 2/0/0, with no "Phone Call" failure and the device
        // locked at every state. Choosing 2 after answering and after the call gives two failures
        // and a lock only on ringing. Setting all three to 0 gives one failure, no lock on ringing
        // and a lock after answering and after the call. Setting ring back to 2 restores the
        // default result.
        agree("2", "0", "0", 0, "true true true");
        pick(ANSWER, "2");
        pick(END, "2");
        agree("2", "2", "2", 2, "true false false");
        pick(ANSWER, "0");
        pick(END, "0");
        pick(RING, "0");
        agree("0", "0", "0", 1, "false true true");
        pick(RING, "2");
        agree("2", "0", "0", 0, "true true true");
    }

    @Test
    public void timedRingUnlocksAtOnceAndLocksAgainAfterItsSecondsUnlessAnswered() throws InterruptedException {
        // Ring choice "1" unlocks on ringing and locks again after lock_on_ring_time seconds, set
        // to 1 below.
        pick(RING, "1");
        pick(ANSWER, "2");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lock_on_ring_time", 1).commit();
        long rang = System.currentTimeMillis();
        assertFalse(phone(TelephonyManager.EXTRA_STATE_RINGING));
        // Polls up to 5 s of real time for the re-lock. The assertions below require that it came
        // no sooner than 1000 ms after the ring.
        while (!new SettingsProvider(app).getDeviceIsLocked() && System.currentTimeMillis() - rang < 5000) {
            Thread.sleep(50);
        }
        assertTrue(new SettingsProvider(app).getDeviceIsLocked());
        assertTrue(System.currentTimeMillis() - rang >= 1000);
        // answered with "Do not re-lock": the ring's re-lock no longer comes
        assertFalse(phone(TelephonyManager.EXTRA_STATE_RINGING) || phone(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // 1.5 s is longer than the 1-second timer, so a pending re-lock would have fired before
        // this check.
        Thread.sleep(1500);
        assertFalse(new SettingsProvider(app).getDeviceIsLocked());
    }

    private CallManagementSettings screen() {
        // A fresh screen is built for each call, so its values are read back from the stored
        // preferences.
        return Robolectric.buildActivity(CallManagementSettings.class).setup().get();
    }

    /** Picks a choice on the screen, accepting the security warning if one comes. */
    private void pick(String key, String value) {
        ListPreference list = (ListPreference) screen().findPreference(key);
        // The change listener is called directly with the new value, as a user's choice would call
        // it. Whether the value is stored then depends on the listener and on the warning.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, value);
        // The latest dialog may belong to an earlier pick, so only one that is still showing is
        // accepted.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (warning != null && warning.isShowing()) {
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks a fresh screen's three values, the number of SecurityLevel failures that mention
     * "Phone Call", and the locked state after ringing, off-hook and idle. For example, "true
     * false false" means locked only on ringing.
     */
    private void agree(String ring, String answer, String end, int callFails, String lockedOnRingAnswerEnd) {
        CallManagementSettings s = screen();
        assertEquals(ring + answer + end, value(s, RING) + value(s, ANSWER) + value(s, END));
        int fails = 0;
        for (String f : new SecurityLevel(app, 0).getFails()) fails += f.contains("Phone Call") ? 1 : 0;
        assertEquals(callFails, fails);
        // String concatenation evaluates left to right, so the three phone states arrive in call
        // order.
        assertEquals(lockedOnRingAnswerEnd, phone(TelephonyManager.EXTRA_STATE_RINGING) + " "
                + phone(TelephonyManager.EXTRA_STATE_OFFHOOK) + " " + phone(TelephonyManager.EXTRA_STATE_IDLE));
    }

    private static String value(CallManagementSettings s, String key) {
        return ((ListPreference) s.findPreference(key)).getValue();
    }
}
