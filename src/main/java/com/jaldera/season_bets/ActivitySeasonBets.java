/*
 * Shows betting seasons in two tabs, all and enrolled, narrowed by sport icons, and lets the user
 * register for a season, paying through in-app billing when the season has a price. On resume and
 * on each tab change, getList fetches the seasons and rebuilds both the sport icon list and the
 * season list. Registering runs popupRegister, which either enrolls at once for a free season or
 * picks a SKU and launches the purchase flow with request code 10001. When that request code comes
 * back, onActivityResult rebuilds the billing helper and queries inventory, and
 * mGotInventoryListener reports any owned purchase through requestParchase, which then consumes it
 * and enrolls. The static ITEM_SKU, purchaseObj and mHelper carry state between these asynchronous
 * steps, so they must be set before the billing callbacks read them.
 */
package com.jaldera.season_bets;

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
import com.miratra.parchase.IabHelper;
import com.miratra.parchase.IabResult;
import com.miratra.parchase.Inventory;
import com.miratra.parchase.Purchase;
import com.miratra.parchase.SkuDetails;
import com.miratra.utils.Const;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.ActivityFilters;
import com.jaldera.adapters.RecyclerViewSports;
import com.jaldera.adapters.SportsIconHeader;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.ExtraSportRequest;
import com.jaldera.webservices.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the back and filter icons, the sport icon circles and the
 * row share buttons, telling them apart by view id in onClick.
 */
public class ActivitySeasonBets extends TransitionActivity implements View.OnClickListener {


    /**
     * Row type for sport header rows, chosen when an item's sportsType is 1; every other item uses
     * VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_HEADING = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    String TAG = "SeasonOB";

    /**
     * Static, so every instance of this activity shares it. popupRegister sets it from the season
     * price, and mGotInventoryListener maps it back to the points value it reports.
     */
    public static String ITEM_SKU = "";
    /**
     * Read from a string resource in shopOB and reused when onActivityResult builds a fresh
     * helper.
     */
    String base64EncodedPublicKey;
    /**
     * Built in shopOB and replaced by a new instance in onActivityResult; popupRegister and
     * requestParchase use whichever instance is current.
     */
    IabHelper mHelper;
    /**
     * shopOB assigns it only if it is still null, so the instance is created once; it only logs,
     * and reporting goes through the inventory query instead.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    
    /**
     * Rebuilt from scratch each time a season list response arrives.
     */
    RecyclerViewSports _adapterSports;
    String filterStr;
    String sortStr;
    String battleStr;
    String buyLevel;
    /**
     * Position 0 is the all tab and position 1 the enrolled tab; getList, row binding and
     * requestEnrollSeason all depend on this order.
     */
    private TabLayout tabLayout;
    /**
     * Both are null when the launching intent lacks the extra. getList sends them only for the all
     * tab, and a successful enrollment resets them to "0".
     */
    String season_id_ = "";
    String season_private_id = "";
    private RecyclerViewAdapter _adapter;


    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_tournament_overview;
    }

    @Override
    protected void setVariables() {
        // getList checks the intent with hasExtra, not these fields, to decide whether to send
        // them.
        season_id_ = getIntent().getStringExtra("season_id");
        season_private_id = getIntent().getStringExtra("season_private_id");

        getImageView(R.id.img_filter).setVisibility(View.GONE);
        getTextView(R.id.tv_header).setText(getString(R.string.oddsbattles_season_bets));
        // Shows zero leagues until getList returns the count.
        getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_leagues, 0));
        getTextView(R.id.tv_sub_header).setVisibility(View.VISIBLE);
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    @Override
    protected void setContents() {
        // The tabs are added in this order so that position 0 means all and position 1 means
        // enrolled.
        TabLayout.Tab fixtures = tabLayout.newTab().setText(getResources().getString(R.string.all));
        TabLayout.Tab schedules = tabLayout.newTab().setText(getResources().getString(R.string.enrolled).toUpperCase());
        tabLayout.addTab(fixtures);
        tabLayout.addTab(schedules);
        // Selecting the first tab makes getSelectedTabPosition return 0, so the onResume fetch
        // loads the all list.
        fixtures.select();
        // Attaches the season adapter with no data, so the list exists before any response fills
        // it.
        setupRecyclerView();
        // Default SKU before the user picks a season; popupRegister overwrites it from the chosen
        // price.
        ITEM_SKU = "com.example.season_0_99";
        // The billing helper must exist before popupRegister runs, because the paid path calls
        // mHelper directly.
        shopOB();
    }

    /**
     * Runs after the purchase flow returns. It looks for an owned purchase of the current ITEM_SKU
     * and, if one exists, reports it to the server along with the season chosen in popupRegister.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "--- Query inventory finished.");
            boolean isDetail = false;
            // The details and price lookups here only feed log output; they do not affect what
            // gets reported.
            isDetail = inventory.hasDetails(ITEM_SKU);
            if (inventory.getSkuDetails(ITEM_SKU) != null) {
                String price = inventory.getSkuDetails(ITEM_SKU).getPrice();
                Log.e(TAG, "--- price: " + price);
            }
            if (isDetail) {
                Log.e(TAG, "--- isDetail: true = " + isDetail);
                SkuDetails detail = inventory.getSkuDetails(ITEM_SKU);
                Log.e(TAG, "--- detail: " + detail);
            } else {
                Log.e(TAG, "--- isDetail: false = " + isDetail);
            }
            // On a failed query nothing is reported and the purchase stays in the store's
            // inventory.
            if (result.isFailure()) {
                Log.e(TAG, "--- Failed to query inventory: " + result);
                return;
            } else {
                // Null when the user owns no purchase of this SKU, for example after a cancelled
                // flow, and then nothing is sent.
                Purchase PremiumPurchase = inventory.getPurchase(ITEM_SKU);
                if (PremiumPurchase != null) {
                    Log.e(TAG, "--- payload " + PremiumPurchase.getDeveloperPayload());
                    Log.e(TAG, "--- toString() " + PremiumPurchase.toString());
                    SkuDetails sku = inventory.getSkuDetails(ITEM_SKU);
                    String order_id = PremiumPurchase.getOrderId();
                    String price = sku.getPrice();
                    String productId = sku.getSku();
                    String receiptData = PremiumPurchase.getToken();

                    Log.e(TAG, "--- receiptData " + receiptData);
                    Log.e(TAG, "--- sku toString() " + sku.toString());
                    Log.e(TAG, "--- sku productId " + productId);

                    // Points reported to the server are derived from the purchased SKU
                    String points = "0";
                    // The inverse of the price-to-SKU mapping in popupRegister: the SKU for 2.99
                    // reports points "2.99", and any SKU outside the list reports "0".
                    if (ITEM_SKU.equalsIgnoreCase("com.example.season_0_99")) {
                        points = "0.99";
                    }else if (ITEM_SKU.equalsIgnoreCase("com.example.season_1_99")) {
                        points = "1.99";
                    }else if (ITEM_SKU.equalsIgnoreCase("com.example.season_2_99")) {
                        points = "2.99";
                    }else if (ITEM_SKU.equalsIgnoreCase("com.example.season_3_99")) {
                        points = "3.99";
                    }else if (ITEM_SKU.equalsIgnoreCase("com.example.season_4_99")) {
                        points = "4.99";
                    }else if (ITEM_SKU.equalsIgnoreCase("com.example.season_5_99")) {
                        points = "5.99";
                    }
                    // Season and private ids come from purchaseObj, or are "0" when no season has
                    // been picked in this instance.
                    requestParchase(PremiumPurchase, points, price, order_id, ITEM_SKU, purchaseObj == null ? "0" : String.valueOf(purchaseObj.getInt("id")), purchaseObj == null ? "0" : String.valueOf(purchaseObj.getInt("private_id")), receiptData);
                }
            }
        }
    };

    /**
     * Used after the server accepts a purchase report; consuming lets the same SKU be bought
     * again, and the outcome is only logged.
     */
    IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = (purchase, result) -> {
        Log.e("result", "--- resultOnConsumeFinishedListener = " + result.getMessage());
        if (result.isSuccess()) {
            Log.e("result  isSuccess:", "--- result OnConsumeFinishedListener = " + result);
        } else {
            Log.e("result setup isFailure:", "--- OnConsumeFinishedListener = " + result);
        }
    };

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_filter).setOnClickListener(this);
        // Each new selection reloads the list: position 0 asks for enrolled "0" and any other
        // position for enrolled "1".
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tab_postion = tab.getPosition();
                if (tab_postion == 0) {
                    getList( true);
                } else {
                    getList( false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the sport item's isSelected flag and its border drawable, then refetches the
            // current tab.
            case R.id.LayoutCircle:
                AdapterViewHolder viewHolder = (AdapterViewHolder) _adapterSports.getViewHolder(v, R.id.layout_sport);
                SafeJSONObject obj = (SafeJSONObject) _adapterSports.getItem(viewHolder.getAdapterPosition());
                if (obj.getBoolean("isSelected")) {
                    obj.putBoolean("isSelected", false);
                    viewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                } else {
                    obj.putBoolean("isSelected", true);
                    viewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                }
                getList( tabLayout.getSelectedTabPosition() == 0);
                break;
            case R.id.img_back:
                finish();
                break;
            // Only rows in the enrolled tab get a share listener, so this case is reached from
            // those rows alone.
            case R.id.btn_share:
                AdapterViewHolder ViewHolderShare = (AdapterViewHolder) _adapter.getViewHolder(v, R.id.layoutOverview);
                SafeJSONObject object = _adapter.getItem(ViewHolderShare.getAdapterPosition());
                share(object);
                break;
            case R.id.img_filter:
                // The activityName extra is the same tag onResume passes to UIUtils.isFilter to
                // show whether a filter is active.
                startActivity(new Intent(this, ActivityFilters.class).putExtra("hide_battle_type", true).putExtra("activityName", "ActivitySeasonBets"));
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The sharedObj string is parsed only if it is valid JSON; if it is missing or invalid,
        // the intent is ignored.
        if (intent.hasExtra("sharedObj")) {
            if (new SafeJSONObject().isJSONValid(intent.getStringExtra("sharedObj"))) {
                SafeJSONObject object = new SafeJSONObject(intent.getStringExtra("sharedObj"));
                share(object);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "data = " + requestCode);
        Log.e("onActivityResult", "bundle = " + data);
        // 10001 is the request code popupRegister passes to launchPurchaseFlow. The result code is
        // not checked, so whether anything is reported depends only on whether inventory then
        // holds a purchase of ITEM_SKU.
        if (requestCode == 10001) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);
            // Setup is asynchronous; inventory is queried only after setup succeeds on the helper
            // still held in mHelper.
            mHelper.startSetup(result -> {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                if (mHelper == null) {
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the filters or rounds screen shows fresh
        // data for the selected tab.
        getList( tabLayout.getSelectedTabPosition() == 0);
        // The icon reflects whether a filter is saved under this screen's tag.
        if (!UIUtils.isFilter(getActivity(), "ActivitySeasonBets")) {
            getImageView(R.id.img_filter).setImageResource(R.drawable.volume);
        } else {
            getImageView(R.id.img_filter).setImageResource(R.drawable.filter_selected);
        }
    }

    /**
     * Keeps only the sports whose "sport" name is a key of the seasons object. If the response
     * holds seasons only under one sport, only that sport's icon is listed.
     */
    private void setupRecyclerViewSports(SafeJSONObject jsonObject) {
        _adapterSports = new RecyclerViewSports(getActivity(), R.layout.adapter_sports_filter);
        _adapterSports.setOnClickListener(this);
        List<SafeJSONObject> newsportList = new ArrayList<>();

        List<SafeJSONObject> sportList = _adapterSports.getSportsList();
        Log.e("tournaments", "sportList = " + sportList);
        Logger.debug("newsportList before first - " + newsportList);
        for (int i = 0; i < sportList.size(); i++) {
            SafeJSONObject json_ = sportList.get(i);
            if (jsonObject.has(json_.getString("sport"))) {
                newsportList.add(json_);
            }
        }
        Logger.debug("newsportList before - " + newsportList);

        _adapterSports.setmList(newsportList);
        Logger.debug("newsportList after - " + newsportList);
        getRecyclerView(R.id.recyclerView_sport).setAdapter(_adapterSports);
    }

    SafeJSONObject purchaseObj;

    /**
     * Builds the season adapter with two row types, header rows and season rows, chosen per item
     * by getItemViewType.
     */
    private void setupRecyclerView() {
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_seasons_bets) {

            @Override
            public int getItemViewType(int position) {
                SafeJSONObject obj = getItem(position);
                return (obj.getInt("sportsType") == 1) ? VIEW_TYPE_HEADING : VIEW_TYPE_ITEM;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                // RecyclerView passes the view type as the second argument, so this compares a
                // view type, not a position.
                if (position == VIEW_TYPE_HEADING) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tournaments_heading, parent, false);
                    return new SportsIconHeader(v);
                } else {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_seasons_bets, parent, false);
                    return new AdapterViewHolder(v);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final SafeJSONObject json = getItem(position);
                int type = getItemViewType(position);

                if (type == VIEW_TYPE_ITEM) {
                    AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
                    Log.e("json", "json setupRecyclerView = " + json);
                    viewHolder.getTextView(R.id.textview_name).setText(json.getString("season_name"));
                    viewHolder.getTextView(R.id.textview_enrollValue).setText(json.getString("enrolled"));
                    viewHolder.getTextView(R.id.textview_date).setText(getString(R.string.num_of_rounds, json.getInt("rounds")));

                    viewHolder.getTextView(R.id.textview_price).setText(GeneralUtils.formatDouble(json.getDouble("price")) + "$");
                    viewHolder.getTextView(R.id.textview_date).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));

                    // Read when the row is bound, so the click handlers below use the tab that was
                    // selected at bind time.
                    boolean isEnrolled = tabLayout.getSelectedTabPosition() == 1;
                    // In the enrolled tab, the private label shows when private_id is non-zero. In
                    // the all tab, it shows when me_enrolled or private_id is non-zero. For
                    // example, me_enrolled 0 with private_id 5 gives 1 and the label shows, while
                    // both at 0 give 0 and it is hidden.
                    int isPrivate = isEnrolled ? json.getInt("private_id") == 0 ? 0 : 1 : json.getInt("me_enrolled") == 0 && json.getInt("private_id") == 0 ? 0 : 1;

                    viewHolder.getTextView(R.id.txtPrivate).setVisibility(isPrivate != 0 ? View.VISIBLE : View.GONE);
                    if (isEnrolled) {
                        viewHolder.itemView.findViewById(R.id.btn_share).setOnClickListener(mListener);
                    }
                    viewHolder.itemView.findViewById(R.id.btn_share).setVisibility(isEnrolled ? View.VISIBLE : View.GONE);
                    viewHolder.itemView.findViewById(R.id.layout_register).setVisibility(isEnrolled ? View.GONE : View.VISIBLE);


                    // Only enrolled rows open the rounds screen, which receives the whole season
                    // as a JSON string.
                    holder.itemView.setOnClickListener(view -> {
                        if (isEnrolled) {
                            startActivity(new Intent(ActivitySeasonBets.this, ActivitySeasonBetsRounds.class).putExtra("seasonobject", json.toString()));
                        }
                    });

                    viewHolder.getLinearLayout(R.id.layout_register).setOnClickListener(view -> {
                        String title = getString(R.string.who_do_you_want_to_take_on);
                        String message = getString(R.string.compititors);
                        String negativeText = getString(R.string.private_world);
                        String positiveText = getString(R.string.the_whole_world);
                        Logger.debug("json ::::: " + json);
                        // A user who is not yet enrolled first picks the whole world or a private
                        // group, which sets the is_public flag that requestEnrollSeason reads. An
                        // enrolled user goes straight to the confirmation.
                        if (json.getInt("me_enrolled") == 0) {
                            UIUtils.showAlertWithTwoButtonAndCancel(ActivitySeasonBets.this, title, message, positiveText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    json.putBoolean("is_public", true);
                                    popupRegister(json);
                                }
                            }, negativeText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    json.putBoolean("is_public", false);
                                    popupRegister(json);
                                }
                            }, true);
                        } else {
                            popupRegister(json);
                        }
                    });
                } else {
                    SportsIconHeader sportsIconHeader = (SportsIconHeader) holder;
                    sportsIconHeader.bindViewHolder(json);
                }
            }
        };
        // Starts with no data; getList fills it once the response arrives.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }


    /**
     * Confirms registration and, on yes, either enrolls directly or starts a billing purchase for
     * the SKU that matches the season's price string.
     */
    public void popupRegister(SafeJSONObject json) {
        String seasonName = json.getString("season_name");
        String price = json.getString("price");
        price = price + "$";
        // The message includes the price only when it parses above zero; the displayed price is
        // the raw string with "$" appended.
        String message = json.getDouble("price") > 0 ? getString(R.string.you_are_about_to_register_season, seasonName, price) : getString(R.string.you_are_about_to_register_season_no_price, seasonName);
        UIUtils.showAlertWithTwoButton(this, message, getString(R.string.registration), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remembered so that the inventory listener and requestParchase know which season
                // a later purchase belongs to.
                purchaseObj = json;
                String price = json.getString("price");
                // Matches exact price strings: "3.99" selects the 3.99 SKU. A price outside the
                // six listed values leaves ITEM_SKU at whatever it held before.
                if (price.equalsIgnoreCase("0.99")) {
                    ITEM_SKU = "com.example.season_0_99";
                } else if (price.equalsIgnoreCase("1.99")) {
                    ITEM_SKU = "com.example.season_1_99";
                } else if (price.equalsIgnoreCase("2.99")) {
                    ITEM_SKU = "com.example.season_2_99";
                } else if (price.equalsIgnoreCase("3.99")) {
                    ITEM_SKU = "com.example.season_3_99";
                } else if (price.equalsIgnoreCase("4.99")) {
                    ITEM_SKU = "com.example.season_4_99";
                } else if (price.equalsIgnoreCase("5.99")) {
                    ITEM_SKU = "com.example.season_5_99";
                }

                Log.e("ITEM_SKU", "Value = " + ITEM_SKU);

                // Only the literal string "0" takes the free path and skips billing.
                if (price.equalsIgnoreCase("0")) {
                    if (purchaseObj != null) {
                        requestEnrollSeason(purchaseObj);
                    }
                } else {
                    // An already-owned purchase of this SKU is consumed first, so it can be bought
                    // again. The purchase flow launches after the consume callback whether or not
                    // the consume succeeded.
                    mHelper.queryInventoryAsync((result, inv) -> {
                        Purchase purchase = inv.getPurchase(ITEM_SKU);
                        if (purchase != null) {
                            mHelper.consumeAsync(purchase, (purchase1, result1) -> {
                                Logger.debug("--- resultOnConsumeFinishedListener = " + result1.isSuccess() + " " + result1.getMessage());
                                // Request code 10001 routes the result to onActivityResult, which
                                // performs the actual reporting.
                                mHelper.launchPurchaseFlow(getActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, "appPurchase");
                            });
                        } else {
                            mHelper.launchPurchaseFlow(getActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, "appPurchase");
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Static nested class, so it holds no reference to the activity; it only logs the outcome, and
     * reporting happens through the inventory query.
     */
    static class MyPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase info) {
            if (result.isFailure()) {
                Log.e("result setup isFailure:", "--- result OnIabPurchaseFinishedListener= " + result);
                return;
            }
            Log.e("result successful:", "--- OnIabPurchaseFinishedListener= " + result);
        }
    }

    /**
     * Starts setup on the current helper and only logs on success; the paid path in popupRegister
     * expects this setup to have finished.
     */
    private void shopListener() {
        mHelper.startSetup(result -> {
            Log.d(TAG, "Setup finished.");
            if (!result.isSuccess()) {
                return;
            }
            if (mHelper == null) {
                return;
            }
            Log.d(TAG, "Setup successful. Querying inventory.");
        });
    }

    /**
     * Called from setContents. It loads the key, creates the purchase listener once, builds a new
     * helper and starts its setup.
     */
    private void shopOB() {
        base64EncodedPublicKey = getResources().getString(R.string.base64);
        if (mPurchaseFinishedListener == null) {
            mPurchaseFinishedListener = new MyPurchaseFinishedListener();
        }
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        shopListener();
    }

    /**
     * Asks for confirmation; only yes requests a share code, and the no button has no listener.
     */
    private void share(SafeJSONObject object) {
        String title = getString(R.string.who_do_you_want_to_share_season);
        String positive = getString(R.string.share);
        UIUtils.showAlertWithTwoButton(getActivity(), title, positive, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestShareCode(object);
                    }
                }, getString(R.string.no)
                , null, true);
    }

    /**
     * isUpcoming true is the all tab and sends enrolled "0"; false sends "1". The response's
     * "seasons" object drives both the sport icons and the season rows.
     */
    private void getList( boolean isUpcoming) {
        Request request = new Request(this, APIs.URL_SEASONS_LIST);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("enrolled", isUpcoming ? "0" : "1");

        if (isUpcoming) {
            // hasExtra tests the launching intent, but the value sent is the field, which becomes
            // "0" after a successful enrollment.
            if (getIntent().hasExtra("season_id")) {
                request.setParams("season_id", season_id_);
            }
        }

        if (isUpcoming) {
            if (getIntent().hasExtra("season_private_id")) {
                request.setParams("enroll_id", season_private_id);
            }
        }


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Log.e("tournaments", "ActivityTournaments = " + result);
                SafeJSONObject jsonObjectSports = new SafeJSONObject(result).getJSONObject("seasons");
                setupRecyclerViewSports(jsonObjectSports);

                SafeJSONObject json = new SafeJSONObject();
                SafeJSONArray data = ExtraSportRequest.getArray(jsonObjectSports, json);
                // The count shown in the sub header is read from the "length" key of json after
                // getArray returns.
                int length = json.getInt("length");


                // A null or empty result is replaced by an empty array, so rows from the previous
                // tab are cleared.
                if (data != null && data.length() > 0) {
                    _adapter.setItemsData(data);
                    _adapter.notifyDataSetChanged();
                } else {
                    SafeJSONArray data_2 = new SafeJSONArray();
                    _adapter.setItemsData(data_2);
                    _adapter.notifyDataSetChanged();
                }
                getTextView(R.id.tv_sub_header).setText(getString(R.string.num_of_leagues, length));

            }

            @Override
            public void onRequestError(int ErrorCode, String msg, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Posts the season id and private id, builds a share link from APIs.URL_BASE and the returned
     * share_id, prefixes Const.share_text, and opens the system chooser.
     */
    private void requestShareCode(SafeJSONObject object) {
        String privateId = object.getString("private_id");
        String tournamentId = object.getString("id");
        Request request = new Request(getActivity(), APIs.URL_SHARE_TOURNAMENT);
        // The progress dialog cannot be cancelled while the request runs.
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", tournamentId);
        request.setParams("season_private_id", privateId);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("response " + result);
                SafeJSONObject share = new SafeJSONObject(result).getJSONObject("share");
                String id = share.getString("share_id");
                String shareUrl = APIs.URL_BASE + "share?code=" + id;

                String shareText = Const.share_text + shareUrl;

                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(share_intent, "Share"));
            }

            @Override
            public void onRequestError(int ErrorCode, String msg, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + ErrorCode + " response " + msg);
            }
        });
    }


    private void requestEnrollSeason(SafeJSONObject object) {
        String tournamentId = object.getString("id");
        Request request = new Request(getActivity(), APIs.URL_SEASONS_ENROLL);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", tournamentId);
        // For a user not yet enrolled, private_id 0 with is_public true gives null, so neither
        // private_id nor is_public is sent; private_id 0 with is_public false sends "0" and
        // is_public "0". An enrolled user always sends private_id.
        String isPrivate = "";
        if (object.getInt("me_enrolled") == 0) {
            isPrivate = object.getInt("private_id") == 0 && object.getBoolean("is_public") ? null : String.valueOf(object.getInt("private_id"));
        } else {
            isPrivate = String.valueOf(object.getInt("private_id"));
        }
        Logger.debug("private_id --- " + isPrivate);
        if (isPrivate != null) {
            request.setParams("private_id", isPrivate);
            request.setParams("is_public", "0");
        }


        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                // Selecting the enrolled tab fires the tab listener, which reloads the list with
                // enrolled "1".
                tabLayout.getTabAt(1).select();
                // Resetting these makes later requests for the all tab carry "0" instead of the
                // ids from the launching intent.
                season_id_="0";
                season_private_id="0";
            }

            @Override
            public void onRequestError(int ErrorCode, String msg, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("code " + ErrorCode + " response " + msg);
            }
        });
    }

    /**
     * Reports a completed store purchase. On success, it shows the server's message, consumes the
     * purchase so the SKU can be bought again, and enrolls the user in the chosen season.
     */
    private void requestParchase(Purchase premiumPurchase, String productPoint, String price, String order_id, String productId, String seasonId, String privateId, String receiptData) {
        Request request = new Request(this, APIs.URL_REPORTPURCHASE);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("platform", "Android");
        request.setParams("transaction_id", order_id);
        request.setParams("product_id", productId);
        request.setParams("private_id", privateId);
        request.setParams("season_id", seasonId);
        request.setParams("product_points", productPoint);
        request.setParams("product_price", price);
        request.setParams("receipt_data", receiptData);
        // Captured now, so a later change to purchaseObj does not change which season this
        // response enrolls.
        final SafeJSONObject enrollObj = purchaseObj;

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Logger.debug("--- " + result);
                SafeJSONObject jsonObj = new SafeJSONObject(result);
                String message = jsonObj.getString("message");
                UIUtils.showSuccessSnackBar(ActivitySeasonBets.this, message);
                // Consumed only after the server accepts the report; on error the purchase stays
                // owned, and popupRegister consumes it before the next purchase of that SKU.
                mHelper.consumeAsync(premiumPurchase, mOnConsumeFinishedListener);
                if (enrollObj != null) {
                    requestEnrollSeason(enrollObj);
                }
            }

            @Override
            public void onRequestError(int ErrorCode, String msg, Dialog mDialog) {
                // On error only the dialog closes: the purchase is not consumed and no enrollment
                // is requested.
                if (mDialog != null)
                    mDialog.dismiss();
            }
        });
    }

}
