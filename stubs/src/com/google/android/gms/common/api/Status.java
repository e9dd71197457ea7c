// Stand-in for Google Play services base (Status): the outcome of a call; code 0 is success.
package com.google.android.gms.common.api;

public final class Status {
	private final int codigo;

	public Status(int statusCode) {
		codigo = statusCode;
	}

	public boolean isSuccess() {
		return codigo == 0;
	}

	public int getStatusCode() {
		return codigo;
	}
}
