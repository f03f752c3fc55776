/*
 * Shows a leaderboard for one time period, chosen by the pager position passed to newInstance, and
 * filters it by stake with five buttons and by sport with a row of toggle chips. getList posts the
 * selected sports and the period to the leaderboard endpoint. Its callback rebuilds one row list
 * per stake: for each sport, a header row, that sport's player rows, then a see-all footer row.
 * Stake buttons only swap which prebuilt list the main adapter shows, while toggling a sport chip
 * changes selection flags in the sports adapter's items and fetches again. A footer tap opens the
 * detail activity.
 */
package com.miratra.fragments;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;
import com.jaldera.LeaderBoardDetailActivity;
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;

import java.util.List;

public class LeaderBoardFragment extends BaseFragment {
    /**
     * btn_Selected records the stake button last passed to changeDrawable, and the response
     * callback reads it to pick which rebuilt list to show.
     */
    private Button btn_Short, btn_Low, btn_Normal, btn_Big, btn_High, btn_Selected;
    private int viewPagerPosition;
    private RecyclerViewAdapter _adapter;
    private RecyclerViewSports _adapterSports;
    private RecyclerViewAdapter adapterMain;


    /**
     * Per-stake row lists, replaced wholesale by each successful response, so a refetch never
     * appends to old rows; they stay null until the first response arrives.
     */
    private SafeJSONArray arrayShort, arrayLow, arrayNormal, arrayBig, arrayHigh;

    /**
     * Stores the pager position in the arguments bundle, where setVariables reads it back to
     * choose the period.
     */
    public static LeaderBoardFragment newInstance(int position) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle b = new Bundle(1);
        b.putInt("viewPagerPosition", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutRecource() {
        return R.layout.leader_board_fragment;
    }

    /**
     * Order matters: the sports adapter must exist before getList reads its items, btn_Short must
     * be highlighted so btn_Selected is set, and adapterMain must exist before the response
     * callback fills it.
     */
    @Override
    protected void setVariables(View v) {
        viewPagerPosition = getArguments().getInt("viewPagerPosition");
        setupRecyclerViewSports();
        btn_Short = getButton(R.id.btn_Short);
        btn_Low = getButton(R.id.btn_Low);
        btn_Normal = getButton(R.id.btn_Normal);
        btn_Big = getButton(R.id.btn_Big);
        btn_High = getButton(R.id.btn_High);
        changeDrawable(btn_Short);
        setupRecyclerView();
        getList();
    }

    @Override
    protected void setVisibility(View v) {

    }

    @Override
    protected void setListeners(View v) {
        btn_Short.setOnClickListener(this);
        btn_Low.setOnClickListener(this);
        btn_Normal.setOnClickListener(this);
        btn_Big.setOnClickListener(this);
        btn_High.setOnClickListener(this);
    }

    @Override
    protected void setValues() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Stake buttons and the rows of both adapters all route their taps here, because every
        // listener registered in this fragment is the fragment itself.
        switch (v.getId()) {
            case R.id.btn_Short:
                // Swaps in the list already built for this stake without a new request, and
                // changeDrawable then remembers the choice for the next refresh.
                adapterMain.setItemsData(arrayShort);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain arrayShort " + arrayShort);
                changeDrawable(btn_Short);
                break;
            case R.id.btn_Low:
                adapterMain.setItemsData(arrayLow);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain arrayLow " + arrayLow);
                changeDrawable(btn_Low);
                break;
            case R.id.btn_Normal:
                adapterMain.setItemsData(arrayNormal);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain arrayNormal " + arrayNormal);
                changeDrawable(btn_Normal);
                break;
            case R.id.btn_Big:
                adapterMain.setItemsData(arrayBig);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain arrayBig " + arrayBig);
                changeDrawable(btn_Big);
                break;
            case R.id.btn_High:
                adapterMain.setItemsData(arrayHigh);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain arrayHigh " + arrayHigh);
                changeDrawable(btn_High);
                break;
            // A sport chip tap: flips that chip's isSelected flag, repairs the "all" chip's flag
            // so it stays consistent with the others, redraws the chips and reloads the
            // leaderboard with the new selection.
            case R.id.LayoutCircle: {
                AdapterViewHolder tmp = (AdapterViewHolder) _adapterSports.getViewHolder(v, R.id.layout_sport);
                SafeJSONObject json = (SafeJSONObject) _adapterSports.getItem(tmp.getAdapterPosition());
                if (json.getBoolean("isSelected")) {
                    json.putBoolean("isSelected", false);
                } else {
                    json.putBoolean("isSelected", true);
                }
                deselectInCaseOfSelectAllSportType(json);
                _adapterSports.notifyDataSetChanged();
                getList();
            }
            break;
            // A see-all footer tap: the footer row carries the sport_type, stake and from_day it
            // was built with, and these go to the detail screen together with the whole current
            // list serialized as a string and the sport's icon resource.
            case R.id.btn_see_all_players: {
                AdapterViewHolder tmp = (AdapterViewHolder) adapterMain.getViewHolder(v, R.id.layout_see_all_players);
                SafeJSONObject json = adapterMain.getItem(tmp.getAdapterPosition());
                Intent intent = new Intent(getActivity(), LeaderBoardDetailActivity.class)
                        .putExtra("adapter", adapterMain.getallItems().toString());
                Logger.debug("seeallplay: " + json);
                intent.putExtra("sport_icon", _adapterSports.getSportIconRes(json.getString("sport_type")));
                intent.putExtra("sport_type", json.getString("sport_type"));
                intent.putExtra("stake", json.getString("stake"));
                intent.putExtra("from_day", json.getString("from_day"));
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * Keeps index 0, the "all" chip inserted in setupRecyclerViewSports, consistent with the other
     * chips. Turning "all" on clears every other chip, and turning it off changes nothing else.
     * For any other chip, "all" is selected exactly when no other chip is left selected. For
     * example, if soccer was the only selected chip and is turned off, "all" turns back on.
     */
    private void deselectInCaseOfSelectAllSportType(SafeJSONObject json) {
        if (json.getString("sport").equalsIgnoreCase("all")) {
            if (json.getBoolean("isSelected")) {
                // Starts at 1 to skip the "all" entry itself.
                for (int i = 1; i < _adapterSports.getItemCount(); i++) {
                    SafeJSONObject json1 = (SafeJSONObject) _adapterSports.getItem(i);
                    json1.putBoolean("isSelected", false);
                }
            }
        } else {
            boolean isSelectedSomeThere = false;
            for (int i = 1; i < _adapterSports.getItemCount(); i++) {
                SafeJSONObject json1 = (SafeJSONObject) _adapterSports.getItem(i);
                if (json1.getBoolean("isSelected")) {
                    isSelectedSomeThere = true;
                }
            }
            SafeJSONObject json1 = (SafeJSONObject) _adapterSports.getItem(0);
            if (isSelectedSomeThere) {
                json1.putBoolean("isSelected", false);
            } else {
                json1.putBoolean("isSelected", true);
            }
        }
    }

    /**
     * Resets all five stake buttons to the dark background, then marks the given one with the
     * selector drawable, so exactly one button looks active.
     */
    public void changeDrawable(Button btn) {
        btn_Short.setBackground(getResources().getDrawable(R.drawable.button_dark_corner));
        btn_Low.setBackground(getResources().getDrawable(R.drawable.button_dark_corner));
        btn_Normal.setBackground(getResources().getDrawable(R.drawable.button_dark_corner));
        btn_Big.setBackground(getResources().getDrawable(R.drawable.button_dark_corner));
        btn_High.setBackground(getResources().getDrawable(R.drawable.button_dark_corner));
        btn.setBackground(getResources().getDrawable(R.drawable.button_selector));
        btn_Selected = btn;
    }

    /**
     * Takes the adapter's sport list and inserts a synthetic "all" entry at index 0, selected by
     * default; the loops in deselectInCaseOfSelectAllSportType depend on it staying at that index.
     */
    private void setupRecyclerViewSports() {
        _adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
        _adapterSports.setOnClickListener(this);
        List<SafeJSONObject> mList = _adapterSports.getSportsList();
        SafeJSONObject json = new SafeJSONObject();
        json.putInt("resIcon", R.drawable.all_red);
        json.putString("sport", "all");
        json.putBoolean("isSelected", true);
        mList.add(0, json);
        _adapterSports.setmList(mList);
        getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
    }

    private void setupRecyclerView() {
        // One adapter that renders three row kinds, chosen per item by its "type" key: header,
        // player item and see-all footer.
        adapterMain = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera_result_child) {
            private final int VIEW_TYPE_ITEM = 2;
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ALL_PLAYERS = 3;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view;
                // Layout follows the view type from getItemViewType; any type other than item or
                // heading gets the see-all footer layout.
                if (viewType == VIEW_TYPE_ITEM) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.adapter_my_jaldera_result_child, viewGroup, false);
                } else if (viewType == VIEW_TYPE_HEADING) {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.tourment_heading_with_point, viewGroup, false);
                } else {
                    view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.adapter_leader_board_see_all_players, viewGroup, false);
                }
                return new AdapterViewHolder(view);
            }

            @Override
            public int getItemViewType(int position) {
                // Rows built in getList are tagged "header", "item" or "seeallplayers"; any other
                // or missing type falls through to a player row.
                SafeJSONObject object = getItem(position);
                Logger.debug("object getItemViewType " + object);
                if (object.getString("type").equalsIgnoreCase("header")) {
                    return VIEW_TYPE_HEADING;// Item is Heading
                } else if (object.getString("type").equalsIgnoreCase("seeallplayers")) {
                    return VIEW_TYPE_ALL_PLAYERS;// Item is Footer
                } else
                    return VIEW_TYPE_ITEM;// Item is not Heading nor Footer
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                SafeJSONObject object = getItem(position);
                AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
                Log.e("json", "json = " + object);
                // Footer rows only attach the click listener, so the tap reaches the fragment's
                // onClick under btn_see_all_players.
                if (getItemViewType(position) == VIEW_TYPE_ALL_PLAYERS) {
                    Logger.debug("seeallplay: = " + object);
                    holder.itemView.findViewById(R.id.btn_see_all_players).setOnClickListener(mListener);
                } else if (getItemViewType(position) == VIEW_TYPE_HEADING) {
                    holder.getImageView(R.id.imgSport).setImageResource(object.getInt("resIcon"));
                    // Header text joins the sport key and the row count, for example "soccer(3)".
                    holder.getTextView(R.id.txtSportsName).setText(object.getString("name") + "(" + object.getString("count") + ")");
                } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    Glide.with(getActivity()).load(object.getString("image"))
                            .apply(new RequestOptions().
                                    circleCrop().placeholder(R.drawable.placeholder)).into(holder.getImageView(R.id.imgProfile));
                    holder.getTextView(R.id.txtPlayer).setText(object.getString("name"));
                    // Points are shown with two decimals in the default locale, for example 12.5
                    // becomes "12.50".
                    holder.getTextView(R.id.txtPoints).setText(String.format("%.2f", object.getDouble("points")));
                    holder.getTextView(R.id.txtRank).setText(object.getString("rank"));
                }
            }
        };

        adapterMain.setOnClickListener(this);
        LinearLayoutManager mLayoutManagerPrevious = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManagerPrevious);
        getRecyclerView(R.id.recyclerView).setAdapter(adapterMain);
    }

    /**
     * Sends the stored credentials, the period from getFromDay, the esports flag and the sports
     * adapter's items as the sport filter. The callback replaces all five stake lists and shows
     * the one matching btn_Selected.
     */
    private void getList() {
        final String link = APIs.URL_LEADERBOARD_LIST;
        final String from_day = getFromDay();
        final ExtraSportRequest request = new ExtraSportRequest(getActivity(), link);
        Logger.debug("activityName: " + "LeaderBoardFragment");
        // Guards the case where the sports adapter has not been created yet; setVariables creates
        // it before this call.
        request.setExtraSportParam(_adapterSports == null ? null : _adapterSports.getallItems()); // sports
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("from_day", from_day);
        request.setParams("esports", "1");
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressBar) {
                if (progressBar != null)
                    progressBar.dismiss();
                Logger.debug("--- 0 " + result);
                Log.e("--- response  ---", result);
                SafeJSONObject resultJson = new SafeJSONObject(result);
                // Expected shape: data, then a sport key, then "results", then a stake key holding
                // an array of player objects.
                SafeJSONObject keyJson = resultJson.getJSONObject("data");
                Logger.debug("--- a " + result);
                // The fixed order of sports sets the order of the sport groups within every stake
                // list; a stake with no matching branch in addObjectByStake, such as "super", is
                // dropped.
                String[] stakes = {"short", "low", "normal", "big", "high", "super"};
                String[] sports = {"esports", "soccer", "cricket", "american_football", "rugby", "tennis", "basketball"};
                Logger.debug("--- b " + result);
                arrayShort = new SafeJSONArray();
                arrayLow = new SafeJSONArray();
                arrayNormal = new SafeJSONArray();
                arrayBig = new SafeJSONArray();
                arrayHigh = new SafeJSONArray();
                for (int i1 = 0; i1 < sports.length; i1++) {
                    String sport = sports[i1];
                    if (keyJson.has(sport)) {
                        SafeJSONObject resultsJson = keyJson.getJSONObject(sport)
                                .getJSONObject("results");
                        for (int k1 = 0; k1 < stakes.length; k1++) {
                            String stake = stakes[k1];
                            if (resultsJson.has(stake)) {
                                SafeJSONArray values = resultsJson.getJSONArray(stake);
                                // Empty or missing stake arrays add no rows at all, so a sport
                                // with no players gets neither header nor footer. For example,
                                // three soccer players under "low" add a header with count 3, then
                                // three item rows, then one footer to arrayLow.
                                if (values != null && values.length() > 0) {
                                    SafeJSONObject header = new SafeJSONObject();
                                    header.putString("type", "header");
                                    header.putInt("resIcon", _adapterSports.getSportIconRes(sport));
                                    header.putString("name", sport);
                                    header.putInt("count", values.length());
                                    addObjectByStake(stake, header);
                                    for (int j = 0; j < values.length(); j++) {
                                        SafeJSONObject json1 = values.getJSONObject(j);
                                        // Tags each response object in place so getItemViewType
                                        // renders it as a player row.
                                        json1.putString("type", "item");
                                        addObjectByStake(stake, json1);
                                    }
                                    // The footer keeps the sport, stake and period of its group so
                                    // a see-all tap can open the detail screen for exactly that
                                    // group.
                                    SafeJSONObject json = new SafeJSONObject();
                                    json.putString("type", "seeallplayers");
                                    json.putString("sport_type", sport);
                                    json.putString("stake", stake);
                                    json.putString("from_day", from_day);
                                    addObjectByStake(stake, json);
                                }
                            }
                        }
                    }
                }
                Logger.debug("--- 7 ");
                // the new list of the stake whose button is selected
                adapterMain.setItemsData(btn_Selected == btn_Low ? arrayLow : btn_Selected == btn_Normal ? arrayNormal
                        : btn_Selected == btn_Big ? arrayBig : btn_Selected == btn_High ? arrayHigh : arrayShort);
                // Redraws after the list swap chosen above; when no button other than btn_Short is
                // selected, arrayShort is shown.
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain " + adapterMain.getallItems());
            }

            @Override
            public void onRequestError(int statusCode, String message, Dialog progressBar) {
                if (progressBar != null)
                    progressBar.dismiss();
            }
        });
    }

    /**
     * Routes a row to the list for its stake by exact, case-sensitive match; any other stake
     * string is ignored.
     */
    private void addObjectByStake(String stake, SafeJSONObject json) {
        if (stake.equals("short")) {
            arrayShort.addJSONObject(json);
        } else if (stake.equals("low")) {
            arrayLow.addJSONObject(json);
        } else if (stake.equals("normal")) {
            arrayNormal.addJSONObject(json);
        } else if (stake.equals("big")) {
            arrayBig.addJSONObject(json);
        } else if (stake.equals("high")) {
            arrayHigh.addJSONObject(json);
        }
    }

    /**
     * Maps pager positions 0 to 4 to week, month, year, last_week and last_month; every other
     * value, such as 5, gives last_year.
     */
    private String getFromDay() {
        String from_day;
        if (viewPagerPosition == 0) {
            from_day = "week";
        } else if (viewPagerPosition == 1) {
            from_day = "month";
        } else if (viewPagerPosition == 2) {
            from_day = "year";
        } else if (viewPagerPosition == 3) {
            from_day = "last_week";
        } else if (viewPagerPosition == 4) {
            from_day = "last_month";
        } else {
            from_day = "last_year";
        }
        return from_day;
    }
}
