/*
 * Singleton around the billing client that checks for an owned purchase of one type and otherwise
 * starts the purchase flow for one product id. queryPurchases opens a new connection, then chains
 * setup, the owned-purchase query and the product-details query as callbacks. Every outcome,
 * including failures and the later result of the purchase flow, ends in onPurchasesUpdated, which
 * stores the VIP flag and notifies the registered listeners. The client and the listener list are
 * shared by all callers.
 */
package app.core.common.billing;

import android.app.Activity;

import app.core.common.prefs.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Created eagerly, so every caller shares the same listeners and the same open connection.
     */
    private static final BillingHelper instance = new BillingHelper();
    private final List<PurchaseListener> listeners = new ArrayList<>();
    /**
     * Null while no connection is open; each queryPurchases replaces it.
     */
    private BillingClient client;

    public static BillingHelper getInstance() {
        return instance;
    }

    /**
     * Returns the first entry in PURCHASED state in list order; null for a null list, an empty
     * list, or a list in which nothing is in that state.
     */
    public static Purchase findPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public void addPurchaseListener(PurchaseListener listener) {
        // Equality check: adding the same listener twice keeps one entry, so it is notified once
        // per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePurchaseListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    public void setActive(boolean active) {
        // Only false has an effect. Clearing the field after ending stops a later call from ending
        // the same connection twice.
        if (!active && client != null) {
            client.endConnection();
            client = null;
        }
    }

    public void queryPurchases(Activity activity, String type, String sku) {
        // Ends any earlier connection first, so only one client is live at a time.
        setActive(false);
        // The callbacks below use the local variable, so they keep working on the client they
        // started even if a later call replaces the field. The billing library needs pending
        // purchases enabled before build.
        BillingClient billingClient = client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup reaches listeners as an empty list.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onPurchasesUpdated(result, null);
                    return;
                }
                billingClient.queryPurchasesAsync(type, (queryResult, purchases) -> {
                    // An already owned purchase ends the chain here and no purchase flow is
                    // launched.
                    if (findPurchase(purchases) != null) {
                        onPurchasesUpdated(queryResult, purchases);
                        return;
                    }
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(Collections.singletonList(sku)).build();
                    billingClient.querySkuDetailsAsync(params, (detailsResult, details) -> {
                        // An unknown product id is reported as an empty list. Otherwise the flow
                        // for the first details entry starts, and its result arrives later through
                        // onPurchasesUpdated, the listener set on this client.
                        if (details == null || details.isEmpty()) {
                            onPurchasesUpdated(detailsResult, null);
                        } else {
                            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                        }
                    });
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnects have no BillingResult, so null is passed and listeners get an empty
                // list.
                onPurchasesUpdated(null, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (findPurchase(purchases) != null) {
            // Only ever sets the flag to true; nothing here clears it.
            PreferenceStore.getInstance().putBoolean("is_vip", true);
        }
        // Iterates over a copy, so a listener may remove itself during the callback without
        // breaking the loop. A null purchase list becomes a new empty list, so listeners never see
        // null.
        for (PurchaseListener listener : new ArrayList<>(listeners)) {
            listener.onPurchasesUpdated(purchases == null ? new ArrayList<>() : purchases);
        }
    }
}
