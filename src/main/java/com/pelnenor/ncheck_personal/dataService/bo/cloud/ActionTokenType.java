/*
 * Lists the two kinds of action token: user-device registration and group-device registration.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public enum ActionTokenType {
    USER_DEVICE_REGISTRATION, GROUP_DEVICE_REGISTRATION
}
