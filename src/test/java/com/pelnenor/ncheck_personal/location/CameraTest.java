/*
 * Registers a back camera at id 0 and a front camera at id 1 and grants camera and storage.
 * openPreview then builds the capture screen and hands it a preview surface. The tests check the
 * preview's layout on a wide landscape configuration, that the switch camera item moves from the
 * front to the back camera, and that the first media player created while the screen opens is
 * prepared.
 */
package com.pelnenor.ncheck_personal.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen's camera: preview shape on a natural-landscape device, the switch camera
 * menu item, and the shutter sound.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The ids matter because the tests assert on the last opened id: 0 is back and 1 is front.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The qualifiers give a 1280 by 800 dp landscape screen at mdpi.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void previewOnNaturalLandscapeDeviceLiesAlongTheScreen() {
        // Natural position (rotation 0) with the long side across.
        CaptureActivity capture = openPreview();

        ViewGroup.LayoutParams preview = capture.findViewById(R.id.textureView).getLayoutParams();
        // Only the shape is checked: a width above the height means the preview lies along the
        // long side.
        assertTrue(preview.width > preview.height);
    }

    @Test
    public void switchCameraMenuOpensTheOtherCamera() {
        CaptureActivity capture = openPreview();
        // On opening, the screen uses camera 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shadowOf(capture).clickMenuItem(R.id.action_switch_camera);

        // After the switch, the settings record the back camera and camera 0 is the one opened
        // last.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, SettingsUtil.getCurrentCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shutterSoundIsReadyToPlay() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records every player created, so players.get(0) is the first one made while
        // the screen opens.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openPreview();

        // PREPARED means the sound is loaded before any picture is taken.
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());
    }

    /**
     * Opens the capture screen and plays the display host handing it the preview surface.
     */
    static CaptureActivity openPreview() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Hands over the preview surface, which leads the screen to open the camera. Zero width
        // and height are enough for the checks here.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        return capture;
    }

    private static void addCamera(int id, int facing) {
        // Only facing is set. Orientation keeps its default of 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
