/*
 * Lets the user register the device with the cloud service using a registration code and a device
 * identifier. A click runs performDeviceRegistration, which asks getNetworkID for the identifier.
 * If READ_PHONE_STATE is missing, getNetworkID starts the permission request and returns a
 * sentinel instead of an ID. When the permission is granted, onRequestPermissionsResult calls
 * performDeviceRegistration again. registerDevice then calls CloudDataService on a background
 * AsyncTask and maps the resulting error code to toasts. On success the activity sets RESULT_OK
 * and finishes.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.network.CloudDataService;
import com.pelnenor.ncheck_personal.util.Logger;
import com.pelnenor.ncheck_personal.util.RuntimePermissionsUtil;

public class CloudServerActivity extends AppCompatActivity {

    private static final String LOG_TAG = CloudServerActivity.class.getSimpleName();
    /**
     * Sentinel that getNetworkID returns while the permission dialog is open;
     * performDeviceRegistration treats it as "wait for onRequestPermissionsResult" and does
     * nothing else.
     */
    private static final String REQUEST_PERMISSION_TEXT = "request_permission";
    private EditText edtRegistrationCode;
    private TelephonyManager telephonyManager;
    /**
     * Shared between the steps of the registration task: it is shown in onPreExecute and dismissed
     * in onPostExecute.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Overwritten on every attempt with the current text of the code field, including the retry
     * after a permission grant.
     */
    private String deviceRegistrationCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_server);
        edtRegistrationCode = findViewById(R.id.edtRegistrationCode);
        Button btnRegistration = findViewById(R.id.btnRegisterDevice);
        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new attempt; no state from an earlier attempt is reused.
                performDeviceRegistration();
            }
        });
    }

    /**
     * Reads the registration code and, if a network ID is available, registers the device
     * with the cloud server. Nothing is done while the phone state permission is being requested.
     */
    private void performDeviceRegistration() {
        deviceRegistrationCode = edtRegistrationCode.getText().toString();
        // An empty code ends the attempt silently, with no toast.
        if (!deviceRegistrationCode.isEmpty()) {
            String networkID = getNetworkID();
            // Null means the permission was held but neither the telephony ID nor ANDROID_ID was
            // available.
            if (networkID == null) {
                Toast.makeText(this, R.string.msg_failed_to_obtain_device_id, Toast.LENGTH_SHORT).show();
            } else if (!networkID.equals(REQUEST_PERMISSION_TEXT)) {
                // The typed code goes to registerDevice as a parameter, so the background work
                // does not read the field.
                registerDevice(deviceRegistrationCode, networkID);
            }
        }
    }

    /**
     * Read Network ID
     *
     * @return network ID, or {@link #REQUEST_PERMISSION_TEXT} when the permission is being requested
     */
    private String getNetworkID() {
        String networkID = null;
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; its answer comes back in onRequestPermissionsResult
            // under REQUEST_READ_PHONE_STATE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, RuntimePermissionsUtil.REQUEST_READ_PHONE_STATE);
            networkID = REQUEST_PERMISSION_TEXT;
        } else {
            // API 26 and later use getImei; older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                networkID = phoneManager.getImei();
            } else {
                networkID = phoneManager.getDeviceId();
            }
            if (networkID == null) {
                // Falls back to ANDROID_ID when the telephony ID is null, so in that case the
                // network ID and the hardware ID in registerDevice are the same value.
                networkID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return networkID;
    }


    /**
     * Registers device using CloudDataService
     *
     * @param deviceRegistrationCode {@link String} token to register device with the cloud server
     */
    private void registerDevice(String deviceRegistrationCode, String networkId) {
        AsyncTask<Void, Void, DataService.ErrorCode> RegisterDeviceTask = new AsyncTask<Void, Void, DataService.ErrorCode>() {
            String hardwareId;
            String deviceName;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is indeterminate (the final true), and the line below makes
                // it non-cancelable, so the user waits for the outcome.
                ringProgressDialog = ProgressDialog.show(CloudServerActivity.this, getString(R.string.msg_please_wait),
                        getString(R.string.msg_registration_waiting), true);
                ringProgressDialog.setCancelable(false); // Can not cancel by user

                // Both values are read on the UI thread before doInBackground runs and are kept as
                // fields of the task.
                hardwareId = Settings.Secure.getString(CloudServerActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceName = Build.MANUFACTURER + " " + Build.MODEL; // e.g. "Samsung S5"
            }

            @Override
            protected DataService.ErrorCode doInBackground(Void... voids) {
                try {
                    // This uses the same five-argument RegisterDevice shape as
                    // StandardServerActivity. The user name and password hash slots are null here;
                    // the code, network ID and "manufacturer model" name are filled in.
                    new CloudDataService(hardwareId).RegisterDevice(deviceRegistrationCode, null, null, networkId, deviceName);
                    return DataService.ErrorCode.OK;
                } catch (DataService.NCheckAPIException e) {
                    // Only NCheckAPIException is turned into an error code for onPostExecute.
                    return e.getErrorCode();
                }
            }

            @Override
            protected void onPostExecute(DataService.ErrorCode errCode) {
                super.onPostExecute(errCode);
                // The dialog is dismissed first on every outcome.
                ringProgressDialog.dismiss();
                if (errCode == DataService.ErrorCode.OK) {
                    Toast.makeText(CloudServerActivity.this, R.string.toast_msg_successfully_registered, Toast.LENGTH_LONG)
                            .show();
                    // Report successful registration to the caller
                    setResult(Activity.RESULT_OK);
                    // Finishing with RESULT_OK lets ServerOptionsActivity finish in turn.
                    CloudServerActivity.this.finish();
                } else if (!handleConnectionError(errCode) && !handleInvalidServerResponseError(errCode)) {
                    // This runs only when neither shared handler matched: the && chain stops at
                    // the first handler that returns true and shows its toast.
                    Logger.log(LOG_TAG, "RegisterDevice" + errCode.name());
                    // Each known rejection gets its own message; EXPIRED_REGISTRATION_CODE reuses
                    // the generic registration error text, and any other code falls to default.
                    switch (errCode) {
                        case INVALID_REGISTRATION_CODE:
                            Toast.makeText(CloudServerActivity.this, R.string.msg_device_registration_error_invalid_device_code,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case EXPIRED_REGISTRATION_CODE:
                            Toast.makeText(CloudServerActivity.this, R.string.msg_device_registration_error,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case CUSTOMER_BLOCKED:
                            Toast.makeText(CloudServerActivity.this, R.string.msg_customer_account_is_restricted,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case ATTENDANCE_BLOCKED:
                            Toast.makeText(CloudServerActivity.this, getString(R.string.msg_operation_is_restricted),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case INVALID_DATA:
                            Toast.makeText(CloudServerActivity.this, R.string.msg_server_did_not_accept_enrolled_data,
                                    Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(CloudServerActivity.this, R.string.toast_msg_device_registration_failed,
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        RegisterDeviceTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // This is the only request code handled; any other code is ignored.
            case RuntimePermissionsUtil.REQUEST_READ_PHONE_STATE: // phone state permission request
                if (RuntimePermissionsUtil.checkPermissionsAllowed(grantResults)) {
                    // A grant repeats the whole attempt, re-reading the code field; getNetworkID
                    // now passes the permission check.
                    performDeviceRegistration();
                    return;
                } else if (RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission(this, permissions)) {
                    // The dialog points the user to system settings, since the system will not
                    // show the request again. A plain denial ends with no message.
                    RuntimePermissionsUtil.showEnablePermissionFromSettingsDialog(this, getString(R.string.enable_permissions_from_settings_dialog_message));
                }
        }
    }

    /**
     * Returns true and shows a toast only for CONNECTION_FAILED; the caller uses false to keep
     * looking for a handler.
     */
    private boolean handleConnectionError(DataService.ErrorCode errCode) {
        boolean isConnectionErrorHandled = false;
        if (errCode == DataService.ErrorCode.CONNECTION_FAILED) {
            isConnectionErrorHandled = true;
            Toast.makeText(this, getString(R.string.msg_server_connectivity_failed), Toast.LENGTH_LONG).show();
        }
        return isConnectionErrorHandled;
    }

    /**
     * Same pattern for INVALID_SERVER_RESPONSE.
     */
    private boolean handleInvalidServerResponseError(DataService.ErrorCode errCode) {
        boolean isInvalidServerResponseErrorHandled = false;
        if (errCode == DataService.ErrorCode.INVALID_SERVER_RESPONSE) {
            isInvalidServerResponseErrorHandled = true;
            Toast.makeText(this, getString(R.string.msg_invalid_server_response), Toast.LENGTH_LONG).show();
        }
        return isInvalidServerResponseErrorHandled;
    }
}
