package com.ixverio.mobile.android_pos_v12.addons.payment.items;

/**
 * A payment method: an account journal with its server id and default debit account id.
 */
public class AccountJournalItems {
    private int id;
    private String name;
    private int accountId;

    public AccountJournalItems(int id, String name, int accountId) {
        this.id = id;
        this.name = name;
        this.accountId = accountId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAccountId() {
        return accountId;
    }
}
