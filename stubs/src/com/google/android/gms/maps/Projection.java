// Stand-in for Google Play services maps (Projection): screen pixels <-> LatLng for one camera, on a Web-Mercator world 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camara;
	private final int ancho, alto;
	/** World width in pixels at the camera's zoom. */
	private final double escala;

	Projection(CameraPosition camara, int ancho, int alto, float densidad) {
		this.camara = camara;
		this.ancho = ancho;
		this.alto = alto;
		escala = 256 * Math.pow(2, camara.zoom) * densidad;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round((x(p.longitude) - x(camara.target.longitude)) * escala + ancho / 2.0),
				(int) Math.round((y(p.latitude) - y(camara.target.latitude)) * escala + alto / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double x = x(camara.target.longitude) + (p.x - ancho / 2.0) / escala;
		double y = y(camara.target.latitude) + (p.y - alto / 2.0) / escala;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, alto)), fromScreenLocation(new Point(ancho, alto)),
				fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(ancho, 0)));
	}

	/** Mercator x and y of the world, 0 to 1 (y grows southwards). */
	private static double x(double longitud) {
		return (longitud + 180) / 360;
	}

	private static double y(double latitud) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitud))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
