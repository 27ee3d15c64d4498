/*
 * Shows one user's check-in and check-out records for a chosen date as a table, defaulting to
 * today. A date picker stores the chosen day and reloads. populateAttendanceData fetches records
 * on a background AsyncTask from the server type held in SettingsUtil, then either renders them
 * with initialiseDataTable or reports the error code through the handle* methods and toasts.
 * updateUIBottom shows a persistent Snackbar for network or device problems. On a standard server
 * that Snackbar offers a refresh, which runs updateUserDeviceStatus and then reloads the data. The
 * shared isUpdatingUserData flag tells updateUIBottom whether a refresh is in progress.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheck_personal.dataService.network.CloudDataService;
import com.pelnenor.ncheck_personal.dataService.network.StandardDataService;
import com.pelnenor.ncheck_personal.dataService.util.DateUtil;
import com.pelnenor.ncheck_personal.ui.util.NetworkUtil;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.ui.util.TaskStatusCommonCode;
import com.pelnenor.ncheck_personal.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceDetailsActivity extends AppCompatActivity
{
	private static final String LOG_TAG = AttendanceDetailsActivity.class.getSimpleName();

	private static final String TABLE_TITLE_PREFIX = "Time sheet for ";

	private static final int ROWS_PER_PAGE = 100;

	private Snackbar snackbar;
	private CoordinatorLayout coordinatorLayout;

	private TableLayout tableLayout;
	private EditText etDate;
	private TextView tvTableTitle;
	private TextView tvErrorMessage;

	/**
	 * Colour for positive statuses such as "Valid" and "Checked in"; negative ones use Color.RED.
	 */
	private int darkGreen = Color.parseColor("#076D42");

	// Selected Date
	private int yearDp, monthDp, dayDp;

	private long userId = -1;
	private long taskId = -1;

	/**
	 * Device identifier passed to whichever DataService GetRegisteredServer builds.
	 */
	private String deviceCode;

	/**
	 * True while a refresh started from the Snackbar is running; updateUIBottom then shows the
	 * "retrieving" message and offers no refresh action.
	 */
	private boolean isUpdatingUserData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_details);

		// Concatenating "" always yields a String, turning a null lookup into the text "null".
		deviceCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "";

		// Runs before anything below reads SettingsUtil, including GetRegisteredServer and
		// updateUIBottom.
		SettingsUtil.initialize(AttendanceDetailsActivity.this);

		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		tableLayout = findViewById(R.id.table_attendance_details);
		etDate = findViewById(R.id.et_date_picker);
		tvTableTitle = findViewById(R.id.tv_table_title);
		tvErrorMessage = findViewById(R.id.tv_error_message);

		// Calendar.MONTH is zero-based, so the month is stored raw and shown as monthDp + 1; for
		// example, March is stored as 2 and shown as "/3/".
		Calendar cAttendance = Calendar.getInstance();
		yearDp = cAttendance.get(Calendar.YEAR);
		monthDp = cAttendance.get(Calendar.MONTH);
		dayDp = cAttendance.get(Calendar.DAY_OF_MONTH);

		tvTableTitle.setText(TABLE_TITLE_PREFIX + dayDp + "/" + (monthDp + 1) + "/" + yearDp);
		etDate.setText(dayDp + "/" + (monthDp + 1) + "/" + yearDp);

		/**
		 * Date Picker Init
		 */
		etDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				// The dialog opens on the last selected date and hands back a zero-based month,
				// stored as-is so it can go straight back into Calendar and the dialog.
				new DatePickerDialog(AttendanceDetailsActivity.this, new DatePickerDialog.OnDateSetListener()
				{

					@Override
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
					{
						etDate.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
						tvTableTitle.setText(TABLE_TITLE_PREFIX + selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
						yearDp = selectedYear;
						monthDp = selectedMonth;
						dayDp = selectedDay;

						Log.d(LOG_TAG, "Date: " + dayDp + "/" + (monthDp + 1) + "/" + yearDp);

						populateAttendanceData();
					}
				}, yearDp, monthDp, dayDp).show();
			}
		});

		// populateAttendanceData clears this flag synchronously before returning, so the
		// updateUIBottom call below sees it as false.
		isUpdatingUserData = true;

		populateAttendanceData();

		// Runs before the background fetch completes; onPostExecute calls it again with the final
		// state.
		updateUIBottom();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		Log.d(LOG_TAG, "Finish attendance details activity");
	}

	/**
	 * Builds a StandardDataService or CloudDataService for the connected server type. Any other
	 * type yields null, which populateAttendanceData reports as a device registration error.
	 */
	private DataService GetRegisteredServer()
	{
		DataService dataService = null;
		ServerType currentServerType = SettingsUtil.getConnectedServer();
		if (currentServerType == ServerType.StandardServer)
		{
			dataService = new StandardDataService(deviceCode);
		}

		if (currentServerType == ServerType.CloudServer)
		{
			dataService = new CloudDataService(deviceCode);
		}

		return dataService;
	}

	private void populateAttendanceData()
	{
		isUpdatingUserData = false;

		new AsyncTask<Void, Void, List<EventLogReturnValue>>()
		{
			// Written on the background thread and read in onPostExecute on the UI thread; they
			// describe why the result is null.
			DataService.ErrorCode errCode = DataService.ErrorCode.OK;
			String errMessage = null;
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Indeterminate and not cancelable; onPostExecute dismisses it on both the success
				// and the error path.
				progressDialog = ProgressDialog.show(
						AttendanceDetailsActivity.this,
						getString(R.string.msg_please_wait),
						getString(R.string.msg_populating_data),
						true, false);
			}

			@Override
			protected List<EventLogReturnValue> doInBackground(Void... params)
			{
				Date selectedDate = null;
				// Starts from the current instant and replaces only the date fields, so the time
				// of day stays at now.
				Calendar cAttendance = Calendar.getInstance();
				cAttendance.set(Calendar.DAY_OF_MONTH, dayDp);
				cAttendance.set(Calendar.MONTH, monthDp);
				cAttendance.set(Calendar.YEAR, yearDp);
				selectedDate = cAttendance.getTime();
				DataService dataService = GetRegisteredServer();
				if (dataService != null)
				{
					try
					{
						return dataService.RetrieveUserRecords(false, false, selectedDate, -1, -1);
					}
					catch (DataService.NCheckAPIException e)
					{
						errCode = e.getErrorCode();
						errMessage = e.getMessage();
						return null;
					}
				}
				else
				{
					// Mapping a missing service to this code lets handleAuthenticationError show
					// the registration toast.
					errCode = DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA;
					errMessage = "Device registration error.";
					return null;
				}
			}

			@Override
			protected void onPostExecute(final List<EventLogReturnValue> result)
			{
				super.onPostExecute(result);
				// A non-null but empty list still goes to initialiseDataTable, which shows the "no
				// records" message.
				if (result != null)
				{
					initialiseDataTable(result);
				}
				else if (!handleConnectionError(errCode)
						&& !handleAuthenticationError(errCode)
						&& !handleInvalidServerResponseError(errCode))
				{
					// Reached only when none of the three handlers claimed errCode; each returns
					// true after showing its own toast, and the && chain stops at the first match.
					Logger.log(LOG_TAG, "populateAttendanceData: " + errCode);
					switch (errCode)
					{
					case USER_NOT_FOUND:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
						break;
					case DEVICE_DISABLED:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_user_device_is_blocked), Toast.LENGTH_LONG).show();
						break;
					case DEVICE_NOT_REGISTERED:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
						break;
					case SERVER_ERROR:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_server_unknown_error), Toast.LENGTH_LONG).show();
						break;
					case INVALID_DATA:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_server_did_not_accept_enrolled_data), Toast.LENGTH_LONG).show();
						break;
					case UNKNOWN:
						Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(AttendanceDetailsActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
				}

				// Dismissed after either outcome, then the Snackbar is re-evaluated for the
				// current network and device state.
				progressDialog.dismiss();
				updateUIBottom();
			}
		}.execute();
	}

	/**
	 * Asks the server whether the user is blocked. If no exception occurs it reloads the
	 * attendance data; otherwise it reports the error the same way as populateAttendanceData.
	 */
	private void updateUserDeviceStatus()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			DataService.ErrorCode errCode = DataService.ErrorCode.OK;
			String errMessage = null;

			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					return GetRegisteredServer().IsUserBlocked();
				}
				catch (DataService.NCheckAPIException e)
				{
					e.printStackTrace();
					errCode = e.getErrorCode();
					errMessage = e.getMessage();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Boolean isDeviceBlocked)
			{
				super.onPostExecute(isDeviceBlocked);
				// Success is judged by errCode rather than by the result, because only the catch
				// block changes it from OK.
				if (errCode != DataService.ErrorCode.OK)
				{
					if (!handleConnectionError(errCode)
							&& !handleAuthenticationError(errCode)
							&& !handleInvalidServerResponseError(errCode))
					{
						Logger.log(LOG_TAG, "updateUserDeviceStatus Error code: " + errCode);
						switch (errCode)
						{
						case USER_NOT_FOUND:
							Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
							break;
						case DEVICE_DISABLED:
							Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_user_device_is_blocked), Toast.LENGTH_LONG).show();
							break;
						case DEVICE_NOT_REGISTERED:
							Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
							break;
						case SERVER_ERROR:
							Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_server_unknown_error), Toast.LENGTH_LONG).show();
							break;
						case UNKNOWN:
							Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
							break;
						default:
							Toast.makeText(AttendanceDetailsActivity.this, errMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					populateAttendanceData();
				}

				// Clears the flag set by the Snackbar's refresh action so that updateUIBottom
				// drops the "retrieving" message.
				isUpdatingUserData = false;
				updateUIBottom();
			}
		}.execute();
	}

	/**
	 * Rebuilds the table from scratch: old rows are removed, then a header and one row per event
	 * are added. A null or empty list clears the table and shows the message text instead.
	 */
	private void initialiseDataTable(List<EventLogReturnValue> EventLogViewList)
	{
		if (EventLogViewList != null && EventLogViewList.size() > 0)
		{
			tvErrorMessage.setVisibility(View.GONE);
			tableLayout.removeAllViews();

			/**
			 * Header row
			 */
			TableRow trHead = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.attendance_details_table_row, null);
			TextView tvHeadTimestamp = trHead.findViewById(R.id.tv_row_timestamp);
			TextView tvHeadAction = trHead.findViewById(R.id.tv_row_action);
			TextView tvHeadStatus = trHead.findViewById(R.id.tv_row_status);
			tvHeadTimestamp.setTextColor(Color.BLACK);
			tvHeadAction.setTextColor(Color.BLACK);
			tvHeadStatus.setTextColor(Color.BLACK);
			tvHeadTimestamp.setText("Timestamp");
			tvHeadAction.setText("Action");
			tvHeadStatus.setText("Status");
			tableLayout.addView(trHead);

			for (int i = 0; i < EventLogViewList.size(); i++)
			{
				Log.d(LOG_TAG, "Size of EventLogViewList: " + EventLogViewList.size());

				EventLogReturnValue eventLogReturnValue = EventLogViewList.get(i);

				TableRow trTableRow = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.attendance_details_table_row, null);
				TextView tvTimestamp = trTableRow.findViewById(R.id.tv_row_timestamp);
				TextView tvAction = trTableRow.findViewById(R.id.tv_row_action);
				tvAction.setTextColor(Color.BLACK);
				TextView tvStatus = trTableRow.findViewById(R.id.tv_row_status);
				tvTimestamp.setText(DateUtil.time_only_format.format(eventLogReturnValue.getTimeStamp()));
				tvTimestamp.setTextColor(Color.BLACK);

				// Status is derived differently per server type. Standard servers use the
				// neighbouring event-log links; any other type relies only on the task instance
				// status.
				if (SettingsUtil.getConnectedServer() == ServerType.StandardServer)
				{
					// Event id 1 is a check-in
					if (eventLogReturnValue.getEventId() == 1L)
					{
						tvAction.setText("Check-in");
						// A check-in with a following event is complete; for example, a next id of
						// 57 gives "Valid". With -1, "Checked in" is shown if the task is still
						// checked in, otherwise "Missing Check-out".
						if (eventLogReturnValue.getNextEventLogId() >= 0)
						{
							tvStatus.setText("Valid");
							tvStatus.setTextColor(darkGreen);
						}
						else
						{
							if (eventLogReturnValue.getTaskInstanceStatus() == TaskStatusCommonCode.CheckedIn)
							{
								tvStatus.setText("Checked in");
								tvStatus.setTextColor(darkGreen);
							}
							else
							{
								tvStatus.setTextColor(Color.RED);
								tvStatus.setText("Missing Check-out");
							}
						}
					}
					else
					{

						// Every event id other than 1 is labelled a check-out.
						tvAction.setText("Check-out");

						// A check-out is valid only when it links back to an earlier event log (id
						// >= 0).
						if (eventLogReturnValue.getPreviousEventLogId() >= 0)
						{

							tvStatus.setText("Valid");
							tvStatus.setTextColor(darkGreen);
						}
						else
						{
							tvStatus.setTextColor(Color.RED);
							tvStatus.setText("Missing Check-in");
						}
					}

					// Evaluated after the action-specific checks, so "Deleted" replaces whatever
					// status text and colour were set above.
					if (eventLogReturnValue.getTaskInstanceStatus() == TaskStatusCommonCode.Deleted)
					{
						tvStatus.setTextColor(Color.RED);
						tvStatus.setText("Deleted");
					}

					Log.d(LOG_TAG, "EventLogID: " + eventLogReturnValue.getPreviousEventLogId());
				}
				else
				{
					if (eventLogReturnValue.getEventId() == 1L)
					{
						tvAction.setText("Check-in");
					}
					else
					{
						tvAction.setText("Check-out");
					}

					if (eventLogReturnValue.getTaskInstanceStatus() == TaskStatusCommonCode.VALID)
					{
						tvStatus.setText("Valid");
						tvStatus.setTextColor(darkGreen);
					}
					else if (eventLogReturnValue.getTaskInstanceStatus() == TaskStatusCommonCode.MISSING_CHECKIN)
					{
						tvStatus.setTextColor(Color.RED);
						tvStatus.setText("Missing Check-in");
					}
					else
					{
						tvStatus.setTextColor(Color.RED);
						tvStatus.setText("Missing Check-out");
					}
				}

				tableLayout.addView(trTableRow);
			}
		}
		else
		{
			Log.d(LOG_TAG, "Starting populate data failed. getUserEvents is failed.");
			tableLayout.removeAllViews();
			tvErrorMessage.setVisibility(View.VISIBLE);
			tvErrorMessage.setText("Event records are not available for selected date.");
		}
	}

	/**
	 * Each handle* method returns true only after showing its toast, so callers can chain them
	 * with && and stop at the first one that matches.
	 */
	private boolean handleConnectionError(DataService.ErrorCode errCode)
	{
		boolean valueToReturn = false;
		if (errCode == DataService.ErrorCode.CONNECTION_FAILED)
		{
			Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_server_connectivity_failed), Toast.LENGTH_LONG).show();
			valueToReturn = true;
		}
		return valueToReturn;
	}

	private boolean handleAuthenticationError(DataService.ErrorCode errCode)
	{
		boolean valueToReturn = false;
		// Both codes share the registration toast; the first is also the code used when no
		// DataService could be built.
		if (errCode == DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA
				|| errCode == DataService.ErrorCode.AUTHENTICATION_FAILED)
		{
			Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_device_registration_error), Toast.LENGTH_LONG).show();
			valueToReturn = true;
		}
		return valueToReturn;
	}

	private boolean handleInvalidServerResponseError(DataService.ErrorCode errCode)
	{
		boolean valueToReturn = false;
		if (errCode == DataService.ErrorCode.INVALID_SERVER_RESPONSE)
		{
			Toast.makeText(AttendanceDetailsActivity.this, getString(R.string.msg_invalid_server_response), Toast.LENGTH_LONG).show();
			valueToReturn = true;
		}
		return valueToReturn;
	}

	/**
	 * Any existing Snackbar is dismissed first, so at most one is visible and it disappears once
	 * no problem remains. Conditions are checked in priority order (no network, refresh in
	 * progress, device not found, device not activated), and the first match sets the message.
	 */
	private void updateUIBottom()
	{
		if (snackbar != null)
			snackbar.dismiss();

		boolean isServerError = false;
		String errorMessage = null;

		if (!NetworkUtil.IsNetworkFound(AttendanceDetailsActivity.this))
		{
			isServerError = true;
			errorMessage = getString(R.string.toast_msg_check_camera_connection_is_on);
		}
		else if (isUpdatingUserData)
		{
			isServerError = true;
			errorMessage = getString(R.string.msg_retrieving_user_data);
		}
		else if (!SettingsUtil.isDeviceFound())
		{
			isServerError = true;
			errorMessage = getString(R.string.msg_user_device_not_registered);
		}
		else if (!SettingsUtil.isDeviceActivated())
		{
			isServerError = true;
			errorMessage = getString(R.string.msg_user_device_is_blocked);
		}

		if (isServerError)
		{
			// LENGTH_INDEFINITE keeps it on screen until the next updateUIBottom call dismisses
			// it.
			snackbar = Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE);
			// During a refresh the Snackbar gets neither an action nor styling, so a second
			// refresh cannot be started.
			if (!isUpdatingUserData)
			{
				// Only standard servers get the refresh action; the centred yellow text below
				// applies to both server types.
				if (SettingsUtil.getConnectedServer() == ServerType.StandardServer)
					snackbar.setAction(getString(R.string.refresh), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The flag is set before redrawing so the Snackbar switches to the
							// "retrieving" message without an action; updateUserDeviceStatus
							// clears it when done.
							isUpdatingUserData = true;
							updateUIBottom();
							updateUserDeviceStatus();
						}
					});
				// snackbar_text is the id of the Snackbar's message TextView in the design support
				// library.
				TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
				snackBarText.setGravity(Gravity.CENTER_HORIZONTAL);
				snackBarText.setTextColor(Color.YELLOW);
			}
			snackbar.show();
		}
	}
}
