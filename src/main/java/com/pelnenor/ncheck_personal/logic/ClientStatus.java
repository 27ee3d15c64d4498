/*
 * Lists the states a client can be in, from licensing and session setup through server version
 * checks, device enabling and connection.
 */
package com.pelnenor.ncheck_personal.logic;

public enum ClientStatus
{
	NoLicense,
	SettingsNotValidated,
	NoSession,
	ServerVersionCompatible,
	ServerVersionIncompatible,
	DeviceNotEnabled,
	DeviceEnabled,
	TaskListInitialized,
	TaskInitilizationFailed,
	UserGroupsInitialized,
	UserGroupInitilizationFailed,
	SessionInitialized,
	SesionInitializingFailed,
	Disconnected,
	Connected;
}
