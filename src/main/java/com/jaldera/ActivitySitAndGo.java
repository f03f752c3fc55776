/*
 * Lists sit-and-go tournaments from the tournament list endpoint, with a strip of sport filters
 * above them. getList runs each time the screen resumes and each time a sport circle is toggled.
 * It sends the stored sort, filter, battle and buy-level preferences along with the sport
 * selections. It then replaces the tournament adapter's data and the count in the sub-header.
 * Tapping a tournament row opens its lobby, and a share payload delivered through onNewIntent asks
 * for confirmation, requests a share code and hands a link to the system share chooser.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Const;
import com.miratra.utils.DateUtility;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.adapters.SportsIconHeader;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;
import com.jaldera.webservices.Request;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ActivitySitAndGo extends TransitionActivity implements View.OnClickListener {

    /**
     * Sport filter strip; its items carry the isSelected flags that getList sends with every
     * request.
     */
    RecyclerViewSports _adapterSports;
    /**
     * Latest tournaments object from the list response, replaced on each successful getList.
     */
    SafeJSONObject tournaments = new SafeJSONObject();
    /**
     * Tournament list adapter, mixing sport heading rows and tournament rows.
     */
    private RecyclerViewAdapter _adapter;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_sit_n_go;
    }

    @Override
    protected void setVariables() {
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
            case R.id.img_back:

                finish();

                break;
            case R.id.img_filter:
                // The filters screen opens with the battle-type option hidden and gets this
                // class's simple name, the same string getList and onResume use to look up the
                // stored filter state.
                startActivity(new Intent(this, ActivityFilters.class).putExtra("hide_battle_type", true).putExtra("activityName", "ActivitySitAndGo"));
                break;
            case R.id.LayoutCircle:
                // The tap lands on the circle, so the holder is found through the enclosing sport
                // layout to learn which sport was tapped.
                AdapterViewHolder adapterViewHolder = (AdapterViewHolder) _adapterSports.getViewHolder(v, R.id.layout_sport);
                int position = adapterViewHolder.getAdapterPosition();

                SafeJSONObject object = (SafeJSONObject) _adapterSports.getItem(position);
                boolean isSelected = object.getBoolean("isSelected");
                // Toggles the flag on the data item and repaints only this circle's border (red
                // when selected, white when not) instead of rebinding the strip.
                if (isSelected) {
                    object.putBoolean("isSelected", false);
                    adapterViewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    object.putBoolean("isSelected", true);
                    adapterViewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                }
                // Refetches at once so the list follows the new sport selection.
                getList();
                break;

            case R.id.layoutOverview:
                // Relies on the row view carrying its ViewHolder as tag; the adapter position then
                // indexes the current tournament data.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();
                SafeJSONObject json = _adapter.getItem(pos);
                boolean isPublicJoined = json.getBoolean("public_joined");
                String private_id = json.getString("private_id");
                int maximum_participants = json.getInt("maximum_participants");
                // The joined state reaches the lobby through the isJoined preference rather than
                // through the intent.
                AppPreferences.setSharedPreferencesBoolean(this, "isJoined", isPublicJoined);


                Intent intent = new Intent(ActivitySitAndGo.this, ActivityLobby.class).putExtra("tournament_id", json.getString("id")).putExtra("maximum_participants", maximum_participants);
                // private_id is only added when non-empty, so an empty id never reaches the lobby
                // as an extra.
                if (!private_id.isEmpty()) {
                    intent.putExtra("private_id", private_id);
                }
                startActivity(intent);
                break;

            default:

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The payload is ignored unless it parses as JSON; a valid one opens the share
        // confirmation dialog.
        if (intent.hasExtra("sharedObj")) {
            SafeJSONObject shareObj = new SafeJSONObject();
            if (shareObj.isJSONValid(intent.getStringExtra("sharedObj"))) {
                shareObj = new SafeJSONObject(intent.getStringExtra("sharedObj"));
                share(shareObj);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from the filters screen shows results
        // under the new filters.
        getList();

        // The filter icon switches to its selected drawable while a filter is stored for this
        // screen.
        if (UIUtils.isFilter(getActivity(), "ActivitySitAndGo")) {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        } else {
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
        }
    }

    protected void setupTopBarLayout() {
        getImageView(R.id.img_filter).setVisibility(View.VISIBLE);
        String header = getString(R.string.oddsbattles_sit_n_gos);
        getTextView(R.id.tv_header).setText(header);
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
        // Starts at a count of 0 until the first getList response replaces it.
        getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_sit_n_gos, 0));
    }

    private void setupRecyclerViewSports() {
        this._adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
        this._adapterSports.setOnClickListener(this);

        // The strip is filled from the adapter's own sports list.
        _adapterSports.setmList(_adapterSports.getSportsList());
        getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
    }

    private void setupRecyclerView() {
        this._adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournaments_overview) {
            private final int VIEW_TYPE_HEADING = 1;
            private final int VIEW_TYPE_ITEM = 2;

            // Rows whose sportsType is 1 are sport headings; any other value gives a tournament
            // row.
            @Override
            public int getItemViewType(int position) {

                SafeJSONObject json = getItem(position);
                int type = json.getInt("sportsType");
                if (type == 1) {
                    return VIEW_TYPE_HEADING;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            }

            // Heading rows use SportsIconHeader over the heading layout; tournament rows use the
            // generic AdapterViewHolder over the overview layout.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v;
                if (viewType == VIEW_TYPE_HEADING) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(v);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_overview, parent, false);
                    return new AdapterViewHolder(v);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
                SafeJSONObject json = getItem(pos);
                if (getItemViewType(pos) == VIEW_TYPE_ITEM)   // for call detail row
                {
                    AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                    Log.e("jSon", "jSon = " + json);


                    String timeStamp = json.getString("start_time");
                    // DateUtility formats the start time string, which is shown in the small text
                    // size.
                    viewHolder.getTextView(R.id.textview_date).setText(DateUtility.setDate(timeStamp));
                    viewHolder.getTextView(R.id.textview_date).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
                    viewHolder.getTextView(R.id.textview_name).setText(json.getInt("number") + " - " + json.getString("name_en"));
                    // Shows the buy-in followed by a 10% addition; for example, buy_in_points 100
                    // gives "100 + 10" after formatDouble.
                    viewHolder.getTextView(R.id.textview_price).setText(GeneralUtils.formatDouble((json.getDouble("buy_in_points"))) + " + " + GeneralUtils.formatDouble((json.getDouble("buy_in_points")) * 0.10));

                    // txtPrivate is visible only when public_joined is true.
                    if (json.getBoolean("public_joined")) {
                        viewHolder.getTextView(R.id.txtPrivate).setVisibility(View.VISIBLE);

                    } else {
                        viewHolder.getTextView(R.id.txtPrivate).setVisibility(View.GONE);

                    }
                    // The guaranteed prize pool appears only when the field exists and is above 0.
                    // Otherwise the view is hidden and cleared, since a recycled row could still
                    // hold the previous row's text.
                    if ((json.has("prize_pool")) && json.getDouble("prize_pool") > 0) {
                        viewHolder.getTextView(R.id.txtPrizePool).setVisibility(View.VISIBLE);
                        viewHolder.getTextView(R.id.txtPrizePool).setText(getString(R.string.guaranteed, json.getString("prize_pool")));
                    } else {
                        viewHolder.getTextView(R.id.txtPrizePool).setVisibility(View.GONE);
                        viewHolder.getTextView(R.id.txtPrizePool).setText("");
                    }


                    // Row taps go to the adapter's click listener, which setupRecyclerView sets to
                    // this activity.
                    holder.itemView.setOnClickListener(mListener);


                    // The enrolled count and maximum participants are filled into the any_of_any
                    // string.
                    viewHolder.getTextView(R.id.textview_enrollValue).setText(getResources().getString(R.string.any_of_any, json.getString("enrolled_count"), json.getString("maximum_participants")));


                } else // for headings
                {
                    SportsIconHeader header = (SportsIconHeader) holder;
                    // Heading rows bind all their content through SportsIconHeader.
                    header.bindViewHolder(json);
                }
            }
        };


        _adapter.setItemsData(null);  // reset list first
        this._adapter.setOnClickListener(this);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }


    private void share(final SafeJSONObject object) {
        String message = getString(R.string.who_do_you_want_to_share);
        String title = getString(R.string.share);
        String positiveBtnTxt = getString(R.string.yes);
        String negativeBtnTxt = getString(R.string.no);
        // Only the positive button acts, requesting a share code for the payload; the negative
        // button has no listener.
        UIUtils.showAlertWithTwoButton(getActivity(), message, title, positiveBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestShareCode(object);
            }
        }, negativeBtnTxt, null, true);
    }

    private void getList() {
        String url = APIs.URL_TOURNAMENT_LIST;
        final ExtraSportRequest extraSportRequest = new ExtraSportRequest(ActivitySitAndGo.this, url);
        extraSportRequest.setParams("email", AppPreferences.getUserEmail(ActivitySitAndGo.this));
        extraSportRequest.setParams("password", AppPreferences.getUserPassword(ActivitySitAndGo.this));
        extraSportRequest.setParams("type", "2");
        extraSportRequest.setParams("esports", "1");

        // The simple name here is ActivitySitAndGo, matching the name given to the filters screen,
        // so keys such as filterObj_ActivitySitAndGo are read.
        String activityName = this.getClass().getSimpleName();
        Logger.debug("activityName: " + activityName);
        String sortBy = AppPreferences.getSharedPreferencesString(this, "sortByObj_" + activityName);
        String filterObj = AppPreferences.getSharedPreferencesString(this, "filterObj_" + activityName);

        String battleObj = AppPreferences.getSharedPreferencesString(this, "battleObj_" + activityName);
        String buy_level_val = AppPreferences.getSharedPreferencesString(this, "buyLevel_" + activityName);

        // The sport adapter's full item list, with each isSelected flag, goes along with the
        // stored preference strings.
        extraSportRequest.setExtraSportParam(_adapterSports.getallItems(), sortBy, filterObj,
                battleObj, buy_level_val);
        extraSportRequest.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog alertDialog) {
                if (alertDialog != null)
                    alertDialog.dismiss();
                Log.e("response", "response--- " + response);

                SafeJSONObject parentJson = new SafeJSONObject(response);
                // tournaments is overwritten before the array is extracted, so it holds the last
                // response's object.
                tournaments = parentJson.getJSONObject("tournaments");
                SafeJSONObject metaJsonObj = new SafeJSONObject();

                // getArray fills metaJsonObj as a side effect; its length value becomes the
                // sub-header count even when no array comes back.
                SafeJSONArray tournamentJsonArray = ExtraSportRequest.getArray(tournaments, metaJsonObj);
                int number = metaJsonObj.getInt("length");
                if (tournamentJsonArray != null && tournamentJsonArray.length() > 0) {
                    _adapter.setItemsData(tournamentJsonArray);


// notify change data
                    _adapter.notifyDataSetChanged();
                } else {
                    // An empty array replaces the data so the previous results do not stay on
                    // screen.
                    SafeJSONArray arrList = new SafeJSONArray();
                    _adapter.setItemsData(arrList);
                    _adapter.notifyDataSetChanged();
                }


                getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_sit_n_gos, number));
            }

            @Override
            public void onRequestError(int code, String msg, Dialog alertDialog) {
                // On error only the dialog is dismissed; the list and count keep their previous
                // values.
                if (alertDialog != null)
                    alertDialog.dismiss();

            }
        });
    }

    private void requestShareCode(SafeJSONObject object) {
        // Both ids come from the shared payload and go to the share endpoint with the user's
        // credentials.
        String privateId = object.getString("private_id");
        String tournamentId = object.getString("tournament_id");


        Request request = new Request(getActivity(), APIs.URL_SHARE_TOURNAMENT);
        // The progress dialog cannot be cancelled while the share code is being created.
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("tournament_id", tournamentId);
        request.setParams("private_id", privateId);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog alertDialog) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                Logger.debug("response " + response);
                SafeJSONObject object = new SafeJSONObject(response);

                // The link is the base URL plus share?code= and the returned share.share_id, and
                // Const.share_text is placed before it.
                String share_link = APIs.URL_BASE + "share?code=" + object.getJSONObject("share").getString("share_id");
                String shareText = Const.share_text + share_link;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        shareText);
                sendIntent.setType("text/plain");
                // Sent as plain text through a chooser so the user picks the target app.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }

            @Override
            public void onRequestError(int code, String msg, Dialog alertDialog) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // Failures are only logged.
                Logger.debug("code " + code + " response " + msg);

            }
        });
    }

    private void setLayoutBack(int position) {
    }
}
