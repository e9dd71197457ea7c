// Stand-in for android-maps-utils (ClusterManager): groups items lying close at the map's zoom (a grid of 100 dp cells), draws them through its renderer and routes marker taps to its listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	/** Markers drawn for one kind of thing (single items or clusters), each with what it stands for. */
	public static class Coleccion<O> {
		private final GoogleMap mapa;
		private final Map<Marker, O> marcadores = new LinkedHashMap<>();

		Coleccion(GoogleMap mapa) {
			this.mapa = mapa;
		}

		public Collection<Marker> getMarkers() {
			return marcadores.keySet();
		}

		public Marker addMarker(MarkerOptions opciones, O de) {
			Marker m = mapa.addMarker(opciones);
			marcadores.put(m, de);
			return m;
		}

		public O get(Marker marker) {
			return marcadores.get(marker);
		}

		public void clear() {
			for (Marker m : marcadores.keySet())
				m.remove();
			marcadores.clear();
		}
	}

	private final Context contexto;
	private final GoogleMap mapa;
	private final List<T> items = new ArrayList<>();
	private final Coleccion<T> marcadores;
	private final Coleccion<Cluster<T>> marcadoresCluster;
	private DefaultClusterRenderer<T> renderer;
	private float zoom = -1;
	private OnClusterClickListener<T> clusterListener;
	private OnClusterInfoWindowClickListener<T> clusterVentanaListener;
	private OnClusterItemClickListener<T> itemListener;
	private OnClusterItemInfoWindowClickListener<T> itemVentanaListener;

	public ClusterManager(Context context, GoogleMap map) {
		contexto = context;
		mapa = map;
		marcadores = new Coleccion<>(map);
		marcadoresCluster = new Coleccion<>(map);
		renderer = new DefaultClusterRenderer<>(context, map, this);
	}

	public void addItems(Collection<T> nuevos) {
		items.addAll(nuevos);
	}

	public void clearItems() {
		items.clear();
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public Coleccion<T> getMarkerCollection() {
		return marcadores;
	}

	public Coleccion<Cluster<T>> getClusterMarkerCollection() {
		return marcadoresCluster;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterListener = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
		clusterVentanaListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		itemListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		itemVentanaListener = listener;
	}

	/** Items whose screen points share a grid cell at the current camera form one cluster. */
	public void cluster() {
		zoom = mapa.getCameraPosition().zoom;
		Projection proyeccion = mapa.getProjection();
		int lado = (int) (100 * contexto.getResources().getDisplayMetrics().density);
		Map<String, Grupo<T>> celdas = new LinkedHashMap<>();
		for (T item : items) {
			Point p = proyeccion.toScreenLocation(item.getPosition());
			// Items go into fixed 100 dp screen cells, so two items 1 dp apart across a cell edge
			// land in different groups; the real algorithm gathers items within a span around each
			// item not yet clustered.
			String celda = Math.floorDiv(p.x, lado) + "," + Math.floorDiv(p.y, lado);
			if (!celdas.containsKey(celda))
				celdas.put(celda, new Grupo<T>());
			celdas.get(celda).items.add(item);
		}
		// Grouping and drawing happen here on the calling thread, while the real ClusterManager
		// computes clusters in a background task and renders them afterwards.
		renderer.onClustersChanged(celdas.values());
	}

	/** Groups change only with the zoom. */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (position.zoom != zoom)
			cluster();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> c = marcadoresCluster.get(marker);
		if (c != null)
			return clusterListener != null && clusterListener.onClusterClick(c);
		T item = marcadores.get(marker);
		return item != null && itemListener != null && itemListener.onClusterItemClick(item);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Cluster<T> c = marcadoresCluster.get(marker);
		T item = marcadores.get(marker);
		if (c != null && clusterVentanaListener != null)
			clusterVentanaListener.onClusterInfoWindowClick(c);
		else if (item != null && itemVentanaListener != null)
			itemVentanaListener.onClusterItemInfoWindowClick(item);
	}

	private static class Grupo<T extends ClusterItem> implements Cluster<T> {
		final List<T> items = new ArrayList<>();

		/** The mean of the items' positions. */
		@Override
		public LatLng getPosition() {
			double lat = 0, lon = 0;
			for (T item : items) {
				lat += item.getPosition().latitude;
				lon += item.getPosition().longitude;
			}
			// The real non-hierarchical algorithm instead places a cluster at the item it grew
			// from.
			return new LatLng(lat / items.size(), lon / items.size());
		}

		@Override
		public Collection<T> getItems() {
			return items;
		}

		@Override
		public int getSize() {
			return items.size();
		}
	}
}
