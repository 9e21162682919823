/*
 * Robolectric test of the app's entry flow. With the wizard marked finished, Splash reveals its
 * login view after its background wait, and the verify button opens PurchaseRingActivity. That
 * screen's try-again button finishes it and starts Splash again with a "skip" extra. Once
 * TestSupport reports signed in, that same intent sends Splash on to SecureSettings. The @After
 * method signs out, so the sign-in state set by the last step does not reach other tests.
 */
package co.lorberel.nfcringunlockpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void signOut() {
        TestSupport.signIn(false);
    }

    @Test
    public void signInEndsOnPurchaseScreenWhichReturnsToTheSignIn() throws Exception {
        new SettingsProvider(RuntimeEnvironment.getApplication()).setHasFinishedWizard(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View login = splash.findViewById(R.id.login);
        // Polls for at most 50 × 100 ms = 5 s of real time, running queued main-looper work each
        // round. With the 1500 ms wait, the login view shows after about 15 rounds and the loop
        // stops.
        for (int wait = 0; wait < 50 && login.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(100); // Splash's own thread waits 1500 ms
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, login.getVisibility());

        splash.findViewById(R.id.verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent purchase = shadowOf(splash).getNextStartedActivity();
        assertEquals(PurchaseRingActivity.class.getName(), purchase.getComponent().getClassName());

        PurchaseRingActivity ring = Robolectric.buildActivity(PurchaseRingActivity.class, purchase).setup().get();
        ring.findViewById(R.id.try_again).performClick();
        Intent again = shadowOf(ring).getNextStartedActivity();
        assertTrue(again.hasExtra("skip") && ring.isFinishing());
        Splash retry = Robolectric.buildActivity(Splash.class, again).setup().get();
        assertEquals(View.VISIBLE, retry.findViewById(R.id.login).getVisibility());

        TestSupport.signIn(true);
        Splash signedIn = Robolectric.buildActivity(Splash.class, again).setup().get();
        assertEquals(SecureSettings.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }
}
