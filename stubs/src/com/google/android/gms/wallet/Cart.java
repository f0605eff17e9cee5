// Stand-in for the wallet SDK's Cart: plain values (currency, total, line items) set through its
// builder. Serializable so it can go into an Intent extra.
package com.google.android.gms.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Play services Cart is Parcelable rather than Serializable, and has getters that this one
 * lacks.
 */
public class Cart implements Serializable {
    private static final long serialVersionUID = 1L;

    String currencyCode, totalPrice;
    final ArrayList<LineItem> lineItems = new ArrayList<LineItem>();

    private Cart() { }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String currencyCode, totalPrice;
        private final ArrayList<LineItem> lineItems = new ArrayList<LineItem>();

        private Builder() { }

        public Builder setCurrencyCode(String v) { currencyCode = v; return this; }
        public Builder setTotalPrice(String v) { totalPrice = v; return this; }
        public Builder addLineItem(LineItem item) { lineItems.add(item); return this; }

        public Cart build() {
            Cart cart = new Cart();
            cart.currencyCode = currencyCode;
            cart.totalPrice = totalPrice;
            cart.lineItems.addAll(lineItems);
            return cart;
        }
    }
}
