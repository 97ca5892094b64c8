/*
 * Exercises ScanInter's two paths to Lua. CreateQrCode renders a QR image described in JSON to a
 * PNG and reports the file path. ScanQrCode opens CaptureActivity, and the text decoded from a
 * camera frame comes back through ActivityBridge.onActivityResult. Results are checked by decoding
 * the written image with ZXing and by reading what each listener id received once the main looper
 * has run. The last test checks that Clean stops later pushes to the listener.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvivo.qrcode.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScanInterTest {
    private Cocos2dxActivity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ActivityBridge.getInstance().init(game);
    }

    @Test
    public void createQrCodeWritesPngThatDecodesBackAndTellsLua() throws Exception {
        ScanInter.setMessageListener(21);
        File dir = new File(game.getFilesDir(), "qr");
        // The content holds escaped quotes, and the decoded text must come back with them intact
        // while a logo is drawn (showLogoFlag 1).
        ScanInter.CreateQrCode("{\"content\":\"hello \\\"lua\\\"\",\"imageDirPath\":\"" + dir.getPath()
                + "/\",\"imageName\":\"a.png\",\"imgWidth\":200,\"showLogoFlag\":1}");
        shadowOf(Looper.getMainLooper()).idle();

        File png = new File(dir, "a.png");
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // imgWidth 200 sets the bitmap's size, so a 200 × 200 pixel buffer is read out and
        // decoded.
        assertEquals(200, bitmap.getWidth());
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertEquals("hello \"lua\"", text);
        // The reported path is the directory from the JSON followed by the image name.
        assertEquals("return {type = 2, param = {filePath = \"" + png.getPath() + "\"}}",
                Cocos2dxLuaJavaBridge.received(21).get(0));
    }

    @Test
    public void badJsonMakesNoCodeAndTellsLuaNothing() {
        ScanInter.setMessageListener(22);
        // Input that is not JSON produces no file and no message for listener 22.
        ScanInter.CreateQrCode("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxLuaJavaBridge.received(22).isEmpty());
    }

    @Test
    public void scannedFrameReachesLuaWithQuotesEscaped() throws Exception {
        ScanInter.setMessageListener(23);
        ScanInter.ScanQrCode();
        // ScanQrCode starts CaptureActivity for result; the request code is kept so it can be
        // handed back to the bridge later.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // The preview SurfaceView is the first child of the content view. Robolectric never
        // creates a surface on its own, so surfaceCreated is called on every registered callback
        // to open the camera and start the preview.
        SurfaceView preview = (SurfaceView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the private mCamera field so the test can reach its Robolectric
        // shadow.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds width × height luma bytes plus half as many chroma bytes, hence
        // × 3 / 2; for example, 640 × 480 gives 460800. An all-255 frame is blank, so the capture
        // keeps running.
        byte[] empty = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(empty, (byte) 255);
        shadowCamera.invokePreviewCallback(empty);
        assertFalse(capture.isFinishing());

        byte[] frame = empty.clone();
        // The code is drawn height × height into the top-left of the luma plane. Each row starts
        // at y * size.width, dark modules become 0, and every other byte stays 255.
        BitMatrix code = new QRCodeWriter().encode("say \"hi\"", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowCamera.invokePreviewCallback(frame);
        // A frame that decodes finishes the capture with RESULT_OK.
        assertTrue(capture.isFinishing());
        ShadowActivity shadowCapture = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, shadowCapture.getResultCode());

        // The game activity hands its results to the bridge.
        ActivityBridge.getInstance().onActivityResult(request.requestCode, shadowCapture.getResultCode(),
                shadowCapture.getResultIntent());
        // The main looper is idled so the message posted by onActivityResult is delivered. In that
        // message the quotes in the scanned text are escaped again as \" inside the Lua string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("return {type = 1, param = {content = \"say \\\"hi\\\"\"}}",
                Cocos2dxLuaJavaBridge.received(23).get(0));
    }

    @Test
    public void afterCleanNothingIsPushedToTheReleasedListener() {
        ScanInter.setMessageListener(24);
        // After Clean, pushMessage delivers nothing to listener 24, even after the looper runs.
        ScanInter.getInstance().Clean();
        ScanInter.getInstance().pushMessage("return {type = 1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxLuaJavaBridge.received(24).isEmpty());
    }
}
