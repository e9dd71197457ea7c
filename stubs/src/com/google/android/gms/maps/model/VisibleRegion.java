// Stand-in for Google Play services maps (VisibleRegion): the four corners of what the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLng nearLeft, nearRight, farLeft, farRight;

	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.farLeft = farLeft;
		this.farRight = farRight;
	}
}
