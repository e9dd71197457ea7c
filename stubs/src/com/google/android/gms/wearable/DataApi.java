// Stand-in for the Wearable data layer (DataApi): opens an asset's bytes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {
	public static final class GetFdForAssetResult {
		private final byte[] datos;

		GetFdForAssetResult(byte[] datos) {
			this.datos = datos;
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream(datos);
		}
	}

	/**
	 * The client is ignored here; Play services fetches asset bytes through it.
	 */
	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
		return new PendingResult<>(new GetFdForAssetResult(asset.getData()));
	}
}
