package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Reply to a device registration: the registered device together with the outcome of checking
 * the user's login, in TaskState. Success means the device was registered for that user.
 */
@Root(name = "DeviceWithUserStatus", strict = false)
@Namespace(reference = "NCheck.Core.Model")
public class DeviceWithUserStatus extends Device {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private TaskEnrollmentStatusCode TaskState;

    public TaskEnrollmentStatusCode getTaskState() {
        return TaskState;
    }
}
