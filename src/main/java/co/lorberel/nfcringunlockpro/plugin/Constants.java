/*
 * Holds the build-time switches and log tag, and reads the app's version code, which
 * PluginBundleManager stamps into every saved bundle. The logging, parameter and thread checks all
 * follow the single IS_LOGGABLE flag.
 */
package co.lorberel.nfcringunlockpro.plugin;

import android.content.Context;

/**
 * Constants for Plug-in for Locale.
 */
public final class Constants
{
    /*
     * Set to true to enable some log output.
     */
    public static final boolean IS_LOGGABLE = false;

    /**
     * A tag for log output.
     */
    public static final String LOG_TAG = "NFCSecure_Plugin"; //$NON-NLS-1$

    /**
     * Set to true to enable checking of internally used parameters.
     */
    public static final boolean IS_PARAMETER_CHECKING_ENABLED = IS_LOGGABLE;
    
    /**
     * Set to true to enable checking that code runs on the correct thread.
     */
    public static final boolean IS_CORRECT_THREAD_CHECKING_ENABLED = IS_LOGGABLE;
    
    /**
     * Looks up the version code of the caller's own package. An UnsupportedOperationException
     * leaves the fallback of 1, while any other failure, such as the package not being found, is
     * rethrown as an unchecked exception.
     */
    public static int getVersionCode(Context context) {
        final String packageName = context.getPackageName();
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        }
        catch(UnsupportedOperationException e) {
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return versionCode;

    }
    
    /*
     * Prohibit instantiation.
     */
    private Constants()
    {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
