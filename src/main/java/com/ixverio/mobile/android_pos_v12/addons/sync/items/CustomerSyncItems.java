/*
 * A mutable holder built with the implicit no-argument constructor: each field is set one at a
 * time through its setter and read back unchanged through its getter, with no checks or
 * conversions in between. Any field never set keeps its Java default, so strings stay null,
 * cust_id stays 0 and updated stays false.
 */
package com.ixverio.mobile.android_pos_v12.addons.sync.items;

/**
 * A customer on its way into the local table: filled from the server by CustomerDownloadService
 * (with its server id) or from the form in CustomerDetails (without one).
 */
public class CustomerSyncItems {
    /**
     * The server id. A customer built without a call to setCust_id keeps 0 here.
     */
    private int cust_id;
    private String name;
    private String image;
    private String email;
    private String website;
    private String phone;
    private String mobile;
    private String street;
    /**
     * Holds the second street line, even though the field is named street1.
     */
    private String street1;
    private String city;
    /**
     * country_id is kept as a String, not an int. It and country_name are set separately, so
     * nothing here keeps the two in step.
     */
    private String country_id;
    private String country_name;
    private String internal_notes;
    /**
     * Kept exactly as set; this class neither parses nor compares it.
     */
    private String write_date;
    /**
     * Defaults to false, so a newly built object counts as having nothing pending until
     * setUpdated(true) is called.
     */
    private boolean updated;

    public int getCust_id() {
        return cust_id;
    }

    public void setCust_id(int cust_id) {
        this.cust_id = cust_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * The second street line (column street2).
     */
    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getInternal_notes() {
        return internal_notes;
    }

    public void setInternal_notes(String internal_notes) {
        this.internal_notes = internal_notes;
    }

    public String getWrite_date() {
        return write_date;
    }

    public void setWrite_date(String write_date) {
        this.write_date = write_date;
    }

    /**
     * True when the row holds changes made on this device that the server has not had yet.
     */
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
