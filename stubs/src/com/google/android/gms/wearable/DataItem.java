// Stand-in for the Wearable data layer (DataItem): data at a path (its URI) shared between phone and watch.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
	private final Uri uri;
	final DataMap datos;

	public DataItem(Uri uri, DataMap datos) {
		this.uri = uri;
		this.datos = datos;
	}

	public Uri getUri() {
		return uri;
	}
}
