package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * enum for DeviceType, written by name into the DeviceType element. This app registers itself as
 * a Client device.
 */
public enum DeviceType {
    Client
}
