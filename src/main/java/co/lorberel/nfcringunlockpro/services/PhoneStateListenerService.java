/*
 * Changes the lock around phone calls. A receiver for phone-state broadcasts acts only while the
 * secure lock is enabled. Ringing records the call start, runs the ring rule and marks a call
 * active; going off-hook after a ring runs the answer rule; going idle after a ring clears the
 * call and runs the after-call rule. Each rule locks, unlocks, or unlocks now and re-locks later
 * on a background thread, and every new state first interrupts the previous delayed re-lock.
 * OnOffListenerService reads the static in-call flag to skip locking during a call.
 */
package co.lorberel.nfcringunlockpro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.SettingsProvider;

/**
 * Receives phone state changes and locks or unlocks around calls.
 *
 */
public class PhoneStateListenerService extends Service {
    /**
     * Singleton instance
     */
	static PhoneStateListenerService instance;

    /**
     * Set true on ringing or answering and false on idle, and read by OnOffListenerService to hold
     * off locking while a call is active.
     */
    static boolean isInCall = false;


	public static boolean isInCall() {
		return isInCall;
	}

	public static void setInCall(boolean inCall) {
		isInCall = inCall;
	}

    /**
     * Starts the service.
     *
     * @param context
     *            - Caller context
     */
    public static void start(Context context) {
        context.startService(new Intent(context, PhoneStateListenerService.class));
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
   
    BroadcastReceiver phoneReciever = new BroadcastReceiver() {


        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // All call handling is skipped while the secure lock is disabled, including the
            // in-call flag and the call start time, which keep whatever values they had.
            SettingsProvider sp = new SettingsProvider(context);
            if ( sp.getSecureLockEnabled() ) {

                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    String state = extras.getString( TelephonyManager.EXTRA_STATE);
                    if (state != null )
                    {
                        if ( state.equals( TelephonyManager.EXTRA_STATE_RINGING ) ){
                            // A ring moves timeStarted away from -1, which lets the later off-hook
                            // and idle states be handled. An outgoing call that never rings leaves
                            // it at -1 and is ignored.
                            timeStarted = System.currentTimeMillis();
                            handlePhoneRinging( context );
                            setInCall( true );
                        }
                        else if( state.equals(  TelephonyManager.EXTRA_STATE_OFFHOOK ) && timeStarted != -1 ){
                            // Off-hook counts as an answered incoming call only after a ring, and
                            // the answer rule runs only when a key is stored and the lock is still
                            // enabled.
                            Log.d( "OFFHOOOK!", "HERE!" );
                            // Call answered.
                            setInCall( true ); // Force this
                            DBAdapter adapter = new DBAdapter(context);
                            adapter.open();

                            if ( adapter.hasNoKeys() ){
                                // No keys. Nothing to do.
                            }
                            else if ( !sp.getSecureLockEnabled() ){
                                // Secure lock disabled
                            }
                            else{
                                handlePhoneAnswered( context );
                            }
                        }
                        else if( state.equals(  TelephonyManager.EXTRA_STATE_IDLE ) && timeStarted != -1 ){
                            // Resetting to -1 first means a repeated idle broadcast, or the
                            // off-hook of a later outgoing call, is ignored until the next ring.
                            timeStarted = -1;
                            setInCall( false ); // Force this
                            DBAdapter adapter = new DBAdapter(context);
                            adapter.open();

                            if ( !adapter.hasNoKeys() && sp.getSecureLockEnabled() ){
                                handlePhoneEnded( context );
                            }
                            else{
                                // No keys or secure lock disabled
                                Log.d( "OMGWTFBBQ", "STEP 0" );
                            }
                        }
                    }
                }

            }
        }

        private void handlePhoneAnswered( Context context ){
            // Interrupting the pending timer cancels a re-lock scheduled by an earlier call state,
            // and that thread returns from sleep without locking.
            if (timer != null) timer.interrupt();
            SettingsProvider sp = new SettingsProvider( context );
            // The first answer option locks now. The second unlocks now and re-locks after
            // getAnswerUnlockTime seconds. Any other value unlocks for the rest of the call.
            if ( sp.getAnswerUnlockStatus().equals(SettingsProvider.answerOptions[0]) ) {
                LockoutService.start( context );
                sp.setDeviceIsLocked(true);
            }
            else if (sp.getAnswerUnlockStatus().equals(SettingsProvider.answerOptions[1])){
                // When the time is 420 this option neither unlocks nor schedules anything, leaving
                // the lock state as it was.
                if(sp.getAnswerUnlockTime() != 420){
                    LockoutService.stop( context );
                    sp.setDeviceIsLocked( false );

                    timer = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // sleep takes milliseconds, so a setting of 30 waits 30000 ms
                                // before the overlay returns.
                                Thread.sleep( ( sp.getAnswerUnlockTime() * 1000 ) );
                            } catch (InterruptedException e) {
                                return; // a later call state took over
                            }
                            LockoutService.start( context );
                            sp.setDeviceIsLocked( true );
                        }
                    });
                    timer.start();

                }
            }
            else{
                LockoutService.stop( context );
                sp.setDeviceIsLocked(false);
            }
        }

        private void handlePhoneEnded( Context context ){
            if (timer != null) timer.interrupt();
            SettingsProvider sp = new SettingsProvider( context );
            // When the call ends, the first option locks at once, the second unlocks and re-locks
            // after getLockAfterCallTime seconds, and anything else unlocks.
            if ( sp.getLockAfterCallStatus().equals(SettingsProvider.disconnectOptions[0]) ) {
                LockoutService.start( context );
                sp.setDeviceIsLocked(true);
            }
            else if (sp.getLockAfterCallStatus().equals(SettingsProvider.disconnectOptions[1])){
                if(sp.getLockAfterCallTime() != 420){
                    LockoutService.stop( context );
                    sp.setDeviceIsLocked( false );

                    timer = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep( ( sp.getLockAfterCallTime() * 1000 ) );
                            } catch (InterruptedException e) {
                                return; // a later call state took over
                            }
                            LockoutService.start( context );
                            sp.setDeviceIsLocked( true );
                        }
                    });
                    timer.start();

                }
            }
            else{
                LockoutService.stop( context );
                sp.setDeviceIsLocked(false);
            }

        }

        private void handlePhoneRinging( Context context  ){
            if (timer != null) timer.interrupt();
            SettingsProvider sp = new SettingsProvider( context );
            // For ringing, the first option unlocks, the second unlocks for getRingUnlockTime
            // seconds and then locks, and any other value locks at once.
            if ( sp.getRingUnlockStatus().equals(SettingsProvider.ringOptions[0]) ) {
                LockoutService.stop( context );
                sp.setDeviceIsLocked(false);
            }
            else if (sp.getRingUnlockStatus().equals(SettingsProvider.ringOptions[1])){
                // As in the other rules, a time of 420 skips this branch entirely.
                if(sp.getRingUnlockTime() != 420){
                    LockoutService.stop( context );
                    sp.setDeviceIsLocked( false );

                    timer = new Thread( new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep( ( sp.getRingUnlockTime() * 1000 ) );
                            } catch (InterruptedException e) {
                                return; // a later call state took over
                            }
                            LockoutService.start( context );
                            sp.setDeviceIsLocked( true );
                        }
                    });
                    timer.start();
                }
            }
            else{
                LockoutService.start( context );
                sp.setDeviceIsLocked(true);
            }

        }

    };

    /**
     * -1 means no ring has been seen since the last idle. The field is static, so it keeps its
     * value if the service instance is recreated within the same process.
     */
    private static long timeStarted = -1;

    /** The pending re-lock of a timed call option; the next call state cancels it. */
    private Thread timer;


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
        // stop uses this instance to reach the running service.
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
        unregisterReceiver(phoneReciever);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        // This broadcast carries the call state in TelephonyManager.EXTRA_STATE, which the
        // receiver above reads.
        filter.addAction("android.intent.action.PHONE_STATE");

        registerReceiver(phoneReciever, filter);
    }
}
