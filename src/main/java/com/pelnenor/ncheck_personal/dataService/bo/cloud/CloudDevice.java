package com.pelnenor.ncheck_personal.dataService.bo.cloud;

/**
 * A device as the cloud server stores it: sent as JSON when the device registers, and read back
 * inside event logs.
 */
public class CloudDevice {

    private String hardwareId;
    private String networkid;
    private String description;
    private DeviceStatus status;

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setNetworkid(String networkid) {
        this.networkid = networkid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }
}
