/*
 * Drives in-app purchases through ExternalInterface and checks the OnStartIAPResult and
 * OnSkuDetailsResult replies that reach Unity. Most tests swap IabHelper for TestStore through
 * Robolectric's shadows, so a purchase pays, fails or is listed at once, inside the send call. The
 * one unshadowed purchase test sees the build's IabHelper, which answers every purchase unpaid.
 * TestStore keeps its state in static fields, which emptyTestStore resets before each test. Each
 * purchase test sends OnExternal_Init before its first buy.
 */
package net.quadetec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingTest extends LaunchedActivity
{
    /** A store for these tests alone: it pays, owns and lists what a test gives it, or refuses to start a purchase. */
    @Implements(IabHelper.class)
    public static class TestStore
    {
        /**
         * When not null, this replaces the payload of every paid purchase, so a test can hand back
         * a purchase that does not carry the payload the buy asked for.
         */
        static String paidPayload;
        static boolean refuses;
        /**
         * Handed as they are to each Inventory, so what a test puts here before init is what the
         * listing reports as owned and described.
         */
        static final Map<String, Purchase> owned = new HashMap<>();
        static final Map<String, SkuDetails> details = new HashMap<>();
        /**
         * Holds SKUs in the order consumeAsync was called, which lets a test check whether a
         * purchase was consumed and how often.
         */
        static final List<String> consumed = new ArrayList<>();

        static Purchase purchase(String sku, String payload) throws JSONException
        {
            // The receipt in the replies is built from this JSON, so tests rebuild it with the
            // same arguments to predict m_strReceipt.
            return new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", "signature");
        }

        @Implementation
        protected void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload)
                throws JSONException
        {
            if (refuses)
                throw new IllegalStateException("Can't start a purchase now");
            // Pays at once with response 0: for example, buy("gem_10", "p1") with paidPayload null
            // gives a purchase of gem_10 that carries p1.
            listener.onIabPurchaseFinished(new IabResult(0, "Paid"), purchase(sku, paidPayload == null ? payload : paidPayload));
        }

        @Implementation
        protected void queryInventoryAsync(boolean querySkuDetails, List<String> skus, IabHelper.QueryInventoryFinishedListener listener)
        {
            listener.onQueryInventoryFinished(new IabResult(0, "Listed"), new Inventory(owned, details));
        }

        @Implementation
        protected void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener)
        {
            // Records the SKU before answering, so the list is complete by the time the listener
            // sends its reply.
            consumed.add(purchase.getSku());
            listener.onConsumeFinished(purchase, new IabResult(0, "Consumed"));
        }
    }

    /**
     * Static fields outlive a test, so without this reset a refusal or a forged payload from one
     * test would carry into the next.
     */
    @Before
    public void emptyTestStore()
    {
        TestStore.paidPayload = null;
        TestStore.refuses = false;
        TestStore.owned.clear();
        TestStore.details.clear();
        TestStore.consumed.clear();
    }

    private void init()
    {
        // Sets push ON and language English; every buy in these tests follows this call.
        send("{'m_strFunction':'OnExternal_Init','m_strCommand':'','m_strPublicKey':'','m_strPush':'ON','m_strDevMode':'','m_strLanguage':'English'}");
    }

    private JsonObject buy(String sku, String payload)
    {
        return send("{'m_strFunction':'OnExternal_StartIAP','m_strSKU':'" + sku + "','m_strPayload':'" + payload + "'}");
    }

    private static String base64(String text)
    {
        // NO_WRAP keeps the encoding on one line, the form the test compares against the reply's
        // fields.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void unpaidStoreRepliesFailure()
    {
        init();
        JsonObject reply = buy("gem_10", "p1");
        assertEquals("OnStartIAPResult", reply.get("m_strFunction").getAsString());
        // With no TestStore the purchase comes back unpaid, so the reply carries some error code
        // and an empty SKU; only the code's presence is checked.
        assertFalse(reply.get("m_strErrorCode").getAsString().isEmpty());
        assertEquals("", reply.get("m_strSKU").getAsString());
    }

    @Test
    @Config(shadows = TestStore.class)
    public void storeThatRefusesToStartReplies101()
    {
        TestStore.refuses = true;
        init();
        // launchPurchaseFlow throws before any listener is called, and the reply sent for that
        // case carries -101.
        assertEquals("-101", buy("gem_10", "p1").get("m_strErrorCode").getAsString());
    }

    @Test
    @Config(shadows = TestStore.class)
    public void paidPurchaseIsConsumedOnlyWithItsPayload() throws JSONException
    {
        init();
        JsonObject reply = buy("gem_10", "p1");
        // p1 goes out and comes back unchanged, so the purchase is consumed exactly once and
        // reported with an empty error code and its SKU.
        assertEquals(List.of("gem_10"), TestStore.consumed);
        assertEquals("", reply.get("m_strErrorCode").getAsString());
        assertEquals("gem_10", reply.get("m_strSKU").getAsString());
        // m_strBillingInfo is itself a JSON string, so it is parsed a second time; the receipt and
        // payload inside are Base64 of the purchase's original JSON and of p1.
        JsonObject info = JsonParser.parseString(reply.get("m_strBillingInfo").getAsString()).getAsJsonObject();
        assertEquals(base64(TestStore.purchase("gem_10", "p1").getOriginalJson()), info.get("m_strReceipt").getAsString());
        assertEquals(base64("p1"), info.get("m_strPayload").getAsString());

        TestStore.consumed.clear();
        // Now the store returns payload "forged" while the buy sends p2, and the mismatch must
        // give a failure reply with no SKU and no consume.
        TestStore.paidPayload = "forged";
        reply = buy("gem_10", "p2");
        assertFalse(reply.get("m_strErrorCode").getAsString().isEmpty());
        assertEquals("", reply.get("m_strSKU").getAsString());
        assertTrue(TestStore.consumed.isEmpty());
    }

    @Test
    @Config(shadows = TestStore.class)
    public void initListsDetailsAndConsumesOwnedPurchases() throws JSONException
    {
        // There are three listed SKUs: gem_10 is only described, gem_50 is owned and described,
        // and coin_1 is neither.
        TestStore.details.put("gem_10", new SkuDetails("{\"title\":\"10 gems\",\"price\":\"$0.99\"}"));
        TestStore.owned.put("gem_50", TestStore.purchase("gem_50", "old"));
        TestStore.details.put("gem_50", new SkuDetails("{\"title\":\"50 gems\",\"price\":\"$3.99\"}"));
        send("{'m_strFunction':'OnExternal_UpdateItemList','m_ItemList':['gem_10','gem_50','coin_1']}");
        init();

        List<String> sent = new ArrayList<>();
        // Walks every reply of the test, from both sends, and keeps only the details and purchase
        // replies in the order they reached Unity.
        for (JsonObject reply : replies())
        {
            String function = reply.get("m_strFunction").getAsString();
            if (function.equals("OnSkuDetailsResult"))
                sent.add(reply.get("m_strSKU").getAsString() + " " + reply.get("m_strTitle").getAsString() + " " + reply.get("m_strPrice").getAsString());
            if (function.equals("OnStartIAPResult"))
                sent.add("bought " + reply.get("m_strSKU").getAsString());
        }
        // The exact list shows each SKU in turn: gem_10's details, then gem_50 bought before its
        // details, and nothing for coin_1, which has no details.
        assertEquals(List.of("gem_10 10 gems $0.99", "bought gem_50", "gem_50 50 gems $3.99"), sent);
        // gem_50 is consumed even though no buy in this test ever sent its payload "old".
        assertEquals(List.of("gem_50"), TestStore.consumed);
    }

    @Test
    public void destroyedActivityDisposesBilling()
    {
        init();
        // m_hBilling is read directly because the check needs the same Billing object both before
        // and after the activity goes away.
        Billing billing = ExternalInterface.Instance().m_hBilling;
        // Before destroy the result is not claimed (false); after the controller destroys the
        // activity, the same call returns true.
        assertFalse(billing.onActivityResult(10111, Activity.RESULT_OK, null));
        controller.pause().stop().destroy();
        assertTrue(billing.onActivityResult(10111, Activity.RESULT_OK, null));
    }
}
