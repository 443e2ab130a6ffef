/*
 * Wraps the in-app billing helper so a caller can buy and consume managed items through two
 * listener interfaces. Init creates the helper with the public key and starts setup. When setup
 * succeeds, it queries the inventory for m_ItemList, and AutoConsumeCheck then consumes any owned
 * SKU and reports each SKU's title and price. Start launches a purchase on the UI thread. Its
 * result goes through payload verification to consumption, and only a finished consume reports
 * success with the JSON from GetBillingResult. OnBillingEvent must run before Init, because the
 * callbacks call both listeners without null checks, and the host activity must forward
 * onActivityResult here.
 */
package net.quadetec.api;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.quadetec.rabbitbox.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing
{
	static final String TAG = "Unity_Billing";

	// Callback
	public interface BillingEventListener
	{
		/**
		 * strBillingInfo is the JSON string built by GetBillingResult. The fail codes are "-100"
		 * for setup, "-101" for a rejected launch, "-1005" after Destroy, or otherwise the
		 * helper's numeric response code.
		 */
		public abstract void onBillingComplete(String strSKU, String strBillingInfo);
		public abstract void onBillingFail(String strErrorCode, String strErrorString);
	}

	private BillingEventListener m_BillingEventListener;

	public interface BillingSKUListener
	{
		public abstract void onBillingSKUComplete(String strSKU, String strTitle, String strPrice);
		public abstract void onBillingSKUFail(String strErrCode, String strErrDesc);
	}

	private BillingSKUListener m_BillingSKUListener;

	/**
	 * Set by the inventory listener and read only by AutoConsumeCheck.
	 */
	private Inventory m_Inventory;

	/**
	 * Calling toString on callback makes a null callback throw here.
	 */
	public void OnBillingEvent(BillingEventListener callback, BillingSKUListener skuCallback)
	{
		m_BillingEventListener = callback;
		m_BillingSKUListener = skuCallback;
		Log.d(TAG, "Set Billing Event" + m_BillingEventListener.toString());
	}

	/**
	 * Stays null until Init and is reset to null by Destroy. Every async listener checks it to
	 * tell whether billing was disposed while the call was in flight.
	 */
	IabHelper m_InAppHelper = null;
	// The helper object

	String m_strPublicKey = "YOUR_PUBLIC_KEY";
	String m_strCurrentSKU = "quadetec.babymath.sku01";
	/**
	 * Payload of the latest Start, with null stored as "". verifyDeveloperPayload compares each
	 * purchase against it.
	 */
	private String m_strCurrentPayload = "";
	/**
	 * The helper's handleActivityResult matches the result against this request code.
	 */
	static final int RC_REQUEST = 10111; // some small integer number (being request code)

	/**
	 * Must be filled before setup finishes, because the inventory query and AutoConsumeCheck read
	 * only these SKUs.
	 */
	public List<String> m_ItemList = new ArrayList<>();

	UnityPlayerActivity m_MainActivity = null;


	/**
	 * Serves both fresh purchases and auto-consumed owned items, so both are reported through
	 * onBillingComplete. A failed consume is only logged and sends no fail callback.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (m_InAppHelper == null)
				return;	// if it couldn't handled, then it will go back!
			if (result.isSuccess())
			{
				Log.d(TAG, "Consuming Complete !");
				if (purchase != null)
				{
					m_BillingEventListener.onBillingComplete(purchase.getSku(), GetBillingResult(purchase));
				}
			} else
			{
				complain("Error while consuming: " + result);
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener m_GotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Stores the inventory and runs AutoConsumeCheck whenever the inventory is non-null, even
		// if the result is a failure. A failure is only logged.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (m_InAppHelper == null)
				return;

			if (inventory != null)
			{
				m_Inventory = inventory;
				AutoConsumeCheck();
			}
			else
			{
				Log.d(TAG, "Inventory is null");
			}

			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				return;
			}
		}
	};


	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// A purchase that ends after Destroy is still reported, as a fail with code "-1005".
			if (m_InAppHelper == null) // on destroyed!
			{
				m_BillingEventListener.onBillingFail("-1005", "fail");
				return;
			}
			if (result.isFailure())
			{
				complain("Error purchasing: " + result);
				m_BillingEventListener.onBillingFail(String.valueOf(result.getResponse()), result.toString());
				return;
			}

			// Example: Start("sku", null) stores "". A purchase whose payload is null is also
			// compared as "", so it passes.
			if (!verifyDeveloperPayload(purchase))
			{
				m_BillingEventListener.onBillingFail(String.valueOf(result.getResponse()), result.toString());
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			// Success is reported only when consumption completes, which also lets the same SKU be
			// bought again.
			m_InAppHelper.consumeAsync(purchase, mConsumeFinishedListener);
			Log.d(TAG, "Purchase successful.");
		}
	};

	public void Destroy()
	{
		if (m_InAppHelper != null)
			m_InAppHelper.dispose();
		m_InAppHelper = null;
	}

	/**
	 * For each SKU in m_ItemList, an owned purchase is consumed asynchronously. SKU details are
	 * reported whether or not the item is owned.
	 */
	private void AutoConsumeCheck()
	{
		Log.d(TAG, "Start Auto Consume Check!");
		Log.d(TAG, String.valueOf(m_ItemList.size()));
		for (int i = 0; i < m_ItemList.size(); i++)
		{
			String sku = m_ItemList.get(i);
			Log.d(TAG, "sku: " + sku);
			// check every SKU (item)
			if (m_Inventory.hasPurchase(sku))
			{
				Log.d(TAG, "has : " + sku);
				m_InAppHelper.consumeAsync(m_Inventory.getPurchase(sku), mConsumeFinishedListener);
			}
			SkuDetails skuDetails = m_Inventory.getSkuDetails(sku);
			if (skuDetails != null)
			{
				Log.d(TAG, "SKUDeatails : " + skuDetails.getPrice());
				m_BillingSKUListener.onBillingSKUComplete(sku, skuDetails.getTitle(), skuDetails.getPrice());
			}
		}
	}

	//-- API From Unity
	public void Start(String strCurrentSKU, final String strPayload)
	{
		m_strCurrentSKU = strCurrentSKU;
		// The stored payload maps null to "", but the launch below passes the raw strPayload.
		m_strCurrentPayload = (strPayload == null) ? "" : strPayload;
		m_MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, m_strCurrentSKU);
				try
				{
					// If the helper rejects the launch with IllegalStateException, the caller gets
					// "-101".
					m_InAppHelper.launchPurchaseFlow(m_MainActivity, m_strCurrentSKU, RC_REQUEST, mPurchaseFinishedListener, strPayload);
				} catch (IllegalStateException e)
				{
					m_BillingEventListener.onBillingFail("-101", "Unknown Error!");
				}
			}
		});
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		if (p == null)
			return false;
		String payload = p.getDeveloperPayload();
		if (payload == null)
			payload = "";
		return payload.equals(m_strCurrentPayload);
	}


	private String m_strBillingMode = "BILLING";

	// Builds the JSON result with the Base64-encoded receipt and payload
	private String GetBillingResult(Purchase purchase)
	{
		// you can think extra stuffs here (like, item price, or product list)
		String payload = purchase.getDeveloperPayload();
		// The receipt is the purchase's raw JSON, encoded below as Base64 with NO_WRAP so the
		// value has no line breaks. If UTF-8 encoding fails, the unencoded strings remain.
		String receipt = purchase.getOriginalJson().toString();
		String item = purchase.getSku();
		try
		{
            receipt = android.util.Base64.encodeToString(receipt.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            payload = android.util.Base64.encodeToString(payload.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		JSONObject jObject = null;
		try
		{
			jObject = new JSONObject();

			// The result looks like
			// {"m_strType":"1","m_strItem":sku,"m_strPayload":b64,"m_strReceipt":b64,"m_strSignature":sig}.
			jObject.put("m_strType", "1");
			jObject.put("m_strItem", item);
			jObject.put("m_strPayload", payload);
			jObject.put("m_strReceipt", receipt);
			jObject.put("m_strSignature", purchase.getSignature());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jObject.toString();
	}


	/**
	 * Replaces any earlier helper without disposing it, and stores the activity that Start and
	 * alert run on.
	 */
	public void Init(UnityPlayerActivity activity, String strPublicKey, String strBillingMode)
	{
		m_strBillingMode = strBillingMode;
		m_strPublicKey = strPublicKey;

		Log.d(TAG, m_strPublicKey);

		m_MainActivity = activity;
		m_InAppHelper = new IabHelper(m_MainActivity, m_strPublicKey);
		m_InAppHelper.enableDebugLogging(false);

		Log.d(TAG, "Starting setup.");
		m_InAppHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");
				try
				{
					if (!result.isSuccess())
					{
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						// Setup failure reaches the caller as "-100" with the helper's result
						// text.
						m_BillingEventListener.onBillingFail("-100", result.toString());
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (m_InAppHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					// Passing true requests SKU details as well, which AutoConsumeCheck reports as
					// title and price.
					m_InAppHelper.queryInventoryAsync(true, m_ItemList, m_GotInventoryListener);
				}
				catch (IllegalStateException e)
				{
					// Clears the helper's in-progress async flag so that later async calls are not
					// refused.
					if (m_InAppHelper != null) m_InAppHelper.flagEndAsync();
				}
			}
		});
	}

	/**
	 * Only logs the message. Callers send their own fail callbacks.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** Billing Error: " + message);
	}

	void alert(final String message)
	{
		// AlertDialog must be built and shown on the UI thread, so the work is posted there.
		m_MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder bld = new AlertDialog.Builder(m_MainActivity);
				bld.setMessage(message);
				bld.setNeutralButton("OK", null);
				Log.d(TAG, "Showing alert dialog: " + message);
				bld.create().show();
			}
		});
	}

	/**
	 * Returns true once billing is disposed, so the caller treats the result as consumed. Returns
	 * false only when the helper does not recognise the result as billing.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (m_InAppHelper == null)
			return true;	// Destroyed!

		// Pass on the activity result to the helper for handling
		if (!m_InAppHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			return false;
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");

			return true;
		}
	}
}
