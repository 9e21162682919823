/*
 * A four-page setup wizard shown in a ViewPager with a line indicator, with the pages in order
 * pin, ring, unlock and done. While it is in the foreground, the activity claims NFC foreground
 * dispatch. Each scanned tag then comes back to this same activity through onNewIntent, which
 * passes it on to the ring page. Pages move the wizard forward by calling showNextPage.
 */
package co.lorberel.nfcringunlockpro.wizard;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import co.lorberel.nfcringunlockpro.R;

import com.viewpagerindicator.LinePageIndicator;

public class SetupWizardActivty extends FragmentActivity {

    ViewPager pager;

    WizardFragmentAdapter adapter;

    private NfcAdapter mAdapter;

    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new WizardFragmentAdapter(this);
        pager.setAdapter(adapter);

        LinePageIndicator titleIndicator = (LinePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // The intent targets this activity with FLAG_ACTIVITY_SINGLE_TOP, so a scan reaches
        // onNewIntent on the running instance instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getDefaultAdapter returns null on devices without NFC, so dispatch is skipped in both
        // onPause and onResume.
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // With both the intent filters and the tech lists null, every scanned tag is sent to
            // this activity while it is resumed.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scanned tags come here through the foreground dispatch; only the ring page takes them.
        if (pager.getCurrentItem() == 1) {
            ((WizardFragmentRing) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")).addRing(intent);
        }
    }

    /**
     * Maps pager positions to wizard pages. FragmentPagerAdapter tags each page
     * "android:switcher:" plus the pager id and position, and onNewIntent uses that tag to find
     * the ring page at position 1.
     */
    private class WizardFragmentAdapter extends FragmentPagerAdapter {

        Context ctx;

        private WizardFragmentAdapter(FragmentActivity fa) {
            super(fa.getSupportFragmentManager());
            ctx = fa;
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = WizardFragmentPin.newInstance(i);
                    break;
                case 1:
                    fragment = WizardFragmentRing.newInstance(i);
                    break;
                case 2:
                    fragment = WizardFragmentUnlock.newInstance(i);
                    break;
                case 3:
                    fragment = WizardFragmentDone.newInstance(i);
                    break;
                default:
                    // Never reached while getCount returns 4; any other position would get another
                    // ring page.
                    fragment = WizardFragmentRing.newInstance(i);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    public void showNextPage() {
        // ViewPager clamps the index to the page count, so calling this on the done page (index 3)
        // leaves it there.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

}
