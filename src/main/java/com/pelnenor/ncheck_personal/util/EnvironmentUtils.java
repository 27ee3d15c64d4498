/*
 * Holds the log-related directory names and paths under external storage, plus the timestamp
 * pattern used for report file names. Every path is built once, when the class initializes, from
 * BiometricApplication.applicationContext, so that context must be set before any member here is
 * first used.
 */
package com.pelnenor.ncheck_personal.util;

import android.os.Environment;

import com.pelnenor.ncheck_personal.BiometricApplication;
import com.pelnenor.ncheck_personal.R;

public final class EnvironmentUtils {

	private EnvironmentUtils() {
	}

	private static final String TAG = EnvironmentUtils.class.getSimpleName();
	public static final String DEVICELOG_LOG_DIRECTORY_NAME = "DeviceLog";
	public static final String IMAGE_LOG_DIRECTORY_NAME = "ImageLog";	
	/**
	 * Pattern for android.text.format.DateFormat; CrashReporter uses it in report file names,
	 * giving names of the form report_<year>-<month>-<day>-<hour>-<minute>-<second>.txt.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd-kk-mm-ss";
	private static final int MIN_PORT_NUMBER = 1;
	private static final int MAX_PORT_NUMBER = 49151;

	/**
	 * Environment properties
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Root folder that the Reports, DeviceLog and ImageLog paths below hang from.
	 */
	public static final String NCHECK_PERSONAL_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + EnvironmentUtils.FILE_SEPARATOR + BiometricApplication.applicationContext.getString(R.string.log_directory_name);
	public final static String REPORTS_DIRECTORY_PATH = EnvironmentUtils.NCHECK_PERSONAL_DIRECTORY + EnvironmentUtils.FILE_SEPARATOR + "Reports";
	public final static String DEVICELOG_DIRECTORY_PATH = EnvironmentUtils.NCHECK_PERSONAL_DIRECTORY + EnvironmentUtils.FILE_SEPARATOR + DEVICELOG_LOG_DIRECTORY_NAME;
	public final static String IMAGE_LOG_DIRECTORY = EnvironmentUtils.NCHECK_PERSONAL_DIRECTORY + EnvironmentUtils.FILE_SEPARATOR + IMAGE_LOG_DIRECTORY_NAME;
}
