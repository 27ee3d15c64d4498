/*
 * Gives each occurrence kind an integer code from 0 to 7 and decodes codes back to constants.
 * Decoding is lenient, because getEnumValue never throws.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * Enum representation OccurrenceType
 */

public enum OccurrenceType {
    NotDefined(0), Optional(1), Once(2), Hourly(3), Daily(4), Monthly(5), Yearly(6), CustomCalender(7);

    private final int value;

    OccurrenceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static OccurrenceType getEnumValue(int value) {
        switch (value) {
            case 1:
                return OccurrenceType.Optional;

            case 2:
                return OccurrenceType.Once;

            case 3:
                return OccurrenceType.Hourly;

            case 4:
                return OccurrenceType.Daily;

            case 5:
                return OccurrenceType.Monthly;

            case 6:
                return OccurrenceType.Yearly;

            case 7:
                return OccurrenceType.CustomCalender;

            default:
                // There is no case 0, so 0 and every unknown code, such as 8 or -1, falls through
                // here and becomes NotDefined.
                return OccurrenceType.NotDefined;
        }
    }
}
