/*
 * Holds the id, name and write date of one product category that setData reads from a server reply
 * map; DbHelper.addProductCategToLocal stores it under its id, with the date turned into the
 * server's text form.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import java.util.Map;

/**
 * A product.category record as read from the server.
 */
public class OProductCategory {
    private Integer id;
    private String name;
    private String write_date;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setData(Map<String, Object> map) {
        id = OdooUtility.getInteger(map, "id");
        name = OdooUtility.getString(map, "name");
        write_date = OdooUtility.getString(map, "write_date");
    }
}
