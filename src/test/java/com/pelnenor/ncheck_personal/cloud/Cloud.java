package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.network.CloudDataService;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the cloud tests: the cloud server stand-in, the device (id, permissions, a front
 * camera), a registration made the way CloudServerActivity makes it, the capture screen, and
 * waiting for background work.
 */
final class Cloud {

    static final String ANDROID_ID = "5f3c9a17e2b04d68";

    /**
     * Starts the cloud server stand-in (once) and sets up the device. SettingsUtil is initialized as
     * the capture screen does before it opens registration.
     */
    static void setUpDevice() throws Exception {
        // Loaded outside Robolectric's sandbox class loaders, so that one server serves them all.
        ClassLoader.getSystemClassLoader().loadClass("standin.cloud.CloudServer").getMethod("start").invoke(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        SettingsUtil.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers this device with a registration code from cloud-server.json.
     */
    static void register(String code) throws DataService.NCheckAPIException {
        new CloudDataService(ANDROID_ID).RegisterDevice(code, null, null, ANDROID_ID, "Robolectric");
    }

    /**
     * The capture screen from its launcher intent, with the camera open.
     */
    static CaptureActivity openCapture() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, launcher).setup().get();
        // The preview surface the device hands over, which opens the camera.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        return capture;
    }

    /**
     * Plays the camera: once the capture button shows, hands a JPEG of a face on a white wall to
     * the capture screen as the camera's picture callback does. Needs native graphics, since the
     * face detector reads the picture's pixels.
     */
    static void takePicture(CaptureActivity capture) throws InterruptedException {
        View button = capture.findViewById(R.id.btnFloatingActionCapture);
        idleUntil(() -> button.getVisibility() == View.VISIBLE);
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint face = new Paint();
        face.setColor(Color.rgb(190, 140, 110));
        canvas.drawOval(140, 160, 340, 420, face);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        capture.onPictureTaken(jpeg.toByteArray(), null);
    }

    /**
     * Runs the main looper, where background tasks post their results, until the condition holds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("Timed out waiting", condition.getAsBoolean());
    }
}
