/*
 * Holds one product record for sync as a plain mutable bean with twenty private fields, each read
 * by one getter and written by one setter that store or return the value directly, with no
 * validation, conversion or derived values. Callers may set and read fields in any order, and a
 * field never set keeps its Java default: 0 for the int fields, 0.0 for the double fields, false
 * for the boolean and null for the String and List fields.
 */
package com.ixverio.mobile.android_pos_v12.addons.sync.items;

import java.util.List;

/**
 * Product model class
 */

public class ProductSyncItems {

    /**
     * Reads as 0 until setId is called, so an unset id can't be told apart from a real id of 0.
     */
    private int id;
    private String name;
    private int categ_id;
    private String categ_name;
    private String internal_ref;
    private String barcode;
    /**
     * Stored as a double with no rounding here, so amounts keep whatever binary fraction the
     * caller passed.
     */
    private double salePrice;
    private double cost_price;
    private boolean available_in_pos;
    /**
     * Kept as raw text; nothing here parses it or checks its format, so callers that compare or
     * sort by it rely on the string form they supply.
     */
    private String write_date;
    private int pos_categ_id;
    private String pos_categ_value;
    private String image;
    private int tmpl_id;
    private String tmpl_value;
    /**
     * A double, so fractional quantities are held as given; the setter applies no lower bound and
     * accepts negative values.
     */
    private double qty_available;
    /**
     * A raw List, so element types aren't checked at compile time and any object can be stored in
     * it.
     */
    private List customer_taxes;
    private String uom_name;
    private int uom_id;
    private String type;

    public double getQty_available() {
        return qty_available;
    }

    public void setQty_available(double qty_available) {
        this.qty_available = qty_available;
    }
    public String getUom_name() {
        return uom_name;
    }

    public void setUom_name(String uom_name) {
        this.uom_name = uom_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUom_id() {
        return uom_id;
    }

    public void setUom_id(int uom_id) {
        this.uom_id = uom_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCateg_id() {
        return categ_id;
    }

    public void setCateg_id(int categ_id) {
        this.categ_id = categ_id;
    }

    public String getCateg_name() {
        return categ_name;
    }

    public void setCateg_name(String categ_name) {
        this.categ_name = categ_name;
    }

    public String getInternal_ref() {
        return internal_ref;
    }

    public void setInternal_ref(String internal_ref) {
        this.internal_ref = internal_ref;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getCost_price() {
        return cost_price;
    }

    public void setCost_price(double cost_price) {
        this.cost_price = cost_price;
    }

    /**
     * Returns false until set, because a boolean field starts as false.
     */
    public boolean isAvailable_in_pos() {
        return available_in_pos;
    }

    public void setAvailable_in_pos(boolean available_in_pos) {
        this.available_in_pos = available_in_pos;
    }

    public int getPos_categ_id() {
        return pos_categ_id;
    }

    public void setPos_categ_id(int pos_categ_id) {
        this.pos_categ_id = pos_categ_id;
    }

    public String getPos_categ_value() {
        return pos_categ_value;
    }

    public void setPos_categ_value(String pos_categ_value) {
        this.pos_categ_value = pos_categ_value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTmpl_id() {
        return tmpl_id;
    }

    public void setTmpl_id(int tmpl_id) {
        this.tmpl_id = tmpl_id;
    }

    public String getTmpl_value() {
        return tmpl_value;
    }

    public void setTmpl_value(String tmpl_value) {
        this.tmpl_value = tmpl_value;
    }

    /**
     * Returns the same list object that was stored, not a copy, or null if the setter was never
     * called.
     */
    public List getCustomer_taxes() {
        return customer_taxes;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list are seen
     * through the getter.
     */
    public void setCustomer_taxes(List customer_taxes) {
        this.customer_taxes = customer_taxes;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setWrite_date(String write_date) {
        this.write_date = write_date;
    }
}
