/*
 * Maps each execution-policy constant to a fixed integer code and back, so a policy can be stored
 * or sent as a number. getValue and getEnumValue are inverses over the codes 0 to 4.
 */
package com.pelnenor.ncheck_personal.dataService.bo.common;

/**
 * enum for EventExecutionPolicy
 */
public enum EventExecutionPolicy {
    NotDefined(0), Sequential(1), SequentialCircularMustComplete(2), Circular(3), RandomAccess(4);

    private final int value;

    EventExecutionPolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static EventExecutionPolicy getEnumValue(int value) {
        switch (value) {
            case 0:
                return EventExecutionPolicy.NotDefined;

            case 1:
                return EventExecutionPolicy.Sequential;

            case 2:
                return EventExecutionPolicy.SequentialCircularMustComplete;

            case 3:
                return EventExecutionPolicy.Circular;

            case 4:
                return EventExecutionPolicy.RandomAccess;

            default:
                // Any code outside 0 to 4, such as 5 or -1, throws AssertionError rather than
                // returning a default.
                throw new AssertionError("Invalid value");
        }
    }
}
