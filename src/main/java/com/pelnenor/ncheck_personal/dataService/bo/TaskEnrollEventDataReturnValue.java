/*
 * Carries the outcome of an event-enrollment request. It can be built from a bare status code,
 * from a TaskEnrollEventData record, or from a cloud EventReport paired with a ReturnCode. Each
 * constructor fills the same fields through the setters. Statuses from other enums are mapped onto
 * TaskStatusCommonCode by constant name, so a name with no matching constant makes valueOf throw
 * IllegalArgumentException. On the cloud path, worked seconds are turned into display strings by
 * the private getWorkedHours helper.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import android.util.Log;

import com.pelnenor.ncheck_personal.dataService.bo.cloud.EventReport;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.EventType;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.ui.util.TaskStatusCommonCode;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TaskEnrollEventDataReturnValue
{
	private static final String LOG_TAG = "TaskEnrollEventDataReturnValue";
	private String userName;
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	private String loginName;
	
	private long eventId;
	public Event getEvent()
	{
		return event;
	}

	public void setEvent(Event event)
	{
		this.event = event;
	}

	private Event event;
	
	private String[] workedHours;
	public String[] getWorkedHours()
	{
		return workedHours;
	}

	public void setWorkedHours(String[] workedHours)
	{
		this.workedHours = workedHours;
	}

	public Date getResultTimeStamp()
	{
		return resultTimeStamp;
	}

	public void setResultTimeStamp(Date date)
	{
		this.resultTimeStamp = date;
	}

	private Date resultTimeStamp;
	
	public String getPhotoString()
	{
		return photoString;
	}

	public void setPhotoString(String photoString)
	{
		this.photoString = photoString;
	}

	private String photoString;
	
	public TaskStatusCommonCode getStatus()
	{
		return taskEnrollEventStatus;
	}

	public void setStatus(TaskStatusCommonCode taskEnrollEventStatus)
	{
		this.taskEnrollEventStatus = taskEnrollEventStatus;
	}

	private TaskStatusCommonCode taskEnrollEventStatus;

	public TaskEnrollEventDataReturnValue(TaskStatusCommonCode code)
	{
		// Round-trips through name(), which resolves back to the same constant that was passed in.
		this.setStatus(TaskStatusCommonCode.valueOf(code.name()));
	}
	
	public TaskEnrollEventDataReturnValue(TaskEnrollEventData data)
	{
		this.setUserName(data.getUserName());
		this.setLoginName(data.getLoginName());
		// Only the first event is kept; with an empty list the event stays null.
		if(data.getEvents().size() > 0) this.setEvent(data.getEvents().get(0));
		this.setWorkedHours(data.getWorkedHours());
		this.setResultTimeStamp(data.getTimeStamp());
		this.setPhotoString(data.getPhoto());
		this.setInsertedId(data.getInsertedId());
		this.setStatus(TaskStatusCommonCode.valueOf(data.getStatus().name()));
	}
	/**
	 * Builds the result from a cloud report: the person's first name and email fill the user and
	 * login names, and the event type decides which Event is built.
	 */
	public TaskEnrollEventDataReturnValue(EventReport report, ReturnCode code)
	{
		this.setUserName(report.getEventLog().getPerson().getFirstName());
		this.setLoginName(report.getEventLog().getPerson().getEmail());
		Event event = new Event(); 
		// Any event type other than CHECKIN is recorded as Check-Out with id 2.
		if (report.getEventLog().getEventType() == EventType.CHECKIN)
		{
			event.setEventId(1);
			event.setDescription("Check-In");
		}
		else
		{
			event.setEventId(2);
			event.setDescription("Check-Out");
		}
		this.setEvent(event);
		
		this.setWorkedHours(getWorkedHours(report.getWorkHourSummary().getWorkedSecondsOfTheDay(),
					report.getWorkHourSummary().getWorkedSecondsOfTheWeek(),
					report.getWorkHourSummary().getWorkedSecondsOfTheMonth()));
		// This path sets no photo and marks the inserted id as -1, whereas the TaskEnrollEventData
		// constructor copies both from its source.
		this.setPhotoString(null);
		this.setInsertedId(-1);
		// A successful ReturnCode maps to EnrolledForEvent; every other code is matched to a
		// TaskStatusCommonCode constant of the same name.
		if(code == ReturnCode.SUCCESS)
		{
			this.setStatus(TaskStatusCommonCode.EnrolledForEvent);
		}
		else
		{
			this.setStatus(TaskStatusCommonCode.valueOf(code.name()));
		}
	}
	// Formats daily, weekly and monthly seconds as hours and minutes; null unless all three are positive.
	private String[] getWorkedHours(long daily, long weekly, long monthly)
	{
		// The result is null rather than zeroes when any total is zero or negative, so a day with
		// no worked time yields no strings even if the week and month have time.
		if(daily > 0 && weekly > 0 && monthly > 0)
		{
			String[] hours = new String[3];
			Log.d(LOG_TAG,"Daily:" + daily + " Weekly: " + weekly + " Monthly: " + monthly);
			
			// Whole hours come first, then the leftover seconds as whole minutes; e.g. 9000 s
			// gives 2 h, and 9000 - 7200 = 1800 s gives 30 min, printed "02Hrs 30Mins". Leftover
			// seconds are dropped, and %02d only pads, so 100 hours or more print with three
			// digits.
			long hour = TimeUnit.SECONDS.toHours(daily);
			long minute = TimeUnit.SECONDS.toMinutes(daily - TimeUnit.HOURS.toSeconds(hour));
			hours[0] = String.format("%02dHrs %02dMins", hour, minute);
			hour = TimeUnit.SECONDS.toHours(weekly);
			minute = TimeUnit.SECONDS.toMinutes(weekly - TimeUnit.HOURS.toSeconds(hour));
			hours[1] = String.format("%02dHrs %02dMins", hour, minute);
			hour = TimeUnit.SECONDS.toHours(monthly);
			minute = TimeUnit.SECONDS.toMinutes(monthly - TimeUnit.HOURS.toSeconds(hour));
			hours[2] = String.format("%02dHrs %02dMins", hour, minute);
			
			return hours;
		}
		return null;
	}

	public long getInsertedId()
	{
		return insertedId;
	}

	public void setInsertedId(long insertedId)
	{
		this.insertedId = insertedId;
	}

	private long insertedId;
}
