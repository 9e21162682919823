/*
 * Robolectric tests of the settings screens and the locking they configure. Choices go through
 * each preference's click or change listener, and dialogs are answered with answer(). The results
 * are read back from SettingsProvider, SecurityLevelManager points, started services and started
 * activities. Locking checks use startLockingService to meet the lock conditions and then send
 * broadcasts or call DeviceAdmin directly.
 */
package co.lorberel.nfcringunlockpro.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import co.lorberel.nfcringunlockpro.*;
import co.lorberel.nfcringunlockpro.services.LockoutService;
import co.lorberel.nfcringunlockpro.services.OnOffListenerService;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsProvider settings = new SettingsProvider(app);
    private final SecurityLevelManager points = new SecurityLevelManager(app);
    /**
     * The component that device-admin requests and DevicePolicyManager checks refer to.
     */
    private final ComponentName admin = new ComponentName(app, DeviceAdmin.class);

    @After
    public void tearDown() {
        TestSupport.signIn(false);
        // Clears sign-in and the listener's static instance so neither carries into the next test.
        OnOffListenerService.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Idles first so the dialog raised by the last action exists, then idles again so the button's
     * effects have run.
     */
    private static void answer(int button) {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static boolean change(PreferenceActivity a, String key, Object value) {
        Preference p = a.findPreference(key);
        // Returns the listener's answer, which under the preference API decides whether the value
        // is stored.
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    private static void press(Activity a, String digits) {
        for (char d : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            a.getWindow().getDecorView().findViewsWithText(keys, "" + d, View.FIND_VIEWS_WITH_TEXT);
            // Clicks the first view whose text contains the digit. If no such view exists, get(0)
            // throws.
            keys.get(0).performClick();
        }
    }

    @Test
    public void deviceAdminBringsFailedCountAndLockscreenWidgetControl() {
        ActivityController<DeviceSecureSettings> c = Robolectric.buildActivity(DeviceSecureSettings.class).setup();
        DeviceSecureSettings s = c.get();
        ListPreference delay = (ListPreference) s.findPreference("unlock_delay_type");
        // Without an active admin, the delay list offers three choices.
        assertEquals(3, delay.getEntryValues().length);
        // Switching device admin on is refused as a stored value; instead, the system is asked to
        // add DeviceAdmin.
        assertFalse(change(s, "device_admin", true));
        Intent add = shadowOf(s).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(admin, add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        // Pausing and resuming makes the screen read the admin state again, so the list switches
        // to yesEntryOptions.
        c.pause().resume();
        assertArrayEquals(SettingsProvider.yesEntryOptions, delay.getEntryValues());
        settings.setSecureLockEnabled(true);
        s.findPreference("disable_widgets").performClick(s.getPreferenceScreen());
        assertEquals(DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL, dpm.getKeyguardDisabledFeatures(admin));
        assertEquals(1, points.getLockscreenWidgetsPoint());

        // Choice "4", the failed-unlock count, is applied only after the warning is accepted.
        change(s, "unlock_delay_type", "4");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsProvider.FAILED_UNLOCK_COUNT, settings.getDelayType());
        // Clicking device_admin while it is active removes the admin. The list returns to three
        // choices, the delay resets to NONE and the delay point becomes 2.
        s.findPreference("device_admin").performClick(s.getPreferenceScreen());
        assertFalse(DeviceAdmin.isActive(app));
        assertEquals(3, delay.getEntryValues().length);
        assertEquals(SettingsProvider.NONE, settings.getDelayType());
        assertEquals(2, points.getDelayTypePoint());
    }

    @Test
    public void delayTypeOtherThanNoneAppliesOnlyThroughTheWarning() {
        DeviceSecureSettings s = Robolectric.setupActivity(DeviceSecureSettings.class);
        // Choice "3", the timeout, is accepted through the warning and scores 1 point.
        change(s, "unlock_delay_type", "3");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsProvider.TIMEOUT, settings.getDelayType());
        assertEquals(1, points.getDelayTypePoint());
        change(s, "unlock_delay_type", "2");
        // Declining the warning keeps the previous TIMEOUT choice.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(SettingsProvider.TIMEOUT, settings.getDelayType());
        // Choice "1" needs no dialog; it applies NONE at once and scores 2 points.
        change(s, "unlock_delay_type", "1");
        assertEquals(SettingsProvider.NONE, settings.getDelayType());
        assertEquals(2, points.getDelayTypePoint());
    }

    @Test
    public void timeoutLocksOnlyOnceItsTotalHasPassedSinceScreenOff() {
        DeviceSecureSettings s = Robolectric.setupActivity(DeviceSecureSettings.class);
        s.findPreference("unlock_timeout").performClick(s.getPreferenceScreen());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.minutes)).setValue(1);
        ((NumberPicker) d.findViewById(R.id.seconds)).setValue(5);
        answer(AlertDialog.BUTTON_POSITIVE);
        // 1 minute and 5 seconds are stored as 65 seconds.
        assertEquals(65, settings.getUnlockTimeout());

        startLockingService("3");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Robolectric leaves System.currentTimeMillis real: move the screen-off back instead.
        settings.setLastLocked(settings.getLastLocked() - 60000);
        // 60 s since screen-off is below 65, so screen-on starts no lockout.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(nextService());
        // Another 6 s makes 66 s, which is at least 65, so the next screen-on locks.
        settings.setLastLocked(settings.getLastLocked() - 6000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertLockoutStarted();
    }

    @Test
    public void failedDevicePasswordsLockOnceTheMaximumIsReached() {
        // The failed-password maximum is set to 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("failed_max", 2).apply();
        startLockingService("4");
        DeviceAdmin receiver = new DeviceAdmin();
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED));
        idle();
        // One failure is below the maximum.
        assertNull(nextService());
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED));
        idle();
        assertLockoutStarted();
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED));
        // A successful password resets the failed count to 0.
        assertEquals(0, settings.getFailedUnlockCount());
    }

    /**
     * Meets the conditions LockTest shows locking needs (active ring, sign-in and "isActive") and
     * sets the delay type. It then creates OnOffListenerService, which receives the broadcasts in
     * these tests.
     */
    private void startLockingService(String delayType) {
        TestSupport.storeRing(app, TestSupport.RING, true);
        TestSupport.signIn(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isActive", true).putString("unlock_delay_type", delayType).apply();
        Robolectric.buildService(OnOffListenerService.class).create();
    }

    private void assertLockoutStarted() {
        assertEquals(LockoutService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void customizationStoresPickedWallpaperAndWidget() {
        CustomizationSettings s = Robolectric.setupActivity(CustomizationSettings.class);
        s.findPreference("lockscreen_wallpaper").performClick(s.getPreferenceScreen());
        Intent pick = shadowOf(s).getNextStartedActivity();
        // The wallpaper pick asks for any image type, and the returned content URI is stored as a
        // string.
        assertEquals("image/*", pick.getType());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://img/1")));
        assertEquals("content://img/1", settings.getLockcreenWallpaper());

        s.findPreference("lockscreen_widget").performClick(s.getPreferenceScreen());
        pick = shadowOf(s).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The widget id comes in the pick intent. Info is registered under that id, and the same
        // intent is returned as the result.
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.label = "Clock";
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, info);
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, pick);
        assertEquals(id, settings.getAppWidgetID());
        // The picked widget's label becomes the preference summary.
        assertEquals("Clock", s.findPreference("lockscreen_widget").getSummary());
    }

    @Test
    public void pinSetThroughTheWarningUnlocksThePinScreen() {
        ApplicationSecureSettings s = Robolectric.setupActivity(ApplicationSecureSettings.class);
        // Changing the PIN first shows a warning; accepting it starts AddPinActivity for a result.
        s.findPreference("change_password").performClick(s.getPreferenceScreen());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent addPin = shadowOf(s).getNextStartedActivityForResult().intent;
        AddPinActivity add = Robolectric.buildActivity(AddPinActivity.class, addPin).setup().get();
        // The PIN is entered twice, each time followed by pin_set, to set and then confirm it.
        press(add, "1357");
        add.findViewById(R.id.pin_set).performClick();
        press(add, "1357");
        add.findViewById(R.id.pin_set).performClick();
        // AddPinActivity's result code and intent are handed back to the settings screen by hand
        // with receiveResult.
        shadowOf(s).receiveResult(addPin, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        PinUnlockActivity unlock = Robolectric.setupActivity(PinUnlockActivity.class);
        // The PIN screen stays open until the stored PIN is typed.
        assertFalse(unlock.isFinishing());
        press(unlock, "1357");
        assertTrue(unlock.isFinishing());
    }
}
