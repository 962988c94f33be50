package com.ixverio.mobile.android_pos_v12.odoo.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Turns an image file into the base64 text the server stores images as.
 */
public class ImageBase64 {

    /**
     * The file's bytes as base64, or null when the file cannot be read.
     */
    public static String convertFileToBase64(String path) {
        try {
            FileInputStream input = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            input.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
