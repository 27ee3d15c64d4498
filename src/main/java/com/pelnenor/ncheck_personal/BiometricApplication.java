package com.pelnenor.ncheck_personal;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelnenor.ncheck_personal.ui.receiver.NetworkChangeReceiver;
import com.pelnenor.ncheck_personal.util.CrashReporter;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application class named in the manifest. ACRA needs the ReportsCrashes annotation here; its
 * reports go only to CrashReporter, which writes them under EnvironmentUtils.REPORTS_DIRECTORY_PATH.
 */
@ReportsCrashes
public class BiometricApplication extends Application {

    /**
     * Set first in onCreate. EnvironmentUtils reads it to build its storage paths.
     */
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();

        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new CrashReporter());

        // Apps targeting API 24 or later get CONNECTIVITY_CHANGE only through a receiver
        // registered at run time. It stays registered for the life of the process, and
        // CaptureActivity sets and removes the listener it reports to.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
