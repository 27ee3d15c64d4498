/*
 * Holds one event as a Simple XML bean: times and dates are kept as strings converted through
 * DateUtil, while the other values use plain accessors. The local forcedFirst flag travels with
 * the object but not in the XML. Identity for equals and hashCode rests on EventId alone, so
 * events read at different times with the same id collapse together in sets and map keys.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The root carries no class-level Namespace, unlike the field elements, each of which names
 * NCheck.Core.Model itself.
 */
@Root(name = "Event", strict = false)
public class Event extends NCheckCustomerwiseEntity
{

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String CreatedDate;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Description;

	/**
	 * All elements are optional. Absent Editable, EventId or Occurrence elements therefore read as
	 * false or 0.
	 */
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private boolean Editable;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String EndTime;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long EventId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long LongField1;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long LongField2;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long LongField3;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long LongField4;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long LongField5;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String ModifiedDate;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private int Occurrence;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StartTime;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StringField1;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StringField2;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StringField3;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StringField4;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String StringField5;

	/**
	 * Carries no Element annotation, so Simple XML neither writes nor reads it. It stays false
	 * after deserialization until set in code.
	 */
	private boolean forcedFirst;

	public boolean isForcedFirst() {
		return forcedFirst;
	}

	public void setForcedFirst(boolean forcedFirst) {
		this.forcedFirst = forcedFirst;
	}

	/**
	 * Most accessors are final, so a subclass cannot change how these values are read or stored.
	 */
	public final long getEventId() {
		return EventId;
	}

	public final void setEventId(long eventId) {
		this.EventId = eventId;
	}

	/**
	 * Maps a null description to an empty string. After setDescription(null) the getter returns
	 * "", while toString still prints null.
	 */
	public final String getDescription() {
		return Description != null ? Description : "";
	}

	public final void setDescription(String description) {
		this.Description = description;
	}
	
	/**
	 * StartTime and EndTime are stored as text. Each get parses through DateUtil, and each set
	 * stores the converted string.
	 */
	public final Date getStartTime() {
		return DateUtil.getDate(StartTime);
	}

	public final void setStartTime(Date startTime) {
		StartTime = DateUtil.getDate(startTime);
	}

	public final Date getEndTime() {
		return DateUtil.getDate(EndTime);
	}

	public final void setEndTime(Date endTime) {
		EndTime = DateUtil.getDate(endTime);
	}
   
	public final int getOccurrence() {
		return Occurrence;
	}
	
	public final void setOccurrence(int occurrence) {
		this.Occurrence = occurrence;
	}
	
	public final boolean isEditable() {
		return Editable;
	}
	
	public final void setEditable(boolean editable) {
		Editable = editable;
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

	public final String getStringField1() {
		return StringField1;
	}

	public final void setStringField1(String stringField1) {
		StringField1 = stringField1;
	}

	public final String getStringField2() {
		return StringField2;
	}

	public final void setStringField2(String stringField2) {
		StringField2 = stringField2;
	}

	public final String getStringField3() {
		return StringField3;
	}

	public final void setStringField3(String stringField3) {
		StringField3 = stringField3;
	}

	public final String getStringField4() {
		return StringField4;
	}

	public final void setStringField4(String stringField4) {
		StringField4 = stringField4;
	}

	public final String getStringField5() {
		return StringField5;
	}

	public final void setStringField5(String stringField5) {
		StringField5 = stringField5;
	}

	public final long getLongField1() {
		return LongField1;
	}

	public final void setLongField1(long longField1) {
		LongField1 = longField1;
	}

	public final long getLongField2() {
		return LongField2;
	}

	public final void setLongField2(long longField2) {
		LongField2 = longField2;
	}

	public final long getLongField3() {
		return LongField3;
	}

	public final void setLongField3(long longField3) {
		LongField3 = longField3;
	}

	public final long getLongField4() {
		return LongField4;
	}

	public final void setLongField4(long longField4) {
		LongField4 = longField4;
	}

	public final long getLongField5() {
		return LongField5;
	}

	public final void setLongField5(long longField5) {
		LongField5 = longField5;
	}

	
	/**
	 * Uses the raw StartTime string and the raw Description field, so a null description prints as
	 * null here, not as an empty string.
	 */
	@Override
	public String toString()
	{
		return "EventId: " + EventId + " Description: " + Description + " StartTime: " + StartTime;
	}


	@Override
	public boolean equals(Object other)
	{
		// Every other field, including the times and description, is ignored in the comparison
		// below. Two unsaved events that both still hold EventId 0 count as equal.
		if (other == null)
		{
			return false;
		}

		// Uses instanceof, so an instance of any Event subclass can equal a plain Event with the
		// same id.
		if (!(other instanceof Event))
		{
			return false;
		}
		Event event = (Event) other;

		if (event.getEventId() == EventId)
		{
			return true;
		}

		return false;
	}

	/**
	 * Follows equals: only EventId counts.
	 */
	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low 32 before the cast. For example, EventId 0x100000002
		// gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
		return (int) (EventId ^ (EventId >>> 32));
	}

}
