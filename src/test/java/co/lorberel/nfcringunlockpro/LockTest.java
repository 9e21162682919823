/*
 * Robolectric tests of the lock cycle. setUp stores an active ring, sets "isActive" and signs a
 * user in; together these let screen, boot and failure broadcasts start LockoutService. Tests then
 * read the started services, SettingsProvider's locked flag and LockoutService's overlayView.
 * Unlocking is driven through the overlay's glow pad, PIN keys and account fields, and through
 * DeviceLockedActivity built with a tag intent.
 */
package co.lorberel.nfcringunlockpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.lorberel.nfcringunlockpro.activities.DeviceLockedActivity;
import co.lorberel.nfcringunlockpro.services.LockoutService;
import co.lorberel.nfcringunlockpro.services.OnOffListenerService;
import co.lorberel.nfcringunlockpro.services.PhoneStateListenerService;

/** Locking on screen-off and after boot, and unlocking the overlay by ring and by PIN. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SettingsProvider settings = new SettingsProvider(app);

    @Before
    public void setUp() {
        TestSupport.storeRing(app, TestSupport.RING, true);
        prefs.edit().putBoolean("isActive", true).commit();
        TestSupport.signIn(true);
    }

    @After
    public void tearDown() {
        TestSupport.signIn(false);
        // The static instance fields would otherwise still point to a service from an earlier
        // test.
        LockoutService.instance = null;
        OnOffListenerService.instance = null;
    }

    private void startListener() {
        Robolectric.buildService(OnOffListenerService.class).create().startCommand(0, 1);
    }

    private boolean started(Class<?> service) {
        // Every start since the last clear is searched, not just the next one, because one
        // broadcast can start several services.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** Sends a broadcast and tells whether it started the lock. */
    private boolean locks(String action) {
        // Clearing first means only starts caused by this broadcast are counted.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return started(LockoutService.class);
    }

    private LockoutService lockout() {
        LockoutService s = Robolectric.buildService(LockoutService.class).create().get();
        // Idling runs work the service posted during create before the overlay is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    @Test
    public void screenOffLocks() {
        // The message stored under "lockscreen_message" is expected on the overlay's message view.
        prefs.edit().putString("lockscreen_message", "Ring please").commit();
        startListener();
        assertTrue(locks(Intent.ACTION_SCREEN_OFF));
        LockoutService s = lockout();
        assertTrue(settings.getDeviceIsLocked());
        assertTrue(s.overlayView.isAttachedToWindow());
        assertEquals("Ring please", ((TextView) s.overlayView.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void ringScanUnlocks() {
        // The lockout service is created before the scan so there is a running lock for the ring
        // to stop.
        ServiceController<LockoutService> c = Robolectric.buildService(LockoutService.class).create();
        DeviceLockedActivity a = Robolectric.buildActivity(DeviceLockedActivity.class, TestSupport.tagIntent(TestSupport.RING)).create().get();
        assertFalse(settings.getDeviceIsLocked());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(a.isFinishing());
        View overlay = c.get().overlayView;
        // Destroying the service detaches the overlay once the main looper has run.
        c.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isAttachedToWindow());
    }

    /** Drags the glow pad's handle to its left edge, the PIN target when a PIN is set; gives the PIN view. */
    private View dragLeft(LockoutService s) {
        GlowPadView pad = (GlowPadView) s.overlayView.findViewById(R.id.glow_pad_view);
        // The gesture stays at mid-height: it goes down at the pad's centre and up at x = 0.
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        return s.overlayView.findViewById(R.id.pin);
    }

    private void type(LockoutService s, String digits) {
        for (char d : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText matches views whose text contains the digit. Only Buttons are
            // clicked, so the PIN display, which also shows digits, is never pressed.
            s.overlayView.findViewsWithText(keys, String.valueOf(d), View.FIND_VIEWS_WITH_TEXT);
            for (View k : keys) if (k instanceof Button) k.performClick();
        }
    }

    @Test
    public void pinOnOverlayUnlocks() {
        settings.setPinValue("1234");
        LockoutService s = lockout();
        TextView shown = (TextView) dragLeft(s);
        type(s, "12");
        // After "12" the display reads "*2": earlier digits are masked and the last one is shown.
        assertEquals("*2", shown.getText().toString());
        // Typing the fourth correct digit unlocks without any confirm button.
        type(s, "34");
        assertFalse(settings.getDeviceIsLocked());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void googleAccountOnOverlayUnlocksWithTheAccountPassword() {
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAuthenticator("com.google");
        am.addAccountExplicitly(new Account("me@gmail.com", "com.google"), "secret", null);
        LockoutService s = lockout();
        dragLeft(s); // with no PIN set, the Google account is the only target
        // Back returns to the glow pad, so the unlock button is gone until the pad is dragged
        // again.
        s.overlayView.findViewById(R.id.back).performClick();
        assertNull(s.overlayView.findViewById(R.id.unlock));
        dragLeft(s);
        // The attempts are an empty password, a wrong password, an unknown account and then the
        // right pair. The device must still be locked before each one.
        for (String[] attempt : new String[][]{{"me@gmail.com", ""}, {"me@gmail.com", "wrong"}, {"other@gmail.com", "secret"}, {"me@gmail.com", "secret"}}) {
            assertTrue(settings.getDeviceIsLocked());
            ((TextView) s.overlayView.findViewById(R.id.email)).setText(attempt[0]);
            ((TextView) s.overlayView.findViewById(R.id.password)).setText(attempt[1]);
            s.overlayView.findViewById(R.id.unlock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each of the three failed attempts showed a toast; the fourth unlocked and stopped the
        // service.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(settings.getDeviceIsLocked());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void bootLocksAndUserPresentBringsTheLockBack() {
        // Boot starts the lockout together with both listener services and marks the device
        // locked.
        assertTrue(locks(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(started(OnOffListenerService.class) && started(PhoneStateListenerService.class));
        assertTrue(settings.getDeviceIsLocked());
        // USER_PRESENT starts the lockout again while the locked flag is set, and no longer does
        // once the flag is cleared.
        assertTrue(locks(Intent.ACTION_USER_PRESENT));
        settings.setDeviceIsLocked(false);
        assertFalse(locks(Intent.ACTION_USER_PRESENT));
    }

    @Test
    public void unlockCountLocksOnTheMaxScreenOff() {
        // Delay type "2" with unlock_count 2: the first screen-off only raises the count to 1, and
        // the second reaches 2 and locks.
        prefs.edit().putString("unlock_delay_type", "2").putInt("unlock_count", 2).commit();
        startListener();
        assertFalse(locks(Intent.ACTION_SCREEN_OFF));
        assertEquals(1, settings.getCurrentUnlockCount());
        assertTrue(locks(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void failedUnlockCountLocksAtItsMax() {
        // Delay type "4" with failed_max 2: one failure is below the maximum, so neither
        // screen-off nor ACTION_FAILED_UNLOCK locks. The second failure reaches 2, and the
        // broadcast then locks.
        prefs.edit().putString("unlock_delay_type", "4").putInt("failed_max", 2).commit();
        settings.incrementFailedUnlockCount();
        startListener();
        assertFalse(locks(Intent.ACTION_SCREEN_OFF));
        assertFalse(locks(Config.ACTION_FAILED_UNLOCK));
        settings.incrementFailedUnlockCount();
        assertTrue(locks(Config.ACTION_FAILED_UNLOCK));
    }

    @Test
    public void wrongPinAndUnknownRingKeepTheLock() {
        settings.setPinValue("1234");
        LockoutService s = lockout();
        assertNotNull(dragLeft(s));
        // The reversed PIN is rejected, and back returns to the glow pad with the lock kept.
        type(s, "4321");
        s.overlayView.findViewById(R.id.back).performClick();
        assertNotNull(s.overlayView.findViewById(R.id.glow_pad_view));
        // OTHER_TAG is not stored, so scanning it shows the rejection toast and leaves the service
        // running.
        Robolectric.buildActivity(DeviceLockedActivity.class, TestSupport.tagIntent(TestSupport.OTHER_TAG)).create();
        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.getDeviceIsLocked());
        assertFalse(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void noLockWithoutRingSecureLockOrSignIn() {
        // Each condition is removed on its own and blocks locking on screen-off: first sign-in,
        // then "isActive", then the stored ring.
        startListener();
        TestSupport.signIn(false);
        assertFalse(locks(Intent.ACTION_SCREEN_OFF));
        TestSupport.signIn(true);
        prefs.edit().putBoolean("isActive", false).commit();
        assertFalse(locks(Intent.ACTION_SCREEN_OFF));
        prefs.edit().putBoolean("isActive", true).commit();
        new DBAdapter(app).open().deleteKey(DeviceLockedActivity.ByteArrayToHexString(TestSupport.RING));
        assertFalse(locks(Intent.ACTION_SCREEN_OFF));
    }
}
