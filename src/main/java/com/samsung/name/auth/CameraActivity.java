/*
 * Holds one Camera from surface creation until the surface is destroyed or opening fails; a
 * shutter click calls takePicture, whose JPEG callback writes the bytes, sets the result and
 * closes the screen.
 */
package com.samsung.name.auth;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.name.auth.util.ImageUtil;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera for NameAuthActivity (started under request code 100 above API 23). The shutter
 * saves the JPEG to a cache file and returns RESULT_OK with its Uri as the intent data; a camera
 * that cannot be opened, or back, returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback {

    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Null whenever no camera is held, so onClick and releaseCamera do nothing before the surface
     * exists or after release.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "ipay_name_auth_camera_layout"));
        SurfaceView preview = findViewById(ResourceHelper.getId(this, "name_auth_camera_preview"));
        // The camera opens only in surfaceCreated, once the preview surface exists to show it on.
        preview.getHolder().addCallback(this);
        findViewById(ResourceHelper.getId(this, "name_auth_camera_shutter")).setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.d(TAG, "摄像头打开失败");
            // Frees a camera that opened but failed to start its preview, so it is not left held
            // after finish.
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera whenever the preview surface goes away.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (camera != null) {
            // Only the JPEG callback is passed; shutter and raw callbacks are null.
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        File file = ImageUtil.getImagePath(this);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            // The result is set only after the write succeeds; if it fails, finish runs with no
            // result set, which Android reports as RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            Logger.d(TAG, "照片保存失败");
        }
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
