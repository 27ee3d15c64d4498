/*
 * Holds one check-in or check-out record with its device, person, task, overtime settings and
 * location, mostly as getter/setter pairs. Times are kept as strings, and the timezone as a Long
 * offset in seconds. getEventTimeWithTimezone and getTimeZone are the only members that compute
 * anything. Both read eventTimeZone, so it must be set before either is called. The nested
 * EventlogStatus marks a record as valid or as missing its check-out or check-in.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Eventlog {

    private static final String LOG_TAG = "Eventlog";

    /**
     * The status is carried as data only; nothing in this class derives it from eventType.
     */
    public enum EventlogStatus {
        VALID,
        MISSING_CHECKOUT,
        MISSING_CHECKIN;
    }

    private Long eventId;
    private CloudDevice device;
    private Person person;
    /**
     * Raw time text that getEventTimeWithTimezone parses with DateUtil.YMDHMSS_FORMAT, so it must
     * match that format.
     */
    private String eventTime;
    private String eventTimeLocal;
    /**
     * Offset in seconds, read by both derived getters. Because it is a boxed Long, a null value
     * makes each of them throw NullPointerException when it is unboxed.
     */
    private Long eventTimeZone;
    private String createdAt;
    private String modifiedAt;
    private Task task;
    private boolean isDeleted;
    private Eventlog changedFrom;
    private boolean isOtEnabled;
    private Long shiftSpanSeconds;
    private Long otSpanSeconds;
    private boolean isLimitOT;
    private Long maxOT;
    private String latitude;
    private String longitude;
    private String address;
    private Long workHours;
    private String shiftStart;
    private String otStart;
    private EventType eventType;
    private EventlogStatus eventlogStatus;
    /**
     * Starts at -1 rather than null, so getNextEvent returns -1 until setNextEvent is called.
     */
    private Long nextEvent = new Long(-1);

    public Long getEventTimeZone() {
        return eventTimeZone;
    }

    public EventlogStatus getEventlogStatus() {
        return eventlogStatus;
    }

    public void setEventlogStatus(EventlogStatus eventlogStatus) {
        this.eventlogStatus = eventlogStatus;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public CloudDevice getDevice() {
        return device;
    }

    public void setDevice(CloudDevice device) {
        this.device = device;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getEventTime() {
        return eventTime;
    }

    /**
     * Parses eventTime and shifts the result by the offset, turning seconds into milliseconds. For
     * example, an offset of 3600 adds 3,600,000 ms, which is one hour.
     */
    public Date getEventTimeWithTimezone() {
        try {
            Date eventTime = DateUtil.YMDHMSS_FORMAT.parse(this.eventTime);
            return new Date(eventTime.getTime() + (getEventTimeZone() * 1000));
        } catch (ParseException e) {
            // Text the format cannot parse is printed as a stack trace and turned into a null
            // return, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Eventlog getChangedFrom() {
        return changedFrom;
    }

    public void setChangedFrom(Eventlog changedFrom) {
        this.changedFrom = changedFrom;
    }

    public boolean isOtEnabled() {
        return isOtEnabled;
    }

    public void setOtEnabled(boolean otEnabled) {
        isOtEnabled = otEnabled;
    }

    public Long getShiftSpanSeconds() {
        return shiftSpanSeconds;
    }

    public void setShiftSpanSeconds(Long shiftSpanSeconds) {
        this.shiftSpanSeconds = shiftSpanSeconds;
    }

    public Long getWorkHours() {
        return workHours;
    }

    public void setWorkHours(Long workHours) {
        this.workHours = workHours;
    }

    public Long getOtSpanSeconds() {
        return otSpanSeconds;
    }

    public void setOtSpanSeconds(Long otSpanSeconds) {
        this.otSpanSeconds = otSpanSeconds;
    }

    public boolean isLimitOT() {
        return isLimitOT;
    }

    public void setLimitOT(boolean limitOT) {
        isLimitOT = limitOT;
    }

    public Long getMaxOT() {
        return maxOT;
    }

    public void setMaxOT(Long maxOT) {
        this.maxOT = maxOT;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(Long nextEvent) {
        this.nextEvent = nextEvent;
    }

    public String getShiftStart() {
        return shiftStart;
    }

    public void setShiftStart(String shiftStart) {
        this.shiftStart = shiftStart;
    }

    public String getOtStart() {
        return otStart;
    }

    public void setOtStart(String otStart) {
        this.otStart = otStart;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Formats the offset as a sign, hours, a colon and minutes, with no zero-padding. For 19800
     * seconds: hours is 5, total minutes is 330, and 330 - 300 leaves 30, giving "+5:30". Likewise
     * 3600 gives "+1:0", -18000 gives "-5:0" and 0 gives "0:0".
     */
    public String getTimeZone() {
        String timeZone;

        // Math.abs is applied first so that both units are computed on a positive number; the sign
        // is added separately below.
        long hours = TimeUnit.SECONDS.toHours(Math.abs(getEventTimeZone()));
        long minutes = TimeUnit.SECONDS.toMinutes(Math.abs(getEventTimeZone()));
        // toMinutes returns total minutes, so the whole hours are subtracted to keep only the
        // remainder.
        minutes = minutes - (60 * hours);

        // Zero gets no sign at all, while positive offsets get an explicit plus.
        if (getEventTimeZone() > 0) {
            timeZone =  "+" + hours + ":" + minutes;
        } else if (getEventTimeZone() == 0) {
            timeZone =  hours + ":" + minutes;
        } else {
            timeZone =  "-" + hours + ":" + minutes;
        }

        return timeZone;
    }

}
