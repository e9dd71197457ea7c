// Stand-in for the Wearable data layer (WearableListenerService): a service whose onDataChanged is called with each delivery of data items.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}
}
