/*
 * Shows the user's past tournaments for one history tab as a vertical list. The first row is a
 * horizontal sports filter, and the other rows are headings, tournament entries and see-all links.
 * On each resume, and on each toggle of a sport in the filter, getList builds a request from the
 * selected sports, the saved sort and filter preferences and the tab's day range. It then replaces
 * the list data with the server's answer. Clicks from the list rows and from the sport filter all
 * arrive at onClick, which either updates the filter or opens a detail or see-all screen.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.Logger;
import com.jaldera.ActivityMyJaldera;
import com.jaldera.ActivityMyJalderaFinished;
import com.jaldera.ActivitySeeAllTournaments;
import com.jaldera.adapters.MyHistoryTournamentVH;
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.adapters.SportsIconHeader;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;

public class HistoryFragment extends BaseFragment {

    /**
     * Main list adapter: row 0 is the filter header, and data rows follow it.
     */
    private RecyclerViewAdapter _adapter;
    /**
     * Created the first time the header row binds, so it stays null until then, and getList sends
     * no sports selection while it is null.
     */
    private RecyclerViewSports _adapterSports;
    /**
     * Page index read from the arguments; getList turns it into from_day, and the see-all screen
     * receives it as an extra.
     */
    private int viewPagerPosition;

    public static final HistoryFragment newInstance(final int viewPagerPosition) {
        final HistoryFragment fragment = new HistoryFragment();
        // The page index is kept in the arguments so that setVariables can read it back.
        final Bundle bundle = new Bundle(1);
        bundle.putInt("viewPagerPosition", viewPagerPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_history;
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setListeners(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from a detail or see-all screen, or changing the
        // saved filters, shows fresh data.
        getList();

    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setVariables(View view) {

        // Read before the list is built; getList and the see-all click both depend on it.
        viewPagerPosition = getArguments().getInt("viewPagerPosition");
        setupRecyclerView();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_status:

                // The status button's parent view carries the row holder as its tag. The adapter
                // position still counts the header row, and the overridden getItem subtracts one
                // to reach the data item.
                AdapterViewHolder holder = (AdapterViewHolder) ((View) view.getParent()).getTag();
                final SafeJSONObject jSon = _adapter.getItem(holder.getAdapterPosition());
                Log.e("jSon", "jSon = " + jSon);
                // Sends the bet id from the nested my_bet object, the tournament id and the whole
                // tournament JSON as text to the finished-tournament screen.
                getParentActivity().startActivity(new Intent(getActivity(), ActivityMyJalderaFinished.class)
                        .putExtra("bet_id", jSon.getJSONObject("my_bet").getString("id"))
                        .putExtra("tournament_id", jSon.getString("id"))
                        .putExtra("user", jSon.toString())
                        .putExtra("status","status")
                        .putExtra("fragment" , "history"));

                break;

            case R.id.LayoutCircle:

                // The clicked circle belongs to the filter's own adapter, so both its holder and
                // its item come from _adapterSports rather than from _adapter.
                AdapterViewHolder holderSports = (AdapterViewHolder) _adapterSports.getViewHolder(view, R.id.layout_sport);
                SafeJSONObject jSonSports = (SafeJSONObject) _adapterSports.getItem(holderSports.getAdapterPosition());

                // Flips the sport's isSelected flag in place and sets the border to match: red
                // when selected, white when not.
                if (jSonSports.getBoolean("isSelected")) {
                    jSonSports.putBoolean("isSelected", false);
                    holderSports.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    jSonSports.putBoolean("isSelected", true);
                    holderSports.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                }

                // Reloads at once; getList reads the updated flags through
                // _adapterSports.getallItems().
                getList();

                break;

            case R.id.layoutSeeAll:

                AdapterViewHolder seeHolder = (AdapterViewHolder) _adapter.getViewHolder(view, R.id.layoutSeeAll);
                // The see-all row supplies the sport key, its total count and its display name for
                // the next screen.
                SafeJSONObject seeJSon = _adapter.getItem(seeHolder.getAdapterPosition());

                getParentActivity().startActivity(new Intent(getActivity(), ActivitySeeAllTournaments.class)
                        .putExtra("active", "0")
                        .putExtra("sports", seeJSon.getString("sports"))
                        .putExtra("total", seeJSon.getInt("total"))
                        .putExtra("sportsName", seeJSon.getString("sportsName"))
                        .putExtra("viewPagerPosition", viewPagerPosition));

                break;
        }
    }

    private ActivityMyJaldera getParentActivity() {

        return (ActivityMyJaldera) getActivity();
    }

    private void setupRecyclerView() {

        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera) {

            // VIEW_TYPE_SPORTS is also compared against the position, because only row 0 is the
            // filter header.
            private final int VIEW_TYPE_SPORTS = 0;
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ITEM = 2;
            private final int VIEW_TYPE_SEE_ALL = 3;

            @Override
            public int getItemViewType(int position) {

                // Position 0 is always the header. Other rows are typed by the data item's
                // sportsType: 1 is a heading, 3 is see-all and any other value is a tournament
                // entry. For example, data [heading, entry, see-all] gives types 0, 1, 2 and 3 for
                // positions 0 to 3.
                if (position == VIEW_TYPE_SPORTS)
                    return VIEW_TYPE_SPORTS;
                else if (getItem(position).getInt("sportsType") == 1)
                    return VIEW_TYPE_HEADING;
                else if (getItem(position).getInt("sportsType") == 3)
                    return VIEW_TYPE_SEE_ALL;
                else
                    return VIEW_TYPE_ITEM;
            }

            // Row 0 is the sports filter, so data items are shifted by one
            @Override public SafeJSONObject getItem(int position) {
                return super.getItem(position - 1);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // getItemViewType only returns these four types, so the final fallback branch is
                // not reached.
                if (viewType == VIEW_TYPE_SPORTS) {
                    View scrollableView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_layout, parent, false);
                    return new AdapterViewHolder(scrollableView);
                } else if (viewType == VIEW_TYPE_HEADING) {
                    View scrollableView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(scrollableView);

                } else if (viewType == VIEW_TYPE_SEE_ALL) {
                    View scrollableView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_see_all, parent, false);
                    return new AdapterViewHolder(scrollableView);
                } else if (viewType == VIEW_TYPE_ITEM) {

                    View scrollableView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_jaldera, parent, false);
                    return new MyHistoryTournamentVH(scrollableView);
                } else
                    return new AdapterViewHolder(null);

            }

            @Override
            public int getItemCount() {
                // Adds one row for the filter header, so an empty data array still shows the
                // filter with a count of 1. With three data items the count is 4, and positions 1
                // to 3 map to data indexes 0 to 2.
                return super.getItemCount() + 1;

            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                // Binding dispatches on the same type check. The header row only attaches the
                // filter adapter, while the data rows read the shifted getItem(position).
                if (getItemViewType(position) == VIEW_TYPE_SPORTS) {
                    setupRecyclerViewSports((AdapterViewHolder) holder);
                } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    ((MyHistoryTournamentVH) holder).bindView(getItem(position), mListener);
                } else if (getItemViewType(position) == VIEW_TYPE_HEADING) {
                    SafeJSONObject sp = getItem(position);
                    SportsIconHeader sportsViewHolder = (SportsIconHeader) holder;
                    sportsViewHolder.bindViewHolder(sp);

                } else {
                    SafeJSONObject _jSon = getItem(position);
                    AdapterViewHolder seeAllholder = (AdapterViewHolder) holder;
                    // Builds the label from the see_all string, the sport name and the total. For
                    // example, sportsName Tennis with total 12 gives the see_all text followed by
                    // Tennis (12).
                    String seeAll = ctx.getResources().getString(R.string.see_all) + " " + _jSon.getString("sportsName");
                    seeAll = seeAll + " (" + _jSon.getInt("total") + ")";
                    seeAllholder.getTextView(R.id.txtSeeAll).setText(seeAll);
                    seeAllholder.getTextView(R.id.txtSeeAll).setTextColor(ContextCompat.getColor(ctx, R.color.color_red));
                    // The whole row takes mListener as its click handler.
                    seeAllholder.itemView.setOnClickListener(mListener);

                }
            }

            private void setupRecyclerViewSports(AdapterViewHolder holder) {

                // Built once and kept across header rebinds, so the sport selections stay in the
                // same objects when the header scrolls away and back.
                if (_adapterSports == null) {
                    _adapterSports = new RecyclerViewSports(HistoryFragment.this.getActivity(), R.layout.adapter_sports_filter);
                    // Routes the filter's clicks to this fragment's onClick.
                    _adapterSports.setOnClickListener(HistoryFragment.this);
                    _adapterSports.setmList(_adapterSports.getSportsList());
                }
                // a new header (the fragment's view made anew, or another holder) takes the kept adapter too
                if (holder.getRecyclerView(R.id.recyclerView_sport).getAdapter() != _adapterSports)
                    holder.getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
            }
        };

        // Starts empty, so only the header row shows until getList's response arrives.
        SafeJSONArray array = new SafeJSONArray();

        _adapter.setItemsData(array);
        _adapter.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException thrown during layout is caught and ignored, so the
                // layout pass returns instead of propagating it.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        };
        getRecyclerView(R.id.recyclerView).setLayoutManager(llm);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(itemDecoration);

        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    private String getFromDay() {
        // Maps the page index to the from_day parameter: 0 gives week and 1 gives last_week. Any
        // other index, such as the third tab at 2, gives an empty string.
        if (viewPagerPosition == 0) {
            return "week";
        } else if (viewPagerPosition == 1) {
            return "last_week";
        } else {
            return "";
        }
    }

    private void getList() {
        final ExtraSportRequest request = new ExtraSportRequest(getActivity(), APIs.URL_USER_TOURNAMENT);

        Logger.debug(" <=> " + viewPagerPosition);
        Logger.debug("activityName: " + "ActivityMyJaldera");

        // Sort, filter, battle and buy-level choices come from shared preferences under keys
        // ending in ActivityMyJaldera, so every history tab reads the same saved choices.
        String sortBy = AppPreferences.getSharedPreferencesString(getActivity(), "sortByObj_" + "ActivityMyJaldera");
        String filter = AppPreferences.getSharedPreferencesString(getActivity(), "filterObj_" + "ActivityMyJaldera");
        String battle = AppPreferences.getSharedPreferencesString(getActivity(), "battleObj_" + "ActivityMyJaldera");
        String buyLevel = AppPreferences.getSharedPreferencesString(getActivity(), "buyLevel_" + "ActivityMyJaldera");
        String from_day = getFromDay();

        // Passes the full sports list with its isSelected flags, or null when the filter adapter
        // has not been created yet.
        request.setExtraSportParam(_adapterSports == null ? null : _adapterSports.getallItems(), sortBy, filter, battle, buyLevel);

        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));


        // Fixed parameters: active is 0, the same value the see-all screen receives, and esports
        // is 1.
        request.setParams("active", "0");

        request.setParams("esports", "1");

        request.setParams("from_day", from_day);
        request.executeString(new AsyncTaskCallBack() {

            @Override
            public void onRequestComplete(final String result, Dialog progressDialog) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                Logger.debug("--- " + result);

                // The response's tournaments object is turned by getHistoryArray2 into the row
                // array that the adapter shows.
                final SafeJSONObject jSon = new SafeJSONObject(result).getJSONObject("tournaments");
                SafeJSONArray array = request.getHistoryArray2(jSon);

                try {
                    // A null or empty result, or any exception while applying it, sets an empty
                    // array, so the list falls back to the filter header alone.
                    if (array != null && array.length() > 0) {
                        Logger.debug("+viewPagerPosition <=> (" + array.length() + ")");

                        _adapter.setItemsData(array);
                        _adapter.notifyDataSetChanged();
                    } else {
                        SafeJSONArray emptyArray = new SafeJSONArray();
                        _adapter.setItemsData(emptyArray);
                        _adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    SafeJSONArray emptyArray = new SafeJSONArray();
                    _adapter.setItemsData(emptyArray);
                    _adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(int responseCode, final String responseStr, Dialog progressDialog) {
                // On error only the progress dialog is closed, and the list keeps whatever data it
                // showed before.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

        });
    }
}
