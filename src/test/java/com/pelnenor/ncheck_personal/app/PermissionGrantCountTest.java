package com.pelnenor.ncheck_personal.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.pelnenor.ncheck_personal.util.RuntimePermissionsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RuntimePermissionsUtil's "don't ask again" count on the capture screen's two-permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGrantCountTest {

    @Test
    public void grantedPermissionDoesNotCountAsDoNotAskAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] cameraAndStorage = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Camera granted: the platform shows no rationale for a granted permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Storage refused once: the rationale shows, so the app may ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertFalse(RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission(activity, cameraAndStorage));

        // Storage refused with "don't ask again": only the settings page can grant it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertTrue(RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission(activity, cameraAndStorage));
    }
}
