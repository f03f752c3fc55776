/*
 * Shows a list of tournaments fetched from the invited-list web service, narrowed by a horizontal
 * strip of selectable sports and by sort and filter choices saved in shared preferences under this
 * activity's name. The setup hooks set the GMT format and header, build the sports adapter and the
 * tournament adapter, and wire the back and filter buttons. getList reads the sports adapter, so
 * setContents must have run before onResume triggers the first fetch. Each sport toggle fetches
 * again. Each response replaces the adapter's rows and rewrites the sub-header count. Tapping a
 * tournament row opens ActivityLobby.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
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
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.adapters.SportsIconHeader;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ActivityInvitedJaldeRa extends TransitionActivity implements View.OnClickListener {

    /**
     * Replaced by the "tournaments" object of each successful response.
     */
    SafeJSONObject tournaments = new SafeJSONObject();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RecyclerViewSports _adapterSports;
    private RecyclerViewAdapter _adapter;

    private String page_title;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_sit_n_go;
    }

    @Override
    protected void setVariables() {
        // Any date parsed or printed through format is read as GMT, not the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        setupTopBarLayout();
    }

    @Override
    protected void setContents() {
        setupRecyclerViewSports();
        setupRecyclerView();
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_filter:
                startActivity(new Intent(this, ActivityFilters.class)
                        .putExtra("activityName", "ActivityInvitedJaldeRa")
                );
            break;
            case R.id.LayoutCircle:
                // Toggling a sport flips its "isSelected" flag in the adapter's own item, so the
                // next getList sends the updated flags through getallItems. The red border marks a
                // selected sport and the white border an unselected one.
                AdapterViewHolder holder = (AdapterViewHolder) _adapterSports.getViewHolder(v, R.id.layout_sport);
                SafeJSONObject sport = (SafeJSONObject) _adapterSports.getItem(holder.getAdapterPosition());
                if (sport.getBoolean("isSelected")) {
                    sport.putBoolean("isSelected", false);
                    holder.getRelativeLayout(R.id.LayoutCircle)
                            .setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    sport.putBoolean("isSelected", true);
                    holder.getRelativeLayout(R.id.LayoutCircle)
                            .setBackgroundResource(R.drawable.circle_red_border_shape);
                }
                getList();
            break;
            case R.id.img_back:
                finish();
                break;

            case R.id.layoutOverview:
                // The tapped row's tag is read as its view holder; getAdapterPosition gives the
                // row's position at tap time, used to fetch its JSON.
                RecyclerView.ViewHolder current_holder = (RecyclerView.ViewHolder) v.getTag();
                int position = current_holder.getAdapterPosition();
                SafeJSONObject obj = _adapter.getItem(position);

                boolean isJoined = obj.getBoolean("public_joined");
                String private_string = obj.getString("private_id");
                // Saved in preferences rather than passed as an extra, so "isJoined" keeps the
                // last tapped tournament's value until another tap overwrites it.
                AppPreferences.setSharedPreferencesBoolean(this, "isJoined", isJoined);
                Intent intent = new Intent(this, ActivityLobby.class).putExtra("tournament_id", obj.getString("id"));

                // An empty "private_id" adds no extra at all, so the lobby sees a missing extra
                // rather than an empty string for public tournaments.
                if(!private_string.isEmpty())
                    intent.putExtra("private_id", private_string);

                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up filter changes made in ActivityFilters, which was
        // opened with the same "ActivityInvitedJaldeRa" name.
        getList();
        if (UIUtils.isFilter(getActivity(), "ActivityInvitedJaldeRa")) {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        } else
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
    }

    protected void setupTopBarLayout() {
        getImageView(R.id.img_filter).setVisibility(View.VISIBLE);
        String sit_n_go_title = getString(R.string.oddsbattles_sit_n_gos);
        page_title = getIntent().getStringExtra("page_title");

        getTextView(R.id.tv_header).setText(page_title);
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
        // The count starts at 0 and is replaced with the server's "length" once getList completes.
        Integer size = 0;

        // The sit-n-go wording is used only when page_title equals that resource string; a missing
        // "page_title" extra gives null, which fails equals and falls to the invitations wording.
        if (sit_n_go_title.equals(page_title))
            getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_sit_n_gos, size));
        else
            getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_invitations, size));
    }

    //region RECYCLER VIEW STUFF

    private void setupRecyclerViewSports() {
        _adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
        _adapterSports.setOnClickListener(this);
        _adapterSports.setmList(_adapterSports.getSportsList());
        getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
    }

    private void setupRecyclerView() {
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournaments_overview) {

            // Rows whose "sportsType" is 1 become sport headings; every other value, including a
            // missing one read as 0, becomes a tournament row.
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ITEM = 2;

            @Override
            public int getItemViewType(int position) {
                SafeJSONObject obj = getItem(position);
                if (obj.getInt("sportsType") == 1)
                    return VIEW_TYPE_HEADING;
                else
                    return VIEW_TYPE_ITEM;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_HEADING) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_overview, parent, false);
                    return new AdapterViewHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                SafeJSONObject jSon = getItem(position);
                Log.e("jSon", "jSon = " + jSon);
                if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    AdapterViewHolder view = (AdapterViewHolder) holder;
                    Log.e("json", "json = " + jSon);
                    view.getTextView(R.id.textview_Enrolled).setText(getString(R.string.enrolled));
                    view.getTextView(R.id.textview_enrollValue).setText(jSon.getString("enrolled_count"));
                    view.getTextView(R.id.textview_name).setText(jSon.getInt("number") + " - " + jSon.getString("name_en"));
                    // The second figure is a tenth of the buy-in: buy_in_points 50 gives
                    // formatDouble(50) + " + " + formatDouble(5.0).
                    view.getTextView(R.id.textview_price).setText(GeneralUtils.formatDouble(jSon.getDouble("buy_in_points")) + " + " + GeneralUtils.formatDouble(jSon.getDouble("buy_in_points") * 0.10));

                    // txtPrivate is shown when "public_joined" is true and hidden otherwise,
                    // because recycled rows keep the visibility of their previous binding.
                    if(jSon.getBoolean("public_joined"))
                        view.getTextView(R.id.txtPrivate).setVisibility(View.VISIBLE);
                    else
                        view.getTextView(R.id.txtPrivate).setVisibility(View.GONE);


                    String starting_date = jSon.getString("start_time");
                    view.getTextView(R.id.textview_date).setText(DateUtility.setDate(starting_date));
                    view.getTextView(R.id.textview_date).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
                    holder.itemView.setOnClickListener(mListener);
                } else {
                    // Heading rows are bound entirely by SportsIconHeader from the row's JSON.
                    SportsIconHeader header = (SportsIconHeader) holder;
                    header.bindViewHolder(jSon);
                }
            }
        };
        // The list starts empty until the first response arrives.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(layoutManager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(itemDecor);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    //endregion

    //region Webservice Calls
    private void getList() {
        // A new request is built on each call, carrying the stored email and password plus the
        // current filter state.
        ExtraSportRequest request = new ExtraSportRequest(this, APIs.URL_INVITED_LIST);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));

        // These parameters are used for filter condition

        String activityName = getClass().getSimpleName();
        Logger.debug("activityName: " + activityName);
        String sortByObj = AppPreferences.getSharedPreferencesString(this, "sortByObj_" + activityName);
        String filterObj = AppPreferences.getSharedPreferencesString(this, "filterObj_" + activityName);
        String battleObj = AppPreferences.getSharedPreferencesString(this, "battleObj_" + activityName);
        String buyLevel = AppPreferences.getSharedPreferencesString(this, "buyLevel_" + activityName);

        // The full sports list goes along with its "isSelected" flags, together with the four
        // stored filter strings.
        request.setExtraSportParam(_adapterSports.getallItems(), sortByObj, filterObj, battleObj, buyLevel);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                Log.e("response", "response--- " + result);

                SafeJSONObject response = new SafeJSONObject(result);
                tournaments = response.getJSONObject("tournaments");
                SafeJSONObject meta = new SafeJSONObject();
                // meta starts empty and is read back for "length" after getArray, which also
                // returns the rows to show.
                SafeJSONArray array = ExtraSportRequest.getArray(tournaments, meta);

                int size = meta.getInt("length");

                // A null array leaves the previous rows on screen, while the sub-header count
                // below is still updated.
                if(array!=null){
                    _adapter.setItemsData(array);
                    _adapter.notifyDataSetChanged();
                }

                if (getString(R.string.oddsbattles_sit_n_gos).equals(page_title))
                    getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_sit_n_gos, size));
                else
                    getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_invitations, size));
            }

            @Override
            public void onRequestError(int requestCode, String error, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }
    //endregion

}
