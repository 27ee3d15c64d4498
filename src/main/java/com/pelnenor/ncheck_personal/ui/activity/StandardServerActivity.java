/*
 * Registers the device with a standard server, using a server URL, user name and password typed by
 * the user. Server discovery runs NetworkUtils.sendAndRecieveDatagram in an AsyncTask and writes
 * "host:port" into the URL field. makeDeviceRegistration validates the fields, checks the network
 * and calls StandardDataService.RegisterDevice in a second AsyncTask. While either task runs, both
 * buttons are disabled. On success the activity returns RESULT_OK and finishes. When started with
 * CHANGE_DEVICE_REGISTRATION set, the URL and user name are prefilled from SettingsUtil.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.network.StandardDataService;
import com.pelnenor.ncheck_personal.ui.util.NetworkUtil;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.util.Logger;
import com.pelnenor.ncheck_personal.util.NetworkUtils;
import com.pelnenor.ncheck_personal.util.PasswordUtil;

public class StandardServerActivity extends AppCompatActivity {

    private static final String LOG_TAG = StandardServerActivity.class.getSimpleName();
    /**
     * The extra key is also read by ServerOptionsActivity and forwarded here.
     */
    public static final String CHANGE_DEVICE_REGISTRATION = "Change Registration";

    private ImageButton btnServerDiscovery;

    private EditText etServerURL;
    private EditText etUserName;
    private EditText etPassword;

    private Button btnRegiter;

    private String deviceCode;

    private ProgressBar progressBar;

    public StandardServerActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_startup);
        Log.d(LOG_TAG, "On Create");
        // Joining with "" turns a null ANDROID_ID into the text "null" instead of a null
        // reference.
        deviceCode = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        progressBar = this.findViewById(R.id.progressServerDiscovery);
        etServerURL = this.findViewById(R.id.etServerURL);
        etUserName = this.findViewById(R.id.etUserName);
        etPassword = this.findViewById(R.id.etPassword);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field submits the same way as the register button,
                // and not while that button is disabled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (btnRegiter.isEnabled()) {
                        makeDeviceRegistration();
                    }
                    // Returns true to consume the Done action even when registration is not
                    // started.
                    return true;
                }

                return false;
            }
        });

        // The password listener above uses this field only when it is invoked, which happens after
        // onCreate has assigned it.
        btnRegiter = findViewById(R.id.btnRegister);
        btnRegiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeDeviceRegistration();
            }
        });

        btnServerDiscovery = findViewById(R.id.btnServerDiscovery);
        btnServerDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTask<Void, Void, String[]> serverDiscoveryTask = new AsyncTask<Void, Void, String[]>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                        btnServerDiscovery.setEnabled(false);
                        btnRegiter.setEnabled(false);
                    }

                    @Override
                    protected String[] doInBackground(Void... voids) {
                        // Returns null on failure; a non-null array is expected to have the host
                        // at index 0 and the port at index 1.
                        return NetworkUtils.sendAndRecieveDatagram();
                    }

                    @Override
                    protected void onPostExecute(String[] serverInfo) {
                        super.onPostExecute(serverInfo);
                        if (serverInfo != null) {
                            etServerURL.setText(serverInfo[0] + ":" + serverInfo[1]); // "host:port"
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.server_discovery_fail, Toast.LENGTH_LONG).show();
                        }
                        // The progress bar and buttons are restored on both success and failure.
                        progressBar.setVisibility(View.GONE);
                        btnServerDiscovery.setEnabled(true);
                        btnRegiter.setEnabled(true);
                    }
                };
                serverDiscoveryTask.execute();
            }
        });

        Bundle extras = getIntent().getExtras();
        boolean changeRegistration = false;
        if (extras != null) {
            changeRegistration = extras.getBoolean(CHANGE_DEVICE_REGISTRATION);
        }
        // Only the URL and the user name are prefilled; the password must be typed again.
        if (changeRegistration) {
            Log.d(LOG_TAG, "Change device registration");
            etServerURL.setText(SettingsUtil.getServerUrl());
            etUserName.setText(SettingsUtil.getUserName());
        }
    }

    private void makeDeviceRegistration() {
        // All three inputs are trimmed, so leading and trailing spaces in the password are dropped
        // as well.
        final String serverUrl = etServerURL.getText().toString().trim();
        final String userName = etUserName.getText().toString().trim();
        final String userPassword = etPassword.getText().toString().trim();
        // The URL and user name are required; an empty password is allowed.
        if (!serverUrl.equals("") && !userName.equals("")) {
            // Example: user "anna" gives the description "anna" followed by the text of
            // description_personal_id_device.
            final String deviceDescription = userName + getString(R.string.description_personal_id_device);
            if (NetworkUtil.IsNetworkFound(StandardServerActivity.this)) {

                AsyncTask<Void, Void, Boolean> registerDeviceTask = new AsyncTask<Void, Void, Boolean>() {
                    // These are written in doInBackground and read in onPostExecute; AsyncTask
                    // carries the values across threads.
                    DataService.ErrorCode errCode = DataService.ErrorCode.OK;
                    String errMessage = null;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);
                        // As during discovery, both buttons stay disabled until the outcome.
                        btnServerDiscovery.setEnabled(false);
                        btnRegiter.setEnabled(false);
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // An empty password gives an empty hash. Otherwise the hash bytes are
                        // Base64-encoded with Base64.DEFAULT, which adds line breaks, including
                        // one at the end.
                        String passwordHash = userPassword.isEmpty() ? "" : Base64.encodeToString(PasswordUtil.convertToHashByteAscii(userPassword), Base64.DEFAULT);
                        try {
                            StandardDataService dataService = new StandardDataService(serverUrl, deviceCode, userName, userPassword);
							// No registration code or network ID is sent; the user name, password
							// hash and description identify the device.
							dataService.RegisterDevice(null, userName, passwordHash, null, deviceDescription);
                            return true;
                        } catch (DataService.NCheckAPIException e) {
                            // Keeps the code for the switch and the message for the default toast.
                            errCode = e.getErrorCode();
                            errMessage = e.getMessage();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean isRegistered) {
                        super.onPostExecute(isRegistered);
                        // The UI is restored before the result is handled, so the buttons work
                        // again after a failure.
                        progressBar.setVisibility(View.GONE);
                        btnServerDiscovery.setEnabled(true);
                        btnRegiter.setEnabled(true);
                        if (isRegistered) {
                            Toast.makeText(StandardServerActivity.this, R.string.toast_msg_successfully_registered, Toast.LENGTH_LONG)
                                    .show();
                            // Report successful registration to the caller
                            setResult(Activity.RESULT_OK);
                            StandardServerActivity.this.finish();
                        } else {
                            Logger.log(LOG_TAG, "makeDeviceRegistration Error code: " + errCode);
                            // CONNECTION_FAILED gets its own toast; every other code goes through
                            // the switch. AUTHORIZATION_FAILED and USER_NOT_FOUND share one
                            // message, and unmatched codes show the exception message.
                            if (!handleConnectionError(errCode)) {
                                switch (errCode) {
                                    case AUTHORIZATION_FAILED:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
                                        break;
                                    case USER_NOT_FOUND:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
                                        break;
                                    case USER_BLOCKED:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.msg_operation_is_restricted), Toast.LENGTH_LONG).show();
                                        break;
                                    case PASSWORD_LOGIN_DISABLED:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.password_login_disabled), Toast.LENGTH_LONG).show();
                                        break;
                                    case INVALID_DATA:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.msg_server_did_not_accept_enrolled_data), Toast.LENGTH_LONG).show();
                                    break;
                                    case UNKNOWN:
                                        Toast.makeText(StandardServerActivity.this, getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(StandardServerActivity.this, errMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                };
                registerDeviceTask.execute();
            } else {
                // Shown when the network check fails; no task is started.
                Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_check_camera_connection_is_on), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // Shown when the URL or user name is empty; this text is inline and not a string
            // resource.
            Toast.makeText(this, "Please complete the registration", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true and shows a toast only for CONNECTION_FAILED.
     */
    private boolean handleConnectionError(DataService.ErrorCode errCode) {
        boolean isConnectionErrorHandled = false;
        if (errCode == DataService.ErrorCode.CONNECTION_FAILED) {
            isConnectionErrorHandled = true;
            Toast.makeText(this, getString(R.string.msg_server_connectivity_failed), Toast.LENGTH_LONG).show();
        }
        return isConnectionErrorHandled;
    }

}
