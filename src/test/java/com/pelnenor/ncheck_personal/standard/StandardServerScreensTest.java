/*
 * Drives the app's screens with Robolectric against the server from StandardServer.startOnce: it
 * types into fields, clicks buttons and plays the camera by calling onPictureTaken directly.
 * Results arrive later on the main looper, so every step that waits on a screen goes through
 * idleUntil, which spins the looper until a condition holds or 20 s pass. The registration flow
 * runs through the real screens: the launcher intent opens CaptureActivity, which starts
 * StandardServerActivity when the app is not yet registered. register and idleUntil are public so
 * another test class can reuse them after calling setUp.
 */
package com.pelnenor.ncheck_personal.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.ui.activity.AttendanceDetailsActivity;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.activity.StandardServerActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.standard.StandardServer;

/**
 * The app's own screens against the standard server stand-in:
 * registration, server discovery, capture, attendance details and change of registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardServerScreensTest {

    private StandardServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // The address is kept as host:port without a scheme; after registration it is stored with
        // a trailing slash, as registerFromTheStartScreen asserts.
        server = StandardServer.startOnce();
        url = "127.0.0.1:" + server.getPort();
    }

    @Test
    public void registerFromTheStartScreen() {
        StandardServerActivity registration = openRegistration();
        registration.findViewById(R.id.btnRegister).performClick();
        // Clicking with every field empty is refused with a toast and sends nothing.
        assertEquals("Please complete the registration", ShadowToast.getTextOfLatestToast());

        type(registration, R.id.etServerURL, url);
        type(registration, R.id.etUserName, "anna");
        type(registration, R.id.etPassword, "wrong");
        registration.findViewById(R.id.btnRegister).performClick();
        // A wrong password ends in the device registration error toast, and the screen stays open
        // for another try.
        idleUntil(() -> registration.getString(R.string.msg_device_registration_error).equals(ShadowToast.getTextOfLatestToast()));

        type(registration, R.id.etPassword, "anna-pw");
        registration.findViewById(R.id.btnRegister).performClick();
        // The screen finishing is the sign that registration was accepted; its result and the
        // stored settings are checked next.
        idleUntil(registration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals(ServerType.StandardServer, SettingsUtil.getConnectedServer());
        assertEquals(url + "/", SettingsUtil.getServerUrl());
        assertEquals("anna", SettingsUtil.getUserName());
    }

    @Test
    public void discoveryFillsTheServerAddress() {
        StandardServerActivity registration = openRegistration();
        EditText serverUrl = registration.findViewById(R.id.etServerURL);
        try {
            // Set before the click and cleared in finally, so later tests do not inherit this
            // address.
            System.setProperty("ncheck.discovery.address", "127.0.0.1");
            registration.findViewById(R.id.btnServerDiscovery).performClick();
            idleUntil(() -> serverUrl.getText().length() > 0);
            // Discovery writes host:port in the same form the url field holds.
            assertEquals(url, serverUrl.getText().toString());

            // Nothing answers on this loopback address.
            System.setProperty("ncheck.discovery.address", "127.0.0.2");
            registration.findViewById(R.id.btnServerDiscovery).performClick();
            idleUntil(() -> registration.getString(R.string.server_discovery_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("ncheck.discovery.address");
        }
    }

    @Test
    public void captureSendsCheckInThenCheckOut() throws Exception {
        // Registered first, so the launcher opens the capture screen rather than registration.
        register("dana", "dana-pw");
        // The first capture of the day is a check-in, with zero time worked so far.
        AlertDialog welcome = capture(openCapture(), "Welcome, Dana Holm");
        assertEquals("Today: 00Hrs 00Mins", ((TextView) welcome.findViewById(R.id.textViewToday)).getText().toString());
        // The result dialog also shows an image in its first face token view.
        assertNotNull(((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.faceToken1)).getDrawable()).getBitmap());
        // capture closes the screen with Done, so each picture needs a newly opened capture
        // screen.
        capture(openCapture(), "Goodbye, Dana Holm");

        CaptureActivity capture = openCapture();
        // The user is blocked after the screen opened, so the refusal comes from the server's
        // reply to the picture.
        server.setUserStatus("dana", UserStatus.Blocked);
        capture.onPictureTaken(jpeg(), null);
        idleUntil(() -> capture.getString(R.string.msg_operation_is_restricted).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the capture button is hidden, so no further picture can be taken.
        assertEquals(View.INVISIBLE, capture.findViewById(R.id.btnFloatingActionCapture).getVisibility());
    }

    @Test
    public void captureButtonWithoutCameraTakesNoPicture() {
        register("anna", "anna-pw");
        // Camera and storage not granted: the screen asks for them and opens no camera.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, launcher()).setup().get();
        // This test grants no camera or storage permission, unlike openCapture.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        View button = capture.findViewById(R.id.btnFloatingActionCapture);
        idleUntil(() -> button.getVisibility() == View.VISIBLE);

        button.performClick();
        // No dialog at all shows that no capture attempt started.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void attendanceDetailsShowTheDay() throws Exception {
        register("anna", "anna-pw");
        capture(openCapture(), "Welcome, Anna Berg");
        capture(openCapture(), "Goodbye, Anna Berg");
        CaptureActivity capture = openCapture();
        shadowOf(capture).clickMenuItem(R.id.action_attendance_detail);
        AttendanceDetailsActivity details = Robolectric.buildActivity(AttendanceDetailsActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        TableLayout table = details.findViewById(R.id.table_attendance_details);
        // After one check-in and one check-out the table has three children; the rows checked are
        // at indexes 1 and 2.
        idleUntil(() -> table.getChildCount() == 3);
        assertRow(table, 1, "Check-in", "Valid");
        assertRow(table, 2, "Check-out", "Valid");

        // DatePicker months count from zero, so month 2 is March.
        pickDate(details, 2024, 2, 4);
        idleUntil(() -> table.getChildCount() == 5);
        assertRow(table, 4, "Check-out", "Valid");

        pickDate(details, 2024, 2, 5);
        TextView message = details.findViewById(R.id.tv_error_message);
        // For this date the table is emptied and the message is shown instead.
        idleUntil(() -> table.getChildCount() == 0 && message.getVisibility() == View.VISIBLE);
        assertEquals("Event records are not available for selected date.", message.getText().toString());
    }

    @Test
    public void changeRegistrationOpensPrefilled() {
        register("carl", "carl-pw");
        CaptureActivity capture = openCapture();
        // The menu item starts the registration screen; its intent is taken from the capture
        // screen to build that activity.
        shadowOf(capture).clickMenuItem(R.id.action_change_registration);
        StandardServerActivity registration = Robolectric.buildActivity(StandardServerActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        // The fields are prefilled from stored settings, with the trailing slash added at
        // registration.
        assertEquals(url + "/", ((EditText) registration.findViewById(R.id.etServerURL)).getText().toString());
        assertEquals("carl", ((EditText) registration.findViewById(R.id.etUserName)).getText().toString());
    }

    /**
     * Starts the app from the launcher; not registered, it opens the registration screen.
     */
    private static StandardServerActivity openRegistration() {
        // Not registered yet, so the capture screen starts the registration screen, which is built
        // from that started intent.
        CaptureActivity start = Robolectric.buildActivity(CaptureActivity.class, launcher()).setup().get();
        return Robolectric.buildActivity(StandardServerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    public void register(String user, String password) {
        // Goes through the real screen and waits until it finishes, so settings hold the account
        // before any capture screen opens.
        StandardServerActivity registration = openRegistration();
        type(registration, R.id.etServerURL, url);
        type(registration, R.id.etUserName, user);
        type(registration, R.id.etPassword, password);
        registration.findViewById(R.id.btnRegister).performClick();
        idleUntil(registration::isFinishing);
    }

    /**
     * Starts the capture screen from the launcher with a front camera and the camera and storage
     * permissions, as the device would, and waits until capture is offered.
     */
    private CaptureActivity openCapture() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0, as in RestrictedLocationTest's setUp.
        ShadowCamera.addCameraInfo(0, front);
        // Location permission is not granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, launcher()).setup().get();
        // The preview surface is handed in by the test before waiting for the capture button.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        idleUntil(() -> capture.findViewById(R.id.btnFloatingActionCapture).getVisibility() == View.VISIBLE);
        return capture;
    }

    /**
     * Plays the camera: hands a JPEG to the screen, waits for the result dialog with the title,
     * and closes it with Done, which closes the screen.
     */
    private AlertDialog capture(CaptureActivity capture, String title) throws Exception {
        capture.onPictureTaken(jpeg(), null);
        // Waits until the title matches exactly, so a dialog from an earlier step with another
        // title does not count.
        idleUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView shown = latest != null ? latest.findViewById(R.id.textViewDialogTitle) : null;
            return shown != null && title.equals(shown.getText().toString());
        });
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is Done; waiting for the screen to finish ensures the next
        // openCapture starts a new one.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(capture::isFinishing);
        return result;
    }

    private void pickDate(AttendanceDetailsActivity details, int year, int month, int day) {
        details.findViewById(R.id.et_date_picker).performClick();
        // Clicking the date field opens the picker, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertRow(TableLayout table, int index, String action, String status) {
        // The index counts every child of the table, including the first one, which no test
        // checks.
        TableRow row = (TableRow) table.getChildAt(index);
        assertEquals(action, ((TextView) row.findViewById(R.id.tv_row_action)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.tv_row_status)).getText().toString());
    }

    private static byte[] jpeg() {
        // A plain 64×48 light-grey frame with no face box, unlike RestrictedLocationTest's
        // picture.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private static Intent launcher() {
        // The intent the home screen sends, aimed explicitly at CaptureActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), CaptureActivity.class.getName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper, where background tasks deliver their results, until the condition
     * holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 20 s; on timeout the latest toast is included in the failure
        // message, since it often tells why.
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for the screen; toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Runs everything queued on the main looper, including results posted by background
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short real-time sleep lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, because BooleanSupplier-based waits cannot
                // throw checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }
}
