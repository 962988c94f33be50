package com.ixverio.mobile.android_pos_v12.odooconstant;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Receives the order's tax amounts, by tax id.
 */
public interface TaxValueInterface {

    void setTaxes(HashMap<Integer, BigDecimal> taxes);
}
