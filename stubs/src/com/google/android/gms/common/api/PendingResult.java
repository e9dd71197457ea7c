// Stand-in for Google Play services base (PendingResult): here every call is done at once, so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R resultado;

	public PendingResult(R resultado) {
		this.resultado = resultado;
	}

	public R await() {
		return resultado;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(resultado);
	}
}
