/*
 * Callback for reporting a new quantity together with an isLoad flag.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.interfaces;

public interface OnQuantityUpdate {
    void updateQty(boolean isLoad, int quantity);
}
