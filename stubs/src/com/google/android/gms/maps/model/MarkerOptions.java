// Stand-in for Google Play services maps (MarkerOptions): what a new marker looks like and where it goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng posicion;
	String titulo;
	BitmapDescriptor icono;
	float anclaU = 0.5f, anclaV = 1f;
	boolean arrastrable;

	public MarkerOptions position(LatLng position) {
		posicion = position;
		return this;
	}

	public MarkerOptions title(String title) {
		titulo = title;
		return this;
	}

	// Nothing here shows a marker's snippet
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icono = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anclaU = u;
		anclaV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		arrastrable = draggable;
		return this;
	}
}
