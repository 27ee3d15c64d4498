/*
 * Encodes task-instance outcomes as the integer codes 0 to 6 and decodes them with getEnumValue,
 * the inverse of getValue. Code 0 means Valid here, not an undefined state.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

/**
 * Enum representation TaskInstanceStatus
 */

public enum TaskInstanceStatus {
    /**
     * Each constant's code equals its position in the declaration, but the codes are spelled out
     * so that reordering the constants leaves them unchanged.
     */
    Valid(0), DoesNotStartFromFirst(1), SequenceNotFollowed(2), SameEventRepeat(3), SequenceNotFinished(
            4), Deleted(5), CheckedIn(6);

    private final int value;

    TaskInstanceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static TaskInstanceStatus getEnumValue(int value) {
        switch (value) {
            case 0:
                return TaskInstanceStatus.Valid;

            case 1:
                return TaskInstanceStatus.DoesNotStartFromFirst;

            case 2:
                return TaskInstanceStatus.SequenceNotFollowed;

            case 3:
                return TaskInstanceStatus.SameEventRepeat;

            case 4:
                return TaskInstanceStatus.SequenceNotFinished;

            case 5:
                return TaskInstanceStatus.Deleted;

            case 6:
                return TaskInstanceStatus.CheckedIn;

            default:
                // Codes outside 0 to 6 throw AssertionError.
                throw new AssertionError("Invalid value");
        }
    }
}
