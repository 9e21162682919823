/*
 * Robolectric test of SecurityLevelActivity with backup and restore enabled. The failure list's
 * first row must name that setting. The score circle in canvas_holder is drawn by hand onto a
 * bitmap-backed canvas, and the legacy canvas shadow records the text and arc for checking.
 */
package co.lorberel.nfcringunlockpro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.widgets.DrawCanvasCircle;

@RunWith(RobolectricTestRunner.class)
public class SecurityLevelActivityTest {

    @Test
    public void showsScoreCircleAndFailures() {
        new SettingsProvider(RuntimeEnvironment.getApplication()).setIsBackupRestoreEnabled(true);
        SecurityLevelActivity level = Robolectric.buildActivity(SecurityLevelActivity.class).setup().get();

        ViewGroup failures = level.findViewById(R.id.failure_holder);
        assertEquals("Enabled NFC Ring Unlock database backup and restore", ((TextView) failures.getChildAt(0)).getText().toString());

        ViewGroup holder = level.findViewById(R.id.canvas_holder);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 450, Bitmap.Config.ARGB_8888));
        ((DrawCanvasCircle) holder.getChildAt(0)).draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        // The score is 15 of 19. 284 is 15/19 of 360 degrees (about 284.2) with the fraction
        // dropped, and the zero tolerance demands exactly that.
        assertEquals("15 / 19", drawn.getDrawnTextEvent(0).text);
        assertEquals(284f, drawn.getDrawnArc(0).sweepAngle, 0f);
    }
}
