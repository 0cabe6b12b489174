/*
 * Supplies the tab pages for a view pager. Positions 0 to 6 each build a new fragment, and
 * getCount reports the tab count given to the constructor. As a FragmentStatePagerAdapter it may
 * destroy a page and call getItem again, which then creates a fresh fragment.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FragmentAdapterClass extends FragmentStatePagerAdapter {
    int TabCount;

    public FragmentAdapterClass(FragmentManager fm, int TabCount) {
        super(fm);
        this.TabCount = TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Home();
            case 1:
                return new FollowCode();
            case 2:
                return new TaxReturn();
            case 3:
                return new Debt();
            case 4:
                return new Payments();
            case 5:
                return new Signification();
            case 6:
                return new TaxNews();
            // Positions past 6 return null, so TabCount must not exceed 7.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return TabCount;
    }
}
