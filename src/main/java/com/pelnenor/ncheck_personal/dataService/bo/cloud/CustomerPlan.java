/*
 * Lists customer plans, each with a fixed int value: trial 0, light 1, enterprise 2.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public enum CustomerPlan {
    TRIAL(0),
    LIGHT(1),
    ENTERPRISE(2);

    private int value;

    CustomerPlan(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
