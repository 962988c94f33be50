package com.ixverio.mobile.android_pos_v12.addons.customer.items;

/**
 * One customer in the customer list: _id is the local row id, id the server id (0 until the
 * customer has been sent to the server).
 */
public class CustomerListItems {
    private int _id;
    private int id;
    private String name;
    private String image;
    private String email;
    private String website;

    public CustomerListItems(int _id, int id, String name, String image, String email, String website) {
        this._id = _id;
        this.id = id;
        this.name = name;
        this.image = image;
        this.email = email;
        this.website = website;
    }

    public int get_id() {
        return _id;
    }

    public int getId() {
        return id;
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
}
