/*
 * Helps activities with Android runtime permissions. It defines request codes, checks grant
 * results, asks the system for permissions and detects permissions that the system will no longer
 * prompt for. For those, it shows a settings dialog whose OK button opens the app's details screen
 * and whose Cancel button finishes the activity. A single static dialog reference keeps the
 * settings dialog from being stacked while one is already showing.
 */
package com.pelnenor.ncheck_personal.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnenor.ncheck_personal.R;

public class RuntimePermissionsUtil {

	/**
	 * The request codes are echoed back in onRequestPermissionsResult so the caller can tell which
	 * request finished.
	 */
	public final static int REQUEST_UPDATE_FUSED_LOCATION = 1;
	public final static int REQUEST_LOCATION_UPDATES = 2;
	public final static int REQUEST_READ_PHONE_STATE = 3;
	public final static int REQUEST_CAMERA = 4;
	public final static int REQUEST_BOTH_CAMERA_AND_LOCATION_UPDATES = 5;
	public final static int REQUEST_WRITE_EXTERNAL_STORAGE = 6;
	public final static int REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE = 7;
	
	private static AlertDialog alertDialog;

	/**
	 * Returns true only when the array is non-empty and every entry is PERMISSION_GRANTED. For
	 * example, {GRANTED, DENIED} gives a count of 1 out of 2, so the result is false.
	 */
	public static boolean checkPermissionsAllowed(int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0) {
			int approvedPermissionCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					approvedPermissionCount++;
				}
			}
			if (approvedPermissionCount > 0 && approvedPermissionCount == grantResults.length) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if at least one permission is not granted and the system offers no rationale
	 * for it. Besides "do not ask again", that also holds for a permission that has never been
	 * requested.
	 */
	public static boolean checkUserSelectDoNotAskAgainPermission(Activity context, String[] permissions) {
		if (permissions.length > 0) {
			int doNOtAskApprovedPermissionCount = 0;
			for (String permission : permissions) {			
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
						&& !ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
					doNOtAskApprovedPermissionCount++;
				}
			}
			if (doNOtAskApprovedPermissionCount > 0) {
				return true;
			}
		}
		return false;
	}

	public static void requestAppPermissions(Activity context, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(context, permissions, requestCode);
	}

	/**
	 * Once User selects do not ask again option, and then, if you use requestPermissions API, system won’t do anything and just set callback result to PackageManager.PERMISSION_DENIED.
	 * App should handle this case by displaying a message to user to  enable the permission from settings.
	 * @param context
	 * @param message
	 */
	public static void showEnablePermissionFromSettingsDialog(final Activity context, String message) {
		// A new dialog is built only when none exists or the previous one is no longer showing, so
		// repeated calls do not open duplicates.
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View promptView = layoutInflater.inflate(R.layout.request_permission_rationale_dialog, null);
			dialog.setView(promptView);
			alertDialog = dialog.create();
			alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			((TextView) promptView.findViewById(R.id.dialogTitle)).setText(context.getString(R.string.enable_permissions_from_settings_dialog_title));
			((TextView) promptView.findViewById(R.id.dialogMessage)).setText(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.msg_ok),
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							// Opens this app's details page in system settings, identified by a
							// package: URI, where the user can grant the permission by hand.
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); 
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("package:" + context.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen from
							// staying in the back stack or in the recent-apps list after the user
							// leaves it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
							context.startActivity(intent);
							alertDialog.cancel();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.msg_cancel),
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.cancel();
							// Declining ends the calling activity, since it cannot go on without
							// the permission.
							context.finish();
						}
					});
			// With back-press and outside-touch cancel disabled, the user has to pick OK or
			// Cancel.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}
}
