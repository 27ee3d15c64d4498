/*
 * Each test sets up the device first, then tries one way the cloud server refuses: registration
 * codes on the cloud screen, a capture for a person with no enrolled face, and a stored device
 * password that no longer matches. Results are read from the latest toast, waiting on the main
 * looper until it appears. The register helper clears the toast record before each attempt, so
 * each message belongs to its own code.
 */
package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceRegistrationStatus;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;
import com.pelnenor.ncheck_personal.ui.activity.CloudServerActivity;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Refusals of the cloud server and the messages the screens turn them into.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudErrorMappingTest {

    @Before
    public void setUp() throws Exception {
        Cloud.setUpDevice();
    }

    /**
     * An empty code does nothing. Codes the server refuses show their messages: an unknown, an
     * expired and a group code, a blocked customer's and a blocked person's.
     */
    @Test
    public void refusedRegistrationsShowTheirMessages() throws Exception {
        CloudServerActivity cloud = Robolectric.setupActivity(CloudServerActivity.class);
        // Clicks register while the code field is still empty.
        cloud.findViewById(R.id.btnRegisterDevice).performClick();
        ShadowLooper.idleMainLooper();
        // After idling, neither a toast nor a dialog exists, so the empty code was dropped before
        // any request or message.
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The codes run in the order the method's comment gives, and the unknown code and the
        // group code share one message.
        assertEquals(cloud.getString(R.string.msg_device_registration_error_invalid_device_code), register(cloud, "LC-00-NONE"));
        assertEquals(cloud.getString(R.string.msg_device_registration_error), register(cloud, "LC-11-OLD1"));
        assertEquals(cloud.getString(R.string.msg_device_registration_error_invalid_device_code), register(cloud, "LC-GROUP-1"));
        assertEquals(cloud.getString(R.string.msg_customer_account_is_restricted), register(cloud, "HS-15-5T1R"));
        assertEquals(cloud.getString(R.string.msg_operation_is_restricted), register(cloud, "LC-14-2H6W"));
        // After all five refusals no server counts as connected, and the screen stays open for
        // another try.
        assertEquals(ServerType.None, SettingsUtil.getConnectedServer());
        assertFalse(cloud.isFinishing());
    }

    /**
     * A person without an enrolled face: the capture is refused with its message.
     */
    @Test
    public void captureWithoutEnrolledFaceIsRefused() throws Exception {
        // The picture still has to be taken and sent, and the wait ends only when the latest
        // toast's text equals the refusal message.
        Cloud.register("LC-13-9D3X");
        CaptureActivity capture = Cloud.openCapture();
        Cloud.takePicture(capture);
        String refused = capture.getString(R.string.msg_user_biometric_has_not_been_enrolled);
        Cloud.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Device credentials the token service refuses: the capture screen asks to register again.
     */
    @Test
    public void refusedDeviceCredentialsAskForRegistration() throws Exception {
        Cloud.register("LC-16-8B5N");
        // Registering first stores working credentials. Overwriting the password in the stored
        // status makes the later token request fail.
        DeviceRegistrationStatus status = SettingsUtil.getRegistrationStatus();
        status.setDevicePassword("not-the-password");
        SettingsUtil.setDeviceRegistrationStatus(status);

        // No picture is taken: opening the capture screen alone leads to the refused credentials
        // and the toast.
        CaptureActivity capture = Cloud.openCapture();
        String registrationError = capture.getString(R.string.msg_device_registration_error);
        Cloud.idleUntil(() -> registrationError.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Enters the code, registers and returns the message shown.
     */
    private static String register(CloudServerActivity cloud, String code) throws InterruptedException {
        // Without the reset, the previous code's toast would satisfy the wait at once, and its
        // text would be returned.
        ShadowToast.reset();
        ((EditText) cloud.findViewById(R.id.edtRegistrationCode)).setText(code);
        cloud.findViewById(R.id.btnRegisterDevice).performClick();
        Cloud.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
