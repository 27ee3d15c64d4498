/*
 * Talks to a remote attendance server over HTTPS for the app, exchanging XML through Spring's
 * RestTemplate and copying server results into SettingsUtil. Every public operation goes through
 * callServerMethod, which builds the URL from mServerUrl and a relative path template, sends the
 * request with a single CustomXmlConverter and turns transport failures into NCheckAPIException.
 * RegisterDevice stores the server URL, user name and client key that the hardware-id constructor
 * and ObtainUserDetails later read back. User details are cached in mRegisteredUser and refetched
 * by ObtainUserDetails when absent or stale. Server return codes and task states become ErrorCode
 * values, and several of them also set or clear the device-found, device-activated and
 * user-blocked flags.
 */
package com.pelnenor.ncheck_personal.dataService.network;

import android.util.Log;

import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.MySimpleClientHttpRequestFactory;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.Device;
import com.pelnenor.ncheck_personal.dataService.bo.DeviceWithUserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceType;
import com.pelnenor.ncheck_personal.dataService.bo.common.IdentificationType;
import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.internal.EventLogViewList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.IdentificationTypeValuePairList;
import com.pelnenor.ncheck_personal.dataService.bo.internal.WrapObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.NCheckServiceObject;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.bo.view.ActiveUserView;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.dataService.network.util.CustomXmlConverter;
import com.pelnenor.ncheck_personal.dataService.network.util.XmlFormat;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Implements DataService for the standard server; each instance keeps its own credentials and user
 * cache, so a new instance starts with no cached user.
 */
public class StandardDataService implements DataService {

	private static final String LOG_TAG = StandardDataService.class.getSimpleName();
	private static final int DEFAULT_PAGESIZE = 20;

	/**
	 * Each {name} placeholder in these path templates is filled, in order of appearance, from the
	 * urlVariables passed to callServerMethod.
	 */
	private static final String IS_VERSION_SUPPORTED = "ncheck/IAdministratorService/version/isVersionSupported?version={version}";
	private static final String VERIFY_USER = "ncheck/IAdministratorService/VerifyUser";
	private static final String PUT_DEVICE = "ncheck/IAdministratorService/userdevices/{deviceId}";
	private static final String GET_USER_WITH_INFO = "ncheck/IAdministratorService/users/info/params?userName={userName}&deviceCode={deviceCode}&loadRestrictedLocations={loadRestrictedLocations}";
	/**
	 * Ten placeholders; RetrieveUserRecords supplies exactly ten values in this order.
	 */
	private static final String GET_RAW_EVENT_LOG_VIEW_RANGE = "ncheck/IAdministratorService/raweventLogviews/rangefortask?customerId={customerId}&taskId={taskId}&userId={userId}&userGroupId={userGroupId}&showOnlyErrors={showOnlyErrors}&showDeleted={showDeleted}&from={from}&to={to}&startIndex={startIndex}&count={count}";
	private static final String GET_EVENT_LOG = "ncheck/IAdministratorService/eventLogs/{eventLogId}";
	private static final String UPDATE_EVENT_LOG = "ncheck/IAdministratorService/eventLogs/update";
	/**
	 * Basic-auth credentials sent by createHeaders; the hardware-id constructor leaves the user
	 * name at this initial value and replaces only the password.
	 */
	private String mUserName = "user";
	private String mPassword = "user";
	private String mHardwareId = null;
	String mServerUrl;
	/**
	 * Cached result of ObtainUserDetails, shared by the user-related getters and kept until a
	 * refetch replaces it.
	 */
	private ActiveUserView mRegisteredUser = null;


	/**
	 * Time in epoch milliseconds of the last successful ObtainUserDetails; 0 means never, so the
	 * first staleness check always triggers a fetch.
	 */
	private long updateTimestamp = 0;

	/**
	 * Uses explicit credentials instead of the settings read by the other constructor.
	 */
	public StandardDataService(String url, String hardwareID, String username, String password) {
		mServerUrl = url;
		mServerUrl = (mServerUrl.endsWith("/") ? mServerUrl : mServerUrl + "/");
		mHardwareId = hardwareID;
		mUserName = username;
		mPassword = password;
	}

	/**
	 * Rebuilds the service from values RegisterDevice saved: the server URL and the stored client
	 * key as password.
	 */
	public StandardDataService(String hardwareID) {
		mServerUrl = SettingsUtil.getServerUrl();
		mServerUrl = (mServerUrl.endsWith("/") ? mServerUrl : mServerUrl + "/");
		mHardwareId = hardwareID;
		mPassword = SettingsUtil.getClientKey();
	}

	/**
	 * Authenticates with this instance's credentials, which after hardware-id registration are
	 * "user" plus the stored device code.
	 */
	private HttpHeaders createHeaders() {
		HttpHeaders headers = new HttpHeaders();
		HttpBasicAuthentication authHeader = new HttpBasicAuthentication(mUserName, mPassword);
		headers.setAuthorization(authHeader);
		return headers;
	}

	/**
	 * Fixed credentials used for version checks and for registration when the server supports that
	 * path.
	 */
	private HttpHeaders createDefaultHeaders() {
		HttpHeaders headers = new HttpHeaders();
		HttpBasicAuthentication authHeader = new HttpBasicAuthentication("user", "user");
		headers.setAuthorization(authHeader);
		return headers;
	}

	/**
	 * Creates a fresh RestTemplate per call and installs only the given converter, so that
	 * converter both writes the request body and reads the NCheckServiceObject response. Failures
	 * are logged and rethrown as CONNECTION_FAILED; only the message tells an HTTP 401
	 * ("Authentication error") apart from everything else, and RegisterDevice compares that exact
	 * text.
	 */
	private <T> NCheckServiceObject<T> callServerMethod(final CustomXmlConverter converter, String relativePath, HttpMethod method,
			HttpEntity<?> requestEntity, final Object... urlVariables) throws NCheckAPIException {
		RestTemplate restTemplate = new RestTemplate(new MySimpleClientHttpRequestFactory(true));
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(converter);
		ResponseEntity<NCheckServiceObject> response = null;
		String error = null;
		try {
			response = restTemplate.exchange("https://" + mServerUrl + relativePath, method, requestEntity, NCheckServiceObject.class,
					urlVariables);
			Log.d(LOG_TAG, "Server URL: " + mServerUrl);
		}
		catch (HttpClientErrorException ex) {
			// Compares the status code's string form, so only exactly "401" counts as an
			// authentication failure.
			if ("401".equals(ex.getStatusCode().toString())) {
				error = "Authentication error";
			}
			else {
				error = "Server connection error";
			}
			Log.d(LOG_TAG, ex.toString());
		}
		catch (Exception ex) {
			error = "Server connection error";
			Log.d(LOG_TAG, ex.toString());
		}
		if (error != null) {
			throw new NCheckAPIException(error, ErrorCode.CONNECTION_FAILED);
		}
		// The unchecked cast trusts the converter to have produced a value of type T; a null body
		// is returned as null.
		return (NCheckServiceObject<T>) response.getBody();
	}

	/**
	 * First probes the server version to choose the credentials, then PUTs a new Device wrapped
	 * with the login data and maps the returned task state. Only Success returns normally; a null
	 * response, null value or unmapped state throws UNKNOWN with a null message.
	 */
	@Override
	public void RegisterDevice(String serverLocation, String loginName, String loginPassword, String shortCode, String deviceDescription)
			throws NCheckAPIException {

		// Decides whether registration uses this instance's credentials (createHeaders) and
		// whether the device code becomes the stored client key.
		boolean register_with_hwid = false;
		{
			// Directly using functionality based on version number
			final String COMPARE_VERSION = "4.4.0.0";
			NCheckServiceObject<Boolean> response = null;
			try {
				response = callServerMethod(new CustomXmlConverter(Boolean.class), IS_VERSION_SUPPORTED, HttpMethod.GET,
						new HttpEntity<Object>(createDefaultHeaders()), COMPARE_VERSION);
				if (response.getCode() != ReturnCode.Ok || response.getValue() == null || !response.getValue()) {
					register_with_hwid = true;
				}
			}
			catch (NCheckAPIException ex) {
				// A 401 on the version probe also selects hardware-id registration; every other
				// connection failure aborts registration.
				if (ex.getMessage().equals("Authentication error")) {
					register_with_hwid = true;
				}
				else {
					throw ex;
				}
			}
		}

		Date now = new Date(System.currentTimeMillis());
		Device newDevice = new Device();
		// -1 as device id is also the {deviceId} URL variable passed below.
		newDevice.setDeviceId(-1L);
		newDevice.setDeviceCode(mHardwareId);
		newDevice.setCreatedDate(now);
		newDevice.setModifiedDate(now);
		newDevice.setCustomerId(1L);
		newDevice.setStatus(DeviceStatus.Active);
		newDevice.setDeviceType(DeviceType.Client);
		newDevice.setDescription(deviceDescription);

		// The four names line up by position with the four arguments in the next line.
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("deviceId", "entity", "loginName", "password"));
		ArrayList<Object> arguments = new ArrayList<Object>(Arrays.asList("-1", newDevice, loginName, loginPassword));
		WrapObject requestObject = new WrapObject();
		requestObject.setList(arguments);
		HttpEntity<WrapObject> request;
		// createHeaders here sends mUserName/mPassword, which the caller must have set through the
		// four-argument constructor.
		request = new HttpEntity<WrapObject>(requestObject, (register_with_hwid ? createHeaders() : createDefaultHeaders()));

		CustomXmlConverter converter = new CustomXmlConverter(DeviceWithUserStatus.class, XmlFormat.WRAPPED, XmlFormat.WRAPPED, "PutDeviceByUser",
				names, null);

		NCheckServiceObject<DeviceWithUserStatus> response = callServerMethod(converter, PUT_DEVICE, HttpMethod.PUT, request,
				newDevice.getDeviceId());
		DeviceWithUserStatus deviceWithUserStatus = null;
		ErrorCode errorCode = ErrorCode.UNKNOWN;
		String errorMessage = null;
		if (response != null && response.getValue() != null) {
			deviceWithUserStatus = response.getValue();
			switch (deviceWithUserStatus.getTaskState()) {
				case Success:
					// Saves the state that the hardware-id constructor and later calls depend on.
					SettingsUtil.setConnectedServer(ServerType.StandardServer);
					SettingsUtil.setServerUrl(mServerUrl.toString());
					SettingsUtil.setUserName(loginName);
					SettingsUtil.setDeviceActivated(true);
					SettingsUtil.setDeviceFound(true);
					SettingsUtil.setUserBlocked(false);
					// With hardware-id registration the returned device code becomes the password
					// for later requests; otherwise later requests keep using "user".
					SettingsUtil.setClientkey(register_with_hwid ? deviceWithUserStatus.getDeviceCode() : "user");
					return;
				case Error:
					errorCode = ErrorCode.INVALID_DATA;
					errorMessage = "Invalid Data.";
					break;
				case UserNotFound:
					errorCode = ErrorCode.USER_NOT_FOUND;
					errorMessage = "User not found.";
					break;
				case UserBlocked:
					errorCode = ErrorCode.USER_BLOCKED;
					errorMessage = "User is blocked.";
					break;
				case VerificationFailed:
					errorCode = ErrorCode.AUTHORIZATION_FAILED;
					errorMessage = "Authentication is failed.";
					break;
				case PasswordLoginDisabled:
					errorCode = ErrorCode.PASSWORD_LOGIN_DISABLED;
					errorMessage = "Password login disabled";
					break;
				default:
					break;
			}
		}
		throw new NCheckAPIException(errorMessage, errorCode);
	}

	/**
	 * Asks whether the server supports the minimum version from settings and returns the server's
	 * answer. An Ok response with a null value falls to the default case and throws UNKNOWN with a
	 * null message.
	 */
	@Override
	public boolean CheckServerVersionCompatibility() throws NCheckAPIException {
		final NCheckServiceObject<Boolean> response = callServerMethod(new CustomXmlConverter(Boolean.class), IS_VERSION_SUPPORTED, HttpMethod.GET,
				new HttpEntity<Object>(createDefaultHeaders()), SettingsUtil.getMinVersion());

		if (response != null && response.getCode() == ReturnCode.Ok && response.getValue() != null) {
			return response.getValue();
		}
		ErrorCode errorCode = ErrorCode.UNKNOWN;
		String errorMessage = null;
		ReturnCode code = (response == null) ? ReturnCode.UNKNOWN_ERROR : response.getCode();
		switch (code) {
			case Error:
				errorCode = ErrorCode.CONNECTION_FAILED;
				errorMessage = "Server connection failed.";
				break;
			case UserNotFound:
				errorCode = ErrorCode.USER_NOT_FOUND;
				errorMessage = "User not found.";
				break;
			default:
				break;
		}
		throw new NCheckAPIException(errorMessage, errorCode);
	}

	/**
	 * Refetches only when no user is cached, unlike the other getters, so a stale cached status
	 * can be returned; the result is also written to the user-blocked setting.
	 */
	@Override
	public boolean IsUserBlocked() throws NCheckAPIException {
		if (mRegisteredUser == null)
			mRegisteredUser = ObtainUserDetails();
		if (mRegisteredUser.getStatus() == UserStatus.Blocked) {
			SettingsUtil.setUserBlocked(true);
			return true;
		}
		SettingsUtil.setUserBlocked(false);
		return false;
	}

	@Override
	public byte[] GetUserProfilePicture() throws NCheckAPIException {

		// Refetches when nothing is cached or the last fetch is older than 10 seconds, e.g.
		// updateTimestamp 1,000,000 and now 1,012,000 gives 1,000,000 < 1,002,000, so a fetch
		// happens.
		if (mRegisteredUser == null || updateTimestamp < (System.currentTimeMillis() - 10000))
			mRegisteredUser = ObtainUserDetails();
		return mRegisteredUser.getPhoto();
	}

	@Override
	public List<GeoLocation> GetUserLocations() throws NCheckAPIException {
		if (mRegisteredUser == null || updateTimestamp < (System.currentTimeMillis() - 10000))
			mRegisteredUser = ObtainUserDetails();
		// Never returns null: an empty list stands in when the user has no restricted locations.
		List<GeoLocation> geolist = new ArrayList<GeoLocation>();

		if (mRegisteredUser.getAllRestrictedLocations() != null) {
			geolist = mRegisteredUser.getAllRestrictedLocations();
		}
		return geolist;
	}

	/**
	 * Sends the captured images and position to the VerifyUser endpoint, optionally prepends a
	 * bypass comment to the created event log, and returns the enrollment data only when the
	 * status is EnrolledForEvent. Every other outcome throws with a mapped ErrorCode.
	 */
	@Override
	public TaskEnrollEventData UpdateEventLog(byte[] identificationImage, byte[] userImage, double longitude, double latitude, String address,
			String bypassComment, double altitude) throws NCheckAPIException {

		// Eleven names matched by position with the eleven arguments below; adding a field needs
		// both lists changed in the same place.
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("customerId", "deviceId", "deviceCode", "userId", "timeStamp", "knownUserData",
				"idData", "locLat", "locLon", "address", "locAlt"));
		WrapObject wrapObject;
		// Integer division floors the size, so an image under 1024 bytes logs as 0 KB.
		Logger.log(LOG_TAG, "Identification Image size: " + identificationImage.length / 1024 + " KB");
		Logger.log(LOG_TAG, "User event Image size: " + userImage.length / 1024 + " KB");

		User u = new User();
		u.setLoginName(SettingsUtil.getUserName());

		IdentificationTypeValuePair image = new IdentificationTypeValuePair();
		image.setImageValue(userImage);
		image.setIdentificationValue(identificationImage);
		image.setIdType(IdentificationType.FaceFromImage);
		image.setPeripheralId(-1L);

		IdentificationTypeValuePairList list = new IdentificationTypeValuePairList();
		list.setList(new ArrayList<IdentificationTypeValuePair>(Arrays.asList(image)));

		// Customer "1" and "-1" for device and user ids, with the device identified by its
		// hardware code.
		ArrayList<Object> arguments = new ArrayList<Object>(Arrays.asList(
				"1",
				"-1",
				mHardwareId,
				"-1",
				DateUtil.getDate(new Date(System.currentTimeMillis())),
				u,
				list,
				String.format(Locale.US, "%9.6f", latitude).trim(), // Locale.US keeps the decimal separator independent of the device language
				String.format(Locale.US, "%9.6f", longitude).trim(), address, String.format(Locale.US, "%9.6f", altitude).trim()));
		wrapObject = new WrapObject();
		wrapObject.setList(arguments);

		HttpEntity<WrapObject> httpEntity = new HttpEntity<WrapObject>(wrapObject, createHeaders());
		CustomXmlConverter converter = new CustomXmlConverter(TaskEnrollEventData.class, XmlFormat.WRAPPED, XmlFormat.WRAPPED, "VerifyUser", names,
				null);

		NCheckServiceObject<TaskEnrollEventData> response = callServerMethod(converter, VERIFY_USER, HttpMethod.PUT, httpEntity);
		// Starts at OK, so an Ok response whose ReturnValue is null matches no case and throws
		// with ErrorCode.OK and a null message.
		ErrorCode errorCode = ErrorCode.OK;
		String errorMessage = null;
		if (response == null || response.Code != ReturnCode.Ok || response.ReturnValue == null) {
			switch ((response == null) ? ReturnCode.UNKNOWN_ERROR : response.getCode()) {
				case UserNotFound:
					errorCode = ErrorCode.USER_NOT_FOUND;
					errorMessage = "User not found.";
					break;
				case DeviceNotFound:
					errorCode = ErrorCode.DEVICE_NOT_REGISTERED;
					SettingsUtil.setDeviceFound(false);
					errorMessage = "Device is not known.";
					break;
				case DeviceNotActivated:
					errorCode = ErrorCode.DEVICE_DISABLED;
					SettingsUtil.setDeviceActivated(false);
					errorMessage = "Device not activated.";
					break;
				case Error:
					errorCode = ErrorCode.SERVER_ERROR;
					errorMessage = "Unknown Server error.";
					break;
				default:
					break;
			}

		}
		else {
			TaskEnrollEventData taskEnrollEventData = response.ReturnValue;
			// Only this status counts as success; the bypass-comment step after it cannot turn
			// success into failure.
			if (taskEnrollEventData.getStatus() == TaskEnrollmentStatusCode.EnrolledForEvent) {
				CustomXmlConverter eventLogConverter;
				NCheckServiceObject<?> responseObj = null;
				EventLog eventLog = null;
				// Every NCheckAPIException from fetching or updating the event log is caught and
				// logged, so the enrollment result is still returned.
				try {
					if (bypassComment != null) {
						// Prepend the bypass comment to the description of the inserted event log
						eventLogConverter = new CustomXmlConverter(EventLog.class);
						responseObj = callServerMethod(eventLogConverter, GET_EVENT_LOG, HttpMethod.GET, new HttpEntity<EventLog>(createHeaders()),
								taskEnrollEventData.getInsertedId());
						if (responseObj != null && responseObj.getCode() == ReturnCode.Ok && responseObj.getValue() != null) {
							eventLog = (EventLog) responseObj.getValue();
							// E.g. comment "Late" and description "Check in" give "Late : Check
							// in".
							eventLog.setDescription(bypassComment.concat(" : " + eventLog.getDescription()));
							Log.d(LOG_TAG, "Bypass comment: " + bypassComment);
							// Replaces the converter and reuses wrapObject with a single "log"
							// argument, so the original VerifyUser arguments are no longer in it.
							converter = new CustomXmlConverter(TaskEnrollEventData.class, XmlFormat.WRAPPED, XmlFormat.WRAPPED, "UpdateEventLog",
									new ArrayList<String>(Arrays.asList("log")), null);
							wrapObject.setList(new ArrayList<Object>(Arrays.asList(eventLog)));
							httpEntity = new HttpEntity<WrapObject>(wrapObject, createHeaders());
							NCheckServiceObject<TaskEnrollEventData> updateEventResponse = callServerMethod(converter, UPDATE_EVENT_LOG, HttpMethod.PUT,
									httpEntity);
							if (updateEventResponse != null && updateEventResponse.getCode() == ReturnCode.Ok && updateEventResponse.getValue() != null) {
								Log.d(LOG_TAG, "UpdateEventLog: Success with bypass comment");
							}
							else {
								Log.d(LOG_TAG, "UpdateEventLog: Success without bypass comment");
							}
						}
					}
					else {
						Log.d(LOG_TAG, "UpdateEventLog: Success without bypass comment");
					}
				}
				catch (NCheckAPIException ex) {
					Log.d(LOG_TAG, "UpdateEventLog: Success without bypass comment");
				}
				SettingsUtil.setDeviceFound(true);
				SettingsUtil.setDeviceActivated(true);
				SettingsUtil.setUserBlocked(false);
				// Takes the event id of the first event in the result, so a successful enrollment
				// is expected to carry at least one event.
				SettingsUtil.setCurrentUserEventType(taskEnrollEventData.getEvents().get(0).getEventId());
				return taskEnrollEventData;
			}
			else {
				// Maps the enrollment status to an error; several states also update the stored
				// device and user flags before throwing.
				switch (taskEnrollEventData.getStatus()) {
					case UserNotFound:
					case VerificationFailed:
						errorCode = ErrorCode.BIOMETRIC_VERIFICATION_FAILED;
						errorMessage = "Biometric is failed";
						break;
					case UserBlocked:
					case UserBlockedFromDevice:
						SettingsUtil.setUserBlocked(true);
						errorCode = ErrorCode.USER_BLOCKED;
						errorMessage = "USer is blocked";
						break;
					case PasswordLoginDisabled:
						errorCode = ErrorCode.AUTHENTICATION_FAILED;
						errorMessage = "Verification is failed";
						break;
					case DeviceNotActivated:
						SettingsUtil.setDeviceActivated(false);
						errorCode = ErrorCode.DEVICE_DISABLED;
						errorMessage = "Device is disabled";
						break;
					case DeviceNotFound:
						SettingsUtil.setDeviceFound(false);
						errorCode = ErrorCode.DEVICE_NOT_REGISTERED;
						errorMessage = "Device is not known";
						break;
					case LocationRestricted:
						errorCode = ErrorCode.LOCATION_RESTRICTED;
						errorMessage = "Event location is restricted";
						break;
					case UserAlreadyCheckedIn:
					case UserAlreadyCheckedOut:
						errorCode = ErrorCode.INSUFFICIENT_EVENT_GAP;
						errorMessage = "Ignoring too close event.";
						break;
					case TasksNotFound:
						errorCode = ErrorCode.NO_SHIFTS_ASSIGNED_FOR_USER;
						errorMessage = "User has no shifts assigned today.";
						break;
					case RestrictedTimestamp:
						errorCode = ErrorCode.RESTRICTED_TIME;
						errorMessage = "Current time is restricted.";
						break;
					default:
						errorCode = ErrorCode.UNKNOWN;
						errorMessage = "Evenlog update failed.";
				}
			}
		}
		throw new NCheckAPIException(errorMessage, errorCode);
	}

	/**
	 * Fetches one page of raw event-log views for the cached user on a single day, since the same
	 * date is sent as both from and to, and wraps each view in an EventLogReturnValue.
	 */
	@Override
	public List<EventLogReturnValue> RetrieveUserRecords(boolean showOnlyErrors, boolean showDeleted, Date date, int startIndex, int count)
			throws NCheckAPIException {

		// The user id is needed for the query, so the cache is refreshed first under the same
		// 10-second rule as the other getters.
		if (mRegisteredUser == null || updateTimestamp < (System.currentTimeMillis() - 10000))
			mRegisteredUser = ObtainUserDetails();
		NCheckServiceObject<EventLogViewList> response = callServerMethod(
				new CustomXmlConverter(EventLogViewList.class),
				GET_RAW_EVENT_LOG_VIEW_RANGE,
				HttpMethod.GET,
				new HttpEntity<Object>(createHeaders()),
				"1",
				"-1",
				mRegisteredUser.getUserId(),
				"-1",
				showOnlyErrors,
				showDeleted,
				DateUtil.getDate(date),
				DateUtil.getDate(date),
				startIndex,
				count);
		if (response == null || response.getCode() != ReturnCode.Ok || response.getValue() == null) {
			ErrorCode errorCode = ErrorCode.UNKNOWN;
			String errorMessage = null;
			ReturnCode code = (response == null) ? ReturnCode.UNKNOWN_ERROR : response.getCode();
			// Only Error gets a specific code and message; every other failure throws UNKNOWN with
			// a null message.
			switch (code) {
				case Error:
					errorCode = ErrorCode.INVALID_DATA;
					errorMessage = "Invalid data.";
					break;
				default:
					break;
			}
			throw new NCheckAPIException(errorMessage, errorCode);
		}
		List<EventLogReturnValue> logReturnValues = new ArrayList<EventLogReturnValue>();
		// An Ok response whose list is null yields an empty result, not an error.
		if (response.getValue() != null && response.getValue().getList() != null) {
			List<EventLogView> list = response.getValue().getList();
			for (EventLogView eventLogView : list) {
				logReturnValues.add(new EventLogReturnValue(eventLogView));
			}
		}
		return logReturnValues;
	}

	/**
	 * Fetches the current user, with restricted locations, for the stored user name and this
	 * device's hardware id. On Ok it updates the cache timestamp and the device, blocked and
	 * last-event settings and returns the user; every other outcome throws.
	 */
	private ActiveUserView ObtainUserDetails() throws NCheckAPIException {
		CustomXmlConverter converter = new CustomXmlConverter(ActiveUserView.class);
		final NCheckServiceObject<ActiveUserView> response = callServerMethod(converter, GET_USER_WITH_INFO, HttpMethod.GET,
				new HttpEntity<Object>(createHeaders()), new Object[] { SettingsUtil.getUserName(), mHardwareId, true });
		ErrorCode errorCode = ErrorCode.UNKNOWN;
		String errorMessage = null;

		// A refusal carries no value, so its code is examined; an Ok response without a value
		// throws UNKNOWN.
		if (response != null && (response.getCode() != ReturnCode.Ok || response.getValue() != null)) {
			switch (response.getCode()) {
				case Ok:
					SettingsUtil.setUserBlocked((response.getValue().getStatus() == UserStatus.Blocked) ? true : false);
					// Set only on success, so after a failed fetch the getters try again on their
					// next call.
					updateTimestamp = System.currentTimeMillis();
					SettingsUtil.setDeviceActivated(true);
					SettingsUtil.setDeviceFound(true);
					// Stores the user's last event id as the current event type, the same setting
					// UpdateEventLog writes after a successful enrollment.
					SettingsUtil.setCurrentUserEventType(response.getValue().getLastEventId());
					return response.ReturnValue;
				case DeviceNotFound:
					errorCode = ErrorCode.DEVICE_NOT_REGISTERED;
					SettingsUtil.setDeviceFound(false);
					errorMessage = "Device is not known.";
					break;
				case DeviceNotActivated:
					errorCode = ErrorCode.DEVICE_DISABLED;
					SettingsUtil.setDeviceActivated(false);
					errorMessage = "Device not activated.";
					break;
				case UserNotFound:
					errorCode = ErrorCode.USER_NOT_FOUND;
					errorMessage = "User not found.";
					break;
				case Error:
					errorCode = ErrorCode.SERVER_ERROR;
					errorMessage = "Unknown Server error.";
					break;
				default:
					errorCode = ErrorCode.UNKNOWN;
					break;

			}
		}
		throw new NCheckAPIException(errorMessage, errorCode);
	}

}
