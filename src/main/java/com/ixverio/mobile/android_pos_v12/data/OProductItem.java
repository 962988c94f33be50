/*
 * Holds one product line of an order: product identity, price, quantity, discount, taxes, order
 * and line ids, and totals, all set together by the constructor. Many fields are public and also
 * have getters or setters, so callers may read or change them either way. tempPrice and taxAmount
 * are not constructor parameters and stay null until their setters run.
 */
package com.ixverio.mobile.android_pos_v12.data;

import java.math.BigDecimal;
import java.util.List;

public class OProductItem {
    private Integer id;
    public String name;
    /**
     * tmpl_id and order_line_ID are private and have getters only, so they keep their constructor
     * values for the life of the object.
     */
    private Integer tmpl_id;
    /**
     * sale_price has no setter, but it is public, so it can still be changed directly.
     */
    public double sale_price;
    public Integer quantity;
    private String barcode;
    private String image;
    public double discount;
    public Integer order_id;
    private Integer order_line_ID;
    /**
     * The constructor stores the list object it is given rather than a copy, so later changes made
     * through the caller's reference show up here.
     */
    public List tax_id;
    /**
     * tempPrice and taxAmount are not set by the constructor, so readers must handle null until
     * setTempPrice and setTaxAmount have run.
     */
    public BigDecimal tempPrice;
    public BigDecimal taxAmount;
    /**
     * total_price is a boxed Double and keeps a null if one is passed in, while sale_price and
     * discount are primitive doubles.
     */
    public Double total_price;
    /**
     * totalTaxAmount has a setter but no getter, so it is read through this public field.
     */
    public BigDecimal totalTaxAmount;


    public OProductItem(Integer id, String name, Integer tmpl_id,
                        double sale_price, Integer quantity, String barcode, String image,
                        Integer category_id, List tax_id, Integer order_id, Integer OrderLineId,
                        double discount,Double total_price,BigDecimal totalTaxAmount) {
        super();
        this.id = id;
        this.name = name;
        this.tmpl_id = tmpl_id;
        this.sale_price = sale_price;
        this.quantity = quantity;
        this.barcode = barcode;
        this.image = image;
        this.tax_id = tax_id;
        this.order_id = order_id;
        this.order_line_ID = OrderLineId;
        this.discount = discount;
        this.total_price = total_price;
        this.totalTaxAmount=totalTaxAmount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTmpl_id() {
        return tmpl_id;
    }

    public double getSale_price() {
        return sale_price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List getTax_id() {
        return tax_id;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public Integer getOrder_line_ID() {
        return order_line_ID;
    }

    public Double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(Double total_price) {
        this.total_price = total_price;
    }

    public BigDecimal getTempPrice() {
        return tempPrice;
    }

    public void setTempPrice(BigDecimal tempPrice) {
        this.tempPrice = tempPrice;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }
}
