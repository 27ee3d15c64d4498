/*
 * Runs one full round against StandardServer through AdministratorServiceProxy. The calls are
 * ordered so that each rests on the one before. The desk device registers with the user's
 * password, then the user is looked up and a personal phone is attached to him. Next a face
 * picture is self-enrolled and verified, and the recorded event's description and log are edited
 * and read back. Each verify is preceded by a MarkAttendanceFromDevice from the attached phone.
 */
package com.pelnenor.ncheck_personal.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.pelnenor.ncheck_personal.dataService.bo.Device;
import com.pelnenor.ncheck_personal.dataService.bo.Event;
import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.dataService.network.ServerSettings;
import com.pelnenor.ncheck_personal.dataService.network.serviceContract.AdministratorServiceProxy;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;
import com.pelnenor.ncheck_personal.util.PasswordUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.standard.StandardServer;

/**
 * The administrator service client against the standard server stand-in: a round of registration,
 * enrolment and attendance through every one of its calls. Erik's attendance is marked in pairs,
 * so he ends the round as checked in or out as he began it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdministratorServiceTest {

    @Test
    public void registrationAndVerifyRound() throws Exception {
        AdministratorServiceProxy proxy = new AdministratorServiceProxy();
        // The client is pointed at the loopback port that startOnce returns, with 5000 and 10000
        // as the two timeouts ServerSettings takes.
        proxy.reloadProxy(new ServerSettings("127.0.0.1", StandardServer.startOnce().getPort(), 5000, 10000));
        // The version check comes first, so a server that rejects this client fails the test
        // before anything is registered.
        assertTrue(proxy.IsVersionSupported("4.0.0.0").getValue());

        // Registration: the desk device with Erik's password, then Erik's phone attached to him.
        Device desk = new Device();
        desk.setDeviceCode("admin-desk");
        desk.setDescription("Front desk");
        // The password goes as the Base64 text of PasswordUtil's hash. A Success TaskState means
        // the desk device is now registered for this user, which the later "admin-desk" calls
        // need.
        assertEquals(TaskEnrollmentStatusCode.Success, proxy.PutDeviceByUser("-1", desk, "erik", hash("erik-pw")).getValue().getTaskState());
        assertEquals("Front desk", proxy.GetDeviceByCode("1", "admin-desk").getValue().getDescription());
        User erik = proxy.GetUserByUserName("erik", "").getValue();
        // The numeric user id is turned into text because the attach, attendance and log-range
        // calls take ids as strings.
        String erikId = String.valueOf(erik.getUserId());
        assertTrue(proxy.AttachPersonnelDeviceToUser(erikId, hash("erik-pw"), "erik-phone").getValue());
        assertTrue(proxy.IsPersonnelDeviceAttachedToUser(erikId, "erik-phone").getValue());

        // A self-enrolled picture is the photo verification shows.
        byte[] picture = StandardServer.class.getResourceAsStream("dana.jpg").readAllBytes();
        // The same picture is enrolled here and sent again by each verify, so verification has a
        // face to match.
        assertEquals(TaskEnrollmentStatusCode.Success, proxy.SelfEnroll("1", "-1", "admin-desk", new Date(), erik,
                face(picture), "59.332600", "18.064900", "Office").getValue().getStatus());
        assertTrue(proxy.MarkAttendanceFromDevice(erikId, "erik-phone", "").getValue());
        TaskEnrollEventData verified = verify(proxy, erik, picture);
        // The reply carries the photo as Base64 text. Decoded, it must give back the enrolled
        // bytes exactly.
        assertArrayEquals(picture, Base64.decode(verified.getPhoto(), Base64.DEFAULT));

        // A description put for the verified event comes with the next one; then the old one is put back.
        Event event = verified.getEvents().get(0);
        assertTrue(proxy.PutEventDescription(String.valueOf(event.getEventId()), "At the front desk").getValue());
        // A fresh attendance mark is made before the second verify, just as before the first one.
        assertTrue(proxy.MarkAttendanceFromDevice(erikId, "erik-phone", "").getValue());
        verified = verify(proxy, erik, picture);
        assertEquals("At the front desk", verified.getEvents().get(0).getDescription());
        assertTrue(proxy.PutEventDescription(String.valueOf(event.getEventId()), event.getDescription()).getValue());
        // The last event id the server keeps for the user is still the id of the event edited
        // above.
        assertEquals(event.getEventId(), proxy.GetUserWithInfo("erik", "admin-desk", true).getValue().getLastEventId());

        // The verified event's log, updated, is the last of the day's logs.
        EventLog log = proxy.GetEventLog(String.valueOf(verified.getInsertedId())).getValue();
        // For example, "At the front desk" becomes "late : At the front desk", the text checked at
        // the end.
        log.setDescription("late : " + log.getDescription());
        // The reply's inserted id equals the log's own id, so the existing log was changed and no
        // new one was added.
        assertEquals(verified.getInsertedId(), proxy.UpdateEventLog(log).getValue().getInsertedId());
        // Today's date is both the start and the end of the range, so only this day's logs come
        // back.
        String today = DateUtil.getDate(new Date());
        List<EventLogView> day = proxy.GetRawEventLogViewRange("1", "-1", erikId, -1, false, false, today, today, "-1", "-1").getValue();
        assertEquals("late : At the front desk", day.get(day.size() - 1).getDescription());
    }

    /**
     * Any status other than EnrolledForEvent fails here, so callers can read getEvents and
     * getInsertedId without further checks.
     */
    private static TaskEnrollEventData verify(AdministratorServiceProxy proxy, User user, byte[] picture) {
        TaskEnrollEventData verified = proxy.VerifyUser("1", "-1", "admin-desk", "-1", new Date(), user, face(picture),
                "59.332600", "18.064900", "Office").getValue();
        assertEquals(TaskEnrollmentStatusCode.EnrolledForEvent, verified.getStatus());
        return verified;
    }

    private static List<IdentificationTypeValuePair> face(byte[] picture) {
        IdentificationTypeValuePair face = new IdentificationTypeValuePair();
        // Only the identification value is set, and the list holds just this one pair.
        face.setIdentificationValue(picture);
        return Collections.singletonList(face);
    }

    private static String hash(String password) {
        // Base64.DEFAULT ends the text with a newline. Registration and attachment both use this
        // helper, so they send the same string.
        return Base64.encodeToString(PasswordUtil.convertToHashByteAscii(password), Base64.DEFAULT);
    }
}
