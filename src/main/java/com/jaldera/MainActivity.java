/*
 * Home screen after sign-in: it shows the stored user's name and balance and a six-entry menu that
 * opens the feature screens. The header is read from the "pref_user_data" JSON that LoginActivity
 * saved. Each onResume calls getUser_2 with the stored email and password, which refreshes the
 * balance and rewrites that JSON. onStart consumes a share_link_code extra once and resolves it
 * through getShareDetail, opening either season bets or a tournament lobby. Menu rows come from
 * getMenuList, and a row's position chooses which activity to start and which "ActivityType"
 * preference to record.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewGeneralAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBets;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActivityTopBarProfile implements View.OnClickListener {

    /**
     * The menu adapter, created in setupRecyclerView. Its row clicks are routed to this activity's
     * onClick.
     */
    private RecyclerViewGeneralAdapter _menuAdapter;


    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void setVariables() {

    }

    @Override
    protected void setContents() {

        // Only a non-empty stored string is parsed; otherwise the header keeps its layout text.
        String userData = AppPreferences.getUserData(MainActivity.this);
        if (userData.length() > 0) {
            SafeJSONObject jsonObject = new SafeJSONObject(userData);
            Log.e("data", "data = " + jsonObject);

            getTextView(R.id.tv_header).setText(jsonObject.getString("name"));
            getTextView(R.id.textview_dollar).setText(GeneralUtils.formatDouble(jsonObject.getDouble("ob_price")));


        }


        setupRecyclerView();
    }

    @Override
    protected void setActions() {

        // setPadding takes pixels, so the history icon gets 18 px on every side regardless of
        // screen density.
        findViewById(R.id.img_back).setPadding(18, 18, 18, 18);
        findViewById(R.id.img_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_home_menu:
                // The row carries its ViewHolder as tag, and its adapter position matches the
                // order of getMenuList, so both must change together. For example, position 2
                // records "season_bets" and opens ActivitySeasonBets. "ActivityType" is written
                // before the start so the target can read it. Position 5 writes none and leaves
                // the previous value.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                int pos = holder.getAdapterPosition();

                if (pos == 0) {
                    // my jaldera
                    AppPreferences.setSharedPreferencesString(MainActivity.this, "ActivityType", "jaldera");
                    startActivity(new Intent(this, ActivityMyJaldera.class));
                } else if (pos == 1) {

                    // Jaldera's Tournament
                    AppPreferences.setSharedPreferencesString(MainActivity.this, "ActivityType", "tournament");
                    startActivity(new Intent(this, ActivityTournaments.class));
                } else if (pos == 2) {

                    //Jaldera's Season Bets
                    AppPreferences.setSharedPreferencesString(MainActivity.this, "ActivityType", "season_bets");

                    startActivity(new Intent(this, ActivitySeasonBets.class));

                } else if (pos == 3) {
                    //Jaldera's Sit n Go's
                    AppPreferences.setSharedPreferencesString(MainActivity.this, "ActivityType", "sit_and_go");

                    startActivity(new Intent(this, ActivitySitAndGo.class));
                } else if (pos == 4) {
                    // Leaderboard
                    AppPreferences.setSharedPreferencesString(MainActivity.this, "ActivityType", "invited");

                    startActivity(new Intent(this, ActivityLeaderBoard.class));
                } else if (pos == 5) {
                    startActivity(new Intent(this, ActivityShop.class));

                }
                break;
            case R.id.img_back:
                startActivity(new Intent(this, ActivityHistory.class));
                break;
        }
    }


    /**
     * Add top bar header
     */
    @Override
    protected void setupTopBarLayout() {
        super.setupTopBarLayout();

        // The history icon is assigned and then hidden, keeping its space in the top bar.
        getImageView(R.id.img_back).setImageResource(R.drawable.ob_history_icon);
        getImageView(R.id.img_back).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUser_2 is asynchronous, so the header below shows the stored data from before this
        // refresh completes.
        getUser_2();
        String userData = AppPreferences.getUserData(MainActivity.this);
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        // Unlike setContents, this parse is guarded by isJSONValid, so malformed stored data
        // leaves the header unchanged.
        if (safeJSONObject.isJSONValid(userData)) {
            SafeJSONObject jsonObject = new SafeJSONObject(userData);

            getTextView(R.id.tv_header).setText(jsonObject.getString("name"));
            getTextView(R.id.textview_dollar).setText(GeneralUtils.formatDouble(jsonObject.getDouble("ob_price")));


        }

        // A one-shot flag: resetting it in the held intent keeps later resumes from reopening My
        // Jaldera.
        if(getIntent().getBooleanExtra("jaldeRa", false)){
            getIntent().putExtra("jaldeRa", false);
            startActivity(new Intent(MainActivity.this, ActivityMyJaldera.class)
                    .putExtra("page_title", getString(R.string.my_jaldera)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Removing the extra makes the lookup run once, even though onStart runs again after every
        // return to this screen.
        if (getIntent().hasExtra("share_link_code")) {
            String code = getIntent().getStringExtra("share_link_code");
            getIntent().removeExtra("share_link_code");
            getShareDetail(code);
        }

    }

    private void setupRecyclerView() {

        _menuAdapter = new RecyclerViewGeneralAdapter(getActivity(), R.layout.adapter_home_menu) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                AdapterViewHolder holder = (AdapterViewHolder) super.onCreateViewHolder(parent, viewType);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Each row is one fifth of the list's current height. A 1000 px list gives 200 px
                // rows, so five rows fill it and the sixth scrolls.
                params.height = getRecyclerView(R.id.recyclerView).getHeight() / 5;
                holder.itemView.setLayoutParams(params);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder _holder = (AdapterViewHolder) holder;
                SafeJSONObject product = (SafeJSONObject) getItem(position);

                _holder.getTextView(R.id.textview_name).setText(product.getString("title"));
                _holder.getImageView(R.id.img).setImageResource(product.getInt("resIcon"));

                // mListener is the listener set at setOnClickListener(this) below, so row taps
                // reach this activity's onClick.
                holder.itemView.setOnClickListener(this.mListener);
            }
        };
        _menuAdapter.setOnClickListener(this);

        _menuAdapter.setmList(getMenuList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(layoutManager);
        getRecyclerView(R.id.recyclerView).setAdapter(_menuAdapter);

        // Draws a divider under each visible child except the last. The loop runs to childCount -
        // 2, so six children get dividers under indices 0 to 4. Each divider starts at the child's
        // bottom plus its bottom margin and is one drawable intrinsic height tall.
        getRecyclerView(R.id.recyclerView).addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                Drawable mDivider = ContextCompat.getDrawable(MainActivity.this, R.drawable.recyclerview_divider);
                int childCount = parent.getChildCount();
                for (int i = 0; i <= childCount - 2; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + mDivider.getIntrinsicHeight();

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }

        });

    }

    /**
     * The order here fixes the positions that onClick switches on: 0 My Jaldera, 1 tournaments, 2
     * season bets, 3 sit and go, 4 leaderboard, 5 shop. Each entry keeps its title and icon
     * resource for onBindViewHolder.
     */
    private List<SafeJSONObject> getMenuList() {


        List<SafeJSONObject> menuItems = new ArrayList<>();
        SafeJSONObject jsonObject;

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.my_jaldera));
        jsonObject.putInt("resIcon", R.drawable.my_battles);
        menuItems.add(jsonObject);

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.oddsbattles_tournament_));
        jsonObject.putInt("resIcon", R.drawable.tournaments);
        menuItems.add(jsonObject);

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.oddsbattles_season_bets));
        jsonObject.putInt("resIcon", R.drawable.calender);
        menuItems.add(jsonObject);

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.oddsbattles_sit_n_gos));
        jsonObject.putInt("resIcon", R.drawable.sit_and_go);
        menuItems.add(jsonObject);

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.leader_board));
        jsonObject.putInt("resIcon", R.drawable.invited);
        menuItems.add(jsonObject);

        jsonObject = new SafeJSONObject();
        jsonObject.putString("title", getString(R.string.shop));
        jsonObject.putInt("resIcon", R.drawable.shop);
        menuItems.add(jsonObject);

        return menuItems;
    }

    /**
     * Sends the stored email, password and push token without a progress dialog. A non-null "data"
     * updates the balance and replaces the stored user record. Errors are ignored.
     */
    public void getUser_2() {

        Request request = new Request(this, APIs.URL_GET_USER);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("android_token", AppPreferences.getToken(getActivity()));
        request.showProgressDialog(false);


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                Logger.debug("---" + result);
                SafeJSONObject jsonObject = new SafeJSONObject(result);
                SafeJSONObject data = jsonObject.getJSONObject("data");


                if (data != null) {
                    getTextView(R.id.textview_dollar).setText(GeneralUtils.formatDouble(data.getDouble("ob_price")));
                    // commit writes synchronously, so the new record is on disk before the next
                    // read of "pref_user_data".
                    AppPreferences.getSharedPreferences(getActivity()).edit().putString("pref_user_data", data.toString()).commit();
                }


            }

            @Override
            public void onRequestError(int httpCode, String errorCode, Dialog progressDialog) {

            }
        });
    }


    /**
     * Looks up a shared invite by code and opens it when the reply has code 1 and a non-null
     * "share". A non-zero "season_id" opens ActivitySeasonBets with the season ids. Otherwise
     * ActivityLobby opens with "tournament_id" and with "private_id" when that is present and
     * non-empty. For example, a season_id of 0 falls through to the lobby.
     */
    private void getShareDetail(String code) {

        Request request = new Request(this, APIs.URL_GET_SHARE_TOURNAMENT);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("code", code);

        request.executeString(new AsyncTaskCallBack() {

            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // The empty object is used only to call isJSONValid on the raw reply. Invalid
                // replies, and replies without code 1 and a share, are dropped without any
                // message.
                SafeJSONObject jsonObject = new SafeJSONObject();
                if (jsonObject.isJSONValid(result)) {
                    SafeJSONObject jsonObject1 = new SafeJSONObject(result);
                    int code = jsonObject1.getInt("code");
                    if (code == 1 && !jsonObject1.isNull("share")) {

                        SafeJSONObject shareObj = jsonObject1.getJSONObject("share");
                        Intent i;
                        if (shareObj.has("season_id") && !shareObj.isNull("season_id") && shareObj.getInt("season_id") != 0) {
                            i = new Intent(MainActivity.this, ActivitySeasonBets.class)
                                    .putExtra("season_private_id", shareObj.getString("season_private_id"))
                                    .putExtra("season_id", shareObj.getString("season_id"));
                        } else {

                            i = new Intent(MainActivity.this, ActivityLobby.class)
                                    .putExtra("tournament_id", shareObj.getString("tournament_id"));
                            if (shareObj.has("private_id") && !shareObj.getString("private_id").isEmpty())
                                i.putExtra("private_id", shareObj.getString("private_id"));
                        }
                        startActivity(i);
                    }
                }


            }

            @Override
            public void onRequestError(int httpCode, String errorCode, Dialog progressDialog) {
                if (progressDialog != null)
                    progressDialog.dismiss();

            }
        });
    }

}
