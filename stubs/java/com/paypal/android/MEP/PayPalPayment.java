/* Stand-in for a PayPal MEP payment (a payment service, not rebuilt): a plain holder. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public final class PayPalPayment {
    private String currencyType;
    private BigDecimal subtotal;
    private String recipient;
    private String merchantName;
    private PayPalInvoiceData invoiceData;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setInvoiceData(PayPalInvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }

    @Override
    public String toString() {
        return subtotal + " " + currencyType + " to " + recipient + " (" + merchantName + ") "
                + invoiceData;
    }
}
