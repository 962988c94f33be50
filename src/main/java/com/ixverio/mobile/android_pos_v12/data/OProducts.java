/*
 * Holds one product record read from a key/value map, with setData as the bulk loader and a getter
 * and setter for each stored field. setData reads plain keys through OdooUtility's typed getters
 * and splits each many-to-one key into an id and a display value. It passes the image string
 * through UtilityImage.getImageFilePath before storing it. Fields that setData does not set, such
 * as quantity and _id, keep whatever value they held before, or their defaults.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.List;
import java.util.Map;

public class OProducts {
    private Integer id;
    private String name;
    /**
     * setData does not read a quantity, so this stays null until setQuantity is called.
     */
    private Integer quantity;
    private double sale_price;
    private Integer tmpl_id;
    private String barcode;
    private String image;
    private String internal_reference;
    private Integer category_id;
    private String category_value;
    private boolean available_in_POS;
    private Integer POS_category_id;
    private String POS_category_value;
    private String type;
    /**
     * _id is separate from id: setData fills id from the map but never touches _id, which only
     * set_id changes.
     */
    private Integer _id;
    private List customer_taxes;
    private String write_date;
    /**
     * This flag is changed only by setIs_updated and by setData, which clears it.
     */
    private boolean is_updated;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSale_price() {
        return sale_price;
    }

    public void setSale_price(double sale_price) {
        this.sale_price = sale_price;
    }

    public Integer getTmpl_id() {
        return tmpl_id;
    }

    public void setTmpl_id(Integer tmpl_id) {
        this.tmpl_id = tmpl_id;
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

    public String getInternal_reference() {
        return internal_reference;
    }

    public void setInternal_reference(String internal_reference) {
        this.internal_reference = internal_reference;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public String getCategory_value() {
        return category_value;
    }

    public void setCategory_value(String category_value) {
        this.category_value = category_value;
    }

    public boolean isAvailable_in_POS() {
        return available_in_POS;
    }

    public void setAvailable_in_POS(boolean available_in_POS) {
        this.available_in_POS = available_in_POS;
    }

    public Integer getPOS_category_id() {
        return POS_category_id;
    }

    public void setPOS_category_id(Integer POS_category_id) {
        this.POS_category_id = POS_category_id;
    }

    public String getPOS_category_value() {
        return POS_category_value;
    }

    public void setPOS_category_value(String POS_category_value) {
        this.POS_category_value = POS_category_value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public List getCustomer_taxes() {
        return customer_taxes;
    }

    public void setCustomer_taxes(List customer_taxes) {
        this.customer_taxes = customer_taxes;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setWrite_date(String write_date) {
        this.write_date = write_date;
    }

    public boolean isIs_updated() {
        return is_updated;
    }

    public void setIs_updated(boolean is_updated) {
        this.is_updated = is_updated;
    }

    public void setData(Map<String, Object> map) {
        // id is cast straight from the map instead of going through OdooUtility. A value that is
        // not an Integer throws ClassCastException, while a missing key leaves id null.
        setId((Integer) map.get("id"));
        setName(OdooUtility.getString(map, "name"));
        // categ_id is a many-to-one value; its id and display value go to category_id and
        // category_value. The POS category read further down follows the same pattern.
        M2OField category = OdooUtility.getMany2One(map, "categ_id");
        setCategory_id(category.id);
        setCategory_value(category.value);
        setInternal_reference(OdooUtility.getString(map, "default_code"));
        setBarcode(OdooUtility.getString(map, "barcode"));
        setSale_price(OdooUtility.getDouble(map, "list_price"));
        setCost_price(OdooUtility.getDouble(map, "standard_price"));
        setAvailable_in_POS(OdooUtility.getBoolean(map, "available_in_pos"));
        M2OField POS_category = OdooUtility.getMany2One(map, "pos_categ_id");
        setPOS_category_id(POS_category.id);
        setPOS_category_value(POS_category.value);
        // Only the value returned by getImageFilePath is stored, not the raw image_medium string.
        String image = OdooUtility.getString(map, "image_medium");
        image = UtilityImage.getImageFilePath(image);
        setImage(image);
        // The id of product_tmpl_id becomes tmpl_id, which ties this product to its template.
        M2OField product_tmpl_id = OdooUtility.getMany2One(map, "product_tmpl_id");
        setTmpl_id(product_tmpl_id.id);
        setTmpl_name(product_tmpl_id.value);
        // taxes_id is stored as customer_taxes in the list form that getMany2Many returns.
        setCustomer_taxes(OdooUtility.getMany2Many(map, "taxes_id"));
        setType(OdooUtility.getString(map, "type"));
        setWrite_date(OdooUtility.getString(map, "write_date"));
        // setData always ends by clearing is_updated, so reloading a record from the map marks it
        // not updated, even if it was flagged before.
        setIs_updated(false);
    }

    private void setTmpl_name(String value) {

    }

    public void setCost_price(double cost_price) {

    }

}
