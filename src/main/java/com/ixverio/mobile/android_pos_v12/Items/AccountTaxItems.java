/*
 * Holds one tax record as public fields that the constructor sets once and any code can read or
 * overwrite directly afterwards.
 */
package com.ixverio.mobile.android_pos_v12.Items;

import java.util.List;

public class AccountTaxItems {

    public Integer tax_id;
    public String tax_name;
    public String amount_type;
    public String write_date;
    public Double amount;
    public List child_tax_ids;
    public int include_price;
    public int affectBase;


    /**
     * The parameter order differs from the field order: amount comes before child_tax_ids, and
     * write_date comes before amount_type, so positional callers must follow this signature.
     */
    public AccountTaxItems(Integer tax_id, String tax_name, Double amount,List child_tax_ids,String write_date, String amount_type, int include_price,  int affectBase){

        this.tax_id = tax_id;
        this.tax_name = tax_name;
        this.amount = amount;
        this.child_tax_ids = child_tax_ids;
        this.amount_type = amount_type;
        this.write_date = write_date;
        this.include_price = include_price;
        this.affectBase = affectBase;

    }
}
