/*
 * Brief step between an NFC tag scan and the lock overlay. Every intent, first or new, has its tag
 * id turned into hex and looked up among the stored rings. An active match stops LockoutService,
 * and the activity always finishes right after.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.services.LockoutService;

/**
 * Receives the tags scanned while the lock overlay shows: an active ring unlocks.
 */
public class DeviceLockedActivity extends Activity {
	/**
	 * The tag id as upper-case hex, two digits a byte: the form rings are stored under.
	 */
	public static String ByteArrayToHexString(byte[] inarray) {
		StringBuilder sb = new StringBuilder();
		for (byte b : inarray) {
			// Example: the bytes 0x0A and 0xFF give "0AFF", two upper-case digits for each byte.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resolveIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent keeps getIntent returning the newest scan and not the one that first started
		// the activity.
		setIntent(intent);
		resolveIntent(intent);
	}

	private void resolveIntent(Intent intent) {
		byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		// An intent without a tag id counts as invalid, the same as an unknown or inactive ring.
		if (tagId != null && new DBAdapter(this).open().isKeyActive(ByteArrayToHexString(tagId))) {
			LockoutService.stop(this);
		} else {
			Toast.makeText(this, "Invalid credentials", Toast.LENGTH_SHORT).show();
		}
		// The activity finishes on both paths, so it never stays open over the overlay.
		finish();
	}
}
