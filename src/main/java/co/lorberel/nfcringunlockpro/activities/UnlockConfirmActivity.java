package co.lorberel.nfcringunlockpro.activities;

import co.lorberel.nfcringunlockpro.SettingsProvider;

/**
 * The unlock screen shown before the lock is turned on: only an unlock that works turns it on.
 */
public class UnlockConfirmActivity extends UnlockActivity {

	@Override
	public void doSuccessfulLogin() {
		new SettingsProvider(this).setSecureLockEnabled(true);
		finish();
	}
}
