/*
 * Obtains a single device location for an Activity and reports it to a LocationDialogListener as
 * success, cancel or error. getLocation answers from a fix cached in a static field unless a
 * refresh is forced. Otherwise it starts a fine request, or a coarse one when the last successful
 * provider was not "gps". Each request posts a 30-second timer task and, unless silent, shows a
 * cancellable progress dialog. A fix, a disabled provider or the timeout ends the request by
 * running that same timer task, and a fine request that ends without a fix falls back to coarse
 * unless switching is turned off.
 */
package com.talredex.Mirivex.LocationAcquirer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.talredex.Mirivex.R;

public class LocationAcquirer implements LocationListener {

	private static final int REQUEST_LOCATION_NONE = 0;
	private static final int REQUEST_LOCATION_FINE = 1;
	private static final int REQUEST_LOCATION_COARSE = 2;
	/**
	 * Records which request is active so onLocationChanged and onProviderDisabled run the matching
	 * timer task; it keeps its last value after a request ends.
	 */
	private int locationRequest = REQUEST_LOCATION_NONE;
	private static final String TAG = "LocationAcquirer";
	private Activity context;
	private LocationManager locationManager;
	private String provider;
	private ProgressDialog progressDialog;
	/**
	 * Static, so the cached fix is shared by every instance and outlives this object.
	 */
	private static Location location;
	private Handler handler;
	private FineTimerTask fineTimerTask;
	private CoarseTimerTask coarseTimerTask;
	private LocationDialogListener listener;
	/**
	 * Cleared at the start of each getLocation and set by the first update; the timer tasks read
	 * it to tell a fix from a timeout.
	 */
	private boolean isRequestSucessful;
	/**
	 * Static and set only on success; null or "gps" routes the next getLocation to the fine path,
	 * and any other name goes straight to coarse.
	 */
	private static String lastKnownProvider;
	/**
	 * Defaults to true, so a fine request that ends without a fix tries a coarse one instead of
	 * reporting onError.
	 */
	private boolean isSwitchToWireless = true;
	private boolean isSilent = false;

	public LocationAcquirer(Activity context, LocationDialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void isSwitchToWirelessRequired(boolean isSwitchToWirelessRequired) {
		this.isSwitchToWireless = isSwitchToWirelessRequired;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}

	public void getLocation(boolean isForceUpdate) {

		isRequestSucessful = false;

		// A new Handler per call binds to the calling thread's Looper, so getLocation must run on
		// a thread that has one, such as the UI thread.
		handler = new Handler();

		// With a cached fix and no forced update the listener is answered at once, with no timer,
		// dialog or provider lookup.
		if (location == null || isForceUpdate) {
			if (lastKnownProvider == null) {
				requestFineLocation();
			} else if (lastKnownProvider.equals("gps")) {
				requestFineLocation();
			} else {
				requestCoarseLocation();
			}
		} else {
			if (listener != null)
				listener.onSuccess(location);
		}
	}

	protected void requestFineLocation() {
		Log.d(TAG, "Requesting Fine Location");
		locationRequest = REQUEST_LOCATION_FINE;

		fineTimerTask = new FineTimerTask();
		//wait for 30 seconds before timing out
		handler.postDelayed(fineTimerTask, 30000);

		if (!isSilent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait, Acquiring Location via GPS");
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {

							Log.d(TAG, "Location Acquirer Cancelled");
							handler.removeCallbacks(fineTimerTask);

							if (listener != null)
								listener.onCancel();

							// Updates are removed on cancel so a late fix does not reach
							// onLocationChanged after onCancel.
							locationManager.removeUpdates(LocationAcquirer.this);

						}
					});

			progressDialog.show();
		}

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);

		// Passing false lets disabled providers be chosen as well.
		provider = locationManager.getBestProvider(criteria, false);

		Log.d(TAG, "Contacting Provider " + provider);

		// When both resource flags are false the permission check is skipped and updates are
		// requested directly; on the early return below, the timer already posted still fires
		// after 30 seconds and takes the fallback or error path.
		if (context.getResources().getBoolean(R.bool.checkPermissions) || context.getResources().getBoolean(R.bool.checkLocationPermissions)) {
			// Skip the request when neither location permission is granted
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {

				return;
			}
		}

		// A minimum time and distance of 0 ask for updates as often as the provider gives them;
		// only the first is used, because onLocationChanged removes the listener.
		locationManager.requestLocationUpdates(provider, 0, 0, this);

	}

	protected void requestCoarseLocation() {
		// Without either permission flag this reports onError at once: no timer, no dialog.
		if (!(context.getResources().getBoolean(R.bool.checkPermissions) || context.getResources().getBoolean(R.bool.checkLocationPermissions))) {
			if (listener != null)
				listener.onError();
			return;
		}
		Log.d(TAG, "Requesting Coarse Location");
		locationRequest = REQUEST_LOCATION_COARSE;

		coarseTimerTask = new CoarseTimerTask();
		handler.postDelayed(coarseTimerTask, 30000);

		if (!isSilent) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait, Acquiring Location via Network");
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

					Log.d(TAG, "Location Acquirer Cancelled");
					handler.removeCallbacks(coarseTimerTask);

					if (listener != null)
						listener.onCancel();

					locationManager.removeUpdates(LocationAcquirer.this);
				}
			});
		}

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setSpeedRequired(true);

		provider = locationManager.getBestProvider(criteria, false);

		// Coarse criteria can still yield "gps"; forcing "network" keeps this path off the
		// provider the fine attempt may already have tried.
		if (provider.equals("gps")) {
			provider = "network";
		}

		Log.d(TAG, "Contacting Provider " + provider);

		// Skip the request when neither location permission is granted
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {

			return;
		}
		locationManager.requestLocationUpdates(provider, 0, 0, this);

	}

	@Override
	public void onLocationChanged(Location location) {

		// Example: a fix from "network" stores that name, so later calls to getLocation(true) skip
		// the fine attempt and go straight to coarse.
		lastKnownProvider = provider;
		isRequestSucessful = true;

		if (locationRequest == REQUEST_LOCATION_FINE) {

			handler.removeCallbacks(fineTimerTask);
			// The pending timer is cancelled and its task run at once: it dismisses the dialog and
			// removes updates, and since isRequestSucessful is already true it neither falls back
			// nor reports onError.
			context.runOnUiThread(fineTimerTask);

			// Cached so that later getLocation(false) calls return it without a new request.
			LocationAcquirer.location = location;

			Log.d(TAG, "Location Update " + provider + " "
					+ location.getLatitude() + " " + location.getLongitude());

			locationManager.removeUpdates(this);

			if (listener != null) {
				listener.onSuccess(location);
			}
		} else if (locationRequest == REQUEST_LOCATION_COARSE) {
			handler.removeCallbacks(coarseTimerTask);
			context.runOnUiThread(coarseTimerTask);

			LocationAcquirer.location = location;

			Log.d(TAG, "Location Update " + provider + " "
					+ location.getLatitude() + " " + location.getLongitude());

			locationManager.removeUpdates(this);
			if (listener != null) {
				listener.onSuccess(location);
			}
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only before a fix: running the timer task early gives the same outcome as the timeout,
		// falling back to coarse for a fine request and reporting onError for a coarse one.
		if (isRequestSucessful == false) {
			if (locationRequest == REQUEST_LOCATION_FINE) {
				Log.d(TAG, "Fine Location Provider is dead");
				handler.removeCallbacks(fineTimerTask);
				context.runOnUiThread(fineTimerTask);

			} else if (locationRequest == REQUEST_LOCATION_COARSE) {
				Log.d(TAG, "Coarse Location Provider is dead");
				handler.removeCallbacks(coarseTimerTask);
				context.runOnUiThread(coarseTimerTask);
			}
		}
	}

	/**
	 * Ends a coarse request after a timeout, a fix or a disabled provider, and reports onError
	 * only when no fix arrived.
	 */
	private class CoarseTimerTask implements Runnable {

		@Override
		public void run() {
			if (!isSilent)
				progressDialog.dismiss();
			if (context.getResources().getBoolean(R.bool.checkPermissions) || context.getResources().getBoolean(R.bool.checkLocationPermissions)) {
				locationManager.removeUpdates(LocationAcquirer.this);
			}
			if (isRequestSucessful == false) {
				if (listener != null)
					listener.onError();
			}
		}
	}

	/**
	 * Ends a fine request; without a fix and with isSwitchToWireless set it starts
	 * requestCoarseLocation, so one getLocation can show two dialogs in turn and wait up to 60
	 * seconds.
	 */
	private class FineTimerTask implements Runnable {

		@Override
		public void run() {
			if (!isSilent)
				progressDialog.dismiss();
			if (locationManager != null) {
				locationManager.removeUpdates(LocationAcquirer.this);
			}
			if (isRequestSucessful == false && isSwitchToWireless) {
				requestCoarseLocation();
			} else if (isRequestSucessful == false) {
				if (listener != null)
					listener.onError();
			}
		}
	}

}
