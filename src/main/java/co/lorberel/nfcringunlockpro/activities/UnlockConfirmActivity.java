// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;

public class UnlockConfirmActivity extends Activity {
}
