// Stand-in for the Wearable data layer (Wearable): the APIs a watch uses to talk to its paired phone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
	public static final Api API = new Api();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();
	public static final DataApi DataApi = new DataApi();
}
