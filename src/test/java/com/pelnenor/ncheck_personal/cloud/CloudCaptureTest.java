/*
 * Registers, opens the capture screen with the camera running, and feeds it two pictures in turn.
 * After each picture, resultAfter waits for the fragment tagged EventResultAlert to appear and
 * differ from the previous one. text then reads a TextView out of that fragment's dialog. The
 * first result must greet the person by name and show today's time, and the second must say
 * goodbye.
 */
package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.ui.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Capture attendance on the cloud server: check-in, then check-out, for a person without
 * restricted locations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudCaptureTest {

    @Test
    public void captureWelcomesThenSaysGoodbye() throws Exception {
        Cloud.setUpDevice();
        Cloud.register("LC-11-7Q2M");
        CaptureActivity capture = Cloud.openCapture();

        Cloud.takePicture(capture);
        // Passing null as the previous alert means any first alert ends the wait.
        DialogFragment welcome = resultAfter(capture, null);
        assertEquals(capture.getString(R.string.msg_welcome) + "Nimal Perera", text(welcome, R.id.textViewDialogTitle));
        // The expected value is the "today" string resource followed directly by the hours and
        // minutes text taken from the server's data.
        assertEquals(capture.getString(R.string.today) + "02Hrs 00Mins", text(welcome, R.id.textViewToday));

        // Dismissing the welcome and passing it as previous below keeps the wait from returning
        // the old alert under the same tag.
        welcome.dismiss();
        Cloud.takePicture(capture);
        DialogFragment goodbye = resultAfter(capture, welcome);
        assertEquals(capture.getString(R.string.msg_goodbye) + "Nimal Perera", text(goodbye, R.id.textViewDialogTitle));
    }

    /**
     * Waits for a result dialog other than the previous one.
     */
    private static DialogFragment resultAfter(CaptureActivity capture, Fragment previous) throws InterruptedException {
        Cloud.idleUntil(() -> {
            Fragment alert = capture.getFragmentManager().findFragmentByTag("EventResultAlert");
            // The comparison is by identity, so only a new fragment instance under the same tag
            // counts as the next result.
            return alert != null && alert != previous;
        });
        return (DialogFragment) capture.getFragmentManager().findFragmentByTag("EventResultAlert");
    }

    private static String text(DialogFragment alert, int id) {
        // Reads from the dialog's own view tree, which exists only once the fragment has created
        // its dialog.
        return ((TextView) alert.getDialog().findViewById(id)).getText().toString();
    }
}
