/*
 * Checks two layers that the standard server calls rely on, without going through any screen.
 * CustomXmlConverter turns reply XML into an NCheckServiceObject holding a code and a value, and
 * StandardDataService turns the running server's refusals into NCheckAPIException error codes.
 * read feeds a literal reply through a converter as an in-memory HTTP message. errorOf runs a call
 * and returns the error code it threw, failing the test if it throws none.
 */
package com.pelnenor.ncheck_personal.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.pelnenor.ncheck_personal.dataService.DataService.ErrorCode;
import com.pelnenor.ncheck_personal.dataService.DataService.NCheckAPIException;
import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.bo.view.ActiveUserView;
import com.pelnenor.ncheck_personal.dataService.network.StandardDataService;
import com.pelnenor.ncheck_personal.dataService.network.util.CustomXmlConverter;
import com.pelnenor.ncheck_personal.dataService.network.util.XmlFormat;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.util.PasswordUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

import standin.standard.StandardServer;

/**
 * Rules the standard server calls rest on: how replies are unwrapped, and which error codes the
 * server's refusals become.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardServerRulesTest {

    @Test
    public void repliesAreUnwrapped() throws Exception {
        // WRAPPED: names may carry a prefix declared on the root's first child.
        NCheckServiceObject<?> wrapped = read(new CustomXmlConverter(TaskEnrollEventData.class, XmlFormat.WRAPPED, XmlFormat.WRAPPED,
                "VerifyUser", null, null), "<VerifyUserResponse xmlns=\"http://tempuri.org/\"><VerifyUserResult xmlns:a=\"NCheck.Core.Model\">"
                + "<a:Code>Ok</a:Code><a:ReturnValue><a:DailyWork>PT8H30M12.637S</a:DailyWork><a:InsertedId>7</a:InsertedId>"
                + "<a:MonthlyWork>P26DT1H0M0S</a:MonthlyWork><a:Status>EnrolledForEvent</a:Status><a:WeeklyWork>PT40H0M0S</a:WeeklyWork>"
                + "</a:ReturnValue></VerifyUserResult></VerifyUserResponse>");
        assertEquals(ReturnCode.Ok, wrapped.getCode());
        // The ReturnValue fields are read through the a: prefix, which is declared on
        // VerifyUserResult rather than on the root.
        assertEquals(7, ((TaskEnrollEventData) wrapped.getValue()).getInsertedId());
        // In the worked hours below, PT8H30M12.637S gives 08Hrs 30Mins with the seconds dropped,
        // and P26DT1H0M0S gives 26 × 24 + 1 = 625 hours.
        assertEquals(TaskEnrollmentStatusCode.EnrolledForEvent, ((TaskEnrollEventData) wrapped.getValue()).getStatus());
        // Worked time as the server writes durations: fractions of a second, and days.
        assertArrayEquals(new String[] { "08Hrs 30Mins", "40Hrs 00Mins", "625Hrs 00Mins" },
                ((TaskEnrollEventData) wrapped.getValue()).getWorkedHours());

        // BARE: Code is found in any letter case; a refusal's value is not read.
        NCheckServiceObject<?> refused = read(new CustomXmlConverter(ActiveUserView.class),
                "<Reply><code>DeviceNotFound</code><ReturnValue/></Reply>");
        // The element is spelt "code" in lower case and is still matched.
        assertEquals(ReturnCode.DeviceNotFound, refused.getCode());
        // A ReturnValue element is present, but with a non-Ok code the value is left null.
        assertNull(refused.getValue());

        // Without a Code the reply counts as an error.
        assertEquals(ReturnCode.Error, read(new CustomXmlConverter(Boolean.class), "<Reply><ReturnValue>true</ReturnValue></Reply>").getCode());
    }

    @Test
    public void repliesAreReadOnSeveralThreadsAtOnce() throws Exception {
        // Every call makes its own converter, and the screens' background calls overlap.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<ReturnCode>> codes = new ArrayList<>();
        // 400 reads queued on 4 threads, each with its own converter, so reads overlap in time.
        for (int i = 0; i < 400; i++) {
            codes.add(threads.submit(() -> read(new CustomXmlConverter(Boolean.class),
                    "<Reply><Code>Ok</Code><ReturnValue>true</ReturnValue></Reply>").getCode()));
        }
        for (Future<ReturnCode> code : codes) {
            // get rethrows any exception from a read, wrapped in ExecutionException, which also
            // fails the test.
            assertEquals(ReturnCode.Ok, code.get());
        }
        threads.shutdown();
    }

    @Test
    public void registrationRefusalsBecomeTheirCodes() throws Exception {
        // host:port with no scheme, the same form typed into the registration screen.
        String url = "127.0.0.1:" + StandardServer.startOnce().getPort();
        assertEquals(ErrorCode.USER_NOT_FOUND, errorOf(() -> register(url, "nobody", "nobody-pw")));
        assertEquals(ErrorCode.AUTHORIZATION_FAILED, errorOf(() -> register(url, "anna", "wrong")));
        // The seed data has this user blocked, so a correct password is still refused.
        assertEquals(ErrorCode.USER_BLOCKED, errorOf(() -> register(url, "bob", "bob-pw")));
        // Nothing listens on port 1.
        assertEquals(ErrorCode.CONNECTION_FAILED, errorOf(() -> register("127.0.0.1:1", "anna", "anna-pw")));
    }

    @Test
    public void unknownDeviceIsReportedNotRegistered() throws Exception {
        // Settings must be initialized with a context before the setters below can store anything.
        SettingsUtil.initialize(RuntimeEnvironment.getApplication());
        SettingsUtil.setServerUrl("127.0.0.1:" + StandardServer.startOnce().getPort());
        SettingsUtil.setUserName("anna");
        // No client key stored: the service's default account asks for a device the server does not know.
        StandardDataService service = new StandardDataService("unknown-device");

        // A refused device call reports the device as not registered and also clears the stored
        // device-found flag.
        assertEquals(ErrorCode.DEVICE_NOT_REGISTERED, errorOf(service::GetUserLocations));
        assertFalse(SettingsUtil.isDeviceFound());
        // Set back to true so the next assertion shows that UpdateEventLog clears the flag on its
        // own.
        SettingsUtil.setDeviceFound(true);
        byte[] image = new byte[] { 1 };
        // One-byte images and zero or empty arguments; the server refuses the device before the
        // content matters.
        assertEquals(ErrorCode.DEVICE_NOT_REGISTERED, errorOf(() -> service.UpdateEventLog(image, image, 0, 0, "", null, 0)));
        assertFalse(SettingsUtil.isDeviceFound());
    }

    /**
     * A local interface is used because Runnable cannot throw the checked NCheckAPIException.
     */
    private interface Call {
        void run() throws NCheckAPIException;
    }

    private static ErrorCode errorOf(Call call) {
        try {
            call.run();
        } catch (NCheckAPIException e) {
            return e.getErrorCode();
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("No refusal");
        return null;
    }

    /**
     * Registers as StandardServerActivity does.
     */
    private static void register(String url, String user, String password) throws NCheckAPIException {
        // The password is hashed by PasswordUtil and Base64-encoded before sending; the user name
        // is passed in three argument positions.
        new StandardDataService(url, "rules-device", user, password).RegisterDevice(null, user,
                Base64.encodeToString(PasswordUtil.convertToHashByteAscii(password), Base64.DEFAULT), null, user);
    }

    private static NCheckServiceObject<?> read(CustomXmlConverter converter, final String reply) throws Exception {
        // The converter is built for a target class, so the Object.class argument here only
        // satisfies the read signature; the result is cast back.
        return (NCheckServiceObject<?>) converter.read(Object.class, new HttpInputMessage() {
            @Override
            public HttpHeaders getHeaders() {
                // Empty headers: the converter reads only the body.
                return new HttpHeaders();
            }

            @Override
            public InputStream getBody() {
                // A new stream on each call, so the body can be read from the start each time it
                // is requested.
                return new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
