/*
 * Shows one season's details with three tab buttons that swap a fragment into a shared container.
 * The season arrives as a JSON string extra and fills the header. It is then passed on to
 * whichever of the rounds, leaderboard or history fragments is shown. changeDrawable holds the tab
 * logic: it restyles the buttons and replaces the fragment only when the chosen tab's fragment is
 * not already visible.
 */
package com.jaldera.season_bets;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miratra.activities.TransitionActivity;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;

public class ActivitySeasonBetsRounds extends TransitionActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    /**
     * Starts as an empty object and is replaced in setVariables; any fragment built before that
     * would receive the empty object.
     */
    SafeJSONObject seasonobject = new SafeJSONObject();

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_season_bets_details;
    }

    @Override
    protected void setVariables() {
        seasonobject = new SafeJSONObject(getIntent().getStringExtra("seasonobject"));
        Logger.debug("seasonobject - " + seasonobject);
        getImageView(R.id.img_filter).setVisibility(View.GONE);
        getTextView(R.id.tv_header).setText(seasonobject.getString("season_name"));
        getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_rounds, seasonobject.getInt("rounds")));
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContents() {
        // Opens on the rounds tab. This relies on seasonobject already being parsed, because
        // changeDrawable copies it into the fragment's arguments.
        changeDrawable(R.id.btn_rounds);

    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
        findViewById(R.id.btn_rounds).setOnClickListener(this);
        findViewById(R.id.btn_leaderboard).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.btn_rounds:
            case R.id.btn_leaderboard:
            case R.id.btn_history:
                changeDrawable(v.getId());

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the filter icon on every resume, showing filter_selected when UIUtils.isFilter
        // is true for this screen's key and volume otherwise.
        if (UIUtils.isFilter(getActivity(), "ActivitySeasonBetsRounds")) {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        } else {
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
        }
    }

    /**
     * Replaces whatever is in the season container and registers the fragment under the given tag,
     * which changeDrawable later uses to find it; commit schedules the change rather than running
     * it at once.
     */
    public void replaceFragment(Fragment replaceFragment, String tag) {
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
        transation.replace(R.id.frame_container_seasons, replaceFragment, tag);
        transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transation.commit();
    }

    public void changeDrawable(int id) {

        // Resets all three buttons to the dark unselected style before highlighting the chosen
        // one, so only the chosen tab looks selected.
        getButton(R.id.btn_rounds).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
        getButton(R.id.btn_leaderboard).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
        getButton(R.id.btn_history).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
        getButton(R.id.btn_rounds).setTextColor(getResources().getColor(R.color.white_smoke));
        getButton(R.id.btn_leaderboard).setTextColor(getResources().getColor(R.color.white_smoke));
        getButton(R.id.btn_history).setTextColor(getResources().getColor(R.color.white_smoke));
        getButton(id).setBackground(ContextCompat.getDrawable(this, R.drawable.button_red_corner));
        getButton(id).setTextColor(getResources().getColor(R.color.white_red_textselector_color));

        Fragment fragment;
        String tag;

        // Any id other than rounds or leaderboard falls through to the history fragment.
        if (id == R.id.btn_rounds) {
            fragment = new RoundsFragment();
            tag = "roundsfragment";
        } else if (id == R.id.btn_leaderboard) {
            fragment = new LeaderBoardSeasonFragment();
            tag = "leaderboardseasonfragment";
        } else {
            fragment = new HistoryFragmentSeasons();
            tag = "historyfragmentseasons";
        }

        Bundle bundle = new Bundle();
        bundle.putString("seasonobject", seasonobject.toString());
        fragment.setArguments(bundle);

        // Replaces only when no fragment has this tag or that fragment is not visible. If
        // leaderboard is tapped twice, the first tap finds nothing and replaces. The second tap
        // finds a visible leaderboardseasonfragment and keeps it, and the new instance is
        // discarded.
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (existingFragment == null) {
            this.replaceFragment(fragment, tag);
        } else if (!existingFragment.isVisible()) {
            this.replaceFragment(fragment, tag);
        }
    }
}
