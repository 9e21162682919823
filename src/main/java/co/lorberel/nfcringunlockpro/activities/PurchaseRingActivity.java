/*
 * Screen whose only action starts Splash again with the "skip" extra and removes itself.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.lorberel.nfcringunlockpro.R;

public class PurchaseRingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_ring);
		findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// back to the sign-in, without the splash delay
				Intent i = new Intent(PurchaseRingActivity.this, Splash.class);
				i.putExtra("skip", true);
				startActivity(i);
				// Finishing means back from Splash cannot return to this screen.
				finish();
			}
		});
	}
}
