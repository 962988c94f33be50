/*
 * Callback contract that hands an implementer two integer-to-integer maps in a single call, the
 * second named as order ids.
 */
package com.ixverio.mobile.android_pos_v12.appconstant;

import java.util.HashMap;

public interface JournalDataTransferInterface {
    public void setJournalValues(HashMap<Integer, Integer> values, HashMap<Integer, Integer> order_ids);
}
