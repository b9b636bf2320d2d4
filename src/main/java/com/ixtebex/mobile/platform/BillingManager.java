/*
 * Wraps BillingHelper for in-app purchases of a fixed list of Products. The constructor builds a
 * Handler whose message "what" is an index into that list, so sending message n starts the
 * purchase of the nth product. setup must run before anything else: it stores the activity, loads
 * the persisted has-purchased flag, and starts helper setup, which on success marks billing as
 * supported and queries the inventory. Inventory and purchase results are forwarded to
 * FullScreenHolder.dataListener. After dispose, billing is null and late listener callbacks return
 * early.
 */
package com.ixtebex.mobile.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.store.BillingHelper;
import com.ixtebex.mobile.platform.store.BillingResult;
import com.ixtebex.mobile.platform.store.Inventory;
import com.ixtebex.mobile.platform.store.Purchase;

public class BillingManager {
    BillingHelper billing;
    String storeKey;
    private Handler handler;
    /**
     * The varargs array is cloned, so later changes to the caller's array do not affect skus.
     */
    private Product[] skus;
    Activity activity;
    private boolean supported = false;
    private boolean enabled = true;
    private boolean purchased = false;

    public BillingManager(String storeKey, Product... products) {
        this.storeKey = storeKey;
        this.skus = products.clone();
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.what;
                // For example, what = 1 buys skus[1]; an index outside the array throws
                // ArrayIndexOutOfBoundsException.
                purchase(skus[index]);
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public void setup(Activity act) {
        Log.i("store", "onCreate");
        this.activity = act;
        SharedPreferences prefs = activity.getSharedPreferences("store", 0);
        // The flag loaded here is set to true and committed by purchaseListener after a matching
        // purchase.
        purchased = prefs.getBoolean("has-purchased", false);
        billing = new BillingHelper(activity, storeKey);
        billing.enableDebugLogging(enabled);
        try {
            billing.startSetup(new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    Log.i("store", "is setup : " + result.getMessage());
                    if (result.isSuccess()) {
                        // billing may already have been disposed by the time setup finishes, and
                        // then the callback does nothing.
                        if (billing != null) {
                            supported = true;
                            try {
                                Log.i("store", "is support");
                                billing.queryInventory(inventoryListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            // If startSetup throws IllegalStateException, supported stays false, so every later
            // purchase only shows the "not supported" toast.
            e.printStackTrace();
        }
    }

    public void purchase(Product product) {

        if (!supported) {
            showMessage("Not support, sorry!");
        } else {
            // The SKU also serves as the developer payload.
            String payload = product.getSku();
            try {
                // The request code must match the one checked in onActivityResult, or the result
                // never reaches the helper.
                billing.launchPurchaseFlow(activity, product.getSku(), 10001, purchaseListener, payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when this request was consumed; results for other request codes return
        // false so the caller can handle them.
        if (requestCode == 10001) {
            if (billing == null)
                return true;
            // With no result data, the inventory is queried again instead of handing the result to
            // the helper.
            if (data == null && requestCode == 10001) {
                try {
                    billing.queryInventory(inventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (billing.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }


    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {
            if (billing == null) {
                return;
            }

            if (result.isFailure()) {
                // a failure with response 6 and an inventory is still processed
                if (result.getResponse() == 6 && inventory != null) {
                } else {
                    return;
                }
            }
            // dataListener gets one onPurchase call per configured product, in array order, with
            // whatever getPurchase returns for that SKU.
            if (FullScreenHolder.dataListener != null) {
                for (Product product : skus) {
                    Purchase premiumPurchase = inventory.getPurchase(product.getSku());

                    FullScreenHolder.dataListener.onPurchase(billing, premiumPurchase, emptyListener);
                }
            }
        }
    };

    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (billing == null)
                return;
            if (result.isFailure()) {
                return;
            }
            // Only a purchase whose SKU matches a configured product, ignoring case, is thanked,
            // persisted and forwarded.
            if (hasSku(purchase)) {
                showMessage("Thank you!");
                purchased = true;
                SharedPreferences prefs = activity.getSharedPreferences("store", 0);
                // commit writes synchronously, so the flag is on disk before the listener runs.
                prefs.edit().putBoolean("has-purchased", purchased).commit();
                if (FullScreenHolder.dataListener != null) {
                    FullScreenHolder.dataListener.onPurchase(billing, purchase, emptyListener);
                }
            }
        }
    };

    /**
     * Passed along with every onPurchase call; it overrides no methods.
     */
    BillingHelper.CompletionListener emptyListener = new BillingHelper.CompletionListener() {
    };

    boolean hasSku(Purchase purchase) {
        boolean hasSku = false;
        for (Product current : skus) {
            // The scan is linear and ignores case, so "Coins_100" matches a product with SKU
            // "coins_100".
            if (current.getSku().equalsIgnoreCase(purchase.getSku())) {
                hasSku = true;
                break;
            }
        }
        return hasSku;
    }

    public void dispose() {
        if (billing != null) {
            try {
                // billing is cleared only if dispose returns normally; if it throws, the exception
                // is swallowed and billing stays set.
                billing.dispose();
                billing = null;
            } catch (Exception e) {
            }
        }
    }

    void showMessage(String str) {
        showToast(str);
    }

    void showToast(final String str) {
        try {
            // Before setup stores an activity no toast is shown, and any error is only printed.
            if (activity != null)
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
