package com.pelnenor.ncheck_personal.util;

import android.text.format.DateFormat;
import android.util.Log;

import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes the device log: a text file under EnvironmentUtils.DEVICELOG_DIRECTORY_PATH, one line per
 * log call with a time stamp, the tag and the text. Nothing is written before initLogger has run
 * or while the device log is disabled.
 */
public final class Logger {

    private static final String TAG = Logger.class.getSimpleName();
    private static File logFile;

    private Logger() {
    }

    /**
     * Creates the device log folder if needed and names the file after the current time. Needs the
     * external storage permission. A later call keeps the file already in use, since
     * SettingsActivity calls this each time it opens with the log enabled.
     */
    public static synchronized void initLogger() {
        if (logFile != null) {
            return;
        }
        File logDir = new File(EnvironmentUtils.DEVICELOG_DIRECTORY_PATH);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        logFile = new File(logDir, String.format("devicelog_%s.txt", DateFormat.format(EnvironmentUtils.DATE_FORMAT, new Date())));
    }

    /**
     * Appends one line. Synchronized, since background tasks log too.
     */
    public static synchronized void log(String tag, String text) {
        if (logFile == null || !SettingsUtil.isDeviceLogEnabled()) {
            return;
        }
        try (PrintWriter logWriter = new PrintWriter(new FileWriter(logFile, true))) {
            logWriter.println(DateFormat.format(EnvironmentUtils.DATE_FORMAT, new Date()) + " " + tag + ": " + text);
        } catch (IOException e) {
            Log.e(TAG, "Exception", e);
        }
    }
}
