/*
 * Two device states: enabled and disabled.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public enum DeviceStatus {
    ENABLED, DISABLED
}
