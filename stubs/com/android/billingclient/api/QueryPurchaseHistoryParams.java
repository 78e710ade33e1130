// Stand-in for Google Play Billing's QueryPurchaseHistoryParams (com.android.billingclient.api).
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds even with no product type set, unlike Play Billing, which throws
         * IllegalArgumentException.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }

    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
