/*
 * Holds process-wide static device state with no instances, so every caller sees the same values.
 * setDisplayParameters captures rotation and size from a Display and derives the tablet flag. The
 * Device, its enabled flag and the front-camera flag are stored through plain setters. Until
 * setDisplayParameters runs, the orientation, width and height getters return 0 and isTabDevice
 * returns false.
 */
package com.pelnenor.ncheck_personal.logic;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.pelnenor.ncheck_personal.dataService.bo.Device;

public class DeviceManager
{

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String LOG_TAG = DeviceManager.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================
	private static int sDeviceOrientation;
	private static int sDisplayWidth;
	private static int sDisplayHeight;
	private static boolean isTab;

	private static Device device;
	private static boolean deviceEnabled;

	private static boolean isFrontCamera;

	// ===========================================================
	// Getter/Setter
	// ===========================================================
	public static int getDeviceOrientation()
	{
		return sDeviceOrientation;
	}

	public static int getDisplayWidth()
	{
		return sDisplayWidth;
	}

	public static int getDisplayHeight()
	{
		return sDisplayHeight;
	}

	public static void setDisplayParameters(Display display)
	{
		// getRotation yields one of the Surface.ROTATION_* constants, which the branch below
		// tests.
		sDeviceOrientation = display.getRotation();

		Point size = new Point();
		display.getSize(size);

		sDisplayWidth = size.x;
		sDisplayHeight = size.y;

		// At 0 or 180 degrees a display wider than tall counts as a tablet; at 90 or 270 the axes
		// swap, so taller than wide counts. Example: 1280x800 at ROTATION_0 gives 800 < 1280, so
		// isTab is true; 1920x1080 at ROTATION_90 gives 1080 <= 1920, so isTab is false. Equal
		// sides give false in both branches.
		if (sDeviceOrientation == Surface.ROTATION_0 || sDeviceOrientation == Surface.ROTATION_180)
			isTab = sDisplayHeight >= sDisplayWidth ? false : true;
		else
			isTab = sDisplayHeight <= sDisplayWidth ? false : true;

		Log.d(LOG_TAG, "Is Tab Device: " + isTab);
		Log.d(LOG_TAG, "Orientation " + sDeviceOrientation + " Width" + sDisplayWidth + " Height" + sDisplayHeight);
	}

	public static boolean isTabDevice()
	{
		return isTab;
	}

	public static Device getDevice()
	{
		return device;
	}

	public static void setDevice(Device device)
	{
		DeviceManager.device = device;
	}

	public static boolean isDeviceEnabled()
	{
		return deviceEnabled;
	}

	public static void setDeviceEnabled(boolean deviceEnabled)
	{
		DeviceManager.deviceEnabled = deviceEnabled;
	}

	public static boolean isFrontCamera()
	{
		return isFrontCamera;
	}

	public static void setIsFrontCamera(boolean isFrontCamera)
	{
		DeviceManager.isFrontCamera = isFrontCamera;
	}
}
