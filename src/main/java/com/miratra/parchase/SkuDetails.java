/*
 * Parses one product entry, keeping the raw JSON and reading productId and price; a missing field
 * becomes an empty string, while text that is not a JSON object throws JSONException.
 */
package com.miratra.parchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.mSku = o.optString("productId");
        this.mPrice = o.optString("price");
    }

    public String getSku() {
        return this.mSku;
    }

    public String getPrice() {
        return this.mPrice;
    }

    public String toString() {
        return "SkuDetails:" + this.mJson;
    }
}
