/*
 * Pairs one Eventlog with a WorkHourSummary. Both are set once in the constructor, since the class
 * has no setters.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public class EventReport {

    private Eventlog eventLog;
    private WorkHourSummary workHourSummary;

    public EventReport(Eventlog eventLog, WorkHourSummary workHourSummary) {
        this.eventLog = eventLog;
        this.workHourSummary = workHourSummary;
    }

    public Eventlog getEventLog() {
        return eventLog;
    }

    public WorkHourSummary getWorkHourSummary() {
        return workHourSummary;
    }
}
