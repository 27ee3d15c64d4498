/*
 * Carries one event log entry as a Simple XML bean in the NCheck.Core.Model namespace. The entry
 * holds ids tying it to an event, task, device, user and customer, plus timing values and an
 * optional image. Date-like values are kept as strings and converted through DateUtil in the
 * accessors, while durations are plain longs. Two fields start with non-zero defaults, which
 * survive deserialization when their elements are absent. Nothing here keeps the values consistent
 * with each other; the class only stores what it is given.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.EventLogType;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The element order is fixed by this list. Each name must equal a field name, because no Element
 * gives its own name. Strict false lets unknown incoming elements be skipped.
 */
@Root(name = "EventLog", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements =
{ "Address", "Alt", "AttendantId", "ChangedFrom", "CreatedDate", "CustomerId", "Description",
	"DeviceId", "EmployeeId", "EventId", "EventLogId", "Image", "IsDeleted", "Lat", "LogType",
	"Lon", "ModifiedDate", "NextEventLogId", "OTEndInSeconds", "OTStartInSeconds",
	"PreviousEventLogId", "Status", "SystemId", "TaskEndInSeconds", "TaskId", "TaskStart",
	"TimeStamp",  "UserId", "WorkTimeInSeconds" })

public class EventLog
{
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Address;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Alt;

	// Starts at 1, not 0. Simple XML only assigns fields whose elements are present, so a missing
	// AttendantId element leaves 1 in place.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long AttendantId =1;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long ChangedFrom;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String CreatedDate;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long CustomerId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Description;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long DeviceId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long EmployeeId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long EventId;

	// Starts at -1 and keeps that value when the element is absent on read. A log that was never
	// given an id can therefore be told apart from one with id 0.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long EventLogId=-1;

	// Optional. It stays null when absent, and setImage stores the caller's array as given.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private byte[] Image;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private boolean IsDeleted;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Lat;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private EventLogType LogType;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Lon;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String ModifiedDate;

	// NextEventLogId and PreviousEventLogId are plain ids of other logs. Nothing here checks that
	// they refer to an existing entry, or that the two sides agree.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long NextEventLogId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long OTEndInSeconds;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long OTStartInSeconds;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long PreviousEventLogId;

	// Kept as a bare int. Any meaning of its values lies outside this class.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private int Status;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String SystemId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long TaskEndInSeconds;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long TaskId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String TaskStart;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String TimeStamp;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long UserId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long WorkTimeInSeconds;

	public long getNextEventLogId()
	{
		return NextEventLogId;
	}

	public void setNextEventLogId(long nextEventLogId)
	{
		this.NextEventLogId = nextEventLogId;
	}

	// Returns the same field as isIsDeleted. Both read IsDeleted, and only setIsDeleted changes
	// it.
	public boolean isDeleted()
	{
		return IsDeleted;
	}

	public long getPreviousEventLogId()
	{
		return PreviousEventLogId;
	}

	public void setPreviousEventLogId(long previousEventLogId)
	{
		this.PreviousEventLogId = previousEventLogId;
	}

	public long getEventLogId()
	{
		return EventLogId;
	}

	public void setEventLogId(long eventLogId)
	{
		this.EventLogId = eventLogId;
	}

	public long getEventId()
	{
		return EventId;
	}

	public void setEventId(long eventId)
	{
		this.EventId = eventId;
	}

	public String getSystemId()
	{
		return SystemId;
	}

	public void setSystemId(String systemId)
	{
		this.SystemId = systemId;
	}

	public long getTaskId()
	{
		return TaskId;
	}

	public void setTaskId(long taskId)
	{
		TaskId = taskId;
	}

	public long getDeviceId()
	{
		return DeviceId;
	}

	public void setDeviceId(long deviceId)
	{
		DeviceId = deviceId;
	}

	public long getUserId()
	{
		return UserId;
	}

	public void setUserId(long userId)
	{
		this.UserId = userId;
	}

	public long getAttendantId()
	{
		return AttendantId;
	}

	public void setAttendantId(long attendantId)
	{
		AttendantId = attendantId;
	}

	public long getCustomerId()
	{
		return CustomerId;
	}

	public void setCustomerId(long customerId)
	{
		CustomerId = customerId;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	// Parses the stored text through DateUtil on each call. The serializer only ever sees the
	// string form.
	public Date getTimeStamp()
	{
		return DateUtil.getDate(TimeStamp);
	}

	public void setTimeStamp(Date timeStamp)
	{
		TimeStamp = DateUtil.getDate(timeStamp);
	}

	public Date getCreatedDate()
	{
		return DateUtil.getDate(CreatedDate);
	}

	public void setCreatedDate(Date createdDate)
	{
		CreatedDate = DateUtil.getDate(createdDate);
	}

	public Date getModifiedDate()
	{
		return DateUtil.getDate(ModifiedDate);
	}

	public void setModifiedDate(Date modifiedDate)
	{
		ModifiedDate = DateUtil.getDate(modifiedDate);
	}

	public EventLogType getLogType()
	{
		return LogType;
	}

	public void setLogType(EventLogType logType)
	{
		LogType = logType;
	}

	public boolean isIsDeleted()
	{
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted)
	{
		IsDeleted = isDeleted;
	}

	public long getChangedFrom()
	{
		return ChangedFrom;
	}

	public void setChangedFrom(long changedFrom)
	{
		ChangedFrom = changedFrom;
	}

	// Returns the stored array itself, so changes made by a caller alter this log's image.
	public byte[] getImage()
	{
		return Image;
	}

	public void setImage(byte[] image)
	{
		this.Image = image;
	}

	public int getStatus()
	{
		return Status;
	}

	public void setStatus(int status)
	{
		this.Status = status;
	}

	public String getLat()
	{
		return Lat;
	}

	public void setLat(String lat)
	{
		this.Lat = lat;
	}

	public String getLon()
	{
		return Lon;
	}

	public void setLon(String lon)
	{
		this.Lon = lon;
	}

	public long getWorkTimeInSeconds()
	{
		return WorkTimeInSeconds;
	}

	public void setWorkTimeInSeconds(long workTimeInSeconds)
	{
		WorkTimeInSeconds = workTimeInSeconds;
	}

	public long getOTStartInSeconds()
	{
		return OTStartInSeconds;
	}

	public void setOTStartInSeconds(long otStartInSeconds)
	{
		OTStartInSeconds = otStartInSeconds;
	}

	public long getOTEndInSeconds()
	{
		return OTEndInSeconds;
	}

	public void setOTEndInSeconds(long otEndInSeconds)
	{
		OTEndInSeconds = otEndInSeconds;
	}

	public long getTaskEndInSeconds()
	{
		return TaskEndInSeconds;
	}

	public void setTaskEndInSeconds(long taskEndInSeconds)
	{
		TaskEndInSeconds = taskEndInSeconds;
	}

	// TaskStart is a date string converted through DateUtil, while TaskEndInSeconds,
	// OTStartInSeconds, OTEndInSeconds and WorkTimeInSeconds are stored as plain longs.
	public Date getTaskStart()
	{
		return DateUtil.getDate(TaskStart);
	}

	public void setTaskStart(Date taskStart)
	{
		TaskStart = DateUtil.getDate(taskStart);
	}

	public String getAddress()
	{
		return Address;
	}

	public void setAddress(String address)
	{
		this.Address = address;
	}

	@Override
	public String toString()
	{
		// Leaves out Address, the location fields, Image and the time-in-seconds values. When
		// LogType is null, the %d slot prints null instead of throwing, because String.format
		// renders a null argument as "null".
		return String
				.format("EventLogId: %d,  SystemId: %s, AttendentId: %d, UserId: %d, EventId: %d, DeviceId: %d, Description: %s, CustomerId: %d, CreatedDate: %s, ModifiedDate: %s, TaskId: %d, TimeStamp: %s, LogType: %d, IsDeleted: %b, ChangedFrom: %d, Status: %d,  PreviousEventLogId: %d",
						EventLogId, SystemId , AttendantId,UserId, EventId, DeviceId, Description,
						CustomerId, CreatedDate, ModifiedDate, TaskId, TimeStamp,
						LogType != null ? LogType.getValue() : null, IsDeleted, ChangedFrom, Status, PreviousEventLogId);
	}
}
