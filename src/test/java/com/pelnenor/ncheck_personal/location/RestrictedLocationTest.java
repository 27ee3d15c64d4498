/*
 * Drives the capture screen through its location checks. Each test feeds the platform GPS provider
 * a position through fix, plays the camera through takePicture, and then spins the main looper
 * with idleUntil until a result dialog, a refusal or a location dialog appears. Success is judged
 * on the server side, by counting the user's event logs for today with carlsLogs before and after
 * the picture. setUp reuses StandardServerScreensTest to start the server and register the user
 * through the real registration screen, then opens the capture screen with camera, storage and
 * location granted. Shared static state that a test changes, such as the user's status or Play
 * services availability, is put back in a finally block.
 */
package com.pelnenor.ncheck_personal.location;

import static com.pelnenor.ncheck_personal.standard.StandardServerScreensTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.dataService.network.ServerSettings;
import com.pelnenor.ncheck_personal.dataService.network.serviceContract.AdministratorServiceProxy;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;
import com.pelnenor.ncheck_personal.standard.StandardServerScreensTest;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.play.ShadowGoogleApiAvailability;
import standin.standard.StandardServer;

/**
 * Capture with restricted locations, against the standard server stand-in and the Play services
 * host stand-in. Carl's seeded locations: Office (150 m, bypass allowed), then Warehouse (100 m,
 * no bypass), about 400 m apart.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictedLocationTest {

    /**
     * Centres of the two seeded locations, in degrees. Tests place readings at set distances from
     * them using METRES_PER_DEGREE, which is 6371000 × π / 180, about 111,195 m per degree of
     * latitude.
     */
    private static final double OFFICE_LAT = 59.3326, OFFICE_LON = 18.0649;
    private static final double WAREHOUSE_LAT = 59.3293, WAREHOUSE_LON = 18.0686;
    /** Metres along a meridian per degree, on the app's Earth radius. */
    private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;
    /** The face in the camera's picture: a dark box on a white background. */
    private static final int FACE_LEFT = 64, FACE_TOP = 32, FACE_WIDTH = 48, FACE_HEIGHT = 64;

    /**
     * Kept alongside the activity so a test can drive the screen's lifecycle again, from pause
     * through resume.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity capture;

    @Before
    public void setUp() throws Exception {
        // The other class's setUp starts the server and records its host:port, which its register
        // method needs before it can type the address.
        StandardServerScreensTest standard = new StandardServerScreensTest();
        standard.setUp();
        standard.register("carl", "carl-pw");
        // Registers a front-facing camera at index 0 so the capture screen has a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Fine location is granted here in addition to camera and storage; the other class's
        // openCapture grants only the latter two.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        capture = controller.get();
        // The test hands the screen a preview surface itself, then waits until the capture button
        // is offered before any test runs.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        idleUntil(() -> capture.findViewById(R.id.btnFloatingActionCapture).getVisibility() == View.VISIBLE);
    }

    @Test
    public void insideARadiusSendsTheCroppedFace() throws Exception {
        // Taken before the picture, so the assertion below checks that exactly one event was
        // added.
        int before = carlsLogs().size();
        // Age 0 and no mock flag: a current reading at the Office centre, well inside its 150 m
        // radius.
        fix(OFFICE_LAT, OFFICE_LON, 0, false);
        takePicture();
        idleUntil(this::resultShown);
        assertEquals(before + 1, carlsLogs().size());
        // The screen keeps the picture it sent and names it to the result dialog.
        Bitmap sent = BitmapFactory.decodeFile(capture.getFragmentManager().findFragmentByTag("EventResultAlert")
                .getArguments().getString(CaptureActivity.IMAGE_URL));
        // The camera frame is 160×120 with a 48×64 face box, so a sent image of exactly 48×64
        // shows that the screen cropped the frame to the face before sending.
        assertEquals(FACE_WIDTH, sent.getWidth());
        assertEquals(FACE_HEIGHT, sent.getHeight());
    }

    @Test
    public void outsideNearBypassLocationSendsWithComment() throws Exception {
        // 200 m from Office, the first location, 600 m from Warehouse.
        fix(OFFICE_LAT + 200 / METRES_PER_DEGREE, OFFICE_LON, 0, false);
        takePicture();
        // 200 m is outside Office's 150 m radius, but Office allows a bypass, so the screen asks
        // instead of refusing.
        idleUntil(() -> dialogShows(R.string.msg_location_restricted));
        // One more pass over the main looper runs work still queued after the dialog appeared,
        // before the button's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog bypass = (AlertDialog) ShadowDialog.getLatestDialog();
        Button bypassButton = bypass.getButton(DialogInterface.BUTTON_POSITIVE);
        // The bypass requires a comment: the positive button stays disabled while the comment
        // field is empty and is enabled once text is typed.
        assertFalse(bypassButton.isEnabled());
        ((EditText) bypass.findViewById(R.id.edtComment)).setText("Visiting a supplier");
        assertTrue(bypassButton.isEnabled());
        bypassButton.performClick();
        idleUntil(this::resultShown);
        List<EventLogView> logs = carlsLogs();
        // The typed comment reaches the server as the start of the newest event log's description.
        assertTrue(logs.get(logs.size() - 1).getDescription().startsWith("Visiting a supplier"));
    }

    @Test
    public void mockFixWarnsAndTheWarningTravels() throws Exception {
        // Same position as the inside-radius test; only the mock flag differs, so the warning
        // comes from that flag alone.
        fix(OFFICE_LAT, OFFICE_LON, 0, true);
        TextView info = capture.findViewById(R.id.userInfoTextView);
        // The warning replaces the user info text and is drawn in yellow as soon as the reading
        // arrives, before any picture is taken.
        assertEquals(capture.getString(R.string.msg_possible_fake_location_found), info.getText().toString());
        assertEquals(Color.YELLOW, info.getCurrentTextColor());
        takePicture();
        idleUntil(this::resultShown);
        List<EventLogView> logs = carlsLogs();
        // The warning shown on screen is sent along as the prefix of the event's description.
        assertTrue(logs.get(logs.size() - 1).getDescription().startsWith(info.getText().toString()));
    }

    @Test
    public void outsideNearLocationWithoutBypassIsRefused() throws Exception {
        // Same server that carlsLogs queries, so the status change and the log count refer to one
        // user record.
        StandardServer server = StandardServer.startOnce();
        int before = carlsLogs().size();
        // Blocked before the picture so the refetch that follows the refusal finds the user
        // blocked.
        server.setUserStatus("carl", UserStatus.Blocked);
        try {
            // The data service keeps the user's data 10 s; after that the refusal's refetch
            // reaches the server, which now says Carl is blocked.
            Thread.sleep(10500);
            // 150 m from Warehouse, the second location, 560 m from Office.
            fix(WAREHOUSE_LAT - 150 / METRES_PER_DEGREE, WAREHOUSE_LON, 0, false);
            // 150 m exceeds Warehouse's 100 m radius and Warehouse allows no bypass; Office is
            // about 560 m away, so no location covers this point.
            takePicture();
            // The toast is read straight after takePicture, with no idling, so the refusal is
            // shown synchronously.
            assertEquals(capture.getString(R.string.location_restricted), ShadowToast.getTextOfLatestToast());
            // With the user now blocked, the screen hides the capture button.
            idleUntil(() -> capture.findViewById(R.id.btnFloatingActionCapture).getVisibility() == View.INVISIBLE);
            assertEquals(before, carlsLogs().size());
        } finally {
            // Restores the status even when an assertion fails, so the user is not left blocked on
            // the server.
            server.setUserStatus("carl", UserStatus.Active);
        }
    }

    @Test
    public void oldOrMissingFixWaitsForAFreshOne() throws Exception {
        int before = carlsLogs().size();
        // 360000 ms makes the reading six minutes old; the test expects that age to make the
        // screen ask for a new reading instead of using this one.
        fix(OFFICE_LAT, OFFICE_LON, 360000, false);
        takePicture();
        idleUntil(() -> dialogShows(R.string.label_updating_location));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the updating dialog with its negative button ends in the failure toast, and
        // nothing is sent.
        idleUntil(() -> capture.getString(R.string.msg_updating_user_locations_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, carlsLogs().size());

        // A fresh fix, then to another screen and back: the fix is not kept across.
        fix(OFFICE_LAT, OFFICE_LON, 0, false);
        // Takes the screen through the full lifecycle. The reading given just before does not
        // satisfy the next picture, which again needs a new one.
        controller.pause().stop().restart().start().resume();
        // After the restart the preview surface is handed over again, as in setUp.
        capture.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // A snapshot of the registered listeners, compared by equals below, so any change in the
        // list counts as a new request from the dialog.
        List<LocationListener> listening = gps().getLocationUpdateListeners();
        takePicture();
        // The dialog asks the provider again; the receiver's next fix comes after that request.
        idleUntil(() -> dialogShows(R.string.label_updating_location) && !listening.equals(gps().getLocationUpdateListeners()));
        shadowOf(Looper.getMainLooper()).idle();
        // The Warehouse centre lies inside its 100 m radius, so this later reading is accepted
        // even though it is at a different location from the earlier one.
        fix(WAREHOUSE_LAT, WAREHOUSE_LON, 0, false);
        idleUntil(this::resultShown);
        assertEquals(before + 1, carlsLogs().size());
    }

    @Test
    public void outdatedPlayServicesOfferTheirUpdateWhenAFreshFixIsNeeded() throws Exception {
        // A stale reading forces the path that needs a new reading, which is where Play services
        // availability is consulted.
        fix(OFFICE_LAT, OFFICE_LON, 360000, false);
        // A static field on the shadow, so it outlives this test unless reset in finally.
        ShadowGoogleApiAvailability.state = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        try {
            takePicture();
            idleUntil(() -> dialogShows(R.string.label_updating_location));
            // A reference is kept because, once the Play services update dialog opens, it becomes
            // the latest dialog; the cancel below must go through this saved one.
            AlertDialog updating = (AlertDialog) ShadowDialog.getLatestDialog();
            idleUntil(() -> dialogShows(com.google.android.gms.base.R.string.common_google_play_services_update_button));
            updating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> capture.getString(R.string.msg_updating_user_locations_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Reset in finally so later tests see Play services as available.
            ShadowGoogleApiAvailability.state = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void radiusEdgeIsMeasuredInMetresEveryWay() throws Exception {
        // Warehouse, 100 m, no bypass: sent from 95 m away, refused from 105 m, north and east.
        double metresPerDegreeEast = METRES_PER_DEGREE * Math.cos(Math.toRadians(WAREHOUSE_LAT));
        // North offsets use the full 111,195 m per degree, so 95 m is about 0.00085°. A degree
        // east shrinks with cos(latitude): about 0.51 × 111,195 ≈ 56,700 m here, so 95 m east is
        // about 0.00168°.
        assertTrue(sentAt(WAREHOUSE_LAT + 95 / METRES_PER_DEGREE, WAREHOUSE_LON));
        // 105 m lies outside the 100 m radius; Warehouse allows no bypass and Office is about 400
        // m off, so nothing may be sent.
        assertFalse(sentAt(WAREHOUSE_LAT + 105 / METRES_PER_DEGREE, WAREHOUSE_LON));
        assertTrue(sentAt(WAREHOUSE_LAT, WAREHOUSE_LON + 95 / metresPerDegreeEast));
        assertFalse(sentAt(WAREHOUSE_LAT, WAREHOUSE_LON + 105 / metresPerDegreeEast));
    }

    /**
     * Takes a picture at a fresh fix and waits until the attempt ends, when its progress dialog
     * closes; true when the server got the event.
     */
    private boolean sentAt(double latitude, double longitude) throws Exception {
        // A separate count for each call, so the four checks in
        // radiusEdgeIsMeasuredInMetresEveryWay do not depend on one another.
        int before = carlsLogs().size();
        fix(latitude, longitude, 0, false);
        takePicture();
        // Read right after takePicture and before any idling, so the latest dialog is the one this
        // attempt opened; waiting for it to close covers both a send and a refusal.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return carlsLogs().size() > before;
    }

    /**
     * Gives the platform's GPS provider a fix of the given age, as the phone's receiver would, one
     * update interval after the last.
     */
    private static void fix(double latitude, double longitude, long ageMillis, boolean mock) {
        // Advances the main looper's clock by one update interval first, so successive readings
        // arrive spaced apart as a receiver would deliver them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CaptureActivity.UPDATE_INTERVAL_IN_MILLISECONDS));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Elapsed realtime comes from SystemClock, which idleFor advanced, while only the
        // wall-clock time is set back by ageMillis, so the age shows only in getTime.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // 5 m accuracy keeps the reading well inside every radius margin used here, including the
        // 95 m and 105 m radius-edge checks.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - ageMillis);
        fix.setMock(mock);
        // simulateLocation passes the reading to listeners registered on the GPS provider; the
        // idle that follows runs their callbacks on the main thread.
        gps().simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowLocationManager gps() {
        // Looked up from the application each time, so every test talks to the same
        // LocationManager the screen registered with.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Plays the camera: hands the screen a JPEG of a face on a white background.
     */
    private void takePicture() {
        // White 160×120 frame with a dark box covering x 64–111 and y 32–95, the face the screen
        // is expected to crop.
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = FACE_TOP; y < FACE_TOP + FACE_HEIGHT; y++) {
            for (int x = FACE_LEFT; x < FACE_LEFT + FACE_WIDTH; x++) {
                picture.setPixel(x, y, Color.rgb(90, 60, 40));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90, passed as the camera's picture bytes with a null camera.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        capture.onPictureTaken(jpeg.toByteArray(), null);
    }

    private boolean resultShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the result dialog has this title view; other dialogs return null, which counts as
        // not shown.
        TextView title = latest != null ? latest.findViewById(R.id.textViewDialogTitle) : null;
        // The title ends with the registered user's full name whether it greets a check-in or a
        // check-out.
        return title != null && title.getText().toString().endsWith("Carl Ek");
    }

    private static boolean dialogShows(int text) {
        Dialog latest = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Only a dialog that is still showing counts; a dismissed latest dialog yields an empty
        // list and false.
        if (latest != null && latest.isShowing()) {
            // The resource is resolved in the dialog's own context and then searched for across
            // every view in the dialog window.
            latest.getWindow().getDecorView().findViewsWithText(found, latest.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /**
     * Carl's event logs of today on the server, as the administrator service client reads them.
     */
    private static List<EventLogView> carlsLogs() throws Exception {
        // A fresh proxy on each call, pointed at the running server's port.
        AdministratorServiceProxy admin = new AdministratorServiceProxy();
        admin.reloadProxy(new ServerSettings("127.0.0.1", StandardServer.startOnce().getPort(), 1000, 60000));
        // Today is passed as both ends of the range, so only today's events are counted.
        String today = DateUtil.getDate(new Date());
        // Carl is the third user of the seed data.
        List<EventLogView> logs = admin.GetRawEventLogViewRange("1", "-1", "3", -1, false, false, today, today, "-1", "-1").getValue();
        // A null value becomes an empty list, so size comparisons before and after still work.
        return logs != null ? logs : new ArrayList<>();
    }
}
