// Stand-in for Google Play services maps (CameraUpdateFactory): builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * newLatLng keeps the camera's zoom and tilt; newCameraPosition replaces target, zoom and tilt.
 */
public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null, Float.NaN);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(null, latLng, zoom);
	}
}
