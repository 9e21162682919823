/*
 * Builds and checks the two-entry bundle that carries the secure-lock setting from EditActivity to
 * FireReceiver. generateBundle stamps the current version code next to the boolean string, and
 * isBundleValid is the gate both readers pass before reading a value.
 */
package co.lorberel.nfcringunlockpro.plugin.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.lorberel.nfcringunlockpro.plugin.Constants;

/**
 * Class for managing the {@link Bundle} for communicating between this plug-in's
 * Activities and {@link co.lorberel.nfcringunlockpro.plugin.receiver.FireReceiver FireReceiver}.
 */
public final class PluginBundleManager {

    /**
     * Type: {@code int}.
     * <p>
     * Integer version code from when the Bundle was created.
     */
    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.yourcompany.yourcondition.extra.INT_VERSION_CODE"; //$NON-NLS-1$

    /**
     * Type: {@code String}.
     * <p>
     * Whether the secure lock should be enabled, as a boolean string.
     */
    public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.yourcompany.yourapp.extra.STRING_MESSAGE"; //$NON-NLS-1$

    /**
     * @param context Application context.
     * @param message The secure lock state as a boolean string.
     * @return A plug-in bundle.
     */
    public static Bundle generateBundle(final Context context, final String message) {
        final Bundle result = new Bundle();
        // getVersionCode may throw an unchecked exception here if the package lookup fails.
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
        result.putString(BUNDLE_EXTRA_STRING_MESSAGE, message);

        return result;
    }

    /**
     * @param bundle bundle to inspect
     * @return {@code true} if the Bundle is valid, {@code false} if the bundle is invalid.
     */
    public static boolean isBundleValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        // Valid means exactly the two expected keys, a non-empty message, and a version value that
        // is really an int. getInt returns its default when the value is missing or of another
        // type, so for a stored String the defaults 0 and 1 come back unchanged, they differ, and
        // the check fails. A third key of any kind fails the size test.
        return (bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE)
                && bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)
                && 2 == bundle.keySet().size()
                && !TextUtils.isEmpty(bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE))
                && bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0) == bundle.getInt(
                        BUNDLE_EXTRA_INT_VERSION_CODE, 1));
    }

    /*
     * Prevent instantiation.
     */
    private PluginBundleManager() {
        throw new UnsupportedOperationException("This class is non-instantiable"); //$NON-NLS-1$
    }
}
