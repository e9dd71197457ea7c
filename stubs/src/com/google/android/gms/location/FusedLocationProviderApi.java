// Stand-in for Google Play services location (FusedLocationProviderApi): locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	/** The last known location of gps, else of network; null if neither has one. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Delivers the current location at once, then each new one from gps and network (network only
	 * below high accuracy) while the client stays connected.
	 */
	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		Location actual = getLastLocation(client);
		if (actual != null)
			listener.onLocationChanged(actual);
		final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener oyente = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (client.isConnected())
					listener.onLocationChanged(location);
				else
					lm.removeUpdates(this);
			}
		};
		for (String proveedor : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
			if (lm.isProviderEnabled(proveedor) && (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY || proveedor.equals(LocationManager.NETWORK_PROVIDER)))
				lm.requestLocationUpdates(proveedor, request.getInterval(), 0, oyente, Looper.getMainLooper());
	}
}
