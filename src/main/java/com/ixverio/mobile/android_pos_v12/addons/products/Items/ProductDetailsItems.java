/*
 * Holds one product's details as plain public fields with accessors, filled through one of two
 * constructors. The first constructor takes the id, name, internal reference and image path. The
 * second takes the image, name, reference, barcode, sale and cost price, internal category and the
 * POS availability flag. Prices are kept as strings, not numbers.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Items;

public class ProductDetailsItems {
    public int id;
    public String image;
    public String name;
    public String internal_reference;
    public String barcode;
    public String sale_price;
    public String cost_price;
    public String internal_category;
    public String pos_category;
    public boolean available_in_pos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternal_reference() {
        return internal_reference;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getInternal_category() {
        return internal_category;
    }

    public String getPos_category() {
        return pos_category;
    }

    public boolean isAvailable_in_pos() {
        return available_in_pos;
    }

    /**
     * Barcode, prices and categories stay null and available_in_pos stays false.
     */
    public ProductDetailsItems(int id, String name, String internal_reference, String image) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.internal_reference = internal_reference;
    }

    /**
     * The id is not a parameter here, so an object built this way keeps the default 0 until setId
     * is called.
     */
    public ProductDetailsItems(String image, String name, String internal_reference, String barcode, String sale_price, String cost_price, String internal_category, boolean available_in_pos) {
        this.image = image;
        this.name = name;
        this.internal_reference = internal_reference;
        this.barcode = barcode;
        this.sale_price = sale_price;
        this.cost_price = cost_price;
        this.internal_category = internal_category;
        this.pos_category = pos_category;
        this.available_in_pos = available_in_pos;
    }
}
