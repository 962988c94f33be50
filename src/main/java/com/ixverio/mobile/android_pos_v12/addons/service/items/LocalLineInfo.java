/*
 * Holds three integer identifiers for one order line: its own key, its product and its owning
 * order. The getters and setters check nothing, so unset fields read as zero.
 */
package com.ixverio.mobile.android_pos_v12.addons.service.items;

public class LocalLineInfo {
    private int pk_line_id;
    private int product_id;
    private int so_id;

    public int getPk_line_id() {
        return pk_line_id;
    }

    public void setPk_line_id(int pk_line_id) {
        this.pk_line_id = pk_line_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getSo_id() {
        return so_id;
    }

    public void setSo_id(int so_id) {
        this.so_id = so_id;
    }
}
