package com.ixverio.mobile.android_pos_v12.addons.sync.items;

/**
 * A product edited on this device: filled from the form in ProductDetails_New, and read back by
 * ProductSyncIntentService to send it to the server. getId() is the server id (0 for a product
 * not yet on the server) and get_id() the local row id.
 */
public class ProductDetailsUpdateItems {
    private int _id;
    private int id;
    private String name;
    private String internalRef;
    private String salePrice;
    private String barcode;
    private String productType;
    private String image;
    private String write_date;
    private boolean updated;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternalRef() {
        return internalRef;
    }

    public void setInternalRef(String internalRef) {
        this.internalRef = internalRef;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * "service" or "consu".
     */
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
