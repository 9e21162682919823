/*
 * Wizard page that turns a scanned NFC tag into a stored ring key. The host passes each tag intent
 * to addRing, which hex-encodes the tag id and inserts it as an active key named after that value.
 * It then reports the ring on the page's status line and advances the wizard. onCreateView must
 * have run before addRing, because addRing writes into root.
 */
package co.lorberel.nfcringunlockpro.wizard;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.activities.DeviceLockedActivity;
import co.lorberel.nfcringunlockpro.objects.KeyModel;

import java.util.Date;

/**
 * Wizard step that registers the ring scanned while it shows. SetupWizardActivty hands it the
 * tag intents.
 */
public class WizardFragmentRing extends Fragment {

    int pos;
    View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come only from newInstance, so a page built any other way throws here.
        pos = getArguments().getInt("pos", 0);
    }

    public static Fragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("pos", i);
        WizardFragmentRing f = new WizardFragmentRing();
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wizard_page_ring, container, false);
        return root;
    }

    /**
     * An intent without EXTRA_ID is ignored, so nothing is stored and the wizard stays on this
     * page.
     */
    public void addRing(Intent intent) {
        byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (tagId != null) {
            // TestSupport.storeRing uses the same helper, so a ring stored here has the value form
            // that LockTest's ring scan through DeviceLockedActivity unlocks with.
            String value = DeviceLockedActivity.ByteArrayToHexString(tagId);
            // The name comes from the value, so scanning the same ring again updates its row.
            DBAdapter db = new DBAdapter(getActivity()).open();
            // The fifth argument is true, and DBAdapterTest's isKeyActive checks show that this
            // argument is what stores the key as active.
            db.insertKey(new KeyModel("Ring " + value, "", value, null, true, false, new Date()));
            // The database is closed before the status text is set and the page changes.
            db.close();
            ((TextView) root.findViewById(R.id.status)).setText("Ring " + value + " added.");
            ((SetupWizardActivty) getActivity()).showNextPage();
        }
    }
}
