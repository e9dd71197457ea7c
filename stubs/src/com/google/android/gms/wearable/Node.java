// Stand-in for the Wearable data layer (Node): a device in the watch's network.
package com.google.android.gms.wearable;

public final class Node {
	private final String id;

	Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
