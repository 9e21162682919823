// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.plugin.ui;

import android.app.Activity;

public abstract class AbstractPluginActivity extends Activity {
    protected boolean isCanceled() {
        return false;
    }
}
