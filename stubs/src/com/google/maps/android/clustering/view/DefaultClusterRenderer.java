// Stand-in for android-maps-utils (DefaultClusterRenderer): draws each group of a ClusterManager as one marker, or its items one by one, and remembers which marker is which.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final ClusterManager<T> manager;
	private final Map<T, Marker> marcadorDeItem = new HashMap<>();
	private final Map<Cluster<T>, Marker> marcadorDeCluster = new HashMap<>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		manager = clusterManager;
	}

	/** Called by the manager with the new groups: replaces every marker it drew before. */
	public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
		// Every marker is removed and redrawn at once, whereas the real renderer keeps unchanged
		// markers and animates the change.
		manager.getMarkerCollection().clear();
		manager.getClusterMarkerCollection().clear();
		marcadorDeItem.clear();
		marcadorDeCluster.clear();
		for (Cluster<T> c : clusters) {
			if (shouldRenderAsCluster(c)) {
				MarkerOptions o = new MarkerOptions().position(c.getPosition());
				onBeforeClusterRendered(c, o);
				marcadorDeCluster.put(c, manager.getClusterMarkerCollection().addMarker(o, c));
			} else {
				for (T item : c.getItems()) {
					MarkerOptions o = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, o);
					marcadorDeItem.put(item, manager.getMarkerCollection().addMarker(o, item));
				}
			}
		}
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	/**
	 * Leaves the options untouched, while the real default gives the cluster a circle icon showing
	 * its size.
	 */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 4;
	}

	protected Marker getMarker(T item) {
		return marcadorDeItem.get(item);
	}

	protected T getClusterItem(Marker marker) {
		return manager.getMarkerCollection().get(marker);
	}

	protected Marker getMarker(Cluster<T> cluster) {
		return marcadorDeCluster.get(cluster);
	}

	protected Cluster<T> getCluster(Marker marker) {
		return manager.getClusterMarkerCollection().get(marker);
	}
}
