/*
 * Shows the back camera's preview full screen and looks for a QR code in each frame. The camera is
 * opened in onResume and released in onPause, while the surface arrives through its own callbacks.
 * mHasSurface lets whichever of the two comes second start the preview. Each frame's luminance
 * plane is binarised and given to a QRCodeReader; the first success sets the result and finishes.
 */
package com.elvivo.qrcode.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code with the back camera. Each preview frame is decoded with zxing; the first code
 * found ends the screen with RESULT_OK and its text in the extra "codedContent".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    public static final String DECODED_CONTENT_KEY = "codedContent";

    private SurfaceView mPreview;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to know whether the
     * preview can start now or must wait for surfaceCreated.
     */
    private boolean mHasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreview = new SurfaceView(this);
        setContentView(mPreview);
        mPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device with no back camera. startPreview and onPause
            // both check for null, so the screen then stays blank rather than crashing.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera cannot be opened", e);
            finish();
            return;
        }
        // On a resume after a pause the surface may still exist, and surfaceCreated will not fire
        // again, so the preview is started here.
        if (mHasSurface) {
            startPreview(mPreview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, so no frame arrives for
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (java.io.IOException e) {
            // A display failure is only logged; the preview and frame callback still start.
            Log.e(TAG, "preview display", e);
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The default preview format is NV21, whose first width*height bytes are the Y plane read
        // here; for example, 640x480 gives 307200 luminance bytes. The false means the image is
        // not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // Frames arrive on the thread that opened the camera, here the main thread, so
            // decoding runs there.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra(DECODED_CONTENT_KEY, result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // No code in this frame; wait for the next.
        } catch (Exception e) {
            // Other failures, such as a damaged code, are logged, and the next frame is tried.
            Log.w(TAG, "frame not decoded", e);
        }
    }
}
