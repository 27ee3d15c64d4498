/*
 * Names the two device modes, USER and GROUP, which DeviceRegistrationStatus parses by name.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public enum DeviceMode {
    USER, GROUP
}
