// Stand-in for Google Play services maps (UiSettings): which map controls are on; the plain map draws none.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean botonMiUbicacion = true, controlesZoom = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		botonMiUbicacion = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		controlesZoom = enabled;
	}
}
