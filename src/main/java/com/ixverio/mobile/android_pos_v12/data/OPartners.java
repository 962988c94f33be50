/*
 * Holds one res.partner record built from a server reply map by setData, whose getters
 * DbHelper.addCustomersToLocal reads to write the record into the local customer table. Every
 * field is set only by setData, so before that call the object getters return null, or false for
 * is_company. A second setData call replaces every value rather than merging.
 */
package com.ixverio.mobile.android_pos_v12.data;

import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.Map;

/**
 * A res.partner record as read from the server, on its way into the local customer table.
 */
public class OPartners {
    private Integer id;
    private String name;
    private String street;
    private String street2;
    private String city;
    private String website;
    private String email;
    private String phone;
    private String mobile;
    private Integer country_id;
    private String country_name;
    private String comment;
    private String image;
    /**
     * Kept as a boolean here; DbHelper stores it in the customer table as the text "true" or
     * "false".
     */
    private boolean is_company;
    private Integer parent_id;
    private String write_date;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public Integer getCountry_id() {
        return country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Path of the file the partner's image was written to.
     */
    public String getImage() {
        return image;
    }

    public boolean isIs_company() {
        return is_company;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public String getWrite_date() {
        return write_date;
    }

    /**
     * Reads each field by its server field name through OdooUtility, so the map's keys must be the
     * names of res.partner fields; every field is overwritten on each call.
     */
    public void setData(Map<String, Object> map) {
        id = OdooUtility.getInteger(map, "id");
        name = OdooUtility.getString(map, "name");
        street = OdooUtility.getString(map, "street");
        street2 = OdooUtility.getString(map, "street2");
        city = OdooUtility.getString(map, "city");
        website = OdooUtility.getString(map, "website");
        email = OdooUtility.getString(map, "email");
        phone = OdooUtility.getString(map, "phone");
        mobile = OdooUtility.getString(map, "mobile");
        // res.partner has no country_name field; the name comes with the country many2one.
        M2OField country = OdooUtility.getMany2One(map, "country_id");
        // The many2one gives both the country's server id and its display name, which DbHelper
        // stores as the country_id and country_name columns.
        country_id = country.id;
        country_name = country.value;
        comment = OdooUtility.getString(map, "comment");
        // The image text from the server is handed to UtilityImage and only the path it returns is
        // kept; DbHelper writes that path, not the image data, to the customer image column.
        image = UtilityImage.getImageFilePath(OdooUtility.getString(map, "image"));
        is_company = OdooUtility.getBoolean(map, "is_company");
        // Only the parent's server id is kept; the parent's name that comes with the many2one is
        // dropped.
        parent_id = OdooUtility.getMany2One(map, "parent_id").id;
        write_date = OdooUtility.getString(map, "write_date");
    }
}
