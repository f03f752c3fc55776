/*
 * Shows a season's leaderboard in one list with two modes picked by two buttons: all-time
 * standings and, for each round, that round's top user. The season JSON passed in the arguments
 * supplies the id, sport and optional private_id for both requests. Each mode sends its own
 * request and, when the response has code 1, swaps in a new adapter built for that mode and fills
 * it. The two modes share `_adapter` and the recycler view, so whichever response arrives last
 * decides what is shown. onResume always puts the screen back into all-time mode.
 */
package com.jaldera.season_bets;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.fragments.BaseFragment;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.Logger;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class LeaderBoardSeasonFragment extends BaseFragment {


    /**
     * Replaced by a new adapter on each successful response, by whichever setup method matches the
     * mode; it stays null until the first response arrives.
     */
    RecyclerViewAdapter _adapter;
    /**
     * Starts empty and is replaced in setVariables; the requests read "id", "sports" and
     * "private_id" from it.
     */
    SafeJSONObject seasonobject = new SafeJSONObject();

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_leader_board_seasons;
    }

    @Override
    protected void setVariables(View view) {
        // The fragment needs arguments holding the season JSON as a string under "seasonobject".
        seasonobject = new SafeJSONObject(getArguments().getString("seasonobject"));
        Logger.debug("seasonobject -- " + seasonobject);
    }

    @Override
    protected void setVisibility(View view) {
        // Highlights all-time as the starting mode, the same mode onResume loads.
        changeDrawable(R.id.btn_alltime);
    }

    @Override
    protected void setValues() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The layout manager and divider are added only here; the setup methods just swap
        // adapters, so switching modes does not add more dividers.
        getRecyclerView(R.id.recyclerView).setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void setListeners(View view) {
        view.findViewById(R.id.btn_alltime).setOnClickListener(this);
        view.findViewById(R.id.btn_eachround).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button highlights itself, sends its own request and relabels the first column
        // header; the old rows stay visible until the new response arrives.
        switch (v.getId()) {
            case R.id.btn_alltime:
                changeDrawable(R.id.btn_alltime);
                getLeaderBoardList();
                getTextView(R.id.txtRank).setText("Rank");
                break;
            case R.id.btn_eachround:
                changeDrawable(R.id.btn_eachround);
                getLeaderBoardRoundsList();
                getTextView(R.id.txtRank).setText("Round");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume goes back to all-time mode, even if each-round was selected before the
        // pause.
        changeDrawable(R.id.btn_alltime);
        getTextView(R.id.txtRank).setText("Rank");
        getLeaderBoardList();
    }

    private void setupRecyclerViewAllTime() {
        // Binds one all-time row: avatar, name, points and the rank as the server sends it.
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_leaderboard) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

                SafeJSONObject jSon = getItem(position);

                // Glide crops the avatar to a circle and shows the placeholder until the image
                // loads.
                Glide.with(getActivity())
                        .load(jSon.getString("image"))
                        .apply(new RequestOptions().circleCrop()
                                .placeholder(R.drawable.placeholder))
                        .into(viewHolder.getImageView(R.id.imgIcon));

                viewHolder.getTextView(R.id.txtHeading).setText(jSon.getString("name"));

                // Points always show two decimals, e.g. 12.5 becomes "12.50"; String.format uses
                // the default locale, so the decimal separator can be a comma.
                viewHolder.getTextView(R.id.txtTotalGained).setText(String.format("%.2f", jSon.getDouble("points")));
                viewHolder.getTextView(R.id.txtno).setText(jSon.getString("rank"));
            }
        };

        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    private void setupRecyclerViewEachRound() {
        // Binds one round row: the round's top user, if any, plus the round number as an ordinal.
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_leaderboard) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

                SafeJSONObject jSon = getItem(position);

                Logger.debug(" jSon - " + jSon);

                // A round with no "top_user" shows "No bet" and a dash instead of points.
                SafeJSONObject topuser = jSon.getJSONObject("top_user");
                if (topuser != null) {
                    Glide.with(getActivity())
                            .load(topuser.getString("image"))
                            .apply(new RequestOptions().circleCrop()
                                    .placeholder(R.drawable.placeholder))
                            .into(viewHolder.getImageView(R.id.imgIcon));
                    viewHolder.getTextView(R.id.txtHeading).setText(topuser.getString("name"));

                    viewHolder.getTextView(R.id.txtTotalGained).setText(String.format("%.2f", topuser.getDouble("points")));
                } else {
                    // Rows are recycled, so the Glide request is cleared; otherwise an avatar from
                    // an earlier bound round could stay on a round with no top user.
                    Glide.with(getActivity()).clear(viewHolder.getImageView(R.id.imgIcon));
                    viewHolder.getTextView(R.id.txtHeading).setText("No bet");

                    viewHolder.getTextView(R.id.txtTotalGained).setText("     -       ");

                }

                // Round number with its English ordinal suffix
                int index = jSon.getInt("index");
                // Traces: 1 gives "1st", 22 gives "22nd", 11 gives "11th" because 11 % 100 is 11,
                // 113 gives "113th", and 0 gives "0th".
                String s = "th";
                if (index % 10 == 1 && index % 100 != 11) {
                    s = "st";
                } else if (index % 10 == 2 && index % 100 != 12) {
                    s = "nd";
                } else if (index % 10 == 3 && index % 100 != 13) {
                    s = "rd";
                }
                viewHolder.getTextView(R.id.txtno).setText(index+s);
            }
        };

        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    /**
     * Resets both buttons to the dark background with white_smoke text, then restyles only the
     * selected one red; selectedID must be one of these two button ids.
     */
    public void changeDrawable(int selectedID) {
        getButton(R.id.btn_eachround).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dark_corner));
        getButton(R.id.btn_alltime).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dark_corner));
        getButton(R.id.btn_eachround).setTextColor(getResources().getColor(R.color.white_smoke));
        getButton(R.id.btn_alltime).setTextColor(getResources().getColor(R.color.white_smoke));

        getButton(selectedID).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red_corner));
        getButton(selectedID).setTextColor(getResources().getColor(R.color.white_red_textselector_color));
    }

    private void getLeaderBoardList() {
        // Sends the stored email and password with the season id, sport type and a fixed stake.
        Request request = new Request(getActivity(), APIs.URL_LEADERBOARD_LIST);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", seasonobject.getString("id"));
        int private_id = seasonobject.getInt("private_id");
        // private_id is sent only when the season has that key, and then is_public is sent as "0";
        // otherwise both are left out.
        if (seasonobject.has("private_id")) {
            request.setParams("private_id", "" + private_id);
            request.setParams("is_public", "0");
        }
        request.setParams("sport_type", seasonobject.getString("sports"));
        // The stake "super" matches the "super" array read from the response below.
        request.setParams("stake", "super");

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog loadingDialog) {

                // The dialog is closed before parsing, so it goes away even when the response is
                // rejected.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SafeJSONObject jSon = new SafeJSONObject(result);
                // Expects data.<sport>.results.super, where <sport> is the season's "sports"
                // value; any other code leaves the current list as it is.
                if (jSon.getInt("code") == 1) {
                    SafeJSONObject data = jSon.getJSONObject("data");
                    SafeJSONObject sportsobj = data.getJSONObject(seasonobject.getString("sports"));
                    SafeJSONObject resultobj = sportsobj.getJSONObject("results");
                    SafeJSONArray superRate = resultobj.getJSONArray("super");
                    if (superRate != null) {
                        // The new adapter must exist before setItemsData, which fills the adapter
                        // just created.
                        setupRecyclerViewAllTime();
                        _adapter.setItemsData(superRate);
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, String error, Dialog loadingDialog) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void getLeaderBoardRoundsList() {
        // Same parameters as getLeaderBoardList but a different endpoint; this response carries a
        // top-level "ranks" array.
        Request request = new Request(getActivity(), APIs.URL_LEADERBOARD_ROUNDS);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", seasonobject.getString("id"));
        int private_id = seasonobject.getInt("private_id");
        if (seasonobject.has("private_id")) {
            request.setParams("private_id", "" + private_id);
            request.setParams("is_public", "0");
        }
        request.setParams("sport_type", seasonobject.getString("sports"));
        request.setParams("stake", "super");


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog loadingDialog) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SafeJSONObject jSon = new SafeJSONObject(result);
                if (jSon.getInt("code") == 1) {
                    // Each element needs an "index" and may carry a "top_user" object.
                    SafeJSONArray jSonData = jSon.getJSONArray("ranks");
                    if (jSonData != null) {
                        setupRecyclerViewEachRound();
                        _adapter.setItemsData(jSonData);
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, String error, Dialog loadingDialog) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
