/*
 * Preference screen for the lock overlay's look. The wallpaper row asks any app for an image
 * through ACTION_GET_CONTENT, and the widget row starts the widget picker through the
 * application's HMAppWidgetManager. Both answers come to onActivityResult, which tells them apart
 * by request code and saves the content URI, or the widget id and label, in SettingsProvider. The
 * widget row's summary shows the stored label on creation and after each pick.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.UberApplication;

/**
 * The lock screen's message, wallpaper and app widget. The message is an EditTextPreference stored
 * under its own key; the wallpaper and the widget are picked in other apps and stored on their
 * results.
 */
@SuppressWarnings("deprecation")
public class CustomizationSettings extends PreferenceActivity {

    /**
     * Request codes that let onActivityResult tell the wallpaper pick from the widget pick.
     */
    private static final int PICK_WALLPAPER = 1;
    private static final int PICK_WIDGET = 2;

    @Override
    protected void onPause() {
        super.onPause();
        // The slide animations replace the default transition each time the screen goes away.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_customization);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Shows the label saved with the last picked widget, so the row names the current choice
        // before any new pick.
        findPreference("lockscreen_widget").setSummary(new SettingsProvider(this).getAppWidgetLabel());
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (key.equals("lockscreen_wallpaper")) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(i, PICK_WALLPAPER);
        } else if (key.equals("lockscreen_widget")) {
            ((UberApplication) getApplication()).getWidgetManager().selectWidget(this, PICK_WIDGET);
        }
        // Neither branch consumes the click, so the framework still handles it as usual.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without data, changes nothing, so the old wallpaper and
        // widget stay.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        SettingsProvider settings = new SettingsProvider(this);
        if (requestCode == PICK_WALLPAPER && data.getData() != null) {
            // The content URI is saved as a string; LockoutView parses it back and treats a value
            // with no scheme as a file path.
            settings.setLockcreenWallpaper(data.getData().toString());
        } else if (requestCode == PICK_WIDGET) {
            int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
            // A null info means no provider is bound to the returned id, and then neither the
            // setting nor the summary changes.
            if (info != null) {
                settings.setAppWidgetID(id, info.label);
                findPreference("lockscreen_widget").setSummary(info.label);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like back.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
