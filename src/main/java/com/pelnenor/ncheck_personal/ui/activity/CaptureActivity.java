/*
 * Runs the face-capture attendance screen. A camera preview is drawn on a TextureView, and the
 * capture button takes a JPEG. That shot is rotated and face-cropped, checked against the user's
 * restricted locations, and sent as an event to the registered DataService. Location comes from
 * the fused provider after the Play services and location settings checks pass; each fix
 * overwrites shared static coordinates and a reverse-geocoded address that the upload reads later.
 * onResume runs setup in a fixed order (resolve the server, start location, fetch restrictions and
 * the profile picture, refresh the bottom bar, reopen the camera), and onPause undoes the camera
 * and location parts. Background work runs in AsyncTasks and threads and hands its results back
 * through fields such as geoLocations, photoString, faceImage and the location flags.
 */
package com.pelnenor.ncheck_personal.ui.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.DataService;
import com.pelnenor.ncheck_personal.dataService.ServerType;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.network.CloudDataService;
import com.pelnenor.ncheck_personal.dataService.network.StandardDataService;
import com.pelnenor.ncheck_personal.logic.DeviceManager;
import com.pelnenor.ncheck_personal.ui.receiver.NetworkChangeReceiver;
import com.pelnenor.ncheck_personal.ui.util.BitmapUtil;
import com.pelnenor.ncheck_personal.ui.util.FaceCropUtil;
import com.pelnenor.ncheck_personal.ui.util.MockLocationUtils;
import com.pelnenor.ncheck_personal.ui.util.NetworkUtil;
import com.pelnenor.ncheck_personal.ui.util.SettingsUtil;
import com.pelnenor.ncheck_personal.ui.view.ResultAlert;
import com.pelnenor.ncheck_personal.util.Logger;
import com.pelnenor.ncheck_personal.util.RuntimePermissionsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings( "deprecation" )
public class CaptureActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, Camera.PictureCallback {
	/**
	 * Request code for the login screen opened by loginToServer and gotoDeviceReregister.
	 * onActivityResult finishes the activity when that screen is cancelled and no settings were
	 * saved.
	 */
	private static final int SERVER_CONFIGURATION_ACTIVITY = 123;
	/**
	 * savePhoto writes the captured face here as a PNG, and showResults passes the same path under
	 * IMAGE_URL. Each capture overwrites the previous file.
	 */
	private static final String IMAGE_PATH = String.format( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES )
			+ "/temp.jpg" );
	private static final int CAPTURE = 1;
	private static final int SENT = 2;
	private static final int RESULT = 3;
	private static final String LOG_TAG = CaptureActivity.class.getSimpleName();
	protected static final String TAG = CaptureActivity.class.getSimpleName();


	/**
	 * Subtracted from the display height in getLayoutParameters when the preview is sized to fit
	 * the screen.
	 */
	private static        int     actionBarHeight = 0;
	/**
	 * Coordinates of the latest fix, shared statically with the geocoding thread and the upload
	 * task. The value -1 marks "no fix", and onStop restores it.
	 */
	private static        double  alt             = -1;
	private static        double  lat             = -1;
	private static        double  lon             = -1;
	/**
	 * Reverse-geocoded text of the latest fix, written by the geocoding thread and sent with the
	 * event. It keeps its previous value when geocoding fails or returns no result.
	 */
	private static        String  address         = "";
	/**
	 * Bundle keys that showResults fills for the ResultAlert dialog.
	 */
	public static final  String                  EVENT_ID                      = "event id";
	public static final  String                  USER_NAME                     = "user name";
	public static final  String                  TIMESTAMP                     = "timestamp";
	public static final  String                  WORKED_HOURS                  = "worked hours";
	public static final  String                  PHOTO_STRING                  = "photo string";
	public static final  String                  IMAGE_URL                     = "image url";
	public static final  int                     CAPTURE_FOR_SENDING           = 0;
	/**
	 * Outcome codes of calculateNearestGeoLocation: the device is inside a radius; the nearest
	 * location allows a bypass; or the nearest location forbids one.
	 */
	public static final  int                     VALID_GEO_LOCATION_FOUND      = 0;
	public static final  int                     NEAREST_GEO_LOCATION_FOUND    = 1;
	public static final  int                     NEAREST_GEO_LOCATION_FOUND_WITHOUT_BYPASS = 2;
	/**
	 * Maximum age, in seconds, that mCurrentLocation may have when the shutter fires. For example,
	 * a fix taken 360 s before capture exceeds 300, so the user must wait for a fresh fix.
	 */
	public static final  int                     WAITING_TIME_PERIOD_FOR_LOCATION_UPDATE   = 300;
	/**
	 * Holds the captured image, first rotated by onPictureTaken, then face-cropped by
	 * launchWaitingDialog. savePhoto recycles it during the upload, so it must not be drawn or
	 * encoded after makeUserAttendanceEvent starts.
	 */
	public               Bitmap                  faceImage;
	protected            Location                mCurrentLocation                          ;
	Handler updateBarHandler;
	/**
	 * Area threshold of 307200 pixels used by getBestPreviewSize. Preview sizes smaller than this
	 * are kept only as fallbacks.
	 */
	private static final int MAXIMUM_RESOLUTION = 640 * 480;
	private static final SimpleDateFormat sdf   = new SimpleDateFormat( "MMM dd, yyyy HH:mm");
	/**
	 * Mean Earth radius in meters; because of it, calculateDistance returns meters.
	 */
	private static final int               EARTH_RADIUS = 6371000;
	long              locTime      = -1;
	private              String            resulDetailText;
	/**
	 * Whether the open camera faces the user. getCamera and switchCurrentCamera set it, and it
	 * changes the rotation math in setCameraParameters and onPictureTaken.
	 */
	private boolean isFrontCamera = true;
	/**
	 * Base64 photo shown in the result dialog. It comes from getProfilePicture or from the event
	 * response, and onResume clears it.
	 */
	private              String            photoString;
	Bitmap            bitmap = null;
	private LinearLayout userInfoLayout        ;
	private TextView     userInfoTextView      ;
	private TextView     userInfoMoreTextView  ;
	private ImageView    gpsBlinkAnimationView ;
	private ImageView    userEventStatusView   ;
	/**
	 * True while restricted locations are being fetched. While it is set and geoLocations is null,
	 * updateUIBottom hides the capture button and shows a retrieving message.
	 */
	private boolean      isUpdatingUserData=false;
	private CoordinatorLayout  coordinatorLayout    ;
	private Snackbar           snackbar             ;
	private Snackbar           locationPermissionWarningSnackbar;
	private FloatingActionButton btnCapture         ;
	private String               ServerURL;
	private String               deviceCode;
	/**
	 * Wall-clock time of the shutter, compared with the fix time to judge whether the fix is too
	 * old.
	 */
	private long mCurrentTime;
	private TextureView   myTexture;
	private Camera        mCamera;
	private Camera.CameraInfo    mCameraInfo;
	private Camera.PictureCallback mPicture;
	private MediaPlayer     mPlayer;
	private String          bypassDialogMessage;
	private String          bypassDialogTittle;
	private int             imageRotation;
	private int             camID;
	/**
	 * Degrees of preview rotation, computed in setCameraParameters and reused by onPictureTaken to
	 * turn the JPEG upright.
	 */
	private int cameraOrientation;
	private int NUMBER_OF_FACES = 10;
	private FaceDetector faceDetector;
	/**
	 * Server client chosen by updateRegisteredServer. Null means no registration, and onResume
	 * then opens the login screen instead of starting capture.
	 */
	public              DataService     registeredServer = null;
	private Button                      capture, switchCamera;
	private int mOrientation;
	private Geocoder                    geoCoder  ;
	protected LocationRequest             mLocationRequest;
	/**
	 * These three flags are polled by showUserLocationUpdateDialog. mEnableGPS is set by the
	 * settings check, mRequestingLocationUpdatesSuccessful when the update request is accepted,
	 * and mCurrentLocationUpdated when a fix arrives after that request.
	 */
	private boolean                     mEnableGPS;
	private boolean                     mCurrentLocationUpdated;
	private boolean                     mRequestingLocationUpdatesSuccessful;
	private LocationCallback            mLocationCallback;
	private LocationManager             locationManager;
	protected LocationSettingsRequest      mLocationSettingsRequest;
	/**
	 * Restricted locations returned by the server. Null means not loaded yet or the load failed.
	 * An empty list means the user has no restriction, so events are sent without a position
	 * check.
	 */
	private List< GeoLocation >         geoLocations = null;
	private AnimationDrawable           gpsBlinkAnimation                        ;
	/**
	 * Progress dialog opened for each capture. Whichever path ends the attempt dismisses it: the
	 * upload result, a refusal, a cancel or a location failure.
	 */
	private ProgressDialog              ringProgressDialog                       ;
	/**
	 * Set when the user refused a permission and the platform reports that further prompts are
	 * blocked. Later checks then show a hint to enable the permission in settings instead of
	 * calling requestPermissions again.
	 */
	private boolean                     userSelectDoNotAskAgainPermissionCamera  ;
	private boolean                     userSelectDoNotAskAgainPermissionLocation;

	/**
	 * Result of the mock-location check on the latest fix. When it is set, makeUserAttendanceEvent
	 * adds a warning to the text sent with the event.
	 */
	private boolean                     isPossibleFakeLocationFound              ;


	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS         = 20000;

	/**
	 * Request codes that come back to onActivityResult from the Play services error dialog and
	 * from the location settings resolution dialog.
	 */
	private static final   int GOOGLE_PLAY_SERVICE_AVAILABILITY_REQUEST = 200;
	private static final   int REQUEST_CHECK_SETTINGS                   = 300;

	/**
	 * Builds the request that both buildLocationSettingsRequest and startLocationUpdates read, so
	 * this must run before either of them.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();

		// Sets the desired interval for active location updates. This interval is
		// inexact. You may not receive updates at all if no location sources are available, or
		// you may receive them slower than requested. You may also receive updates faster than
		// requested if other applications are requesting location at a faster interval.
		mLocationRequest.setInterval( UPDATE_INTERVAL_IN_MILLISECONDS );

		// Sets the fastest rate for active location updates. This interval is exact, and your
		// application will never receive updates faster than this value.
		mLocationRequest.setFastestInterval( FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS );

		// High accuracy asks for GPS-grade fixes, which is why the settings check below may ask
		// the user to change the location mode.
		mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
	}

	/**
	 * Wraps the current mLocationRequest so checkLocationSettings can ask whether the device
	 * settings can satisfy it. createLocationRequest must have run first.
	 */
	protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest( mLocationRequest );
		mLocationSettingsRequest = builder.build();
	}

	/**
	 * Entry point of location setup, also posted to the main thread from a background task in
	 * showUserLocationUpdateDialog. If Play services is missing but fixable, the platform dialog
	 * opens with GOOGLE_PLAY_SERVICE_AVAILABILITY_REQUEST, and onActivityResult repeats the three
	 * steps on success. An unfixable state only shows a toast, and location stays off.
	 */
	private void handleLocationProvider() {

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int                   resultCode      = apiAvailability.isGooglePlayServicesAvailable( this );
		if( resultCode != ConnectionResult.SUCCESS ) {
			if( apiAvailability.isUserResolvableError( resultCode ) ) {
				try {
					Dialog errorDialog = apiAvailability.getErrorDialog( this, resultCode, GOOGLE_PLAY_SERVICE_AVAILABILITY_REQUEST, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel( DialogInterface dialog ) {
							Log.i( TAG, "Google Play Service install/update canceled" );
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_google_play_service_install_update_cancelled ), Toast.LENGTH_LONG ).show();
						}
					} );
					// With cancelable set to false, the back key cannot close the dialog, so the
					// user has to choose one of its actions.
					errorDialog.setCancelable( false );
					errorDialog.show();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText( this, getString( R.string.msg_google_play_service_failed ), Toast.LENGTH_LONG ).show();
			}
		} else {
			//First step
			createLocationRequest();
			//Second Step
			buildLocationSettingsRequest();
			//Third Steps
			checkLocationSettings();
		}
	}

	/**
	 * The answer arrives asynchronously on the completion listener, so mEnableGPS is not yet
	 * updated when this method returns; the wait loop in showUserLocationUpdateDialog polls for it
	 * instead.
	 */
	protected void checkLocationSettings() {
		// The Task class has many subclasses. In order to determine what the success and
		// failure parameters will be, check the documentation for each of the calling method.

		Log.d( LOG_TAG, "NEW_LOCATION_API: checkLocationSettings()" );

		SettingsClient client = LocationServices.getSettingsClient( this );
		client.checkLocationSettings( mLocationSettingsRequest )
				.addOnCompleteListener( new OnCompleteListener< LocationSettingsResponse >() {

					@Override
					public void onComplete( @NonNull Task< LocationSettingsResponse > task ) {
						try {
							// When the check failed, getResult with ApiException.class throws that
							// exception, which sends the failure to the catch block below.
							LocationSettingsResponse response = task.getResult( ApiException.class );
							// Location settings are satisfied. Initialize location requests here.
							Log.i( TAG, "All location settings are satisfied." );
							mEnableGPS = true;
							startLocationUpdates();
						} catch( ApiException exception ) {
							// Retrieve the status code from the exception object.
							int statusCode = exception.getStatusCode();
							switch( statusCode ) {
								case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
									// Location settings are not satisfied. Show the user a dialog to
									// upgrade location settings
									Logger.log( TAG, "Location settings are not satisfied. Show the user a dialog to" + "upgrade location settings " );
									// The resolution opens a system dialog. Its answer comes back
									// in onActivityResult under REQUEST_CHECK_SETTINGS, where
									// updates start if the user agreed.
									try {
										// Cast to a resolvable exception.
										ResolvableApiException resolvable = (ResolvableApiException)exception;
										// Show the dialog by calling startResolutionForResult(), and check the
										// result in onActivityResult().
										resolvable.startResolutionForResult( CaptureActivity.this, REQUEST_CHECK_SETTINGS );
									} catch( IntentSender.SendIntentException | ClassCastException e ) {
									}
									Toast.makeText( CaptureActivity.this, R.string.msg_enable_high_accuracy_mode, Toast.LENGTH_SHORT ).show();
									break;
								case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
									// Location settings are not satisfied. However, we have no way to fix
									// the settings so we won't show the dialog.
									Logger.log( TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created." );
									Toast.makeText( CaptureActivity.this, R.string.msg_cannot_change_location_settings, Toast.LENGTH_LONG ).show();
									break;
							}
							// This line runs for every failed check, including status codes the
							// switch does not list. Location stays off until a later check
							// succeeds.
							mEnableGPS = false;

						}
					}
				} );
	}

	/**
	 * Runs on every new fix, so the yellow warning stays until a later fix is judged genuine. The
	 * flag it leaves controls whether the next upload carries the warning text.
	 */
	private void checkPossibleFakeLocationFound() {
		isPossibleFakeLocationFound = MockLocationUtils.isMockLocation( this, mCurrentLocation );
		if( isPossibleFakeLocationFound ) {
			userInfoLayout.setVisibility( View.VISIBLE );
			userInfoTextView.setText( R.string.msg_possible_fake_location_found );
			userInfoTextView.setTextColor( Color.YELLOW );
			userInfoMoreTextView.setText( R.string.msg_disable_fake_location_setting );
			userInfoMoreTextView.setTextColor( Color.YELLOW );
			gpsBlinkAnimationView.setBackgroundResource( R.drawable.ic_gps_fixed_yellow_48dp );
		} else {
			userInfoLayout.setVisibility( View.INVISIBLE );
			gpsBlinkAnimationView.setBackgroundResource( R.drawable.ic_gps_fixed_white_48dp );
		}
	}

	/**
	 * Any event type other than 1 or 2 hides the status icon.
	 */
	private void updateUserStatusView() {
		userEventStatusView.setVisibility( View.VISIBLE );
		// 1: check-in, 2: check-out
		if( SettingsUtil.getCurrentUserEventType() == 1L ) {
			userEventStatusView.setBackgroundResource( R.drawable.ic_checkin );
		} else if( SettingsUtil.getCurrentUserEventType() == 2L ) {
			userEventStatusView.setBackgroundResource( R.drawable.ic_checkout );
		} else {
			userEventStatusView.setVisibility( View.INVISIBLE );
		}
	}

	/**
	 * The blink animation starts before the permission check, so it runs even while permission is
	 * missing. The gpsBlinkAnimation set here is the object the location callback later stops.
	 * Request code 2 brings the permission answer to onRequestPermissionsResult, which calls this
	 * method again when access is granted.
	 */
	protected void startLocationUpdates() {

		Log.d( LOG_TAG, "NEW_LOCATION_API: startLocationUpdates()" );


		gpsBlinkAnimationView.setVisibility( View.VISIBLE );
		gpsBlinkAnimationView.setBackgroundResource( R.drawable.gps_blink_animation );
		gpsBlinkAnimation = (AnimationDrawable)gpsBlinkAnimationView.getBackground();
		gpsBlinkAnimation.start();


		// Permission is not granted
		if( ActivityCompat.checkSelfPermission( this, permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat
				.checkSelfPermission( this, permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			// Once further prompts are blocked, requestPermissions would show nothing, so only the
			// settings hint appears.
			if( ! userSelectDoNotAskAgainPermissionLocation ) {
				ActivityCompat.requestPermissions( this, new String[]{ permission.ACCESS_FINE_LOCATION }, RuntimePermissionsUtil.REQUEST_LOCATION_UPDATES );
			} else {
				RuntimePermissionsUtil.showEnablePermissionFromSettingsDialog( this, getString( R.string.enable_location_permissions_from_settings_dialog_message ) );
			}
		} else {
			if( locationPermissionWarningSnackbar != null ) {
				locationPermissionWarningSnackbar.dismiss();
			}
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient( this );

			// On success mCurrentLocationUpdated is cleared, so waiting code holds out for a fix
			// delivered after this request rather than an earlier one.
			mFusedLocationClient.requestLocationUpdates( mLocationRequest, mLocationCallback, null ).addOnCompleteListener( new OnCompleteListener< Void >() {
				@Override
				public void onComplete( @NonNull Task< Void > task ) {
					Log.d( LOG_TAG, "NEW_LOCATION_API: requestLocationUpdates(...)" );
					if( task.isSuccessful() ) {
						mRequestingLocationUpdatesSuccessful = true;
						mCurrentLocationUpdated = false;
					} else {
						mRequestingLocationUpdatesSuccessful = false;
					}
				}
			} );
		}

	}

	/**
	 * Shows an indefinite bar whose OK action opens this app's page in system settings, where
	 * location permission can be granted by hand.
	 */
	private void showLocationPermissionWarningSnackbar() {
		locationPermissionWarningSnackbar = Snackbar.make( coordinatorLayout, getString( R.string.enable_location_permissions_from_settings_dialog_message ), Snackbar.LENGTH_INDEFINITE );
		TextView textView = locationPermissionWarningSnackbar.getView().findViewById( android.support.design.R.id.snackbar_text );
		textView.setGravity( Gravity.CENTER_HORIZONTAL );
		textView.setTextColor( Color.YELLOW );
		locationPermissionWarningSnackbar.setAction( R.string.msg_ok, new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				Intent intent = new Intent();
				intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
				intent.addCategory( Intent.CATEGORY_DEFAULT );
				intent.setData( Uri.parse( "package:" + getPackageName() ) );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
				intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
				startActivity( intent );
			}
		} );
		locationPermissionWarningSnackbar.show();
	}

	/**
	 * Removes mLocationCallback from the fused provider. The completion clears both flags, so any
	 * later wait needs a new request and a new fix.
	 */
	protected void stopLocationUpdates() {
		FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient( this );
		mFusedLocationClient.removeLocationUpdates( mLocationCallback ).addOnCompleteListener( new OnCompleteListener< Void >() {
			@Override
			public void onComplete( @NonNull Task< Void > task ) {
				mRequestingLocationUpdatesSuccessful = false;
				mCurrentLocationUpdated = false;
			}
		} );

	}


	/**
	 * One-shot read of the last known fix, using request code 1 for permission. It fills the
	 * shared coordinates and runs the mock check, but it never sets mCurrentLocationUpdated, so it
	 * cannot end the wait loops in showUserLocationUpdateDialog.
	 */
	private void updateFusedLocation() {

		// Permission is not granted
		if( ActivityCompat.checkSelfPermission( this, permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat
				.checkSelfPermission( this, permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			if( ! userSelectDoNotAskAgainPermissionLocation ) {
				ActivityCompat.requestPermissions( this, new String[]{ permission.ACCESS_FINE_LOCATION }, RuntimePermissionsUtil.REQUEST_UPDATE_FUSED_LOCATION );
			} else {
				RuntimePermissionsUtil.showEnablePermissionFromSettingsDialog( this, getString( R.string.enable_location_permissions_from_settings_dialog_message ) );
			}
		} else {
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient( this );
			mFusedLocationClient.getLastLocation().addOnSuccessListener( this, new OnSuccessListener< Location >() {
				@Override
				public void onSuccess( Location location ) {
					// Got last known location. In some rare situations this can be null.
					if( location != null ) {
						mCurrentLocation = location;
						alt = mCurrentLocation.getAltitude();
						lat = mCurrentLocation.getLatitude();
						lon = mCurrentLocation.getLongitude();
						checkPossibleFakeLocationFound();
					}
				}
			} );
		}
	}

	/**
	 * A grant clears the matching blocked-prompt flag and retries the action that asked for it. A
	 * refusal sets the flag only when the platform reports that the user blocked further prompts.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[], @NonNull int[] grantResults ) {

		switch( requestCode ) {
			// location permission requested for a single location update
			case RuntimePermissionsUtil.REQUEST_UPDATE_FUSED_LOCATION: {
				if( RuntimePermissionsUtil.checkPermissionsAllowed( grantResults ) ) {
					userSelectDoNotAskAgainPermissionLocation = false;
					updateFusedLocation();
				} else {
					if( RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission( this, permissions ) ) {
						userSelectDoNotAskAgainPermissionLocation = true;
					}
				}
				break;
			}

			// location permission requested for continuous location updates
			case RuntimePermissionsUtil.REQUEST_LOCATION_UPDATES:
			// Request code 5 is handled exactly like 2.
			case RuntimePermissionsUtil.REQUEST_BOTH_CAMERA_AND_LOCATION_UPDATES: {
				if( RuntimePermissionsUtil.checkPermissionsAllowed( grantResults ) ) {
					userSelectDoNotAskAgainPermissionLocation = false;
					startLocationUpdates();
				} else {
					if( RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission( this, permissions ) ) {
						userSelectDoNotAskAgainPermissionLocation = true;
					}
				}
				break;
			}

			// camera and storage permissions
			case RuntimePermissionsUtil.REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE: {
				if( RuntimePermissionsUtil.checkPermissionsAllowed( grantResults ) ) {
					userSelectDoNotAskAgainPermissionCamera = false;
					resetCamera();
				} else {
					if( RuntimePermissionsUtil.checkUserSelectDoNotAskAgainPermission( this, permissions ) ) {
						userSelectDoNotAskAgainPermissionCamera = true;
					}
				}
				break;
			}

		}
	}

	/**
	 * Only wires views and callbacks here. Server, location and camera setup happen in onResume
	 * and onSurfaceTextureAvailable, which run afterwards.
	 */
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_capture );
		Log.d( LOG_TAG, "On Create" );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// Keeps the display on while the preview is showing.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		// Runs before any other SettingsUtil read in this class, including the ones in onResume
		// and updateUIBottom.
		SettingsUtil.initialize( this );

		coordinatorLayout = findViewById( R.id.coordinatorLayout );
		btnCapture = findViewById( R.id.btnFloatingActionCapture );
		myTexture = findViewById( R.id.textureView );
		myTexture.setSurfaceTextureListener( this );

		userInfoLayout = findViewById( R.id.userInfoLayout );
		userInfoTextView = findViewById( R.id.userInfoTextView );
		userInfoMoreTextView = findViewById( R.id.userInfoMoreTextView );
		gpsBlinkAnimationView = findViewById( R.id.gpsImageView );
		userEventStatusView = findViewById( R.id.userEventImageView );

		// Callback for continuous updates. It uses only the first location in each batch,
		// overwrites the shared coordinates, stops the blink animation and starts reverse
		// geocoding on a new thread, so the lookup does not block the main thread.
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult( LocationResult locationResult ) {
				if( locationResult == null ) {
					return;
				}

				// Setting this flag is what lets the second wait loop in
				// showUserLocationUpdateDialog finish.
				mCurrentLocationUpdated = true;
				mCurrentLocation = locationResult.getLocations().get( 0 );
				alt = mCurrentLocation.getAltitude();
				lat = mCurrentLocation.getLatitude();
				lon = mCurrentLocation.getLongitude();

				gpsBlinkAnimation.stop();
				gpsBlinkAnimationView.setBackgroundResource( R.drawable.ic_gps_fixed_white_48dp );
				checkPossibleFakeLocationFound();

				// gets the address information using the geoCoder
				new Thread( new Runnable() {
					@Override
					public void run() {
						try {
							List< Address > addresses;

							// The thread reads the static lat and lon, not this callback's
							// location, so it may resolve a newer fix if one arrived in the
							// meantime.
							addresses = geoCoder.getFromLocation( lat, lon, 1 );
							if( addresses != null && addresses.size() > 0 ) {
								StringBuilder sb = new StringBuilder();
								boolean isFirstLine = true;
								// Joins every address line of the first result with ", "; for
								// example, lines "A" and "B" give "A, B".
								for( int i = 0; i <= addresses.get( 0 ).getMaxAddressLineIndex(); i++ ) {
									if( isFirstLine ) {
										sb.append( addresses.get( 0 ).getAddressLine( i ) );
										isFirstLine = false;
									} else {
										sb.append( ", " ).append( addresses.get( 0 ).getAddressLine( i ) );
									}
								}
								address = sb.toString();
								Log.d( LOG_TAG, "Address: " + address );
							}
						} catch( IOException e ) {
							e.printStackTrace();
							Log.d( LOG_TAG, e.toString() );
						} catch( NullPointerException e ) {
							e.printStackTrace();
							Log.d( LOG_TAG, e.toString() );
						}
					}

				} ).start();

			}


		};

		mRequestingLocationUpdatesSuccessful = false;
		//Get device Code
		deviceCode = "" + Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );

		updateBarHandler = new Handler();
		// to play sound which is used by default camera
		mPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = getAssets().openFd( "shutter_sound.mp3" );
			mPlayer.setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength() );
			mPlayer.prepare();

			descriptor.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}


		// Capture is allowed only while a camera is open and a network is present, because the
		// event must reach the server. The JPEG is then delivered to onPictureTaken.
		btnCapture.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if( mCamera == null ) {
					return;
				}
				if( NetworkUtil.IsNetworkFound( CaptureActivity.this ) ) {
					// Passing null as the raw callback means only the JPEG callback, this
					// activity, receives image data.
					mCamera.takePicture( new Camera.ShutterCallback() {
						@Override
						public void onShutter() {
							mPlayer.start();
						}
					}, null, CaptureActivity.this );
				} else {
					Snackbar snackbar = Snackbar.make( coordinatorLayout, getString( R.string.toast_msg_check_camera_connection_is_on ), Snackbar.LENGTH_LONG );
					TextView textView = snackbar.getView().findViewById( android.support.design.R.id.snackbar_text );
					textView.setGravity( Gravity.CENTER_HORIZONTAL );
					textView.setTextColor( Color.YELLOW );
					snackbar.show();
				}
			}
		} );
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Maps the stored server type to a client. None or no value clears it; StandardServer builds a
	 * new StandardDataService on every call; CloudServer keeps an existing CloudDataService and
	 * builds one only when the current client is another type.
	 */
	private void updateRegisteredServer() {
		ServerType selectedServer = SettingsUtil.getConnectedServer();
		if( selectedServer == null || selectedServer == ServerType.None ) {
			if( registeredServer != null ) {
				registeredServer = null;
			}
		}

		if( selectedServer == ServerType.StandardServer ) {
			registeredServer = new StandardDataService( deviceCode );
		}

		//Determine the data service configuration
		if( selectedServer == ServerType.CloudServer ) {
			if( registeredServer == null || ! ( registeredServer instanceof CloudDataService ) ) {
				registeredServer = new CloudDataService( deviceCode );
			}
		}
	}

	public void onResume() {
		super.onResume();
		photoString = null;
		updateRegisteredServer();
		// Without a registered client, the login screen opens for a result, and the rest of setup
		// waits for the next onResume.
		if( registeredServer == null ) {
			loginToServer( false );
		} else {

			updateRegisteredServer();
			isUpdatingUserData = true;
			// This registration is undone in onPause, so the network listener is active only while
			// the screen is in front.
			NetworkChangeReceiver.setNetworkChangeListener( changeListener );
			geoCoder = new Geocoder( getApplicationContext(), Locale.US );

			// Each step below starts asynchronous work, so their results may arrive in any order.
			handleLocationProvider();


			obtainRestrictedLocation();
			// The bar is drawn while the loading flag still holds, before getProfilePicture
			// clears it.
			updateUIBottom();
			getProfilePicture();


			// When the texture already exists, as after a pause, the camera is reopened here. On
			// first start the texture is not ready yet, and onSurfaceTextureAvailable opens the
			// camera instead.
			if( myTexture.isAvailable() ) {
				if( mCamera != null ) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				resetCamera();
				Log.d( LOG_TAG, "Starting camera preview from onResume()" );
			}
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause, so the hardware is free once this activity
		// leaves the foreground.
		if( mCamera != null ) {
			Log.d( LOG_TAG, "Stop camera preview" );
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
		NetworkChangeReceiver.removeListener( changeListener );
		stopLocationUpdates();
	}

	/**
	 * Restores the -1 "no fix" value and drops the fix, so a later session neither measures from
	 * nor sends these coordinates before a new fix arrives.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		alt = - 1;
		lon = - 1;
		lat = - 1;
		mCurrentLocation = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.release();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate( R.menu.user_settings, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch( item.getItemId() ) {
			case R.id.action_about:
				showAboutDialog();
				return true;

			// The switch-camera case stores the new facing first; releasing and then resetting
			// makes getCamera open the camera that switchCurrentCamera chose.
			case R.id.action_switch_camera: {
				// select and obtain current camera
				switchCurrentCamera();
				releaseCamera();
				resetCamera();
				return true;
			}

			// The settings case breaks rather than returning true, so the item also goes to the
			// superclass handler.
			case R.id.action_settings: {
				startActivity( new Intent( this, SettingsActivity.class ) );
				break;
			}

			case R.id.action_change_registration: {
				Log.d( LOG_TAG, "Change the current registration" );
				loginToServer( true );
				return true;
			}

			case R.id.action_attendance_detail: {
				Log.d( LOG_TAG, "Starting AttendanceDetailsActivity" );
				Intent intent = new Intent( this, AttendanceDetailsActivity.class );
				startActivity( intent );
				return true;
			}
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		switch( requestCode ) {
			case SERVER_CONFIGURATION_ACTIVITY: {
				if( resultCode == RESULT_CANCELED ) {
					// Leaving the login screen without saved settings closes the activity, because
					// nothing can be sent without a server.
					if( ! SettingsUtil.isSettingsFound() ) {
						finish();
					}
				}
				break;
			}
			case GOOGLE_PLAY_SERVICE_AVAILABILITY_REQUEST: {
				switch( resultCode ) {
					case RESULT_OK: {
						Logger.log( TAG, "Google Play Service install/update success" );
						// After Play services is installed or updated, the same three setup steps
						// as in handleLocationProvider run again.
						createLocationRequest();
						buildLocationSettingsRequest();
						checkLocationSettings();
						break;
					}
					case RESULT_CANCELED: {
						Logger.log( TAG, "Google Play Service install/update failed" );
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			case REQUEST_CHECK_SETTINGS: {
				switch( resultCode ) {
					case RESULT_OK: {
						// All required changes were successfully made
						Logger.log( TAG, "User agreed to make required location settings changes." );
						mEnableGPS = true;
						// startLocationUpdates still checks location permission and asks for it
						// when it is missing.
						startLocationUpdates();
						break;
					}
					case RESULT_CANCELED: {
						// The user was asked to change settings, but chose not to
						Logger.log( TAG, "User chose not to make required location settings changes." );
						mEnableGPS = false;
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			default: {
				break;
			}
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Runs on the main thread after each capture. Face detection scans the whole rotated image,
	 * and when no face is found the uncropped image is sent. mCurrentTime is stamped first so the
	 * staleness test measures from the shutter.
	 */
	private void launchWaitingDialog() {
		mCurrentTime = System.currentTimeMillis();

		SparseArray< Face > faces = findFace( faceImage );
		if( faces != null && faces.size() >= 1 ) {
			faceImage = FaceCropUtil.cropFace( faceImage, faces );
		} else {
			Logger.log( LOG_TAG, "Failed to detect faces." );
		}
		handleLocationRestrictionsAndProceedAttendance();
	}

	private void handleLocationRestrictionsAndProceedAttendance() {
		// Non-cancelable, so the back key cannot hide the dialog while a branch below is still
		// working. Each branch dismisses it when it finishes.
		ringProgressDialog = ProgressDialog.show( this, getString( R.string.msg_please_wait ), getString( R.string.msg_location_restricted_waiting ), true );
		ringProgressDialog.setCancelable( false );
		// Empty strings make showBypassDialog use its default title and message.
		bypassDialogMessage = "";
		bypassDialogTittle = "";

		if( geoLocations != null && ! geoLocations.isEmpty() ) {
			if( mCurrentLocation != null ) {
				// Age of the fix in whole seconds. For example, a shutter at 1000000 ms with a fix
				// time of 700000 ms gives 300, which is not over the limit, so the current fix is
				// used.
				long currentLocationElapsedTime = ( mCurrentTime - mCurrentLocation.getTime() ) / 1000;
				if( currentLocationElapsedTime > WAITING_TIME_PERIOD_FOR_LOCATION_UPDATE ) {
					// The current location is outdated according to the waiting time, so the current GPS location is needed
					bypassDialogMessage = getString( R.string.msg_bypass_dialog_location_outdated );
					bypassDialogTittle = getString( R.string.msg_bypass_dialog_title_location_outdated );
					showUserLocationUpdateDialog();
				} else {
					calculateNearestGeoLocation();
				}
			} else {
				Logger.log( LOG_TAG, "When user may have installed Google Play Service and switch off the GPS." + " Then ask user to enables the GPS and start request location: UNLIKELY to come here" );
				// With no fix at all, the same update dialog runs, waiting for settings, the
				// update request and a first fix.
				showUserLocationUpdateDialog();
			}
		} else {
			// No restricted locations means no position check, so the event goes out at once with
			// no comment.
			ringProgressDialog.setMessage( getString( R.string.msg_verifying ) );
			makeUserAttendanceEvent( null );
		}
	}

	/**
	 * Haversine distance in meters between two coordinates.
	 */
	private double calculateDistance( double lat1, double lat2, double lng1, double lng2 ) {
		// Arguments come as lat1, lat2, lng1, lng2, so callers pass both latitudes first. Example:
		// points 0.001 degrees of latitude apart on one meridian give dLat ≈ 1.745e-5 rad, a ≈
		// 7.6e-11, c ≈ 1.745e-5, about 111 m.
		double dLat = Math.toRadians( lat2 - lat1 );
		double dLng = Math.toRadians( lng2 - lng1 );
		double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.cos( Math.toRadians( lat1 ) ) * Math.cos( Math.toRadians( lat2 ) ) *
				Math.sin( dLng / 2 ) * Math.sin( dLng / 2 );

		double c               = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );
		double distanceLatLong = EARTH_RADIUS * c;
		Log.d( LOG_TAG, "Distance A: " + distanceLatLong );
		return distanceLatLong;
	}

	/**
	 * Compute the geo location and it's restricted radius, also compute the distance between the center of the restricted radius and current physical location
	 */
	private void calculateNearestGeoLocation() {
		// Scans the locations in server order and also keeps track of the nearest one seen. Each
		// location's radius is compared with the distance from the shared lat and lon.
		Log.d( LOG_TAG, "calculateNearestGeoLocation() -> Starting" );
		// while searching the minimum distance, find out the location with min distance
		GeoLocation selectedGeoLocation  = null;
		double      minimumDistanceFound = - 1;
		int locationCodeFound = - 1;
		for( GeoLocation geoLocation : geoLocations ) {
			int    computedRadius = geoLocation.getRestrictedRadius();
			double distance       = calculateDistance( lat, geoLocation.getLat(), lon, geoLocation.getLon() );

			// The first location always seeds the minimum, so the -1 start value never survives
			// the first pass.
			if( selectedGeoLocation == null || minimumDistanceFound > distance ) {
				minimumDistanceFound = distance;
				selectedGeoLocation = geoLocation;
			}
			// if the distance is within the restricted radius, take it as valid location and commit it
			if( distance <= computedRadius ) {
				Logger.log( LOG_TAG, "Valid geo location has found" );
				locationCodeFound = CaptureActivity.VALID_GEO_LOCATION_FOUND;
				break;
			}

		}
		if( locationCodeFound != CaptureActivity.VALID_GEO_LOCATION_FOUND && selectedGeoLocation != null ) {
			// if the bypass is enabled, show pop up to user with bypass
			if( selectedGeoLocation.isAllowBypass() ) {
				Logger.log( LOG_TAG, "Valid geo location has found with allow bypass" );
				locationCodeFound = CaptureActivity.NEAREST_GEO_LOCATION_FOUND;
			}
			// if by pass is not enabled take it as invalid location and show Toast to user
			else {
				Logger.log( LOG_TAG, "Location restricted" );
				locationCodeFound = CaptureActivity.NEAREST_GEO_LOCATION_FOUND_WITHOUT_BYPASS;
			}
		}

		switch( locationCodeFound ) {
			/*
			 * If the nearest geo location found
			 */
			case NEAREST_GEO_LOCATION_FOUND: {
				showBypassDialog();
				break;
			}
			case NEAREST_GEO_LOCATION_FOUND_WITHOUT_BYPASS: {
				// The refusal ends the attempt without sending and asks the server for the list
				// again.
				ringProgressDialog.dismiss();
				Toast.makeText( this, getString( R.string.location_restricted ), Toast.LENGTH_LONG ).show();
				// Re-sync the user's restricted locations
				isUpdatingUserData = true;
				updateUIBottom();
				obtainRestrictedLocation();
				break;
			}
			/*
				Valid geo location found, and every other case
			 */
			case VALID_GEO_LOCATION_FOUND:
			default: {
				// Reuses the open progress dialog with a new message; makeUserAttendanceEvent
				// dismisses it when the upload ends.
				ringProgressDialog.setMessage( getString( R.string.msg_verifying ) );
				makeUserAttendanceEvent( null );
				break;
			}

		}
	}

	/**
	 * Clears isUpdatingUserData immediately, before the request finishes. In the background it
	 * calls IsUserBlocked and then fetches the picture, and any API error leaves photoString
	 * unchanged.
	 */
	private void getProfilePicture() {
		isUpdatingUserData = false;
		new AsyncTask< Void, Void, byte[] >() {

			@Override
			protected byte[] doInBackground( Void... v ) {
				byte[] profilePicture = null;
				if( registeredServer != null ) {
					try {

						registeredServer.IsUserBlocked();
						profilePicture = registeredServer.GetUserProfilePicture();

					} catch( DataService.NCheckAPIException e ) {
						Logger.log( LOG_TAG, e.toString() );
					}
				}
				return profilePicture;
			}

			@Override
			protected void onPostExecute( byte[] picture ) {
				super.onPostExecute( picture );
				if( picture != null ) {
					// Stored as Base64 because the result dialog receives the photo through the
					// bundle as a string.
					photoString = Base64.encodeToString( picture, Base64.DEFAULT );
					Log.d( LOG_TAG, "Photo String: " + photoString );
				}
			}
		}.execute();
	}

	/**
	 * Fetches the restrictions off the main thread. The error code and message are task fields
	 * because doInBackground cannot show toasts; onPostExecute reads them on the main thread.
	 */
	private void obtainRestrictedLocation() {
		new AsyncTask< Void, Void, List< GeoLocation > >() {

			DataService.ErrorCode errCode = DataService.ErrorCode.OK;
			String                errMessage;

			@Override
			protected List< GeoLocation > doInBackground( Void... v ) {
				List< GeoLocation > restrictedLocations;
				if( registeredServer != null ) {
					try {
						restrictedLocations = registeredServer.GetUserLocations();
					} catch( DataService.NCheckAPIException e ) {
						errCode = e.getErrorCode();
						errMessage = e.getMessage();
						restrictedLocations = null;
					}
				} else {
					errCode = DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA;
					errMessage = "Device registration error.";
					restrictedLocations = null;
				}
				return restrictedLocations;
			}

			@Override
			protected void onPostExecute( List< GeoLocation > locations ) {
				super.onPostExecute( locations );
				if( errCode == DataService.ErrorCode.OK ) {
					updateUserStatusView();
					// A null list on success becomes an empty list, which later means "no
					// restriction" rather than "not loaded".
					geoLocations = locations == null ? new ArrayList<>() : locations;
				} else if( handleConnectionError( errCode ) ) {
					//This function prompts the connection error message
				} else if( handleAuthenticationError( errCode ) ) {
					//This function prompts the authentication error message
				} else if( handleInvalidServerResponseError( errCode ) ) {
					//This function prompts the invalid server response error message
				} else {
					// The handlers above run in order, and each one shows its own toast and
					// returns true, so only one message appears. Codes none of them claims get the
					// fallback toasts below.
					Logger.log( LOG_TAG, "Obtain restricted locations Error code: " + errCode );
					switch( errCode ) {
						case DEVICE_NOT_REGISTERED:
						case USER_NOT_FOUND:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_device_registration_error ), Toast.LENGTH_LONG ).show();
							break;
						case UNKNOWN:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_unknown_error ), Toast.LENGTH_LONG ).show();
							break;
						case SERVER_ERROR:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_server_unknown_error ), Toast.LENGTH_LONG ).show();
							break;
						default:
							Toast.makeText( CaptureActivity.this, getString( R.string.toast_msg_location_restriction_load_failed ), Toast.LENGTH_LONG ).show();
							break;
					}
				}
				// Reached for every outcome, so the bottom bar always leaves the retrieving state
				// once the request ends.
				isUpdatingUserData = false;
				updateUIBottom();
			}
		}.execute();
	}

	//=================================================================================================
	private void makeUserAttendanceEvent( String userComment ) {

		// The upload runs in the background. userComment is null when the event needs no bypass
		// and holds the typed text when the user chose to bypass a restriction.
		new AsyncTask< Void, Void, TaskEnrollEventData >() {

			DataService.ErrorCode errCode = DataService.ErrorCode.OK;
			String                errMessage;

			@Override
			protected TaskEnrollEventData doInBackground( Void... v ) {
				TaskEnrollEventData response;


				// Full image as PNG bytes plus a small JPEG thumbnail. Both are made before
				// savePhoto, because savePhoto recycles faceImage after writing it.
				byte[] image    = bitmapToByteArray( faceImage );
				// Thumbnail example: a 1080x1440 crop becomes 300x400 at JPEG quality 30.
				byte[] thumnail = compressBitmap( image );
				savePhoto( faceImage );

				String eventComment = userComment;
				// When a mock location was flagged, the warning string leads the text: comment "x"
				// becomes warning + " x", and a null comment leaves just the warning.
				if( isPossibleFakeLocationFound ) {
					Log.d( LOG_TAG, "Possible mock location found" );
					eventComment = getString( R.string.msg_possible_fake_location_found ) + ( userComment == null ? "" : " " + userComment );
				}
				try {
					if( registeredServer != null ) {
						// Sends lon before lat, followed by the address, the text and the
						// altitude, in the order UpdateEventLog takes them.
						response = registeredServer.UpdateEventLog( image, thumnail, lon, lat, address, eventComment, alt );
					} else {
						errCode = DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA;
						errMessage = "Device registration error.";
						response = null;
					}
				} catch( DataService.NCheckAPIException e ) {
					errCode = e.getErrorCode();
					errMessage = e.getMessage();
					response = null;
					Logger.log( LOG_TAG, e.toString() );
				}
				return response;
			}

			@Override
			protected void onPostExecute( TaskEnrollEventData response ) {
				super.onPostExecute( response );
				ringProgressDialog.dismiss();
				// Success requires the EnrolledForEvent status; the id shown comes from the first
				// event in the response.
				if( response != null && TaskEnrollmentStatusCode.EnrolledForEvent == response.getStatus() ) {
					Logger.log( LOG_TAG, "Event Id: " + response.getInsertedId() );

					// A photo in the response replaces the one getProfilePicture fetched.
					if( response.getPhoto() != null ) {
						//PROFILE PICTURE
						photoString = response.getPhoto();
					}
					showResults( response.getEvents().get( 0 ).getEventId(), response.getUserName(), response.getTimeStamp(), response
							.getWorkedHours(), photoString );
					updateUserStatusView();
				} else if( handleConnectionError( errCode ) ) {
					//This function prompts the connection error message
				} else if( handleAuthenticationError( errCode ) ) {
					//This function prompts the authentication error message
				} else if( handleInvalidServerResponseError( errCode ) ) {
					//This function prompts the invalid server response error message
				} else {
					Logger.log( LOG_TAG, "Mark attendance Error code: " + errCode );
					switch( errCode ) {
						case UNKNOWN:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_unknown_error ), Toast.LENGTH_LONG ).show();
							break;
						case INVALID_DATA:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_server_did_not_accept_enrolled_data ), Toast.LENGTH_LONG ).show();
							break;
						case CUSTOMER_BLOCKED:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_customer_account_is_restricted ), Toast.LENGTH_LONG ).show();
							break;
						case DEVICE_DISABLED:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_user_device_is_blocked ), Toast.LENGTH_LONG ).show();
							break;
						case USER_BLOCKED:
						case DEVICE_OR_USER_DISABLED:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_operation_is_restricted ), Toast.LENGTH_LONG ).show();
							break;
						case DEVICE_NOT_REGISTERED:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_device_registration_error ), Toast.LENGTH_LONG ).show();
							break;
						case NO_BIOMETRIC_FOR_USER:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_user_biometric_has_not_been_enrolled ), Toast.LENGTH_LONG ).show();
							break;
						case RESTRICTED_TIME:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_current_time_is_restricted ), Toast.LENGTH_LONG ).show();
							break;
						case INSUFFICIENT_EVENT_GAP:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_time_gap_between_user_events_is_too_close ), Toast.LENGTH_LONG )
							                           .show();
							break;
						case BIOMETRIC_VERIFICATION_FAILED:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_biometric_verification_failed ), Toast.LENGTH_LONG ).show();
							break;
						case LOCATION_RESTRICTED:
							// A location refusal from the server re-fetches the restricted list,
							// like the local refusal in calculateNearestGeoLocation.
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_location_is_restricted ), Toast.LENGTH_LONG ).show();
							isUpdatingUserData = true;
							updateUIBottom();
							obtainRestrictedLocation();
							break;
						case NO_SHIFTS_ASSIGNED_FOR_USER:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_user_has_no_shifts_assigned_today ), Toast.LENGTH_LONG ).show();
							break;
						case INVALID_CLIENT_TIME:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_time_difference_detected ), Toast.LENGTH_LONG ).show();
							break;
						case IMAGE_SIZE_EXCEEDS_LIMIT:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_image_size_exceed_the_limit ), Toast.LENGTH_LONG ).show();
							break;
						case INVALID_PARAMETERS:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_no_templates_or_images_sent_by_client ), Toast.LENGTH_LONG ).show();
							break;
						case ALREADY_CHECKIN:
						case ALREADY_CHECKOUT:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_not_allowed_to_make_attendance_before_timeout ), Toast.LENGTH_LONG )
							                           .show();
							break;
						case FAILED_TO_EXTRACT:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_failed_to_identify_please_capture_with_enough_lighting ), Toast.LENGTH_LONG )
							                           .show();
							break;
						case UNSUPPORTED_MODALITY:
							Toast.makeText( CaptureActivity.this, getString( R.string.msg_modality_not_supported ), Toast.LENGTH_LONG ).show();

							break;
						// Codes without their own message show the server's text unchanged.
						default:
							Toast.makeText( CaptureActivity.this, errMessage, Toast.LENGTH_LONG ).show();
					}
				}
				// Runs after every outcome, so the capture button and bottom bar are rechecked
				// after each attempt.
				updateUIBottom();
			}

		}.execute();
	}

	/**
	 * @param errCode
	 * @return true if there is a connection error
	 */
	private boolean handleConnectionError( DataService.ErrorCode errCode ) {
		// The three handlers share one pattern: they show a toast and return true for their codes
		// and return false otherwise, which lets callers chain them with else-if.
		if( errCode == DataService.ErrorCode.CONNECTION_FAILED ) {
			Toast.makeText( CaptureActivity.this, getString( R.string.msg_server_connectivity_failed ), Toast.LENGTH_LONG ).show();
			return true;
		}
		return false;
	}

	/**
	 * @param errCode
	 * @return true if there is an authentication error
	 */
	private boolean handleAuthenticationError( DataService.ErrorCode errCode ) {
		// Both device-authentication failures show the same registration message.
		if( ( errCode == DataService.ErrorCode.INVALID_DEVICE_AUTHENTICATION_DATA ) || ( errCode == DataService.ErrorCode.AUTHENTICATION_FAILED ) ) {
			Toast.makeText( CaptureActivity.this, getString( R.string.msg_device_registration_error ), Toast.LENGTH_LONG ).show();
			return true;
		}
		return false;
	}

	/**
	 * @param errCode
	 * @return true if there is an invalid server reponse error
	 */
	private boolean handleInvalidServerResponseError( DataService.ErrorCode errCode ) {
		if( errCode == DataService.ErrorCode.INVALID_SERVER_RESPONSE ) {
			Toast.makeText( CaptureActivity.this, getString( R.string.msg_invalid_server_response ), Toast.LENGTH_LONG ).show();
			return true;
		}
		return false;

	}

	//=================================================================================================

	private void updateUIBottom() {
		// Dismisses the previous bar first so that only one bottom bar is visible at a time.
		if( snackbar != null ) {
			snackbar.dismiss();
		}
		// Capture needs a found, activated device and an unblocked user, and the restrictions must
		// be either loaded or loading.
		boolean hasValidData = SettingsUtil.isDeviceActivated() && ! SettingsUtil.isUserBlocked() && SettingsUtil.isDeviceFound() && ( isUpdatingUserData
				|| geoLocations != null );



		String messageText = null;

		// Each way hasValidData can be false matches one branch here, so the blocking bar always
		// gets a message. Missing data is checked first, then device registration, activation and
		// user block.
		if( ! isUpdatingUserData && geoLocations == null ) {
			messageText = getString( R.string.msg_user_data_not_available );
		} else if( ! SettingsUtil.isDeviceFound() ) {
			messageText = getString( R.string.msg_user_device_not_registered );
		} else if( ! SettingsUtil.isDeviceActivated() ) {
			messageText = getString( R.string.msg_user_device_is_blocked );
		} else if( SettingsUtil.isUserBlocked() ) {
			messageText = getString( R.string.msg_user_is_blocked );
		}

		if( ! hasValidData ) {


			snackbar = Snackbar.make( coordinatorLayout, messageText, Snackbar.LENGTH_INDEFINITE );
			// Refresh marks a fetch as running, redraws the bar in its loading state, then fetches
			// the restrictions again.
			snackbar.setAction( getString( R.string.refresh ), new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					isUpdatingUserData = true;
					updateUIBottom();
					obtainRestrictedLocation();
				}
			} );

			btnCapture.setVisibility( View.INVISIBLE );
			TextView textView = snackbar.getView().findViewById( android.support.design.R.id.snackbar_text );
			textView.setGravity( Gravity.CENTER_HORIZONTAL );
			textView.setTextColor( Color.YELLOW );


			snackbar.show();

		} else {
			// Loading state: capture stays hidden and the retrieving text replaces the message
			// until obtainRestrictedLocation calls this method again.
			if( geoLocations == null && isUpdatingUserData ) {
				btnCapture.setVisibility( View.INVISIBLE );
				snackbar = Snackbar.make( coordinatorLayout, messageText, Snackbar.LENGTH_INDEFINITE );
				TextView textView = snackbar.getView().findViewById( android.support.design.R.id.snackbar_text );

				textView.setText( getString( R.string.msg_retrieving_user_data ) );
				snackbar.show();

			} else {
				// Capture is shown only once the restriction list is present and all account
				// checks pass.
				btnCapture.setVisibility( View.VISIBLE );
			}
		}
	}

	public void showAboutDialog() {
		Log.d( LOG_TAG, "start showAboutDialog() method" );
		AlertDialog.Builder builder     = new AlertDialog.Builder( this );
		View                layoutView  = LayoutInflater.from( this ).inflate( R.layout.about_dialog, null );
		TextView            versionView;
		Log.d( LOG_TAG, "Layout inflate OK" );
		versionView = layoutView.findViewById( R.id.txtVersionNumber );
		versionView.setText( "4.7.12.211" );

		builder.setView( layoutView );
		AlertDialog dialog = builder.create();
		// requestFeature is called before show because window features must be requested before
		// the dialog installs its content.
		dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		dialog.show();

	}

	/**
	 * Error dialog that cannot be cancelled; its OK button closes the activity as well as the
	 * dialog.
	 */
	public void showUtilErrorDialog( String message ) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( this );
		View layoutView = LayoutInflater.from( this )
		                                .inflate( R.layout.request_permission_rationale_dialog, null );

		builder.setView( layoutView );
		final android.support.v7.app.AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		TextView txtMsg = layoutView.findViewById( R.id.dialogTitle );
		txtMsg.setText( getString( R.string.msg_error ) );
		txtMsg = layoutView.findViewById( R.id.dialogMessage );
		txtMsg.setText( message );
		alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, getText( R.string.msg_ok ), new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface arg0, int arg1 ) {
				alertDialog.cancel();
				finish();
			}
		} );

		alertDialog.setCancelable( false );
		alertDialog.show();
	}


	/**
	 * Used when the fix is missing or too old. It shows a waiting dialog, restarts location setup
	 * from a background task and waits for a new fix, then runs calculateNearestGeoLocation.
	 * Cancel aborts the attempt and dismisses the progress dialog.
	 */
	private void showUserLocationUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		View layoutView = LayoutInflater.from( this )
		                                .inflate( R.layout.update_user_locations_dialog, null );
		builder.setNegativeButton( getString( R.string.msg_cancel ), null );
		builder.setView( layoutView );
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		alertDialog.setCancelable( false );
		alertDialog.setCanceledOnTouchOutside( false );

		// A fix that came before this dialog must not end the wait below.
		mCurrentLocationUpdated = false;
		// The task polls flags that callbacks on the main thread set, checking every 100 ms and
		// stopping early when cancelled.
		final AsyncTask checkLocationThread = new AsyncTask< Void, Void, Void >() {

			@Override
			protected Void doInBackground( Void... v ) {
				Log.d( LOG_TAG, "doInBackground(...) -> checkLocationThread: Start background task" );

				// CHECK IF GPS SWITCHED ON
				// IF YES, START REQUEST LOCATION UPDATE AND WAIT FOR UPDATES ONLY(CURRENT LOCATION)
				// IF NO: ASK USER TO SET THE GPS LOCATION ON
				// On the main thread, where its toasts and dialogs can show.
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						handleLocationProvider();
					}
				} );
				// This first loop ends as soon as either flag is true; the second loop then waits
				// for a fix delivered after a successful update request.
				while( ! mEnableGPS && ! mRequestingLocationUpdatesSuccessful ) {
					if( isCancelled() ) {
						return null;
					}
					try {
						Thread.sleep( 100 );
					} catch( InterruptedException e ) {
						e.printStackTrace();
					}

				}

				// while loop until the user cancel or updateLocation succeed
				while( ! mCurrentLocationUpdated ) {
					if( isCancelled() ) {
						return null;
					}
					try {
						Thread.sleep( 100 );
					} catch( InterruptedException e ) {
						e.printStackTrace();
					}

				}
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				Log.d( LOG_TAG, "onCancelled() -> checkLocationThread: Cancelled" );
				// After a cancel, the failure toast is skipped only when all three stages had
				// already completed.
				if( ! mEnableGPS || ! mRequestingLocationUpdatesSuccessful || ! mCurrentLocationUpdated ) {
					Toast.makeText( CaptureActivity.this, getString( R.string.msg_updating_user_locations_failed ), Toast.LENGTH_LONG ).show();
				}
				ringProgressDialog.dismiss();
			}

			@Override
			protected void onPostExecute( Void v ) {
				super.onPostExecute( v );
				Log.d( LOG_TAG, "onPostExecute() -> checkLocationThread: Completed" );
				alertDialog.dismiss();
				// Clearing the bypass strings makes any bypass dialog that follows use its default
				// text.
				if( mEnableGPS && mRequestingLocationUpdatesSuccessful && mCurrentLocationUpdated ) {
					bypassDialogMessage = "";
					bypassDialogTittle = "";
					// CALCULATE THE NEAREST LOCATION
					if( mCurrentLocation != null ) {
						calculateNearestGeoLocation();
					} else {
						Toast.makeText( CaptureActivity.this, getString( R.string.msg_updating_could_not_obtained_current_user_location ), Toast.LENGTH_LONG )
						     .show();
						ringProgressDialog.dismiss();
					}
				} else {
					Toast.makeText( CaptureActivity.this, getString( R.string.msg_updating_user_locations_failed ), Toast.LENGTH_LONG ).show();
					ringProgressDialog.dismiss();
				}
			}

		}.execute();
		alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

			@Override
			public void onShow( final DialogInterface dialog ) {
				Button negativeBtn = ( (AlertDialog)dialog ).getButton( AlertDialog.BUTTON_NEGATIVE );

				negativeBtn.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View view ) {
						// cancel(true) interrupts the sleeping task, so onCancelled runs instead
						// of onPostExecute.
						checkLocationThread.cancel( true );
						alertDialog.dismiss();
					}
				} );

			}
		} );

		alertDialog.show();
	}

	private void showBypassDialog() {
		// Default text is used when the message is empty or the title is empty; a non-empty
		// message and title set by a caller are kept.
		if( bypassDialogMessage == null || ! bypassDialogMessage.isEmpty() ) {
			if( bypassDialogTittle != null && bypassDialogTittle.isEmpty() ) {
				bypassDialogMessage = getString( R.string.msg_location_restricted );
				bypassDialogTittle = getString( R.string.location_restricted );
			}
		} else {
			bypassDialogMessage = getString( R.string.msg_location_restricted );
			bypassDialogTittle = getString( R.string.location_restricted );
		}

		View layoutView = LayoutInflater.from( this )
		                                .inflate( R.layout.location_restriction_dialog, null );
		( (TextView)layoutView.findViewById( R.id.txtUserMessage ) ).setText( bypassDialogMessage );
		( (TextView)layoutView.findViewById( R.id.txtUserTitle ) ).setText( bypassDialogTittle );

		final EditText commentEditText = layoutView.findViewById( R.id.edtComment );

		// The buttons start with null listeners; real listeners are attached in onShow, so a
		// button click does not close the dialog on its own.
		AlertDialog.Builder builder = new AlertDialog.Builder( this ).setPositiveButton( getString( R.string.msg_bypass ), null )
		                                                             .setNegativeButton( getString( R.string.msg_cancel ), null ).setView( layoutView );
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		alertDialog.setCancelable( false );
		alertDialog.setCanceledOnTouchOutside( false );

		alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
			@Override
			public void onShow( DialogInterface dialog ) {
				AlertDialog    customAlertDialog = (AlertDialog)dialog;
				final Button   bypassBtn         = customAlertDialog.getButton( AlertDialog.BUTTON_POSITIVE );
				Button         cancelBtn         = customAlertDialog.getButton( AlertDialog.BUTTON_NEGATIVE );

				// Listeners are attached in onShow because the buttons exist only once the dialog
				// is showing. Replacing the positive button's listener stops the dialog from
				// closing before the event starts.
				bypassBtn.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						ringProgressDialog.setMessage( getString( R.string.msg_verifying ) );
						// The comment is read from the dialog's root view when the button is
						// pressed, so the event carries the latest text.
						EditText txtMsg = v.getRootView().findViewById( R.id.edtComment );
						makeUserAttendanceEvent( txtMsg.getText().toString() );
						alertDialog.dismiss();
					}
				} );

				//Disable ok button
				bypassBtn.setEnabled( false );

				//Enable the ok button only when a comment is entered
				commentEditText.addTextChangedListener( new TextWatcher() {
					@Override
					public void onTextChanged( CharSequence s, int start, int before, int count ) {
						// enable/disable buttons based on editText.text().length();
						bypassBtn.setEnabled( s.length() > 0 );
					}

					@Override
					public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
						//Do nothing
					}

					@Override
					public void afterTextChanged( Editable s ) {
						//Do nothing
					}
				} );

				cancelBtn.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						// Cancelling ends the attempt without sending an event.
						ringProgressDialog.dismiss();
						alertDialog.dismiss();
					}
				} );
			}
		} );

		alertDialog.show();

	}

	/**
	 * Passes the results to a ResultAlert through its argument bundle and shows it with the
	 * platform fragment manager.
	 */
	private void showResults( long eventId, String userName, Date timestamp, String[] workedHours, String photoString ) {
		// show results in dialog
		Bundle bundle = new Bundle();
		bundle.putString( IMAGE_URL, IMAGE_PATH );
		bundle.putLong( EVENT_ID, eventId );
		bundle.putString( USER_NAME, userName );
		bundle.putSerializable( TIMESTAMP, timestamp );
		bundle.putStringArray( WORKED_HOURS, workedHours );
		bundle.putString( PHOTO_STRING, photoString );


		ResultAlert alert = new ResultAlert();
		alert.setArguments( bundle );
		alert.show( getFragmentManager(), "EventResultAlert" );
	}

	/**
	 * Builds a new detector on each call, with tracking off because only one still image is
	 * checked. It returns null when Play services or the detector is unavailable, and the caller
	 * then sends the uncropped image.
	 */
	private SparseArray< Face > findFace( Bitmap bitmap ) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int                   resultCode      = apiAvailability.isGooglePlayServicesAvailable( this );
		if( resultCode == ConnectionResult.SUCCESS ) {
			FaceDetector faceDetector = new FaceDetector.Builder( getApplicationContext() ).setTrackingEnabled( false )
			                                                                               .build();
			if( ! faceDetector.isOperational() ) {
				Logger.log( LOG_TAG, "Face detector failed" );
				faceDetector.release();
				return null;
			}
			SparseArray< Face > faces = faceDetector.detect( new Frame.Builder().setBitmap( bitmap ).build() );
			faceDetector.release();
			return faces;
		} else {
			Logger.log( LOG_TAG, "Face detector failed" );
			return null;
		}
	}

	/**
	 * Copies the bitmap into an RGB_565 bitmap of the same size, a 16-bit format with no alpha
	 * channel.
	 */
	private Bitmap convert( Bitmap bitmap ) {
		Bitmap       bitmap565 = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565 );
		Canvas       canvas    = new Canvas( bitmap565 );
		Paint        paint     = new Paint();
		paint.setColor( Color.BLACK );
		canvas.drawBitmap( bitmap, 0, 0, paint );
		return bitmap565;
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. Any failure returns null.
	 */
	public byte[] bitmapToByteArray( Bitmap b ) {
		try {
			ByteArrayOutputStream bos           = new ByteArrayOutputStream();
			byte[]                byteArray;
			b.compress( Bitmap.CompressFormat.PNG, 100, bos );
			byteArray = bos.toByteArray();
			bos.close();
			Log.d( LOG_TAG, "bitmapToByteArray success" );
			return byteArray;
		} catch( Exception e ) {
			Log.d( LOG_TAG, "bitmapToByteArray failed" );
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scales to 300 px wide while keeping the aspect ratio, then encodes as JPEG at quality 30. A
	 * null input throws inside the try, so null is returned.
	 */
	private byte[] compressBitmap( byte[] img ) {
		try {
			Log.d( LOG_TAG, "compressing Bitmap image" );
			Bitmap                bitmap               = BitmapFactory.decodeByteArray( img, 0, img.length );
			int                   compressImageWidth   = 300;
			int                   compressImageHeight  = ( compressImageWidth * bitmap.getHeight() ) / bitmap.getWidth();
			ByteArrayOutputStream compressedBitmapBytes = new ByteArrayOutputStream();
			Bitmap                scaledBitmap         = Bitmap.createScaledBitmap( bitmap, compressImageWidth, compressImageHeight, true );
			scaledBitmap.compress( Bitmap.CompressFormat.JPEG, 30, compressedBitmapBytes );
			byte[] ret = compressedBitmapBytes.toByteArray();
			compressedBitmapBytes.close();
			Log.d( LOG_TAG, "compressBitmap success" );
			return ret;

		} catch( Exception e ) {
			Log.d( LOG_TAG, "compressBitmap failed" );
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overwrites IMAGE_PATH with a PNG and then recycles the bitmap, so the caller's bitmap cannot
	 * be used afterwards.
	 */
	private void savePhoto( Bitmap bitmap ) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream( new File( IMAGE_PATH ) );
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
			Log.d( LOG_TAG, "Photo saved success" );

			out.close();
			bitmap.recycle();
		} catch( Exception e ) {
			Log.d( LOG_TAG, "Photo saved failed" );
			e.printStackTrace();
		}
	}

	/*
	This will be called immediately after the camera takes a picture.
	 */
	@Override
	public void onPictureTaken( byte[] data, Camera camera ) {
		// Turns the rotation the right way for each camera. For example, a front camera with
		// cameraOrientation 90 gives -90, which wraps to (-90+360)%360 = 270; a back camera at 90
		// stays 90.
		if( data != null ) {
			int rotation = isFrontCamera ? cameraOrientation * - 1 : cameraOrientation;
			if( rotation < 0 ) {
				rotation = ( rotation + 360 ) % 360;
			}
			faceImage = BitmapUtil.compressImage( data, rotation );
			launchWaitingDialog();

		} else {
			Toast.makeText( CaptureActivity.this, R.string.capture_failed, Toast.LENGTH_LONG )
			     .show();
		}
		// The camera stops its preview after takePicture, so the preview is restarted here for the
		// next capture.
		mCamera.startPreview();
	}

	/**
	 * Picks the first camera facing away from the current one and stores its facing. If none is
	 * found, isFrontCamera ends up as the facing of the last camera examined, and the stored
	 * choice is unchanged.
	 */
	private void switchCurrentCamera() {
		int cameraCount = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for( int i = 0; i < cameraCount; i++ ) {
			Camera.getCameraInfo( i, info );
			if( ( isFrontCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) || ( ! isFrontCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) ) {
				SettingsUtil.setCurrentCamera( info.facing );
				isFrontCamera = ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT );
				break;
			} else {
				isFrontCamera = ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT );
			}
		}
	}

	private void releaseCamera() {
		if( mCamera != null ) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Needs both camera and storage permission, since savePhoto writes to public storage. Request
	 * code 7 sends the answer back to onRequestPermissionsResult, which calls this again on grant.
	 * If the camera fails to open, a toast is shown and mCamera stays null.
	 */
	private void resetCamera() {
		if( ActivityCompat.checkSelfPermission( this, permission.CAMERA ) == PackageManager.PERMISSION_GRANTED && ActivityCompat
				.checkSelfPermission( this, permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {
			Pair< Camera.CameraInfo, Integer > result   = getCamera();
			int                         cameraID = result.second;
			mCameraInfo = result.first;
			try {
				mCamera = Camera.open( cameraID );
			} catch( Exception e ) {
				Log.d( LOG_TAG, "Camera exception: " + e.toString() );
				Toast.makeText( CaptureActivity.this, getString( R.string.toast_msg_failed_to_connect_camera_service ), Toast.LENGTH_LONG ).show();
				return;
			}
			setCameraParameters();

			// Layout Width and Height to set to texture view
			Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
			// Resizes the TextureView to the preview's aspect ratio so the image is not stretched.
			ViewGroup.LayoutParams layoutParams        = myTexture.getLayoutParams();
			Point                  layoutParameters = getLayoutParameters( previewSize.width, previewSize.height );
			layoutParams.width = layoutParameters.x;
			layoutParams.height = layoutParameters.y;
			Log.d( LOG_TAG, "Layout Width: " + layoutParams.width + "" + "Layout Height: " + layoutParams.height );
			myTexture.setLayoutParams( layoutParams );

			try {
				// The preview needs the view's SurfaceTexture, which exists only after
				// onSurfaceTextureAvailable; that is why onResume checks isAvailable first.
				mCamera.setPreviewTexture( myTexture.getSurfaceTexture() );
				mCamera.startPreview();
			} catch( IOException ioe ) {
				// Something bad happened
			}
		} else {
			if( ! userSelectDoNotAskAgainPermissionCamera ) {
				ActivityCompat.requestPermissions( this, new String[]{ permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE }, RuntimePermissionsUtil.REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE );
			} else {
				RuntimePermissionsUtil.showEnablePermissionFromSettingsDialog( this, getString( R.string.enable_camera_storage_permissions_from_settings_dialog_message ) );
			}
		}
	}

	/**
	 * The stored setting is a facing constant, not a camera index. Returns the first camera with
	 * that facing together with its index. With no match it returns the last camera, since
	 * cameraInfo is reused across the loop, and stores its facing. It returns null when the device
	 * reports no cameras.
	 */
	private Pair< Camera.CameraInfo, Integer > getCamera() {
		int                         cameraCount = 0;
		Pair< Camera.CameraInfo, Integer > result      = null;
		Camera.CameraInfo                  cameraInfo  = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();

		int cameraFacing = SettingsUtil.getCurrentCamera();

		for( int i = 0; i < cameraCount; i++ ) {
			Camera.getCameraInfo( i, cameraInfo );
			isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

			result = new Pair<>( cameraInfo, i );
			if( cameraFacing == cameraInfo.facing ) {
				isFrontCamera = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				SettingsUtil.setCurrentCamera( cameraInfo.facing );
				return new Pair<>( cameraInfo, i );
			}
		}
		SettingsUtil.setCurrentCamera( cameraInfo.facing );
		return result;
	}

	/**
	 * DeviceManager.setDisplayParameters runs first because getBestPreviewSize and
	 * getLayoutParameters read the display size from it. The display metrics below are only
	 * logged.
	 */
	private void setCameraParameters() {
		// Get device parameters
		DeviceManager.setDisplayParameters( getWindowManager().getDefaultDisplay() );

		// Getting the display Height Width for layout
		Display        display                  = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		DisplayMetrics outMetrics               = new DisplayMetrics();

		display.getMetrics( outMetrics );
		Log.d( LOG_TAG, "Height Pixels: " + outMetrics.heightPixels + " Width Pixels: " + outMetrics.widthPixels );

		if( mCamera == null ) {
			return;
		}
		int rotation = DeviceManager.getDeviceOrientation();


		Log.d( LOG_TAG, "Device Rotation " + rotation );
		Log.d( LOG_TAG, "Device Orientation " + mOrientation );

		int degrees = 0;

		switch(rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		Log.d( LOG_TAG, "Camera Orientation: " + mCameraInfo.orientation );
		// Setting Camera display orientation
		if( isFrontCamera ) {
			// compensate the mirror -- camera.orientation bring back the photo
			// to normal orientation from image mirroring
			cameraOrientation = ( mCameraInfo.orientation + degrees ) % 360;
			// Front example: sensor 270 with display rotation 0 gives 270, then (360-270)%360 =
			// 90, which undoes the mirroring.
			cameraOrientation = ( 360 - cameraOrientation ) % 360;
		} else // back-facing
		{
			// Back example: sensor 90 with display rotation 90 gives (90-90+360)%360 = 0.
			cameraOrientation = ( mCameraInfo.orientation - degrees + 360 ) % 360;
		}
		mCamera.setDisplayOrientation( cameraOrientation );
		this.imageRotation = cameraOrientation;

		Log.d( LOG_TAG, "Set angle: " + cameraOrientation );


		// Setting parameters
		Camera.Parameters parameters = mCamera.getParameters();

		Camera.Size selectedSizes = getBestPreviewSize( parameters.getSupportedPreviewSizes(), parameters.getSupportedPictureSizes() );
		int         selectedWidth = selectedSizes.width;
		int         selectedHeight = selectedSizes.height;
		parameters.setPreviewSize( selectedWidth, selectedHeight );
		// The picture size is set equal to the preview size, so the captured frame has the same
		// framing as the preview.
		parameters.setPictureSize( selectedWidth, selectedHeight );
		mCamera.setParameters( parameters );

		Camera.Parameters temp = mCamera.getParameters();
		Log.d( LOG_TAG, " Width: " + temp.getPreviewSize().width + "  Selected Height: " + temp.getPreviewSize().height );
	}

	/**
	 * Both lists are sorted by ascending area. The display dimensions computed here are only
	 * logged. Preview sizes under MAXIMUM_RESOLUTION become fallbacks. The first size at or above
	 * it whose ratio matches a picture size is returned; for example, 320x240 is kept as a
	 * fallback, and 640x480 is returned if a 1600x1200 picture size exists.
	 */
	private Camera.Size getBestPreviewSize( List< Camera.Size > supportedPreviewSize, List< Camera.Size > supportedPictureSize ) {
		int displayWidth = Math.max( DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight() );
		int displayHeight = Math.min( DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight() );
		Camera.Size selectedSize = null;
		Log.d( LOG_TAG, "Display Width: " + displayWidth + " Height: " + displayHeight );

		Collections.sort( supportedPreviewSize, new Comparator< Camera.Size >() {
			@Override
			public int compare( Camera.Size a, Camera.Size b ) {
				return a.width * a.height - b.width * b.height;
			}
		} );
		Collections.sort( supportedPictureSize, new Comparator< Camera.Size >() {
			@Override
			public int compare( Camera.Size a, Camera.Size b ) {
				return a.width * a.height - b.width * b.height;
			}
		} );
		Log.d( LOG_TAG, "Available Preview sizes:" );
		Camera.Size tempPre;
		for( Iterator< Camera.Size > it = supportedPreviewSize.iterator(); it.hasNext(); ) {
			tempPre = it.next();
			Log.d( LOG_TAG, " Width: " + tempPre.width + " Height: " + tempPre.height );
		}

		Log.d( LOG_TAG, "Available Picture sizes:" );
		for( Iterator< Camera.Size > iterator = supportedPictureSize.iterator(); iterator.hasNext(); ) {
			Camera.Size picSize = iterator.next();
			Log.d( LOG_TAG, " Width: " + picSize.width + " Height: " + picSize.height );
		}

		// sizes below the maximum resolution are taken as they come; from the maximum resolution on,
		// the first preview size whose aspect ratio matches a picture size is taken
		for( Iterator< Camera.Size > it = supportedPreviewSize.iterator(); it.hasNext(); ) {
			Camera.Size pre = it.next();
			Log.d( LOG_TAG, "Checking preview Size:  Width: " + pre.width + " Height: " + pre.height );
			if( ( pre.width * pre.height ) < MAXIMUM_RESOLUTION ) {
				selectedSize = pre;
				continue;
			}

			for( Iterator< Camera.Size > iterator = supportedPictureSize.iterator(); iterator.hasNext(); ) {
				Camera.Size picSize = iterator.next();
				Log.d( LOG_TAG, "Checking picture Size:  Width: " + picSize.width + " Height: " + picSize.height );
				// Ratios of long side to short side: 640x480 gives 1.33 and 1920x1080 gives 1.78.
				float difference = Math.abs( (float)Math.max( picSize.height, picSize.width ) / Math.min( picSize.height, picSize.width ) - (float)Math.max( pre.height, pre
						.width ) / Math.min( pre.height, pre.width ) );
				Log.d( LOG_TAG, "Difference: " + difference );
				if( difference < 0.1 ) {
					selectedSize = pre;
					return selectedSize;
				}
			}

		}
		// Without a match, this returns the largest size under the limit, or null if no size was
		// under it.
		return selectedSize;
	}

	/**
	 * Fits the preview into the display with its aspect kept, using integer math evaluated left to
	 * right. Example: display 1080x1920 with preview 640x480 gives previewWidth 480 and
	 * previewHeight 640; 1080/480*640 = 1280, which is not over 1920, so the width is 1080 and the
	 * height 1080*640/480 = 1440. Portrait at rotation 0 then yields x = 1080, y = 1440.
	 */
	private Point getLayoutParameters( int width, int height ) {
		// Layout Height Width
		Point layoutParams  = new Point();
		int   displayWidth  = Math.min( DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight() - actionBarHeight );
		int   displayHeight = Math.max( DeviceManager.getDisplayWidth(), DeviceManager.getDisplayHeight() - actionBarHeight );

		Log.d( LOG_TAG, "DisplayWidth " + displayWidth + " Height " + displayHeight );

		int previewWidth = width;
		int previewHeight = height;

		Log.d( LOG_TAG, "Display Rotation" + DeviceManager.getDeviceOrientation() );
		Log.d( LOG_TAG, "Preview Width: " + previewWidth + " Height: " + previewHeight );
		int pWidth = Math.min( previewWidth, previewHeight );
		int pHeight = Math.max( previewWidth, previewHeight );

		previewWidth = pWidth;
		previewHeight = pHeight;
		int tempLayoutWidth  = 0;
		int tempLayoutHeight = 0;

		// compute constant ratio constraint
		if( displayWidth / previewWidth * previewHeight > displayHeight ) {
			// height will be filled
			tempLayoutHeight = displayHeight - actionBarHeight;
			tempLayoutWidth = previewWidth * ( displayHeight - actionBarHeight ) / previewHeight;
		} else {
			tempLayoutWidth = displayWidth;
			tempLayoutHeight = displayWidth * previewHeight / previewWidth;
		}

		// compute the width and Height
		int rotation = DeviceManager.getDeviceOrientation();
		// Rotation values follow Surface constants: 0 and 2 are the natural and upside-down
		// positions, 1 and 3 are the sideways ones, and the long side of the layout follows the
		// screen's long side.
		if( DeviceManager.isTabDevice() ) {
			switch( rotation ) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					layoutParams.x = Math.max( tempLayoutWidth, tempLayoutHeight );
					layoutParams.y = Math.min( tempLayoutWidth, tempLayoutHeight );
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					layoutParams.y = Math.max( tempLayoutWidth, tempLayoutHeight );
					layoutParams.x = Math.min( tempLayoutWidth, tempLayoutHeight );
					break;
			}
		} else {
			switch( rotation ) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					layoutParams.y = Math.max( tempLayoutWidth, tempLayoutHeight );
					layoutParams.x = Math.min( tempLayoutWidth, tempLayoutHeight );
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					layoutParams.x = Math.max( tempLayoutWidth, tempLayoutHeight );
					layoutParams.y = Math.min( tempLayoutWidth, tempLayoutHeight );
					break;
			}
		}

		Log.d( LOG_TAG, "Selected Layout Params: " + "Width: " + layoutParams.x + " Height: " + layoutParams.y);
		return layoutParams;
	}

	@Override
	public void onSurfaceTextureAvailable( SurfaceTexture texture, int width, int height ) {
		Log.d( LOG_TAG, "Surface Texture Available" );
		// Opens the camera as soon as the preview surface exists; this is the first-start path
		// that onResume skips.
		resetCamera();

	}

	@Override
	public void onSurfaceTextureSizeChanged( SurfaceTexture texture, int width, int height ) {
		Log.d( LOG_TAG, "onSurfaceTextureSizeChanged" );

	}

	@Override
	public boolean onSurfaceTextureDestroyed( SurfaceTexture texture ) {
		Log.d( LOG_TAG, "onSurfaceTextureDestroyed" );
		// The camera is released before the surface goes away. Returning true tells the
		// TextureView to release the SurfaceTexture itself.
		if( mCamera != null ) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated( SurfaceTexture texture ) {

	}

	/**
	 * Registered in onResume and removed in onPause. Only a lost connection shows a bar; regaining
	 * it shows nothing.
	 */
	private NetworkChangeReceiver.NetworkChangeListener changeListener = new NetworkChangeReceiver.NetworkChangeListener() {
		@Override
		public void networkConnectivityChanged( boolean isConnected ) {
			if( ! isConnected ) {
				Snackbar snackbar = Snackbar.make( coordinatorLayout, getString( R.string.toast_msg_check_network_connection_is_on ), Snackbar.LENGTH_LONG );
				TextView textView = snackbar.getView().findViewById( android.support.design.R.id.snackbar_text );
				textView.setGravity( Gravity.CENTER_HORIZONTAL );
				textView.setTextColor( Color.YELLOW );
				snackbar.show();
			}
		}
	};

	/**
	 * The two literals never match, so StandardServerActivity always opens. The extra tells that
	 * screen whether the user is changing an existing registration.
	 */
	private void loginToServer( boolean changeRegistration ) {
		Intent intent;
		if( "DigiFace".equals( "NCheck" ) ) {
			intent = new Intent( this, ServerOptionsActivity.class );
		} else {
			intent = new Intent( this, StandardServerActivity.class );
		}
		intent.putExtra( "Change Registration", changeRegistration );
		startActivityForResult( intent, SERVER_CONFIGURATION_ACTIVITY );
	}

	/**
	 * Opens the same registration screen in change mode, with its result handled as
	 * SERVER_CONFIGURATION_ACTIVITY.
	 */
	private void gotoDeviceReregister() {
		Intent intent = new Intent( this, StandardServerActivity.class );
		intent.putExtra( "Change Registration", true );
		startActivityForResult( intent, SERVER_CONFIGURATION_ACTIVITY );
	}

	/**
	 * Creates the folder if needed and returns a file named "IMG_" plus a yyyyMMdd_HHmmss time
	 * stamp and ".jpg". It returns null when the folder cannot be created.
	 */
	private static File getOutputMediaFile() {
		File mediaStorageDir = new File( "/storage/emulated/0/DCIM", "NCheckCamera" );
		if( ! mediaStorageDir.exists() ) {
			if( ! mediaStorageDir.mkdirs() ) {
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
		File   mediaFile = new File( mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg" );
		return mediaFile;
	}

}
