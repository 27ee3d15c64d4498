package com.pelnenor.ncheck_personal.dataService.bo.util;

/**
 * Outcome of an enrollment or attendance request, read by name from the Status element of
 * TaskEnrollEventData and the TaskState element of DeviceWithUserStatus. EnrolledForEvent marks a
 * recorded event and Success a completed device registration.
 */
public enum TaskEnrollmentStatusCode {
    Success, Error, UserNotFound, UserBlocked, UserBlockedFromDevice, TasksNotFound, EnrolledForEvent,
    UserAlreadyCheckedIn, UserAlreadyCheckedOut, RestrictedTimestamp, VerificationFailed, LocationRestricted,
    PasswordLoginDisabled, DeviceNotFound, DeviceNotActivated
}
