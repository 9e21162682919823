/*
 * Guards against bundles whose parceled contents cannot be read. Both overloads force the bundle
 * to unparcel and, if that throws, empty it so later reads find no keys instead of failing. The
 * Intent overload only passes the intent's extras to the Bundle overload.
 */
package co.lorberel.nfcringunlockpro.plugin.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Class for scrubbing the contents of bundles.
 */
public final class BundleScrubber {

    /**
     * Scrubs the given bundle, removing all keys and values if the bundle cannot be read.
     * <p>
     * Plug-ins should call this on incoming bundles before reading any values from them.
     * 
     * @param bundle The bundle to be scrubbed.
     * @return True if the bundle was scrubbed, false if the bundle was untouched
     */
    public static boolean scrub(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        /*
         * Looking things up in the bundle is an easy way to reliably trigger the Bundle's
         * exception handling logic.
         */
        try {
            bundle.containsKey(null);
        } catch (Exception e) {
            // Clearing drops every entry, so a later isBundleValid call sees the bundle as
            // invalid.
            bundle.clear();

            return true;
        }

        return false;
    }

    /**
     * Scrubs the intent for it's bundle extra.
     * <p>
     * See {@link #scrub(Bundle)}
     * 
     * @param extraBundleIntent The intent to be scrubbed
     * @return True if the bundle was scrubbed, false if the bundle was untouched
     */
    public static boolean scrub(final Intent extraBundleIntent) {
        if (null == extraBundleIntent) {
            return false;
        }

        // getExtras can return null for an intent without extras, and the Bundle overload treats
        // null as untouched.
        return scrub(extraBundleIntent.getExtras());
    }
}
