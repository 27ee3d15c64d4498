/*
 * Opens the server options screen with the change-registration extra set and presses Next twice.
 * First it presses with the default choice, which must start the standard server screen and carry
 * the extra forward. Then it checks the cloud option and presses again, which must start the cloud
 * screen.
 */
package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.ui.activity.CloudServerActivity;
import com.pelnenor.ncheck_personal.ui.activity.ServerOptionsActivity;
import com.pelnenor.ncheck_personal.ui.activity.StandardServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server choice: Next opens the screen of the checked server type.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    @Test
    public void nextOpensTheChosenServerScreen() {
        Intent changeRegistration = new Intent(RuntimeEnvironment.getApplication(), ServerOptionsActivity.class)
                .putExtra(StandardServerActivity.CHANGE_DEVICE_REGISTRATION, true);
        ServerOptionsActivity options = Robolectric.buildActivity(ServerOptionsActivity.class, changeRegistration).setup().get();

        // No option has been clicked yet, so Next follows the screen's default choice.
        options.findViewById(R.id.btnNext).performClick();
        Intent standard = shadowOf(options).getNextStartedActivity();
        assertEquals(StandardServerActivity.class.getName(), standard.getComponent().getClassName());
        // The extra reads as false when missing, so true here means the options screen forwarded
        // it.
        assertTrue(standard.getBooleanExtra(StandardServerActivity.CHANGE_DEVICE_REGISTRATION, false));

        options.findViewById(R.id.rbCloudServer).performClick();
        options.findViewById(R.id.btnNext).performClick();
        // getNextStartedActivity takes started intents in order, and the standard one was already
        // taken above, so this reads the intent from the second press.
        assertEquals(CloudServerActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }
}
