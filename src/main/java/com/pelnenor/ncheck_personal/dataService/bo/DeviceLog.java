/*
 * Maps one device log entry to a NCheck.Core.Model XML element through Simple XML, with its
 * timestamp held as text and converted through DateUtil in the accessors. All six fields are
 * private and reached only through the getters and setters.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "DeviceLog", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements =
{ "CustomerId", "Description", "DeviceId", "DeviceLogId", "SystemId", "TimeStamp" })
public class DeviceLog
{
	// None of these elements sets required, so each defaults to required. Reading XML that lacks
	// any of the six elements fails instead of leaving a default. Extra elements are still ignored
	// because strict is false.
	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private long CustomerId;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private String Description;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private long DeviceId;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private long DeviceLogId;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private String SystemId;

	@Element
	@Namespace(reference = "NCheck.Core.Model")
	private String TimeStamp;

	public long getCustomerId()
	{
		return CustomerId;
	}

	public void setCustomerId(long customerId)
	{
		this.CustomerId = customerId;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		this.Description = description;
	}

	public long getDeviceId()
	{
		return DeviceId;
	}

	public void setDeviceId(long deviceId)
	{
		this.DeviceId = deviceId;
	}

	public long getDeviceLogId()
	{
		return DeviceLogId;
	}

	public void setDeviceLogId(long deviceLogId)
	{
		this.DeviceLogId = deviceLogId;
	}

	public String getSystemId()
	{
		return SystemId;
	}

	public void setSystemId(String systemId)
	{
		this.SystemId = systemId;
	}

	// Parses the stored text on each call. setTimeStamp stores the converted string, which is what
	// gets serialized.
	public Date getTimeStamp() 
	{
		return DateUtil.getDate(TimeStamp);
	}

	public void setTimeStamp(Date timeStamp) 
	{
		this.TimeStamp = DateUtil.getDate(timeStamp);
	}

}
