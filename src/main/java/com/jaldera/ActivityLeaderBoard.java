/*
 * Hosts a leader board whose ViewPager has six tabs, each a LeaderBoardFragment created for its
 * tab index. The tabs are titled today, this month, this year, last week, last month and last
 * year. The header text is set from a string resource, and the back button finishes the activity.
 */
package com.jaldera;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miratra.activities.TransitionActivity;
import com.miratra.fragments.LeaderBoardFragment;
import com.jaldera.app.R;

public class ActivityLeaderBoard extends TransitionActivity implements View.OnClickListener {

    /**
     * Public, so code holding this activity can reach the pager directly.
     */
    public ViewPager viewPager;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_leader_board;
    }

    @Override
    protected void setVariables() {
        viewPager = findViewById(R.id.viewpager);
        // The adapter uses the activity's support fragment manager, so the pages are tied to this
        // activity's lifecycle.
        LeaderBoardTabPageAdapter adapter = new LeaderBoardTabPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

    }

    @Override
    protected void setContents() {
        getTextView(R.id.tv_header).setText(getResources().getString(R.string.leader_board));
    }

    @Override
    protected void setActions() {
        getImageView(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.img_back)
        {
            finish();
        }
    }
    class LeaderBoardTabPageAdapter extends FragmentPagerAdapter {


        /**
         * Uses the single-argument FragmentPagerAdapter constructor with the given manager.
         */
        public LeaderBoardTabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a new fragment only when none exists yet for a
            // position, so each index is passed to newInstance once per page.
            return LeaderBoardFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The count of 6 must stay in step with getPageTitle, where cases 0 to 4 plus the
            // default cover indexes 0 to 5.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getString(R.string.today);
                case 1:
                    return getString(R.string.this_month);
                case 2:
                    return getString(R.string.this_year);
                case 3:
                    return getString(R.string.last_week);
                case 4:
                    return getString(R.string.last_month);
                // Only index 5 reaches the default within the six pages, giving the last-year
                // title.
                default:
                    return getString(R.string.last_year);
            }

        }
    }
}
