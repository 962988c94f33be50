package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import android.support.v4.app.DialogFragment;

/**
 * A dialog showing a scan's message; its listener resumes scanning when the user confirms.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }
}
