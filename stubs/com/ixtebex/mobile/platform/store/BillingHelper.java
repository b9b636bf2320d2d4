package com.ixtebex.mobile.platform.store;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the store client that talks to the app store's billing service, which cannot be
 * had here. It answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase
 * ends as cancelled by the user. Only a test's own call to succeedNextPurchaseForTest() makes the
 * next purchase succeed.
 */
public class BillingHelper {
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface CompletionListener {
    }

    private static boolean nextPurchasePaid = false;

    private boolean debugLogging = false;

    public BillingHelper(Activity activity, String publicKey) {
    }

    /** For tests only: the next purchase ends as paid for the product asked for. */
    public static void succeedNextPurchaseForTest() {
        nextPurchasePaid = true;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public void queryInventory(InventoryListener listener) {
        listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) {
        if (debugLogging) {
            Log.d("BillingHelper", "purchase " + sku);
        }
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new BillingResult(1, "User canceled."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
