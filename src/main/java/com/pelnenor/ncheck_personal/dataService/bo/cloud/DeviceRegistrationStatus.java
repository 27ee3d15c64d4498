/*
 * Carries a device's registration result: whether it is registered, its mode, its user and
 * customer ids, display texts, credentials, thumbnail and dialog timeout. It can be filled through
 * setters or from a Gson LinkedTreeMap, in which numbers arrive as doubles and are narrowed to
 * long or int. The thumbnail is held as a Base64 string, and its accessors convert it to and from
 * bytes.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

import android.util.Base64;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class DeviceRegistrationStatus {

    private boolean registered;
    private DeviceMode deviceMode;
    private long userId;
    private long customerId;
    private String devicePassword;
    private String groupCode;
    private String header;
    private String subHeader;
    private String deviceUserName;
    private boolean facesAvailable;
    /**
     * The map constructor does not read this field, so it stays null on that path until
     * setRestrictedLocations is called.
     */
    private List<RestrictedLocation> restrictedLocations;
    private int resultDialogTimeout;
    private boolean userBlocked;
    /**
     * Holds Base64 text, not raw bytes, and getThumpnail decodes it on every call.
     */
    private String thumpnail;


    public DeviceRegistrationStatus() {
    }

    /**
     * Each boolean and number key read here must be present: casting a missing value to boolean or
     * double unboxes null and throws NullPointerException. String keys may be absent and simply
     * give null.
     */
    @SuppressWarnings("rawtypes")
    public DeviceRegistrationStatus(LinkedTreeMap map) {
        registered = (boolean) map.get("registered");
        userBlocked = (boolean) map.get("userBlocked");
        // valueOf needs an exact constant name, "USER" or "GROUP". Any other string throws
        // IllegalArgumentException, and a missing key throws NullPointerException.
        deviceMode = DeviceMode.valueOf((String) map.get("deviceMode"));
        // Gson hands JSON numbers in an untyped map over as Double, so each one is cast to double
        // and then narrowed. For example, 42.0 becomes 42L, and a fraction such as 2.9 is
        // truncated to 2.
        userId = new Double((double) map.get("userId")).longValue();
        facesAvailable = (boolean)map.get("facesAvailable");
        groupCode = (String) map.get("groupCode");
        customerId = new Double((double) map.get("customerId")).longValue();
        header = (String) map.get("header");
        subHeader = (String) map.get("subHeader");
        thumpnail = (String) map.get("thumpnail");
        devicePassword = (String) map.get("devicePassword");
        deviceUserName = (String) map.get("deviceUserName");
        // The timeout is narrowed to int the same way, so 5.0 becomes 5.
        resultDialogTimeout = new Double((double) map.get("resultDialogTimeout")).intValue();
    }

    public String getDeviceUserName() {
        return deviceUserName;
    }

    public void setDeviceUserName(String deviceUserName) {
        this.deviceUserName = deviceUserName;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public DeviceMode getDeviceMode() {
        return deviceMode;
    }

    public long getUserId() {
        return userId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public int getResultDialogTimeout() {
        return resultDialogTimeout;
    }

    public void setResultDialogTimeout(int resultDialogTimeout) {
        this.resultDialogTimeout = resultDialogTimeout;
    }

    public void setDeviceMode(DeviceMode deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    /**
     * Decodes the stored text into a new byte array on each call, or returns null when no
     * thumbnail is stored.
     */
    public byte[] getThumpnail() {
        if (this.thumpnail != null) {
            return Base64.decode(this.thumpnail, Base64.DEFAULT);
        }

        return null;
    }

    /**
     * Encodes with Base64.DEFAULT, which breaks long output into lines; getThumpnail's decode
     * accepts those line breaks. A null array leaves the stored value as it was rather than
     * clearing it.
     */
    public void setThumpnail(byte[] thumpnail) {
        if (thumpnail != null) {
            this.thumpnail = Base64.encodeToString(thumpnail, Base64.DEFAULT);
        }
    }

    public boolean isFacesAvailable() {
        return facesAvailable;
    }

    public void setFacesAvailable(boolean facesAvailable) {
        this.facesAvailable = facesAvailable;
    }

    /**
     * Stores the string unchanged, so it must already be Base64 for getThumpnail to decode it.
     */
    public void setThumpnail(String thumpnail) {
        this.thumpnail = thumpnail;
    }

    public List<RestrictedLocation> getRestrictedLocations() {
        return restrictedLocations;
    }

    public void setRestrictedLocations(List<RestrictedLocation> restrictedLocations) {
        this.restrictedLocations = restrictedLocations;
    }

    public boolean isUserBlocked() {
        return userBlocked;
    }

    public void setUserBlocked(boolean userBlocked) {
        this.userBlocked = userBlocked;
    }
}
