/*
 * Combines a person with the type, time and timezone of their latest event and a list of
 * restricted locations. The three-argument constructor copies those three values out of an
 * Eventlog, so it keeps the values and not the log itself. The no-argument constructor and the
 * setters instead fill the object one field at a time.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import java.util.List;

public class ActivePerson {

    private Person person;
    private EventType lastEventType;
    private String lastEventTime;
    private Long lastEventTimezone;
    private List<GeoLocation> restrictedLocations;

    public ActivePerson() {
    }

    /**
     * A null eventlog leaves lastEventType, lastEventTime and lastEventTimezone null, so readers
     * must expect null there. The list is stored by reference, not copied, so later changes to the
     * caller's list show up here.
     */
    public ActivePerson(Person person, Eventlog eventlog, List<GeoLocation> restrictedLocations) {
        this.person = person;
        if (eventlog != null) {
            this.lastEventType = eventlog.getEventType();
            this.lastEventTime = eventlog.getEventTime();
            this.lastEventTimezone = eventlog.getEventTimeZone();
        }
        this.restrictedLocations = restrictedLocations;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public EventType getLastEventType() {
        return lastEventType;
    }

    public void setLastEventType(EventType lastEventType) {
        this.lastEventType = lastEventType;
    }

    public String getLastEventTime() {
        return lastEventTime;
    }

    public void setLastEventTime(String lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    public Long getLastEventTimezone() {
        return lastEventTimezone;
    }

    public void setLastEventTimezone(Long lastEventTimezone) {
        this.lastEventTimezone = lastEventTimezone;
    }

    public List<GeoLocation> getRestrictedLocations() {
        return restrictedLocations;
    }

    public void setRestrictedLocations(List<GeoLocation> restrictedLocations) {
        this.restrictedLocations = restrictedLocations;
    }
}
