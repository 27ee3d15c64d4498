/*
 * Converts user status constants to the integer codes 0 to 3 and back, and getEnumValue throws
 * AssertionError for any other code, for example 4.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * enum for UserStatus
 */
public enum UserStatus {

    NotDefined(0), Blocked(1), Active(2), Deleted(3);

    private final int value;

    UserStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Round-trips with getValue, so getEnumValue(Active.getValue()) returns Active.
     */
    public static UserStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return NotDefined;

            case 1:
                return Blocked;

            case 2:
                return Active;

            case 3:
                return Deleted;

            default:
                throw new AssertionError("Invalid value");
        }
    }
}
