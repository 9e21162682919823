package co.lorberel.nfcringunlockpro.wizard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import co.lorberel.nfcringunlockpro.R;

import com.viewpagerindicator.LinePageIndicator;

/**
 * A four-page setup wizard shown in a ViewPager with a line indicator.
 */
public class SetupWizardActivty extends FragmentActivity {

    ViewPager pager;

    WizardFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new WizardFragmentAdapter(this);
        pager.setAdapter(adapter);

        LinePageIndicator titleIndicator = (LinePageIndicator) findViewById(R.id.titles);
        // This is bound after setAdapter, so the indicator can read the pager's pages.
        titleIndicator.setViewPager(pager);
    }

    private class WizardFragmentAdapter extends FragmentPagerAdapter {

        Context ctx;

        private WizardFragmentAdapter(FragmentActivity fa) {
            super(fa.getSupportFragmentManager());
            ctx = fa;
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment;
            // Positions 0 to 3 map to PIN, ring, unlock and done, and each page gets its position.
            // getCount keeps i in 0..3, so the default branch is not reached.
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
                    fragment = WizardFragmentRing.newInstance(i);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // This must match the cases handled in getItem.
            return 4;
        }
    }

    public void showNextPage() {
        // ViewPager clamps the index, so calling this on the last page stays there.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

}
