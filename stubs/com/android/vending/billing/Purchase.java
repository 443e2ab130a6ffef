/*
 * Stand-in for the in-app billing helper (com.android.vending.billing): a purchase, read from the
 * store's purchase JSON ("productId", "developerPayload") and its signature.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = json.getString("productId");
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }
}
