// Stand-in for the Wearable data layer (NodeApi): the only connected node is the paired phone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {
	public static final Node TELEFONO = new Node("telefono");

	public static final class GetConnectedNodesResult {
		private final List<Node> nodos;

		GetConnectedNodesResult(List<Node> nodos) {
			this.nodos = nodos;
		}

		public List<Node> getNodes() {
			return nodos;
		}
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		return new PendingResult<>(new GetConnectedNodesResult(Collections.singletonList(TELEFONO)));
	}
}
