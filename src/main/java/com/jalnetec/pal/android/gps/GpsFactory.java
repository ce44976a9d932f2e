/*
 * Keeps one shared instance that owns three location implementations, added in a fixed order, and
 * sends each request to them by provider name. requestGPS wraps the caller's observer in one
 * NimLocationListener for each provider an implementation accepts, and records every wrapper in a
 * list. cancelRequest uses that list to find all wrappers for an observer and withdraws each one.
 * Provider checks, enabling and roaming notices are passed to the implementations in the same
 * order.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsFactory
{
	/**
	 * The order set in the constructor decides which implementation is tried first by
	 * enableGPSProvider and requestGPS.
	 */
	private ArrayList<IGPSImplementation> implementationArray = null;
	/**
	 * Holds one entry for each provider accepted by requestGPS; cancelRequest finds entries here
	 * by observer.
	 */
	private ArrayList<NimLocationListener> locationListenerArray = null;

	private static GpsFactory instance = null;

	// construction
	private GpsFactory(Context context)
	{
		implementationArray = new ArrayList<IGPSImplementation>();
		locationListenerArray = new ArrayList<NimLocationListener>();

		implementationArray.add(new AndroidGPSImplementation(context));
		implementationArray.add(new EmulatedGPSImplementation(context));
		implementationArray.add(new VerizonGPSImplementation(context));
	}

	/**
	 * Only the context of the first call is used; contexts passed on later calls are ignored.
	 */
	static public GpsFactory getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new GpsFactory(context);
		}

		return instance;
	}

	/**
	 * True when any implementation lists the name; implementations that return a null list are
	 * skipped.
	 */
	public boolean isGPSProviderEnabled(String providerName)
	{
		for (int i = 0; i < implementationArray.size(); i++)
		{
			List<String> implementationProviders = implementationArray.get(i).getAvailableProviders();
			if (implementationProviders != null && implementationProviders.contains(providerName))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * @param providerName the provider name
	 * @return true if operation is possible, false if no handler is found
	 */
	public boolean enableGPSProvider(String providerName)
	{
		// Returns at the first matching implementation that succeeds; if every matching one
		// returns false, or none lists the name, the result is false.
		boolean ret = false;
		for (int i = 0; i < implementationArray.size(); i++)
		{
			if (implementationArray.get(i).getAvailableProviders() != null &&
				implementationArray.get(i).getAvailableProviders().contains(providerName))
			{
				ret = implementationArray.get(i).enableGPSProvider(providerName);
				if (ret)
				{
					return ret;
				}
			}
		}

		return ret;
	}

	public void requestGPS(GPSSettings gpsSettings, IGpsObserver listener)
	{
		boolean flag = false;
		// With named providers, each implementation gets one wrapper for each name it lists, so a
		// name offered by two implementations gives the observer fixes from both.
		if (gpsSettings.gpsProviderNames.size() > 0)  // given gps providers
		{
			NimLocationListener myListener;

			for (int i = 0; i < implementationArray.size(); i++)
			{
				List<String> implementationProviders = implementationArray.get(i).getAvailableProviders();

				for (int j = 0; j < gpsSettings.gpsProviderNames.size(); j++)
				{
					if (implementationProviders != null &&
							implementationProviders.contains(gpsSettings.gpsProviderNames.get(j)))
					{
						myListener = new NimLocationListener(gpsSettings.gpsProviderNames.get(j), gpsSettings, listener);
						locationListenerArray.add(myListener);
						implementationArray.get(i).requestGPS(gpsSettings, myListener);
						flag = true;
					}
				}
			}
		}
		else    // no given gps Provider
		{
			NimLocationListener myListener;

			for (int i = 0; i < implementationArray.size(); i++)
			{
				List<String> providers = implementationArray.get(i).getAvailableProviders();
				if (providers != null && providers.size() > 0)
				{
					for (String provider : providers)
					{
						// This fills the caller's own settings list, so passing the same settings
						// again takes the named-provider branch; names gathered from earlier
						// implementations are also checked on later ones.
						if (!gpsSettings.gpsProviderNames.contains(provider))
						{
							gpsSettings.gpsProviderNames.add(provider);
						}
					}
				}
				
				if (gpsSettings.gpsProviderNames != null)
				{
					for (int j = 0; j < gpsSettings.gpsProviderNames.size(); j++)
					{
						if (true == implementationArray.get(i).isProviderAvaliable(gpsSettings.gpsProviderNames.get(j)))
						{
							myListener = new NimLocationListener(gpsSettings.gpsProviderNames.get(j), gpsSettings, listener);
							locationListenerArray.add(myListener);
							implementationArray.get(i).requestGPS(gpsSettings, myListener);
							flag = true;
						}
					}
				}
			}
		}

		// The flag is set only after some implementation accepts a request; otherwise the observer
		// gets the disable code before this method returns.
		if (!flag)  // no available provider
		{
			listener.onLocationError(IGpsObserver.GPS_LISTENER_DISABLE);
		}
	}

	public void cancelRequest(IGpsObserver listener)
	{
		Log.i("NIM-GpsFactory", "cancelRequest");

		NimLocationListener temp = getNimListener(listener);
		// Looks up again after each removal until no wrapper for the observer remains; each
		// wrapper is cancelled on every implementation because the list does not record which one
		// received it.
		while (temp != null)
		{
			for (int i = 0; i < implementationArray.size(); i++)
			{
				implementationArray.get(i).cancelRequestGPS(temp);
			}

			locationListenerArray.remove(temp);
			temp = getNimListener(listener);
		}
	}

	private NimLocationListener getNimListener(IGpsObserver listener)
	{
		for (int i = 0; i < locationListenerArray.size(); i++)
		{
			// Matches by identity, not equals.
			if (locationListenerArray.get(i).mGpsObserver == listener)
			{
				return locationListenerArray.get(i);
			}
		}

		return null;
	}

	public void notifyRoamingChange(boolean roaming)
	{
		Iterator<IGPSImplementation> itr = implementationArray.iterator();
		while (itr.hasNext())
		{
			itr.next().roamingStateChange(roaming);
		}
	}
}
