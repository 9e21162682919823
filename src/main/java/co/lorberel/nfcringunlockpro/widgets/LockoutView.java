/*
 * Builds the lock overlay and shows it as its own window. The constructor inflates three panels in
 * advance: the ring prompt with the glow pad, the PIN pad and the Google-account form. It applies
 * the stored message and wallpaper and adds itself to WindowManager. Only one panel is attached at
 * a time: a glow pad trigger swaps in the PIN pad or the form, and setupMainView swaps back. A
 * confirmed Google sign-in stops LockoutService, and destroy removes the window that the
 * constructor added.
 */
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lorberel.nfcringunlockpro.GoogleAuthentication;
import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.services.LockoutService;

import com.fima.glowpadview.GlowPadView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The lock overlay: a full-screen window over everything else. Its context is LockoutService,
 * so the PIN pad's android:onClick handlers reach the service.
 */
public class LockoutView extends FrameLayout implements GlowPadView.OnTriggerListener, GoogleAuthentication.UserConfirmedListener {

	private View mMainView;
	private View mPinPad;
	private View mGmailForm;
	private GlowPadView mGlowPadView;

	public LockoutView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
		// Panels are inflated without being attached, so they can be swapped in and out with
		// addView and do not stack.
		mMainView = inflater.inflate(R.layout.lockout_view, this, false);
		mPinPad = inflater.inflate(R.layout.pin_unlock_pad, this, false);
		mPinPad.findViewById(R.id.back).setVisibility(View.VISIBLE);
		mGmailForm = inflater.inflate(R.layout.gmail_unlock, this, false);
		// The form gets an opaque background because the overlay window is translucent.
		mGmailForm.setBackgroundColor(0xFF202020);
		mGmailForm.findViewById(R.id.back).setVisibility(View.VISIBLE);
		mGmailForm.findViewById(R.id.unlock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This view is the listener, so the result lands in onUserConfirmed.
				GoogleAuthentication.confirm(getContext(), ((TextView) mGmailForm.findViewById(R.id.email)).getText().toString(),
						((TextView) mGmailForm.findViewById(R.id.password)).getText().toString(), LockoutView.this);
			}
		});

		SettingsProvider settings = new SettingsProvider(context);
		((TextView) mMainView.findViewById(R.id.message)).setText(settings.getLockcreenMessage());
		// An empty setting leaves the layout's own background in place.
		if (!settings.getLockcreenWallpaper().isEmpty()) {
			Uri uri = Uri.parse(settings.getLockcreenWallpaper());
			// A value with no scheme is taken as a plain file path and turned into a file URI,
			// while picked content URIs keep their scheme.
			if (uri.getScheme() == null) {
				uri = Uri.fromFile(new File(settings.getLockcreenWallpaper()));
			}
			try {
				mMainView.setBackground(Drawable.createFromStream(context.getContentResolver().openInputStream(uri), null));
			} catch (FileNotFoundException | SecurityException e) {
				// A missing or no longer readable wallpaper is only logged, and the overlay still
				// shows with the default background.
				e.printStackTrace();
			}
		}

		mGlowPadView = (GlowPadView) mMainView.findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(this);
		mGlowPadView.setVibrateEnabled(true);
		mGlowPadView.setShowTargetsOnIdle(false);
		// The stored PIN string chooses which target array the glow pad offers, and each array is
		// set together with its matching descriptions.
		if (!settings.getPinStringValue().equals("420")) {
			mGlowPadView.setTargetResources(R.array.pin_pass_array);
			mGlowPadView.setTargetDescriptionsResourceId(R.array.pin_pass_array_desc);
		} else {
			mGlowPadView.setTargetResources(R.array.pass_array);
			mGlowPadView.setTargetDescriptionsResourceId(R.array.pass_array_desc);
		}
		// The ring prompt is attached before the window is added, so the overlay always opens on
		// it.
		setupMainView();

		// From Android O on the window uses TYPE_APPLICATION_OVERLAY, and on earlier versions
		// TYPE_SYSTEM_ERROR; the flags spread it over the whole screen, status bar included.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(this, params);
	}

	/** Shows the ring prompt again in place of the PIN pad or the Google-account form. */
	public void setupMainView() {
		// Whichever panel is showing is removed first, because a FrameLayout would otherwise stack
		// the panels on top of each other.
		removeAllViews();
		addView(mMainView);
	}

	/** Removes the overlay window. */
	public void destroy() {
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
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
		// A release that reaches no target pings the pad, so its handle animates again as a hint.
		mGlowPadView.ping();
	}

	@Override
	public void onTrigger(View v, int target) {
		removeAllViews();
		// Any target other than the PIN drawable opens the Google-account form.
		addView(mGlowPadView.getResourceIdForTarget(target) == R.drawable.ic_item_pin ? mPinPad : mGmailForm);
	}

	@Override
	public void onUserConfirmed(boolean isConfirmed) {
		if (isConfirmed) {
			// Stopping the service is what ends the lock; a failed sign-in leaves the form open
			// with a toast.
			LockoutService.stop(getContext());
		} else {
			Toast.makeText(getContext(), "Invalid credentials", Toast.LENGTH_SHORT).show();
		}
	}
}
