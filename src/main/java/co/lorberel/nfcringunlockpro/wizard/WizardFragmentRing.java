// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.wizard;

import android.support.v4.app.Fragment;

public class WizardFragmentRing extends Fragment {
    public static Fragment newInstance(int i) {
        return new WizardFragmentRing();
    }
}
