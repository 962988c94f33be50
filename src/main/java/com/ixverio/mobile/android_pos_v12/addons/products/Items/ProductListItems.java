/*
 * Name, price and image are set once by the constructor and only read afterwards, with price kept
 * as text rather than a number; the picked quantity is the one field that changes.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Items;

/**
 * A product offered for selection in an order, with the quantity picked so far.
 */
public class ProductListItems {
    private String name;
    private String price;
    private String image;
    /**
     * The constructor does not set this, so it starts at 0; setSelectedQty stores any int as
     * given, negatives included.
     */
    private int selectedQty;

    public ProductListItems(String name, String price, String image) {
        this.name = name;
        this.price = price;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }
}
