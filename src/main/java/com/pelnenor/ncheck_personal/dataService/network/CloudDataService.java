/*
 * Talks to the attendance cloud over HTTPS through Spring's RestTemplate. It registers the device,
 * checks server version compatibility, reads the user's allowed locations, history and thumbnail,
 * and posts a face image to record a check-in or check-out. Authenticated calls first build
 * headers with AddAuthorization, which needs a stored device registration and a bearer token from
 * AuthenticationProxy. They then go through callServerMethod, which returns the decoded
 * NCheckCloudResponse, or callServerSteamMethod for raw bytes. Server return codes are translated
 * into NCheckAPIException error codes, and outcomes are written to SettingsUtil flags for
 * activation, device found, user blocked and current event type. The registration status used for
 * locations is cached in this instance and refetched only when it is more than ten seconds old.
 */
package com.pelnenor.ncheck_personal.dataService.network;

import android.os.Build;
import android.util.Log;

import com.pelnenor.ncheck_personal.dataService.AuthenticationProxy;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.DeviceNotRegisteredException;
import com.pelnenor.ncheck_personal.dataService.MySimpleClientHttpRequestFactory;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.Event;
import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.NCheckCloudResponse;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.ActionTokenType;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.CloudDevice;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceRegistrationStatus;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.EventReport;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.EventType;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.Eventlog;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.PageData;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.Person;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.PersonStatus;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.RestrictedLocation;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class CloudDataService implements DataService {
    private static final String LOG_TAG = CloudDataService.class.getSimpleName();

    /**
     * Path relative to the cloud base URL; the {check_version} placeholder is filled from the
     * first URI variable, which CheckServerVersionCompatibility passes as the literal
     * "check_version".
     */
    private static final String GET_VERSION = "register_device/{check_version}/";

    // Data used in multiple API calls
    private String mHardwareId = null;
    /**
     * Epoch milliseconds of the last successful ObtainDeviceRegistrationStatus; starting at 0
     * makes the first GetUserLocations call always refresh.
     */
    private long mUpdateTimestamp = 0;

    // API calls
    private static final String PUT_DEVICE = "register_device/{token}";
    /**
     * Used by getRegistrationTokenType before RegisterDevice; the response body is decoded as an
     * ActionTokenType.
     */
    private static final String GET_REGISTRATION_TOKEN_TYPE = "register_device/token/validate/{token}";
    private static final String GET_USER_WITH_INFO = "api/device/check_status";
    private static final String GET_DEVICE_USER_STATUS = "api/device/user/status";
    /**
     * RestTemplate fills placeholders positionally from the URI variables, so callers must pass
     * from and then to; RetrieveUserRecords formats both with DateUtil.YMD_FORMAT.
     */
    private static final String ATTENDANCE_REPORT = "api/device/user/event/?from={from}&to={to}";
    private static final String GET_USER_STATUS = "api/device/user";
    private static final String GET_THUMBNAIL="api/device/user/thumbnail";
    /**
     * Six placeholders filled in this order by UpdateEventLog: client time, timezone, latitude,
     * longitude, address and bypass comment. Adding or reordering one here requires the same
     * change to that argument list.
     */
    private static final String MARK_ATTENDANCE = "api/device/verifyreport/face/{time}/?timezone={timezone}&lat={lat}&lon={lon}&address={address}&bypass={bypass}";

    /**
     * Registration status cached by GetUserLocations; stays null until the first successful
     * refresh and keeps its old value when a later refresh throws, because the assignment never
     * runs.
     */
    private DeviceRegistrationStatus mDeviceRegistrationStatus;

    /**
     * The proxy is initialized here so AddAuthorization can obtain tokens on any later call; the
     * hardware id is only sent in RegisterDevice.
     */
    public CloudDataService(String deviceHardwareId) {
        AuthenticationProxy.initializeAuthenticationProxy();
        this.mHardwareId = deviceHardwareId;
    }

    /**
     * Mutates and returns the given headers, setting Accept to JSON and a Bearer token. A stored
     * registration with both a username and a password is required even though neither is sent
     * here. A missing token triggers one clientAuthenticate and a second read. A
     * DeviceNotRegisteredException becomes AUTHENTICATION_FAILED. Any other exception, or a token
     * still null after the retry, ends in CONNECTION_FAILED.
     */
    private HttpHeaders AddAuthorization(HttpHeaders headers) throws NCheckAPIException {
        String username = null, password = null;

        DeviceRegistrationStatus deviceRegistrationStatus = SettingsUtil.getRegistrationStatus();
        if (deviceRegistrationStatus != null) {
            username = deviceRegistrationStatus.getDeviceUserName();
            password = deviceRegistrationStatus.getDevicePassword();
        }
        // A null registration leaves both values null, so an unregistered device fails here with
        // INVALID_DEVICE_AUTHENTICATION_DATA before any network call.
        if (username == null || password == null) {
            throw new DataService.NCheckAPIException("Invalid device registration", DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA);
        }

        try {
            // The cached token is reused when present; only a null token costs an authentication
            // round trip.
            String token = AuthenticationProxy.getInstance().getToken();
            if (token == null) {
                AuthenticationProxy.getInstance().clientAuthenticate();
                token = AuthenticationProxy.getInstance().getToken();
            }

            if (token != null) {
                List<MediaType> mediaTypes = new ArrayList<MediaType>();

                mediaTypes.add(MediaType.APPLICATION_JSON);

                headers.setAccept(mediaTypes);
                headers.set("Authorization" , "Bearer " + token);

                return headers;

            }
        } catch (DeviceNotRegisteredException e) {
            // Only this exception type is mapped to AUTHENTICATION_FAILED, letting callers tell a
            // rejected device from a network problem.
            Log.d(LOG_TAG, "Server authentication failed ");
            throw new NCheckAPIException("Authentication error", DataService.ErrorCode.AUTHENTICATION_FAILED);
        } catch (Exception e) {
            // Other failures are only logged and fall through to the CONNECTION_FAILED throw
            // below.
            Log.d(LOG_TAG, "Server authentication failed ");
        }

        throw new NCheckAPIException("Authentication error", DataService.ErrorCode.CONNECTION_FAILED);
    }

    /**
     * Sends the request and returns the body decoded through the given type reference, so the
     * response type must match the T the caller assigns to. uriVariables fill the path
     * placeholders in order. The body can be null, which is why every caller checks for a null
     * response.
     */
    private <T> NCheckCloudResponse<T> callServerMethod(String urlPostfix, HttpMethod method,
                                       HttpEntity entity, ParameterizedTypeReference reference, Object... uriVariables) throws NCheckAPIException {

        // A fresh RestTemplate and request factory are built on every call; no connection state is
        // kept between requests.
        RestTemplate restTemplate = new RestTemplate(new MySimpleClientHttpRequestFactory(false));
        try {

            ResponseEntity<NCheckCloudResponse<T>> responseEntity;
            responseEntity = restTemplate.exchange("https://cloud.attendance.example/" + urlPostfix,
                    method, entity, reference, uriVariables);

            // Anything but 200 is treated as an invalid response even if the body decodes.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                throw new NCheckAPIException(null, DataService.ErrorCode.INVALID_SERVER_RESPONSE);
            }
            return responseEntity.getBody();
        } catch (Exception e) {
            String exceptionMessage = e.getMessage();
            Log.d(LOG_TAG, e.toString());
            // Exceptions from the exchange, including RestTemplate's own errors for 4xx and 5xx
            // statuses and decoding failures, reach callers as CONNECTION_FAILED carrying the
            // original message.
            throw new NCheckAPIException(exceptionMessage, ErrorCode.CONNECTION_FAILED);
        }
    }
    /**
     * Same request path as callServerMethod but reads the body as raw bytes with no
     * NCheckCloudResponse wrapper, for binary endpoints such as the thumbnail.
     */
    private  byte[] callServerSteamMethod(String urlPostfix, HttpMethod method,
                                                    HttpEntity entity, Object... uriVariables) throws NCheckAPIException {

        RestTemplate restTemplate = new RestTemplate(new MySimpleClientHttpRequestFactory(false));
        try {

            ResponseEntity<byte[]> responseEntity;
            responseEntity = restTemplate.exchange("https://cloud.attendance.example/" + urlPostfix,
                    method, entity, byte[].class, uriVariables);

            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                throw new NCheckAPIException(null, DataService.ErrorCode.INVALID_SERVER_RESPONSE);
            }
            return responseEntity.getBody();
        } catch (Exception e) {
            String exceptionMessage = e.getMessage();
            Log.d(LOG_TAG, e.toString());
            throw new NCheckAPIException(exceptionMessage, ErrorCode.CONNECTION_FAILED);
        }
    }

    /**
     * Validates the token, posts a CloudDevice describing this hardware, and on success persists
     * the returned status. The token is sent twice, once to validation and then as the {token}
     * path segment of PUT_DEVICE. getRegistrationTokenType throws on its own failures, so its
     * error codes reach the caller unchanged.
     */
    @Override
    public void RegisterDevice(String token, String username, String password, String FCMRegistrationToken, String deviceName) throws NCheckAPIException
    {

        DataService.ErrorCode errorCodeKey = ErrorCode.UNKNOWN;
        String errorMessage = null;
        // A valid token of any other type is rejected with INVALID_REGISTRATION_CODE in the else
        // branch.
        if (getRegistrationTokenType(token) == ActionTokenType.USER_DEVICE_REGISTRATION)
        {
            CloudDevice device = new CloudDevice();
            device.setHardwareId(mHardwareId);
            device.setNetworkid(FCMRegistrationToken);
            // Description combines the Android build manufacturer and model, separated by a space.
            device.setDescription(Build.MANUFACTURER + " " + Build.MODEL);
            device.setStatus(DeviceStatus.ENABLED);

            HttpEntity entity = new HttpEntity<CloudDevice>(device);

            // No Authorization header is sent, since the device has no registration credentials
            // yet; the token in the path is what the server checks.
            NCheckCloudResponse<DeviceRegistrationStatus> response = callServerMethod(PUT_DEVICE,
                    HttpMethod.POST, entity, new ParameterizedTypeReference<NCheckCloudResponse<DeviceRegistrationStatus>>() {

                    }, token);

            // Success stores the returned credentials, which AddAuthorization later reads. It also
            // marks the device activated, found, not blocked and connected to the cloud server, so
            // a blocked flag from an earlier session is cleared.
            if (response != null && response.getStatusCode() == ReturnCode.SUCCESS) {
                DeviceRegistrationStatus status = response.getReturnValue();

                SettingsUtil.setDeviceRegistrationStatus(status);
                SettingsUtil.setDeviceActivated(true);
                SettingsUtil.setDeviceFound(true);
                SettingsUtil.setUserBlocked(false);
                SettingsUtil.setConnectedServer(ServerType.CloudServer);
                return;
            } else {
                // error message handling
                ReturnCode returnCode = response != null && response.getStatusCode() != null ?
                        response.getStatusCode() : ReturnCode.ERROR;
                // A null response or null status falls back to ERROR. ERROR and any other unlisted
                // code keep UNKNOWN with a null message.
                switch (returnCode) {
                    case INVALID_TOKEN:
                        errorCodeKey = ErrorCode.INVALID_REGISTRATION_CODE;
                        errorMessage = "Invalid registration code.";
                        break;
                    case TOKEN_EXPIRED:
                        errorCodeKey = ErrorCode.EXPIRED_REGISTRATION_CODE;
                        errorMessage = "Expired registration code.";
                        break;
                    case CUSTOMER_BLOCKED:
                        errorCodeKey = ErrorCode.CUSTOMER_BLOCKED;
                        errorMessage = "Customer is blocked.";
                        break;
                    case ATTENDANCE_NOT_ALLOWED:
                        errorCodeKey = ErrorCode.ATTENDANCE_BLOCKED;
                        errorMessage = "Device is disabled or user is blocked.";
                        break;
                    case DEVICE_NOT_AVAILABLE:
                        errorCodeKey = ErrorCode.INVALID_DATA;
                        errorMessage = "Invalid Data.";
                        break;
                }

            }


        } else {
            // Reached when validation succeeds but the token grants something other than user
            // device registration.
            errorCodeKey = ErrorCode.INVALID_REGISTRATION_CODE;
            errorMessage = "Invalid registration code.";
        }
        throw new NCheckAPIException(errorMessage, errorCodeKey);
    }





    /**
     * Posts with no body or auth headers. Returns true only for a SUCCESS return code; a decoded
     * non-success response or null body gives false, while network or HTTP failures throw instead.
     */
    @Override
    public boolean CheckServerVersionCompatibility() throws NCheckAPIException {
        NCheckCloudResponse<String> response = callServerMethod(GET_VERSION,
                HttpMethod.POST, null, new ParameterizedTypeReference<NCheckCloudResponse<String>>() {

                }, "check_version");
        return response != null && response.getStatusCode() == ReturnCode.SUCCESS;
    }

    /**
     * Needs a stored registration and token through AddAuthorization; failures there or in the
     * request surface as an NCheckAPIException.
     */
    @Override
    public boolean IsUserBlocked() throws NCheckAPIException {
        HttpHeaders headers = new HttpHeaders();
        headers = AddAuthorization(headers);
        HttpEntity httpEntity = new HttpEntity(headers);
        NCheckCloudResponse<Person> response=callServerMethod(GET_USER_STATUS, HttpMethod.GET,
                httpEntity,new ParameterizedTypeReference<NCheckCloudResponse<Person>>() {

        });
        return false;
    }

    /**
     * Returns the raw thumbnail bytes from callServerSteamMethod; a null body is logged and
     * returned as null, so callers must handle a missing picture.
     */
    @Override
    public byte[] GetUserProfilePicture() throws NCheckAPIException {
        HttpHeaders headers = new HttpHeaders();
        headers = AddAuthorization(headers);
        HttpEntity httpEntity = new HttpEntity(headers);
        byte[] bitmapByte= callServerSteamMethod(
                GET_THUMBNAIL, HttpMethod.GET, httpEntity, byte[].class);
        if (bitmapByte == null) {
            Logger.log(LOG_TAG, "Null profile picture");
        }else {
            Logger.log(LOG_TAG,bitmapByte.toString());
        }
        return bitmapByte;
    }



    /**
     * Refreshes the registration status and then the person's current event type when the cache is
     * older than ten seconds. For example, with a last update at 100000 ms, a call at 105000
     * reuses the cache (100000 < 95000 is false) while a call at 111000 refreshes (100000 <
     * 101000). A refresh failure throws before any list is built.
     */
    @Override
    public List<GeoLocation> GetUserLocations() throws NCheckAPIException {
        if (mUpdateTimestamp < System.currentTimeMillis() - 10000)
        {
            mDeviceRegistrationStatus = ObtainDeviceRegistrationStatus();
            getDevicePersonStatus();
        }

        List<GeoLocation> result = new ArrayList<GeoLocation>();
        // No status or an empty location list yields an empty, non-null list, so callers can
        // iterate without null checks.
        if (mDeviceRegistrationStatus != null && mDeviceRegistrationStatus.getRestrictedLocations() != null &&
                mDeviceRegistrationStatus.getRestrictedLocations().size() > 0)
        {
            for (RestrictedLocation restrictedLocation : mDeviceRegistrationStatus.getRestrictedLocations())
            {
                GeoLocation location = new GeoLocation();
                // Latitude and longitude are narrowed to float and the radius is truncated to int,
                // e.g. 150.9 becomes 150.
                location.setLat((float) restrictedLocation.getLatitude());
                location.setLon((float) restrictedLocation.getLongitude());
                location.setAddress(restrictedLocation.getAddress());
                location.setAllowBypass(restrictedLocation.isAllowBypass());
                location.setRestrictedRadius((int) restrictedLocation.getRadius());
                location.setDescription(restrictedLocation.getDescription());
                location.setLocationId(restrictedLocation.getLocationId());

                result.add(location);
            }
        }
        return result;
    }

    /**
     * Returns the token's type only on SUCCESS. INVALID_TOKEN and TOKEN_EXPIRED map to
     * registration-code errors, and any other code, including a null response mapped to ERROR,
     * throws UNKNOWN with a null message.
     */
    private ActionTokenType getRegistrationTokenType(String token) throws NCheckAPIException
    {
        NCheckCloudResponse<ActionTokenType> response = callServerMethod(GET_REGISTRATION_TOKEN_TYPE, HttpMethod.GET,
                null, new ParameterizedTypeReference<NCheckCloudResponse<ActionTokenType>>(){

                }, token);
        if (response != null && response.getStatusCode() == ReturnCode.SUCCESS)
        {
            return response.getReturnValue();
        }
        else
        {
            // error message handling
            ReturnCode returnCode = response != null && response.getStatusCode() != null ?
                    response.getStatusCode() : ReturnCode.ERROR;
            ErrorCode errorCodeKey = ErrorCode.UNKNOWN;
            String errorMessage = null;
            switch (returnCode)
            {
                case INVALID_TOKEN:
                    errorCodeKey = ErrorCode.INVALID_REGISTRATION_CODE;
                    errorMessage = "Invalid registration code.";
                    break;
                case TOKEN_EXPIRED:
                    errorCodeKey = ErrorCode.EXPIRED_REGISTRATION_CODE;
                    errorMessage = "Expired registration code.";
                    break;
            }
            throw new NCheckAPIException(errorMessage, errorCodeKey);
        }
    }


    /**
     * Fetches the device and user status with an authenticated POST. On success it records the
     * blocked flag and marks the device activated and found. It also stamps mUpdateTimestamp,
     * which is what throttles GetUserLocations.
     */
    private DeviceRegistrationStatus ObtainDeviceRegistrationStatus() throws NCheckAPIException
    {
        HttpHeaders headers = new HttpHeaders();
        headers = AddAuthorization(headers);

        HttpEntity httpEntity = new HttpEntity(headers);

        NCheckCloudResponse<DeviceRegistrationStatus> response = callServerMethod(GET_USER_WITH_INFO, HttpMethod.POST,
                httpEntity, new ParameterizedTypeReference<NCheckCloudResponse<DeviceRegistrationStatus>>() {

                });

        if (response != null && response.getStatusCode() == ReturnCode.SUCCESS &&
                response.getReturnValue() != null)
        {
            DeviceRegistrationStatus deviceRegistrationStatus = response.getReturnValue();
            // The timestamp is set only on this path, so a failed fetch leaves the cache stale and
            // the next GetUserLocations call tries again.
            SettingsUtil.setUserBlocked(deviceRegistrationStatus.isUserBlocked());
            // Update the last server update timestamp
            mUpdateTimestamp = System.currentTimeMillis();
            SettingsUtil.setDeviceActivated(true);
            SettingsUtil.setDeviceFound(true);

            return deviceRegistrationStatus;
        }
        else
        {
            // error message handling
            ReturnCode returnCode = response != null && response.getStatusCode() != null ?
                    response.getStatusCode() : ReturnCode.ERROR;
            ErrorCode errorCodeKey = ErrorCode.UNKNOWN;
            String errorMessage = null;
            switch (returnCode)
            {
                case USER_NOT_AVAILABLE:
                // Both codes mean this device no longer maps to a user, so the activated and found
                // flags are cleared before throwing DEVICE_NOT_REGISTERED; other codes throw
                // UNKNOWN and leave the flags as they were.
                case DEVICE_NOT_REGISTERED:
                    errorCodeKey = ErrorCode.DEVICE_NOT_REGISTERED;
                    SettingsUtil.setDeviceActivated(false);
                    SettingsUtil.setDeviceFound(false);
                    errorMessage = "User not found";
                    break;
            }
            throw new NCheckAPIException(errorMessage, errorCodeKey);
        }
    }

    /**
     * Stores the user's current event type as 1 for CHECKIN and 2 for any other type. A
     * non-success response or missing value is ignored without throwing, leaving the stored type
     * unchanged.
     */
    public void getDevicePersonStatus() throws NCheckAPIException {
        HttpHeaders headers = new HttpHeaders();
        headers = AddAuthorization(headers);

        HttpEntity httpEntity = new HttpEntity(headers);

         NCheckCloudResponse<PersonStatus> response = callServerMethod(GET_DEVICE_USER_STATUS, HttpMethod.GET,
                httpEntity, new ParameterizedTypeReference<NCheckCloudResponse<PersonStatus>>() {

                });

        if (response != null && response.getStatusCode() == ReturnCode.SUCCESS &&
                response.getReturnValue() != null)
        {
            PersonStatus personStatus = response.getReturnValue();
            if (personStatus.getEventType() == EventType.CHECKIN)
            {
                SettingsUtil.setCurrentUserEventType(1);
            }
            else
            {
                SettingsUtil.setCurrentUserEventType(2);
            }
        }

    }

    /**
     * Requests the event log for the selected day by passing that day as from and the following
     * day as to, both formatted with YMD_FORMAT. Only selectedDate affects the request.
     */
    @Override
    public List<EventLogReturnValue> RetrieveUserRecords(boolean showOnlyErrors, boolean showDeleted, Date selectedDate, int startIndex, int count) throws NCheckAPIException {
        Calendar cal = Calendar.getInstance();

        // set the variable date to Calendar
        cal.setTime(selectedDate);

        // +1 day from the selected date
        cal.add(Calendar.DATE, 1);

        // Adding one calendar day, rather than 24 hours of milliseconds, keeps the range one
        // calendar day across DST changes.
        Date nextDate = cal.getTime();
        HttpHeaders headers = new HttpHeaders();
        headers = AddAuthorization(headers);

        HttpEntity httpEntity = new HttpEntity(headers);
        NCheckCloudResponse<PageData<Eventlog>> response = callServerMethod(
                ATTENDANCE_REPORT, HttpMethod.GET, httpEntity,
                new ParameterizedTypeReference<NCheckCloudResponse<PageData<Eventlog>>>() {

                },
                DateUtil.YMD_FORMAT.format(selectedDate), DateUtil.YMD_FORMAT.format(nextDate));

        if (response != null && response.getStatusCode() == ReturnCode.SUCCESS &&
                response.getReturnValue() != null) {
            List<EventLogReturnValue> events=new ArrayList<>();
            // Each server Eventlog is wrapped in an EventLogReturnValue.
            for( Eventlog eventlog: response.getReturnValue().getData()){
                events.add(new EventLogReturnValue(eventlog));
            }
            // The list is returned in the reverse of the order the server sent.
            Collections.reverse(events);
            return events;
        }
        else
        {
            ReturnCode returnCode = response != null && response.getStatusCode() != null ?
                    response.getStatusCode() : ReturnCode.ERROR;
            ErrorCode errorCodeKey = ErrorCode.UNKNOWN;
            String errorMessage = null;
            switch (returnCode)
            {
                case DEVICE_NOT_REGISTERED:
                    errorCodeKey = ErrorCode.DEVICE_NOT_REGISTERED;
                    errorMessage = "Device is not registered.";
                    break;
                // A null response or null status also lands here through the ERROR fallback, so an
                // empty reply reports INVALID_DATA rather than UNKNOWN.
                case ERROR:
                    errorCodeKey = ErrorCode.INVALID_DATA;
                    errorMessage = "Invalid data.";
                    break;
            }
            throw new NCheckAPIException(errorMessage, errorCodeKey);
        }
    }

    /**
     * Uploads the user event image as multipart form data and translates the server's verdict.
     * SUCCESS builds a TaskEnrollEventData and updates the stored event type. Every other outcome
     * throws with a mapped error code, and the blocked and found flags are updated for some of
     * them. The coordinates, address and bypass comment travel as query parameters, not in the
     * form body.
     */
    @Override
    public TaskEnrollEventData UpdateEventLog(final byte[] identificationImage, final byte[] userEventImage, double longitude, double latitude, String address, String bypassComment, double dummy) throws NCheckAPIException {
        // Integer division reports whole kilobytes, e.g. 1500 bytes logs as 1 KB and 900 bytes as
        // 0 KB.
        Logger.log(LOG_TAG, "Identification Image size: " + (identificationImage.length / 1024) + " KB");
        Logger.log(LOG_TAG, "User event Image size: " + (userEventImage.length / 1024) + " KB");

        NCheckCloudResponse<EventReport> response = null;
        HttpHeaders headers = new HttpHeaders();
        HttpEntity httpEntity;

        headers = AddAuthorization(headers);
         LinkedMultiValueMap<String, Object> map= new LinkedMultiValueMap<String, Object>();

         // Overriding getFilename matters because a plain ByteArrayResource has no filename, and
         // Spring's form writer only sends a part as a file when one is present.
         ByteArrayResource byteArrayResource=new ByteArrayResource(userEventImage) {
             @Override
             public String getFilename() {
                 return "test.jpg";
             }
         };
        // The part name carries an embedded quote and filename, so the Content-Disposition that
        // Spring writes reads as the field imagefile with filename test.jpg.
        map.add("imagefile\"; filename=\"test.jpg\"", byteArrayResource);
        httpEntity = new HttpEntity(map, headers);

        // Latitude and longitude use "%9.6f" in Locale.US, so a comma decimal separator never
        // appears; trim removes the left padding, e.g. 1.5 becomes " 1.500000" and then
        // "1.500000".
        response = callServerMethod(
                MARK_ATTENDANCE, HttpMethod.POST, httpEntity,
                new ParameterizedTypeReference<NCheckCloudResponse<EventReport>>() {

                },
                DateUtil.YMDTHMSS_FORMAT.format(new Date()), DateUtil.getTimeZone() + DateUtil.getDSTSavings(),
                String.format(Locale.US, "%9.6f", latitude).trim(), String.format(Locale.US, "%9.6f", longitude).trim(), address, bypassComment);

            // A null response or status falls back to UNKNOWN_ERROR, which has no case below, so
            // it throws UNKNOWN with a null message; any other unlisted code behaves the same way.
            ReturnCode returnCode = response != null && response.getStatusCode() != null ?
                    response.getStatusCode() : ReturnCode.UNKNOWN_ERROR;
            ErrorCode errorCodeKey = ErrorCode.UNKNOWN;
            String errorMessage = null;
            switch (returnCode)
            {

               // Success clears the blocked flag and marks the device found and activated before
               // the report is checked.
               case SUCCESS:
                   SettingsUtil.setDeviceFound(true);
                   SettingsUtil.setDeviceActivated(true);
                   SettingsUtil.setUserBlocked(false);


                   EventReport eventReport= response.getReturnValue();

                   // The event log, its person and the work-hour summary are all required; if any
                   // is missing the result is not built and the method throws UNKNOWN after the
                   // switch.
                   if(eventReport!=null&&  eventReport.getEventLog()!=null
                           &&  eventReport.getEventLog().getPerson()!=null
                           && eventReport.getWorkHourSummary()!=null) {
                       TaskEnrollEventData result = new TaskEnrollEventData();

                       // Null first or last names become empty strings joined by one space, so a
                       // missing last name leaves a trailing space.
                       result.setUserName((eventReport.getEventLog().getPerson().getFirstName() == null ? "" : eventReport.getEventLog().getPerson().getFirstName()) + " " +
                               (eventReport.getEventLog().getPerson().getLastName() == null ? "" : eventReport.getEventLog().getPerson().getLastName()));

                       result.setLoginName(eventReport.getEventLog().getPerson().getEmail() == null ? "" : eventReport.getEventLog().getPerson().getEmail());
                       Event event = new Event();
                       // Any event type other than CHECKIN is reported as Check-Out with id 2,
                       // matching the values getDevicePersonStatus stores.
                       if (eventReport.getEventLog().getEventType() == EventType.CHECKIN) {
                           event.setEventId(1);
                           event.setDescription("Check-In");
                           SettingsUtil.setCurrentUserEventType(1);
                       } else {
                           event.setEventId(2);
                           event.setDescription("Check-Out");
                           SettingsUtil.setCurrentUserEventType(2);
                       }

                       List<Event> events = new LinkedList<>();
                       events.add(event);

                       result.setEvents(events);
                       // Work totals are second counts with an "S" suffix, e.g. 3600 seconds
                       // becomes "3600S".
                       result.setDailyWork(eventReport.getWorkHourSummary().getWorkedSecondsOfTheDay() + "S");
                       result.setWeeklyWork(eventReport.getWorkHourSummary().getWorkedSecondsOfTheWeek() + "S");
                       result.setMonthlyWork(eventReport.getWorkHourSummary().getWorkedSecondsOfTheMonth() + "S");
                       result.setPhoto(null);
                       result.setStatus(TaskEnrollmentStatusCode.EnrolledForEvent);
                       // The server's event id and timezone-qualified event time are passed
                       // through unchanged.
                       result.setInsertedId(eventReport.getEventLog().getEventId());
                       result.setTimeStamp(eventReport.getEventLog().getEventTimeWithTimezone());

                       return result;
                   } else {
                       errorCodeKey = ErrorCode.UNKNOWN;
                       errorMessage = "Unknown error";
                   }
                   break;
                case CUSTOMER_BLOCKED:
                    errorCodeKey = ErrorCode.CUSTOMER_BLOCKED;
                    errorMessage = "Customer account is blocked.";
                    break;
                // This is the only failure case that sets the user blocked flag.
                case ATTENDANCE_NOT_ALLOWED:
                    SettingsUtil.setUserBlocked(true);
                    errorCodeKey = ErrorCode.DEVICE_OR_USER_DISABLED;
                    errorMessage = "User is blocked or device is blocked";
                    break;
                // Only the found flag is cleared here; the activated flag keeps its previous
                // value.
                case DEVICE_NOT_REGISTERED:
            SettingsUtil.setDeviceFound(false);
            errorCodeKey = ErrorCode.DEVICE_NOT_REGISTERED;
            errorMessage = "Device is not registered.";
            break;
            // Both task codes fall through to the same RESTRICTED_TIME error.
            case TASK_NOT_AVAILABLE:
                case TASK_RESTRICTED:
                    errorCodeKey = ErrorCode.RESTRICTED_TIME;
                    errorMessage = "Out of allowed access time";
                    break;
            case LOCATION_RESTRICTED:
                errorCodeKey = ErrorCode.LOCATION_RESTRICTED;
                errorMessage = "Event location is restricted";
                break;
            case INVALID_CLIENT_TIME:
                errorCodeKey = ErrorCode.INVALID_CLIENT_TIME;
                errorMessage = "Time difference detected, check device time settings.";
                break;
            case IMAGE_SIZE_EXCEEDS_LIMIT:
                errorCodeKey = ErrorCode.IMAGE_SIZE_EXCEEDS_LIMIT;
                errorMessage = "Image size exceed the limit (2Mb)";
                break;

            case INVALID_PARAMETERS:
                errorCodeKey = ErrorCode.INVALID_PARAMETERS;
                errorMessage = "No templates or images sent by client";
                break;
            case NO_MATCH_FOUND:
                errorCodeKey = ErrorCode.BIOMETRIC_VERIFICATION_FAILED;
                errorMessage = "Biometric verification is failed.";
                break;
            case NO_TEMPLATES_AVAILABLE:
                errorCodeKey = ErrorCode.NO_BIOMETRIC_FOR_USER;
                errorMessage = "No biometric images enrolled for the user.";
                break;
            case  ALREADY_CHECKIN:
                errorCodeKey = ErrorCode.ALREADY_CHECKIN;
                errorMessage = "Already check-in. Not allowed to make attendance before timeout";
                break;
            case  ALREADY_CHECKOUT:
                    errorCodeKey = ErrorCode.ALREADY_CHECKOUT;
                    errorMessage = "Already check-out. Not allowed to make attendance before timeout";
                    break;
                case FAILED_TO_EXTRACT:
                    errorCodeKey = ErrorCode.FAILED_TO_EXTRACT;
                    errorMessage = "Failed to identify. Capture with enough lighting.";
                    break;
            case UNSUPPORTED_MODALITY:
                errorCodeKey = ErrorCode.UNSUPPORTED_MODALITY;
                errorMessage = "Modality not supported";
                break;
            case Error:
                errorCodeKey = ErrorCode.INVALID_DATA;
                errorMessage = "Invalid biometric data.";
                break;
        }
        // Reached for every non-success outcome and for a SUCCESS without a complete report, since
        // the SUCCESS branch only returns when the result is built.
        throw new NCheckAPIException(errorMessage, errorCodeKey);
    }

    }
