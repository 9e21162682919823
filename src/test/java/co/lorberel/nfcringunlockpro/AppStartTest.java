/*
 * Robolectric test that follows a first start. It resolves the package's launch intent, builds
 * that activity and checks that it starts Splash. It then runs Splash until Splash starts
 * SetupWizardActivty, and builds the wizard. Each step reads the previous activity's next started
 * intent. The printed lines are only for reading; only the class names and whether the launcher is
 * finishing are asserted.
 */
package co.lorberel.nfcringunlockpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.lorberel.nfcringunlockpro.activities.Splash;
import co.lorberel.nfcringunlockpro.wizard.SetupWizardActivty;

/**
 * The start: launches the app's launcher activity as the host would and prints what comes up.
 * Run alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherGoesThroughSplashToTheWizardOnAFirstStart() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up by name from the launch intent, so the test follows
        // whichever activity the package declares as its launcher.
        Activity unlock = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // getNextStartedActivity returns null if the launcher started nothing, and the printing
        // below would then throw before the assertion runs.
        Intent next = Shadows.shadowOf(unlock).getNextStartedActivity();
        System.out.println("Launched: " + unlock.getClass().getSimpleName() + ", finishing: " + unlock.isFinishing());
        System.out.println("Started next: " + next.getComponent().getShortClassName());
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, next).setup().get();
        System.out.println("Splash shows: " + texts(splash.getWindow().getDecorView()));
        // Both real time and the main looper are moved forward before Splash's next start is read.
        // If Splash has started nothing by then, wizard is null and the print on the next line
        // throws.
        Thread.sleep(1600);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent wizard = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("Started next: " + wizard.getComponent().getShortClassName());
        assertEquals(SetupWizardActivty.class.getName(), wizard.getComponent().getClassName());

        SetupWizardActivty setup = Robolectric.buildActivity(SetupWizardActivty.class, wizard).setup().get();
        // What the wizard shows is printed but not asserted.
        List<String> shown = texts(setup.getWindow().getDecorView());
        System.out.println("Setup wizard shows: " + shown);
        // The launcher's finishing is checked only at the end, after all three activities have
        // been built.
        assertTrue(unlock.isFinishing());
    }

    /**
     * Collects the text of every shown, non-empty TextView under v, depth first and in child
     * order. Buttons and edit fields are included because they are TextViews.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
