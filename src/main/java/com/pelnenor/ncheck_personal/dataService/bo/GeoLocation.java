/*
 * Holds one location as read from or written to XML by the Simple framework: address, coordinates,
 * altitude, description, radius and two flags, each a plain field with a getter and setter. Field
 * names are capitalised because Simple uses the field name as the element name, and the
 * class-level Order annotation fixes the element sequence on output.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unknown elements in incoming XML be skipped instead of failing the read, and
 * required = false on every field means a missing element leaves the Java default (null, false, 0
 * or 0.0).
 */
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "Address", "AllowBypass", "Alt", "Description", "IsFromHistory", "Lat",
		"LocationId", "Lon", "RestrictedRadius" })
@Root(name = "GeoLocation", strict = false)
public class GeoLocation {

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String Address;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private boolean AllowBypass;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private float Alt;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String Description;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private boolean IsFromHistory;

	// Lat, Lon and Alt are floats, so parsed coordinates keep only about seven significant digits.
	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private float Lat;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private long LocationId;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private float Lon;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private int RestrictedRadius;

	public long getLocationId() {
		return LocationId;
	}

	public void setLocationId(long locationId) {
		LocationId = locationId;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public float getLat() {
		return Lat;
	}

	public void setLat(float lat) {
		Lat = lat;
	}

	public float getLon() {
		return Lon;
	}

	public void setLon(float lon) {
		Lon = lon;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getRestrictedRadius() {
		return RestrictedRadius;
	}

	public void setRestrictedRadius(int restrictedRadius) {
		RestrictedRadius = restrictedRadius;
	}

	public boolean isAllowBypass() {
		return AllowBypass;
	}

	public void setAllowBypass(boolean allowBypass) {
		AllowBypass = allowBypass;
	}

	// Reads the IsFromHistory element; the bean-style accessor name drops the leading Is.
	public boolean isFromHistory() {
		return IsFromHistory;
	}

	public void setFromHistory(boolean fromHistory) {
		IsFromHistory = fromHistory;
	}
	
}
