/*
 * Decides when to start LockoutService, based on screen broadcasts and failed-unlock broadcasts. A
 * receiver registered in onCreate records every screen-off time. It then applies the delay type
 * from SettingsProvider, but only when a ring is stored, the secure lock is on, a Parse user is
 * signed in and no call is active. The delay type can count screen-offs, wait for a timeout
 * checked at screen-on, compare a failed-unlock count, or lock at once.
 */
package co.lorberel.nfcringunlockpro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import co.lorberel.nfcringunlockpro.Config;
import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.widgets.TripleNumberPickerPreference;

import com.parse.ParseUser;

/**
 * Receives the SCREEN_ON and SCREEN_OFF actions and starts the lockout when needed.
 *
 */
public class OnOffListenerService extends Service {
    /**
     * Singleton instance
     */
	public static OnOffListenerService instance;

    /**
     * Starts the service.
     *
     * @param context
     *            - Caller context
     */
    public static void start(Context context) {
        context.startService(new Intent(context, OnOffListenerService.class));
    }

    /**
     * Used to stop the service.
     *
     * @param context
     *            - Caller context
     */
    public static void stop(Context context) {

        if (instance != null)
            instance.stopSelf();

    }
   
	/**
	 * Counts screen-offs and locks once the count reaches the maximum. With a maximum of 3 and a
	 * stored count of 2, the new count 3 is saved and the lockout starts. Until LockoutService
	 * resets the count, every later screen-off also reaches the maximum and locks.
	 */
	private void counterUnlockCheck(Context context) {
		SettingsProvider settings = new SettingsProvider(this);
		final int currentCount = settings.getCurrentUnlockCount();
		
		final int newCount = currentCount + 1;
		
		final int count = settings.getMaxUnlockCount();
		
		settings.setCurrentUnlockCount( newCount );
		
		if ( newCount >=  count){
			unlockCheck(context);
		}
	}

	/**
	 * Reads the failed-unlock count without changing it, and locks when the count is at or above
	 * its maximum.
	 */
	private void failedCounterUnlockCheck(Context context) {
		SettingsProvider settings = new SettingsProvider(this);
		final int currentCount = settings.getFailedUnlockCount();

		final int count = settings.getMaxFailedUnlockCount();

		if ( currentCount >=  count){
			unlockCheck(context);
		}
	}
   

    /**
     * Screen on and off broadcasts reach only receivers registered at run time, so this receiver
     * has to live inside a running service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            SettingsProvider sp = new SettingsProvider(context);
            // If the screen is off.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                // The time is saved before any gate, so the next screen-on timeout check measures
                // from the latest screen-off, even one that did not lock.
                sp.setLastLocked(System.currentTimeMillis());

                DBAdapter adapter = new DBAdapter(context);
                adapter.open();

                if (adapter.hasNoKeys()) {
                    // If there are no tags. Don't try to lock
                } else if (!sp.getSecureLockEnabled()) {
                    // If secure lock is disabled. Also dont try to lock
                } else if (ParseUser.getCurrentUser() == null) {
                    // If the user isnt logged in. Dont try to lock.
                } else if (PhoneStateListenerService.isInCall()){
                    // If in phone call. Dont lock
                } else{
                    switch (sp.getDelayType()) {
                        case SettingsProvider.UNLOCK_COUNT:
                            // Counter lock
                            OnOffListenerService.this.counterUnlockCheck(context);
                            break;
                        // Nothing happens at screen-off for the timeout type. The decision waits
                        // for screen-on, when the elapsed time can be measured.
                        case SettingsProvider.TIMEOUT:
                            // Timeout lock, checked on screen on
                            break;

                        case SettingsProvider.FAILED_UNLOCK_COUNT:
                            OnOffListenerService.this.failedCounterUnlockCheck(context);
                            break;
                        // Any delay type not listed above locks immediately on every screen-off
                        // that passes the gates.
                        default:
                            OnOffListenerService.this.unlockCheck(context);
                            break;
                    }

                }
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                DBAdapter adapter = new DBAdapter(context);
                adapter.open();

                // The same gates as at screen-off apply here, and only the timeout type acts on
                // screen-on.
                if (adapter.hasNoKeys()) {
                    // If there are no tags, Don't try to lock
                } else if (!sp.getSecureLockEnabled()) {
                    // If secure lock is disabled. Also dont try to lock
                } else if (ParseUser.getCurrentUser() == null) {
                    // If the user isnt logged in. Dont try to lock.
                } else if (PhoneStateListenerService.isInCall()) {
                    // If in phone call. Dont lock
                } else if (sp.getDelayType() == SettingsProvider.TIMEOUT) {
                    // Timeout lock
                    OnOffListenerService.this.timeoutUnlockCheck( context );
                }
            }
            else if (intent.getAction().equals(Config.ACTION_FAILED_UNLOCK)){
                DBAdapter adapter = new DBAdapter(context);
                adapter.open();

                // Only with a ring stored, the lock on, a user signed in and delay type 4.
                if (!adapter.hasNoKeys() && sp.getSecureLockEnabled() && ParseUser.getCurrentUser() != null
                        && !PhoneStateListenerService.isInCall() && sp.getDelayType() == SettingsProvider.FAILED_UNLOCK_COUNT) {
                    // A failed-unlock broadcast runs the same comparison as a screen-off, so a
                    // lockout can start while the screen stays on.
                    failedCounterUnlockCheck( context );
                }
            }
        }
    };
    
    // /////////////////////////////////////////
    //
    // Service lifecycle methods
    //
    // ////////////////////////////////////////

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startupService();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver that startupService registered, so it does not outlive the
        // destroyed service.
        unregisterReceiver(receiver);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after its process is killed, and
        // onCreate then registers the receiver again.
        return START_STICKY;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void startupService() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Config.ACTION_FAILED_UNLOCK);

        registerReceiver(receiver, filter);
    }
    
    private void timeoutUnlockCheck(Context context){
    	SettingsProvider settings = new SettingsProvider(context);
    	long time = System.currentTimeMillis();
    	long result = TripleNumberPickerPreference.elapsedSeconds( time, settings.getLastLocked() );
    	long unlockFor = settings.getUnlockTimeout();
    	// The lockout starts only when the elapsed value strictly exceeds the timeout: with a
    	// timeout of 60, an elapsed 61 locks and 60 does not.
    	if(unlockFor < result){
            unlockCheck(context);
    	}
    }
    
    private void unlockCheck(Context context) {
        LockoutService.start(context);
    }
}
