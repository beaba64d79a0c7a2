package co.in.telvotia.app.olx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.in.telvotia.app.olx.fragment.AllBidVehicleFragment;
import co.in.telvotia.app.olx.fragment.LostBidsFragment;
import co.in.telvotia.app.olx.fragment.WonBidsFragment;

/**
 * The three My Bidding pages: all bids, won and lost. The fragments are made once, so getItem
 * returns the same instance each time and the caller can cast it and call reload().
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private AllBidVehicleFragment allBidVehicleFragment;
    private WonBidsFragment wonBidsFragment;
    private LostBidsFragment lostBidsFragment;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        allBidVehicleFragment = new AllBidVehicleFragment();
        wonBidsFragment = new WonBidsFragment();
        lostBidsFragment = new LostBidsFragment();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return allBidVehicleFragment;
            case 1:
                return wonBidsFragment;
            default:
                return lostBidsFragment;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
