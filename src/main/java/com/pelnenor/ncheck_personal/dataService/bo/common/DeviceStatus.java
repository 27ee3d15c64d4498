package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * enum for DeviceStatus of a standard server device, written by name into the Status element
 */
public enum DeviceStatus {
    Active
}
