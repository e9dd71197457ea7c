// Stand-in for the Wearable data layer (DataEventBuffer): the data events of one delivery.
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
	private final List<DataEvent> eventos;

	public DataEventBuffer(DataEvent... events) {
		eventos = Arrays.asList(events);
	}

	@Override
	public Iterator<DataEvent> iterator() {
		return eventos.iterator();
	}
}
