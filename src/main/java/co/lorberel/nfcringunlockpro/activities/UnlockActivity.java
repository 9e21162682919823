/*
 * Lock screen that unlocks either when a registered NFC tag is scanned or when the GlowPadView is
 * dragged to a PIN or password target. While resumed, it holds NFC foreground dispatch, so tag
 * scans return to this activity through onNewIntent. There the tag ID is turned into hex and
 * checked against the active keys in DBAdapter. A match, or an empty key store at creation, opens
 * Splash and finishes; a miss only shows a toast.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.DBAdapter;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;

import com.fima.glowpadview.GlowPadView;

public class UnlockActivity extends Activity implements GlowPadView.OnTriggerListener {

	private GlowPadView mGlowPadView;

	private NfcAdapter mAdapter;

	private PendingIntent mPendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockout_view);
		mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(this);
		mGlowPadView.setVibrateEnabled(true);
		mGlowPadView.setShowTargetsOnIdle(false);
		SettingsProvider settings = new SettingsProvider(this);

		// The pin_pass target set is used for any stored PIN value other than "420"; for that
		// value, the pass set is used.
		if (!settings.getPinStringValue().equals("420"))
		{
			mGlowPadView.setTargetResources(R.array.pin_pass_array);
			mGlowPadView.setTargetDescriptionsResourceId(R.array.pin_pass_array_desc);
		}else
		{
			mGlowPadView.setTargetResources(R.array.pass_array);
			mGlowPadView.setTargetDescriptionsResourceId(R.array.pass_array_desc);
		}

		// Null on devices without NFC, and every later use checks for that.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// Tag intents are delivered back to this class, and SINGLE_TOP makes the instance already
		// on top receive them through onNewIntent instead of a new copy being created.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// With no keys stored, the lock is skipped entirely.
		boolean noKeys = new DBAdapter(this).open().hasNoKeys();
		if (noKeys) {
			doSuccessfulLogin();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			// Foreground dispatch is released before the activity leaves the foreground, and
			// re-enabled in onResume.
			mAdapter.disableForegroundDispatch(this);
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Null filters and tech lists mean every discovered tag is dispatched here.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent keeps getIntent in step with the latest tag intent.
		setIntent(intent);
		resolveIntent(intent);
	}

	private void resolveIntent(Intent intent) {
		// Intents without a tag ID are ignored.
		byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (tagId != null) {
			// check for IDs
			if (new DBAdapter(this).open().isKeyActive(DeviceLockedActivity.ByteArrayToHexString(tagId)))
			{
				doSuccessfulLogin();
			} else {
				doUnSuccessfulLogin();
			}
		}
	}

	@Override
	public void onFinishFinalAnimation() {
	}

	@Override
	public void onGrabbed(View v, int handle) {

	}

	@Override
	public void onGrabbedStateChange(View v, int handle) {

	}

	@Override
	public void onReleased(View v, int handle) {
		mGlowPadView.ping();
	}

	@Override
	public void onTrigger(View v, int target) {
		final int resId = mGlowPadView.getResourceIdForTarget(target);
		Intent i = null;
		// Unknown targets fall back to the Gmail unlock screen, the same as the pass target.
		switch (resId) {
		case R.drawable.ic_item_pin:
			i = new Intent(this, PinUnlockActivity.class);
			break;
		case R.drawable.ic_item_pass:
			i = new Intent(this, GmailUnlockActivity.class);
			break;
		default:
			i = new Intent(this, GmailUnlockActivity.class);
		}
		// This activity is not finished here, so it stays below the chosen unlock screen.
		startActivity(i);
	}

	public void doSuccessfulLogin() {
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		finish();
	}

	private void doUnSuccessfulLogin() {
		Toast.makeText(this, "Invalid credentials", Toast.LENGTH_SHORT).show();
	}
}
