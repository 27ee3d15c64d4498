/*
 * Wraps a remote administrator REST service for the client. Each public method fills a URL
 * template constant with its arguments, builds an HttpEntity carrying Basic-auth headers from
 * createHeaders, and passes it to the inherited callServerMethod, returning the
 * NCheckServiceObject that comes back. PUT calls that send a body pack their arguments into a
 * WrapObject whose value list lines up, position by position, with a parallel list of parameter
 * names, and they pass both with XmlFormat.WRAPPED and an operation name. GET calls send headers
 * only and put every argument into the URL. reloadProxy clears selfEnrollTemplate before the base
 * class applies new server settings.
 */
package com.pelnenor.ncheck_personal.dataService.network.serviceContract;

import com.pelnenor.ncheck_personal.dataService.bo.Device;
import com.pelnenor.ncheck_personal.dataService.bo.DeviceWithUserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.bo.internal.EventLogViewList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.IdentificationTypeValuePairList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.WrapObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.view.ActiveUserView;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.dataService.network.Proxy;
import com.pelnenor.ncheck_personal.dataService.network.ServerSettings;
import com.pelnenor.ncheck_personal.dataService.network.util.XmlFormat;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Relies on Proxy for the transport: both callServerMethod overloads, the headers-only GET form
 * and the wrapped-body form, come from the base class.
 */
public class AdministratorServiceProxy extends Proxy {

    // ================================================================================================================================================

    private static final String USER_NAME = "user";
    /**
     * Together with USER_NAME, this is the fixed credential that createHeaders puts in the Basic
     * Authorization header of every request this class sends.
     */
    private static final String PASSWORD = "user";
    
    // ================================================================================================================================================

    private static final String IS_VERSION_SUPPORTED =
            "ncheck/IAdministratorService/version/isVersionSupported?version={version}";

    /**
     * Has no placeholders, so VerifyUser passes no URL arguments and all of its data travels in
     * the wrapped body.
     */
    private static final String VERIFY_USER =
            "ncheck/IAdministratorService/VerifyUser";

    // ================================================================================================================================================

    private static final String GET_RAW_EVENT_LOG_VIEW_RANGE =
            "ncheck/IAdministratorService/raweventLogviews/rangefortask?customerId={customerId}&taskId={taskId}&userId={userId}&userGroupId={userGroupId}&showOnlyErrors={showOnlyErrors}&showDeleted={showDeleted}&from={from}&to={to}&startIndex={startIndex}&count={count}";

    // ================================================================================================================================================

    private static final String GET_USER_BY_USERNAME =
            "ncheck/IAdministratorService/usergroups/users?userName={userName}&userGroupIds={userGroupIds}&loadImage={loadImage}";

    // ================================================================================================================================================

    private static final String GET_DEVICE_BY_CODE =
            "ncheck/IAdministratorService/devices?customerId={customerId}&deviceCode={deviceCode}";

	/**
	 * {deviceId} is filled by the first argument of PutDeviceByUser, while the Device object
	 * itself goes in the body under the name "entity".
	 */
	private static final String PUT_DEVICE =
			"ncheck/IAdministratorService/userdevices/{deviceId}";

	private static final String PUT_ERROR_MODALITY =
			"ncheck/IAdministratorService/errormodalities/{errorModalityId}";

    /**
     * Sent as a PUT with no body: PutEventDescription supplies eventId and description only as
     * values for these query placeholders.
     */
    private static final String PUT_EVENT_DESCRIPTION =
            "ncheck/IAdministratorService/events/description?eventId={eventId}&description={description}";

    // ================================================================================================================================================

    private static final String GET_USER_WITH_INFO =
            "ncheck/IAdministratorService/users/info/params?userName={userName}&deviceCode={deviceCode}&loadRestrictedLocations={loadRestrictedLocations}";

    // ================================================================================================================================================

	private static final String MARK_ATTENDANCE_FROM_DEVICE =
			"ncheck/IAdministratorService/users/{userId}/markAttendance";

	/**
	 * Same path as ATTACH_PERSONNEL_DEVICE_TO_USER plus a deviceId query; the GET here and the PUT
	 * there tell the two operations apart.
	 */
	private static final String IS_PERSONNEL_DEVICE_ATTACHED_TO_USER =
			"ncheck/IAdministratorService/users/{userId}/personelDevices?deviceId={deviceId}";

	/**
	 * Only {userId} is in the path; the password and deviceId go in the wrapped PUT body.
	 */
	private static final String ATTACH_PERSONNEL_DEVICE_TO_USER =
			"ncheck/IAdministratorService/users/{userId}/personelDevices";

	/**
	 * Has no placeholders, so the enrolment data reaches the server only through the wrapped body.
	 */
	private static final String SELF_ENROLL =
			"ncheck/IAdministratorService/SelfEnroll";

    // ================================================================================================================================================

	private static final String GET_EVENT_LOG =
			"ncheck/IAdministratorService/eventLogs/{eventLogId}";

	private static final String GET_RESTRICTED_LOCATIONS =
			"ncheck/IAdministratorService/restrictedLocationsforuser?customerId={customerId}&userId={userId}&deviceCode={deviceCode}";

	/**
	 * Used by UpdateEventLog with a PUT whose body holds the whole EventLog.
	 */
	private static final String UPDATE_EVENT_LOG =
			"ncheck/IAdministratorService/eventLogs/update";

    // ================================================================================================================================================

    private RestTemplate selfEnrollTemplate;

    // ================================================================================================================================================

	/* (non-Javadoc)
	 * @see com.pelnenor.ncheck_personal.dataService.network.Proxy#reloadProxy(com.pelnenor.ncheck_personal.dataService.network.ServerSettings)
	 */
	@Override
    public boolean reloadProxy(ServerSettings settings){
        // Drops selfEnrollTemplate before the base reload runs, so this field holds no template
        // built under the previous settings.
        selfEnrollTemplate = null;
    	// Whatever the base class reports for the reload is passed straight back to the caller.
    	return super.reloadProxy(settings);
    }

    // ================================================================================================================================================

    HttpHeaders createHeaders() {
	    // A new HttpHeaders object is built on each call, so each request gets its own header
	    // object.
	    HttpHeaders headers = new HttpHeaders();
	    // The Authorization header is built from the two credential constants.
	    headers.setAuthorization(new HttpBasicAuthentication(USER_NAME, PASSWORD));
	    return headers;
	}

	// ================================================================================================================================================

	public NCheckServiceObject<Boolean> AttachPersonnelDeviceToUser(String userId, String password, String deviceId) {
		// These names must line up index by index with the values at the WrapObject step, so index
		// 0 "password" pairs with password and index 1 "deviceId" pairs with deviceId. Reordering
		// only one list would mislabel the fields.
		List<String> list = new ArrayList<String>();
		list.add("password");
		list.add("deviceId");
		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(Arrays.asList(new Object[]{password, deviceId}));
		// Both request and response use the WRAPPED format under the operation name
		// "AttachPersonnelDeviceToUser", and the trailing userId fills {userId} in the path.
		return callServerMethod(Boolean.class, XmlFormat.WRAPPED,
				XmlFormat.WRAPPED, "AttachPersonnelDeviceToUser", list,
				ATTACH_PERSONNEL_DEVICE_TO_USER,
				new HttpEntity<Object>(wrapObject, createHeaders()),
				HttpMethod.PUT, userId);
	}

	// ================================================================================================================================================

	public NCheckServiceObject<Boolean> IsPersonnelDeviceAttachedToUser(
			String userId, String deviceId) {
		// The entity has headers but no body; userId and deviceId are passed in the same order as
		// the {userId} and {deviceId} placeholders appear in the template.
		return callServerMethod(Boolean.class,
				IS_PERSONNEL_DEVICE_ATTACHED_TO_USER, new HttpEntity<Object>(
						createHeaders()), HttpMethod.GET, userId, deviceId);
	}
	
    // ================================================================================================================================================

	public NCheckServiceObject<Boolean> MarkAttendanceFromDevice(String userId,
			String deviceId, String image) {
		// The names "deviceId" and "image" match the two values wrapped below, and the image goes
		// in the body as a String.
		List<String> list = new ArrayList<String>();
		list.add("deviceId");
		list.add("image");
		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(Arrays.asList(new Object[]{deviceId, image}));
		// userId goes into the path, while deviceId and image travel only in the wrapped body.
		return callServerMethod(Boolean.class, XmlFormat.WRAPPED,
				XmlFormat.WRAPPED, "MarkAttendanceFromDevice", list,
				MARK_ATTENDANCE_FROM_DEVICE,
				new HttpEntity<Object>(wrapObject, createHeaders()),
				HttpMethod.PUT, userId);
	}

    // ================================================================================================================================================

	public NCheckServiceObject<DeviceWithUserStatus> PutDeviceByUser(
			String deviceId, Device device, String loginName, String password) {
		// The three names pair with device, loginName and password in that order; the device is
		// sent under the name "entity", not "device".
		List<String> list = new ArrayList<String>();
		list.add("entity");
		list.add("loginName");
		list.add("password");
		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(Arrays.asList(new Object[]{device, loginName, password}));
		// The response is read as DeviceWithUserStatus, and deviceId fills {deviceId} in
		// PUT_DEVICE.
		return callServerMethod(DeviceWithUserStatus.class,
				XmlFormat.WRAPPED,
				XmlFormat.WRAPPED, "PutDeviceByUser", list, PUT_DEVICE,
				new HttpEntity<Object>(wrapObject, createHeaders()),
				HttpMethod.PUT, deviceId);
	}

    // ================================================================================================================================================

	public NCheckServiceObject<TaskEnrollEventData> SelfEnroll(String customerId,
			String deviceId, String deviceCode, Date timeStamp,
			User knownUserData,
			List<IdentificationTypeValuePair> idData, String locLat,
			String locLon, String address) {
		// Nine names for the nine wrapped values below, in the same order; adding a parameter
		// means adding it to both lists at the same index.
		List<String> list = new ArrayList<String>();
		list.add("customerId");
		list.add("deviceId");
		list.add("deviceCode");
		list.add("timeStamp");
		list.add("knownUserData");
		list.add("idData");
		list.add("locLat");
		list.add("locLon");
		list.add("address");
		// idData is placed inside an IdentificationTypeValuePairList so that the whole list takes
		// up the single "idData" slot in the wrapped body.
		IdentificationTypeValuePairList listWrapper = new IdentificationTypeValuePairList();
		listWrapper.setList(idData);
		WrapObject wrapObject = new WrapObject();
		// timeStamp is the only value converted before sending, through DateUtil.getDate; every
		// other value is placed in the list as given.
		wrapObject.setList(Arrays.asList(new Object[]{customerId, deviceId, deviceCode,
				DateUtil.getDate(timeStamp), knownUserData, listWrapper, locLat, locLon, address}));

		// customerId is passed as a trailing URL argument even though SELF_ENROLL has no
		// placeholder for it.
		return callServerMethod(TaskEnrollEventData.class,
				XmlFormat.WRAPPED, XmlFormat.WRAPPED, "SelfEnroll", list,
				SELF_ENROLL, new HttpEntity<Object>(wrapObject,
						createHeaders()), HttpMethod.PUT, customerId);
	}

    // ================================================================================================================================================

    public NCheckServiceObject<List<EventLogView>> GetRawEventLogViewRange(
            String customerId, String taskId, String userId, long userGroupId,
            boolean showOnlyErrors, boolean showDeleted, String from, String to,
            String startIndex, String count) {
        // The request asks for the EventLogViewList wrapper rather than a bare List, which is why
        // the result type is a wildcard and is unwrapped below.
        NCheckServiceObject<?> result = callServerMethod(
                EventLogViewList.class, GET_RAW_EVENT_LOG_VIEW_RANGE,
                new HttpEntity<Object>(createHeaders()), HttpMethod.GET, customerId, taskId, userId,
                userGroupId, showOnlyErrors, showDeleted, from, to, startIndex, count);
        
        // A new result object is built so the caller receives a typed List<EventLogView> while
        // keeping the server's return code.
        NCheckServiceObject<List<EventLogView>> rtv = new NCheckServiceObject<List<EventLogView>>();
        rtv.setCode(result.getCode());
        
        // If the server returned no value, rtv still carries the code and its value stays unset.
        if (result.getValue() != null)
        {
         // The cast matches the EventLogViewList class requested above; its inner list becomes the
         // returned value.
         rtv.setValue(((EventLogViewList)result.getValue()).getList());   
        }
        
        return rtv;
    }

    // ================================================================================================================================================

	public NCheckServiceObject<User> GetUserByUserName(String userName,
			String userGroupIds) {
		// loadImage is always sent as false, so this lookup never asks the server for the user's
		// image.
		return callServerMethod(User.class, GET_USER_BY_USERNAME,
				new HttpEntity<Object>(createHeaders()), HttpMethod.GET, userName, userGroupIds, false);
	}

    // ================================================================================================================================================

    public NCheckServiceObject<Boolean> IsVersionSupported(String version) {
        // callServerMethod can return null here, and the check below handles that case.
        NCheckServiceObject<Boolean> result = callServerMethod(Boolean.class,
                IS_VERSION_SUPPORTED, new HttpEntity<Object>(createHeaders()), HttpMethod.GET, version);
        // A null result is replaced by a new object with ReturnCode.Error and no value, so callers
        // always receive a non-null object to check.
        if (result == null) {
            result = new NCheckServiceObject<Boolean>();
            result.setCode(ReturnCode.Error);

            return result;
        }

        return result;
    }

    // ================================================================================================================================================

	public NCheckServiceObject<TaskEnrollEventData> VerifyUser(String customerId,
			String deviceId, String deviceCode, String userId, Date timeStamp,
			User knownUserData,
			List<IdentificationTypeValuePair> idData, String locLat,
			String locLon, String address) {
		// These are the same fields as in SelfEnroll, with "userId" inserted after "deviceCode",
		// for ten names paired with ten values.
		List<String> list = new ArrayList<String>();
		list.add("customerId");
		list.add("deviceId");
		list.add("deviceCode");
		list.add("userId");
		list.add("timeStamp");
		list.add("knownUserData");
		list.add("idData");
		list.add("locLat");
		list.add("locLon");
		list.add("address");
		// As in SelfEnroll, the identification pairs are wrapped so they fill the single "idData"
		// slot.
		IdentificationTypeValuePairList listWrapper = new IdentificationTypeValuePairList();
		listWrapper.setList(idData);
		WrapObject wrapObject = new WrapObject();
		// timeStamp is converted through DateUtil.getDate at index 4, matching "timeStamp" in the
		// name list.
		wrapObject.setList(Arrays.asList(new Object[]{customerId, deviceId, deviceCode, userId,
				DateUtil.getDate(timeStamp), knownUserData, listWrapper, locLat, locLon, address}));
		// No URL arguments follow HttpMethod.PUT, because VERIFY_USER has no placeholders.
		return callServerMethod(TaskEnrollEventData.class,
				XmlFormat.WRAPPED, XmlFormat.WRAPPED, "VerifyUser", list,
				VERIFY_USER, new HttpEntity<Object>(wrapObject,
						createHeaders()), HttpMethod.PUT);
	}


    // ================================================================================================================================================

    public NCheckServiceObject<Device> GetDeviceByCode(String customerId, String deviceCode) {
        // This GET fills customerId and deviceCode as query values and reads the response as a
        // Device.
        return callServerMethod(Device.class, GET_DEVICE_BY_CODE,
        		new HttpEntity<Object>(createHeaders()), HttpMethod.GET, customerId, deviceCode);
    }

    // ================================================================================================================================================

    public NCheckServiceObject<Boolean> PutEventDescription(String eventId, String description) {
        // The call sends headers only; both values reach the server through the query string of
        // the PUT.
        return callServerMethod(Boolean.class, PUT_EVENT_DESCRIPTION,
                new HttpEntity<Object>(createHeaders()), HttpMethod.PUT, eventId, description);
    }

    // ================================================================================================================================================

    public NCheckServiceObject<ActiveUserView> GetUserWithInfo(String userName, String deviceCode,
            boolean loadRestrictedLocations) {
        // loadRestrictedLocations is sent as a query value, and the response is read as an
        // ActiveUserView.
        return callServerMethod(ActiveUserView.class, GET_USER_WITH_INFO, 
        		new HttpEntity<Object>(createHeaders()), HttpMethod.GET, userName, deviceCode, loadRestrictedLocations);
    }

    // ================================================================================================================================================

    public NCheckServiceObject<EventLog> GetEventLog(String eventLogId) {
        // eventLogId fills the path placeholder, and the result is read directly as an EventLog.
        return callServerMethod(EventLog.class, GET_EVENT_LOG, 
        		new HttpEntity<Object>(createHeaders()), HttpMethod.GET, eventLogId);
    }

    // ================================================================================================================================================

	public NCheckServiceObject<TaskEnrollEventData> UpdateEventLog(EventLog log) {
		// A one-element name list paired with the single EventLog value; the name "log" and its
		// value share index 0.
		List<String> list = new ArrayList<String>();
		list.add("log");
		WrapObject wrapObject = new WrapObject();
		wrapObject.setList(Arrays.asList(new Object[]{log}));

		// The response of the update is read as TaskEnrollEventData, not as the EventLog that was
		// sent.
		return callServerMethod(TaskEnrollEventData.class,
				XmlFormat.WRAPPED, XmlFormat.WRAPPED, "UpdateEventLog", list,
				UPDATE_EVENT_LOG, new HttpEntity<Object>(wrapObject,
						createHeaders()), HttpMethod.PUT);
	}

    // ================================================================================================================================================

}
