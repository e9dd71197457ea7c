// Stand-in for Fabric (Fabric): crash reporting is an outside service, so starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	public static void with(Context context, Kit... kits) {
	}
}
