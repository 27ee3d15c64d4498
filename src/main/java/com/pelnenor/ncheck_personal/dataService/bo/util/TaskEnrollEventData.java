/*
 * Holds one person's name, a list of events, a status, task data and day, week and month work-time
 * figures. It is read and written as XML in the NCheck.Core.Model namespace by Simple Framework,
 * or it is built from a Gson map tree. The map constructor copies the first name, the three
 * work-time strings and the event type, and it wraps the event type in a single Event with status
 * Success. The other members are plain accessors, except that TimeStamp is stored as a String and
 * goes through DateUtil on each get and set. getWorkedHours turns the stored work-time strings
 * into hours-and-minutes labels.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.pelnenor.ncheck_personal.dataService.bo.Event;
import com.pelnenor.ncheck_personal.dataService.bo.Task;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Class representation TaskEnrollEventData
 */
@Root(name = "TaskEnrollEventData", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "DailyWork", "Events", "InsertedId", "LoginName", "MonthlyWork", "Photo", "Status", "Tasks",
        "TimeStamp", "WeeklyWork", "UserId", "UserName" })
public class TaskEnrollEventData {

    // Tag passed to Log.d by both getWorkedHours methods.
    private static final String LOG_TAG = "TaskEnrollEventData";

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Photo;

    // Because inline is false, the events sit inside a wrapping Events element rather than
    // repeating directly under the root.
    @ElementList(required = false, inline = false, type = Event.class)
    @Namespace(reference = "NCheck.Core.Model")
    private List<Event> Events;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private TaskEnrollmentStatusCode Status;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LoginName;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String UserName;

    // Starts at -1 and stays there after the map constructor runs or when the XML omits UserId,
    // because neither of them sets it.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long UserId = -1L;

    @ElementList(required = false, inline = false, type = Task.class)
    @Namespace(reference = "NCheck.Core.Model")
    private List<Task> Tasks;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long InsertedId;

    // Stored as text, which the serializer writes as it is. getTimeStamp and setTimeStamp convert
    // between this text and a Date through DateUtil.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String TimeStamp;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String DailyWork;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String WeeklyWork;

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String MonthlyWork;

    public TaskEnrollEventData() {

    }

    // Expects the map to hold eventLog, person and workHourSummary maps. If one is absent, the get
    // for it returns null and the next call on it throws NullPointerException.
    public TaskEnrollEventData(com.google.gson.internal.LinkedTreeMap taskEnrollEventData) {
        LinkedTreeMap eventLog = (LinkedTreeMap) taskEnrollEventData.get("eventLog");
        LinkedTreeMap person = (LinkedTreeMap) taskEnrollEventData.get("person");
        // Both UserName and LoginName take the firstName value, and no separate login name is read
        // from the map.
        this.UserName = (String) person.get("firstName");
        this.LoginName = (String) person.get("firstName");

        LinkedTreeMap workHourSummary = (LinkedTreeMap) taskEnrollEventData.get("workHourSummary");
        // Each summary value is cast to String, so it must be a string or null in the map, and any
        // other type throws ClassCastException.
        this.DailyWork = (String) workHourSummary.get("workedSecondsOfTheDay");
        this.WeeklyWork = (String) workHourSummary.get("workedSecondsOfTheWeek");
        this.MonthlyWork = (String) workHourSummary.get("workedSecondsOfTheMonth");

        this.Status = TaskEnrollmentStatusCode.Success;
        // The list holds exactly the one event built below, while Tasks, Photo, TimeStamp and
        // InsertedId are left unset.
        this.Events = new ArrayList();
        Event event = new Event();
        // Only the exact text CHECKIN gives event id 1 and "Check-In". Every other value,
        // including lowercase checkin, gives id 0 and "Check-Out". A missing eventType makes
        // equals run on null and throw NullPointerException.
        if (((String) eventLog.get("eventType")).equals("CHECKIN")) {
            event.setEventId(1L);
            event.setDescription("Check-In");
        } else {
            event.setEventId(0L);
            event.setDescription("Check-Out");
        }
        this.Events.add(event);

    }

    /**
     * @return the Photo
     */
    public String getPhoto() {
        return Photo;
    }

    /**
     * @param photo
     *            the Photo to set
     */
    public void setPhoto(String photo) {
        this.Photo = photo;
    }

    /**
     * @return the Events
     */
    public final List<Event> getEvents() {
        return Events;
    }

    /**
     * @param events
     *            the Events to set
     */
    public final void setEvents(List<Event> events) {
        this.Events = events;
    }

    /**
     * @return the Status
     */
    public final TaskEnrollmentStatusCode getStatus() {
        return Status;
    }

    /**
     * @param status
     *            the Status to set
     */
    public final void setStatus(TaskEnrollmentStatusCode status) {
        this.Status = status;
    }

    /**
     * @return the LoginName
     */
    public String getLoginName() {
        return LoginName;
    }

    /**
     * @param loginName
     *            the LoginName to set
     */
    public void setLoginName(String loginName) {
        this.LoginName = loginName;
    }

    /**
     * @return the UserName
     */
    public String getUserName() {
        return UserName;
    }

    /**
     * @param userName
     *            the UserName to set
     */
    public void setUserName(String userName) {
        this.UserName = userName;
    }

    /**
     * @return the UserId
     */
    public long getUserId() {
        return UserId;
    }

    /**
     * @param userId
     *            the UserId to set
     */
    public void setUserId(long userId) {
        this.UserId = userId;
    }

    /**
     * @return the Tasks
     */
    public final List<Task> getTasks() {
        return Tasks;
    }

    /**
     * @param tasks
     *            the Tasks to set
     */
    public final void setTasks(List<Task> tasks) {
        this.Tasks = tasks;
    }

    /**
     * @return the InsertedId
     */
    public long getInsertedId() {
        return InsertedId;
    }

    /**
     * @param insertedId
     *            the InsertedId to set
     */
    public void setInsertedId(long insertedId) {
        this.InsertedId = insertedId;
    }

    public Date getTimeStamp() {
        // Converted on every call rather than cached, so a value set through setTimeStamp comes
        // back after passing through DateUtil in both directions.
        return DateUtil.getDate(TimeStamp);
    }

    public void setTimeStamp(Date timeStamp) {
        TimeStamp = DateUtil.getDate(timeStamp);
    }

    public String getDailyWork() {
        return DailyWork;
    }

    public void setDailyWork(String dailyWork) {
        this.DailyWork = dailyWork;
    }

    public String getWeeklyWork() {
        return WeeklyWork;
    }

    public void setWeeklyWork(String weeklyWork) {
        this.WeeklyWork = weeklyWork;
    }

    public String getMonthlyWork() {
        return MonthlyWork;
    }

    public void setMonthlyWork(String monthlyWork) {
        this.MonthlyWork = monthlyWork;
    }

    // Reads its arguments as counts of seconds and returns null if any of them is zero or
    // negative, whereas the public overload only checks for null. For example, 5400 seconds gives
    // 1 hour, which leaves 1800 seconds, or 30 minutes, so the label is "01Hrs 30Mins".
    private String[] getWorkedHours(long dailyWork, long weeklyWork, long monthlyWork) {
        if (dailyWork <= 0 || weeklyWork <= 0 || monthlyWork <= 0) {
            return null;

        }
        String[] result = new String[3];
        Log.d(LOG_TAG, "Daily:" + dailyWork + " Weekly: " + weeklyWork + " Monthly: " + monthlyWork);
        long hours = TimeUnit.SECONDS.toHours(dailyWork);
        long remaining = dailyWork - TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(remaining);

        // %02d pads to at least two digits but sets no upper limit, so 130 hours prints as
        // "130Hrs" and hours are never turned into days.
        result[0] = String.format("%02dHrs %02dMins", hours, minutes);

        hours = TimeUnit.SECONDS.toHours(weeklyWork);
        remaining = weeklyWork - TimeUnit.HOURS.toSeconds(hours);
        minutes = TimeUnit.SECONDS.toMinutes(remaining);

        result[1] = String.format("%02dHrs %02dMins", hours, minutes);

        hours = TimeUnit.SECONDS.toHours(monthlyWork);
        remaining = monthlyWork - TimeUnit.HOURS.toSeconds(hours);
        minutes = TimeUnit.SECONDS.toMinutes(remaining);

        result[2] = String.format("%02dHrs %02dMins", hours, minutes);

        return result;
    }

    // Returns the day, week and month labels at indexes 0, 1 and 2, or null when any of the three
    // stored strings is null.
    public String[] getWorkedHours() {
        if (getDailyWork() == null || getWeeklyWork() == null || getMonthlyWork() == null) {
            return null;

        }
        String[] result = new String[3];
        Log.d(LOG_TAG, "Daily:" + getDailyWork() + " Weekly: " + getWeeklyWork() + " Monthly: " + getMonthlyWork());
        // Each string goes through DateUtil.getDatePattern, and the conversions below treat the
        // result as milliseconds.
        long dailyWork = DateUtil.getDatePattern(getDailyWork());
        long weeklyWork = DateUtil.getDatePattern(getWeeklyWork());
        long monthlyWork = DateUtil.getDatePattern(getMonthlyWork());
        // Whole hours are taken first and their milliseconds subtracted, so for a non-negative
        // count the minutes stay within 0 to 59 and any leftover seconds are dropped. For example,
        // 9,000,000 ms is 2 hours plus 1,800,000 ms, which is 30 minutes, giving "02Hrs 30Mins".
        long hours = TimeUnit.MILLISECONDS.toHours(dailyWork);
        long remaining = dailyWork - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining);

        result[0] = String.format("%02dHrs %02dMins", hours, minutes);

        hours = TimeUnit.MILLISECONDS.toHours(weeklyWork);
        remaining = weeklyWork - TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(remaining);

        result[1] = String.format("%02dHrs %02dMins", hours, minutes);

        hours = TimeUnit.MILLISECONDS.toHours(monthlyWork);
        remaining = monthlyWork - TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(remaining);

        result[2] = String.format("%02dHrs %02dMins", hours, minutes);

        return result;
    }

    @Override
    public String toString() {
        // After the no-arg constructor Status is null, which prints as "null".
        return "Status: " + Status + " UserName: " + UserName;
    }

}
