// Stand-in for Google Play services maps (Marker): a marker on a GoogleMap, holding the options it was added with.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap mapa;
	private LatLng posicion;
	private final String titulo;
	private BitmapDescriptor icono;
	private final boolean arrastrable;

	public Marker(GoogleMap mapa, MarkerOptions o) {
		this.mapa = mapa;
		posicion = o.posicion;
		titulo = o.titulo;
		icono = o.icono;
		arrastrable = o.arrastrable;
	}

	public LatLng getPosition() {
		return posicion;
	}

	public void setPosition(LatLng position) {
		posicion = position;
	}

	public String getTitle() {
		return titulo;
	}

	public void setIcon(BitmapDescriptor icon) {
		icono = icon;
	}

	/** The image now shown (the real Marker has no getter; read by tests). */
	public BitmapDescriptor getIcon() {
		return icono;
	}

	public boolean isDraggable() {
		return arrastrable;
	}

	public void showInfoWindow() {
		mapa.mostrarVentanaInfo(this);
	}

	public void remove() {
		mapa.getMarcadores().remove(this);
	}
}
