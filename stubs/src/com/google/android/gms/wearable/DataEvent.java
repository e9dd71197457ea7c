// Stand-in for the Wearable data layer (DataEvent): a data item that changed or was deleted.
package com.google.android.gms.wearable;

public class DataEvent {
	public static final int TYPE_CHANGED = 1;
	public static final int TYPE_DELETED = 2;
	private final int tipo;
	private final DataItem item;

	public DataEvent(int type, DataItem dataItem) {
		tipo = type;
		item = dataItem;
	}

	public int getType() {
		return tipo;
	}

	public DataItem getDataItem() {
		return item;
	}
}
