/*
 * Registers the device with a code and opens the attendance details screen, then waits until its
 * table fills. It turns each data row into "time action status" text and compares the list with
 * the four expected rows, in order.
 */
package com.pelnenor.ncheck_personal.cloud;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.ui.activity.AttendanceDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Attendance details on the cloud server: today's events of the registered person, as seeded in
 * cloud-server.json, with the statuses the server pairs them into.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAttendanceDetailsTest {

    @Test
    public void todaysRowsWithTheirStatuses() throws Exception {
        Cloud.setUpDevice();
        Cloud.register("LC-12-4K8P");

        AttendanceDetailsActivity details = Robolectric.setupActivity(AttendanceDetailsActivity.class);
        TableLayout table = details.findViewById(R.id.table_attendance_details);
        // The rows come from background work posted to the main looper, so the wait spins that
        // looper until the table's first child exists.
        Cloud.idleUntil(() -> table.getChildCount() > 0);

        List<String> rows = new ArrayList<>();
        // Index 0 is skipped. Only the later children are cast to TableRow and read, so the first
        // child stays out of the comparison.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_row_timestamp)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_row_action)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_row_status)).getText());
        }
        // Order matters, and the expected list runs by time. For example, a check-out at 07:00:00
        // with no earlier check-in reads Missing Check-in, and the last check-in at 13:15:00, with
        // nothing after it, reads Missing Check-out.
        assertEquals(Arrays.asList("07:00:00 Check-out Missing Check-in", "08:00:00 Check-in Valid",
                "12:30:00 Check-out Valid", "13:15:00 Check-in Missing Check-out"), rows);
    }
}
