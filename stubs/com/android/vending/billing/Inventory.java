/*
 * Stand-in for the in-app billing helper (com.android.vending.billing): the purchases owned and the SKU
 * details listed, by SKU.
 */
package com.android.vending.billing;

import java.util.Map;

public class Inventory
{
    private final Map<String, Purchase> mPurchases;
    private final Map<String, SkuDetails> mSkuDetails;

    public Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> skuDetails)
    {
        mPurchases = purchases;
        mSkuDetails = skuDetails;
    }

    public boolean hasPurchase(String sku)
    {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuDetails.get(sku);
    }
}
