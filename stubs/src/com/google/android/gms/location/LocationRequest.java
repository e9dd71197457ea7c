// Stand-in for Google Play services location (LocationRequest): how often and how precisely to deliver locations.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	private int prioridad = PRIORITY_BALANCED_POWER_ACCURACY;
	private long intervalo = 3600000, intervaloMinimo = 600000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		prioridad = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		intervalo = millis;
		return this;
	}

	/**
	 * Kept but never read here, while the library uses it to cap how often updates arrive.
	 */
	public LocationRequest setFastestInterval(long millis) {
		intervaloMinimo = millis;
		return this;
	}

	public int getPriority() {
		return prioridad;
	}

	public long getInterval() {
		return intervalo;
	}
}
