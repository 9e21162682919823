// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.wizard;

import android.support.v4.app.Fragment;

public class WizardFragmentPin extends Fragment {
    public static Fragment newInstance(int i) {
        return new WizardFragmentPin();
    }
}
