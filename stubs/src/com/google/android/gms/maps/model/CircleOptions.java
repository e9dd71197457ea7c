// Stand-in for Google Play services maps (CircleOptions): centre, radius in metres and colours of a new circle.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng centro;
	double radio;
	int colorBorde, colorRelleno;
	float anchoBorde;

	public CircleOptions center(LatLng center) {
		centro = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		radio = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		colorBorde = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		colorRelleno = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		anchoBorde = width;
		return this;
	}
}
