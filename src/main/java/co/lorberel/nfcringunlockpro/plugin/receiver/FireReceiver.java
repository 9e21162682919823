/*
 * Applies a saved setting when the host broadcasts the fire-setting action. The intent and its
 * nested bundle are scrubbed and then validated by PluginBundleManager, and the boolean string
 * inside is written to SettingsProvider as the secure-lock state. Any other action, or an invalid
 * bundle, changes nothing.
 */
package co.lorberel.nfcringunlockpro.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.plugin.bundle.BundleScrubber;
import co.lorberel.nfcringunlockpro.plugin.bundle.PluginBundleManager;

/**
 * This is the "fire" BroadcastReceiver for a Locale Plug-in.
 */
public final class FireReceiver extends BroadcastReceiver
{
    /**
     * @param context {@inheritDoc}.
     * @param intent the incoming fire setting Intent. This should contain the bundle that was
     *            saved by {@link co.lorberel.nfcringunlockpro.plugin.ui.EditActivity} and later broadcast by Locale.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        /*
         * Always be strict on input parameters! A malicious third-party app could send a malformed Intent.
         */

        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
        {
            return;
        }

        // The outer extras are scrubbed first because getBundleExtra below must unparcel them to
        // reach the nested bundle.
        BundleScrubber.scrub(intent);

        final Bundle bundle = intent
                .getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(bundle);

        if (PluginBundleManager.isBundleValid(bundle))
        {
            final String message = bundle
                    .getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE);

            // parseBoolean yields true only for "true" in any letter case, so any other non-empty
            // text disables the secure lock.
            final boolean enabled = Boolean.parseBoolean(message);
            
            final SettingsProvider settings = new SettingsProvider(context);
            settings.setSecureLockEnabled(enabled);
        }
    }
}
