/*
 * Maps user group roles to the integer codes 0 to 4 and back, and getEnumValue undoes getValue for
 * each constant.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * Enum for UserGroupRole
 */

public enum UserGroupRole {

    /**
     * Unlike the other enums here there is no NotDefined member, so code 0 decodes to Common.
     */
    Common(0), ClientAdmin(1), CustomerAdmin(2), NCheckAdmin(3), AllCommonUsers(4);

    private final int value;

    UserGroupRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static UserGroupRole getEnumValue(int value) {
        switch (value) {
            case 0:
                return UserGroupRole.Common;

            case 1:
                return UserGroupRole.ClientAdmin;
                
            case 2:
                return UserGroupRole.CustomerAdmin;
            case 3:
                return UserGroupRole.NCheckAdmin;

            case 4:
                return UserGroupRole.AllCommonUsers;

            default:
                // Codes outside 0 to 4 throw AssertionError.
                throw new AssertionError("Invalid value");
        }
    }
}
