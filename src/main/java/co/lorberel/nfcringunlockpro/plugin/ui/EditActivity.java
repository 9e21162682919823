/*
 * Lets the user choose the secure-lock state with a switch and returns it to the host as the
 * activity result. onCreate scrubs the incoming intent and, on a fresh start with a valid bundle,
 * restores the switch from the saved boolean string. finish reads the switch again and, unless the
 * edit was cancelled, returns a new bundle plus a short summary. Both paths use the string form of
 * the boolean, which is what FireReceiver parses.
 */
package co.lorberel.nfcringunlockpro.plugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.plugin.bundle.BundleScrubber;
import co.lorberel.nfcringunlockpro.plugin.bundle.PluginBundleManager;

/**
 * This is the "edit" activity for a Locale Plug-in.
 */
public final class EditActivity extends AbstractPluginActivity {

    /**
     * @param context Application context.
     * @param message The message to summarize.
     * @return The message, cut to the maximum blurb length.
     */
	static String generateBlurb(final Context context, final String message) {
        // The message is truncated, not ellipsized: with a maximum of 4, "false" becomes "fals",
        // while "true" fits and comes back unchanged.
        final int maxBlurbLength = context.getResources().getInteger(
                R.integer.twofortyfouram_locale_maximum_blurb_length);

        if (message.length() > maxBlurbLength) {
            return message.substring(0, maxBlurbLength);
        }

        return message;
    }

    @Override
    public void finish() {
        // isCanceled comes from AbstractPluginActivity, and when it is true no result is set
        // before finishing.
        if (!isCanceled()) {
        	final Switch s = (Switch) findViewById( R.id.switch1 );
        	final boolean enabled = s.isChecked();
            final Intent resultIntent = new Intent();

            /*
             * This extra is the data to ourselves: either for the Activity or the BroadcastReceiver.
             */
            final Bundle storeAndForwardExtras = PluginBundleManager.generateBundle(getApplicationContext(), Boolean.toString(enabled)  );
            resultIntent
                    .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", storeAndForwardExtras);

            /*
             * This String will be shown to the user in the Locale UI to summarize the plug-in's
             * settings.
             */
            final String blurb = generateBlurb(getApplicationContext(), Boolean.toString(enabled)   );

            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);

            // The result has to be set before super.finish, because it is delivered to the caller
            // when the activity finishes.
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Extract the Bundle from the incoming Intent. Incoming Intents may contain parceled
         * objects of unknown origin, so they are always scrubbed first.
         */
        BundleScrubber.scrub(getIntent());
        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        
        // The layout has to be set before the switch is looked up below, or findViewById would
        // return null.
        setContentView(R.layout.plugin);

        /*
         * Only populate the UI from the original extras on a fresh start.
         */

        if (null == savedInstanceState && PluginBundleManager.isBundleValid(localeBundle)) {
            // savedInstanceState is non-null after a configuration change, when the framework
            // restores the switch itself, so the saved bundle is applied only on a fresh start and
            // a recreated activity keeps the user's current choice.
            final boolean enabled = Boolean.parseBoolean( localeBundle.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE)  );
            final Switch s = (Switch) findViewById( R.id.switch1 );
            s.setChecked( enabled );

        }
        
        
    }
}
