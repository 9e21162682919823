/*
 * Standalone Google-account sign-in screen. The unlock button passes the typed email and password
 * to GoogleAuthentication.confirm with this activity as listener. The answer comes later in
 * onUserConfirmed: on success the password is cleared and Splash starts, and on failure an error
 * shows and the form stays.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.GoogleAuthentication;
import co.lorberel.nfcringunlockpro.R;

public class GmailUnlockActivity extends Activity implements GoogleAuthentication.UserConfirmedListener {

	private EditText mEmail;

	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmail_unlock);
		mEmail = (EditText) findViewById(R.id.email);
		mPassword = (EditText) findViewById(R.id.password);
		findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at each click, so the values typed most recently are the
				// ones sent.
				attemptLogin(mEmail.getText().toString(), mPassword.getText().toString());
			}
		});
	}

	public void attemptLogin(String email, String password) {
		// Nothing comes back from this call; the result arrives through onUserConfirmed.
		GoogleAuthentication.confirm(this, email, password, this);
	}

	@Override
	public void onUserConfirmed(boolean isConfirmed) {
		if (isConfirmed) {
			doSuccessfulLogin();
		} else {
			doUnSuccessfulLogin();
		}
	}

	public void doSuccessfulLogin() {
		// The password is cleared before leaving so it does not stay in the field.
		mPassword.setText("");
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		// Finishing keeps this sign-in screen off the back stack behind Splash.
		finish();
	}

	private void doUnSuccessfulLogin() {
		// The form stays filled in after a failure, so the user can fix it and try again.
		Toast.makeText(this, "Invalid credentials", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
