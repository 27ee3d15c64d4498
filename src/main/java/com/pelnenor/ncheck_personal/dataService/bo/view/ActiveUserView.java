/*
 * Represents a user read from or written to XML by the Simple XML framework. It adds to the
 * inherited user data the last event, group and shift names, restricted locations, an online flag
 * and a task. The @Order list fixes the element sequence, and strict = false lets parsing skip
 * elements this class does not map. The last log time is held as text and converted to and from
 * Date only in its accessors. Equality uses the user id, and natural ordering uses the modified
 * date, newest first.
 */
package com.pelnenor.ncheck_personal.dataService.bo.view;

import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "ActiveUserView", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"SystemId", "AllRestrictedLocations", "CreatedDate", "CustomerId", "DisablePassword", "EmailAddress", "FirstName", "_isOnline", "LastEventDescrition", "LastEventId", "LastLogTime", "LastName", "LoginName", "LongField1", "LongField2", "LongField3", "LongField4", "LongField5", "ModifiedDate", "Photo", "Status", "StringField1", "StringField2", "StringField3", "StringField4", "StringField5", "TaskId", "UserGroupIds", "UserGroupNames", "_isOnline", "UserId"})
public class ActiveUserView extends User
		implements Comparable<ActiveUserView> {

    // A plain @Element is required by default, so parsing fails when this element, LastLogTime,
    // _isOnline or TaskId is absent.
    @Element
	@Namespace(reference = "NCheck.Core.Model")
	private long LastEventId;

	// The lists are optional and not inline, so each sits inside a wrapper element named after its
	// field.
	@ElementList(required = false, inline = false, type = Long.class)
	@Namespace(reference = "NCheck.Core.Model")
	public List<Long> UserGroupIds;

	@ElementList(required = false, inline = false, type = String.class)
	@Namespace(reference = "NCheck.Core.Model")
	private List<String> UserGroupNames;

	@ElementList(required = false, inline = false, type = String.class)
	@Namespace(reference = "NCheck.Core.Model")
	private List<String> ShiftNames;

	@ElementList(required = false, inline = false, type = GeoLocation.class)
	@Namespace(reference = "NCheck.Core.Model")
	private List<GeoLocation> AllRestrictedLocations;

	// Kept as the raw XML text; the accessors convert it through DateUtil.
	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private String LastLogTime;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String LastEventDescrition;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private boolean _isOnline;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private long TaskId;

	public List<GeoLocation> getAllRestrictedLocations() {
		return AllRestrictedLocations;
	}

	public void setAllRestrictedLocations(List<GeoLocation> allRestrictedLocations) {
		this.AllRestrictedLocations = allRestrictedLocations;
	}

	public long getLastEventId() {
		return LastEventId;
	}

	public long getTaskId() {
		return TaskId;
	}

	public void setTaskId(long taskInstanceId) {
		this.TaskId = taskInstanceId;
	}

	public Date getLastLogTime() {
		// A null or empty string yields null instead of being passed to DateUtil.
		if(this.LastLogTime!=null && this.LastLogTime.length()>0) {
			return DateUtil.getDate(this.LastLogTime);
		} else {
			return null;
		}
	}

	public void setLastLogTime(Date lastLogTime) {
		this.LastLogTime = DateUtil.getDate(lastLogTime);
	}

	public boolean is_isOnline() {
		return _isOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this._isOnline = isOnline;
	}

	public void setLastEventId(long lastEventId) {
		LastEventId = lastEventId;
	}

	public List<String> getUserGroupNames() {
		return this.UserGroupNames;
	}

	public void setUserGroupNames(List<String> userGroupNames) {
		this.UserGroupNames = userGroupNames;
	}

	public List<String> getShiftNames() {
		return ShiftNames;
	}

	public void setShiftNames(List<String> shiftNames) {
		this.ShiftNames = shiftNames;
	}

	@Override
	public boolean equals(Object user) {
		return user != null && user instanceof ActiveUserView
				&& (((ActiveUserView) user).getUserId() == this.getUserId());
	}

	@Override
	public int compareTo(ActiveUserView another) {
		// The comparison is reversed so that later dates sort first. If this view was modified on
		// day 5 and another on day 3, the result is negative and this view comes first. A null
		// modified date on either side throws a NullPointerException.
		Date thisDate = this.getModifiedDate();
		Date anotherDate = another.getModifiedDate();
		return anotherDate.compareTo(thisDate);
	}
	
	@Override
	public String toString() {
		// A missing name appears as "null" in the joined text.
		return getFirstName()+" "+getLastName();
	}
}
