/* Stand-in for PayPal MEP invoice data (a payment service, not rebuilt): a plain holder. */
package com.paypal.android.MEP;

import java.util.ArrayList;

public final class PayPalInvoiceData {
    private ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();

    public void setInvoiceItems(ArrayList<PayPalInvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    @Override
    public String toString() {
        return String.valueOf(invoiceItems);
    }
}
