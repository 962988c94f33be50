package com.ixverio.mobile.android_pos_v12.addons.service.items;

import java.math.BigDecimal;

/**
 * One stored payment of an order, read back for upload as a bank statement line.
 */
public class PaymentInfoSyncItems {
    private BigDecimal amount;
    private int journalId;
    private int state_id;
    private int account_id;

    /**
     * state_id is the bank statement id the payment goes into.
     */
    public PaymentInfoSyncItems(BigDecimal amount, int journalId, int state_id, int account_id) {
        this.amount = amount;
        this.journalId = journalId;
        this.state_id = state_id;
        this.account_id = account_id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getJournalId() {
        return journalId;
    }

    public int getState_id() {
        return state_id;
    }

    public int getAccount_id() {
        return account_id;
    }
}
