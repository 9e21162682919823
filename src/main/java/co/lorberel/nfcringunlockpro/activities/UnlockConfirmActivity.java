/*
 * Reuses UnlockActivity's ring check but changes what success does: the secure lock is switched
 * on, not unlocked, and only when DBAdapter holds at least one ring.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;

/**
 * The unlock screen shown before the lock is turned on: only an active ring turns it on, so it
 * offers no PIN or Google-account targets, and with no ring stored it turns nothing on.
 */
public class UnlockConfirmActivity extends UnlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must already have set the layout that holds glow_pad_view, or this lookup
		// finds nothing.
		findViewById(R.id.glow_pad_view).setVisibility(View.INVISIBLE);
	}

	@Override
	public void doSuccessfulLogin() {
		if (new DBAdapter(this).open().hasNoKeys()) {
			Toast.makeText(this, "No ring registered: the lock stays off", Toast.LENGTH_SHORT).show();
		} else {
			new SettingsProvider(this).setSecureLockEnabled(true);
		}
		// The activity finishes in both cases, so the user goes back to whatever opened it.
		finish();
	}
}
