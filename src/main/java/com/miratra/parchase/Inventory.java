/*
 * Holds the two maps queryInventory fills, purchases and product details, each keyed by product
 * id, so a second entry for an id replaces the first.
 */
package com.miratra.parchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: the owned purchases and the details of their products.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return this.mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.mPurchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return this.mSkuMap.containsKey(sku);
    }

    /**
     * Returns a new list, so callers may change it without touching the map; its order follows the
     * HashMap and is not fixed.
     */
    ArrayList<String> getAllOwnedSkus() {
        return new ArrayList<>(this.mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d) {
        this.mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        this.mPurchaseMap.put(p.mSku, p);
    }
}
