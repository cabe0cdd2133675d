package com.selvinia.resortapp.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.fragments.SelviniaBaseFragment;
import com.selvinia.resortapp.fragments.SpecialActivityNotificationsFragment;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.net.SelviniaSpiceManager;
import com.selvinia.resortapp.services.GeofenceTransitionsIntentService;
import com.selvinia.resortapp.services.OfflineContentService;
import com.selvinia.resortapp.services.UncachedSpringAndroidSpiceService;
import com.selvinia.resortapp.utilities.AppStateInformation;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.MyTypefaceSpan;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceListener;

import java.util.ArrayList;

/**
 * Base for all screens. It owns the RoboSpice manager that drives the progress bar, the binding to
 * OfflineContentService, and the geofence setup that runs while the app is booting.
 */
public abstract class SelviniaBaseActivity extends OrmLiteAppCompactActivity<DatabaseHelper> implements Commons,
		SpiceServiceListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	protected SelviniaSpiceManager spiceManager;
	
	protected ProgressBar progressBar;

	private OfflineContentService offlineContentService;

	

	private boolean offlineContentServiceIsBound;

	// GPS
	private PendingIntent mGeofenceRequestIntent;
	private GoogleApiClient mGoogleApiClient;
	// Bool to track whether the user is already resolving an error
	private boolean mResolvingError = false;

	/**
	 * Request code shared by startResolutionForResult and the Play Services error dialog, so both
	 * results reach the same branch in onActivityResult.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final String DIALOG_ERROR = "DIALOG_ERROR";
	private static final String STATE_RESOLVING_ERROR = "STATE_RESOLVING_ERROR";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spiceManager = new SelviniaSpiceManager(UncachedSpringAndroidSpiceService.class);

		SettingsManager.setupLanguage(this);

		if(savedInstanceState != null) {
			// Restored across recreation so a resolution or error dialog already showing is not
			// started a second time.
			mResolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}

	@Override
	protected void onStart() {
		// Started on every onStart and stopped in onStop, so requests and the listener are only
		// active while the activity is visible.
		spiceManager.start(this);
		spiceManager.addSpiceServiceListener(this);
		super.onStart();
	}



	@Override
	protected void onResume() {
		// check for GPS
		if (AppStateInformation.getDefault().isBooting() &&  SettingsManager.getGpsEnabled(this)) {
			if(mGoogleApiClient == null) {
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addApi(LocationServices.API)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
			}
			mGoogleApiClient.connect();
		} else if(mGoogleApiClient != null) {
			// as we are not booting anymore we have to remove the geofences
			// because otherwise the geofence alerts will come after
			// the splash screen; the client itself was disconnected in onPause
			if(mGeofenceRequestIntent != null) {
				GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);
				geofencingClient.removeGeofences(mGeofenceRequestIntent);
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();

		if(mGoogleApiClient != null) {
			// Every pause disconnects, so onResume has to call connect again each time.
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}
	
	public boolean isTablet() {
		return getResources().getBoolean(R.bool.is_tablet);
	}
	
	public SelviniaSpiceManager getSpiceManager() {
		
		return spiceManager;
	}
	
	public void showPopover(Class<? extends SelviniaBaseFragment> fragmentClass, Integer objectID) {
		showPopover(fragmentClass,objectID,null);
	}
	
	public void showPopover(Class<? extends SelviniaBaseFragment> fragmentClass, Integer objectID, String title) {
		Intent i = new Intent(this,PopoverActivity.class);
		i.putExtra(POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY,fragmentClass);
		if(objectID != null) {
			i.putExtra(POPOVER_OBJECT_ID_INTENT_EXTRA_KEY, objectID);
		}
		if(title != null) {
			i.putExtra(POPOVER_STRING_INTENT_EXTRA_KEY, title);
		}
		// Each popover carries its nesting depth. One opened from a popover at depth 2 gets depth
		// 3, and the count starts from 0 when the extra is absent.
		int popoverCount = getIntent().getIntExtra(POPOVER_COUNT_INTENT_EXTRA_KEY, 0);
		i.putExtra(POPOVER_COUNT_INTENT_EXTRA_KEY, (popoverCount+1));
		startActivityForResult(i,POPOVER_ACTIVITY_REQUEST_CODE);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		
	}

	
	public void setMasterFragmentTitle(String title) {

		// customize the font of the action bar title
		if(getSupportActionBar() != null) {
			SpannableString s = new SpannableString(title);
			s.setSpan(new MyTypefaceSpan(this, Helper.latoBoldTypefaceName()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(s);
		}
	}

	public void setDetailFragmentTitle(String title) {

		// customize the font of the action bar title
		if(getSupportActionBar() != null && !(isTablet() && !getClass().equals(PopoverActivity.class))) {
			SpannableString s = new SpannableString(title);
			s.setSpan(new MyTypefaceSpan(this, Helper.latoBoldTypefaceName()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(s);
		}
	}

	@Override
	public void onRequestAdded(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {

		showProgressBar();
	}

	@Override
	public void onRequestCancelled(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		
		// The bar is hidden only once no request is pending, so one finished request does not hide
		// it while others still run.
		if(spiceManager.getPendingRequestCount() == 0) {
			
			hideProgressBar();
		}
	}

	@Override
	public void onRequestFailed(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {

		if(spiceManager.getPendingRequestCount() == 0) {
			hideProgressBar();
		}
	}

	@Override
	public void onRequestProcessed(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		
		if(spiceManager.getPendingRequestCount() == 0) {
			hideProgressBar();
		}
	}

	@Override
	public void onRequestSucceeded(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		
		if(spiceManager.getPendingRequestCount() == 0) {
			hideProgressBar();
		}
	}

	@Override
	public void onServiceStopped() {
		
		if(spiceManager.getPendingRequestCount() == 0) {
			hideProgressBar();
		}
	}

	@Override
	public void onRequestAggregated(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		// do nothing
	}

	@Override
	public void onRequestNotFound(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		// do nothing
	}

	@Override
	public void onRequestProgressUpdated(CachedSpiceRequest<?> request,
			RequestProcessingContext context) {
		// do nothing
	}

	private ServiceConnection offlineContentServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            offlineContentService = ((OfflineContentService.OfflineContentServiceBinder)service).getService();
            // Progress and completion are forwarded to the overridable hooks below, which do
            // nothing unless a subclass overrides them.
            offlineContentService.registerCallback(new OfflineContentService.OfflineContentServiceCallback() {
				
				@Override
				public void offlineContentDownloadProgress(int progress) {
					onOfflineContentServiceProgress(progress);
					
				}

				@Override
				public void offlineContentDownloadCompleted(boolean success) {

					onOfflineContentServiceCompletion(success);
					
				}
			});
            // The flag is only set here, so doUnbindOfflineContentService does nothing until the
            // connection has completed.
            offlineContentServiceIsBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            offlineContentService = null;
            offlineContentServiceIsBound = false;

        }
    };
	
	protected void onOfflineContentServiceProgress(int progress) {
		// do nothing - override
		
	}

	protected void onOfflineContentServiceCompletion(
			boolean success) {
		// do nothing - override
		
	}

	public void doBindOfflineContentService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, 
        		OfflineContentService.class), offlineContentServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void doUnbindOfflineContentService() {
        if (offlineContentServiceIsBound) {
            // Detach our existing connection.
            unbindService(offlineContentServiceConnection);
            offlineContentServiceIsBound = false;

        }
    }
    
    
   
    
    ///////// GEOFENCING

	// GPS
	@Override
	public void onConnected(Bundle bundle) {
		
		// add geofences
		ArrayList<com.google.android.gms.location.Geofence> mGeofenceList = getGeofences();
		// With no resort coordinates there is nothing to register, and no PendingIntent is
		// created.
		if (mGeofenceList!= null && !mGeofenceList.isEmpty()) {

			GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
			// INITIAL_TRIGGER_ENTER also fires right away if the device is already inside a fence
			// when it is added.
			builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
			builder.addGeofences(mGeofenceList);
			GeofencingRequest request = builder.build();

			Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
			// From API 31 geofencing needs a mutable PendingIntent to add the transition to it.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
			mGeofenceRequestIntent = PendingIntent.getService(this, 0, intent, flags);
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// The request code 9898 must match the one checked in
				// onRequestPermissionsResult, which adds the geofences once the permission is
				// granted. From API 31 fine location must be requested together with coarse.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 9898);
				return;
			} else {
				GeofencingClient geofencingClient;
				geofencingClient = LocationServices.getGeofencingClient(this);
				geofencingClient.addGeofences(request, mGeofenceRequestIntent);
			}

		}

	}

	/** Creates an {@link ArrayList} with one geofence for each resort that has coordinates.*/
	private ArrayList<com.google.android.gms.location.Geofence> getGeofences() {
    	
    	ArrayList<Resort> resorts = Resort.getAllResorts(getHelper(), "name", true);

        ArrayList<com.google.android.gms.location.Geofence> mGeofenceList = new ArrayList<>();
        if(resorts.size() > 0) {
            for (Resort resort: resorts) {
            	Double latitude = resort.getLatitude();
            	Double longitude = resort.getLongitude();
            	// A latitude or longitude of exactly 0 counts as "no coordinates", so such resorts
            	// get no fence.
            	if(latitude != 0 && longitude != 0) {
            		com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder();
            		// The radius is in meters, so each resort is a circle with a 5 km radius.
            		builder.setCircularRegion(resort.getLatitude(), resort.getLongitude(), 5000);
        			// Set the expiration duration to infinite
            		builder.setExpirationDuration(-1);
            		// Asks for the fastest possible alerts, with a 1 ms responsiveness.
            		builder.setNotificationResponsiveness(1);
             		builder.setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER);
            		builder.setLoiteringDelay(1);
            		String id = Integer.toString(resort.getId());
            		// The resort id is the request id, and showGpsAlertDialog parses it back with
            		// Integer.parseInt.
            		builder.setRequestId(id);
            		
            		mGeofenceList.add(builder.build());
            	}
            }
    	}
        return mGeofenceList;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 9898) {

			// Check if the permission is granted or not.
			if ((grantResults.length > 0) &&
					(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				ArrayList<com.google.android.gms.location.Geofence> mGeofenceList = getGeofences();
				if (mGeofenceList!= null && !mGeofenceList.isEmpty()) {
					GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
					builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
					builder.addGeofences(mGeofenceList);
					GeofencingRequest request = builder.build();

					// re-check permission to avoid warnings (although we already requested this before, see onConnected)
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);
						// Reuses the PendingIntent created in onConnected before the permission
						// request.
						geofencingClient.addGeofences(request, this.mGeofenceRequestIntent);
					}
				}

			}

		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if(this.mGeofenceRequestIntent != null) {
			GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);
			// Fences are dropped when the connection is suspended, and they are not re-added here.
			geofencingClient.removeGeofences(this.mGeofenceRequestIntent);
 		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Only one resolution or error dialog runs at a time. The flag is cleared in
		// onActivityResult or onDialogDismissed.
		if (mResolvingError) {
			return;
		} else if (connectionResult.hasResolution()) {
			try {
				// Set before starting the resolution so a second failure arriving meanwhile is
				// ignored.
				mResolvingError = true;
				connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent, so none is running. Try again.
				mResolvingError = false;
				mGoogleApiClient.connect();
			}
		} else {
			// Show an error dialog
			showErrorDialog(connectionResult.getErrorCode());
			mResolvingError = true;
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting() &&
						!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getSupportFragmentManager(), "errordialog");
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment() {}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			// Dismissing this dialog calls back into the hosting activity to clear
			// mResolvingError.
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), REQUEST_RESOLVE_ERROR);
		}
		@Override
		public void onDismiss(DialogInterface dialog) {
			((SelviniaBaseActivity)getActivity()).onDialogDismissed();
		}

	}

	public void onDialogDismissed() {
		mResolvingError = false;
	}

	public void showGpsAlertDialog(com.google.android.gms.location.Geofence geofence) {

		// Throws NumberFormatException if the request id is not numeric. Ids set in getGeofences
		// are always integers.
		final Integer resortId = Integer.parseInt(geofence.getRequestId());

		final Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());
		Resort resort = Resort.getResortForId(getHelper(), resortId);

		// No prompt appears when the entered resort is already the selected one, or when it is no
		// longer in the database.
		if (!(resortId).equals(selectedResortId) && resort != null) {

			String resortName = resort.getName();
			if(resortName != null) {
				// ask the user if he wants to open the special activities
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(String.format(this.getString(R.string.gps_prompt_message), resort.getName()));
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// unselect any resorts selected
						ContentValues cv = new ContentValues();
						cv.put("selected", false);
						// Clearing all rows before selecting one keeps at most one resort
						// selected. Reversing the two updates would clear the new choice too.
						SelviniaBaseActivity.this.getContentResolver().update(ResortContract.CONTENT_URI, cv, null, null);

						// set this resort to be the selected one
						ContentValues values = new ContentValues();
						values.put("selected", true);
						String[] selectionArgs = {resortId.toString()};
						SelviniaBaseActivity.this.getContentResolver().update(ResortContract.CONTENT_URI, values,
								"_id=?", selectionArgs);

						// launch the special activities fragment for that resort
						Intent intent = new Intent(SelviniaBaseActivity.this, PopoverActivity.class);
						intent.putExtra(POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY, SpecialActivityNotificationsFragment.class);
						if (resortId != null) {
							intent.putExtra(POPOVER_OBJECT_ID_INTENT_EXTRA_KEY, resortId);
						}
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.setNeutralButton(R.string.button_do_not_ask_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the setting is changed. Fences already registered stay until the
						// next non-booting resume removes them.
						SettingsManager.setGpsEnabled(SelviniaBaseActivity.this, false);

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		}

	}
	
	public void showProgressBar() {
		if(progressBar != null) {
			// Brought to front so the bar draws above its sibling views.
			progressBar.getParent().bringChildToFront(progressBar);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgressBar() {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
