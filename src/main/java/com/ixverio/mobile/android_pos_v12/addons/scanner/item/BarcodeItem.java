package com.ixverio.mobile.android_pos_v12.addons.scanner.item;

/**
 * A scanned barcode and the server id of the product it belongs to.
 */
public class BarcodeItem {
    private String barcode;
    private Integer productId;

    public BarcodeItem(String barcode, Integer productId) {
        this.barcode = barcode;
        this.productId = productId;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getProductId() {
        return productId;
    }
}
