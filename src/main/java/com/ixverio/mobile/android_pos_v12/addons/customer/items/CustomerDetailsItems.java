/*
 * Holds one customer's details, which are fixed once built: the constructor is the only way to set
 * them, there are no setters, and each getter hands its value back unchanged, so a changed
 * customer needs a new instance.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.items;

/**
 * One stored customer with its details. Unlike ProductDetailsUpdateItems, getId() is the local
 * row id and getServer_id() the server id (0 for a customer not yet sent to the server).
 */
public class CustomerDetailsItems {
    private int id;
    /**
     * Boxed, so it holds null if the caller passes null, and getServer_id() then throws when
     * unboxed into an int; compare two of these with equals, since == compares Integer identity
     * and fails for most ids.
     */
    private Integer server_id;
    private String name;
    private String image;
    private String email;
    private String website;
    private String phone;
    private String mobile;
    private String street;
    private String street1;
    private String city;
    private String country_name;
    private String internalNotes;

    /**
     * The thirteen values come in field order; street and street1 are neighbouring Strings, as are
     * most of the others, so swapping two of them still compiles and silently stores the wrong
     * value.
     */
    public CustomerDetailsItems(int id, Integer server_id, String name, String image, String email, String website,
                                String phone, String mobile, String street, String street1, String city,
                                String country_name, String internalNotes) {
        this.id = id;
        this.server_id = server_id;
        this.name = name;
        this.image = image;
        this.email = email;
        this.website = website;
        this.phone = phone;
        this.mobile = mobile;
        this.street = street;
        this.street1 = street1;
        this.city = city;
        this.country_name = country_name;
        this.internalNotes = internalNotes;
    }

    public int getId() {
        return id;
    }

    public Integer getServer_id() {
        return server_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The second street line (column street2).
     */
    public String getStreet1() {
        return street1;
    }

    public String getCity() {
        return city;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getInternalNotes() {
        return internalNotes;
    }
}
