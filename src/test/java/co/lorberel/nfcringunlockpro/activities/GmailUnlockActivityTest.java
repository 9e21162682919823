/*
 * Robolectric tests of GmailUnlockActivity. setUp registers a Google account with the password
 * "secret". enter builds the activity, fills email and password, clicks unlock and idles the main
 * looper. The first test reaches the activity from UnlockActivity's glow pad; the second drives it
 * directly with a null intent.
 */
package co.lorberel.nfcringunlockpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GmailUnlockActivityTest {

    @Before
    public void addGoogleAccount() {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(am).addAuthenticator("com.google");
        shadowOf(am).addAccount(account);
        // The password is set separately on the account that the shadow AccountManager has just
        // registered.
        am.setPassword(account, "secret");
    }

    private static GmailUnlockActivity enter(Intent intent, String email, String password) {
        GmailUnlockActivity gmail = Robolectric.buildActivity(GmailUnlockActivity.class, intent).setup().get();
        ((TextView) gmail.findViewById(R.id.email)).setText(email);
        ((TextView) gmail.findViewById(R.id.password)).setText(password);
        gmail.findViewById(R.id.unlock).performClick();
        // Idling runs work posted by the click before the caller reads toasts or started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
        return gmail;
    }

    @Test
    public void googleTargetUnlocksWithTheAccountPassword() {
        TestSupport.storeRing(RuntimeEnvironment.getApplication(), TestSupport.RING, true);
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // With a ring stored, glow pad target 0 starts GmailUnlockActivity.
        unlock.onTrigger(unlock.findViewById(R.id.glow_pad_view), 0);
        Intent target = shadowOf(unlock).getNextStartedActivity();
        assertEquals(GmailUnlockActivity.class.getName(), target.getComponent().getClassName());

        GmailUnlockActivity gmail = enter(target, "me@gmail.com", "secret");
        // The right account and password start Splash and finish the unlock screen.
        assertEquals(Splash.class.getName(), shadowOf(gmail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gmail.isFinishing());
    }

    @Test
    public void wrongPasswordUnknownAccountOrEmptyFieldStays() {
        String[][] attempts = {{"me@gmail.com", "wrong"}, {"other@gmail.com", "secret"}, {"me@gmail.com", ""}};
        for (String[] attempt : attempts) {
            // The toast list is reset each time so the text read belongs to this attempt.
            ShadowToast.reset();
            GmailUnlockActivity gmail = enter(null, attempt[0], attempt[1]);
            assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
            // A failed attempt starts no activity.
            assertNull(shadowOf(gmail).getNextStartedActivity());
        }
    }
}
