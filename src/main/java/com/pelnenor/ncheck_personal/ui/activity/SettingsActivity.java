/*
 * Hosts the general preferences in a SettingsFragment and requests storage permission when device
 * logging is turned on. A static listener on the logging preference calls
 * checkEnableDeviceLoggingPermission. Because the listener is static, it reaches the activity
 * through a static field that is set in onCreate and cleared in onDestroy. The permission result
 * either re-runs the check, which then starts the logger, or records that the user chose not to be
 * asked again. After that, the check shows a settings dialog instead of a request.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.util.Logger;
import com.pelnenor.ncheck_personal.util.RuntimePermissionsUtil;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Static so the static listener can reach the live activity; it is null after onDestroy, and
     * the permission check then does nothing.
     */
    private static Activity activity;
    /**
     * Once true, enabling logging opens the settings dialog instead of requesting the permission.
     * Only a later grant resets it.
     */
    private static boolean userSelectDoNotAskAgainPermissionExternalStorage = false;

    /**
     * A preference value change listener that checks the storage permission
     * when device logging gets enabled.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringKey = preference.getContext().getString(R.string.pref_enable_device_log_key);
            if (preference.getKey().equals(stringKey)) {
                // The value is cast to boolean, so the preference must supply a Boolean. Turning
                // logging off does nothing here.
                if ((boolean) value) {
                    checkEnableDeviceLoggingPermission();
                }
            }
            // Returning true always accepts the change, even when the permission is missing.
            return true;
        }

    };

    private SharedPreferences sharedPref;

    /**
     * Attaches the change listener to the preference and immediately triggers it
     * with the currently stored device logging value.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        if (preference != null) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Trigger the listener immediately with the preference's
            // current value.
            Context context = preference.getContext();
            // Reads the stored logging flag, which is false when unset. Opening the settings with
            // logging already on therefore repeats the permission check or starts the logger.
            boolean logSettingsValue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_enable_device_log_key), false);

            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, logSettingsValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setTitle(R.string.label_settings);

        android.app.FragmentManager mgr = getFragmentManager();
        android.app.Fragment frag = mgr.findFragmentById(android.R.id.content);

        // Adds the fragment only when none is present, so a recreated activity keeps its restored
        // fragment instead of stacking a second one.
        if (frag == null) {
            mgr.beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    /**
     * set the listener for action bar needs.
     *
     * @param item the entry of the menu item is selected
     * @return the result of handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // findPreference can return null; bindPreferenceSummaryToValue skips binding in that
            // case.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_enable_device_log_key)));

        }
    }

    private static void checkEnableDeviceLoggingPermission() {
        // The check is skipped when there is no activity or it is finishing, because the request
        // and the dialog both need a live activity.
        if (activity != null && !activity.isFinishing()) {

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!userSelectDoNotAskAgainPermissionExternalStorage) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            RuntimePermissionsUtil.REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    RuntimePermissionsUtil.showEnablePermissionFromSettingsDialog(activity, activity.getString(R.string.enable_permissions_from_settings_dialog_message));
                }
            } else {
                // The logger is started only once the permission is held.
                Logger.initLogger();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RuntimePermissionsUtil.REQUEST_WRITE_EXTERNAL_STORAGE: // external storage permission request
                if (RuntimePermissionsUtil.checkPermissionsAllowed(grantResults)) {
                    // A grant clears the flag and runs the check again, which now reaches
                    // Logger.initLogger.
                    userSelectDoNotAskAgainPermissionExternalStorage = false;
                    checkEnableDeviceLoggingPermission();
                    return;
                } else if (RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission(this, permissions)) {
                    // A denial without "do not ask again" leaves the flag unchanged, so the next
                    // enable requests the permission again.
                    userSelectDoNotAskAgainPermissionExternalStorage = true;
                }
        }
    }
}
