/*
 * Drives a betting screen that splits an initial stake across a list of upcoming matches. Each
 * match row is a mutable JSON object in the adapter; its seek bar, its three outcome circles and
 * their listeners write "bet", "type", "points" and "stakeValue" into that object. After each
 * change, the total potential points and the remaining stake are recomputed from all rows. When
 * the user places the bets, the rows are flattened into index-aligned arrays. Those arrays are
 * then sent in one registration request, which returns to the calling screen on success.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DateUtility;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.util.Date;

/**
 * A screen from the top-bar base class that lays out one row per upcoming match, keeps the stake
 * split in the rows' JSON, and handles back, sheet-toggle and place-bets clicks itself.
 */
public class ActivityPlaceYourBets extends ActivityTopBarProfile implements View.OnClickListener {
    RecyclerViewAdapter _adapter;
    /**
     * Arrays rebuilt from the adapter rows just before submission; entry i of each belongs to row
     * i, so they must all be built from the same row list.
     */
    SafeJSONArray betsArray, typesArray, pointsArray, matchIdsArray,originalMatchIdsArray, pointsTypeArray;
    TextView txtPts;
    TextView txtShowInfoUp;
    /**
     * Mirrors whether the bottom sheet is expanded; both the click handler and the sheet callback
     * update it so a drag and a tap stay in agreement.
     */
    boolean isBottomVisible = false;
    BottomSheetBehavior bottomSheet;
    TextView txtCurrentStackValues;
    TextView initialStackValue;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_place_your_bets;
    }

    @Override
    protected void requestFeature() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void setVariables() {
        txtPts = (TextView)findViewById(R.id.txtPts);
        initialStackValue = (TextView)findViewById(R.id.initialStackValue);
        txtShowInfoUp = (TextView) findViewById(R.id.txtShowInfoUp);
        txtCurrentStackValues = (TextView)findViewById(R.id.txtCurrentStackValue);
        setupTopBarLayout();
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.layoutBottom));

        txtPts.setTextColor(ContextCompat.getColor(this, R.color.color_green));

        // The stake arrives as a string extra; when it is absent or empty, initStakeValues stays
        // 0, which also makes every row's seek bar maximum 0.
        String initStake = getIntent().getStringExtra("initialStake");
        if (initStake != null && initStake.length() > 0) {
            initStakeValues = Double.parseDouble(initStake);
            initialStackValue.setText(GeneralUtils.formatDouble(Double.parseDouble(initStake)));
            txtCurrentStackValues.setText(GeneralUtils.formatDouble(Double.parseDouble(initStake)));
        }

    }
    /**
     * The full stake in currency units; the seek bars, the remaining-stake display and the
     * ten-percent rule are all measured against it.
     */
    double initStakeValues;

    @Override
    protected void setContents() {
        setupRecyclerView();


        // Keeps the arrow, label and flag in step when the sheet changes state by dragging; on
        // expansion it also refreshes the points total shown inside the sheet.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                    txtShowInfoUp.setText(getResources().getString(R.string.hide_additional_info));
                    getImageView(R.id.imgExpandUp).setImageResource(R.drawable.triangle_down);

                    isBottomVisible = true;
                    setBetPointsValues();

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    getImageView(R.id.imgExpandUp).setImageResource(R.drawable.triangle_up);
                    txtShowInfoUp.setText(getResources().getString(R.string.show_additional_info));
                    isBottomVisible = false;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }


    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_place_bets).setOnClickListener(this);

        findViewById(R.id.mainLayoutUp).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.mainLayoutUp:

                // adjustRecyclerViewWithBottomSheet reads isBottomVisible before it is flipped, so
                // it must run first to apply the padding for the state being entered.
                if (isBottomVisible) {

                    adjustRecyclerViewWithBottomSheet();

                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    getImageView(R.id.imgExpandUp).setImageResource(R.drawable.triangle_up);

                    txtShowInfoUp.setText(getResources().getString(R.string.show_additional_info));
                    isBottomVisible = false;
                }
                else {

                    adjustRecyclerViewWithBottomSheet();

                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

                    txtShowInfoUp.setText(getResources().getString(R.string.hide_additional_info));
                    getImageView(R.id.imgExpandUp).setImageResource(R.drawable.triangle_down);
                    isBottomVisible = true;
                }
                break;

            case R.id.btn_place_bets:
                // The remaining-stake label is the source of truth here, so what was committed is
                // judged from the formatted text rather than from the rows.
                String betVal = txtCurrentStackValues.getText().toString();
                double betValue = 0;
                if (!betVal.isEmpty()) {
                    betValue = GeneralUtils.parseDouble(betVal);
                }

                // If nothing was taken off the stake, no bet was placed; season play only changes
                // the wording of the alert.
                if(betValue == initStakeValues){
                    String message= getString(R.string.str_no_bet);
                    if(getIntent().hasExtra("season_id"))
                    {
                    message = getString(R.string.str_no_bet_session);
                    }
                    UIUtils.showAlertWithOkButton(this, message, getString(R.string.app_name), null);
                } else if(_adapter.getallItems()!= null && _adapter.getallItems().length()>=5) {

                    // With five or more matches, at least five must each carry ten percent of the
                    // stake. For example, with a stake of 1000 a row needs bet >= 10000
                    // hundredths, that is 100 units, to count.
                    int matchCounter = 0;
                    for (int i = 0; i < _adapter.getallItems().length(); i++) {
                        // Row "bet" values are stored in hundredths of a unit to match the seek
                        // bar, so dividing by 100 gives currency units.
                        double betOfMatch = (_adapter.getallItems().getJSONObject(i).getDouble("bet") / 100);
                        Logger.debug("matchCounter betOfMatch- "+betOfMatch);
                        double percentStake = betOfMatch / initStakeValues;
                        if(percentStake >= .10) {
                            matchCounter++;
                        }
                      }
                    Logger.debug("matchCounter - "+matchCounter);

                    if(matchCounter < 5)
                       UIUtils.showAlertWithOkButton(this, getString(R.string.place_at_least_10_percent_each_on_five_matches), getString(R.string.app_name), null);
                    else {
                        Logger.debug("season_id - "+getIntent().hasExtra("season_id"));
                        // A remaining stake of 0 means the whole stake was spent. Season entries
                        // are then registered as public straight away, and other entries go
                        // through the competitor choice.
                        if (betValue == 0) {
                            if(getIntent().hasExtra("season_id")) {
                                setBetValues();
                                setBetTypes();
                                setBetPoints();
                                setMatchIds();
                                setOriginalMatchIds();
                                betRegisterRequest(true);
                            }
                            else {
                                showCompititorsDialog();
                            }
                        } else {
                            // Outside season play, a leftover stake needs confirmation before the
                            // competitor choice is shown; the "no" button does nothing.
                            if(!getIntent().hasExtra("season_id")) {
                                UIUtils.showAlertWithTwoButton(this, getString(R.string.are_you_sure_without_place), getString(R.string.app_name), getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showCompititorsDialog();
                                            }
                                        }, getString(R.string.no), null, false);
                            }
                        }
                    }
                }else
                {
                    // With fewer than five matches the ten-percent rule is skipped, and the same
                    // full-stake versus leftover-stake branching applies.
                    Logger.debug("season_id - "+getIntent().hasExtra("season_id"));
                    if (betValue == 0) {
                        if(getIntent().hasExtra("season_id")) {
                            setBetValues();
                            setBetTypes();
                            setBetPoints();
                            setMatchIds();
                            setOriginalMatchIds();
                            betRegisterRequest(true);
                        }
                        else {
                            showCompititorsDialog();
                        }
                    }
                    else {
                    if(!getIntent().hasExtra("season_id")) {
                        UIUtils.showAlertWithTwoButton(this, getString(R.string.are_you_sure_without_place), getString(R.string.app_name), getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showCompititorsDialog();
                                    }
                                }, getString(R.string.no), null, false);
                    }
                    }
                }

                break;

        }
    }


    @Override
    protected void setupTopBarLayout() {
        super.setupTopBarLayout();

        getTextView(R.id.tv_header).setText(getString(R.string.place_your_bets));

        // The league label is only overwritten when a tournament name was passed; otherwise it
        // keeps whatever the layout or base class set.
        if (getIntent().hasExtra("tournament_name")) {
            getTextView(R.id.textview_league).setText(getIntent().getStringExtra("tournament_name"));
        }
    }

    /**
     * Called before the sheet state is flipped. When the sheet is about to open, it scrolls to the
     * last row and pads the list so the expanded part of the sheet does not cover it.
     */
    private void adjustRecyclerViewWithBottomSheet() {
        if (!isBottomVisible ){
            if(_adapter!=null && _adapter.getItemCount()>0){
                getRecyclerView(R.id.recyclerView).smoothScrollToPosition(_adapter.getItemCount()-1);
            }
            // The padding is the sheet's full height minus its peek height, which is the extra
            // area the expanded sheet covers. For example, a 600 px sheet with a 120 px peek gives
            // 480 px.
            getRecyclerView(R.id.recyclerView).setPadding(0, 0,0, findViewById(R.id.layoutBottom).getHeight()-bottomSheet.getPeekHeight());

        }
        else {
            // Collapsing the sheet removes the padding so the list uses its full height again.
            getRecyclerView(R.id.recyclerView).setPadding(0, 0,0,0);
        }
    }

    /**
     * Builds the adapter whose bind method wires each row's controls straight to its JSON object.
     * It then loads the match list from the intent, giving each match default bet fields before it
     * is shown.
     */
    private void setupRecyclerView() {
        Log.e("setupRecyclerView", "setupRecyclerView Restarted ");
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_place_your_bets) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                final SafeJSONObject match = getItem(position);
                final SeekBar seekBar = vHolder.getSeekBar(R.id.seek_bar);

                if (match != null) {
                    Log.e("match", "match = " + match);

                    RelativeLayout layoutCircleX = vHolder.getRelativeLayout(R.id.layoutCircleX);
                    View viewComplete = vHolder.getView(R.id.viewComplete);
                    SafeJSONObject oddsObj = match.getJSONObject("odds");

                    // A draw odd of 0 means the match has no draw outcome, so the middle circle is
                    // hidden and a replacement view is shown in its place.
                    if(oddsObj!=null && oddsObj.getDouble("draw_win")==0) {
                        layoutCircleX.setVisibility(View.INVISIBLE);
                        viewComplete.setVisibility(View.VISIBLE);
                    } else {
                        layoutCircleX.setVisibility(View.VISIBLE);
                        viewComplete.setVisibility(View.INVISIBLE);
                    }


                    vHolder.getTextView(R.id.txtMatch).setText(getString(R.string.match) + " " + (position + 1));

                    String localTeam = match.getString("local_team_name").trim();
                    String awayTeam = match.getString("visitor_team_name").trim();

                    vHolder.getTextView(R.id.txtTeam).setText(localTeam + " vs " + awayTeam);
                    if (oddsObj != null) {
                        String winerTypeVal = oddsObj.getString("type");
                        String totalGoal = oddsObj.getString("name");

                        // The line name is appended in parentheses when it parses as nonzero or
                        // reads exactly "0" or "+0". For example, type T with name "-1" is shown
                        // as "T (-1)".
                        if (oddsObj.getDouble("name") != 0 || totalGoal.equalsIgnoreCase("0") || totalGoal.equalsIgnoreCase("+0"))
                            winerTypeVal = winerTypeVal + " (" + totalGoal + ")";


                        vHolder.getTextView(R.id.txtWinnerType).setText(winerTypeVal);
                        vHolder.getTextView(R.id.textview_bet_one).setText(oddsObj.getString("home_win"));
                        vHolder.getTextView(R.id.textview_bet_x).setText(oddsObj.getString("draw_win"));
                        vHolder.getTextView(R.id.textview_bet_two).setText(oddsObj.getString("away_win"));
                    } else {
                        vHolder.getTextView(R.id.txtWinnerType).setText("");
                        vHolder.getTextView(R.id.textview_bet_one).setText("");
                        vHolder.getTextView(R.id.textview_bet_x).setText("");
                        vHolder.getTextView(R.id.textview_bet_two).setText("");
                    }
                    vHolder.getTextView(R.id.txtGainPrice).setTextColor(ContextCompat.getColor(ctx, R.color.color_green));

                    vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(match.getDouble("points")));

                    final TextView txtPoints = vHolder.getTextView(R.id.txtPoints);
                    final TextView txtX = vHolder.getTextView(R.id.txtX);
                    final TextView txtPointsTwo = vHolder.getTextView(R.id.txtPointsTwo);

                    // Only values 1, 2 and 3 change the circles; they stand for home, draw and
                    // away, matching the odds used in setPointsValues.
                    switch (match.getInt("type")) {
                        case 1:
                            txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                            txtX.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            break;

                        case 2:
                            txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtX.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                            txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            break;

                        case 3:
                            txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtX.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                            break;
                    }
                    // seek bar progress is kept in hundredths of the stake
                    seekBar.setMax((int)(initStakeValues*100));
                    // "bet" is already in hundredths, so it is used as seek bar progress directly;
                    // a recycled view holder must be reset to 0 when the row has no bet.
                    double seekprogress = match.getInt("bet");
                    if (seekprogress > 0) {
                        seekBar.setProgress((int)seekprogress);
                    } else {
                        seekBar.setProgress(0);
                    }

                    // "stakeValue" is the formatted amount saved on the last finished drag, so a
                    // rebound row shows what was kept, not a recomputed value.
                    if(match.has("stakeValue")){
                        vHolder.getTextView(R.id.txtPrice).setText(match.getString("stakeValue"));
                    } else {
                        vHolder.getTextView(R.id.txtPrice).setText("0");
                    }

                    seekBar.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
                                    // Only user drags are handled; setProgress calls made in code
                                    // during binding or after clamping would otherwise rewrite the
                                    // labels. While dragging, the amount and points are a raw
                                    // preview and are not yet capped by the remaining stake.
                                    if (b) {

                                        double progress = (double)progressValue/100;
                                        vHolder.getTextView(R.id.txtPrice).setText(GeneralUtils.formatDouble(progress));
                                        double points = setPointsValues(match, progress);
                                        vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(points));

                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    seekBar.computeScroll();

                                    // Clearing this row's bet when a drag starts keeps it out of
                                    // the total that setItemsValues sums. The new amount is then
                                    // capped only by what the other rows have used.
                                    if (match.getDouble("bet") > 0)
                                        match.putString("bet", "0");
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // Convert hundredths back to units. For example, progress
                                    // 25000 gives 250.0.
                                    double progress= (double)seekBar.getProgress()/100;



                                    // The requested amount is clamped to the stake still free.
                                    // With a stake of 1000 and 700 on other rows, a drag to 500
                                    // returns 300.
                                    double itemBetValue = setItemsValues(progress);

                                    double points = setPointsValues(match, itemBetValue);
                                    vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(points));


                                    vHolder.getTextView(R.id.txtPrice).setText(GeneralUtils.formatDouble(itemBetValue));

                                    match.putDouble("points", points);

                                    match.putString("stakeValue", GeneralUtils.formatDouble(itemBetValue));

                                    // A drag back to zero leaves "bet" at the 0 set on touch.
                                    // Otherwise the clamped amount is stored in hundredths, and
                                    // the bar is snapped back to it when clamping cut the amount
                                    // down.
                                    if (progress > 0) {
                                        progress=itemBetValue*100;
                                        match.putDouble("bet", progress);
                                        vHolder.getSeekBar(R.id.seek_bar).setProgress((int)progress);
                                    }

                                    // Totals are recomputed from every row after this row's object
                                    // is updated, so the order of these steps matters.
                                    setBetPointsValues();
                                    setBetStackValues();
                                }
                            });

                    // Picking an outcome recomputes points from the amount shown in the row label
                    // times the chosen odd. For example, 250 at home odd 1.8 gives 450.
                    txtPoints.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            match.putInt("type", 1);

                            double progress = GeneralUtils.parseDouble(vHolder.getTextView(R.id.txtPrice).getText().toString());
                            if (match.getJSONObject("odds") != null){
                                double points = progress * match.getJSONObject("odds").getDouble("home_win");
                                match.putDouble("points", points);

                                vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(points));
                            }

                            txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                            txtX.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_unselected));

                            setBetPointsValues();
                            setBetStackValues();

                        }
                    });

                    txtX.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            match.putInt("type", 2);


                            double progress = GeneralUtils.parseDouble(vHolder.getTextView(R.id.txtPrice).getText().toString());

                            if(match.getJSONObject("odds") != null) {
                                double points = progress * match.getJSONObject("odds").getDouble("draw_win");
                                match.putDouble("points", points);

                                vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(points));
                            }

                            txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                            txtX.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                            txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_unselected));

                            setBetPointsValues();
                            setBetStackValues();
                        }
                    });

                    txtPointsTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (match != null) {
                                match.putInt("type", 3);

                                double progress = GeneralUtils.parseDouble(vHolder.getTextView(R.id.txtPrice).getText().toString());
                                if (match.getJSONObject("odds") != null) {
                                    double points = progress * match.getJSONObject("odds").getDouble("away_win");
                                    match.putDouble("points", points);

                                    vHolder.getTextView(R.id.txtGainPrice).setText(GeneralUtils.formatDouble(points));
                                }

                                txtPoints.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                                txtX.setBackground(getResources().getDrawable(R.drawable.circle_unselected));
                                txtPointsTwo.setBackground(getResources().getDrawable(R.drawable.circle_selected));

                                setBetPointsValues();
                                setBetStackValues();

                            }

                        }
                    });

                    // mListener is presumably the listener given through setOnClickListener; it is
                    // attached to the whole row in addition to the circle listeners.
                    holder.itemView.setOnClickListener(mListener);
                }
                else
                    UIUtils.showErrorSnackBar(ActivityPlaceYourBets.this, "empty match: "+position);
            }
        };

        // Without a "matches" extra the adapter keeps no data, but the divider and adapter are
        // still attached below.
        String matches = getIntent().getStringExtra("matches");
        if(matches != null) {
            SafeJSONArray objArr = new SafeJSONArray(matches);
            SafeJSONArray finalArr = new SafeJSONArray();
            for(int i = 0; i < objArr.length(); i++) {
                SafeJSONObject obj = objArr.getJSONObject(i);
                // Each match starts with no bet, the home outcome selected and zero points, so
                // binding and the totals never see missing keys.
                obj.putString("bet", "0");
                obj.putInt("type", 1);
                obj.putDouble("points", (double) 0);

                finalArr.addJSONObject(obj);
            }

            // keep only matches that have not started yet
            SafeJSONArray newArray = new SafeJSONArray();
            for(int i = 0; i < finalArr.length(); i++) {
                SafeJSONObject obj = finalArr.getJSONObject(i);
                // The start time is compared against the current moment taken once per row, so a
                // match starting while the list is built may fall either way.
                if (DateUtility.minutesDiffNew(obj.getString("start_time"), new Date()) >= 0){
                    newArray.addJSONObject(obj);
                    Logger.debug("minutesDiffNew - " + obj);
                }
            }

            // The adapter holds these same objects, so every later edit made by a listener is
            // visible to the totals and submission methods through getallItems.
            _adapter.setItemsData(newArray);
            _adapter.setOnClickListener(this);
        }

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(itemDecor);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }


    /**
     * Returns how much of the requested amount still fits in the stake, or 0 when the other rows
     * already use it all. The sum includes every row, which is why the dragged row's bet is zeroed
     * when its drag starts.
     */
    public double setItemsValues(double progress) {
        double yourStackValue = this.initStakeValues;

        double totalbets = 0;
        SafeJSONArray arr = _adapter.getallItems();
        for(int i = 0; i < arr.length(); i++) {
            totalbets = totalbets + (arr.getJSONObject(i).getDouble("bet")/100);
        }

        // If the other rows already use the whole stake, nothing more can be bet, even though the
        // bar may have been dragged.
        if (totalbets >= yourStackValue) {
            return 0;
        }

        double totalUsedBets = totalbets + progress;

        // Only the excess is trimmed. With a stake of 1000, 700 used and 400 requested, the excess
        // is 100, so 300 is returned.
        if (totalUsedBets >= yourStackValue)
        {
            double exceedVal = totalUsedBets - yourStackValue;
            double newValue = progress - exceedVal;
            progress = newValue;
        }
        return progress;
    }

    /**
     * Potential points are the amount times the odd of the selected outcome. A type other than 1
     * or 2 falls to the away odd, and a row without odds yields 0.
     */
    public double setPointsValues(SafeJSONObject match, double newbetValue) {
        double points;
        int betOnMatch = match.getInt("type");

        if (match.getJSONObject("odds") != null){
            if(betOnMatch == 1)
                points = newbetValue * match.getJSONObject("odds").getDouble("home_win");
            else if (betOnMatch == 2)
                points = newbetValue * match.getJSONObject("odds").getDouble("draw_win");
            else
                points = newbetValue * match.getJSONObject("odds").getDouble("away_win");
            return points;
        }

        else
            return 0;
    }

    /**
     * Decides whether the bets go public or private. Inside a private group, identified by a
     * non-empty private_id extra, they are registered as private without asking; otherwise a
     * dialog offers both choices.
     */
    private void showCompititorsDialog() {

        String privateId = null;
        if (getIntent().hasExtra("private_id")){
            privateId = getIntent().getStringExtra("private_id");
        }

        // The positive button registers publicly and the negative one privately. Each first
        // rebuilds the arrays, since betRegisterRequest reads them.
        if(privateId == null || privateId.length() == 0) {
        String message = getString(R.string.who_do_you_want_to_take_on);
        String title = getString(R.string.compititors);

        String btn_negative = getString(R.string.private_world);
        String btn_positive = getString(R.string.the_whole_world);
            // A stored "isJoined" flag disables and greys out the public choice after the dialog
            // is shown, leaving only the private option or cancel.
            boolean isJoined = AppPreferences.getSharedPreferencesBoolean(this, "isJoined");

        DialogInterface.OnClickListener positiveBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
        setBetValues();
        setBetTypes();
        setBetPoints();
        setMatchIds();
        setOriginalMatchIds();
                betRegisterRequest(true);
            }

        };

        DialogInterface.OnClickListener negativeBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setBetValues();
                setBetTypes();
                setBetPoints();
                setMatchIds();
                setOriginalMatchIds();
                betRegisterRequest(false);
            }

        };

        AlertDialog settingsDialog = UIUtils.showAlertWithTwoButtonAndCancel(this, message, title, btn_positive, positiveBtnClickListener, btn_negative, negativeBtnClickListener, true);
            if (isJoined) {
                settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                settingsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white_smoke));
            }
    }
    else{
        // Inside a private group the arrays are built and the request is sent with is_public "0";
        // betRegisterRequest also forces "0" and attaches the private_id.
        setBetValues();
        setBetTypes();
        setBetPoints();
        setMatchIds();
        setOriginalMatchIds();

            betRegisterRequest(false);
    }
    }

    /**
     * Sums "points" over all rows into the header total. An adapter with no items leaves the total
     * at 0.
     */
    private void setBetPointsValues() {
        SafeJSONArray arr1 = _adapter.getallItems();
        double totalPoints = 0;
        if (arr1 != null) {

            for (int i = 0; i < _adapter.getallItems().length(); i++) {
                totalPoints = totalPoints + _adapter.getallItems().getJSONObject(i).getDouble("points");
            }
        }
        txtPts.setText(GeneralUtils.formatDouble( totalPoints));
    }

    /**
     * The remaining stake is the initial stake minus the sum of all row bets in units, never shown
     * below 0. For example, 1000 minus 300 and 450 shows 250.
     */
    private void setBetStackValues() {
        double totalBet = 0;

        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            totalBet = totalBet + _adapter.getallItems().getJSONObject(i).getDouble("bet")/100;
        }
        double mainstackValue = this.initStakeValues;

        if(totalBet >= mainstackValue)
        {
            txtCurrentStackValues.setText(GeneralUtils.formatDouble(0));
        }
        else
        {
            double stackAmount = mainstackValue - totalBet;
            txtCurrentStackValues.setText(GeneralUtils.formatDouble(stackAmount));
        }

    }

    /**
     * Converts each row's hundredths back to units as strings, in row order, to form the "bet"
     * parameter.
     */
    private void setBetValues() {
        betsArray = new SafeJSONArray();
        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            betsArray.addString(String.valueOf((_adapter.getallItems().getJSONObject(i).getDouble("bet")/100)));
        }
    }

    /**
     * Collects each row's match_id in row order so it lines up with betsArray and typesArray.
     */
    private void setMatchIds() {
        matchIdsArray = new SafeJSONArray();
        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            matchIdsArray.addString(_adapter.getallItems().getJSONObject(i).getString("match_id"));
        }
    }

    /**
     * Collects each row's original_match_id in row order for the request's original_match_id
     * parameter.
     */
    private void setOriginalMatchIds() {
        originalMatchIdsArray = new SafeJSONArray();
        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            originalMatchIdsArray.addString(_adapter.getallItems().getJSONObject(i).getString("original_match_id"));
        }
    }

    /**
     * Builds two aligned arrays: the chosen outcome per row, and the odd of that outcome as a
     * string. The odd array is what the request sends as "points".
     */
    private void setBetTypes() {
        typesArray = new SafeJSONArray();
        pointsTypeArray = new SafeJSONArray();
        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            SafeJSONObject obj = _adapter.getallItems().getJSONObject(i);
            int type = obj.getInt("type");
            SafeJSONObject typesObj = obj.getJSONObject("odds");
            // A row without odds still adds an entry ("0.0"), so pointsTypeArray keeps the same
            // length and order as the other arrays.
            if(typesObj!=null) {
                if (type == 1) {
                    pointsTypeArray.addString(typesObj.getString("home_win"));
                } else if (type == 2)
                    pointsTypeArray.addString(typesObj.getString("draw_win"));
                else
                    pointsTypeArray.addString(typesObj.getString("away_win"));
            }
            else pointsTypeArray.addString("0.0");

            typesArray.addInteger(type);
        }
    }

    /**
     * Stores each row's computed potential points as strings, in row order.
     */
    private void setBetPoints() {
        pointsArray = new SafeJSONArray();
        for (int i = 0; i < _adapter.getallItems().length(); i++) {
            pointsArray.addString(_adapter.getallItems().getJSONObject(i).getString("points"));
        }
    }

    /**
     * Sends the user's credentials, the tournament and the five aligned arrays. setBetValues,
     * setBetTypes, setMatchIds and setOriginalMatchIds must run first, or the array fields read
     * here are not yet built.
     */
    private void betRegisterRequest(boolean isPublic) {
        Request request = new Request(this, APIs.URL_BET_REGISTER);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));

        request.setParams("tournament_id", getIntent().getStringExtra("tournament_id"));
        request.setParams("bet", betsArray.toString());
        request.setParams("type", typesArray.toString());
        request.setParams("points", pointsTypeArray.toString());
        request.setParams("match_id", matchIdsArray.toString());

        // Season entries add season_id, plus enroll_id when one was passed.
        if(getIntent().hasExtra("season_id")) {
            request.setParams("season_id", getIntent().getStringExtra("season_id"));
            if(getIntent().hasExtra("enroll_id"))
                request.setParams("enroll_id", getIntent().getStringExtra("enroll_id"));
        }

        request.setParams("original_match_id", originalMatchIdsArray.toString());

        // is_public follows the caller's choice unless a private_id extra exists, in which case it
        // is overwritten with "0" below.
        request.setParams("is_public", isPublic ? "1" : "0");

        if(getIntent().hasExtra("private_id"))
        {
            request.setParams("is_public", "0");
            request.setParams("private_id", getIntent().getStringExtra("private_id"));
        }
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                SafeJSONObject json = new SafeJSONObject(response);
                // Only code 1 leaves the screen; any other code only dismisses the progress dialog
                // and keeps the user here with their bets intact.
                if(json.getInt("code") == 1) {
                    Class fromActivityClass = ActivityTournaments.class;

                    // The caller may name the screen to return to; otherwise the user goes back to
                    // the tournaments screen.
                    if (getIntent().hasExtra("fromActivityClass")) {
                        fromActivityClass = (Class) getIntent().getSerializableExtra("fromActivityClass");
                    }

                    Intent intent = new Intent(ActivityPlaceYourBets.this, fromActivityClass);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the
                    // back stack instead of adding a new one. A share link from the response is
                    // passed along only outside season play.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if(json.has("share_link") && !getIntent().hasExtra("season_id"))
                        intent.putExtra("sharedObj",  json.getJSONObject("share_link").toString());
                    // This screen is finished before the target is started, so back navigation
                    // does not return to the submitted bet form.
                    finish();
                    startActivityBack(intent);
                }
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage, Dialog dialog) {
                // On a failed request only the progress dialog is closed; the screen and its row
                // data stay as they were.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Packs the submission arrays and the tournament id into one JSON string for the invite
     * screen, passing on the participant limit and private group when present. The arrays must
     * already have been built.
     */
    private void showInviteFriends() {
        SafeJSONObject obj = new SafeJSONObject();
        obj.putString("pointsArray", pointsTypeArray.toString());
        obj.putString("typesArray", typesArray.toString());
        obj.putString("betsArray", betsArray.toString());
        obj.putString("matchIdsArray", matchIdsArray.toString());
        obj.putString("tournament_id",  getIntent().getStringExtra("tournament_id"));
        Intent intent = new Intent(this, ActivityInviteFriends.class);
        intent.putExtra("friendObj", obj.toString());
        if (getIntent().hasExtra("maximum_participants"))
            intent.putExtra("maximum_participants", getIntent().getIntExtra("maximum_participants",0));

        if (getIntent().hasExtra("private_id"))
            intent.putExtra("private_id", getIntent().getStringExtra("private_id"));

        startActivity(intent);
    }


}
