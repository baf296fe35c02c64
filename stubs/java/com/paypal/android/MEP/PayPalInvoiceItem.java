/* Stand-in for a PayPal MEP invoice item (a payment service, not rebuilt): a plain holder. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public final class PayPalInvoiceItem {
    private String name;
    private int quantity;
    private BigDecimal totalPrice;

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    public String toString() {
        return quantity + " x " + name + " = " + totalPrice;
    }
}
