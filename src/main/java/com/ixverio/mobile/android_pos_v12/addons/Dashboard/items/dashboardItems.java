/*
 * A plain holder for one dashboard tile: a heading string and an int image value, each set and
 * read through its own accessor pair.
 */
package com.ixverio.mobile.android_pos_v12.addons.Dashboard.items;

public class dashboardItems {
    private String head;
    private int image;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
