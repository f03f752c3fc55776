/*
 * Lists tournaments from the server and lets the user narrow them by sport, filters and sorting.
 * setContents builds the horizontal sport selector before the tournament list. onResume fetches
 * the list each time the screen comes back, so choices saved on the filters screen apply on
 * return. getList combines the sport items' isSelected flags with sort, filter, battle and
 * buy-level strings stored in preferences under keys suffixed with the class's simple name.
 * Tapping a tournament opens the lobby; an incoming intent carrying a valid sharedObj asks for
 * confirmation, then requests a share code and opens the system share chooser.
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

public class ActivityTournaments extends TransitionActivity implements View.OnClickListener {
    /**
     * View types chosen by getItemViewType: rows whose sportsType is 1 become SportsIconHeader
     * headings, and all others become tournament cards.
     */
    private static final int VIEW_TYPE_HEADING = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    String filterStr, sortStr, battleStr, buyLevel;
    RecyclerViewSports _adapterSports;
    private RecyclerViewAdapter _adapter;
    /**
     * The last "tournaments" object parsed from a list response, replaced on every successful
     * fetch.
     */
    SafeJSONObject tournaments = new SafeJSONObject();

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_tournament_overview;
    }

    @Override
    protected void setVariables() {
        getImageView(R.id.img_filter).setVisibility(View.VISIBLE);
        getTextView(R.id.tv_header).setText(getString(R.string.oddsbattles_tournament));
        // The count starts at 0 and is replaced with the server total when getList completes.
        getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_tournaments, 0));
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContents() {
        // Order matters: getList reads _adapterSports.getallItems(), so the sport adapter is built
        // before the tournament list.
        setupRecyclerViewSports();
        setupRecyclerView();
    }

    private void setupRecyclerViewSports() {
        _adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
        _adapterSports.setOnClickListener(this);
        // The adapter supplies its own sports list; each entry is a JSON object whose isSelected
        // flag feeds the list request.
        _adapterSports.setmList(_adapterSports.getSportsList());
        getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_filter:
                // The activityName extra matches the key checked by UIUtils.isFilter in onResume
                // and the preference suffix read in getList, so filters saved there apply to this
                // screen.
                startActivity(new Intent(this, ActivityFilters.class)
                        .putExtra("hide_battle_type", true)
                        .putExtra("activityName", "ActivityTournaments"));
                break;
            case R.id.layoutOverview:
                // Tournament rows carry their ViewHolder as the view tag, and getAdapterPosition
                // gives the row's current position even after the list was refreshed.
                int adapterPosition = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
                SafeJSONObject item = _adapter.getItem(adapterPosition);
                // The joined flag travels through shared preferences under "isJoined"; only the
                // tournament id goes in the intent.
                AppPreferences.setSharedPreferencesBoolean(this, "isJoined", item.getBoolean("public_joined"));
                startActivity(new Intent(this, ActivityLobby.class)
                        .putExtra("tournament_id", item.getString("id")));
                break;
            case R.id.LayoutCircle:
                // Toggles the tapped sport. The flag is written into the adapter's own data
                // object, so getallItems() in getList sees the new selection. The circle
                // background is swapped directly on the holder instead of rebinding the row.
                AdapterViewHolder holder = (AdapterViewHolder) _adapterSports.getViewHolder(view, R.id.layout_sport);
                SafeJSONObject obj = (SafeJSONObject) _adapterSports.getItem(holder.getAdapterPosition());
                if (obj.getBoolean("isSelected")) {

                    obj.putBoolean("isSelected", false);
                    holder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    obj.putBoolean("isSelected", true);
                    holder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                }
                // Each toggle refetches the list at once with the updated sport selection.
                getList();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a sharedObj extra that parses as JSON triggers the share prompt; anything else is
        // ignored.
        if (intent.hasExtra("sharedObj"))
            if (new SafeJSONObject().isJSONValid(intent.getStringExtra("sharedObj")))
                share(new SafeJSONObject(intent.getStringExtra("sharedObj")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from the filters screen reloads with the saved
        // choices. The filter icon switches to its selected image when UIUtils.isFilter reports
        // filters for this screen.
        getList();
        if (UIUtils.isFilter(getActivity(), "ActivityTournaments"))
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        else
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
    }

    private void setupRecyclerView() {
        // Two row kinds share one adapter: heading rows bound by SportsIconHeader, and tournament
        // cards bound through AdapterViewHolder lookups.
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournaments_overview) {
            @Override
            public int getItemViewType(int position) {
                SafeJSONObject item = getItem(position);
                // Only sportsType 1 marks a heading; every other value is a card.
                if (item.getInt("sportsType") == 1)
                    return VIEW_TYPE_HEADING;
                return VIEW_TYPE_ITEM;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView;
                if (viewType == VIEW_TYPE_HEADING) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(itemView);
                } else {
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.adapter_tournaments_overview, parent, false);
                    return new AdapterViewHolder(itemView);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                SafeJSONObject object = getItem(i);
                if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                    AdapterViewHolder myViewHolder = (AdapterViewHolder) holder;
                    myViewHolder.getTextView(R.id.textview_Enrolled).setText(getString(R.string.enrolled));
                    myViewHolder.getTextView(R.id.textview_enrollValue).setText(object.getString("enrolled_count"));
                    // The title is the number, a dash, then the English name; for example, 12 and
                    // "Cup" give "12 - Cup".
                    myViewHolder.getTextView(R.id.textview_name).setText(object.getInt("number") + " - " + object.getString("name_en"));
                    // buy-in plus a 10% fee on top
                    myViewHolder.getTextView(R.id.textview_price).setText(GeneralUtils.formatDouble(object.getDouble("buy_in_points")) + " + " + GeneralUtils.formatDouble(object.getDouble("buy_in_points") * 0.10));
                    // txtPrivate is shown only when public_joined is true.
                    if (object.getBoolean("public_joined")) {
                        myViewHolder.getTextView(R.id.txtPrivate).setVisibility(View.VISIBLE);
                    } else
                        myViewHolder.getTextView(R.id.txtPrivate).setVisibility(View.GONE);
                    // The prize line appears only when prize_pool exists and is above 0. Otherwise
                    // it is hidden and its text cleared, because a recycled holder would still
                    // carry a previous row's value.
                    if (object.has("prize_pool")) {
                        if (object.getDouble("prize_pool") > 0) {
                            myViewHolder.getTextView(R.id.txtPrizePool).setVisibility(View.VISIBLE);
                            myViewHolder.getTextView(R.id.txtPrizePool).setText(getString(R.string.guaranteed, object.getString("prize_pool")));
                        } else {
                            myViewHolder.getTextView(R.id.txtPrizePool).setVisibility(View.GONE);
                            myViewHolder.getTextView(R.id.txtPrizePool).setText("");
                        }
                    } else {
                        myViewHolder.getTextView(R.id.txtPrizePool).setVisibility(View.GONE);
                        myViewHolder.getTextView(R.id.txtPrizePool).setText("");
                    }
                    String date = object.getString("start_time");
                    myViewHolder.getTextView(R.id.textview_date).setText(DateUtility.setDate(date));
                    // getDimension already returns pixels, so the size is applied as
                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                    myViewHolder.getTextView(R.id.textview_date).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
                    // The whole card forwards taps to the adapter's mListener.
                    holder.itemView.setOnClickListener(mListener);
                } else {
                    SportsIconHeader myViewHolder = (SportsIconHeader) holder;
                    myViewHolder.bindViewHolder(object);
                }
            }
        };
        // The list starts with no data; the first getList response fills it.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    private void getList() {

        // Each call builds a fresh request with the stored credentials and fixed esports and type
        // values.
        ExtraSportRequest request = new ExtraSportRequest(this, APIs.URL_TOURNAMENT_LIST);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("esports", "1");
        request.setParams("type", "1");

        // The simple class name, here ActivityTournaments, suffixes the preference keys, matching
        // the activityName sent to ActivityFilters.
        String activityName = getClass().getSimpleName();
        Logger.debug("activityName: " + activityName);
        String sortByObj_ = AppPreferences.getSharedPreferencesString(ActivityTournaments.this, "sortByObj_" + activityName);
        String filterObj_ = AppPreferences.getSharedPreferencesString(ActivityTournaments.this, "filterObj_" + activityName);
        String battleObj_ = AppPreferences.getSharedPreferencesString(ActivityTournaments.this, "battleObj_" + activityName);

       String  buyLevel_ = AppPreferences.getSharedPreferencesString(ActivityTournaments.this, "buyLevel_" + activityName);

        // setExtraSportParam receives every sport item, selected or not, together with the four
        // stored strings.
        request.setExtraSportParam(_adapterSports.getallItems(), sortByObj_, filterObj_, battleObj_, buyLevel_);

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Log.e("tournaments", "ActivityTournaments = " + response);
                // Replaces the cached tournaments object with the one from this response.
                tournaments = new SafeJSONObject(response).getJSONObject("tournaments");

                // getArray reports the tournament count through the "length" key of returnOut
                SafeJSONObject returnOut = new SafeJSONObject();
                SafeJSONArray array = ExtraSportRequest.getArray(tournaments, returnOut);
                int length = returnOut.getInt("length");

                // A null or empty array still resets the adapter to an empty list, so tournaments
                // from the previous fetch disappear.
                if (array != null && array.length() > 0) {
                    _adapter.setItemsData(array);
                    _adapter.notifyDataSetChanged();
                } else {
                    SafeJSONArray array1 = new SafeJSONArray();
                    _adapter.setItemsData(array1);
                    _adapter.notifyDataSetChanged();
                }

                // The header count comes from the length reported in returnOut, not from the
                // adapter's row count.
                getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_tournaments, length));

            }

            @Override
            public void onRequestError(int status, String message, Dialog dialog) {
                // Errors only close the progress dialog; the list and the count keep their
                // previous values.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    private void share(SafeJSONObject obj) {
        String titleStr = getString(R.string.who_do_you_want_to_share);
        String title = getString(R.string.share);
        String PosBtn = getString(R.string.yes);
        String negBtn = getString(R.string.no);
        // Yes calls requestShareCode with the same object; No is given no listener.
        UIUtils.showAlertWithTwoButton(getActivity(), titleStr, title, PosBtn, (dialogInterface, i) -> requestShareCode(obj), negBtn, null, true);
    }

    private void requestShareCode(SafeJSONObject obj) {
        // The shared object must carry private_id and tournament_id, which are sent along with the
        // stored credentials.
        String privateId = obj.getString("private_id");
        String id = obj.getString("tournament_id");
        Request request = new Request(getActivity(), APIs.URL_SHARE_TOURNAMENT);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("tournament_id", id);
        request.setParams("private_id", privateId);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("response " + response);
                // The link is URL_BASE plus "share?code=" plus the returned share_id, prefixed by
                // Const.share_text. For example, share_id "ab12" yields URL_BASE +
                // "share?code=ab12".
                String obj = new SafeJSONObject(response).getJSONObject("share").getString("share_id");
                String text = APIs.URL_BASE + "share?code=" + obj;
                String text1 = Const.share_text + text;
                // The link is sent as plain text through the system chooser, so the user picks the
                // target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text1);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }

            @Override
            public void onRequestError(int status, String message, Dialog dialog) {
                // Failures only close the dialog and log the status; the user sees no message.
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + status + " response " + message);
            }
        });
    }

}
