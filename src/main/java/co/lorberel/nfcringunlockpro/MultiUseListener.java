package co.lorberel.nfcringunlockpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorberel.nfcringunlockpro.services.LockoutService;
import co.lorberel.nfcringunlockpro.services.OnOffListenerService;
import co.lorberel.nfcringunlockpro.services.PhoneStateListenerService;

//This class listens for when the user unlocks the device and when the phone reboots

public class MultiUseListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {

		// Make sure the OnOffListenerService is running
		c.startService(new Intent(c, OnOffListenerService.class));
		
		SettingsProvider settings = new SettingsProvider(c);

		DBAdapter db = new DBAdapter(c).open();

		// Beyond starting the service, nothing happens unless a key is stored and secure lock is
		// on. hasNoKeys also closes the database.
		if ((!db.hasNoKeys()) && settings.getSecureLockEnabled()) {

			// USER UNLOCKED THE KEYGUARD
			if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {

				// Catchall that keeps the device locked down and restarts
				// the LockoutService if it is still marked as locked
				if (settings.getDeviceIsLocked()) {
					// The flag is already true. It is set again before LockoutService restarts.
					settings.setDeviceIsLocked(true);
					LockoutService.start(c);
				}
			}
			// BOOT COMPLTED
			else if (intent.getAction().equals(
					"android.intent.action.BOOT_COMPLETED")) {

				// First start other working service
				OnOffListenerService.start(c);

				// Now Phone State listener
				PhoneStateListenerService.start(c);
				
				// SET DEVICE TO LOCKED DOWN
				settings.setDeviceIsLocked(true);

				// Start the LockoutService
				LockoutService.start(c);
			}
		}
	}
}
