/*
 * Pager adapter for two tabs: position 0 is prizes and position 1 is players, with titles from
 * string resources. FragmentPagerAdapter calls getItem only when a page's fragment does not exist
 * yet, so each call builds a new instance.
 */
package com.miratra.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miratra.fragments.PlayerFragment;
import com.miratra.fragments.PrizeFragment;
import com.jaldera.app.R;

public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;

    public TabsFragmentPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        this.mContext = ctx;
    }

    // This determines the fragment for each tab
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PrizeFragment();
        } else {
            // Any position other than 0 yields PlayerFragment; getCount limits positions to 0 and
            // 1.
            return new PlayerFragment();
        }
    }

    // This determines the name for each tab
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.prizes);
            case 1:
                return mContext.getString(R.string.players);
            default:
                // Positions beyond 1 have no title.
                return null;
        }
    }


    @Override
    public int getCount() {
        return 2;
    }

}
