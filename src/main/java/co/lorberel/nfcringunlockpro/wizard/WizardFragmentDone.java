/*
 * Last wizard page. Its action button records the finished wizard in SettingsProvider, then starts
 * Splash and finishes the activity holding the wizard. pos is read from the arguments that
 * newInstance sets.
 */
package co.lorberel.nfcringunlockpro.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.activities.Splash;

/**
 * Last wizard step: marks the wizard finished and goes on to Splash, which asks for the sign-in.
 */
public class WizardFragmentDone extends Fragment {

    int pos;
    View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, which puts "pos" into the arguments
        // read here.
        pos = getArguments().getInt("pos", 0);
    }

    /**
     * pos goes in the arguments, not a constructor, so the system can restore it when it
     * re-creates the fragment.
     */
    public static Fragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("pos", i);
        WizardFragmentDone f = new WizardFragmentDone();
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wizard_page_done, container, false);
        root.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The flag is saved before leaving, so the wizard counts as done even though its
                // activity ends here.
                new SettingsProvider(getActivity()).setHasFinishedWizard(true);
                startActivity(new Intent(getActivity(), Splash.class));
                // Finishing the activity takes the wizard off the back stack behind Splash.
                getActivity().finish();
            }
        });
        return root;
    }
}
