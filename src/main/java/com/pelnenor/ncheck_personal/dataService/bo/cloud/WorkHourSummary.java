/*
 * Holds worked seconds for the day, week and month. They are set once in the constructor and read
 * through getters only, since the class has no setters.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public class WorkHourSummary {

    private long workedSecondsOfTheDay;
    private long workedSecondsOfTheWeek;
    private long workedSecondsOfTheMonth;

    /**
     * The values are primitive longs, so none can be null; eight hours, for example, is passed as
     * 28800.
     */
    public WorkHourSummary(long workedSecondsOfTheDay, long workedSecondsOfTheWeek, long workedSecondsOfTheMonth) {
        this.workedSecondsOfTheDay = workedSecondsOfTheDay;
        this.workedSecondsOfTheWeek = workedSecondsOfTheWeek;
        this.workedSecondsOfTheMonth = workedSecondsOfTheMonth;
    }

    public long getWorkedSecondsOfTheDay() {
        return workedSecondsOfTheDay;
    }

    public long getWorkedSecondsOfTheWeek() {
        return workedSecondsOfTheWeek;
    }

    public long getWorkedSecondsOfTheMonth() {
        return workedSecondsOfTheMonth;
    }
}
