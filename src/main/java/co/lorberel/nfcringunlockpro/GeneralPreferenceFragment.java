/*
 * Preference fragment, marked for Honeycomb and later, whose creation only calls the superclass,
 * so it adds no preferences of its own.
 */
package co.lorberel.nfcringunlockpro;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
