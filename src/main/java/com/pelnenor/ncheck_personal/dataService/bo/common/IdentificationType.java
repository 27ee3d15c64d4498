/*
 * Pairs each identification method with a fixed integer code from 0 to 15 and converts in both
 * directions. getValue reads the code stored by the constructor, and getEnumValue switches on a
 * code to find its constant, so the two round-trip for every declared constant.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * Enum representation IdentificationType
 */

public enum IdentificationType {
    /**
     * Codes run from 0 to 15 without gaps in declaration order, but each is written out
     * explicitly, so moving a constant changes its ordinal() yet keeps its code.
     */
    NotDefined(0), Fp(1), Face(2), Iris(3), PinPad(4), Password(5), RfidTag(6), FaceFromImage(7), WebUiAdminPassword(
            8), LoginNameThenIris(9), RfidThenIris(10), Barcode(11), BarcodeThenFace(12), BarcodeThenFinger(
            13), BarcodeThenIris(14), ThirdPartyFpScanner(15);

    private final int value;

    IdentificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static IdentificationType getEnumValue(int value) {
        switch (value) {
            case 0:
                return IdentificationType.NotDefined;

            case 1:
                return IdentificationType.Fp;

            case 2:
                return IdentificationType.Face;

            case 3:
                return IdentificationType.Iris;

            case 4:
                return IdentificationType.PinPad;

            case 5:
                return IdentificationType.Password;

            case 6:
                return IdentificationType.RfidTag;

            case 7:
                return IdentificationType.FaceFromImage;

            case 8:
                return IdentificationType.WebUiAdminPassword;

            case 9:
                return IdentificationType.LoginNameThenIris;

            case 10:
                return IdentificationType.RfidThenIris;

            case 11:
                return IdentificationType.Barcode;

            case 12:
                return IdentificationType.BarcodeThenFace;

            case 13:
                return IdentificationType.BarcodeThenFinger;

            case 14:
                return IdentificationType.BarcodeThenIris;

            case 15:
                return IdentificationType.ThirdPartyFpScanner;

            default:
                // A code with no case, such as 16, throws AssertionError, so callers decoding
                // outside data need to guard for it.
                throw new AssertionError("Invalid value");
        }
    }
}
