/*
 * Stores and reads the app's persistent settings in the default SharedPreferences through static
 * getters and setters. initialize must run before any other method, because it fills the static
 * preferences, context and editor that every accessor uses; any earlier call fails with a
 * NullPointerException. Most setters write through the shared editor and commit at once, while the
 * registration, token, event type and client key setters open their own editor. Registration
 * status is saved and loaded as a group of keys, with thumbnail bytes kept as Base64 text, and the
 * client token is kept as a JSON string.
 */
package com.pelnenor.ncheck_personal.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.Token;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceMode;
import com.pelnenor.ncheck_personal.dataService.bo.cloud.DeviceRegistrationStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsUtil {

	private static SharedPreferences sharedPreferences;
	private static Context applicationContext;
	/**
	 * One editor is shared by the simple setters, and each put is followed by commit, so no change
	 * waits on a later call.
	 */
	private static SharedPreferences.Editor editor;
	private static final String IS_REGISTERED = "IS_REGISTERED";

	private static final String IS_SIGNUP = "IS_SIGNUP";

	private static final String CAMERA_FACING = "CAMERA_FACING";

	/**
	 * A fixed version value, not a preference key; getMinVersion returns it.
	 */
	private static final String MIN_SERVER_VERSION = "3.1.0";

	private static final String SERVER_URL = "SERVER_URL";

	private static final String USER_NAME = "USER_NAME";

	private static final String IS_DEVICE_FOUND = "IS_DEVICE_FOUND";

	public static final String CONNECTED_SERVER = "CONNECTED_SERVER";

	private static final String DEVICE_MODE = "DEVICE_MODE";
	private static final String DEVICE_USERNAME = "DEVICE_USERNAME";
	private static final String DEVICE_PASSWORD = "DEVICE_PASSWORD";
	private static final String GROUP_ID = "GROUP_ID";
	private static final String USER_ID = "USER_ID";
	private static final String RESULT_TIMEOUT = "RESULT_TIMEOUT";
	private static final String HEADER = "HEADER";
	private static final String SUB_HEADER = "SUB_HEADER";
	private static final String THUMPNAIL = "THUMPNAIL";

	private static final String CLIENT = "CLIENT_TOKEN";

	private static final String TOKEN = "TOKEN";

	private static final String CLIENT_KEY = "CLIENT_KEY";

	private static final String IS_TEMPLATES_AVAILABLE = "IsTemplatesAvailable";

	private static final String IS_USER_BLOCKED = "IS_USER_BLOCKED";

	private static final String CUSTOMER_ID = "CUSTOMER_ID";

	private static final String IS_DEVICE_ACTIVATED = "IS_DEVICE_ACTIVATED";

	private static final String CURRENT_USER_EVENT_TYPE = "CURRENT_USER_EVENT_TYPE";

	public static final int SHORT_TIMEOUT = 1000;
	public static final int LONG_TIMEOUT = 60000;

	/**
	 * The context is kept so that isDeviceLogEnabled can resolve its key from a string resource.
	 */
	public static void initialize(Context context) {
		applicationContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		editor = sharedPreferences.edit();
	}

	public static boolean isDeviceLogEnabled() {
		// The key comes from a string resource, so this reads whatever the preference screen
		// stores under that key; it is false until set.
		return sharedPreferences.getBoolean(applicationContext.getString(R.string.pref_enable_device_log_key), false);
	}

	public static boolean isUserBlocked() {
		return sharedPreferences.getBoolean(IS_USER_BLOCKED, false);
	}

	public static void setUserBlocked(boolean userBlocked) {
		editor.putBoolean(IS_USER_BLOCKED, userBlocked);
		editor.commit();
	}

	public static boolean isRegistered() {
		return sharedPreferences.getBoolean(IS_REGISTERED, false);
	}

	public static void setRegistered(boolean registered) {
		SettingsUtil.editor.putBoolean(IS_REGISTERED, registered);
		editor.commit();
	}

	public static boolean isDeviceActivated() {
		// Unlike the other flags, this one defaults to true when it has never been written.
		return sharedPreferences.getBoolean(IS_DEVICE_ACTIVATED, true);
	}

	public static void setDeviceActivated(boolean activated) {
		SettingsUtil.editor.putBoolean(IS_DEVICE_ACTIVATED, activated);
		editor.commit();
	}

	public static boolean isSignedUp() {
		return sharedPreferences.getBoolean(IS_SIGNUP, false);
	}

	public static void setSignedUp(boolean signedUp) {
		SettingsUtil.editor.putBoolean(IS_SIGNUP, signedUp);
		editor.commit();
	}

	public static int getCurrentCamera() {
		// With no stored value, the front camera is returned.
		return sharedPreferences.getInt(CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static void setCurrentCamera(int faceFacing) {
		SettingsUtil.editor.putInt(CAMERA_FACING, faceFacing);
		editor.commit();
	}

	public static String getMinVersion() {
		return MIN_SERVER_VERSION;
	}

	/**
	 * True only when both the server URL and the user name have been stored; an empty string still
	 * counts as found, since only null is tested.
	 */
	public static boolean isSettingsFound() {
		String serverUrl = sharedPreferences.getString(SERVER_URL, null);
		String userName = sharedPreferences.getString(USER_NAME, null);
		return !(serverUrl == null || userName == null);
	}

	public static void setServerUrl(String uri) {
		editor.putString(SERVER_URL, uri);
		editor.commit();
	}

	public static String getServerUrl() {
		return sharedPreferences.getString(SERVER_URL, null);
	}

	public static void setUserName(String userName) {
		editor.putString(USER_NAME, userName);
		editor.commit();
	}

	public static String getUserName() {
		return sharedPreferences.getString(USER_NAME, null);
	}

	public static boolean isDeviceFound() {
		// Defaults to true when it has never been written.
		return sharedPreferences.getBoolean(IS_DEVICE_FOUND, true);
	}

	public static void setDeviceFound(boolean isFound) {
		SettingsUtil.editor.putBoolean(IS_DEVICE_FOUND, isFound);
		editor.commit();
	}

	public static void setConnectedServer(ServerType serverType) {
		SettingsUtil.editor.putString(CONNECTED_SERVER, serverType.name());
		editor.commit();
	}

	public static ServerType getConnectedServer() {
		// The stored enum name is turned back with valueOf, and the default is None; a stored name
		// that is not a ServerType constant throws IllegalArgumentException.
		return ServerType.valueOf(sharedPreferences.getString(CONNECTED_SERVER, ServerType.None.name()));
	}

	/**
	 * When registered, all fields are written in one commit; group mode stores the group code,
	 * while other modes store the user id and templates flag, so keys of the other mode keep any
	 * earlier values. When not registered, the customer id, header, sub header, thumbnail and
	 * result timeout are left in place.
	 */
	public static void setDeviceRegistrationStatus(DeviceRegistrationStatus deviceRegistrationStatus) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (deviceRegistrationStatus.isRegistered()) {
			editor.putBoolean(IS_REGISTERED, true);
			// Read back with DeviceMode.valueOf, so the round trip relies on toString giving the
			// constant name.
			editor.putString(DEVICE_MODE, deviceRegistrationStatus.getDeviceMode().toString());
			editor.putString(DEVICE_USERNAME, deviceRegistrationStatus.getDeviceUserName());
			editor.putString(DEVICE_PASSWORD, deviceRegistrationStatus.getDevicePassword());
			editor.putInt(RESULT_TIMEOUT, deviceRegistrationStatus.getResultDialogTimeout());
			if (deviceRegistrationStatus.getDeviceMode() == DeviceMode.GROUP) {
				editor.putString(GROUP_ID, deviceRegistrationStatus.getGroupCode());
			} else {
				editor.putLong(USER_ID, deviceRegistrationStatus.getUserId());
				editor.putBoolean(IS_TEMPLATES_AVAILABLE, deviceRegistrationStatus.isFacesAvailable());
			}
			editor.putLong(CUSTOMER_ID, deviceRegistrationStatus.getCustomerId());
			editor.putString(HEADER, deviceRegistrationStatus.getHeader());
			editor.putString(SUB_HEADER, deviceRegistrationStatus.getSubHeader());
			// A null thumbnail is saved as an empty string, which getRegistrationStatus turns back
			// into null.
			editor.putString(THUMPNAIL, deviceRegistrationStatus.getThumpnail() != null ? Base64.encodeToString(deviceRegistrationStatus.getThumpnail(), Base64.DEFAULT) : "");
			editor.commit();
		} else {
			// This false flag is staged on the local editor and reaches storage with the first
			// remove commit below.
			editor.putBoolean(IS_REGISTERED, false);
			// Removes the client token through a separate editor, so it is committed on its own.
			SettingsUtil.setClientToken(null);
			editor.remove(DEVICE_MODE).commit();
			editor.remove(DEVICE_USERNAME).commit();
			editor.remove(DEVICE_PASSWORD).commit();
			editor.remove(GROUP_ID).commit();
			editor.remove(USER_ID).commit();
			editor.remove(IS_TEMPLATES_AVAILABLE).commit();
		}
	}

	/**
	 * Builds a new status object from the stored keys. Missing keys give USER mode, empty strings,
	 * -1 for the ids, a result timeout of 5 and a null thumbnail.
	 */
	public static DeviceRegistrationStatus getRegistrationStatus() {
		DeviceRegistrationStatus deviceRegistrationtatus = new DeviceRegistrationStatus();
		deviceRegistrationtatus.setRegistered(sharedPreferences.getBoolean(IS_REGISTERED, false));
		deviceRegistrationtatus.setDeviceMode(DeviceMode.valueOf(sharedPreferences.getString(DEVICE_MODE, DeviceMode.USER.name())));
		deviceRegistrationtatus.setDeviceUserName(sharedPreferences.getString(DEVICE_USERNAME, ""));
		deviceRegistrationtatus.setDevicePassword(sharedPreferences.getString(DEVICE_PASSWORD, ""));
		deviceRegistrationtatus.setGroupCode(sharedPreferences.getString(GROUP_ID, ""));
		deviceRegistrationtatus.setUserId(sharedPreferences.getLong(USER_ID, -1));
		deviceRegistrationtatus.setFacesAvailable(sharedPreferences.getBoolean(IS_TEMPLATES_AVAILABLE, false));
		deviceRegistrationtatus.setResultDialogTimeout(sharedPreferences.getInt(RESULT_TIMEOUT, 5));
		deviceRegistrationtatus.setCustomerId(sharedPreferences.getLong(CUSTOMER_ID, -1));
		deviceRegistrationtatus.setHeader(sharedPreferences.getString(HEADER, ""));
		deviceRegistrationtatus.setSubHeader(sharedPreferences.getString(SUB_HEADER, ""));
		String thumpnailString = sharedPreferences.getString(THUMPNAIL, "");
		// Only a non-empty string is decoded; for example, the "" saved for a null thumbnail comes
		// back as null.
		deviceRegistrationtatus.setThumpnail(thumpnailString != null && thumpnailString.length() > 0 ? Base64.decode(thumpnailString, Base64.DEFAULT) : null);
		return deviceRegistrationtatus;
	}

	/**
	 * Returns null both when no token is stored and when the stored text is not valid JSON; in the
	 * second case the stack trace is printed.
	 */
	public static Token getClientToken() {
		String tokenString = sharedPreferences.getString(CLIENT, null);
		try {
			return tokenString != null ? new Token(new JSONObject(tokenString)) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Passing null removes the stored token rather than storing an empty value.
	 */
	public static void setClientToken(Token clientToken) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (clientToken != null) {
			editor.putString(CLIENT, clientToken.getJsonString());
			editor.commit();
		} else {
			editor.remove(CLIENT).commit();
		}
	}

	public static long getCurrentUserEventType() {
		return sharedPreferences.getLong(CURRENT_USER_EVENT_TYPE, 0);
	}

	public static void setCurrentUserEventType(long eventType) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(CURRENT_USER_EVENT_TYPE, eventType);
		// apply writes in the background, unlike the commit calls used elsewhere, so the new value
		// may not yet be on disk when this returns.
		editor.apply();
	}

	/**
	 * A null key removes the entry, and getClientKey then falls back to "user".
	 */
	public static void setClientkey(String clientKey) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (clientKey != null) {
			editor.putString(CLIENT_KEY, clientKey).commit();
		} else {
			editor.remove(CLIENT_KEY).commit();
		}
	}

	public static String getClientKey() {
		return sharedPreferences.getString(CLIENT_KEY, "user");
	}

}
