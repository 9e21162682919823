/*
 * Shows the lock overlay and checks the PIN typed on it. onCreate marks the device locked and
 * builds a LockoutView, hosting the configured app widget when there is one. The view's keys call
 * onPinButtonClicked, onBackspace and onBack on the static instance. When md5Encrypt of mPin
 * matches the stored PIN value, stop clears the locked flag and stops the service, and onDestroy
 * then resets the unlock counter and tears down the view.
 */
package co.lorberel.nfcringunlockpro.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.UberApplication;
import co.lorberel.nfcringunlockpro.activities.AddPinActivity;
import co.lorberel.nfcringunlockpro.activities.PinUnlockActivity;
import co.lorberel.nfcringunlockpro.widgets.LockoutView;

/**
 * Overlay service.
 *
 */
public class LockoutService extends Service {
	/**
	 * Singleton instance
	 */
	public static LockoutService instance;
	
	public LockoutView overlayView;
	private String mPin = "";
	private TextView mPinView;

	public static void start(Context context) {
		context.startService(new Intent(context, LockoutService.class));   
	}

	public static void stop(Context context) {
		new SettingsProvider(context).setDeviceIsLocked(false);
		if(instance != null)
			instance.stopSelf();

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SettingsProvider settings = new SettingsProvider(this);
		settings.setDeviceIsLocked(true); 
		instance = this;

		overlayView = new LockoutView(this);

		// A widget ID above -1 means one is configured: it is created inside the overlay in place
		// of the logo. Otherwise the widget host is hidden.
		if(settings.getAppWidgetID() > -1){
			Intent data = new Intent();
			data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, settings.getAppWidgetID() );
			UberApplication uberApp = (UberApplication) getApplication();
			uberApp.getWidgetManager().createWidget(data, overlayView,  true);
			overlayView.findViewById( R.id.logo ).setVisibility( View.GONE );
		}
		else{
			overlayView.findViewById( R.id.widget_host ).setVisibility( View.GONE );
		}

	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		SettingsProvider settings = new SettingsProvider(this);
		if(overlayView != null){
			// The screen-off count used by OnOffListenerService starts again from zero after every
			// lockout.
			settings.setCurrentUnlockCount( 0 );
			overlayView.destroy();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	public void doSuccessfulLogin(){
		LockoutService.stop( instance );
	}

	private void doUnSuccessfulLogin( boolean showToast){
		if ( showToast ){
			Toast.makeText(instance, "Invalid credentials", Toast.LENGTH_SHORT).show();
			if ( mPinView != null ){
				mPinView.setText( "" );
				mPin = "";
			}							
		}
	}

	public void onBackspace( View v ){
		if (!mPin.isEmpty()) {
			// The displayed text loses its last character along with mPin. With nothing typed, the
			// key returns to the main view instead.
			mPin = mPin.substring( 0, mPin.length() -1  );
			mPinView.setText( mPinView.getText().toString().subSequence( 0, mPinView.getText().toString().length() -1 ) );
		}
		else{
			LockoutService.instance.overlayView.setupMainView();
		}
	}
	
	public void onBack( View v ){
		LockoutService.instance.overlayView.setupMainView();
	}
	
	public void attemptLogin( String encryptedPin, boolean toast ){
		SettingsProvider sp = new SettingsProvider(LockoutService.instance);
		String password = sp.getPinStringValue();

		if ( encryptedPin.equals( password ) ){
			doSuccessfulLogin();
		}
		else{
			doUnSuccessfulLogin(toast);
		}
	}

	public void onPinButtonClicked( View v ){

		mPinView = (TextView) LockoutService.instance.overlayView.findViewById( R.id.pin );

		String number = ((Button) v).getText().toString();

		// Each key press appends a digit and retries at once with the toast flag off. A wrong
		// partial PIN therefore changes nothing, and the lock opens on the press that completes a
		// match.
		mPin = mPin + number;

		// Try to login
		this.attemptLogin(PinUnlockActivity.md5Encrypt(mPin), false);
		// Display the stars, with the last digit briefly visible

		mPinView.setText(AddPinActivity.getStars(mPin.substring(1)) + number);

		// The first setText masks all but the newest digit, and after 500 ms the whole PIN is
		// masked.
		mPinView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPinView.setText(AddPinActivity.getStars(mPin));

			}
		}, 500);
	}
}
