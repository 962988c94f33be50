/*
 * Callback for a back press, returning a boolean on whether the listener handled it.
 */
package com.ixverio.mobile.android_pos_v10.helpers.accounts.interfaces;

public interface IOnBackPressListener {
	boolean onBackPressed();
}
