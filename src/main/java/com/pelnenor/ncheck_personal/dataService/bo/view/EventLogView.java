/*
 * Extends an event log record with display data for XML mapping by the Simple XML framework: user
 * name, login name, device description and task instance status. The @Order list puts the
 * inherited event log elements first and these four last. strict = false lets parsing skip
 * elements this class does not map. Each added element is optional, so it stays null when missing
 * from the input.
 */
package com.pelnenor.ncheck_personal.dataService.bo.view;

import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskInstanceStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "EventLogView", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"Address", "AttendantId", "ChangedFrom", "CreatedDate", "CustomerId", "Description", "DeviceId", "EventId", "EventLogId", "Image", "IsDeleted", "Lat", "LogType", "Lon", "ModifiedDate", "NextEventLogId", "OTEndInSeconds", "OTStartInSeconds", "PreviousEventLogId", "Status", "SystemId", "TaskEndInSeconds", "TaskId", "TaskStart", "TimeStamp", "UserId", "WorkTimeInSeconds", "DeviceDescription", "EmployeeId", "LoginName", "TaskInstanceStatus", "UserName"})
public class EventLogView extends EventLog {

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String UserName;

	// The field has the same name as its type, so TaskInstanceStatus inside the accessors refers
	// to this field.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private TaskInstanceStatus TaskInstanceStatus;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String LoginName;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String DeviceDescription;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public TaskInstanceStatus getTaskInstanceStatus() {
		return TaskInstanceStatus;
	}

	public void setTaskInstanceStatus(TaskInstanceStatus taskInstanceStatus) {
		TaskInstanceStatus = taskInstanceStatus;
	}

	@Override
	public String toString() {
		// Only the user name is shown, which gives "UserName: null" when it was never set.
		return "UserName: " + UserName;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getDeviceDescription() {
		return DeviceDescription;
	}

	public void setDeviceDescription(String deviceDescription) {
		DeviceDescription = deviceDescription;
	}
}
