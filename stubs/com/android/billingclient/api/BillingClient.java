/* Stand-in for Google Play Billing (not served here): see README. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once and offers each product asked for at one price. A purchase flow ends unpaid
 * (USER_CANCELED) unless a test has called answerNextPurchaseFlow. Like the real client, it answers
 * later on the main thread, never inside the call.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static int nextPurchaseFlowResponse = BillingResponseCode.USER_CANCELED;
    private static int orders = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: how the next purchase flow ends (OK buys, ITEM_ALREADY_OWNED...). */
    public static void answerNextPurchaseFlow(int responseCode) {
        nextPurchaseFlowResponse = responseCode;
    }

    /**
     * The context is ignored; the real builder needs it to reach Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails("Premium", "$1.99"));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Opens no purchase screen and always returns OK; the real call shows Google Play's purchase
     * screen over the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int response = nextPurchaseFlowResponse;
        nextPurchaseFlowResponse = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = response == BillingResponseCode.OK
                ? Collections.singletonList(new Purchase("token-" + ++orders, System.currentTimeMillis(), "order-" + orders))
                : null;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(response), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op; the real build() refuses a client without pending purchases enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
