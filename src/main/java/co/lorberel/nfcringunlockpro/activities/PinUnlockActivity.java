/*
 * Collects a numeric PIN from on-screen pad buttons, shows it masked, and unlocks once the MD5 hex
 * of the digits typed so far equals the PIN value stored by SettingsProvider. Every button press
 * hashes the whole buffer again and checks it silently, so a match logs in as soon as the last
 * correct digit is entered, with no submit step. On success the view is cleared and Splash opens.
 * The button, backspace and failure handlers keep mPin and mPinView in step.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PinUnlockActivity extends Activity {

	private String mPin = "";

	private TextView mPinView;

	Context ctx;

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, or
	 * null if the MD5 algorithm is unavailable.
	 */
	public static String md5Encrypt(String password) {
		String digest = null;

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(password.getBytes());
			byte[] digestBytes = m.digest();

			// build up the hex string of the digest
			final int size = digestBytes.length;
			// Two hex characters per digest byte, so 16 bytes give 32 characters.
			StringBuilder sb = new StringBuilder(size << 1);
			for (int n = 0; n < size; n++) {
				// High nibble first, then low nibble: a byte of 0xA3 appends 'a' then '3'. Masking
				// with 0xf0 before the shift keeps the sign bits of negative bytes out of the
				// result.
				sb.append(Character.forDigit((digestBytes[n] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(digestBytes[n] & 0xf, 16));
			}
			digest = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Should not happen - ignore it
			e.printStackTrace();
		}
		return digest;
	}

	public void attemptLogin(String pin, boolean showFail) {

		// Compares the caller's string exactly with the stored value; onPinButtonClicked passes
		// the MD5 hex here, not the raw digits.
		if (pin.equals(new SettingsProvider(ctx).getPinStringValue())) {
			doSuccessfulLogin();
		} else {
			doUnSuccessfulLogin(showFail);
		}

	}

	public void doSuccessfulLogin() {
		mPinView.setText("");
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		finish();
	}

	private void doUnSuccessfulLogin(boolean showFail) {
		// When showFail is false, a mismatch leaves the typed digits in place so the user can keep
		// typing.
		if (showFail) {
			Toast.makeText(this, "Invalid credentials", Toast.LENGTH_SHORT).show();
			mPinView.setText("");
			mPin = "";
		}
	}

	public void onBackspace(View v) {
		if (!mPin.isEmpty()) {
			mPin = mPin.substring(0, mPin.length() - 1);
			// Drops the last displayed character to match the shortened mPin.
			mPinView.setText(mPinView.getText().toString().subSequence(0, mPinView.getText().toString().length() - 1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_unlock_pad);
		ctx = this;
		mPinView = (TextView) findViewById(R.id.pin);
		// If the stored PIN value is the literal "420", the pad is skipped and login goes ahead at
		// once.
		if (new SettingsProvider(this).getPinStringValue().equals("420")) {
			doSuccessfulLogin();
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A true "locked" extra makes onCreate throw IllegalArgumentException.
			boolean locked = extras.getBoolean("locked");
			if (locked)
				throw new IllegalArgumentException("Dont give me this shit man");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onPinButtonClicked(View v) {
		String number = ((Button) v).getText().toString();
		mPin += number;
		mPinView.setText(AddPinActivity.getStars(mPin));
		// showFail is false so that a partial PIN neither clears the buffer nor shows a toast.
		attemptLogin(md5Encrypt(mPin), false);
		// After half a second the stars are redrawn from mPin as it stands when the callback runs,
		// so a backspace or reset in the meantime is shown.
		mPinView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPinView.setText(AddPinActivity.getStars(mPin));
			}
		}, 500);
	}
}
