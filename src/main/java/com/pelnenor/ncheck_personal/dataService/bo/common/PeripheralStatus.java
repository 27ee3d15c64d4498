/*
 * Encodes peripheral states as the integer codes 0 to 3 and decodes them with getEnumValue, which
 * is the inverse of getValue.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * Enum for PeripheralStatus
 */

public enum PeripheralStatus {
    NotDefined(0), Connected(1), Disconnected(2), NotRegistered(3);

    private final int value;

    PeripheralStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static PeripheralStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return PeripheralStatus.NotDefined;

            case 1:
                return PeripheralStatus.Connected;

            case 2:
                return PeripheralStatus.Disconnected;

            case 3:
                return PeripheralStatus.NotRegistered;

            default:
                // Codes above 3 or below 0 throw AssertionError instead of mapping to NotDefined.
                throw new AssertionError("Invalid value");
        }
    }
}
