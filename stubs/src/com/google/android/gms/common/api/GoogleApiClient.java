// Stand-in for Google Play services base (GoogleApiClient): connecting always succeeds; onConnected is posted on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context contexto;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			contexto = context;
		}

		/**
		 * The api is ignored here, while the library's builder adds it to the client it builds.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(contexto, callbacks);
		}
	}

	private final Context contexto;
	private final List<ConnectionCallbacks> callbacks;
	private volatile boolean conectando, conectado;

	private GoogleApiClient(Context contexto, List<ConnectionCallbacks> callbacks) {
		this.contexto = contexto;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return contexto;
	}

	public void connect() {
		if (conectando || conectado)
			return;
		conectando = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!conectando)
				return;
			conectando = false;
			conectado = true;
			for (ConnectionCallbacks c : callbacks)
				c.onConnected(null);
		});
	}

	/**
	 * The timeout is ignored here: this connects at once and returns success, where the library
	 * blocks until connected or timed out.
	 */
	public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
		conectando = false;
		conectado = true;
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	public void disconnect() {
		conectando = false;
		conectado = false;
	}

	public boolean isConnected() {
		return conectado;
	}
}
