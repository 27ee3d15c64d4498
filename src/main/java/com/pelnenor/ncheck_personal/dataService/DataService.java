/*
 * Contract of the server calls the app makes: checking server version, registering the device,
 * logging events with images and location, reading the user's block state, locations, profile
 * picture and records. Every call reports failure as an NCheckAPIException holding an ErrorCode,
 * so callers can switch on the code rather than parse the message.
 */
package com.pelnenor.ncheck_personal.dataService;

import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;

import java.util.Date;
import java.util.List;

public interface DataService {

    /**
     * Failure reasons a call can report, from transport problems such as CONNECTION_FAILED to
     * server-side refusals such as USER_BLOCKED; OK and UNKNOWN are also values.
     */
    public enum ErrorCode {
        UNKNOWN,
        OK,
        CONNECTION_FAILED,
        INVALID_SERVER_RESPONSE,
        SERVER_ERROR,
        INVALID_DATA,
        AUTHORIZATION_FAILED,
        PASSWORD_LOGIN_DISABLED,
        USER_NOT_FOUND,
        CUSTOMER_BLOCKED,
        DEVICE_DISABLED,
        USER_BLOCKED,
        DEVICE_OR_USER_DISABLED,
        INVALID_REGISTRATION_CODE,
        EXPIRED_REGISTRATION_CODE,
        INVALID_DEVICE_AUTHENTICATION_DATA,
        DEVICE_NOT_REGISTERED,
        AUTHENTICATION_FAILED,
        ATTENDANCE_BLOCKED,
        NO_BIOMETRIC_FOR_USER,
        RESTRICTED_TIME,
        INSUFFICIENT_EVENT_GAP,
        BIOMETRIC_VERIFICATION_FAILED,
        LOCATION_RESTRICTED,
        NO_SHIFTS_ASSIGNED_FOR_USER,
        INVALID_CLIENT_TIME,
        IMAGE_SIZE_EXCEEDS_LIMIT,
        INVALID_PARAMETERS,
        ALREADY_CHECKIN,
        ALREADY_CHECKOUT,
        FAILED_TO_EXTRACT,
        UNSUPPORTED_MODALITY
    }

    /**
     * Checked exception pairing a readable message with the ErrorCode that callers branch on.
     */
    class NCheckAPIException extends Exception {
        private ErrorCode errorCode;

        public NCheckAPIException(String message, ErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }
    }


    public boolean CheckServerVersionCompatibility() throws NCheckAPIException;
    public void RegisterDevice(String serverLocation, String username, String password,String shortCode,String deviceName) throws NCheckAPIException;
    /**
     * Takes two images plus longitude, latitude, altitude, an address and a bypass comment, and
     * returns the data for the logged event.
     */
    public TaskEnrollEventData UpdateEventLog(byte[] identificationImage, byte[] userImage, double longitude, double latitude, String address, String bypassComment, double altitude) throws NCheckAPIException;
    public boolean IsUserBlocked() throws NCheckAPIException;
    public List<GeoLocation> GetUserLocations() throws NCheckAPIException;
    public byte[] GetUserProfilePicture() throws NCheckAPIException;
    /**
     * Two flags filter the records, the date selects them, and startIndex and count bound how many
     * come back.
     */
    public List<EventLogReturnValue> RetrieveUserRecords(boolean showOnlyErrors, boolean showDeleted, Date date, int startIndex, int count) throws NCheckAPIException;
}
