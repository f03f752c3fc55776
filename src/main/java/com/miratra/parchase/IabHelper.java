/*
 * Wraps the binder to the store's billing service and turns its Bundle replies into IabResult,
 * Inventory, Purchase and SkuDetails objects. startSetup must run first: mService is set only once
 * the connection reports billing supported, and queryInventory, getPricesDev and
 * launchPurchaseFlow answer with billing unavailable (or null) until then, and again after a
 * disconnect clears it. The async methods run their blocking calls on new threads and post results
 * through mMainHandler, while startSetup and launchPurchaseFlow call their listeners directly. A
 * started buy flow reports back to the calling activity by requestCode, not through this class.
 */
package com.miratra.parchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.miratra.model.SafeJSONArray;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): binds to it, checks billing support,
 * queries owned purchases and product details, starts the store's buy flow and consumes purchases.
 * Every owned purchase must carry a signature that verifies against the app's public key
 * (SHA1withRSA); one that does not fails the query. Results reach the listeners on the main thread.
 */
public class IabHelper {
    /**
     * Non-negative codes come from the store; the negative IABHELPER_ codes are produced here for
     * failures on this side: binder errors, bad replies, failed signatures and intents that could
     * not be sent.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Keys of the Bundles sent to and returned by the billing service; they must match the names
     * the service uses.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /** The products the shop sells (see ActivityShop). */
    static final String[] SHOP_SKUS = {"com.jaldera.app.shop_10", "com.oddbattle.app.buy50", "com.oddbattle.app.buy100",
            "com.oddbattle.app.buy500", "com.oddbattle.app.buy1000", "com.jaldera.app.shop_5000"};

    private static final String TAG = "IabHelper";

    /**
     * Application context from the constructor, so holding it does not keep an activity alive.
     */
    Context mContext;
    /**
     * Base64 of the X.509-encoded RSA public key; verifyPurchase decodes it on every call.
     */
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Null until setup succeeds and again after a disconnect; queryInventory, getPricesDev and
     * launchPurchaseFlow check it before use.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
     * posts them.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        this.mContext = ctx.getApplicationContext();
        this.mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        this.mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent is pinned to the store's package so only its billing service can match; if
        // none resolves, the listener is told at once and nothing is bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                // mService is assigned only after isBillingSupported answers OK, so a store that
                // refuses in-app items leaves the helper unusable even though the connection stays
                // bound.
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    int response = billing.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mService = billing;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        // Binding is asynchronous: startSetup returns before the listener runs from
        // onServiceConnected.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            // Starts as success with an empty inventory; a thrown IabException replaces only the
            // result, so a failure still hands the listener an empty Inventory, never null.
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = new Inventory();
            try {
                inv = queryInventory();
            } catch (IabException e) {
                result = e.getResult();
            }
            // Copied into final locals because the lambda posted to the main thread can only
            // capture effectively final variables.
            final IabResult r = result;
            final Inventory i = inv;
            mMainHandler.post(() -> listener.onQueryInventoryFinished(r, i));
        }).start();
    }

    /**
     * Blocks on binder calls on the caller's thread; queryInventoryAsync runs it on a worker
     * thread.
     */
    Inventory queryInventory() throws IabException {
        if (mService == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
        }
        Inventory inv = new Inventory();
        try {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index. One purchase whose signature fails aborts
            // the whole query, so the listener gets no purchases at all rather than the verified
            // subset.
            for (int i = 0; i < dataList.size(); i++) {
                if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for purchase " + dataList.get(i));
                }
                // Inventory keys purchases by productId, so two entries for the same product keep
                // only the later one.
                inv.addPurchase(new Purchase(dataList.get(i)));
            }
            // Details are asked only for owned products; with nothing owned the call is skipped
            // and the inventory holds no SkuDetails.
            if (!inv.getAllOwnedSkus().isEmpty()) {
                ArrayList<String> details = querySkuDetails(mContext.getPackageName(), inv.getAllOwnedSkus());
                if (details == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException e) {
            // Binder and parse failures both become IabException with the cause attached, so
            // queryInventoryAsync reports them through the listener like any other failure.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        logDebug("Inventory: " + inv.getAllOwnedSkus());
        return inv;
    }

    /** The shop's products as the store lists them (JSON objects of getSkuDetails), or null. */
    public SafeJSONArray getPricesDev(String packageName) throws RemoteException, JSONException {
        if (mService == null) {
            return null;
        }
        // The store replies with a list of JSON object strings; joining them with commas inside
        // brackets makes one JSON array text, for example two entries give "[{...},{...}]". A
        // binder failure here reaches the caller as RemoteException, unlike in queryInventory.
        ArrayList<String> details = querySkuDetails(packageName, new ArrayList<>(Arrays.asList(SHOP_SKUS)));
        return details == null ? null : new SafeJSONArray("[" + TextUtils.join(",", details) + "]");
    }

    /**
     * Returns null for any non-OK response code, which callers turn into IABHELPER_BAD_RESPONSE or
     * a null result; mService is not checked here, so callers check it first.
     */
    private ArrayList<String> querySkuDetails(String packageName, ArrayList<String> skus) throws RemoteException {
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
        Bundle details = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
        if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
            return null;
        }
        return details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The empty Intent and three zeros are fillInIntent, flagsMask, flagsValues and
            // extraFlags, so the store's intent is sent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult result;
            try {
                // The purchase token names what to consume; the reply code, OK or not, becomes the
                // result, and only the message depends on it.
                int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.mSku : "Error consuming sku " + purchase.mSku);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
            }
            final IabResult r = result;
            // The listener gets the same Purchase it was given, on the main thread, after success
            // or failure alike.
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, r));
        }).start();
    }

    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is rebuilt from base64 on each call. Any failure, such as a bad key, bad
            // base64 or a null signature, is caught and counts as a failed verification instead of
            // throwing.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature covers the exact UTF-8 bytes of signedData, so the JSON string must be
            // passed on unchanged from the store's reply.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Messages are dropped unless enableDebugLogging(true) was called; verifyPurchase logs its
     * errors regardless.
     */
    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
