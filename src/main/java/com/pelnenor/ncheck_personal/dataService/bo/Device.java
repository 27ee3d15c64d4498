/*
 * Holds one device record as an XML-mapped bean for the Simple XML framework, read and written
 * under the NCheck.Core.Model namespace. Most values sit directly in annotated fields and pass
 * through plain getters and setters. The two dates are the exception: they are stored as strings,
 * and each get or set converts them through DateUtil. Because many fields are public and the
 * setters add nothing, code may write the raw fields directly. That bypasses the date conversion.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceType;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, unknown elements in incoming XML are skipped instead of failing the
 * read. The Order list fixes the element sequence on output. Because no element names are given,
 * each entry must match a field name exactly, so renaming a field renames its XML element and
 * means updating this list too.
 */
@Root(name = "Device", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements =
{ "SystemId", "Alt", "CreatedDate", "CustomerId", "Description", "DeviceCode", "DeviceId",
	"DeviceType", "IsConnected", "Lat", "Lon", "LongField1", "LongField2", "LongField3",
	"LongField4", "LongField5", "ModifiedDate", "Status", "StringField1", "StringField2",
	"StringField3", "StringField4", "StringField5" })
public class Device extends NCheckCustomerwiseEntity
{

	// Alt is the one private field here, so outside code reaches it only through getAlt and
	// setAlt.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String Alt;

	// Kept as text so the serializer writes it unchanged. Code that assigns this public field
	// directly skips the DateUtil conversion that setCreatedDate applies.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String CreatedDate;

	// Every element is optional. For a primitive such as this, an absent element leaves the Java
	// default, so a missing CustomerId reads as 0 and cannot be told apart from an explicit 0.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long CustomerId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String Description;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String DeviceCode;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long DeviceId;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public DeviceType DeviceType;

	// An absent IsConnected element reads as false.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public boolean IsConnected;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String Lat;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String Lon;

	// LongField1 to LongField5 are optional like the rest, so each reads as 0 when its element is
	// missing.
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long LongField1;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long LongField2;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long LongField3;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long LongField4;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public long LongField5;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String ModifiedDate;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public DeviceStatus Status;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String StringField1;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String StringField2;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String StringField3;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String StringField4;

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	public String StringField5;

	public String getAlt()
	{
		return Alt;
	}

	public void setAlt(String alt)
	{
		Alt = alt;
	}

	// The stored text is passed to DateUtil.getDate on every call, and nothing is cached. The same
	// applies to getModifiedDate.
	public Date getCreatedDate()
	{
		return DateUtil.getDate(CreatedDate);
	}

	// The Date is converted back to text at once, so only the string form is kept and serialized.
	public void setCreatedDate(Date createdDate)
	{
		CreatedDate = DateUtil.getDate(createdDate);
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

	public String getDeviceCode()
	{
		return DeviceCode;
	}

	public void setDeviceCode(String deviceCode)
	{
		DeviceCode = deviceCode;
	}

	public long getDeviceId()
	{
		return DeviceId;
	}

	public void setDeviceId(long deviceId)
	{
		DeviceId = deviceId;
	}

	public DeviceType getDeviceType()
	{
		return DeviceType;
	}

	public void setDeviceType(DeviceType deviceType)
	{
		DeviceType = deviceType;
	}

	// The getter is isConnected while the setter is setIsConnected. Bean tools that pair accessors
	// by name may therefore not treat them as one property.
	public boolean isConnected()
	{
		return IsConnected;
	}

	public void setIsConnected(boolean isConnected)
	{
		IsConnected = isConnected;
	}

	public String getLat()
	{
		return Lat;
	}

	public void setLat(String lat)
	{
		Lat = lat;
	}

	public String getLon()
	{
		return Lon;
	}

	public void setLon(String lon)
	{
		Lon = lon;
	}

	public long getLongField1()
	{
		return LongField1;
	}

	public void setLongField1(long longField1)
	{
		LongField1 = longField1;
	}

	public long getLongField2()
	{
		return LongField2;
	}

	public void setLongField2(long longField2)
	{
		LongField2 = longField2;
	}

	public long getLongField3()
	{
		return LongField3;
	}

	public void setLongField3(long longField3)
	{
		LongField3 = longField3;
	}

	public long getLongField4()
	{
		return LongField4;
	}

	public void setLongField4(long longField4)
	{
		LongField4 = longField4;
	}

	public long getLongField5()
	{
		return LongField5;
	}

	public void setLongField5(long longField5)
	{
		LongField5 = longField5;
	}

	public Date getModifiedDate()
	{
		return DateUtil.getDate(ModifiedDate);
	}

	public void setModifiedDate(Date modifiedDate)
	{
		ModifiedDate = DateUtil.getDate(modifiedDate);
	}

	public DeviceStatus getStatus()
	{
		return Status;
	}

	public void setStatus(DeviceStatus status)
	{
		Status = status;
	}

	public String getStringField1()
	{
		return StringField1;
	}

	public void setStringField1(String stringField1)
	{
		StringField1 = stringField1;
	}

	public String getStringField2()
	{
		return StringField2;
	}

	public void setStringField2(String stringField2)
	{
		StringField2 = stringField2;
	}

	public String getStringField3()
	{
		return StringField3;
	}

	public void setStringField3(String stringField3)
	{
		StringField3 = stringField3;
	}

	public String getStringField4()
	{
		return StringField4;
	}

	public void setStringField4(String stringField4)
	{
		StringField4 = stringField4;
	}

	public String getStringField5()
	{
		return StringField5;
	}

	public void setStringField5(String stringField5)
	{
		StringField5 = stringField5;
	}

	@Override
	public String toString()
	{
		// Prints the raw date strings, not the parsed Dates. The output shows exactly what would
		// be serialized.
		return DeviceCode + " " + DeviceId + " CreatedDate: " + CreatedDate + " Modified Date: " + ModifiedDate;
	}
}
