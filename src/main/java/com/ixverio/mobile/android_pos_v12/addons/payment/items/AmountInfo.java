package com.ixverio.mobile.android_pos_v12.addons.payment.items;

import java.math.BigDecimal;

/**
 * Amounts of one order for the payment screen: its total and tax, and what has been paid on it so
 * far. Each starts at zero, so none is ever null.
 */
public class AmountInfo {
    private BigDecimal totalAmount = new BigDecimal(0);
    private BigDecimal paidAmount = new BigDecimal(0);
    private BigDecimal taxAmount = new BigDecimal(0);

    public AmountInfo() {
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
