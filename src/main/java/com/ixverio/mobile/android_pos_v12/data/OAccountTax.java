/*
 * Holds one tax record read from a key/value map. setData is the loader that fills the record: it
 * reads each key through OdooUtility's typed getters and stores the results. The id, name, amount
 * and child-tax setters are private, so only setData can set those four fields. The write date,
 * amount type and both flags also have public setters, so callers can change them after loading.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import java.util.List;
import java.util.Map;

public class OAccountTax {

    private String write_date;
    private Integer tax_id;
    private String tax_name;
    /**
     * Raw list taken from the children_tax_ids key, holding whatever element type
     * OdooUtility.getMany2Many returns.
     */
    private List child_tax_ids;
    private Double amount;
    private String amount_type;
    private boolean priceInclude;
    private boolean affect_base;

    public List getChild_tax_ids() {
        return child_tax_ids;
    }

    private void setChild_tax_ids(List child_tax_ids) {
        this.child_tax_ids = child_tax_ids;
    }

    public Integer getTax_id() {
        return tax_id;
    }

    private void setTax_id(Integer tax_id) {
        this.tax_id = tax_id;
    }

    public String getTax_name() {
        return tax_name;
    }

    private void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public Double getAmount() {
        return amount;
    }

    private void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setWrite_date(String write_date) {
        this.write_date = write_date;
    }

    public String getAmount_type() {
        return amount_type;
    }

    public void setAmount_type(String amount_type) {
        this.amount_type = amount_type;
    }

    public boolean isPriceInclude() {
        return priceInclude;
    }

    public void setPriceInclude(boolean priceInclude) {
        this.priceInclude = priceInclude;
    }

    public boolean isAffect_base() {
        return affect_base;
    }

    public void setAffect_base(boolean affect_base) {
        this.affect_base = affect_base;
    }

    /**
     * Two map keys differ from the field names they feed: include_base_amount goes to affect_base
     * and children_tax_ids goes to child_tax_ids. The write date is read into a local variable and
     * stored last, after the other fields.
     */
    public void setData(Map<String, Object> map) {
        setTax_id(OdooUtility.getInteger(map, "id"));
        setTax_name(OdooUtility.getString(map, "name"));
        setAmount(OdooUtility.getDouble(map, "amount"));
        setChild_tax_ids(OdooUtility.getMany2Many(map, "children_tax_ids"));
        String write_date = OdooUtility.getString(map, "write_date");
        setAmount_type(OdooUtility.getString(map, "amount_type"));
        setPriceInclude(OdooUtility.getBoolean(map, "price_include"));
        setAffect_base(OdooUtility.getBoolean(map, "include_base_amount"));
        setWrite_date(write_date);
    }
}
