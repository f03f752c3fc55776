/*
 * Shows one tournament's tabbed detail pages and its total prize pool, and leads to bet placement
 * after a register confirmation. The tournament JSON first comes from the launching intent.
 * getDetail's response then replaces it and also fills the prize pool sub-header. The register
 * button is disabled when the intent's me_enrolled value is missing or zero. The bets screen
 * receives extras copied from this activity's own intent.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.miratra.adapters.TabsFragmentPagerAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class ActivityTournamentPrizes extends ActivityTopBarProfile implements View.OnClickListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    TabsFragmentPagerAdapter mAdapter;
    /**
     * Extra naming the tab to open first; when it is missing, the first tab opens.
     */
    public static String INTENT_EXTRA_TAB_POSITION = "intent_extra_tab_position";

    /**
     * Read from the intent, then replaced by the detail response; stays null if neither provides
     * it.
     */
    private SafeJSONObject tournamentJson;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_tournaplayers_prizes;
    }

    @Override
    protected void setVariables() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);


        String jSon = getIntent().getStringExtra("tournamentJson");
        if (jSon != null) {
            tournamentJson = new SafeJSONObject(jSon);
            // The header shows the id from the intent's JSON.
            getTextView(R.id.tv_header).setText("Tournament " + tournamentJson.getString("id"));
        }
        // The request uses the tournament_id extra, not the id inside the intent's JSON.
        getDetail();
    }

    @Override
    protected void setContents() {
        mAdapter = new TabsFragmentPagerAdapter(getActivity(), getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra(INTENT_EXTRA_TAB_POSITION, 0));
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);

        findViewById(R.id.btnRegister).setOnClickListener(this);


        // A missing or zero me_enrolled extra disables the register button and dims it to half
        // opacity.
        if (getIntent().getIntExtra("me_enrolled", 0) == 0) {
            findViewById(R.id.btnRegister).setEnabled(false);
            findViewById(R.id.btnRegister).setAlpha(0.5f);
        }
    }

    @Override
    protected void setupTopBarLayout() {
        super.setupTopBarLayout();
        // Placeholder of 0 until getDetail's response sets the real pool.
        getTextView(R.id.tv_sub_header).setText(getString(R.string.total_prize_pool, "0"));
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the avatar tap before the cases here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;


            case R.id.btnRegister:
                // Nothing happens if no tournament JSON has come from either the intent or the
                // detail response.
                if (tournamentJson != null) {
                    String tourName = tournamentJson.getString("name_en");
                    // Buy-in plus a 10% addition; for example, buy_in_points 20 gives "20 + 2"
                    // inside the odds_value string.
                    String buy_in = getString(R.string.odds_value, GeneralUtils.formatDouble(tournamentJson.getDouble("buy_in_points")) + " + " + GeneralUtils.formatDouble((tournamentJson.getDouble("buy_in_points")) * 0.10));

                    String message;
                    // Type 1 uses the tournament wording; any other type uses the sit-and-go
                    // wording.
                    if (tournamentJson.getInt("type") == 1) {
                        message = getString(R.string.you_are_about_to_register_tournament, tourName, buy_in);
                    } else {
                        message = getString(R.string.you_are_about_to_register_sit, tourName, buy_in);
                    }


                    String title = getString(R.string.register);
                    String positiveBtnTxt = getString(R.string.ok);
                    String negativeBtnTxt = getString(R.string.cancel);


                    UIUtils.showAlertWithTwoButton(ActivityTournamentPrizes.this, message, title, positiveBtnTxt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPlaceYourBetsScreen();
                        }
                    }, negativeBtnTxt, null, false);
                }
                break;
        }
    }

    private void showPlaceYourBetsScreen() {
        Intent placeBetsIntent = new Intent(ActivityTournamentPrizes.this, ActivityPlaceYourBets.class);
        // The originating list goes in as fromActivityClass: ActivityTournaments for type 1,
        // ActivitySitAndGo otherwise.
        if (tournamentJson.getInt("type") == 1) {
            placeBetsIntent.putExtra("fromActivityClass", ActivityTournaments.class);
        } else {
            placeBetsIntent.putExtra("fromActivityClass", ActivitySitAndGo.class);
        }

        // matches, private_id and maximum_participants are forwarded only when this intent has
        // them. initialStake and tournament_id are always copied and are null if absent.
        String matches = getIntent().getStringExtra("matches");
        if (matches != null) {
            placeBetsIntent.putExtra("matches", matches);
        }
        if (tournamentJson != null) {
            placeBetsIntent.putExtra("tournament_name", tournamentJson.getString("name_en"));
        }

        placeBetsIntent.putExtra("initialStake", getIntent().getStringExtra("initialStake"));
        placeBetsIntent.putExtra("tournament_id", getIntent().getStringExtra("tournament_id"));
        if (getIntent().hasExtra("private_id")) {
            placeBetsIntent.putExtra("private_id", getIntent().getStringExtra("private_id"));
        }
        if (getIntent().hasExtra("maximum_participants")) {
            placeBetsIntent.putExtra("maximum_participants", getIntent().getIntExtra("maximum_participants", 0));
        }
        startActivity(placeBetsIntent);

    }


    private void getDetail() {
        Request request = new Request(getActivity(), APIs.URL_TOURNAMENT_DETAIL);


        request.progressCancelAble(false);

        request.setParams("email", AppPreferences.getUserEmail(getActivity()));

        request.setParams("password", AppPreferences.getUserPassword(getActivity()));

        request.setParams("tournament_id", getActivity().getIntent().getStringExtra("tournament_id"));

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog alertDialog) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Logger.debug("--- user" + response);

                SafeJSONObject object = new SafeJSONObject(response);
                // The response's tournament object also becomes tournamentJson, so registration
                // uses the server's values.
                SafeJSONObject tournament = tournamentJson = object.getJSONObject("tournament");
                double buy_in = tournament.getDouble("buy_in_points");

                SafeJSONArray jsonArray = tournament.getJSONArray("register_users");
                // A positive guaranteed prize_pool is shown with a guaranteed note. Otherwise the
                // pool is the buy-in times the number of registered users; for example, 50 × 4
                // users gives 200.
                if ((tournament.has("prize_pool")) && tournament.getDouble("prize_pool") > 0) {
                    String prize_pool = GeneralUtils.formatDouble(tournament.getDouble("prize_pool")) + " (guaranteed)";
                    getTextView(R.id.tv_sub_header).setText(getString(R.string.total_prize_pool, prize_pool));
                } else {
                    double total_prize_pool = (buy_in * jsonArray.length());
                    getTextView(R.id.tv_sub_header).setText(getString(R.string.total_prize_pool, GeneralUtils.formatDouble(total_prize_pool)));
                }
            }

            @Override
            public void onRequestError(int code, String msg, Dialog alertDialog) {
                // On error the sub-header keeps its placeholder and tournamentJson keeps the
                // intent's data.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

}
