/*
 * Base class that gives each plug-in edit screen a "Don't save" menu item. Choosing it sets the
 * cancelled flag, sets RESULT_CANCELED and finishes. Subclasses check isCanceled to decide whether
 * leaving should save.
 */
package co.lorberel.nfcringunlockpro.plugin.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Superclass for the plug-in's Activities. Leaving the screen saves; the "Don't save" menu item
 * cancels, and then nothing is returned to the host.
 */
public abstract class AbstractPluginActivity extends Activity {

    private static final int MENU_DONT_SAVE = Menu.FIRST;

    /**
     * Only the menu item sets this, and nothing resets it, so a cancelled screen stays cancelled
     * until it finishes.
     */
    private boolean mIsCancelled = false;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_DONT_SAVE, Menu.NONE, "Don't save");
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == MENU_DONT_SAVE) {
            mIsCancelled = true;
            // The result is set before finish, so the host gets RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return True if the user canceled the screen, false if leaving it should save.
     */
    protected boolean isCanceled() {
        return mIsCancelled;
    }
}
