// Stand-in for Google Play services maps (CameraUpdate): a camera move, applied to the map's current position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition posicion;
	private final LatLng destino;
	/** NaN keeps the current zoom. */
	private final float zoom;

	CameraUpdate(CameraPosition posicion, LatLng destino, float zoom) {
		this.posicion = posicion;
		this.destino = destino;
		this.zoom = zoom;
	}

	CameraPosition aplicar(CameraPosition actual) {
		if (posicion != null)
			return posicion;
		return new CameraPosition(destino, Float.isNaN(zoom) ? actual.zoom : zoom, actual.tilt);
	}
}
