/*
 * Drives the Settings screen's device log row by clicking the first item of the preference
 * fragment's list, and checks two paths. With storage granted, a line logged between the first and
 * second click is written to the device log folder, and one logged after the second click is not.
 * Without the permission, the click requests storage, a denial is fed back, and two more clicks
 * bring up a dialog pointing to the system settings. clickDeviceLogSwitch idles the main looper
 * before and after each click, so the fragment's views exist and the click's posted work has run.
 */
package com.pelnenor.ncheck_personal.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.activity.SettingsActivity;
import com.pelnenor.ncheck_personal.util.EnvironmentUtils;
import com.pelnenor.ncheck_personal.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings: the device log switch (the only row of pref_general) turns Logger's file output on
 * and off; without the storage permission it asks for it first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogTest {

    @Test
    public void deviceLogSwitchWritesLogLinesOnlyWhileOn() throws Exception {
        // Starts from a capture screen supplied by CaptureScreenTest and reaches settings through
        // its menu, checking the intent the menu fires.
        CaptureActivity capture = CaptureScreenTest.registeredCapture().get();
        shadowOf(capture).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Granting storage before the settings screen is built means the switch needs no
        // permission request in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds settings from the exact intent the menu fired, so any extras it carries reach the
        // screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();

        // The first click turns file logging on and the second turns it off. Each Logger.log call
        // follows its click, so the file shows which state the call ran under.
        clickDeviceLogSwitch(settings);
        Logger.log("DeviceLogTest", "written while on");
        clickDeviceLogSwitch(settings);
        Logger.log("DeviceLogTest", "written while off");

        // readDeviceLog joins every file in the folder, so the checks hold whichever file the line
        // lands in.
        String log = readDeviceLog();
        assertTrue(log.contains("DeviceLogTest: written while on"));
        assertFalse(log.contains("written while off"));
    }

    @Test
    public void deviceLogRefusedForGoodShowsSettingsDialog() {
        // Built without an intent and with no permission granted in this test, so the first click
        // must produce a storage request.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickDeviceLogSwitch(settings);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Feeds the denial straight to the activity, as the platform would after its own dialog.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // Refused with "don't ask again"; the person switches the log off and on again.
        clickDeviceLogSwitch(settings);
        // This second click turns the switch on again. This time the screen shows a dialog instead
        // of a new request.
        clickDeviceLogSwitch(settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.enable_permissions_from_settings_dialog_message),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        // Pressing the positive button and idling runs its handler. The test only requires that
        // this completes without an exception.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDeviceLogSwitch(SettingsActivity settings) {
        // Idling first lets the preference fragment finish attaching, so its list view can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        // performItemClick with a null view and id 0 still delivers a click at position 0 to the
        // list's listener.
        list.performItemClick(null, 0, 0);
        // Idling afterwards runs whatever the click posted, such as the permission request or the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String readDeviceLog() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(EnvironmentUtils.DEVICELOG_DIRECTORY_PATH).listFiles();
        // Requires the folder to exist: listFiles gives null otherwise and this loop would throw.
        for (File file : files) {
            text.append(new String(Files.readAllBytes(file.toPath())));
        }
        return text.toString();
    }
}
