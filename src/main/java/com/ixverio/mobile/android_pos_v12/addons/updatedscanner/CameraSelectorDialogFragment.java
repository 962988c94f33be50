package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import android.support.v4.app.DialogFragment;

/**
 * A dialog for choosing the camera to scan with; its listener restarts the scanner on the chosen
 * camera.
 */
public class CameraSelectorDialogFragment extends DialogFragment {

    public interface CameraSelectorDialogListener {
        public void onCameraSelected(int cameraId);
    }
}
