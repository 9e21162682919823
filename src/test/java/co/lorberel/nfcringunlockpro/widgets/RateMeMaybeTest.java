/*
 * Checks the rate prompt on opening SecureSettings. It stays hidden for three launches and appears
 * on the fourth after two days of clock time. Its positive button opens the store's market URI,
 * and the launch after that shows nothing new. The warning is marked agreed, and the market intent
 * is given a resolving app, before any launch.
 */
package co.lorberel.nfcringunlockpro.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.activities.SecureSettings;

/** Instruments the widgets package so that its clock follows Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "co.lorberel.nfcringunlockpro.widgets")
public class RateMeMaybeTest {

    /**
     * Returns the latest dialog shown in this test, null before any. After the prompt it keeps
     * returning that prompt unless a newer dialog appears.
     */
    private static AlertDialog launchSettings() {
        Robolectric.buildActivity(SecureSettings.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptWaitsForThreeLaunchesAndTwoDaysThenNotOnTheNextLaunch() {
        new SettingsProvider(RuntimeEnvironment.getApplication()).setUserHasAgreedToWarning(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.lorberel.nfcringunlockpro"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = storeApp.activityInfo.name = "store";
        // Robolectric's package manager resolves nothing by default, so the store intent is given
        // a matching activity here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);

        for (int launch = 1; launch <= 3; launch++) {
            assertNull(launchSettings());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        AlertDialog prompt = launchSettings();
        // Four counts the three silent launches plus this one.
        assertTrue(shadowOf(prompt).getMessage().toString().contains("already used it 4 times!"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // The dismissed prompt is still the latest dialog, so "not showing" means this launch
        // opened no new one.
        assertFalse(launchSettings().isShowing());
    }
}
