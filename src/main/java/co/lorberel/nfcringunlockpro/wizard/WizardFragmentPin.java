/*
 * Wizard page whose action button opens AddPinActivity for a result. When a PIN comes back with
 * RESULT_OK, the page saves it through SettingsProvider and asks the host SetupWizardActivty to
 * show the next page. newInstance stores the page position in the arguments bundle, and onCreate
 * reads it back into pos.
 */
package co.lorberel.nfcringunlockpro.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.activities.AddPinActivity;

/**
 * Wizard step that sets the fallback PIN through AddPinActivity. Swiping on skips it.
 */
public class WizardFragmentPin extends Fragment {

    int pos;
    View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only set by newInstance, so a page created any other way has no bundle
        // here and this call throws.
        pos = getArguments().getInt("pos", 0);
    }

    public static Fragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("pos", i);
        WizardFragmentPin f = new WizardFragmentPin();
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wizard_page_pin, container, false);
        root.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 420 is only the request code that onActivityResult matches. Results with any
                // other code reach that method and are ignored.
                startActivityForResult(new Intent(getActivity(), AddPinActivity.class), 420);
            }
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK stores the PIN and moves on, as in ApplicationSecureSettings.
        if(requestCode == 420) {
            if(resultCode == Activity.RESULT_OK) {
                // The PIN is read from the result intent's "pin" extra. The cast on the next line
                // requires the host activity to be SetupWizardActivty.
                new SettingsProvider(getActivity()).setPinValue(data.getStringExtra("pin"));
                ((SetupWizardActivty) getActivity()).showNextPage();
            }
        }
    }
}
