// Stand-in for the Wearable data layer (Asset): a blob (here an image) sent along with a data item.
package com.google.android.gms.wearable;

public final class Asset {
	private final byte[] datos;

	private Asset(byte[] datos) {
		this.datos = datos;
	}

	public static Asset createFromBytes(byte[] assetData) {
		return new Asset(assetData);
	}

	public byte[] getData() {
		return datos;
	}
}
