/*
 * Shows a two-column grid of point packs priced from the store and runs the in-app purchase flow
 * for the pack the user picks. shopOB creates the IabHelper, starts its setup and, three seconds
 * later, reads store prices, sorts them ascending and hands them to the adapter built in
 * setupRecyclerViewBuyJaldeRa. Tapping a tile maps its points to a SKU in the static ITEM_SKU,
 * consumes any owned copy of that SKU, then launches the purchase flow with request code 10001.
 * onActivityResult for that code builds a new helper, queries inventory, and reports an owned
 * purchase of ITEM_SKU to the server. Once the server answers with code 1, that purchase is
 * consumed.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewGeneralAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.parchase.IabHelper;
import com.miratra.parchase.IabResult;
import com.miratra.parchase.Inventory;
import com.miratra.parchase.Purchase;
import com.miratra.parchase.SkuDetails;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.GridDividerItemDecoration;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityShop extends TransitionActivity implements View.OnClickListener {
    /**
     * Read from a string resource in shopOB and reused when onActivityResult builds a fresh
     * helper, so shopOB must have run before a purchase result arrives.
     */
    String base64EncodedPublicKey;
    String TAG = "ShopOB";
    /**
     * Static, so every instance shares it. The tile dialog writes it, and the purchase launch and
     * the inventory listener read it, so it always holds the most recently chosen SKU.
     */
    public static String ITEM_SKU = "";
    /**
     * Replaced by a new instance in onActivityResult, so callbacks that read mHelper later use
     * whichever helper was assigned last.
     */
    IabHelper mHelper;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    RecyclerViewGeneralAdapter _adapter;

    /**
     * img_settings opens the history screen only if this listener is attached to it; setActions
     * attaches it only to img_back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_settings:
                Intent i = new Intent(this, ActivityHistory.class);
                startActivity(i);

                break;
        }
    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_shop;
    }

    @Override
    protected void setVariables() {
        // Default SKU, so the inventory listener has a value to look up even if no tile has been
        // tapped.
        ITEM_SKU = "com.jaldera.app.shop_10";
        getTextView(R.id.tv_header).setText(getString(R.string.shop));

        shopOB();
    }


    @Override
    protected void setContents() {
        String userData = AppPreferences.getUserData(ActivityShop.this);
        SafeJSONObject jsonObjectUser = new SafeJSONObject();
        // The stored user JSON is checked before parsing; if it is invalid, the dollar text is
        // left as the layout set it.
        if (jsonObjectUser.isJSONValid(userData)) {
            jsonObjectUser = new SafeJSONObject(userData);
            getTextView(R.id.textview_dollar).setText(GeneralUtils.formatDouble(jsonObjectUser.getDouble("ob_price")));
        }

        // Creates _adapter, which the delayed price callback in shopOB writes into, so the adapter
        // must exist before that callback fires.
        setupRecyclerViewBuyJaldeRa();

    }


    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Sets up billing and fills the grid with live store prices, sorted from cheapest to dearest
     * and tagged with their point counts.
     */
    private void shopOB() {

        base64EncodedPublicKey = getResources().getString(R.string.base64);
        // The listener is created once and kept across calls, so a repeated shopOB reuses it.
        if (mPurchaseFinishedListener == null) {
            mPurchaseFinishedListener = new MyPurchaseFinishedListener();
        }
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        shopListener();

        // The progress dialog is non-indeterminate and cancelable by the user; the delayed
        // runnable dismisses it.
        final ProgressDialog pd = ProgressDialog.show(ActivityShop.this, null, getResources().getString(R.string.string_progress_msg), false, true);

        Handler handler = new Handler();
        // Prices are read after a fixed 3000 ms delay, not from the setup callback in
        // shopListener, so the read is tied only to time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {


                    SafeJSONArray jsonArray = mHelper.getPricesDev("com.jaldera.app");

                    Logger.debug("postDelayed = " + jsonArray);
                    // A null or empty price array leaves the adapter's list as it was.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List list = new ArrayList();

                        // Ascending by price_amount_micros, for example 990000 sorts before
                        // 2990000, so the cheapest pack is the first tile.
                        jsonArray.sortArray(new Comparator<SafeJSONObject>() {
                            @Override
                            public int compare(SafeJSONObject o1, SafeJSONObject o2) {

                                double price_amount_micros1 = o1.getDouble("price_amount_micros");
                                double price_amount_micros2 = o2.getDouble("price_amount_micros");

                                if (price_amount_micros1 > price_amount_micros2) {
                                    return 1;

                                } else if (price_amount_micros1 < price_amount_micros2) {
                                    return -1;
                                }
                                return 0;
                            }
                        });

                        for (int index = 0; index < jsonArray.length(); index++) {

                            SafeJSONObject jsonObject = jsonArray.getJSONObject(index);

                            // micros are millionths of the currency unit
                            Double price_amount_micros = jsonObject.getDouble("price_amount_micros");
                            // Converts to whole currency units, for example 990000 becomes 0.99.
                            price_amount_micros = price_amount_micros / 1000000;
                            String price_currency_code = jsonObject.getString("price_currency_code");

                            HashMap productPriceMap = new HashMap();

                            String sku = jsonObject.getString("productId");

                            Logger.debug("sku = " + sku);
                            // Maps known SKUs to point counts. An unknown SKU gets no "points"
                            // key, and the tile then shows "null" through String.valueOf.
                            if (sku.equalsIgnoreCase("com.jaldera.app.shop_10")) {
                                productPriceMap.put("points", "10");
                            } else if (sku.equalsIgnoreCase("com.oddbattle.app.buy50")) {
                                productPriceMap.put("points", "50");
                            } else if (sku.equalsIgnoreCase("com.oddbattle.app.buy100")) {
                                productPriceMap.put("points", "100");
                            } else if (sku.equalsIgnoreCase("com.oddbattle.app.buy500")) {
                                productPriceMap.put("points", "500");
                            } else if (sku.equalsIgnoreCase("com.oddbattle.app.buy1000")) {
                                productPriceMap.put("points", "1000");
                            } else if (sku.equalsIgnoreCase("com.jaldera.app.shop_5000")) {
                                productPriceMap.put("points", "5000");
                            }

                            // Stored as the double's string form, for example "0.99" or "5.0",
                            // which the adapter's length test and formatter rely on.
                            productPriceMap.put("price", price_amount_micros + "");
                            productPriceMap.put("price_currency_code", price_currency_code);
                            list.add(productPriceMap);
                        }
                        _adapter.setmList(list);

                    }

                } catch (RemoteException | JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog also closes when a RemoteException or
                // JSONException was caught.
                pd.dismiss();
            }
        }, 3000);


    }

    /**
     * The setup callback only logs and returns; inventory is not queried on this path.
     */
    private void shopListener() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    /**
     * Used only after a purchase result with request code 10001; it reports an owned purchase of
     * ITEM_SKU to the server.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "--- Query inventory finished.");

            // These detail lookups only write to the log and do not affect the outcome.
            boolean isDetail = inventory.hasDetails(ITEM_SKU);
            SkuDetails skuDetails1 = inventory.getSkuDetails(ITEM_SKU);
            if (skuDetails1 != null) {
                String price = inventory.getSkuDetails(ITEM_SKU).getPrice();
                Log.e(TAG, "--- price: " + price);
            }

            if (isDetail) {
                Log.e(TAG, "--- isDetail: true = " + isDetail);
                SkuDetails skuDetails = inventory.getSkuDetails(ITEM_SKU);

                Log.e(TAG, "--- detail: " + skuDetails);
            } else {
                Log.e(TAG, "--- isDetail: false = " + isDetail);
            }

            // On failure nothing is reported and the purchase stays unconsumed.
            if (result.isFailure()) {
                Log.e(TAG, "--- Failed to query inventory: " + result);

                return;
            }
            // an owned purchase of the current SKU is reported to the server
            Purchase premiumPurchase = inventory.getPurchase(ITEM_SKU);


            if (premiumPurchase != null) {

                Log.e(TAG, "--- payload " + premiumPurchase.getDeveloperPayload());
                Log.e(TAG, "--- toString() " + premiumPurchase.toString());
                SkuDetails skuDetails = inventory.getSkuDetails(ITEM_SKU);

                String orderId = premiumPurchase.getOrderId();
                // Holds the store's formatted price string, not a currency code; it is sent as
                // product_price.
                String price_currency_code = skuDetails.getPrice();
                String productId = skuDetails.getSku();

                String receiptData = premiumPurchase.getToken();

                Log.e(TAG, "--- receiptData " + receiptData);
                Log.e(TAG, "--- sku toString() " + skuDetails.toString());
                Log.e(TAG, "--- sku productId " + productId);


                // Same SKU-to-points table as in shopOB. A SKU not listed is reported with "0"
                // points.
                String points = "0";
                if (ITEM_SKU.equalsIgnoreCase("com.jaldera.app.shop_10")) {
                    points = "10";
                } else if (ITEM_SKU.equalsIgnoreCase("com.oddbattle.app.buy50")) {
                    points = "50";
                } else if (ITEM_SKU.equalsIgnoreCase("com.oddbattle.app.buy100")) {
                    points = "100";
                } else if (ITEM_SKU.equalsIgnoreCase("com.oddbattle.app.buy500")) {
                    points = "500";
                } else if (ITEM_SKU.equalsIgnoreCase("com.oddbattle.app.buy1000")) {
                    points = "1000";
                } else if (ITEM_SKU.equalsIgnoreCase("com.jaldera.app.shop_5000")) {
                    points = "5000";
                }


                // Sends the order, token and points to the server; consumption happens only after
                // a successful reply.
                requestParchase(premiumPurchase, points, price_currency_code, orderId, ITEM_SKU, receiptData);

            }
        }
    };

    /**
     * Only logs the consume result.
     */
    IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = (purchase, result) -> {

        Logger.debug("--- resultOnConsumeFinishedListener = " + result.isSuccess() + " " + result.getMessage());

    };

    /**
     * Only logs success or failure; crediting runs through onActivityResult and
     * mGotInventoryListener instead.
     */
    class MyPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


            if (result.isFailure()) {
                Log.e("result setup isFailure:", "result OnIabPurchaseFinishedListener= " + result);
                return;
            }

            Log.e("result successful:", "--- OnIabPurchaseFinishedListener= " + result);
        }
    }

    /**
     * Builds the adapter whose tiles show points and price and start a purchase on confirmation,
     * then lays them out in a two-column grid.
     */
    private void setupRecyclerViewBuyJaldeRa() {
        (_adapter = new RecyclerViewGeneralAdapter(
                getActivity(), R.layout.adapter_shop_buy_odds) {
            @Override
            public void onBindViewHolder
                    (RecyclerView.ViewHolder rvHolder, int position) {
                final AdapterViewHolder holder = (AdapterViewHolder) rvHolder;
                final HashMap map = (HashMap) getItem(position);
                final String points = String.valueOf(map.get("points"));
                Log.e("points", "points = " + points);
                holder.getTextView(R.id.txtPoints).setText(points);

                final String price = String.valueOf(map.get("price"));
                final String price_currency_code = String.valueOf(map.get("price_currency_code"));

                // "0.#" keeps at most one decimal, for example "0.99" shows as "1", "2.49" as
                // "2.5" and "5.0" as "5".
                double d = Double.parseDouble(price);
                DecimalFormat df = new DecimalFormat("0.#");
                String formate = df.format(d);
                String buildString = "";
                // Prices from shopOB always contain a decimal part, so they are three or more
                // characters long and go on a second line, for example "USD" then "1". A one-digit
                // price such as "1" from getPoints stays on the same line as "$1".
                if (price.length() > 2) {
                    buildString = price_currency_code + "\n" + formate;
                } else {
                    buildString = price_currency_code + formate;
                }
                holder.getTextView(R.id.txtPrice).setText(buildString);
                holder.itemView.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {

                        String yes = ActivityShop.this.getString(R.string.yes);
                        // The confirmation message uses the raw price string, for example
                        // "USD0.99", not the rounded tile text.
                        String string_message = ActivityShop.this.getString(R.string.do_you_want_to_shop, points, price_currency_code + price);

                        UIUtils.showAlertWithTwoButton(ActivityShop.this, string_message, "", yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Reverse of the SKU-to-points table. A points value not listed
                                // leaves ITEM_SKU at its previous SKU.
                                if (points.equalsIgnoreCase("10")) {
                                    ITEM_SKU = "com.jaldera.app.shop_10";
                                } else if (points.equalsIgnoreCase("50")) {
                                    ITEM_SKU = "com.oddbattle.app.buy50";
                                } else if (points.equalsIgnoreCase("100")) {
                                    ITEM_SKU = "com.oddbattle.app.buy100";
                                } else if (points.equalsIgnoreCase("500")) {
                                    ITEM_SKU = "com.oddbattle.app.buy500";
                                } else if (points.equalsIgnoreCase("1000")) {
                                    ITEM_SKU = "com.oddbattle.app.buy1000";
                                } else if (points.equalsIgnoreCase("5000")) {
                                    ITEM_SKU = "com.jaldera.app.shop_5000";
                                }

                                Log.e("ITEM_SKU", "Value = " + ITEM_SKU);


                                // an unconsumed earlier purchase of this SKU is consumed before buying again
                                mHelper.queryInventoryAsync((result, inventory) -> {
                                    Purchase isPurchased = inventory.getPurchase(ITEM_SKU);
                                    if (isPurchased != null) {
                                        mHelper.consumeAsync(isPurchased, (purchase, result1) -> {
                                            Logger.debug("--- resultOnConsumeFinishedListener = " + result1.isSuccess() + " " + result1.getMessage());
                                            // Request code 10001 is the value onActivityResult
                                            // checks before reporting the purchase; "appPurchase"
                                            // is passed as the developer payload.
                                            mHelper.launchPurchaseFlow(ActivityShop.this.getActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, "appPurchase");
                                        });
                                    } else {
                                        mHelper.launchPurchaseFlow(ActivityShop.this.getActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, "appPurchase");
                                    }
                                });
                            }
                        }, false);


                    }
                });
            }
        }

        ).setOnClickListener(this);

        // The same span count drives the layout manager and the divider decoration so the dividers
        // line up with the columns.
        int mSpanCount = 2;
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), mSpanCount);
        getRecyclerView(R.id.recyclerView_buyOB).setLayoutManager(mLayoutManager);

        GridDividerItemDecoration mDividerItemDecoration = new GridDividerItemDecoration(this, mSpanCount);
        // Nested scrolling is turned off so the grid scrolls with its parent.
        getRecyclerView(R.id.recyclerView_buyOB).setNestedScrollingEnabled(false);
        getRecyclerView(R.id.recyclerView_buyOB).addItemDecoration(mDividerItemDecoration);
        getRecyclerView(R.id.recyclerView_buyOB).setAdapter(_adapter);


    }



    /**
     * A fixed list of packs using the same keys as the entries built in shopOB. Its whole-number
     * prices, such as "1", are short enough that the adapter shows them on one line.
     */
    private List getPoints() {
        ArrayList productPriceList = new ArrayList();
        HashMap productPriceMap = new HashMap();
        productPriceMap.put("points", "10");
        productPriceMap.put("price", "1");
        productPriceMap.put("price_currency_code", "$");
        productPriceList.add(productPriceMap);


        HashMap productPriceMap2 = new HashMap();
        productPriceMap2.put("points", "50");
        productPriceMap2.put("price", "3");
        productPriceMap2.put("price_currency_code", "$");
        productPriceList.add(productPriceMap2);


        HashMap productPriceMap3 = new HashMap();
        productPriceMap3.put("points", "100");
        productPriceMap3.put("price", "5");
        productPriceMap3.put("price_currency_code", "$");
        productPriceList.add(productPriceMap3);


        HashMap productPriceMap4 = new HashMap();
        productPriceMap4.put("points", "500");
        productPriceMap4.put("price", "13");
        productPriceMap4.put("price_currency_code", "$");
        productPriceList.add(productPriceMap4);


        HashMap productPriceMap5 = new HashMap();
        productPriceMap5.put("points", "1000");
        productPriceMap5.put("price", "20");
        productPriceMap5.put("price_currency_code", "$");
        productPriceList.add(productPriceMap5);


        HashMap productPriceMap6 = new HashMap();
        productPriceMap6.put("points", "5000");
        productPriceMap6.put("price", "50");
        productPriceMap6.put("price_currency_code", "$");
        productPriceList.add(productPriceMap6);


        return productPriceList;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        Log.e("onActivityResult", "data = " + requestCode);
        Log.e("onActivityResult", "bundle = " + data);

        // Only the purchase request code is handled. The result code is not checked, so inventory
        // is queried and any owned purchase is reported whether the flow succeeded, failed or was
        // cancelled.
        if (requestCode == 10001) {
            mHelper = new IabHelper(ActivityShop.this, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // Inventory is queried only once setup has succeeded and the helper is still
                    // set.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
    }


    /**
     * Posts the user's credentials, the order id, the SKU, the points, the formatted price and the
     * purchase token to the purchase-report endpoint.
     */
    private void requestParchase(final Purchase premiumPurchase, String points, String price_currency_code, final String orderId, final String productId, final String receiptData) {

        Request mRequest = new Request(this, APIs.URL_REPORTPURCHASE);
        mRequest.setParams("email", AppPreferences.getUserEmail(this));
        mRequest.setParams("password", AppPreferences.getUserPassword(this));
        mRequest.setParams("platform", "Android");
        mRequest.setParams("transaction_id", orderId);
        mRequest.setParams("product_id", productId);
        mRequest.setParams("product_points", points);
        mRequest.setParams("product_price", price_currency_code);
        mRequest.setParams("receipt_data", receiptData);


        AsyncTaskCallBack asyncTaskCallBack = new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();

                Logger.debug("--- " + response);
                SafeJSONObject responseObject = new SafeJSONObject();
                if (responseObject.isJSONValid(response)) {
                    responseObject = new SafeJSONObject(response);
                    // Only code 1 shows success and consumes the purchase. Any other code, or a
                    // response that is not JSON, leaves it owned, so the next tile tap for that
                    // SKU consumes it before buying again.
                    if (responseObject.getInt("code") == 1) {
                        UIUtils.showSuccessSnackBar(ActivityShop.this, responseObject.getString("message"));
                        mHelper.consumeAsync(premiumPurchase, mOnConsumeFinishedListener);
                    }
                }

            }

            @Override
            public void onRequestError(int errorCode, String errorMessage, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        };
        mRequest.executeString(asyncTaskCallBack);

    }


}
