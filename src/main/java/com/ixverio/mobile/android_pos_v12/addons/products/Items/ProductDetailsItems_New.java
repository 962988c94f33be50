/*
 * Holds one product row for the product screens. It has two ids (_id and id), text fields for
 * reference, barcode, prices and categories, a POS availability flag, an available quantity and a
 * product type. Three constructors fill different subsets of these fields. Fields a constructor
 * skips keep Java defaults (null, 0, 0.0, false), except productType, which starts as "". The
 * product details activity reads the name, image, reference, barcode, sale price and product type
 * from it, and compares the type with "consu".
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Items;

public class ProductDetailsItems_New {

    /**
     * Starting at "" rather than null lets callers use equalsIgnoreCase on getProductType even
     * after the first constructor, which never sets it.
     */
    public String productType = "";
    public int _id;
    public int id;
    public String image;
    public String name;
    public String internal_reference;
    public String sale_price;
    public String barcode;
    public String cost_price;
    public String internal_category;
    public String pos_category;
    public boolean available_in_pos;
    public double avail_qty;

    /**
     * This constructor takes _id before id, while the second takes them in the opposite order.
     * Swapped arguments still compile, because ints autobox to Integer.
     */
    public ProductDetailsItems_New(int _id, int id, String name, String internal_reference, String image , String sale_price) {
        this._id = _id;
        this.id = id;
        this.image = image;
        this.name = name;
        this.internal_reference = internal_reference;
        this.sale_price = sale_price;
    }

    /**
     * The Integer parameters are unboxed into int fields, so passing null for id or _id throws
     * NullPointerException.
     */
    public ProductDetailsItems_New(Integer id, Integer _id, String image, String name, String internal_reference, String barcode, String sale_price, String cost_price, String internal_category, String pos_category, boolean available_in_pos, double avail_qty, String productType) {
        this._id = _id;
        this.id = id;
        this.image = image;
        this.name = name;
        this.internal_reference = internal_reference;
        this.barcode = barcode;
        this.sale_price = sale_price;
        this.cost_price = cost_price;
        this.internal_category = internal_category;
        this.pos_category = pos_category;
        this.available_in_pos = available_in_pos;
        this.avail_qty = avail_qty;
        this.productType = productType;
    }

    /**
     * No ids are set here, so _id and id stay 0 and avail_qty stays 0.0.
     */
    public ProductDetailsItems_New(String name, String internal_reference, String barcode, String sale_price, String image, String productType) {
        this.image = image;
        this.name = name;
        this.internal_reference = internal_reference;
        this.barcode = barcode;
        this.sale_price = sale_price;
        this.productType = productType;
    }

    public double getAvail_qty() {
        return avail_qty;
    }

    public void setAvail_qty(double avail_qty) {
        this.avail_qty = avail_qty;
    }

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

    public void setInternal_reference(String internal_reference) {
        this.internal_reference = internal_reference;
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

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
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

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
