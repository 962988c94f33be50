package com.ixverio.mobile.android_pos_v12.addons.payment.items;

import java.math.BigDecimal;

/**
 * One payment made on a local order, as Payment stores it: the order's local id, the journal paid
 * into with its account, and the bank statement of that journal in the current session.
 */
public class OrderPaymentInfo {
    private int localOrderId;
    private int accountId;
    private BigDecimal amount;
    private int journalId;
    private int statementId;

    public OrderPaymentInfo(int localOrderId, int accountId, BigDecimal amount, int journalId, int statementId) {
        this.localOrderId = localOrderId;
        this.accountId = accountId;
        this.amount = amount;
        this.journalId = journalId;
        this.statementId = statementId;
    }

    public int getLocalOrderId() {
        return localOrderId;
    }

    public int getAccountId() {
        return accountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getJournalId() {
        return journalId;
    }

    public int getStatementId() {
        return statementId;
    }
}
