package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

/**
 * This is simply a wrapper class for the String contents and BarcodeFormat of a Result created by
 * a decode.
 */

public class Result {
    /**
     * Both fields stay null until set; nothing here checks that the contents fit the format.
     */
    private BarcodeFormat mBarcodeFormat;
    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        mBarcodeFormat = format;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public String getContents() {
        return mContents;
    }
}
