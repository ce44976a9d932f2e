package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.roaming.IRoamingListener;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.debug.QALogger;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.GpsFactory;
import com.jalnetec.pal.android.gps.IGpsObserver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstraction of the GPS subsystem; it simultaneously manages any number of
 * GPS providers depending on implementation. The application can request
 * updates or single-shot GPS fixes from this class, which will organize and
 * distribute fixes received from the GPS providers in appropriate ways.
 */

public class GPSEngine implements IRoamingListener {

	private ArrayList<GpsListenerObject> gpsListenerOnceArray = new ArrayList<GpsListenerObject>();
	private ArrayList<GpsListenerObject> gpsListenerAllwaysArray = new ArrayList<GpsListenerObject>();
	private Location latestLocation;
	private long lastestLocationTimeStamp;
	int numValidProviders;
	private boolean isFirstFix = true;
	private boolean isReusableFix = true;
	private Context context;
	private GpsFactory mGpsFactory;

	GPSEngine(Context context) {
		this.context = context;

		mGpsFactory = GpsFactory.getInstance(this.context);

		// Register against Device Monitor so we are aware of roaming state
		// changes
		UiEngine.getInstance().getDeviceMonitorEngine().addListener(this);
	}

	/*
	 * replace the requested providers when a simulated or standalone provider
	 * is selected in preferences
	 */
	private void resetIfSimulateProviders(ArrayList<String> providerArray) {
		/*
		 * Check the setting saved in preferences.
		 */
		String gpsProvider = PreferenceEngine.getInstance(context)
				.getGpsProvider();

		Nimlog.v(this, gpsProvider);

		// Standalone GPS forces the platform GPS provider alone. The REAL_GPS value keeps the
		// configured list, and any other value is used as a provider name.
		if (gpsProvider.equals("Standalone GPS")) {
			Nimlog.i(this, "Standalone GPS enabled; using Google stack");
			providerArray.clear();
			providerArray.add(LocationManager.GPS_PROVIDER);
		} else if (!gpsProvider.equalsIgnoreCase(context
				.getString(R.string.REAL_GPS))) {
			// use only the provider selected in preferences
			providerArray.clear();
			providerArray.add(gpsProvider);
		}
	}

	/* map the feature/usecase to a preconfigured GPS setting */
	private GPSSettings getGpsSetting(final String feature) {

		// The result depends on the feature and on the roaming state at the moment of the request.
		GPSSettings config = UiEngine.getInstance(context).getContentEngine()
				.getGpsConfig(feature,
						UiEngine.getInstance(context).getDeviceMonitorEngine()
								.isRoamingState());

		return config;
	}

	public void getCurrentGPS(int type, String feature, IGpsObserver gpsListener) {
		GPSSettings setting = getGpsSetting(feature);

		startGPSSingleShot(type, setting, gpsListener);
	}

	/* parse out settings around GPS request and process appropriately */
	public void startGPSSingleShot(int type, GPSSettings setting,
			IGpsObserver gpsListener) {

		// Only one request per type may be outstanding, across both lists. While one exists, the
		// call returns without any callback.
		if (!isRecieving(type)) {
			if (!isFirstFix) { // If this is a not first fix,
				long age = System.currentTimeMillis()
						- getLastestLocationTimeStamp();
				Nimlog.i(this, "Latest fix age is" + age / 1000 + " seconds");
				int maxage = 60;

				// A stored fix is reused only if it was received less than 60 seconds ago and the
				// previous single-shot request had nonzero accuracy. Example: a fix stored 45,000
				// ms ago gives 45,000 < 60,000 and is delivered at once; at 61,000 ms a new
				// request starts.
				if (age < 1000 * maxage && isReusableFix) {
					Nimlog.i(this,
							"No Need to do a one shot fix we have good fix with age less than"
									+ maxage + " seconds");
					// The reused fix is delivered on the caller's thread, not through a
					// PostingThread, and no request or timer is started.
					gpsListener.onLocationChanged(getLatestLocation());
					return;
				}
			} else {
				// The first call always starts a request. A later call with no stored fix sees a
				// timestamp of 0, so the age is far above 60 seconds and nothing is reused.
				isFirstFix = false;
			}

			// This is set after the reuse check, so it decides whether the next call may reuse the
			// fix this request produces.
			isReusableFix = setting.accuracy != 0;

			Nimlog.i(this, "App requested one shot fix");

			// singleShot is set on the clone, not on the setting passed in.
			GPSSettings settings = setting.clone();
			settings.singleShot = true;

			resetIfSimulateProviders(settings.gpsProviderNames);

			// The provider count is taken after resetIfSimulateProviders, so a preference override
			// counts as a single provider for the error 3 rule.
			MyGpsObserver myObserver = new MyGpsObserver(gpsListener,
					settings.timeoutDuration, settings.gpsProviderNames.size());
			GpsListenerObject listenObject = new GpsListenerObject(type,
					myObserver);
			synchronized (this) {
				gpsListenerOnceArray.add(listenObject);
			}

			startGpsRecieving(settings, myObserver);

		}

	}

	public boolean isProviderAvailable(String provider) {
		return mGpsFactory.isGPSProviderEnabled(provider);
	}

	public void enableProvider(String provider) {
		mGpsFactory.enableGPSProvider(provider);
	}

	public void startGpsListening(int type, String feature,
			IGpsObserver gpsListener) {

		GPSSettings setting = getGpsSetting(feature);

		startGPSTracking(type, setting, gpsListener);
	}

	/* parse out settings around GPS request and process appropriately */
	public void startGPSTracking(int type, GPSSettings setting,
			IGpsObserver gpsListener) {

		if (!isRecieving(type)) {

			Nimlog.i(this, "App requested tracking fixes");

			// Unlike the single-shot path, this rewrites the provider list of the passed setting
			// in place.
			resetIfSimulateProviders(setting.gpsProviderNames);

			MyGpsObserver myObserver = new MyGpsObserver(gpsListener,
					setting.timeoutDuration, setting.gpsProviderNames.size());
			GpsListenerObject listenObject = new GpsListenerObject(type,
					myObserver);
			synchronized (this) {
				gpsListenerAllwaysArray.add(listenObject);
			}
			startGpsRecieving(setting, myObserver);
		}

	}

	/*
	 * Cancel all one-shot and tracking requests of the given type; listeners
	 * are notified with error code 1.
	 */
	public synchronized void cancel(int type) {
		Nimlog.i(this, "Stopping GPS recieving");

		// Unless type is -999, this takes the cancel-by-type branch and notifies each matching
		// one-shot listener with error 1.
		checkGPSOnceArray(type, null, null, -999);

		gpsListenerAllwaysArray.size();
		// Walked backwards so remove(i) does not shift entries still to be visited.
		for (int i = gpsListenerAllwaysArray.size() - 1; i >= 0; i--) {
			if (gpsListenerAllwaysArray.get(i).mType == type) {
				gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver
						.onLocationError(1);
				/* request cancellation to the gps factory */
				mGpsFactory
						.cancelRequest(gpsListenerAllwaysArray.get(i).mInternalObserver);
				gpsListenerAllwaysArray.get(i).mInternalObserver.Stop();
				gpsListenerAllwaysArray.remove(i);
			}
		}
	}

	/* check if a request is in progress from a particular scenario */
	public synchronized boolean isRecieving(int type) {
		boolean ret = false;

		int count = gpsListenerOnceArray.size();
		for (int i = 0; i < count; i++) {
			if (gpsListenerOnceArray.get(i).mType == type) {
				ret = true;
				break;
			}
		}
		if (!ret) {
			count = gpsListenerAllwaysArray.size();
			for (int i = 0; i < count; i++) {
				if (gpsListenerAllwaysArray.get(i).mType == type) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * -999 is a sentinel. Type -999 selects entries by observer; error -999 then means a fix to
	 * deliver, and any other error is reported and ends the request. Synchronized on the engine,
	 * as are the getters and PostingThread.
	 */
	private synchronized void checkGPSOnceArray(int type,
			MyGpsObserver observer, Location location, int error) {

		int count = gpsListenerOnceArray.size();

		if (type != -999) {
			for (int i = count - 1; i >= 0; i--) {
				if (gpsListenerOnceArray.get(i).mType == type) {
					GpsListenerObject obj = gpsListenerOnceArray.get(i);
					gpsListenerOnceArray.remove(i);
					obj.mInternalObserver.mObserver
						.onLocationError(1);

					/* request cancellation to the gps factory */
					mGpsFactory.cancelRequest(obj.mInternalObserver);
					obj.mInternalObserver.Stop();
				}
			}
		} else {
			if (error == -999) {
				for (int i = count - 1; i >= 0; i--) {
					if (gpsListenerOnceArray.get(i).mInternalObserver == observer) {
						Nimlog.i(this, "One-shot fix recieved by app layer");
						GpsListenerObject obj = gpsListenerOnceArray.get(i);

						/* request cancellation to the provider factory */
						mGpsFactory.cancelRequest(obj.mInternalObserver);

						obj.mInternalObserver.Stop();
						gpsListenerOnceArray.remove(i);

						/*
						 * we've gotten our location for the one-shot fix; report
						 * it
						 */
						postLocation(obj.mInternalObserver.mObserver, location);
					}
				}
			} else {
				for (int i = count - 1; i >= 0; i--) {
					if (gpsListenerOnceArray.get(i).mInternalObserver == observer) {
						GpsListenerObject obj = gpsListenerOnceArray.get(i);
						gpsListenerOnceArray.remove(i);

						obj.mInternalObserver.mObserver.onLocationError(error);

						/* request cancellation to the provider factory */
						mGpsFactory.cancelRequest(obj.mInternalObserver);
						obj.mInternalObserver.Stop();
					}
				}
			}
		}
	}

	/*
	 * Hand the request to the GPS factory
	 */
	private void startGpsRecieving(GPSSettings setting, MyGpsObserver observer) {
		mGpsFactory.requestGPS(setting, observer);
	}

	/*
	 * Callback from GPS factory when we have a location fix.
	 */
	private synchronized void onGetLocation(MyGpsObserver observer, Location location) {

		updateLatestLocation(location);

		/*
		 * check to see if we have anything interested in location updates
		 */

		checkGPSOnceArray(-999, observer, location, -999);

		for (int i = gpsListenerAllwaysArray.size() - 1; i >= 0; i--) {
			if (gpsListenerAllwaysArray.get(i).mInternalObserver == observer) {
				postLocation(
						gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver,
						location);
				Nimlog.i(this, "Tracking fix recieved by app layer");
			}
		}
	}

	private void postLocation(final IGpsObserver observer, Location loc) {
		// Each delivery gets a new thread that holds the engine's monitor during the callback, so
		// deliveries are serialized with checkGPSOnceArray and the location getters. Errors reach
		// observers on the calling thread instead.
		Thread postingThread = new PostingThread(observer, loc);
		postingThread.start();
	}

	private class PostingThread extends Thread {
		IGpsObserver observer;
		Location loc;

		PostingThread(IGpsObserver _observer, Location _loc) {
			observer = _observer;
			loc = _loc;
		}

		@Override
		public void run() {
			synchronized (GPSEngine.this) {
				observer.onLocationChanged(loc);
			}
		}
	}

	private synchronized void onGetLocationError(MyGpsObserver observer, int error) {
		Nimlog.e(this, "GPS Engine error, code " + error);

		checkGPSOnceArray(-999, observer, null, error);

		// Tracking entries stay registered after an error; only cancel(type) removes them.
		for (int i = gpsListenerAllwaysArray.size() - 1; i >= 0; i--) {
			if (gpsListenerAllwaysArray.get(i).mInternalObserver == observer) {
				gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver
						.onLocationError(error);
			}
		}
	}

	private synchronized void updateLatestLocation(Location loc) {
		latestLocation = loc;
		// The age check measures time from when the engine stored the fix, not from the fix's own
		// time.
		lastestLocationTimeStamp = System.currentTimeMillis();

		if (PreferenceEngine.getInstance(context).isQALogEnabled()) {
			QALogger.logGpsFix(Utilities.converToPosition(loc));
		}
	}

	public synchronized long getLastestLocationTimeStamp() {
		return lastestLocationTimeStamp;
	}

	public synchronized Location getLatestLocation() {
		return latestLocation;
	}

	/**
	 * A zero timestamp makes the next single-shot request start a new fix instead of reusing one.
	 */
	public synchronized void clearCachePosition() {
		latestLocation = null;
		lastestLocationTimeStamp = 0;
	}

	private class GpsListenerObject {
		public int mType;
		public MyGpsObserver mInternalObserver;

		public GpsListenerObject(int type, MyGpsObserver internalObserver) {
			mType = type;
			mInternalObserver = internalObserver;
		}
	}

	/*
	 * Wrapper for IGpsObserver, used between GpsFactory and GpsEngine, to
	 * maintain timeout for GPS request.
	 */
	private class MyGpsObserver implements IGpsObserver {
		private Timer timer;
		public IGpsObserver mObserver;
		public int mTimeout;
		private int numProviders;

		/**
		 * Each fix re-arms a java.util.Timer, so a request fails with error 4 when no fix arrives
		 * within mTimeout milliseconds of the last one. The task runs on the timer's own thread.
		 */
		private void startTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Nimlog.d(this, "GPS request time expired; timing out (GpsObserver " + mObserver + ")");
					onLocationError(4);
				}
			}, mTimeout);

			Nimlog.d(this, "GpsObserver reset: " + this);
		}

		public MyGpsObserver(IGpsObserver observer, int timeout, int providers) {
			Nimlog.d(this, "Created new GpsObserver task: " + this);
			mObserver = observer;
			mTimeout = timeout;
			numProviders = providers;
			startTimer();
		}

		public void onLocationChanged(Location location) {
			// Restart the timer before dispatching. For a one-shot request, onGetLocation stops
			// this observer, and a timer armed after that would later fire a stray error 4.
			startTimer();
			onGetLocation(this, location);
		}

		/**
		 * Error 3 is held back while more than one provider remains. With 3 providers, the first
		 * two reports lower the count from 3 to 1, and only the third reaches onGetLocationError.
		 * Any other code is forwarded at once.
		 */
		public void onLocationError(int errorCode) {

			/*
			 * If we have more than one GPS provider registered and the error
			 * code is 3, hold off on reporting it until we've heard from all
			 * our providers.
			 */
			if (errorCode == 3
					&& numProviders > 1) {
				numProviders--;
			} else {
				onGetLocationError(this, errorCode);
			}
			
		}

		public void Stop() {
			Nimlog.d(this, "Terminating GpsObserver task: " + this);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

	}

	@Override
	public void roamingStatusChanged(boolean isRoaming) {
		mGpsFactory.notifyRoamingChange(isRoaming);
	}

}
