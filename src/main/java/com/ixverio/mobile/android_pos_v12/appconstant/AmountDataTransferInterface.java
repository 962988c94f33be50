/*
 * Callback contract through which an implementer receives a map of integer keys to double amounts.
 */
package com.ixverio.mobile.android_pos_v12.appconstant;

import java.util.HashMap;

public interface AmountDataTransferInterface {
    public void setValues(HashMap<Integer, Double> values);
}
