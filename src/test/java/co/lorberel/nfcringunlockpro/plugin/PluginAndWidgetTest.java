/*
 * Robolectric tests of the plug-in and widget paths that share the secure-lock setting in
 * SettingsProvider. EditActivity turns a plug-in bundle into a result, and a FIRE broadcast
 * carrying that bundle switches the lock on. Malformed bundles handed to FireReceiver change
 * nothing. WidgetProvider shows and toggles the lock only while the enable_appwidget preference of
 * ApplicationSecureSettings is on. Each test sees a fresh application and fresh settings, as
 * Robolectric gives every test.
 */
package co.lorberel.nfcringunlockpro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.WidgetProvider;
import co.lorberel.nfcringunlockpro.activities.ApplicationSecureSettings;
import co.lorberel.nfcringunlockpro.activities.UnlockConfirmActivity;
import co.lorberel.nfcringunlockpro.plugin.bundle.PluginBundleManager;
import co.lorberel.nfcringunlockpro.plugin.receiver.FireReceiver;
import co.lorberel.nfcringunlockpro.plugin.ui.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginAndWidgetTest {
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsProvider sp = new SettingsProvider(app);

    /**
     * Opens EditActivity as for an existing setting, with a bundle built by generateBundle for
     * "true", so the switch starts checked.
     */
    private EditActivity edit() {
        Intent i = new Intent(app, EditActivity.class).putExtra(BUNDLE, PluginBundleManager.generateBundle(app, "true"));
        return Robolectric.buildActivity(EditActivity.class, i).setup().get();
    }

    @Test
    public void editedSettingIsSavedAndFiredToTheLock() {
        EditActivity a = edit();
        assertTrue(((Switch) a.findViewById(R.id.switch1)).isChecked());
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result is read only after finish(); its blurb carries the saved value as text.
        Intent out = shadowOf(a).getResultIntent();
        assertEquals("true", out.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        // Sent through the application so delivery reaches the app's receiver for FIRE; the idle
        // runs that receiver before the lock is checked.
        app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, out.getBundleExtra(BUNDLE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.getSecureLockEnabled());
    }

    @Test
    public void widgetTogglesTheLockOnlyWhenEnabled() throws Exception {
        // No widget service here: hand provider updates to its widgets, as the system does.
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        Class<?> s = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // The proxy answers every service call. updateAppWidgetProvider becomes updateAppWidget
        // for each id of that provider, so the shadow's widget views change; any other call
        // returns null.
        ReflectionHelpers.setField(awm, "mService", Proxy.newProxyInstance(s.getClassLoader(), new Class<?>[]{s}, (p, m, a) -> {
            if (m.getName().equals("updateAppWidgetProvider")) awm.updateAppWidget(awm.getAppWidgetIds((ComponentName) a[0]), (RemoteViews) a[1]);
            return null;
        }));
        // Turned on before the widget exists, so the first text shows that the widget setting, not
        // the lock, decides what is displayed, and the first click leaves the lock on.
        sp.setSecureLockEnabled(true);
        int id = shadowOf(awm).createWidget(WidgetProvider.class, R.layout.widget_layout);
        TextView status = shadowOf(awm).getViewFor(id).findViewById(R.id.status);
        assertEquals("Widget not enabled", status.getText().toString());
        click();
        assertTrue(sp.getSecureLockEnabled());
        ApplicationSecureSettings settings = Robolectric.setupActivity(ApplicationSecureSettings.class);
        tickWidgetSetting(settings);
        assertEquals("Enabled", status.getText().toString());
        // Declining the dialog that ticking opens puts the widget back to not enabled; accepting
        // it in the next step keeps it enabled.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Widget not enabled", status.getText().toString());
        tickWidgetSetting(settings);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enabled", status.getText().toString());
        click();
        assertFalse(sp.getSecureLockEnabled());
        assertEquals("Disabled", status.getText().toString());
        // With the lock off, a click starts UnlockConfirmActivity instead of turning the lock on,
        // and the text then follows the setting without another click.
        click();
        assertEquals(UnlockConfirmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        sp.setSecureLockEnabled(true); // as the confirm screen or the plug-in does
        assertEquals("Enabled", status.getText().toString());
        tickWidgetSetting(settings);
        assertEquals("Widget not enabled", status.getText().toString());
    }

    private static void tickWidgetSetting(ApplicationSecureSettings settings) {
        // Clicks the preference as a tap would, then idles so the dialog or update it posts has
        // happened before the caller checks.
        settings.findPreference("enable_appwidget").performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click() {
        // An explicit broadcast to WidgetProvider with the "switch" extra set is what the widget's
        // tap sends here.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).putExtra("switch", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void malformedBundlesChangeNothing() {
        Bundle extra = PluginBundleManager.generateBundle(app, "true");
        extra.putString("other", "x");
        Bundle missing = PluginBundleManager.generateBundle(app, "true");
        missing.remove(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE);
        // Three bundles: one with an unexpected extra key, one with the version code removed, one
        // with an empty value. onReceive is called directly, so no idling is needed, and the lock
        // keeps its default off.
        for (Bundle b : new Bundle[]{extra, missing, PluginBundleManager.generateBundle(app, "")}) {
            new FireReceiver().onReceive(app, new Intent(FIRE).putExtra(BUNDLE, b));
        }
        assertFalse(sp.getSecureLockEnabled());
    }

    @Test
    public void dontSaveReturnsNothing() {
        EditActivity a = edit();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals("Don't save", menu.getItem(0).getTitle().toString());
        a.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
