// Stand-in for the Google Play billing client (the Play Store's in-app billing service) that
// PaymentActivity holds. It answers unpaid: setup succeeds, an inventory holds the asked SKUs'
// details from the store catalogue below and no purchase but those made through this client, and
// a purchase flow ends failed unless a test's own call to completeNextPurchase() lets the next one
// succeed. isPurchaseToken() lets the API stand-in check that billing made a purchase.
package com.android.vending.billing;

import android.app.Activity;

import com.lorririo.exception.BillingResult;
import com.lorririo.exception.Inventory;
import com.lorririo.exception.OnBillingSetupListener;
import com.lorririo.exception.OnInventoryListener;
import com.lorririo.exception.Purchase;
import com.lorririo.exception.PurchaseCallback;
import com.lorririo.exception.ResolveCallback;
import com.lorririo.exception.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    static final Map<String, String> catalogue = new HashMap<>();
    static {
        catalogue.put("netloop_month", "$4.99");
        catalogue.put("netloop_year", "$39.99");
        catalogue.put("netloop_gift_month", "$5.99");
        catalogue.put("netloop_gift_year", "$44.99");
    }
    static final Set<String> madeTokens = ConcurrentHashMap.newKeySet();
    static boolean completeNext;

    final PurchaseCallback purchaseCallback;
    // purchases made through this client and not yet resolved, by token
    final Map<String, Purchase> owned = new HashMap<>();

    public BillingClient(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
        completeNext = false;
    }

    /** Test hook: the next purchase flow succeeds. */
    public static void completeNextPurchase() {
        completeNext = true;
    }

    public static boolean isPurchaseToken(String token) {
        return token != null && madeTokens.contains(token);
    }

    public void startSetup(OnBillingSetupListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful"));
    }

    public void queryInventory(boolean querySkuDetails, List<String> skus, OnInventoryListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (querySkuDetails && catalogue.containsKey(sku)) inventory.addSkuDetails(new SkuDetails(sku, catalogue.get(sku)));
        }
        for (Purchase purchase : owned.values()) {
            if (skus.contains(purchase.getSku())) inventory.addPurchase(purchase);
        }
        listener.onInventoryReceived(new BillingResult(BillingResult.OK, "Inventory refresh successful"), inventory);
    }

    /** Subscription flow for the user's own account. */
    public void subscribe(Activity activity, String sku, int requestCode, String payload, String accountId) {
        launchFlow("subs", sku, accountId);
    }

    /** One-off (in-app) purchase flow for another account. */
    public void subscribeFor(Activity activity, String sku, int requestCode, String payload, String accountId) {
        launchFlow("inapp", sku, accountId);
    }

    void launchFlow(String itemType, String sku, String accountId) {
        if (!completeNext) {
            purchaseCallback.onPurchase(new BillingResult(6, "Purchase failed"), null);
            return;
        }
        completeNext = false;
        Purchase purchase = new Purchase(itemType, sku, UUID.randomUUID().toString(), accountId, 0);
        madeTokens.add(purchase.getToken());
        owned.put(purchase.getToken(), purchase);
        purchaseCallback.onPurchase(new BillingResult(BillingResult.OK, "Success"), purchase);
    }

    /** Consumes a purchase made through this client. */
    public void resolve(Purchase purchase, ResolveCallback callback) {
        boolean made = owned.remove(purchase.getToken()) != null;
        callback.onResolve(purchase, made ? new BillingResult(BillingResult.OK, "Successful consume")
                : new BillingResult(8, "Item not owned"));
    }
}
