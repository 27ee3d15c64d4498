/*
 * The two event kinds, check-in and check-out, used by Eventlog and PersonStatus.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public enum EventType {
    CHECKIN, CHECKOUT;
}
