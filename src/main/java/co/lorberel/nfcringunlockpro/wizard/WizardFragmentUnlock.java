/*
 * A wizard page that asks the user to turn on the secure lock, and moves on only once it is on. A
 * tap sets a flag and calls attemptSetSecureLockEnabled. The next onResume then checks
 * getSecureLockEnabled and, if it is on, asks the host activity for the next page.
 */
package co.lorberel.nfcringunlockpro.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;

public class WizardFragmentUnlock extends Fragment {

    int pos;
    View root;
    /**
     * Kept only in memory and not saved with the instance state, so a recreated fragment starts
     * with it false.
     */
    boolean unlockRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments built by newInstance; pos falls back to 0 if the key is missing.
        pos = getArguments().getInt("pos", 0);
    }

    public static Fragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("pos", i);
        WizardFragmentUnlock f = new WizardFragmentUnlock();
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wizard_page_unlock, container, false);
        root.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                unlockRequested = true;
                final SettingsProvider sp = new SettingsProvider(getActivity());
                // The wizard advances on the next resume only if the lock was turned on.
                sp.attemptSetSecureLockEnabled(true);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared here, so only the resume after the tap can advance. The host must
        // be SetupWizardActivty.
        if (unlockRequested) {
            unlockRequested = false;
            if (new SettingsProvider(getActivity()).getSecureLockEnabled())
                ((SetupWizardActivty) getActivity()).showNextPage();
        }
    }
}
