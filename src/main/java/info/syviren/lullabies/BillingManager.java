/*
 * Wraps the Play Billing client for a single one-time in-app product. startConnection builds the
 * client and, once setup succeeds, queries that product's details. The details are cached in
 * productDetails and the product's price is pushed to the listener. launchPurchaseFlow can only
 * start a purchase after that cache is filled. Purchase results arrive in onPurchasesUpdated,
 * which reports them to the listener and then acknowledges completed purchases, logging only the
 * acknowledgement outcome.
 */
package info.syviren.lullabies;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class BillingManager {

    /**
     * Receives every outcome; results from the billing client are forwarded here rather than
     * returned to callers.
     */
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * Null until the details query answers; launchPurchaseFlow treats null as the service being
     * unavailable.
     */
    private ProductDetails productDetails;
    /**
     * The only product id ever queried, fixed by the constructor.
     */
    private String productId;

    public BillingManager(String productIdRef, BillingListener listener) {
        this.productId = productIdRef;
        this.listener = listener;
    }

    /**
     * Must run before launchPurchaseFlow can succeed; each call builds a new client and replaces
     * the previous one.
     */
    public void startConnection(Context context) {
        PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;

        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any other setup code leaves productDetails null, so a later purchase attempt
                // reports SERVICE_UNAVAILABLE through onError.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only a message is sent; no reconnection is attempted, so productDetails keeps
                // whatever value it already had.
                listener.onMessage("Billing service disconnected.");
            }
        });
    }

    /**
     * Requests a single INAPP product, the constructor's id; the answer arrives asynchronously in
     * onProductDetailsResponse.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(this.productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()
                                )
                        )
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this::onProductDetailsResponse );
    }

    /**
     * Takes the first list entry as the product because only one id was requested; its one-time
     * offer supplies the localized price string, which is paired with the product name for the
     * listener.
     */
    private void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        String formattedPrice;
        productDetails = productDetailsList.get(0);
        formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        listener.onProductLoaded(new ProductPrice(productDetailsList.get(0).getName(), formattedPrice));
    }

    /**
     * Opens the Play purchase screen for the cached product; the outcome comes back later through
     * onPurchasesUpdated, not as a return value.
     */
    public void launchPurchaseFlow(Activity activity) {
        if (productDetails == null) {
            listener.onError(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            return;
        }

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * On OK only the first purchase is examined, and anything not yet PURCHASED, such as a pending
     * payment, is dropped silently. A completed purchase is reported first and acknowledged
     * afterwards. ITEM_ALREADY_OWNED has its own callback, and every other code, including a user
     * cancel or OK with a null list, goes to onError.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Purchase purchase = purchases.get(0);
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                return;
            }
            listener.onPurchaseCompleted(new PurchaseRecord(
                    purchase.getPurchaseToken(),
                    purchase.getPurchaseTime(),
                    purchase.getOrderId()
            ));
            acknowledgePurchase(purchase.getPurchaseToken());
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            listener.onAlreadyOwned();
        } else {
            listener.onError(result.getResponseCode());
        }
    }

    /**
     * Acknowledgement runs asynchronously and its result is only logged; the listener hears
     * nothing about it.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgeParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.acknowledgePurchase(acknowledgeParams, BillingManager::logAcknowledgeResult);
    }

    private static void logAcknowledgeResult(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("XXX", "Purchase acknowledged successfully.");
        } else {
            Log.e("XXX", "Failed to acknowledge purchase. Response code: " + result.getResponseCode());
        }
    }

    /**
     * Callbacks through which all billing outcomes reach the owner; onError receives a
     * BillingClient response code.
     */
    public interface BillingListener {
        void onMessage(String message);
        void onProductLoaded(ProductPrice productDetails);
        void onPurchaseCompleted(PurchaseRecord purchaseRecord);
        void onAlreadyOwned();
        void onError(int errorCode);
    }

    /**
     * Product name and localized price string as the store formats them for display.
     */
    public static class ProductPrice {
        private final String productName;
        private final String price;

        public ProductPrice(String productName, String price) {
            this.productName = productName;
            this.price = price;
        }
        public String getPrice() {
            return price;
        }
    }

    /**
     * Token, purchase time and order id copied from a Purchase at the moment it is reported as
     * completed.
     */
    public static class PurchaseRecord {
        private final String purchaseToken;
        private final long purchaseTime;
        private final String orderId;

        public PurchaseRecord(String purchaseToken, long purchaseTime, String orderId) {
            this.purchaseToken = purchaseToken;
            this.purchaseTime = purchaseTime;
            this.orderId = orderId;
        }
    }
}
