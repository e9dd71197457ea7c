// Stand-in for Google Play services base (ConnectionResult): the outcome of connecting a GoogleApiClient.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	private final int codigo;

	public ConnectionResult(int statusCode) {
		codigo = statusCode;
	}

	public boolean isSuccess() {
		return codigo == SUCCESS;
	}

	public int getErrorCode() {
		return codigo;
	}

	/** No error here comes with a resolution, so there is nothing to start. */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
