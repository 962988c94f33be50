/*
 * Holds one order's id, reference, customer name, total, status and date in public fields.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Items;

public class OrderItems {

    public int id;
    public String order_ref;
    public String customer_name;
    public double total;
    public String status;
    public String orderDate;


    /**
     * Parameters take orderDate before total, unlike the field order, so callers must follow this
     * parameter sequence.
     */
    public OrderItems(int id, String order_ref, String customer_name, String orderDate, double total, String status) {
        this.id = id;
        this.order_ref = order_ref;
        this.customer_name = customer_name;
        this.total = total;
        this.status = status;
        this.orderDate = orderDate;
    }

}
