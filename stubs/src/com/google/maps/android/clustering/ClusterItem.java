// Stand-in for android-maps-utils (ClusterItem): something with a place on the map that a ClusterManager can group.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
