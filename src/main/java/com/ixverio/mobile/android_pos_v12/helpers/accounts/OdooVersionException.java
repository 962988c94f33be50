/*
 * Checked exception that carries only a message, for callers to declare and catch.
 */
package com.ixverio.mobile.android_pos_v12.helpers.accounts;

public class OdooVersionException extends Exception {

    public static final String TAG = "OdooVersionException";

    public OdooVersionException(String message) {
        super(message);
    }
}
