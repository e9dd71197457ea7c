// Stand-in for Google Play services maps (GoogleMap): keeps markers, circles, camera and listeners; no tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context contexto;
	/** The fragment's view, whose size frames the visible region; 360x640 dp until it is laid out. */
	View vista;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> marcadores = new ArrayList<>();
	private final List<Circle> circulos = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2, 0);
	private boolean miUbicacion;
	private OnCameraChangeListener camaraListener;
	private OnMarkerClickListener marcadorListener;
	private OnInfoWindowClickListener ventanaListener;
	private OnMapClickListener mapaListener;
	private OnMarkerDragListener arrastreListener;
	private OnMyLocationButtonClickListener miUbicacionListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View ventanaInfo;
	private Runnable animacion;
	private CancelableCallback animacionCallback;

	GoogleMap(Context contexto) {
		this.contexto = contexto;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		marcadores.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options);
		circulos.add(c);
		return c;
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	public Projection getProjection() {
		float d = contexto.getResources().getDisplayMetrics().density;
		boolean medida = vista != null && vista.getWidth() > 0;
		return new Projection(camara, medida ? vista.getWidth() : (int) (360 * d), medida ? vista.getHeight() : (int) (640 * d), d);
	}

	public void moveCamera(CameraUpdate update) {
		cancelarAnimacion();
		mover(update);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	/** The camera gets there after durationMs on the main looper; a later move cancels it. */
	public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
		cancelarAnimacion();
		animacionCallback = callback;
		animacion = () -> {
			animacion = null;
			animacionCallback = null;
			mover(update);
			if (callback != null)
				callback.onFinish();
		};
		handler.postDelayed(animacion, durationMs);
	}

	private void cancelarAnimacion() {
		if (animacion == null)
			return;
		handler.removeCallbacks(animacion);
		CancelableCallback c = animacionCallback;
		animacion = null;
		animacionCallback = null;
		if (c != null)
			c.onCancel();
	}

	private void mover(CameraUpdate update) {
		CameraPosition p = update.aplicar(camara);
		camara = new CameraPosition(p.target, Math.max(2, Math.min(21, p.zoom)), p.tilt);
		if (camaraListener != null)
			camaraListener.onCameraChange(camara);
	}

	public void setMyLocationEnabled(boolean enabled) {
		miUbicacion = enabled;
	}

	/** The device's last known location (gps, then network), or null when none or the layer is off. */
	public Location getMyLocation() {
		if (!miUbicacion)
			return null;
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		camaraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		marcadorListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		ventanaListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapaListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		arrastreListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		miUbicacionListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// What a user does on the real map; tests do it through these (the real GoogleMap has none of them).

	/** Markers now on the map, oldest first. */
	public List<Marker> getMarcadores() {
		return marcadores;
	}

	public List<Circle> getCirculos() {
		return circulos;
	}

	/** The view the info-window adapter gave for the last info window shown, or null. */
	public View getVentanaInfo() {
		return ventanaInfo;
	}

	/** Called by Marker.showInfoWindow: asks the adapter for the window, then for its contents. */
	public void mostrarVentanaInfo(Marker marker) {
		ventanaInfo = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (ventanaInfo == null && infoWindowAdapter != null)
			ventanaInfo = infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on a marker: unless the listener consumes it, centre on it and show its info window. */
	public void pulsarMarcador(Marker marker) {
		if (marcadorListener == null || !marcadorListener.onMarkerClick(marker)) {
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			marker.showInfoWindow();
		}
	}

	public void pulsarVentanaInfo(Marker marker) {
		if (ventanaListener != null)
			ventanaListener.onInfoWindowClick(marker);
	}

	public void pulsarMapa(LatLng point) {
		if (mapaListener != null)
			mapaListener.onMapClick(point);
	}

	/** A long press and drag of a draggable marker to point. */
	public void arrastrarMarcador(Marker marker, LatLng point) {
		if (!marker.isDraggable())
			return;
		if (arrastreListener != null)
			arrastreListener.onMarkerDragStart(marker);
		marker.setPosition(point);
		if (arrastreListener != null) {
			arrastreListener.onMarkerDrag(marker);
			arrastreListener.onMarkerDragEnd(marker);
		}
	}

	/** A tap on the my-location button: unless the listener consumes it, centre on the device. */
	public void pulsarBotonMiUbicacion() {
		Location l = getMyLocation();
		if ((miUbicacionListener == null || !miUbicacionListener.onMyLocationButtonClick()) && l != null)
			animateCamera(CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(), l.getLongitude())));
	}
}
