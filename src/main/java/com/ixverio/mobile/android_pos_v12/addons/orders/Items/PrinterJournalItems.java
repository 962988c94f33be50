/*
 * Pairs a name with an amount in two public, mutable fields.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items;

public class PrinterJournalItems {

    public String name;
    public double amount;

    public PrinterJournalItems(String name, double amount){
        this.name = name;
        this.amount = amount;
    }

}
