package com.ixverio.mobile.android_pos_v12.odooconstant;

/**
 * A many2one value as Odoo sends it, [id, display name]. An empty many2one (Odoo's false) is id 0
 * with an empty value.
 */
public class M2OField {

    public int id;
    public String value;

    public M2OField(int id, String value) {
        this.id = id;
        this.value = value;
    }
}
