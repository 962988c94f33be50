/*
 * Callback that hands an activity result, with its request code, result code and data, on to a
 * listener.
 */
package com.ixverio.mobile.android_pos_v10.helpers.accounts.interfaces;

import android.content.Intent;

public interface IOnActivityResultListener {
	void onOdooActivityResult(int requestCode, int resultCode, Intent data);
}
