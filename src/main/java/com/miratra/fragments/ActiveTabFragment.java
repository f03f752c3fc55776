/*
 * Shows the user's active tournaments in a vertical list whose first row is a horizontal strip of
 * sport filters. BaseFragment's onViewCreated calls setVariables, which builds the list adapter.
 * onResume and every tap on a sport circle call getList, which posts a request and puts the
 * returned tournaments into that adapter. The main adapter reserves position 0 for the strip, so
 * each of its positions is one ahead of the data index. The strip's adapter is created when that
 * row is first bound; it is kept in a field so getList can send its items, with their isSelected
 * flags, as the sport filter.
 */
package com.miratra.fragments;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.jaldera.adapters.MyActiveTournamentVH;
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.adapters.SportsIconHeader;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;

import java.text.SimpleDateFormat;

public class ActiveTabFragment extends BaseFragment {

    /**
     * List adapter set up once in setupRecyclerView. Its getItem is overridden to take list
     * positions, not data indexes.
     */
    private RecyclerViewAdapter _adapter;
    /**
     * Stays null until the strip row is first bound, and getList checks for that.
     */
    private RecyclerViewSports _adapterSports;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void setVariables(View view) {
        setupRecyclerView();
    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setListeners(View view) {

    }

    /**
     * Gets clicks from both adapters, because setupRecyclerView registers this fragment as the
     * listener on each.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LayoutCircle:
                // The sports adapter finds the holder for the tapped circle. Its own getItem takes
                // the holder position directly, with no shift.
                AdapterViewHolder holder = (AdapterViewHolder) _adapterSports.getViewHolder(v, R.id.layout_sport);
                SafeJSONObject obj = (SafeJSONObject) _adapterSports.getItem(holder.getAdapterPosition());
                if (obj.getBoolean("isSelected")) {
                    obj.putBoolean("isSelected", false);
                    holder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    obj.putBoolean("isSelected", true);
                    holder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                }
                // Fetches the list again so the new selection is sent as a filter.
                getList();
                break;
            case R.id.btn_status:
                View view = (View) v.getParent();
                // The button's parent row carries its holder as a tag. The overridden getItem
                // subtracts one from the position, so row 3 reads data index 2.
                AdapterViewHolder holder12 = (AdapterViewHolder) view.getTag();
                SafeJSONObject obje = _adapter.getItem(holder12.getAdapterPosition());
                getParentActivity().startActivity(new Intent(getActivity(), ActivityMyJalderaFinished.class).putExtra("tournament_id", obje.getString("id")).putExtra("bet_id", obje.getJSONObject("my_bet").getString("id")).putExtra("status", "status").putExtra("fragment", "active"));
                break;
            case R.id.btn_share:
                View viewParent = (View) v.getParent();
                MyActiveTournamentVH holder1 = (MyActiveTournamentVH) viewParent.getTag();
                holder1.share(_adapter.getItem(holder1.getAdapterPosition()));
                break;
        }
    }
    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_history;
    }

    private ActivityMyJaldera getParentActivity() {
        return (ActivityMyJaldera) getActivity();
    }

    private void setupRecyclerView() {
        // Positions and view types for data [heading, tournament]: 0 is the strip, 1 the heading
        // and 2 the tournament.
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera) {
            private final int VIEW_TYPE_SPORTS =0;
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ITEM = 2;

            @Override
            public int getItemViewType(int position) {
                // Position 0 is checked before any item is read, because getItem(0) would ask the
                // base adapter for index -1.
                if (position == 0) {
                    return VIEW_TYPE_SPORTS;
                } else if (getItem(position).getInt("sportsType") == 1) {
                    return VIEW_TYPE_HEADING;
                } else  {
                    return VIEW_TYPE_ITEM;
                }
            }

            @Override
            public SafeJSONObject getItem(int position) {
                return super.getItem(position - 1);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if(viewType == VIEW_TYPE_SPORTS) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_layout, parent, false);
                    return new AdapterViewHolder(view);

                } else if(viewType == VIEW_TYPE_HEADING) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(view);

                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_jaldera, parent, false);
                    return new MyActiveTournamentVH(view);
                }
            }

            // With no data the count is 1, so the filter strip still shows on an empty list.
            @Override
            public int getItemCount() {
                // 1 for header view
                return super.getItemCount() + 1;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (getItemViewType(position) == VIEW_TYPE_SPORTS) {
                    setupRecyclerViewSports((AdapterViewHolder) holder);
                } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    ((MyActiveTournamentVH) holder).bindView(getItem(position), mListener);
                } else if (getItemViewType(position) == VIEW_TYPE_HEADING) {
                    SafeJSONObject obj = getItem(position);
                    ((SportsIconHeader) holder).bindViewHolder(obj);
                }
            }

            private void setupRecyclerViewSports(AdapterViewHolder holder) {
                // Built once, so the isSelected flags on its items outlive rebinding of the strip
                // row and are what getList sends.
                if (_adapterSports == null) {
                    _adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
                    _adapterSports.setOnClickListener(ActiveTabFragment.this);
                    _adapterSports.setmList(_adapterSports.getSportsList());
                }
                // a new header (the fragment's view made anew, or another holder) takes the kept adapter too
                if (holder.getRecyclerView(R.id.recyclerView_sport).getAdapter() != _adapterSports)
                    holder.getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
            }
        };

        // Starts empty, so only the strip shows until the first response arrives.
        SafeJSONArray response = new SafeJSONArray();
        _adapter.setItemsData(response);

        _adapter.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {

                }
            }
        };
        getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(mDividerItemDecoration);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    private Runnable task = new Runnable() {
        public void run() {
            if(getActivity() != null) {
                _adapter.setItemsData(new SafeJSONArray());
                getList();
            }
        }
    };

    private void getList() {
        final ExtraSportRequest request = new ExtraSportRequest(getActivity(), APIs.URL_USER_TOURNAMENT);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("active", "1");
        request.setParams("esports", "1");

        // The name is fixed, so the sort, filter and bet settings are read from preference keys
        // that end in "ActivityMyJaldera".
        String activityName = "ActivityMyJaldera";
        Logger.debug("activityName: " + activityName);
        String sortByObj = AppPreferences.getSharedPreferencesString(getActivity(), "sortByObj_" + activityName);
        String filterObj = AppPreferences.getSharedPreferencesString(getActivity(), "filterObj_" + activityName);
        String bettingObj = AppPreferences.getSharedPreferencesString(getActivity(), "battleObj_" + activityName);
        String buyLevel = AppPreferences.getSharedPreferencesString(getActivity(), "buyLevel_" + activityName);

        // Passes null for the sports list if the strip has not yet been bound.
        request.setExtraSportParam(_adapterSports == null ? null : _adapterSports.getallItems(), sortByObj, filterObj, bettingObj, buyLevel);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                SafeJSONObject jObj = new SafeJSONObject(response);
                // The tournament arrays are read from the "tournaments" object of the response.
                SafeJSONObject obj = jObj.getJSONObject("tournaments");

                SafeJSONArray dataArray = request.getActiveArray2(obj);

                // A response that arrives after the fragment has left its activity is dropped
                // without touching the adapter.
                if (getActivity() != null) {
                    try {
                        // A null or empty result, or any exception while setting the data, leaves
                        // an empty list, so only the strip remains.
                        if (dataArray != null && dataArray.length() > 0) {
                            _adapter.setItemsData(dataArray);
                            _adapter.notifyDataSetChanged();
                        } else {
                            _adapter.setItemsData(new SafeJSONArray());
                            _adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        _adapter.setItemsData(new SafeJSONArray());
                        _adapter.notifyDataSetChanged();
                    }
                }

            }

            // On error only the dialog is dismissed, and the list keeps what it showed before.
            @Override
            public void onRequestError(int requestCode, String errorMessage, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each return to the fragment fetches the list again, so changes made elsewhere show up.
        super.onResume();
        getList();
    }

}
