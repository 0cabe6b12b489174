/*
 * Supplies FCMainActivity's pager with one new fragment for each of positions 0 to 4, in the same
 * order as its tabs; FragmentStatePagerAdapter calls getItem whenever it needs a fragment it does
 * not hold.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FCFragmentAdapterClass extends FragmentStatePagerAdapter {

    public FCFragmentAdapterClass(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 4 returns null; getCount keeps the pager from asking for one.
        switch (position) {
            case 0:
                return new FCSpecifications();
            case 1:
                return new FCHistory();
            case 2:
                return new FCTaxFolder();
            case 3:
                return new FCShareholder();
            case 4:
                return new FCPayment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The five tabs FCMainActivity adds.
        return 5;
    }
}
