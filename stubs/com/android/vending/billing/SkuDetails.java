/*
 * Stand-in for the in-app billing helper (com.android.vending.billing): a SKU's listing, read from the
 * store's JSON ("title", "price").
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final String mTitle;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mTitle = json.getString("title");
        mPrice = json.getString("price");
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getPrice()
    {
        return mPrice;
    }
}
