/*
 * Assigns event log kinds the integer codes 0 to 3 and decodes them again, with getEnumValue as
 * the inverse of getValue.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

/**
 * Enum representation EventLogType
 */

public enum EventLogType {
    NotDefined(0), Admin(1), Self(2), Dummy(3);

    private final int value;

    EventLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static EventLogType getEnumValue(int value) {
        switch (value) {
            case 0:
                return EventLogType.NotDefined;

            case 1:
                return EventLogType.Admin;

            case 2:
                return EventLogType.Self;

            case 3:
                return EventLogType.Dummy;

            default:
                // Any code other than 0 to 3 throws AssertionError, so decoding does not fall back
                // to NotDefined.
                throw new AssertionError("Invalid value");
        }
    }
}
