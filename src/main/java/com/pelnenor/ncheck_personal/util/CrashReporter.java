/*
 * Writes an ACRA crash report to a plain text file. The reports directory is created when missing,
 * and the file is named after the current time in EnvironmentUtils.DATE_FORMAT. Each report field
 * becomes one "FIELD: value" line.
 */
package com.pelnenor.ncheck_personal.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Set;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public final class CrashReporter implements ReportSender {

	private static final String TAG = CrashReporter.class.getSimpleName();

	@SuppressWarnings("resource")
	@Override
	public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {
		PrintWriter crashReportWriter = null;
		try {
			File crashReportDir = new File(EnvironmentUtils.REPORTS_DIRECTORY_PATH);
			if (!crashReportDir.exists()) {
				crashReportDir.mkdirs();
			}
			if (crashReportDir.exists() && crashReportDir.isDirectory()) {
				// The name has second resolution, so a second report in the same second reuses the
				// name, and PrintWriter truncates the earlier file.
				String reportFileName = String.format(
						"report_%s.txt",
						DateFormat.format(EnvironmentUtils.DATE_FORMAT,
								new Date()));
				File crashReport = new File(crashReportDir, reportFileName);
				crashReportWriter = new PrintWriter(crashReport);
				Set<ReportField> fields = crashReportData.keySet();
				for (ReportField field : fields) {
					crashReportWriter.println(field + ": "
							+ crashReportData.getProperty(field));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		} finally {
			if (crashReportWriter != null) {
				crashReportWriter.close();
			}
		}
	}
}
