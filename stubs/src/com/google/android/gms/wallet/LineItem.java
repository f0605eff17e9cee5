// Stand-in for the wallet SDK's LineItem: plain values set through its builder (as TipDJFragment
// builds the drop-in cart). Serializable because it travels inside a Cart extra.
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * Unlike the Play services LineItem, which is Parcelable and has public getters, these fields are
 * readable only inside this package.
 */
public class LineItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String currencyCode, description, quantity, unitPrice, totalPrice;

    private LineItem() { }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final LineItem item = new LineItem();

        private Builder() { }

        public Builder setCurrencyCode(String v) { item.currencyCode = v; return this; }
        public Builder setDescription(String v) { item.description = v; return this; }
        public Builder setQuantity(String v) { item.quantity = v; return this; }
        public Builder setUnitPrice(String v) { item.unitPrice = v; return this; }
        public Builder setTotalPrice(String v) { item.totalPrice = v; return this; }

        public LineItem build() {
            LineItem copy = new LineItem();
            copy.currencyCode = item.currencyCode;
            copy.description = item.description;
            copy.quantity = item.quantity;
            copy.unitPrice = item.unitPrice;
            copy.totalPrice = item.totalPrice;
            return copy;
        }
    }
}
