// Stand-in for the Wearable data layer (DataMapItem): a data item read as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
	private final DataMap datos;

	private DataMapItem(DataMap datos) {
		this.datos = datos;
	}

	public static DataMapItem fromDataItem(DataItem dataItem) {
		return new DataMapItem(dataItem.datos);
	}

	public DataMap getDataMap() {
		return datos;
	}
}
