package com.pelnenor.ncheck_personal.dataService.bo.util;

/**
 * Result code of a server call. The standard server sends its Code as text that XmlFormatterUtil
 * reads with valueOf, and the cloud server's statusCode is read by name, so each constant is
 * spelled exactly as the server sends it. The first group belongs to the standard server and the
 * upper-case group to the cloud server.
 */
public enum ReturnCode {
    Ok, Error, TimeOut, DeviceNotFound, DeviceNotActivated, UserNotFound,
    UNKNOWN_ERROR, SUCCESS, ERROR, INVALID_TOKEN, TOKEN_EXPIRED, CUSTOMER_BLOCKED, ATTENDANCE_NOT_ALLOWED,
    DEVICE_NOT_AVAILABLE, USER_NOT_AVAILABLE, DEVICE_NOT_REGISTERED, TASK_NOT_AVAILABLE, TASK_RESTRICTED,
    LOCATION_RESTRICTED, INVALID_CLIENT_TIME, IMAGE_SIZE_EXCEEDS_LIMIT, INVALID_PARAMETERS, NO_MATCH_FOUND,
    NO_TEMPLATES_AVAILABLE, ALREADY_CHECKIN, ALREADY_CHECKOUT, FAILED_TO_EXTRACT, UNSUPPORTED_MODALITY
}
