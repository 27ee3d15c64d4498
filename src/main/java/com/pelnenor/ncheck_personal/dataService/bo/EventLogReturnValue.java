/*
 * Builds a flat record of one event log entry (event id, timestamp, status and the ids of
 * neighbouring entries) from either an EventLogView or a cloud Eventlog. Both constructors convert
 * the source status to TaskStatusCommonCode by constant name, so the two enums must share constant
 * names. The cloud path also reduces the event type to id 1 or 2 and leaves the neighbour ids at
 * 0.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.cloud.EventType;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.Eventlog;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.ui.util.TaskStatusCommonCode;

import java.util.Date;

public class EventLogReturnValue {
	private long          eventId;

	private Date               timeStamp;

	private TaskStatusCommonCode        taskInstanceStatus;

	/**
	 * Stay 0 when built from an Eventlog, since only the view constructor sets them.
	 */
	private long               previousEventLogId;
	private long               nextEventLogId;

	public EventLogReturnValue(EventLogView view) {
		super();
		setEventId(view.getEventId());
		setTimeStamp(view.getTimeStamp());
		// Enum.valueOf matches by name, so a status with no same-named TaskStatusCommonCode
		// constant throws IllegalArgumentException, and a null status throws NullPointerException.
		setTaskInstanceStatus(TaskStatusCommonCode.valueOf(view.getTaskInstanceStatus().name()));
		setPreviousEventLogId(view.getPreviousEventLogId());
		setNextEventLogId(view.getNextEventLogId());
	}
	
	public EventLogReturnValue(Eventlog eventlog) {
		super();
		// CHECKIN becomes event id 1 and every other type becomes 2, the same ids that
		// Task.IsInsideInstance tests against its RestrictedIn and RestrictedOut settings.
		if(eventlog.getEventType() == EventType.CHECKIN) {
			setEventId(1);
		}
		else {
			setEventId(2);
		}
				
		setTimeStamp(eventlog.getEventTimeWithTimezone());
		setTaskInstanceStatus(TaskStatusCommonCode.valueOf(eventlog.getEventlogStatus().name()));
	}

	/**
	 * @return the eventId
	 */
	public long getEventId() {
		return eventId;
	}

	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the timeStamp
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the taskInstanceStatus
	 */
	public TaskStatusCommonCode getTaskInstanceStatus() {
		return taskInstanceStatus;
	}

	/**
	 * @param taskInstanceStatus the taskInstanceStatus to set
	 */
	public void setTaskInstanceStatus(TaskStatusCommonCode taskInstanceStatus) {
		this.taskInstanceStatus = taskInstanceStatus;
	}

	/**
	 * @return the previousEventLogId
	 */
	public long getPreviousEventLogId() {
		return previousEventLogId;
	}

	/**
	 * @param previousEventLogId the previousEventLogId to set
	 */
	public void setPreviousEventLogId(long previousEventLogId) {
		this.previousEventLogId = previousEventLogId;
	}

	/**
	 * @return the nextEventLogId
	 */
	public long getNextEventLogId() {
		return nextEventLogId;
	}

	/**
	 * @param nextEventLogId the nextEventLogId to set
	 */
	public void setNextEventLogId(long nextEventLogId) {
		this.nextEventLogId = nextEventLogId;
	}
}
