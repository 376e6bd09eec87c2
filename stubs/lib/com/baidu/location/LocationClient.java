/*
 * Stand-in for the Baidu location SDK (an outside service that can't be had here): a request
 * takes the last known location from Android's LocationManager and its city from Android's
 * Geocoder, and hands it to the registered listeners on the main thread. With no fix, or no
 * city for it, nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here, so no fixes ever come on their own at any scan span; a listener
	 * only hears after requestLocation. The Baidu SDK applies the mode and scan span set in it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String city = started ? city() : null;
				if (city != null) {
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(new BDLocation(city));
					}
				}
			}
		});
		return 0;
	}

	public int requestOfflineLocation() {
		return requestLocation();
	}

	private String city() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location == null) {
				continue;
			}
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					return found.get(0).getLocality();
				}
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
}
