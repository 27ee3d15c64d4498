/*
 * Thrown when the server will not issue a token for the device's credentials.
 */
package com.pelnenor.ncheck_personal.dataService;

public class DeviceNotRegisteredException extends Exception {
}
