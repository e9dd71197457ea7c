// Stand-in for the Wearable data layer (MessageApi): messages are recorded, as the phone would receive them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
	/** Status code of a call made through a client that is not connected. */
	private static final int SIN_CONEXION = 17;

	public static final class SendMessageResult {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}

	/** Messages sent, oldest first, each as {node id, path, data} (read by tests). */
	public final List<Object[]> enviados = new ArrayList<>();

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		if (!client.isConnected())
			return new PendingResult<>(new SendMessageResult(new Status(SIN_CONEXION)));
		enviados.add(new Object[] {nodeId, path, data});
		return new PendingResult<>(new SendMessageResult(new Status(0)));
	}
}
