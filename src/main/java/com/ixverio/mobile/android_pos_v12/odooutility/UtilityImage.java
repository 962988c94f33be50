package com.ixverio.mobile.android_pos_v12.odooutility;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images as the app keeps them: the server sends base64, the app stores the image in a file and
 * keeps the file's path.
 */
public class UtilityImage {

    /**
     * Shows the image file at the path in the view. A null or empty path, or a path to no image,
     * leaves the view without an image.
     */
    public static void setImageToView(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * Writes a base64 image from the server to a new file in the temporary-files folder (the app's
     * cache folder on Android) and returns it. Returns null when there is no image (null, empty or
     * Odoo's "false") or the file cannot be written.
     */
    public static File ConvertBinary2Image(String base64Image) {
        if (base64Image == null || base64Image.isEmpty() || base64Image.equals("false")) {
            return null;
        }
        byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
        try {
            File file = File.createTempFile("image", ".png");
            FileOutputStream output = new FileOutputStream(file);
            output.write(bytes);
            output.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like ConvertBinary2Image, but gives the file's path, or "" when there is no image.
     */
    public static String getImageFilePath(String base64Image) {
        File file = ConvertBinary2Image(base64Image);
        if (file == null) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
