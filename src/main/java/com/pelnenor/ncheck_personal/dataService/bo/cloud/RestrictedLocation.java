package com.pelnenor.ncheck_personal.dataService.bo.cloud;

/**
 * A place where the user may mark attendance: a circle of the given radius in meters around the
 * latitude and longitude. allowBypass lets the user mark from outside with a comment.
 */
public class RestrictedLocation {

    private long locationId;
    private String description;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;
    private boolean allowBypass;

    public long getLocationId() {
        return locationId;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isAllowBypass() {
        return allowBypass;
    }
}
