/*
 * Pairs a journal id with an amount in two public, mutable fields.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items;

public class BankStatementItems {

    public int journalId;
    public double amount;

    public BankStatementItems(int journalId, double amount){
        this.journalId = journalId;
        this.amount = amount;
    }

}
