// Stand-in for Google Play services maps (BitmapDescriptor): a marker image, kept as the resource id or bitmap it came from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	/** Drawable resource id, or 0 when made from a bitmap. */
	public final int recurso;
	public final Bitmap bitmap;

	BitmapDescriptor(int recurso, Bitmap bitmap) {
		this.recurso = recurso;
		this.bitmap = bitmap;
	}
}
