/*
 * Describes a task as exchanged in XML through the Simple framework: a daily window given as
 * seconds from midnight plus a span, optional restricted windows for event ids 1 and 2, overtime
 * and work-time settings, five free string and long fields, and created and modified dates kept as
 * strings. IsInsideInstance decides whether an event at a given time falls inside that day's
 * window and, when its type is restricted, inside the matching restricted window. getEndTimeForNow
 * and timeForCheckOutInSeconds derive the window end from the same start and span. setValuse
 * copies one task into another, and equals treats tasks with the same TaskId as the same task.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.common.EventExecutionPolicy;
import com.pelnenor.ncheck_personal.dataService.bo.common.OccurrenceType;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Unknown XML elements are skipped because strict = false, and absent ones leave Java defaults
 * because each field has required = false.
 */
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "SystemId", "CreatedDate", "DefaultUserGroupId", "Description", "Editable",
        "EnableOT", "EventPolicy", "IsAttanedantEnabled", "LongField1", "LongField2", "LongField3",
        "LongField4", "LongField5", "ModifiedDate", "OTEndInSeconds", "OTStartInSeconds",
        "Occurrence", "RestrictedIn", "RestrictedInEndInSeconds", "RestrictedInStartInSeconds",
        "RestrictedOut", "RestrictedOutEndInSeconds", "RestrictedOutStartInSeconds", "SpanTimeSeconds",
        "StartTimeSeconds", "StringField1", "StringField2", "StringField3", "StringField4",
        "StringField5", "TaskId", "WorkTmeInSeconds" })
@Root(name = "Task", strict = false)
public class Task extends NCheckCustomerwiseEntity {

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private long TaskId;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private EventExecutionPolicy EventPolicy;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private OccurrenceType Occurrence;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private String Description;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private boolean Editable;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private boolean IsAttanedantEnabled;

    // The annotations apply to all five names in the declaration, so each becomes its own optional
    // element.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private String StringField1, StringField2, StringField3, StringField4, StringField5;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private long LongField1, LongField2, LongField3, LongField4, LongField5;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private long StartTimeSeconds; // since start of the day  in seconds.

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private long SpanTimeSeconds; // length after the start time in seconds

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private long DefaultUserGroupId;

    // WorkTmeInSeconds and the OT and Restricted fields below are public and also have accessors,
    // so they can be changed without going through the setters.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long WorkTmeInSeconds;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public boolean EnableOT;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long OTStartInSeconds;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long OTEndInSeconds;

    // When false, IsInsideInstance accepts any event with id 1 inside the task window without
    // checking the restricted-in window.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public boolean RestrictedIn;

    // Seconds after midnight at which the restricted-in window opens. RestrictedInEndInSeconds is
    // added on top of this start rather than measured from midnight, so it acts as the window's
    // length.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long RestrictedInStartInSeconds;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long RestrictedInEndInSeconds;

    // Same role as RestrictedIn, but for event id 2 and the RestrictedOut start and end pair.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public boolean RestrictedOut;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long RestrictedOutStartInSeconds;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    public long RestrictedOutEndInSeconds;

    // Dates are held as strings so they serialise as text; the Date accessors convert through
    // DateUtil in both directions.
    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private String ModifiedDate;

    @Namespace(reference = "NCheck.Core.Model")
    @Element(required = false)
    private String CreatedDate;

    private Date EndTimeForNow;

    // Copies every field declared in this class from source. Dates go through the Date getters and
    // setters, so DateUtil reparses and reformats them. Fields inherited from
    // NCheckCustomerwiseEntity are not copied. A null source throws NullPointerException on the
    // first line.
    public void setValuse(Task source) {
        this.TaskId = source.getTaskId();
        this.Description = source.getDescription();
        this.StartTimeSeconds = source.getStartTimeSeconds();
        this.SpanTimeSeconds = source.getSpanTimeSeconds();
        this.Occurrence = source.getOccurrence();
        this.EventPolicy = source.getEventPolicy();
        this.Editable = source.isEditable();
        this.setCreatedDate(source.getCreatedDate());
        this.setModifiedDate(source.getModifiedDate());
        this.DefaultUserGroupId = source.getDefaultUserGroupId();
        this.IsAttanedantEnabled = source.isAttanedantEnabled();
        this.WorkTmeInSeconds = source.getWorkTmeInSeconds();
        this.EnableOT = source.isEnableOT();
        this.OTStartInSeconds = source.getOTStartInSeconds();
        this.OTEndInSeconds = source.getOTEndInSeconds();
        this.RestrictedIn = source.isRestrictedIn();
        this.RestrictedInStartInSeconds = source.getRestrictedInStartInSeconds();
        this.RestrictedInEndInSeconds = source.getRestrictedInEndInSeconds();
        this.RestrictedOut = source.isRestrictedOut();
        this.RestrictedOutStartInSeconds = source.getRestrictedOutStartInSeconds();
        this.RestrictedOutEndInSeconds = source.getRestrictedOutEndInSeconds();
        this.StringField1 = source.getStringField1();
        this.StringField2 = source.getStringField2();
        this.StringField3 = source.getStringField3();
        this.StringField4 = source.getStringField4();
        this.StringField5 = source.getStringField5();
        this.LongField1 = source.getLongField1();
        this.LongField2 = source.getLongField2();
        this.LongField3 = source.getLongField3();
        this.LongField4 = source.getLongField4();
        this.LongField5 = source.getLongField5();
    }

    // Recomputes on each call as midnight today in the default time zone, plus StartTimeSeconds,
    // plus SpanTimeSeconds. With start 32400 and span 28800 it returns 17:00 today. With start
    // 79200 and span 28800, the 108000 seconds roll past midnight and it returns 06:00 tomorrow.
    public Date getEndTimeForNow() {
        Calendar calobject = Calendar.getInstance();
        calobject.setTimeInMillis(System.currentTimeMillis());
        calobject.set(Calendar.HOUR_OF_DAY, 0);
        calobject.set(Calendar.MINUTE, 0);
        calobject.set(Calendar.SECOND, 0);
        calobject.set(Calendar.MILLISECOND, 0);

        // The sum is cast to int before adding; Calendar.add carries the excess seconds into
        // minutes, hours and days.
        calobject.add(Calendar.SECOND, (int)(this.StartTimeSeconds + this.SpanTimeSeconds));

        return calobject.getTime();
    }

    public long getStartTimeSeconds() {
        return StartTimeSeconds;
    }

    public void setStartTimeSeconds(long startTimeSeconds) {
        StartTimeSeconds = startTimeSeconds;
    }

    public long getSpanTimeSeconds() {
        return SpanTimeSeconds;
    }

    public void setSpanTimeSeconds(long spanTimeSeconds) {
        SpanTimeSeconds = spanTimeSeconds;
    }

    public boolean isAttanedantEnabled() {
        return IsAttanedantEnabled;
    }

    public long getWorkTmeInSeconds() {
        return WorkTmeInSeconds;
    }

    public void setWorkTmeInSeconds(long workTmeInSeconds) {
        WorkTmeInSeconds = workTmeInSeconds;
    }

    public boolean isEnableOT() {
        return EnableOT;
    }

    public void setEnableOT(boolean enableOT) {
        EnableOT = enableOT;
    }

    public long getOTStartInSeconds() {
        return OTStartInSeconds;
    }

    public void setOTStartInSeconds(long OTStartInSeconds) {
        this.OTStartInSeconds = OTStartInSeconds;
    }

    public long getOTEndInSeconds() {
        return OTEndInSeconds;
    }

    public void setOTEndInSeconds(long OTEndInSeconds) {
        this.OTEndInSeconds = OTEndInSeconds;
    }

    public boolean isRestrictedIn() {
        return RestrictedIn;
    }

    public void setRestrictedIn(boolean restrictedIn) {
        RestrictedIn = restrictedIn;
    }

    public long getRestrictedInStartInSeconds() {
        return RestrictedInStartInSeconds;
    }

    public void setRestrictedInStartInSeconds(long restrictedInStartInSeconds) {
        RestrictedInStartInSeconds = restrictedInStartInSeconds;
    }

    public long getRestrictedInEndInSeconds() {
        return RestrictedInEndInSeconds;
    }

    public void setRestrictedInEndInSeconds(long restrictedInEndInSeconds) {
        RestrictedInEndInSeconds = restrictedInEndInSeconds;
    }

    public boolean isRestrictedOut() {
        return RestrictedOut;
    }

    public void setRestrictedOut(boolean restrictedOut) {
        RestrictedOut = restrictedOut;
    }

    public long getRestrictedOutStartInSeconds() {
        return RestrictedOutStartInSeconds;
    }

    public void setRestrictedOutStartInSeconds(long restrictedOutStartInSeconds) {
        RestrictedOutStartInSeconds = restrictedOutStartInSeconds;
    }

    public long getRestrictedOutEndInSeconds() {
        return RestrictedOutEndInSeconds;
    }

    public void setRestrictedOutEndInSeconds(long restrictedOutEndInSeconds) {
        RestrictedOutEndInSeconds = restrictedOutEndInSeconds;
    }

    public final long getTaskId() {
        return TaskId;
    }

    public final void setTaskId(long value) {
        TaskId = value;
    }

    public final String getDescription() {
        return Description;
    }

    public final void setDescription(String value) {
        Description = value;
    }

    public final OccurrenceType getOccurrence() {
        return Occurrence;
    }

    public final void setOccurrence(OccurrenceType value) {
        Occurrence = value;
    }

    public final EventExecutionPolicy getEventPolicy() {
        return EventPolicy;
    }

    public final void setEventPolicy(EventExecutionPolicy value) {
        EventPolicy = value;
    }

    public final boolean isEditable() {
        return Editable;
    }

    public final void setEditable(boolean value) {
        Editable = value;
    }

    // Parses the stored CreatedDate text through DateUtil on each call; changing the returned Date
    // does not alter the stored string.
    public Date getCreatedDate() {
        return DateUtil.getDate(CreatedDate);
    }

    // Stores the DateUtil text form of the date, which is what gets written to XML.
    public void setCreatedDate(Date createdDate) {
        CreatedDate = DateUtil.getDate(createdDate);
    }

    public Date getModifiedDate() {
        return DateUtil.getDate(ModifiedDate);
    }

    public void setModifiedDate(Date modifiedDate) {
        ModifiedDate = DateUtil.getDate(modifiedDate);
    }

    public final long getDefaultUserGroupId() {
        return DefaultUserGroupId;
    }

    public final void setDefaultUserGroupId(long value) {
        DefaultUserGroupId = value;
    }

    // Returns the same value as isAttanedantEnabled; both getters read IsAttanedantEnabled.
    public final boolean isIsAttanedantEnabled() {
        return IsAttanedantEnabled;
    }

    public final void setIsAttanedantEnabled(boolean value) {
        IsAttanedantEnabled = value;
    }

    public final String getStringField1() {
        return StringField1;
    }

    public final void setStringField1(String value) {
        StringField1 = value;
    }

    public final String getStringField2() {
        return StringField2;
    }

    public final void setStringField2(String value) {
        StringField2 = value;
    }

    public final String getStringField3() {
        return StringField3;
    }

    public final void setStringField3(String value) {
        StringField3 = value;
    }

    public final String getStringField4() {
        return StringField4;
    }

    public final void setStringField4(String value) {
        StringField4 = value;
    }

    public final String getStringField5() {
        return StringField5;
    }

    public final void setStringField5(String value) {
        StringField5 = value;
    }

    public final long getLongField1() {
        return LongField1;
    }

    public final void setLongField1(long value) {
        LongField1 = value;
    }

    public final long getLongField2() {
        return LongField2;
    }

    public final void setLongField2(long value) {
        LongField2 = value;
    }

    public final long getLongField3() {
        return LongField3;
    }

    public final void setLongField3(long value) {
        LongField3 = value;
    }

    public final long getLongField4() {
        return LongField4;
    }

    public final void setLongField4(long value) {
        LongField4 = value;
    }

    public final long getLongField5() {
        return LongField5;
    }

    public final void setLongField5(long value) {
        LongField5 = value;
    }

    // Returns true only when inTime lies in the task window of inTime's own calendar day and, for
    // a restricted event type, also in its restricted window. Because the window is anchored to
    // midnight of inTime's day, an overnight task is tested only for the part that starts on that
    // day. Times outside the window return false without reading event. Inside the window, an
    // event id other than 1 or 2 throws AssertionError.
    public boolean IsInsideInstance(Date inTime, Event event) {
        Calendar calobject = Calendar.getInstance();
        calobject.setTime(inTime);
        calobject.set(Calendar.HOUR_OF_DAY, 0);
        calobject.set(Calendar.MINUTE, 0);
        calobject.set(Calendar.SECOND, 0);
        calobject.set(Calendar.MILLISECOND, 0);

        // Both bounds are built on one calendar: the span is added on top of the start, so taskEnd is
        // start + span.
        calobject.add(Calendar.SECOND, (int)this.StartTimeSeconds);

        Date taskStart = calobject.getTime();

        calobject.add(Calendar.SECOND, (int)this.SpanTimeSeconds);

        Date taskEnd = calobject.getTime();

        // The start is inclusive and the end exclusive: with start 32400 and span 28800, 09:00:00
        // is inside and 17:00:00 is outside.
        if (inTime.getTime() >= taskStart.getTime() && inTime.getTime() < taskEnd.getTime()) {
            // An unrestricted event type needs no further check once inside the task window.
            if (this.RestrictedIn == false && event.getEventId() == 1) {
                return true;
            }
            if (this.RestrictedOut == false && event.getEventId() == 2)
                return true;
            Date restrictedStart;
            Date restrictedEnd;
            // Reaching here means the event's type is restricted, so the matching window is
            // rebuilt from midnight. For id 1 with RestrictedInStartInSeconds 28800 and
            // RestrictedInEndInSeconds 3600, the window runs from 08:00 to 09:00.
            if (event.getEventId() == 1) {
                calobject.setTime(inTime);
                calobject.set(Calendar.HOUR_OF_DAY, 0);
                calobject.set(Calendar.MINUTE, 0);
                calobject.set(Calendar.SECOND, 0);
                calobject.set(Calendar.MILLISECOND, 0);

                calobject.add(Calendar.SECOND, (int)this.RestrictedInStartInSeconds);

                restrictedStart = calobject.getTime();

                calobject.add(Calendar.SECOND, (int)this.RestrictedInEndInSeconds);

                restrictedEnd = calobject.getTime();

            } else if (event.getEventId() == 2) {
                // Mirrors the id 1 branch using the RestrictedOut start and end pair.
                calobject.setTime(inTime);
                calobject.set(Calendar.HOUR_OF_DAY, 0);
                calobject.set(Calendar.MINUTE, 0);
                calobject.set(Calendar.SECOND, 0);
                calobject.set(Calendar.MILLISECOND, 0);

                calobject.add(Calendar.SECOND, (int)this.RestrictedOutStartInSeconds);

                restrictedStart = calobject.getTime();

                calobject.add(Calendar.SECOND, (int)this.RestrictedOutEndInSeconds);

                restrictedEnd = calobject.getTime();

            } else {
                throw new AssertionError("Invalid case");
            }

            // Uses the same half-open test as the task window; failing it falls through to false.
            if (inTime.getTime() >= restrictedStart.getTime() && inTime.getTime() < restrictedEnd.getTime())
                return true;
        }

        return false;
    }


    // Tasks compare by TaskId alone, so two objects with different descriptions or times but the
    // same id are equal, and any two tasks whose id was never set share id 0.
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Task)) {
            return false;
        } else {
            Task task = (Task)object;
            if (task.getTaskId() == this.getTaskId()) {
                return true;
            }
            return false;
        }
    }

    // Returns Description directly, which is null when no description has been set.
    @Override
    public String toString() {
        return (this.Description);
    }

    // Gives the seconds from date until the task's start plus span, taking the elapsed seconds of
    // the day from DateUtil.getSecondsOnTheDay. With start 32400, span 28800 and 36000 seconds
    // elapsed, it returns 25200. When the end has already passed, one day is added, so with 70000
    // seconds elapsed it gives 61200 - 70000 + 86400 = 77600.
    public long timeForCheckOutInSeconds(final Date date) {

        final long sod = DateUtil.getSecondsOnTheDay(date);
        long secondsToCheckOut = this.StartTimeSeconds + this.SpanTimeSeconds - sod;
        // Only one day is added and no upper bound is applied, so a window ending after midnight
        // can yield more than 86400, for example 108000 - 3600 = 104400.
        if (secondsToCheckOut < 0L) {
            secondsToCheckOut += 24 * 60 * 60;
        }
        return secondsToCheckOut;
    }
}
