/*
 * Collects a PIN twice from an on-screen digit pad and hands it back to the caller. Digit buttons
 * append to mPin, and the text view shows one star per digit. The set button first stores the
 * entry, then compares the second entry with it. On a match the activity finishes with RESULT_OK
 * and the PIN in the "pin" extra; on a mismatch only the second entry is cleared.
 */
package co.lorberel.nfcringunlockpro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.lorberel.nfcringunlockpro.R;

public class AddPinActivity extends Activity {

    boolean lockTag = false;
    String mPin = "";
    private TextView mPinView;
    View setPin;
    String pinToVerify = null;

    AlertDialog.Builder verifyBuilder;
    AlertDialog.Builder activateBuilder;
    AlertDialog activateDialog;

    /**
     * Drops the last digit from mPin and the last star from the display, so both keep the same
     * length; an empty PIN is left as it is.
     */
    public void onBackspace(View view) {
        if (!mPin.isEmpty()) {

            mPin = mPin.substring(0, mPin.length() - 1);
            mPinView.setText(String.valueOf(mPinView.getText().toString().subSequence(0, mPinView.getText().toString().length() -1)));
            setPin.setEnabled(!mPin.isEmpty());

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_unlock_pad_popup);

        mPinView = (TextView) findViewById(R.id.pin);

        setPin = findViewById(R.id.pin_set);

        findViewById(R.id.alp_42447968_viewgroup_footer).setVisibility(View.VISIBLE);
        setPin.setVisibility(View.VISIBLE);

        setPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // First entry is stored, second entry must match it
                if(pinToVerify == null) {
                    pinToVerify = mPin;
                    mPin = "";
                    mPinView.setText("");
                    TextView info_header = (TextView) findViewById(R.id.alp_42447968_textview_info);
                    info_header.setText("Enter again to confirm.");
                } else {
                    // A mismatch keeps pinToVerify, so the user retypes only the confirmation:
                    // storing 1234 and then entering 1243 shows "Try again" and still waits for
                    // 1234.
                    if (pinToVerify.equals(mPin)) {
                        Intent intent = new Intent();
                        intent.putExtra("pin", mPin);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        mPin = "";
                        mPinView.setText("");
                        TextView info_header = (TextView) findViewById(R.id.alp_42447968_textview_info);
                        info_header.setText("Try again");

                    }
                }
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Appends the pressed button's label to the PIN and redraws the stars; the set button is
     * enabled once at least one digit exists.
     */
    public void onPinButtonClicked(View view) {
        String number = ((Button)view).getText().toString();

        mPin += number;
        setPin.setEnabled(!mPin.isEmpty());
        mPinView.setText(getStars(mPin));
    }

    /**
     * Returns one asterisk per character, so "123" gives "***" and an empty PIN gives an empty
     * string.
     */
    public static String getStars(String pin) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < pin.length(); i++) {
            sb.append("*");
        }
        return sb.toString();
    }

}
