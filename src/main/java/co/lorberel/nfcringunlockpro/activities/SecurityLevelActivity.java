/*
 * Shows the device's security score as a coloured ring. When the score is below the maximum, it
 * also lists the failed checks, each of which opens an explanation. onCreate reads a
 * current/maximum pair from SecurityLevelManager, turns the ratio into a sweep angle for
 * DrawCanvasCircle, and builds a SecurityLevel from the current value. SecurityLevel supplies the
 * colour, the failure texts and a parallel list of help texts matched by index. The action-bar
 * home button acts as back.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorberel.nfcringunlockpro.R;
import co.lorberel.nfcringunlockpro.SecurityLevel;
import co.lorberel.nfcringunlockpro.SecurityLevelManager;
import co.lorberel.nfcringunlockpro.SettingsProvider;
import co.lorberel.nfcringunlockpro.widgets.DrawCanvasCircle;

public class SecurityLevelActivity extends Activity {

	LinearLayout helpRoot;
	RelativeLayout canvasRoot;
	TextView result;
	LinearLayout failureRoot;
	SecurityLevelManager secMan;
	SecurityLevel secLevel;
	SettingsProvider settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_security_level);
		settings = new SettingsProvider(SecurityLevelActivity.this);
		secMan = new SecurityLevelManager(this);
		failureRoot = (LinearLayout) findViewById(R.id.failure_holder);
		helpRoot = (LinearLayout) findViewById(R.id.help_holder);
		canvasRoot = (RelativeLayout) findViewById(R.id.canvas_holder);

		// The cast to float comes before the division so the ratio is not truncated: a level of 3
		// out of 4 gives 0.75 * 360 = 270 degrees. With a maximum of 0 the float division yields
		// NaN or infinity rather than throwing.
		float sweepAngle = (float) secMan.getSecurityLevel()[0] / secMan.getSecurityLevel()[1] * 360;
		int newSweep = Math.round(sweepAngle);
		secLevel = new SecurityLevel(this, secMan.getSecurityLevel()[0]);
		// The centre text is the level over the maximum, such as "3 / 4".
		DrawCanvasCircle circleCanvas = new DrawCanvasCircle(this, secLevel.getColor(), 200, newSweep, secLevel.getLevel() + " / " + Integer.toString(secMan.getSecurityLevel()[1]));

		canvasRoot.addView(circleCanvas, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setupSecurityFails();
	}

	private void setupSecurityFails() {
		// Compares with the static maximum from SecurityLevelManager, not with the second array
		// element used for the ring.
		if (secLevel.getLevel() < SecurityLevelManager.getMaxSecurityLevel()) {
			setupFailUI();
		}
	}

	private void setupFailUI() {
		helpRoot.setVisibility(View.VISIBLE);
		for (int i = 0; i < secLevel.getFails().size(); i++) {
			// Copied into a final local so that each click listener keeps its own row index.
			final int pos = i;
			ImageView div = new ImageView(this);
			div.setImageResource(android.R.drawable.divider_horizontal_dark);
			div.setScaleType(ScaleType.FIT_XY);
			// A full-width divider 5 pixels high.
			div.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5));
			div.setPadding(3, 1, 3, 1);

			TextView t = new TextView(this);
			t.setTextSize(22);
			t.setTypeface(null, Typeface.BOLD_ITALIC);
			t.setTextColor(getResources().getColor(R.color.red));
			t.setText(secLevel.getFails().get(i));
			t.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showHelpPopup(pos);

				}
			});
			// Each failure row is followed by a divider, so the list also ends with one.
			failureRoot.addView(t);
			failureRoot.addView(div);
		}

	}

	protected void showHelpPopup(int i) {
		AlertDialog.Builder warning = new AlertDialog.Builder(this);
		warning.setCancelable(true);
		warning.setTitle("Security Explained");
		// Relies on getFails and getHelp having the same length and order, since the tapped index
		// picks both the quoted failure and its explanation.
		warning.setMessage("\"" + secLevel.getFails().get(i) + "\"" + "\n\n" + secLevel.getHelp().get(i));
		AlertDialog warningDialog = warning.create();
		warningDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home triggers back handling first, and the item is still passed to the superclass
			// afterwards.
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
