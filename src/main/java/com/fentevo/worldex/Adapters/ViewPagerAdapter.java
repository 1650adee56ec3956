/*
 * Gives a ViewPager three fixed pages: the pending, delivered and RTO list fragments, each with an
 * upper-case tab title. FragmentStatePagerAdapter may destroy off-screen pages and later call
 * getItem again, which is why getItem builds a new fragment every time rather than caching one.
 */
package com.fentevo.worldex.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevo.worldex.Fragments.DeliveredListFragment;
import com.fentevo.worldex.Fragments.PendingListFragment;
import com.fentevo.worldex.Fragments.RTOFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside 0 to 2 return null; getCount of 3 keeps the pager from asking for
        // them.
        Fragment fragment=null;

        switch (position)
        {
            case 0:
                fragment=new PendingListFragment();
                break;
            case 1:
                fragment=new DeliveredListFragment();
                break;
            case 2:
                fragment=new RTOFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title=null;

        switch (position)
        {
            case 0:title="PENDING LIST";
                break;
            case 1:title="DELIVERED LIST";
                break;
            case 2:title="RTO LIST";
                break;
            // Any other position takes the superclass title.
            default:title=super.getPageTitle(position);
        }

        return title;
    }
}
