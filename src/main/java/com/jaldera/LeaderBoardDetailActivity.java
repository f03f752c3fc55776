/*
 * Shows one sport's leaderboard for a stake and time period passed in as intent extras.
 * setVariables sets the header from those extras, builds the adapter and then requests the list,
 * so the response callback finds adapterMain in place. The response is flattened into one header
 * row followed by ranked player rows. Each row is tagged with a "type" key that getItemViewType
 * reads to choose the heading or player layout.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class LeaderBoardDetailActivity extends TransitionActivity implements View.OnClickListener {
    private RecyclerViewAdapter adapterMain;

    @Override
    protected void setVariables() {
        // The invite-friends layout is reused here, so its invitation button is hidden and the
        // sub-header is shown.
        getButton(R.id.btn_send_invitation).setVisibility(View.GONE);
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
        getTextView(R.id.tv_header).setText(getResources().getString(R.string.leader_board));
        getTextView(R.id.tv_sub_header).setText(getSubTitle());
        // The adapter must exist before getList runs, because getList's callback fills it.
        setupRecyclerView();
        getList();
    }

    @Override
    protected void setActions() {
        getImageView(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_invite_friends;
    }

    @Override
    protected void setContents() {

    }

    private void setupRecyclerView() {
        adapterMain = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera_result_child) {
            // View type ids local to this adapter; both kinds are bound through AdapterViewHolder.
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ITEM = 2;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView;
                // Only the layout differs per type; both types use the same holder class.
                if (viewType == VIEW_TYPE_ITEM) {
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.adapter_my_jaldera_result_child, parent, false);

                } else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tourment_heading_with_point, parent, false);
                }

                return new AdapterViewHolder(itemView);
            }

            @Override
            public int getItemViewType(int position) {
                SafeJSONObject item = getItem(position);
                Logger.debug("object getItemViewType " + item);
                // Matches "header" ignoring case. getList sets "type" on every row, so each row
                // reaches one of the two layouts.
                if (item.getString("type").equalsIgnoreCase("header")) {
                    return VIEW_TYPE_HEADING;
                }
                return VIEW_TYPE_ITEM;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SafeJSONObject object = getItem(position);

                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                Log.e("json", "json = " + object);
                Logger.debug("json = " + object);
                if (getItemViewType(position) == VIEW_TYPE_HEADING) {

                    // The heading icon comes from the sport_icon extra, falling back to soccer_red
                    // when the extra is absent.
                    viewHolder.getImageView(R.id.imgSport).setImageResource(getIntent().getIntExtra("sport_icon", R.drawable.soccer_red));
                    // For example, name soccer with a count of 3 gives "soccer(3)".
                    viewHolder.getTextView(R.id.txtSportsName).setText(object.getString("name") + "(" + object.getString("count") + ")");
                } else {
                    // Profile images load with a circular crop and show the placeholder until they
                    // arrive.
                    Glide.with(getActivity())
                            .load(object.getString("image"))
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(R.drawable.placeholder))
                            .into(viewHolder.getImageView(R.id.imgProfile));
                    viewHolder.getTextView(R.id.txtPlayer).setText(object.getString("name"));
                    // Points show two decimals in the default locale; for example, 12.5 becomes
                    // "12.50".
                    viewHolder.getTextView(R.id.txtPoints).setText(String.format("%.2f", object.getDouble("points")));
                    viewHolder.getTextView(R.id.txtRank).setText(object.getString("rank"));
                }
            }
        };

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManager);
        getRecyclerView(R.id.recyclerView).setAdapter(adapterMain);

    }

    private String getSubTitle() {
        String fromDay = getFromDay();
        String stake = getIntent().getStringExtra("stake");
        // Upper-cases only the first letter, so "high" becomes "High"; the stake extra must be
        // present and non-empty.
        String s = stake.substring(0, 1).toUpperCase() + stake.substring(1);
        return getResources().getString(R.string.short_stock, s, fromDay);
    }

    private String getFromDay() {
        // Maps the period code to a label, and the from_day extra must be present. Any code
        // outside the five listed ones, not only last_year, shows "Last Year".
        String from_day = getIntent().getStringExtra("from_day");
        if (from_day.equals("week"))
            return "This Week";
        else if (from_day.equals("month"))
            return "This Month";
        else if (from_day.equals("year"))
            return "This Year";

        else if (from_day.equals("last_week"))
            return "Last Week";
        else if (from_day.equals("last_month"))
            return "Last Month";
        else
            return "Last Year";
    }

    private void getList() {
        Request request = new Request(getActivity(), APIs.URL_LEADERBOARD_LIST);
        // The same extras that built the sub-header are sent as request parameters.
        String from_day = getIntent().getStringExtra("from_day");
        String stake = getIntent().getStringExtra("stake");
        String sport_type = getIntent().getStringExtra("sport_type");
        request.setParams("stake", stake);
        request.setParams("from_day", from_day);
        request.setParams("sport_type", sport_type);

        request.setParams("esports", "1");
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("--- " + response);
                Log.e("--- response  ---", response);

                SafeJSONObject obj = new SafeJSONObject(response).getJSONObject("data");
                final SafeJSONArray mainList = new SafeJSONArray();

                // The rows sit under data, then the sport_type key, then results, then the stake
                // key, so sport_type and stake must match the response's keys.
                SafeJSONArray obj2 = obj.getJSONObject(sport_type).getJSONObject("results").getJSONArray(stake);

                // one header row for the sport, followed by its ranked entries
                if (obj2 != null && obj2.length() > 0) {
                    SafeJSONObject header = new SafeJSONObject();
                    header.putString("type", "header");
                    // resIcon is stored on the header row, but onBindViewHolder takes the heading
                    // icon from the intent.
                    header.putInt("resIcon", R.drawable.soccer_red);
                    header.putString("name", sport_type);
                    // count is the number of returned rows, which the heading shows as
                    // name(count).
                    header.putInt("count", obj2.length());
                    mainList.addJSONObject(header);
                    for (int i = 0; i < obj2.length(); i++) {
                        SafeJSONObject row = obj2.getJSONObject(i);
                        // Each server row is tagged "item" in place before it is appended after
                        // the header.
                        row.putString("type", "item");
                        mainList.addJSONObject(row);
                    }
                }

                // With no rows the list is set empty, clearing anything shown before.
                adapterMain.setItemsData(mainList);
                adapterMain.notifyDataSetChanged();
                Logger.debug("adapterMain " + adapterMain.getallItems());

            }

            @Override
            public void onRequestError(int status, String message, Dialog dialog) {
                // Errors only close the dialog; the list keeps its current content.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
}
