/*
 * Shows the summary of a finished tournament, either for the signed-in user or for another
 * participant picked from the standings. setVariables reads the "status" extra and starts one of
 * two server requests. Each callback fills shared fields (current_rank, usersArray, betsArray,
 * pay_outsArray, prize_pool_value), updates the header counters and win-rate ring, and pushes data
 * into the standings and matches adapters. Those adapters must already exist when a response
 * arrives. onClick then reads the same fields to open the full standings, the prize details, or
 * another copy of this screen for a tapped participant.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DateUtility;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.widget.CircularProgressBar;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener so that one onClick method serves the header views and the row
 * clicks of both adapters.
 */
public class ActivityMyJalderaFinished extends ActivityTopBarProfile implements View.OnClickListener {

    TextView                        textview_played, textview_won, textview_lost, textview_rank;
    ImageView                       img_green_up_arrow;
    RecyclerViewAdapter             _adapter_users, _adapter_bets;
    /**
     * These arrays hold the latest server response. They stay null until a request completes,
     * which is why onClick checks usersArray before using it.
     */
    SafeJSONArray                   usersArray, betsArray;
    CircularProgressBar             progressBar;
    /**
     * Parses bet start_time values. setVariables sets its time zone to UTC, so each parsed Date is
     * the UTC instant before it is compared with the device clock.
     */
    SimpleDateFormat                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * userId is the signed-in user's id, set in setContents. userObjId is filled only when this
     * screen shows another participant; in the own-results mode it keeps its initial value.
     */
    String                          userId, userObjId = "";
    RelativeLayout                  layoutSeeAll;
    /**
     * Formatted prize text shown in the payout line and passed to the prizes screen as
     * "buyInPoints". It is null until a response arrives.
     */
    private String prize_pool_value;
    private SafeJSONArray pay_outsArray;
    /**
     * Rank of the user shown on this screen. The value 0 is treated as unranked: the header rank
     * is blanked, and every standings row shows "-" for rank and points.
     */
    int current_rank;
    ImageView imgIcon;
    TextView txtSeeAll;
    /**
     * Read from the intent only in the own-results mode. The default 0 keeps the
     * private-tournament parameters out of the request.
     */
    int private_id;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_my_jaldera_finished;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would keep returning the old extras and setVariables would
        // reload the previous tournament or participant.
        super.onNewIntent(intent);
        setIntent(intent);
        setVariables();
    }

    @Override
    protected void setVariables() {
        // Must run before any bet row is bound, so that start_time strings are read as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String imagePath = null;

        // The "status" extra must be present. The value "user" means another participant's
        // results; any other value loads the signed-in user's own results.
        if(getIntent().getStringExtra("status").equalsIgnoreCase("user")){
            String userObj = getIntent().getStringExtra("user");
            Log.e("userObj", "userObj = " + userObj);

            // userObj is the serialized standings row that onClick sends. Its nested user id is
            // kept so that tapping the same person again does not open a duplicate screen.
            SafeJSONObject jSonObj = new SafeJSONObject(userObj);

            userObjId = jSonObj.getJSONObject("user").getString("id");

            imagePath = jSonObj.getJSONObject("user").getString("image");
            getUserStatusData(jSonObj);

        } else {
            private_id = getIntent().getIntExtra("private_id",0);
            // In the own-results mode, the avatar comes from the locally stored profile instead of
            // a passed row.
            imagePath = AppPreferences.getUserProfile(this);
            getFinishedStatusData();
        }

        // A null or blank path loads the placeholder drawable, so an avatar is always shown.
        Glide.with(this)
                .load((imagePath == null || imagePath.trim().length() == 0) ? R.drawable.placeholder : imagePath)
                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.placeholder))
                .into(getImageView(R.id.img_profile));

        layoutSeeAll = findViewById(R.id.layoutSeeAll);
        txtSeeAll = findViewById(R.id.txtSeeAll);

        textview_won = findViewById(R.id.textview_won);
        textview_lost = findViewById(R.id.textview_lost);
        textview_played = findViewById(R.id.textview_played);
        textview_rank = findViewById(R.id.textview_rank);
        img_green_up_arrow = findViewById(R.id.img_green_up_arrow);
        imgIcon = findViewById(R.id.imgIconMatches);

        progressBar = findViewById(R.id.progressBar);
        // The ring starts at 0% and is overwritten only by a successful response.
        progressBar.setProgress(0);
        progressBar.setTitle("0%");
        progressBar.setSubTitle("WINS");
    }

    @Override
    protected void setContents() {
        // The adapters are built here and are referenced later by the request callbacks, so both
        // setups must run before a response is handled.
        setupRecyclerViewResults();
        setupRecyclerViewMatches();

        getTextView(R.id.txtTotalGained)
                .setTextColor(ContextCompat.getColor(this, R.color.color_green));

        getTextView(R.id.txtSeeAll)
                .setTextColor(ContextCompat.getColor(this, R.color.color_red));

        // Used in two places: the row binder highlights this user's own entry, and onClick refuses
        // to open a detail screen for it.
        userId = new SafeJSONObject(AppPreferences.getUserData(this)).getString("id");

    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.layout_prize_pool).setOnClickListener(this);
        findViewById(R.id.layoutSeeAll).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first. Then the view id selects one of the cases below.
        super.onClick(view);
        Intent i;
        switch (view.getId()) {

            case R.id.layoutSeeAll:

                // Nothing happens until the standings have loaded and contain at least one entry.
                if(usersArray != null && usersArray.length() > 0) {
                    // Sends the complete users array, not the trimmed list this screen shows, so
                    // the next screen can list everyone.
                    startActivity(new Intent(this, TournamentUsers.class)
                            .putExtra("array", usersArray.toString())
                            .putExtra("current_rank", "" + current_rank)
                            .putExtra("id", getIntent().getStringExtra("tournament_id"))
                    );
                }

                break;

            case R.id.layout_my_jaldera_result_child:

                // The row view's tag is expected to be its AdapterViewHolder. It gives the adapter
                // position of the tapped standings row.
                AdapterViewHolder holder = (AdapterViewHolder) view.getTag();
                final SafeJSONObject   jSonObj = _adapter_users.getItem(holder.getAdapterPosition());
                Log.e("userObj","jSonObj = "+jSonObj);

                // Opens a participant screen only if the tapped user is neither the signed-in user
                // nor the participant already shown. For example, tapping your own "You" row does
                // nothing.
                if(!jSonObj.getJSONObject("user").getString("id").equalsIgnoreCase(userId) &&
                        !userObjId.equalsIgnoreCase(jSonObj.getJSONObject("user").getString("id"))) {
                    // The "status" value "user" and the serialized row send the new screen's
                    // setVariables to getUserStatusData. The "fragment" extra is forwarded
                    // unchanged.
                    startActivity(new Intent(this, ActivityMyJalderaFinished.class)
                            .putExtra("tournament_id", jSonObj.getString("tournament_id"))
                            .putExtra("bet_id", jSonObj.getString("bet_id"))
                            .putExtra("status", "user")
                            .putExtra("user", jSonObj.toString())
                            .putExtra("fragment",getIntent().getStringExtra("fragment")));
                }
                break;

            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.layout_prize_pool:
                // A null array is sent as the text "[]". Here current_rank goes as an int extra,
                // while the see-all case sends it as a string, so each receiving screen must read
                // the type it is given.
                i = new Intent(this, ActivityPrizesTournaments.class)
                        .putExtra("tournament_id",getIntent().getStringExtra("tournament_id"))
                        .putExtra("pay_outs",pay_outsArray ==null ? "[]" :pay_outsArray.toString())
                        .putExtra("users",usersArray !=null ? usersArray.toString() : "[]")
                        .putExtra("buyInPoints",prize_pool_value)
                        .putExtra("current_rank",current_rank)
                        .putExtra("fragment",getIntent().getStringExtra("fragment"));
                startActivity(i);
                break;
        }
    }

    @Override
    protected void setupTopBarLayout(){
        super.setupTopBarLayout();
        // Replaces the base header title with this screen's title.
        getTextView(R.id.tv_header)
                .setText(getString(R.string.my_jaldera));
    }

    /**
     * Builds the standings list. It starts with no items, and getFinishedStatusData or
     * getUserStatusData fills it later.
     */
    private void setupRecyclerViewResults() {

        (_adapter_users = new RecyclerViewAdapter
                (getActivity(), R.layout.adapter_my_jaldera_result_child) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                SafeJSONObject jSonObj = _adapter_users.getItem(position);
                SafeJSONObject userBet = jSonObj.getJSONObject("userBet");

                // The row's own current_rank is shown first. It is replaced by "-" when the field
                // current_rank of the viewed user is 0, which affects every row, not just that
                // user's row.
                viewHolder.getTextView(R.id.txtRank).setText(userBet.getString("current_rank"));
                viewHolder.getTextView(R.id.txtPlayer).setText(jSonObj.getJSONObject("user").getString("name"));

                if(current_rank == 0 ){
                    viewHolder.getTextView(R.id.txtPoints).setText("-");
                    viewHolder.getTextView(R.id.txtRank).setText("-");

                }else {
                    viewHolder.getTextView(R.id.txtPoints).setText("PTS "+ GeneralUtils.formatDouble(jSonObj.getDouble("points")));

                }

                // Points text is set to green on every bind.
                viewHolder.getTextView(R.id.txtPoints).setTextColor
                        (ContextCompat.getColor(ctx, R.color.color_green));

                // The signed-in user's row gets the action-bar colour and the label "You" in place
                // of their name.
                if(jSonObj.getJSONObject("user").getString("id").equalsIgnoreCase(userId)) {

                    viewHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child)
                            .setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_action_bar));

                    viewHolder.getTextView(R.id.txtPlayer).setText("You");
                } else {
                    // Recycled rows may carry the highlight colour, so every other row must reset
                    // its background explicitly.
                    viewHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child)
                            .setBackgroundColor(ContextCompat.getColor(ctx, R.color.app_theme_color));
                }

                Glide.with(ActivityMyJalderaFinished.this)
                        .load(jSonObj.getJSONObject("user").getString("image"))
                        .apply(new RequestOptions().circleCrop().placeholder(R.drawable.placeholder))
                        .into(viewHolder.getImageView(R.id.imgProfile));

                // Row clicks go through the adapter's mListener. Because setOnClickListener(this)
                // is called below, they reach the layout_my_jaldera_result_child case in onClick.
                viewHolder.itemView.setOnClickListener(mListener);
            }

        }).setItemsData(null);

        // Routes adapter clicks to this activity's onClick.
        _adapter_users.setOnClickListener(this);

        // vertical orientation
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);

        getRecyclerView(R.id.recyclerView_results).addItemDecoration(itemDecoration);
        getRecyclerView(R.id.recyclerView_results).setAdapter(_adapter_users);

    }

    /**
     * Builds the list of matches the user bet on. The list starts empty and is filled by the
     * request callbacks.
     */
    private void setupRecyclerViewMatches() {

        (_adapter_bets = new RecyclerViewAdapter
                (getActivity(), R.layout.adapter_my_jaldera_matches_child) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                SafeJSONObject jSonObj = _adapter_bets.getItem(position);
                // A bet may have no original_match. In that case an empty object replaces it, so
                // the goal and win_type lookups below read from an object instead of null.
                SafeJSONObject originalMatch = jSonObj.getJSONObject("original_match");
                Log.e("jSon","jSon = "+jSonObj);
                SafeJSONObject oddsObj= jSonObj.getJSONObject("odds");

                if (originalMatch != null) {
                    // Reformats the match start from "yyyy-MM-dd HH:mm" to "dd MMM HH:mm". The
                    // title numbers rows from 1, so the row at position 2 with match_id 1234
                    // begins "Match 3-1234".
                    String startTime = DateUtility.getDateString(originalMatch.getString("start_time"),
                            "yyyy-MM-dd HH:mm", "dd MMM HH:mm");

                    viewHolder.getTextView(R.id.txtMatch).setText("Match "+(position + 1)+"-"+jSonObj.getString("match_id")+"  "
                            +"("+startTime+")");
                } else {
                    originalMatch = new SafeJSONObject();
                }

                viewHolder.getTextView(R.id.txtTeams).setText(jSonObj.getString("name"));

                viewHolder.getTextView(R.id.txtGained).setText("PTS " + GeneralUtils
                        .formatDouble(jSonObj.getDouble("points_gain")));

                viewHolder.getTextView(R.id.txtGained)
                        .setTextColor(ContextCompat.getColor(ctx, R.color.color_green));

                // Shows the stake and the odds value as "bet x points".
                viewHolder.getTextView(R.id.txtPointsValue).setText
                        (GeneralUtils.formatDouble(jSonObj.getDouble("bet")) +
                                " x " + GeneralUtils.formatDouble(jSonObj.getDouble("points")));

                String goals_choice = "";
                String local_ht_goals = originalMatch.getString("local_ht_goals");
                String visitor_ht_goals = originalMatch.getString("visitor_ht_goals");
                String local_team_goals = originalMatch.getString("local_team_goals");
                String visitor_team_goals = originalMatch.getString("visitor_team_goals");

                // Each part is added if either of its two values is non-empty. Local HT "1",
                // visitor HT "0" and FT "2" and "1" give "HT[1 - 0] FT[2 - 1]". With all values
                // empty the text is blank, which also clears a recycled row.
                if (!local_ht_goals.isEmpty() || !visitor_ht_goals.isEmpty()) {
                    goals_choice += "HT[" + local_ht_goals +" - "+ visitor_ht_goals +"] ";
                }
                if (!local_team_goals.isEmpty() || !visitor_team_goals.isEmpty()) {
                    goals_choice += "FT[" + local_team_goals +" - "+ visitor_team_goals +"]";
                }
                viewHolder.getTextView(R.id.txtGoals).setText(goals_choice);

                if(oddsObj != null) {
                    String oddName = oddsObj.getString("name");
                    String oddTypeName = oddsObj.getString("type");

                    // The odds name is added in brackets when its numeric value is not 0.0, or
                    // when it is literally "0" or "+0". Type "T" with name "-1.5" shows "T
                    // (-1.5)".
                    if(oddsObj.getDouble("name") != 0.0 || oddName.equalsIgnoreCase("0") || oddName.equalsIgnoreCase("+0")) {
                        oddTypeName += " ("+oddName+")";
                    }
                    viewHolder.getTextView(R.id.textview_type_name).setText(oddTypeName);
                }

                String matchStatus = jSonObj.getString("status");

                Date matchDate = null;
                Calendar calendar1 = null;
                Calendar calendar2 = null;
                // Milliseconds until the bet's start_time. A negative value means the match has
                // already begun.
                long timeleft = 0;
                try {
                    // start_time is parsed in UTC. A Date holds an absolute instant, so setting it
                    // into a UTC calendar does not shift the subtraction against the device clock.
                    matchDate = format.parse(jSonObj.getString("start_time"));
                    calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    calendar2 = Calendar.getInstance();
                    calendar1.setTime(matchDate);
                    timeleft = calendar1.getTime().getTime() - calendar2.getTimeInMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Logger.debug("countDate day remaining "+timeleft);


                int bet_type = jSonObj.getInt("type");

                // For finished bets, the icon is a check when the bet type equals the match's
                // win_type and a cross otherwise.
                if(matchStatus.equalsIgnoreCase("FINISH")) {
                    if(bet_type == originalMatch.getInt("win_type")){
                        viewHolder.getImageView(R.id.imgResult).setImageResource(R.drawable.check);

                    } else {
                        viewHolder.getImageView(R.id.imgResult).setImageResource(R.drawable.cross);
                    }

                    // This status check runs after the check/cross choice, so "Aban.", "Cancl."
                    // and "Postp." matches always end with the canceled icon.
                    if(originalMatch.getString("status").equals("Aban.") || originalMatch.getString("status").equals("Cancl.") || originalMatch.getString("status").equals("Postp.")){
                        viewHolder.getImageView(R.id.imgResult).setImageResource(R.drawable.canceled);
                    }
                } else {
                    // For bets that are not finished, the icon shows whether the scheduled start
                    // has passed.
                    if (timeleft < 0) {
                        viewHolder.getImageView(R.id.imgResult).setImageResource(R.drawable.in_started);

                    } else {
                        viewHolder.getImageView(R.id.imgResult).setImageResource(R.drawable.in_progress);
                    }
                }


                // Maps the bet type to its label: 1 gives "1", 2 gives "x", and any other value,
                // for example 3, gives "2".
                if(bet_type == 1) {
                    viewHolder.getTextView(R.id.txtType).setText(bet_type+"");

                } else if(bet_type == 2) {
                    viewHolder.getTextView(R.id.txtType).setText("x");

                } else {
                    viewHolder.getTextView(R.id.txtType).setText("2");
                }

                viewHolder.itemView.setOnClickListener(mListener);
            }

        }).setItemsData(null);

        _adapter_bets.setOnClickListener(this);

        // vertical orientation
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);

        // Nested scrolling is turned off so the surrounding scrolling view moves this list instead
        // of the list scrolling by itself.
        getRecyclerView(R.id.recyclerView_matches).setNestedScrollingEnabled(false);

        getRecyclerView(R.id.recyclerView_matches).addItemDecoration(itemDecoration);
        getRecyclerView(R.id.recyclerView_matches).setAdapter(_adapter_bets);
    }

    /**
     * Loads the signed-in user's own results for the tournament in the "tournament_id" extra,
     * sending the stored email and password. The progress dialog cannot be cancelled.
     */
    private void getFinishedStatusData() {
        Request request = new Request
                (getActivity(), APIs.URL_TOURNAMENT_STATUS_);
        request.progressCancelAble(false);
        request.setParams("email",AppPreferences.getUserEmail(getActivity()));
        request.setParams("password",AppPreferences.getUserPassword(getActivity()));
        request.setParams("tournament_id",getIntent().getStringExtra("tournament_id"));

        // The "fragment" extra must be present. For "season_history", the request sends season_id,
        // plus private_id and is_public "0" when a private id above 0 was passed. Otherwise it
        // sends bet_id.
        if (getIntent().getStringExtra("fragment").equalsIgnoreCase("season_history")){
            request.setParams("season_id",getIntent().getStringExtra("season_id"));
            if(private_id > 0) {
                request.setParams("private_id", "" + private_id);
                request.setParams("is_public", "0");
            }
        }else{
            request.setParams("bet_id", getIntent().getStringExtra("bet_id"));
        }

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(final String jSon, Dialog dialog) {
                // The progress dialog is closed before parsing, so it does not stay open if the UI
                // updates below fail.
                if (dialog != null) {
                    dialog.dismiss();
                }
                SafeJSONObject jSonObj = new SafeJSONObject(jSon);
                final SafeJSONObject tournamentObject   = jSonObj.getJSONObject("tournament");
                Log.e("tournament","tournament = "+tournamentObject);

                setSportsIcon(tournamentObject);

                final SafeJSONObject   my_bet      = tournamentObject.getJSONObject("my_bet");
                int my_old_rank = my_bet.getInt("old_rank");
                current_rank = my_bet.getInt("current_rank");
                String privateID = null;
                // private_id is optional in my_bet. When it is present and non-empty, the
                // sub-header joins the two ids, so tournament 12 with private id 5 shows 12-5.
                if(my_bet.has("private_id")) {
                    privateID = my_bet.getString("private_id");
                }
                if (privateID != null && !privateID.isEmpty()){
                    String obID = tournamentObject.getString("id") +"-"+privateID;
                    getTextView(R.id.tv_sub_header).setText("Jaldera ID NO " + obID);
                }else {
                    getTextView(R.id.tv_sub_header).setText("Jaldera ID NO " + tournamentObject.getString("id"));
                }

                textview_rank.setText(String.valueOf(current_rank));

                // Rank 0 blanks the rank and hides the arrow. Otherwise a down arrow appears only
                // when the old rank was known (above 0) and better than the current one. Old 3
                // with current 5 gives down; old 0 gives up.
                if(current_rank == 0 ){
                    textview_rank.setText("");
                    img_green_up_arrow.setVisibility(View.INVISIBLE);

                }else {
                    if (my_old_rank > 0 && my_old_rank < current_rank) {
                        textview_rank.setText(String.valueOf(current_rank));
                        img_green_up_arrow.setImageResource(R.drawable.down_arrow);
                    } else {
                        img_green_up_arrow.setImageResource(R.drawable.up_arrow);
                    }
                }

                betsArray  = tournamentObject.getJSONArray("bets");
                usersArray = tournamentObject.getJSONArray("users");
                pay_outsArray = tournamentObject.getJSONArray("pay_outs");

                Log.e("usersArray","usersArray = "+usersArray.toString());
                // Sum of every user's ob_gain. It is only logged.
                double obGain = 0;

                // Builds the visible standings: the first seven entries, then only the signed-in
                // user's entry from any later position.
                if(usersArray.length() > 0) {
                    SafeJSONArray listUsers = new SafeJSONArray();
                    SafeJSONObject   userObj     = new SafeJSONObject(AppPreferences.getUserData(ActivityMyJalderaFinished.this));
                    String userId = userObj.getString("id");

                    // first seven users, plus the logged-in user if ranked further down
                    for(int p=0; p < usersArray.length(); p++) {
                        SafeJSONObject userObject = usersArray.getJSONObject(p);

                        String id = userObject.getJSONObject("user").getString("id");
                        SafeJSONObject   userBet     = userObject.getJSONObject("userBet");
                        obGain = obGain + userBet.getDouble("ob_gain");
                        if(p < 7) {

                            listUsers.addJSONObject(userObject);

                        } else {

                            if(id.equalsIgnoreCase(userId)) {
                                listUsers.addJSONObject(userObject);
                            }
                        }

                    }

                    // At least seven collected entries means seven or more users. For example, 10
                    // users with yourself at index 9 give 8 rows and show "See all"; exactly 7
                    // users also show it. With 5 users all 5 are shown and "See all" is hidden.
                    if(listUsers.length() >= 7) {
                        _adapter_users.setItemsData(listUsers);
                        _adapter_users.notifyDataSetChanged();
                        layoutSeeAll.setVisibility(View.VISIBLE);

                    } else {

                        layoutSeeAll.setVisibility(View.GONE);
                        _adapter_users.setItemsData(usersArray);
                        _adapter_users.notifyDataSetChanged();
                    }
                } else {

                    layoutSeeAll.setVisibility(View.GONE);
                }

                // tempArray keeps only bets with a stake above 0. The played count and the win
                // rate are based on these bets.
                SafeJSONArray tempArray = new SafeJSONArray();
                int wins = 0;
                if(betsArray.length() > 0) {
                    int total_played = 0;

                    for(int i = 0; i < betsArray.length(); i++) {
                        SafeJSONObject   jsonObj     = betsArray.getJSONObject(i);
                        if(jsonObj.getInt("bet") > 0) {
                            total_played = total_played + 1;
                            tempArray.addJSONObject(jsonObj);
                        }
                    }
                    textview_played.setText(""+total_played);

                    // The string comparison follows time order because start_time uses the
                    // fixed-width yyyy-MM-dd HH:mm:ss pattern. tempArray was filled before this
                    // sort, so it keeps server order.
                    betsArray.sortArray(new Comparator<SafeJSONObject>() {
                        @Override
                        public int compare(SafeJSONObject a, SafeJSONObject b) {
                            return a.getString("start_time").compareTo(b.getString("start_time"));
                        }
                    });
                    _adapter_bets.setItemsData(betsArray);
                    _adapter_bets.notifyDataSetChanged();

                    int loses = 0;
                    double points = 0;

                    for(int i = 0; i < tempArray.length(); i++) {
                        SafeJSONObject   jsonObj     = tempArray.getJSONObject(i);

                        // Only FINISH bets count as wins (points_gain above 0) or losses
                        // (points_gain of 0). Unfinished bets count as neither, but their
                        // points_gain is still added to the total.
                        if(jsonObj.getInt("points_gain") > 0 && jsonObj.getString("status").equalsIgnoreCase("FINISH")) {
                            wins = wins + 1;
                        } else if(jsonObj.getInt("points_gain") == 0 && jsonObj.getString("status").equalsIgnoreCase("FINISH")) {
                            loses = loses + 1;
                        }

                        points = points + jsonObj.getDouble("points_gain");
                    }

                    textview_won.setText(""+wins);
                    textview_lost.setText(""+loses);

                    getTextView(R.id.txtTotalGained).setText("PTS "+GeneralUtils
                            .formatDouble(points));
                }

                Log.e("obGain","obGain = "+obGain);
                // A positive prize_pool is shown with " (guaranteed)". Otherwise the pool is
                // buy_in_points times the number of users, so 50 points and 8 users give 400.
                if(tournamentObject.has("prize_pool") && tournamentObject.getDouble("prize_pool") > 0) {
                    prize_pool_value = GeneralUtils.formatDouble(tournamentObject.getDouble("prize_pool")) + " (guaranteed)";
                    getTextView(R.id.textview_payout_structure).setText("OB$ "+prize_pool_value);
                }else{
                    double betValue = 0;
                    if(usersArray != null){
                        betValue = tournamentObject.getDouble("buy_in_points") * usersArray.length();
                    }
                    prize_pool_value = GeneralUtils.formatDouble(betValue);
                    getTextView(R.id.textview_payout_structure).setText("OB$ "+prize_pool_value);
                }

                // Win rate is wins divided by played bets. 3 wins of 4 played gives 75, and the
                // ring is set to 75. With no played bets the rate is 0, which avoids dividing by
                // zero.
                double currentValue = tempArray.length() > 0 ? (wins * 100.0) / tempArray.length() : 0;

                progressBar.setProgress((int) currentValue);
                progressBar.setTitle(GeneralUtils.formatDouble(currentValue) + "%");
                progressBar.setSubTitle("WINS");
            }

            @Override
            public void onRequestError(int code, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Chooses the sport icon with a case-insensitive match. An unknown sport leaves the icon
     * unchanged.
     */
    public void setSportsIcon(SafeJSONObject Obj){
        String sportsType = Obj.getString("sports");
        if (sportsType.toLowerCase().equalsIgnoreCase("soccer")){
            imgIcon.setImageResource(R.drawable.soccer_red);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("tennis")){
            imgIcon.setImageResource(R.drawable.tennis_red);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("rugby")){
            imgIcon.setImageResource(R.drawable.rugby_red);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("cricket")){
            imgIcon.setImageResource(R.drawable.cricket_red);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("nfl")){
            imgIcon.setImageResource(R.drawable.nfl_red);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("american_football")){
            imgIcon.setImageResource(R.drawable.american_football);
        }
        if (sportsType.toLowerCase().equalsIgnoreCase("basketball")){
            imgIcon.setImageResource(R.drawable.basketball);
        }
    }

    /**
     * Loads another participant's results. user_id comes from the passed standings row, while
     * tournament_id and bet_id come from this screen's intent.
     */
    private void getUserStatusData(SafeJSONObject model) {
        Request request = new Request
                (getActivity(), APIs.URL_USER_STATUS_);
        request.progressCancelAble(false);
        request.setParams("email",AppPreferences.getUserEmail(this));
        request.setParams("password",AppPreferences.getUserPassword(this));
        request.setParams("user_id",model.getJSONObject("user").getString("id"));
        request.setParams("tournament_id",getIntent().getStringExtra("tournament_id"));
        request.setParams("bet_id", getIntent().getStringExtra("bet_id"));

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(final String jSon, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("--- "+jSon);
                SafeJSONObject jSonObj = new SafeJSONObject(jSon);
                final SafeJSONObject tournamentObject   = jSonObj.getJSONObject("tournament");

                final SafeJSONObject   my_bet      = tournamentObject.getJSONObject("my_bet");
                int old_rank = my_bet.getInt("old_rank");
                current_rank = my_bet.getInt("current_rank");

                // Unlike the own-results path, the arrow stays visible here when the rank is 0.
                // The arrow rule is otherwise the same.
                textview_rank.setText(String.valueOf(current_rank));

                if(current_rank == 0 ){
                    textview_rank.setText("");
                }

                if (old_rank > 0 && old_rank < current_rank) {
                    img_green_up_arrow.setImageResource(R.drawable.down_arrow);
                } else {
                    img_green_up_arrow.setImageResource(R.drawable.up_arrow);
                }

                betsArray  = tournamentObject.getJSONArray("bets");
                usersArray = tournamentObject.getJSONArray("users");
                pay_outsArray = tournamentObject.getJSONArray("pay_outs");

                if(betsArray.length() > 0) {
                    int total_played = 0;

                    // Counts played bets, but every bet is sent to the adapter, in server order
                    // without sorting.
                    for(int i = 0; i < betsArray.length(); i++) {
                        SafeJSONObject   jsonObj     = betsArray.getJSONObject(i);
                        if(jsonObj.getInt("bet") > 0) {
                            total_played = total_played + 1;
                        }
                    }
                    textview_played.setText(""+total_played);

                    _adapter_bets.setItemsData(betsArray);
                    _adapter_bets.notifyDataSetChanged();

                    int wins = 0, loses = 0;
                    double points = 0;

                    // Wins and losses are counted over all bets, not just played ones, while the
                    // rate below divides by the played count. 2 wins with 3 played of 4 bets gives
                    // about 66.67%.
                    for(int i = 0; i < betsArray.length(); i++) {
                        SafeJSONObject   jsonObj     = betsArray.getJSONObject(i);

                        if(jsonObj.getInt("points_gain") > 0 && jsonObj.getString("status").equalsIgnoreCase("FINISH")) {
                            wins = wins + 1;
                        } else if(jsonObj.getInt("points_gain") == 0 && jsonObj.getString("status").equalsIgnoreCase("FINISH")) {
                            loses = loses + 1;
                        }

                        points = points + jsonObj.getDouble("points_gain");
                    }

                    double currentValue = total_played > 0 ? (wins * 100.0) / total_played : 0;
                    progressBar.setProgress((int) currentValue);
                    progressBar.setTitle(GeneralUtils.formatDouble(currentValue) + "%");
                    progressBar.setSubTitle("WINS");

                    textview_won.setText(""+wins);
                    textview_lost.setText(""+loses);

                    getTextView(R.id.txtTotalGained).setText("PTS "+GeneralUtils
                            .formatDouble(points));
                }

                if(usersArray.length() > 0) {
                    // The users are ordered by each entry's start_time string before the list is
                    // trimmed, so the seven visible rows follow that order.
                    usersArray.sortArray(new Comparator<SafeJSONObject>() {
                        @Override
                        public int compare(SafeJSONObject a, SafeJSONObject b) {
                            return a.getString("start_time").compareTo(b.getString("start_time"));
                        }
                    });

                    SafeJSONArray listUsers = new SafeJSONArray();
                    SafeJSONObject   userObj     = new SafeJSONObject(AppPreferences.getUserData(ActivityMyJalderaFinished.this));
                    String userId = userObj.getString("id");

                    // first seven users, plus the logged-in user if ranked further down
                    for(int p=0; p < usersArray.length(); p++) {
                        SafeJSONObject userObject = usersArray.getJSONObject(p);

                        String id = userObject.getJSONObject("user").getString("id");

                        if(p < 7) {
                            listUsers.addJSONObject(userObject);

                        } else {
                            if(id.equalsIgnoreCase(userId)) {
                                listUsers.addJSONObject(userObject);
                            }
                        }
                    }
                    if(listUsers.length() >= 7) {
                        _adapter_users.setItemsData(listUsers);
                        _adapter_users.notifyDataSetChanged();
                        layoutSeeAll.setVisibility(View.VISIBLE);

                    } else {

                        layoutSeeAll.setVisibility(View.GONE);
                        _adapter_users.setItemsData(usersArray);
                        _adapter_users.notifyDataSetChanged();
                    }

                }

                // Same prize rule as the own-results path. A zero or missing prize_pool falls back
                // to buy_in_points times the user count.
                if(tournamentObject.has("prize_pool") && tournamentObject.getDouble("prize_pool") > 0) {
                    prize_pool_value = GeneralUtils.formatDouble(tournamentObject.getDouble("prize_pool")) + " (guaranteed)";
                    getTextView(R.id.textview_payout_structure).setText("OB$ "+prize_pool_value);
                }else{
                    double betValue = 0;
                    if(usersArray != null){
                        betValue = tournamentObject.getDouble("buy_in_points") * usersArray.length();
                    }
                    prize_pool_value = GeneralUtils.formatDouble(betValue);
                    getTextView(R.id.textview_payout_structure).setText("OB$ "+prize_pool_value);
                }
            }

            @Override
            public void onRequestError(int code, String error, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with the flag
        // "press_back_to_home_after_notification_clicked", Back finishes every activity in the
        // task's affinity and starts MainActivity as a fresh, cleared task. Otherwise Back behaves
        // normally.
        if(getIntent().getBooleanExtra("press_back_to_home_after_notification_clicked",false)){
            ActivityCompat.finishAffinity(this);
            Intent in = new Intent(getActivity(), MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
        }else{
            super.onBackPressed();
        }
    }

}
