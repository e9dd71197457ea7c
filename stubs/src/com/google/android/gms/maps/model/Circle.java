// Stand-in for Google Play services maps (Circle): a circle on a GoogleMap, keeping the centre and radius it was added with.
package com.google.android.gms.maps.model;

public final class Circle {
	private LatLng centro;
	private final double radio;

	public Circle(CircleOptions o) {
		centro = o.centro;
		radio = o.radio;
	}

	public LatLng getCenter() {
		return centro;
	}

	public void setCenter(LatLng center) {
		centro = center;
	}

	public double getRadius() {
		return radio;
	}
}
