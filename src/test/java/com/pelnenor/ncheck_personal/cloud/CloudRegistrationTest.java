/*
 * Walks the whole cloud path. It chooses the cloud option on the server options screen, opens the
 * cloud screen from the intent that screen fires, enters a code and registers. The orientation is
 * changed while the request is still running. The test then waits on the activity now shown and
 * requires that it finishes with RESULT_OK, that the settings record a cloud server and a
 * registered device, and that the options screen, given that result, also finishes with RESULT_OK.
 */
package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.ui.activity.CloudServerActivity;
import com.pelnenor.ncheck_personal.ui.activity.ServerOptionsActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Cloud registration with a registration code, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest {

    @Test
    public void validCodeRegistersAndClosesBothScreens() throws Exception {
        Cloud.setUpDevice();
        ServerOptionsActivity options = Robolectric.setupActivity(ServerOptionsActivity.class);
        options.findViewById(R.id.rbCloudServer).performClick();
        options.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(options).getNextStartedActivity();
        // An ActivityController keeps a handle that can later push a configuration change through
        // the activity.
        ActivityController<CloudServerActivity> controller = Robolectric.buildActivity(CloudServerActivity.class, next).setup();

        ((EditText) controller.get().findViewById(R.id.edtRegistrationCode)).setText("LC-11-7Q2M");
        controller.get().findViewById(R.id.btnRegisterDevice).performClick();
        // The phone is turned while the code is checked; the result reaches the screen shown.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swaps width and height. The width comes from the current configuration, not from turned,
        // whose width is already overwritten: 320 by 480 dp becomes 480 by 320.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        // The configuration change may recreate the activity, so controller.get() is read again
        // for the instance now showing.
        CloudServerActivity cloud = controller.get();
        // The wait ends only when that instance finishes, which shows the result reached the
        // screen after the change.
        Cloud.idleUntil(cloud::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cloud).getResultCode());
        assertEquals(ServerType.CloudServer, SettingsUtil.getConnectedServer());
        assertTrue(SettingsUtil.getRegistrationStatus().isRegistered());
        // receiveResult hands the cloud screen's OK result to the options screen, which must then
        // finish and pass OK on.
        shadowOf(options).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
    }
}
