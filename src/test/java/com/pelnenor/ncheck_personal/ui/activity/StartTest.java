/*
 * One Robolectric test resolves the app's launcher intent through the package manager. It then
 * starts the activity that intent resolves to through setup and inspects the first activity that
 * activity asks to start.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Start: the manifest's launcher intent opens the capture screen, which sends an unregistered
 * device to the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensRegistrationWhenNotRegistered() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null when no activity in the package answers MAIN with LAUNCHER,
        // so the assertion reports that before the name check dereferences it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        assertEquals(CaptureActivity.class.getName(), info.activityInfo.name);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // This is null when the activity started nothing, which would make the next line throw
        // NullPointerException instead of failing the comparison.
        Intent next = Shadows.shadowOf(capture).getNextStartedActivity();
        assertEquals(StandardServerActivity.class.getName(), next.getComponent().getClassName());
    }
}
