/*
 * Carries one order line as a plain value object: identifiers tying it to its order and product,
 * the product name, quantity, discount, unit price, a list of tax ids and two subtotal amounts.
 * The constructor fills every field at once, and each accessor then reads or replaces a single
 * field with no validation or derived values. Money and quantities are doubles, so sums built from
 * them can pick up binary rounding, unlike the BigDecimal totals on the order object.
 */
package com.ixverio.mobile.android_pos_v12.addons.service.items;

import java.util.List;

public class OrderLineSyncItems {
    private int _id;
    private int local_order_id;
    private int order_id;
    private int id;
    private int product_id;
    private String productName;
    private double qty;
    private double discount;
    private double price_unit;
    /**
     * The constructor and the setter store the caller's list reference itself, so later changes to
     * that list show up here. It may also be null, since nothing checks it.
     */
    private List<Integer> tax_ids_fiscal_position;
    private double priceSubTotal, priceSubTotalInc;

    /**
     * Takes all twelve values in field order. With no no-argument constructor, every instance
     * starts fully populated, though productName and the tax list may still be null.
     */
    public OrderLineSyncItems(int _id, int local_order_id, int order_id, int id, int product_id, String productName,
                              double qty, double discount, double price_unit, List<Integer> tax_ids_fiscal_position,
                              double priceSubTotal, double priceSubTotalInc) {
        this._id = _id;
        this.local_order_id = local_order_id;
        this.order_id = order_id;
        this.id = id;
        this.product_id = product_id;
        this.productName = productName;
        this.qty = qty;
        this.discount = discount;
        this.price_unit = price_unit;
        this.tax_ids_fiscal_position = tax_ids_fiscal_position;
        this.priceSubTotal = priceSubTotal;
        this.priceSubTotalInc = priceSubTotalInc;
    }

    public double getPriceSubTotal() {
        return priceSubTotal;
    }

    public void setPriceSubTotal(double priceSubTotal) {
        this.priceSubTotal = priceSubTotal;
    }

    public double getPriceSubTotalInc() {
        return priceSubTotalInc;
    }

    public void setPriceSubTotalInc(double priceSubTotalInc) {
        this.priceSubTotalInc = priceSubTotalInc;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getLocal_order_id() {
        return local_order_id;
    }

    public void setLocal_order_id(int local_order_id) {
        this.local_order_id = local_order_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getPrice_unit() {
        return price_unit;
    }

    public void setPrice_unit(double price_unit) {
        this.price_unit = price_unit;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes ids changes this line's
     * taxes.
     */
    public List<Integer> getTax_ids_fiscal_position() {
        return tax_ids_fiscal_position;
    }

    public void setTax_ids_fiscal_position(List<Integer> tax_ids_fiscal_position) {
        this.tax_ids_fiscal_position = tax_ids_fiscal_position;
    }
}
