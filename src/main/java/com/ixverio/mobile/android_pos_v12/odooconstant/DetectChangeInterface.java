package com.ixverio.mobile.android_pos_v12.odooconstant;

/**
 * Told whether the order lines have been changed.
 */
public interface DetectChangeInterface {

    void isChanged(boolean changed);
}
