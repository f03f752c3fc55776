package com.miratra.parchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app purchase as the store reports it (INAPP_PURCHASE_DATA json); only built from data
 * whose signature IabHelper has verified.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        this.mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.mOrderId = o.optString("orderId");
        this.mSku = o.optString("productId");
        this.mDeveloperPayload = o.optString("developerPayload");
        this.mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return this.mOrderId;
    }

    public String getDeveloperPayload() {
        return this.mDeveloperPayload;
    }

    public String getToken() {
        return this.mToken;
    }

    public String toString() {
        return "PurchaseInfo:" + this.mOriginalJson;
    }
}
