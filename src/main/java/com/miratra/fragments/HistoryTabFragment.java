/*
 * Holds a three-page ViewPager of history lists. Each page is a HistoryFragment created with its
 * own index, which that fragment turns into its day range, and the pages are titled today, last
 * week and forever.
 */
package com.miratra.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldera.app.R;

public class HistoryTabFragment extends BaseFragment {

    public ViewPager viewPager;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_tab_history;
    }

    @Override
    protected void setValues() {


    }

    @Override
    protected void setListeners(View view) {


    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setVariables(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        MyJaldeRaTabPageAdapter adapter = new MyJaldeRaTabPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {

    }
    class MyJaldeRaTabPageAdapter extends FragmentPagerAdapter {

        public MyJaldeRaTabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the page's viewPagerPosition argument.
            return HistoryFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getString(R.string.today);
                case 1:
                    return getString(R.string.last_week);
            }
            // Any position other than 0 or 1, which here means only 2, gets the forever title.
            return getString(R.string.forever);
        }

        @Override
        public int getCount() {
            // Three pages, at positions 0, 1 and 2.
            return 3;
        }
    }

}
