// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api).
package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * No store is reachable here, so the client answers as for a user who has bought nothing: every
 * purchase history query succeeds with an empty list, unless a test has set purchaseHistory.
 */
public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public BillingClient build() {
            return new BillingClient(context);
        }
    }

    /** The purchases on record for the user: none (unpaid). Only a test may set others. */
    public static volatile List<PurchaseHistoryRecord> purchaseHistory = Collections.emptyList();

    public final Context context;

    BillingClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** The query form of billing library versions 2 to 4. */
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(new BillingResult(0, ""), purchaseHistory);
    }

    /** The query form of billing library version 5 and later. */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        queryPurchaseHistoryAsync(params.productType, listener);
    }
}
