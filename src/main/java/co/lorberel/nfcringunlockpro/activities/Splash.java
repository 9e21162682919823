/*
 * Entry screen that routes the user after a short delay. If the setup wizard is unfinished it goes
 * there; otherwise it runs a Parse account check. When a Parse user is already cached, the check
 * passes straight to SecureSettings. Otherwise the logo slides away, an email/code form appears,
 * and a login request decides between SecureSettings and PurchaseRingActivity. Every exit finishes
 * this activity, and onPause finishes it too, so it never stays behind the next screen.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.wizard.SetupWizardActivty;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Any "skip" extra, whatever its value, bypasses the 1.5 second wait.
		if (!getIntent().hasExtra("skip")) {
			Thread timer = new Thread() {
				@Override
				public void run() {
					try {
						// The sleep runs on a background thread so the UI thread stays free. The
						// finally block posts handleShowLogin to the UI thread even if the sleep
						// is interrupted.
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleShowLogin();
							}
						});
					}
				}
			};
			timer.start();
		} else {
			handleShowLogin();
		}
	}

	protected void handleShowLogin() {
		if (!new SettingsProvider(Splash.this).hasFinishedWizard()) {
			startActivity(new Intent(this, SetupWizardActivty.class));
			finish();
		} else {
			final View logo = findViewById(R.id.logo);
			final View login = findViewById(R.id.login);

			Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
			logoAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The cached-user check runs when the logo animation starts, so a returning
					// user never sees the form.
					if (ParseUser.getCurrentUser() == null) {
						login.setVisibility(View.VISIBLE);
					} else {
						Splash.this.handleVerified();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			logo.setAnimation(logoAnimation);
			login.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_up));
			logo.setVisibility(View.GONE);

			final EditText email = (EditText) findViewById(R.id.email);
			final EditText code = (EditText) findViewById(R.id.password);
			code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					// Either the IME action id equal to R.id.login or a plain Enter (IME_NULL)
					// submits, exactly as the verify button does.
					if (id == R.id.login || id == EditorInfo.IME_NULL) {
						Splash.this.attemptVerification(email.getText().toString(), code.getText().toString());
						return true;
					}
					return false;
				}
			});

			View verify = findViewById(R.id.verify);
			verify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					attemptVerification(email.getText().toString(), code.getText().toString());
				}
			});
		}
	}

	protected void attemptVerification(String email, String code) {
		final ProgressBar pBar = (ProgressBar) findViewById(R.id.p_bar);
		final View login = findViewById(R.id.login);
		Animation loginAnim = AnimationUtils.loadAnimation(Splash.this, R.anim.slide_out_down);
		Animation pBarAnim = AnimationUtils.loadAnimation(Splash.this, R.anim.slide_in_up);
		loginAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The progress bar appears as soon as the form starts sliding out, and stays
				// visible until another activity takes over.
				pBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		pBar.setAnimation(pBarAnim);
		login.setAnimation(loginAnim);
		login.setVisibility(View.GONE);
		// The email is lowercased before login, and the code is sent as typed. The callback
		// decides only by whether a user came back, so any ParseException ends in
		// handleUnVerified.
		ParseUser.logInInBackground(email.toLowerCase(), code, new LogInCallback() {
			public void done(ParseUser user, ParseException e) {
				if (user == null) {
					handleUnVerified();
				} else {
					handleVerified();
				}
			}
		});
	}

	protected void handleUnVerified() {
		Intent i = new Intent(this, PurchaseRingActivity.class);
		startActivity(i);
		finish();
	}

	protected void handleVerified() {
		Intent i = new Intent(this, SecureSettings.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because it finishes on every pause, this screen neither stays under the next activity
		// nor resumes after the user leaves.
		finish();
	}
}
