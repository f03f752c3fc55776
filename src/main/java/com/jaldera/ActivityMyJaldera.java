/*
 * Hosts two tabs, Active and History, and swaps the matching fragment into frame_container when a
 * tab is selected. A filter button opens ActivityFilters tagged with this screen's name, and
 * onResume checks the same tag to switch the filter icon between its selected and default images.
 */
package com.jaldera;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miratra.activities.TransitionActivity;
import com.miratra.fragments.ActiveTabFragment;
import com.miratra.fragments.HistoryTabFragment;
import com.miratra.utils.UIUtils;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;

public class ActivityMyJaldera extends TransitionActivity implements View.OnClickListener {

    private TabLayout tabLayout;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_my_jaldera;
    }

    @Override
    protected void setVariables() {
        setupTopBarLayout();
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    @Override
    protected void setContents() {
        // Tabs are added in the order Active then History, and that order is what makes positions
        // 0 and 1 in the tab listener map to these fragments.
        final TabLayout.Tab tabActive = tabLayout.newTab().setText(getResources().getString(R.string.active));
        final TabLayout.Tab tabHist = tabLayout.newTab().setText(getResources().getString(R.string.history));

        tabLayout.addTab(tabActive);
        tabLayout.addTab(tabHist);
        tabActive.select();
        // The first fragment is loaded here directly instead of relying on the tab listener to
        // load it.
        replaceFragment(new ActiveTabFragment());
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                        replaceFragment(new ActiveTabFragment());
                        break;
                    case 1:
                        replaceFragment(new HistoryTabFragment());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_filter:
                // The "activityName" value must equal the tag that onResume passes to
                // UIUtils.isFilter, or the icon will not reflect the saved filter.
                startActivity(new Intent(this, ActivityFilters.class).putExtra("activityName", "ActivityMyJaldera"));
                break;
            default:
                break;
        }
    }

    private void setupTopBarLayout() {
        getTextView(R.id.tv_header).setText(getString(R.string.my_jaldera));
        getImageView(R.id.img_filter).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces whatever fragment is in the container, and each tab switch builds a new fragment
     * instance instead of reusing the old one.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the icon updates after returning from ActivityFilters.
        if (UIUtils.isFilter(getActivity(), "ActivityMyJaldera")) {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        } else {
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
        }
    }
}
