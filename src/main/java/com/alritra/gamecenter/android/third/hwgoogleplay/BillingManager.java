package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play Billing client of the pay flow. Each request connects first when the client is not
 * connected; a failed connection is reported to the listener with the request's code ("what"),
 * and the request still runs, so the billing client answers it too.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Every callback of this manager. Setup failures carry the code of the request that needed the
     * connection.
     */
    public interface BillingUpdatesListener {
        /** A connection failed (result not OK) or was lost (result null) for request what. */
        void onBillingSetupFinished(BillingResult billingResult, int what);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult billingResult, String platformOrderId, String orderId, Purchase purchase,
                               String action);

        void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases, int what);
    }

    /** Answers a details query: one of the lists is filled, by the kind of query the device has. */
    public interface DetailsListener {
        void onDetails(BillingResult billingResult, List<ProductDetails> productDetails, List<SkuDetails> skuDetails);
    }

    /** The code of the connection that startServiceConnection makes. */
    private static final int SETUP = 1111;

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        // The billing library requires enablePendingPurchases before build. Every purchase update
        // reaches this object.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    public void startServiceConnection() {
        // An empty request: it only makes the connection, and a failure reaches the listener with
        // SETUP.
        executeServiceRequest(SETUP, () -> {
        });
    }

    /**
     * While the client is not ready, each call starts its own connection.
     */
    private void executeServiceRequest(final int what, final Runnable request) {
        if (mBillingClient.isReady()) {
            request.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mListener.onBillingSetupFinished(billingResult, what);
                }
                // Without this the request's own listener would never be answered after a failed
                // setup.
                request.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection does not rerun request. The next request reconnects, because
                // isReady is then false.
                mListener.onBillingSetupFinished(null, what);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        mListener.onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Queries the details of productIds of productType (BillingClient.ProductType), as
     * ProductDetails where the device supports them, else as SkuDetails.
     */
    public void queryDetails(final String productType, final List<String> productIds, int what, final DetailsListener listener) {
        executeServiceRequest(what, () -> {
            // Checked on every request; where product details are not supported, the SkuDetails
            // query is used.
            if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                    == BillingClient.BillingResponseCode.OK) {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String id : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
                }
                mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, list) -> listener.onDetails(result, list, Collections.emptyList()));
            } else {
                mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(productType).build(),
                        (result, list) -> listener.onDetails(result, Collections.emptyList(),
                                list == null ? Collections.<SkuDetails>emptyList() : list));
            }
        });
    }

    /**
     * Opens Google's purchase screen; the result comes through onPurchasesUpdated.
     */
    public void launchBillingFlow(final BillingFlowParams params, int what) {
        // mActivity hosts the purchase screen. what only tags a connection failure.
        executeServiceRequest(what, () -> mBillingClient.launchBillingFlow(mActivity, params));
    }

    /**
     * Answers the owned in-app purchases through onQueryPurchasesFinished with taskId.
     */
    public void queryPurchases(final int taskId) {
        // Only in-app purchases; subscriptions are not queried here.
        executeServiceRequest(taskId, () -> mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> mListener.onQueryPurchasesFinished(result, list, taskId)));
    }

    /**
     * Consumes the purchase, then hands the arguments back through onConsumeFinished. A consume has
     * no request code of its own (0).
     */
    public void consumeAsync(final String purchaseToken, final String platformOrderId, final String orderId, final Purchase purchase,
                             final String action) {
        // The listener gets the purchaseToken passed in, not the token the library returns.
        executeServiceRequest(0, () -> mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (result, token) -> mListener.onConsumeFinished(purchaseToken, result, platformOrderId, orderId, purchase, action)));
    }

    public void destroy() {
        // Closes the Play Billing connection this manager holds.
        mBillingClient.endConnection();
    }
}
