package com.ixverio.mobile.android_pos_v12.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image and hands back its file path. The picker is started for a result
 * from the fragment when one is given, otherwise from the activity; that screen must pass its
 * onActivityResult on to this helper.
 */
public class CameraHelper {

    public static final int REQUEST_PICK_IMAGE = 1001;

    private final Activity mActivity;
    private final Fragment mFragment;
    private final Context mContext;
    private final CameraHelperCallback mCallback;

    public CameraHelper(Activity activity, Fragment fragment, Context context, CameraHelperCallback callback) {
        mActivity = activity;
        mFragment = fragment;
        mContext = context;
        mCallback = callback;
    }

    /**
     * Opens the system's image picker.
     */
    public void imagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            mActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * For the picker's result: calls OnSuccess with the image's file path, or OnFailure when
     * nothing was picked or the image cannot be read. A file URI gives its own path; any other
     * URI is copied to a new file in the app's files folder. Results for other requests are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            mCallback.OnFailure();
            return;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            mCallback.OnSuccess(uri.getPath(), null);
            return;
        }
        try {
            File file = new File(mContext.getFilesDir(), "image_" + System.currentTimeMillis() + ".jpg");
            InputStream input = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            output.close();
            // No thumbnail is made, so the second path is null.
            mCallback.OnSuccess(file.getAbsolutePath(), null);
        } catch (IOException e) {
            e.printStackTrace();
            mCallback.OnFailure();
        }
    }

    public interface CameraHelperCallback {

        void OnSuccess(String picturePath, String thumbnailPath);

        void OnFailure();
    }
}
