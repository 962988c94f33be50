/*
 * Opens the camera on a background looper thread, then hands the result to the scanner view on the
 * main thread. The constructor starts the thread, so startCamera can post work right away. Each
 * startCamera call posts one open task here, and that task posts the preview setup back to the
 * main looper.
 */
package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.core.CameraWrapper;

/**
 * A HandlerThread to open the Camera on a separate thread
 */

public class CameraHandlerThread extends HandlerThread {
    private static final String LOG_TAG = "CameraHandlerThread";

    private BarcodeScannerView mScannerView;
    public CameraHandlerThread(BarcodeScannerView scannerView) {
        super("CameraHandlerThread");
        mScannerView = scannerView;
        // Starting in the constructor makes getLooper() in startCamera return this thread's looper
        // instead of blocking.
        start();
    }

    public void startCamera(final int cameraId) {
        // Binding the handler to this thread's looper runs the camera open off the main thread.
        Handler localHandler = new Handler(getLooper());
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                final Camera camera = CameraUtils.getCameraInstance(cameraId);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The preview setup is posted to the main looper because it works on the view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whatever the open call returned is wrapped together with cameraId and
                        // passed on unchanged.
                        mScannerView.setupCameraPreview(CameraWrapper.getWrapper(camera, cameraId));
                    }
                });
            }
        });
    }
}
