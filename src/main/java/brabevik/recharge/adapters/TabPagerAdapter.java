package brabevik.recharge.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import brabevik.recharge.ui.fragments.recharge.DthRecharge;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.recharge.MobileRecharge;

/**
 * The tabs of the recharge screen: mobile, dth, postpaid and eb. Postpaid operators are in the
 * mobile list, so that tab is a mobile recharge too.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new DthRecharge();
            case 3:
                return new EBBillPay();
            default:
                return new MobileRecharge();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
