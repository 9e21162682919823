/*
 * Robolectric tests of first-time setup. The pager of SetupWizardActivty moves from PIN entry to
 * ring scan, then to a confirming unlock, then to a last page that opens Splash, leaving one key,
 * isActive on and a PIN stored. Other tests cover a mismatched PIN and repeated ring scans. They
 * also cover UnlockConfirmActivity refusing without a stored ring, with an unknown tag or on back.
 * Tags from TestSupport arrive through newIntent, as a scanned tag reaches a running activity.
 */
package co.lorberel.nfcringunlockpro.wizard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.TestSupport;
import co.lorberel.nfcringunlockpro.activities.AddPinActivity;
import co.lorberel.nfcringunlockpro.activities.Splash;
import co.lorberel.nfcringunlockpro.activities.UnlockConfirmActivity;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in a field initializer, so JUnit's new instance per test gives each test its own
     * set-up wizard.
     */
    ActivityController<SetupWizardActivty> wizard = Robolectric.buildActivity(SetupWizardActivty.class).setup();

    @Test
    public void wizardSetsPinAddsRingTurnsLockOnAndEndsOnSplash() {
        page(0).getView().findViewById(R.id.action).performClick();
        // Page 0's button starts AddPinActivity for a result. The test runs that activity itself
        // and hands its result back through receiveResult, which moves the pager to page 1.
        ShadowActivity.IntentForResult forPin = shadowOf(wizard.get()).getNextStartedActivityForResult();
        AddPinActivity addPin = Robolectric.buildActivity(AddPinActivity.class, forPin.intent).setup().get();
        enterPin(addPin, "1234");
        enterPin(addPin, "1234");
        shadowOf(wizard.get()).receiveResult(forPin.intent, Activity.RESULT_OK, shadowOf(addPin).getResultIntent());
        assertEquals(1, wizard.get().pager.getCurrentItem());

        wizard.newIntent(TestSupport.tagIntent(TestSupport.RING));
        assertEquals(2, wizard.get().pager.getCurrentItem());

        page(2).getView().findViewById(R.id.action).performClick();
        // The confirm screen is built from the intent page 2 started and is given the stored ring,
        // which makes it finish.
        ActivityController<UnlockConfirmActivity> confirm = Robolectric.buildActivity(UnlockConfirmActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().newIntent(TestSupport.tagIntent(TestSupport.RING));
        assertTrue(confirm.get().isFinishing());
        wizard.pause().resume();

        page(3).getView().findViewById(R.id.action).performClick();
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.get().isFinishing());
        assertEquals(1, new DBAdapter(app).open().getKeys(null).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isActive", false));
        // Passes only if a pin_value other than this fallback is stored.
        assertNotEquals("420", PreferenceManager.getDefaultSharedPreferences(app).getString("pin_value", "420"));
    }

    @Test
    public void mismatchedPinGivesNoResult() {
        AddPinActivity addPin = Robolectric.buildActivity(AddPinActivity.class).setup().get();
        enterPin(addPin, "12");
        enterPin(addPin, "34");
        assertFalse(addPin.isFinishing());
        assertNull(shadowOf(addPin).getResultIntent());
        assertEquals("Try again", ((TextView) addPin.findViewById(R.id.alp_42447968_textview_info)).getText().toString());
    }

    @Test
    public void sameRingScannedTwiceStaysOneRingAndAnotherRingIsAdded() {
        for (byte[] tag : new byte[][] {TestSupport.RING, TestSupport.RING, TestSupport.OTHER_TAG}) {
            // A successful scan moves the pager on, so it is put back on the scan page before each
            // tag. RING twice and OTHER_TAG once give two keys.
            wizard.get().pager.setCurrentItem(1);
            wizard.newIntent(TestSupport.tagIntent(tag));
        }
        assertEquals(2, new DBAdapter(app).open().getKeys(null).size());
        assertTrue(new DBAdapter(app).open().isKeyActive("010203"));
    }

    @Test
    public void noRingUnknownRingTargetsOrBackingOutLeaveLockOff() {
        assertTrue(Robolectric.buildActivity(UnlockConfirmActivity.class).setup().get().isFinishing());
        assertEquals("No ring registered: the lock stays off", ShadowToast.getTextOfLatestToast());
        // Once a ring is stored, the next screen gets past that check and refuses the unknown tag
        // with a toast.
        TestSupport.storeRing(app, TestSupport.RING, true);
        UnlockConfirmActivity confirm = Robolectric.buildActivity(UnlockConfirmActivity.class).setup()
                .newIntent(TestSupport.tagIntent(TestSupport.OTHER_TAG)).get();
        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        // a drag from the glow pad's centre to the left edge, where a target would be
        View pad = confirm.findViewById(R.id.glow_pad_view);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        // Coordinates are in window space: down at the pad's centre, up one pixel inside its left
        // edge at the same height. GlowPadView's targetAt therefore sees angle pi, farther than
        // half the ring radius, and picks the target nearest the left. The test then requires that
        // nothing starts.
        float y = at[1] + pad.getHeight() / 2f;
        confirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + pad.getWidth() / 2f, y, 0));
        confirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, y, 0));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        confirm.onBackPressed();
        assertTrue(confirm.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isActive", false));
    }

    private android.support.v4.app.Fragment page(int i) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<view id>:<item id>". With
        // default item ids the last part is the page position; a page not yet created gives null.
        return wizard.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static void enterPin(AddPinActivity addPin, String pin) {
        // Each digit goes through onPinButtonClicked with a new Button labelled with it, then
        // pin_set submits the entry.
        for (char c : pin.toCharArray()) {
            Button key = new Button(addPin);
            key.setText(String.valueOf(c));
            addPin.onPinButtonClicked(key);
        }
        addPin.findViewById(R.id.pin_set).performClick();
    }
}
