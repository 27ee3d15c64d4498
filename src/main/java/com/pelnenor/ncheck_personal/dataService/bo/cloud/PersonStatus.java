/*
 * Pairs an event type with a WorkHourSummary. Both are plain mutable fields that stay null until
 * their setters are called.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public class PersonStatus {

    private EventType eventType;
    private WorkHourSummary workSummary;

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public WorkHourSummary getWorkSummary() {
        return workSummary;
    }

    public void setWorkSummary(WorkHourSummary workSummary) {
        this.workSummary = workSummary;
    }
}
