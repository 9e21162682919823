/*
 * Helpers shared by the Robolectric tests. They provide two fixed tag ids, a writer that stores a
 * tag as a ring key, a builder for tag-discovered intents and the sign-in switch that LockTest
 * shows locking depends on.
 */
package co.lorberel.nfcringunlockpro;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.parse.ParseUser;

import java.util.Date;

import co.lorberel.nfcringunlockpro.activities.DeviceLockedActivity;
import co.lorberel.nfcringunlockpro.objects.KeyModel;

/** Shared test setup: rings, tag intents and the stand-in sign-in. */
public final class TestSupport {
    /**
     * Tests store RING as the active ring. OTHER_TAG is stored only as inactive, or not at all, so
     * a scan of it is rejected.
     */
    public static final byte[] RING = {0x04, (byte) 0xA2, 0x3F, 0x11};
    public static final byte[] OTHER_TAG = {0x01, 0x02, 0x03};

    private TestSupport() {
    }

    /** Stores a ring under the hex form that DeviceLockedActivity gives its tag id. */
    public static void storeRing(Context c, byte[] id, boolean active) {
        DBAdapter db = new DBAdapter(c).open();
        // The name is "Ring " plus the value, as WizardFragmentRing writes it, so storing the same
        // id again replaces that row.
        db.insertKey(new KeyModel("Ring " + DeviceLockedActivity.ByteArrayToHexString(id), "", DeviceLockedActivity.ByteArrayToHexString(id), null, active, false, new Date()));
        db.close();
    }

    /** An NFC tag-discovered intent carrying the tag id, as Android delivers it. */
    public static Intent tagIntent(byte[] id) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /** Signs a user in through the Parse stand-in's test-only call (null signs out). */
    public static void signIn(boolean signedIn) {
        // Tests that sign in call this again with false in their tearDown so the user does not
        // carry into other tests.
        ParseUser.setCurrentUserForTesting(signedIn ? new ParseUser() : null);
    }
}
