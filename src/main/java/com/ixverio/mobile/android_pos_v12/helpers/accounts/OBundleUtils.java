/*
 * Null-safe key lookup on a Bundle, so callers can test intent extras without a separate null
 * check.
 */
package com.ixverio.mobile.android_pos_v12.helpers.accounts;

import android.os.Bundle;

public class OBundleUtils {
    public static final String TAG = "OBundleUtils";

    /***
     * Check bundle intent if contains key
     */
    public static boolean hasKey(Bundle bundle, String key){
        return (bundle != null && bundle.containsKey(key));
    }
}
