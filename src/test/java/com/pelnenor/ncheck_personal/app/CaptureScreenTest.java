/*
 * Drives CaptureActivity under Robolectric through behaviour that needs no server reply: the about
 * dialog, the notice shown when the network is lost, and the dialogs that lead to system settings
 * once camera, storage or location permissions are refused for good. Each test starts from
 * registeredCapture, which writes the settings the activity reads before it is built. Robolectric
 * shadows then change the network state, feed permission results and run queued main-looper work.
 * No request reaches a server, because nothing listens on the stored port.
 */
package com.pelnenor.ncheck_personal.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Capture screen functions that need no server: about, network-lost notice and permission refusals
 * (camera and storage, location). The device is stored as registered with a standard server on a
 * closed loopback port, as StandardDataService.RegisterDevice stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {

    /**
     * SettingsUtil must be initialized with the application before any setter runs. setup() takes
     * the activity through create, start and resume, so it is returned resumed and already
     * listening for network changes.
     */
    static ActivityController<CaptureActivity> registeredCapture() {
        SettingsUtil.initialize(RuntimeEnvironment.getApplication());
        SettingsUtil.setConnectedServer(ServerType.StandardServer);
        SettingsUtil.setServerUrl("127.0.0.1:1/");
        SettingsUtil.setUserName("user");
        return Robolectric.buildActivity(CaptureActivity.class).setup();
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        CaptureActivity capture = registeredCapture().get();
        shadowOf(capture).clickMenuItem(R.id.action_about);

        Dialog about = ShadowDialog.getLatestDialog();
        // The expected text is read from the package info, so the test holds for whatever version
        // the build carries.
        String version = capture.getPackageManager().getPackageInfo(capture.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.txtVersionNumber)).getText().toString());
    }

    @Test
    public void networkLossShowsSnackbarWhileResumed() {
        ActivityController<CaptureActivity> controller = registeredCapture();
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, NetworkUtil.IsNetworkFound returns false, so each later
        // broadcast reports the connection as lost.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View coordinator = controller.get().findViewById(R.id.coordinatorLayout);
        String lost = app.getString(R.string.toast_msg_check_network_connection_is_on);

        // The broadcast goes to the receiver BiometricApplication registered. idle runs its
        // delivery and the snackbar's appearance on the main looper before the count.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countTexts(coordinator, lost));

        // Ten seconds of looper time are enough for the snackbar to go away, as the count of zero
        // confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, countTexts(coordinator, lost));
        // Once paused, the activity has removed its listener, so the same broadcast is dropped and
        // no notice appears.
        controller.pause();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, countTexts(coordinator, lost));
    }

    @Test
    public void cameraRefusedForGoodOpensSettingsThenCameraOpensWhenGranted() {
        ActivityController<CaptureActivity> controller = registeredCapture();
        CaptureActivity capture = controller.get();
        TextureView texture = capture.findViewById(R.id.textureView);
        // assertArrayEquals compares in order, so the screen must ask for camera first and storage
        // second.
        String[] cameraAndStorage = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The host's surface callback opens the camera, which first asks for both permissions.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertArrayEquals(cameraAndStorage, request.requestedPermissions);
        // Earlier started activities are cleared, so that getNextStartedActivity below returns the
        // settings intent.
        shadowOf(capture).clearNextStartedActivities();
        // Refused with "don't ask again": the platform shows no rationale for either.
        capture.onRequestPermissionsResult(request.requestCode, cameraAndStorage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The second surface callback finds both permissions refused with no rationale to show.
        // Instead of asking again, it opens a dialog that points to the app's settings.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(capture.getString(R.string.enable_camera_storage_permissions_from_settings_dialog_message),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(capture).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app through a "package:" URI, so the system opens its own
        // details page.
        assertEquals("package:" + capture.getPackageName(), settings.getDataString());

        // Granted in the system settings; back on the capture screen the camera opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(cameraAndStorage);
        // The camera info is added at id 0 so there is a front camera for the screen to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Pausing and resuming is what happens on coming back from system settings. The next
        // surface callback then opens camera 0.
        controller.pause().resume();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void locationRefusedForGoodShowsSettingsDialog() {
        ActivityController<CaptureActivity> controller = registeredCapture();
        CaptureActivity capture = controller.get();
        // Queued work from resume must run before the location request can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Refused with "don't ask again"; the next resume starts location updates again.
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // After the refusal for good, this resume shows the settings dialog instead of asking for
        // location again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(capture.getString(R.string.enable_location_permissions_from_settings_dialog_message),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's action runs here, but the test checks only the dialog's text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the shown TextViews in the tree whose text equals the given one exactly; a matching
     * view ends the search on that branch. isShown needs the view and every ancestor visible. For
     * example, the lost-network snackbar inside the coordinator counts 1 while it is up and 0 once
     * dismissed.
     */
    static int countTexts(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }
}
