// Stand-in for the Wearable data layer (DataMap): the keyed values of a data item.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataMap {
	private final Map<String, Object> valores = new HashMap<>();

	public void putBoolean(String key, boolean value) {
		valores.put(key, value);
	}

	public void putInt(String key, int value) {
		valores.put(key, value);
	}

	public void putString(String key, String value) {
		valores.put(key, value);
	}

	public void putStringArrayList(String key, ArrayList<String> value) {
		valores.put(key, value);
	}

	public void putAsset(String key, Asset value) {
		valores.put(key, value);
	}

	/** false when absent. */
	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(valores.get(key));
	}

	/** 0 when absent. */
	public int getInt(String key) {
		Object v = valores.get(key);
		// A stored value of another type throws ClassCastException here; the real DataMap logs a
		// warning and returns 0.
		return v == null ? 0 : (Integer) v;
	}

	public String getString(String key) {
		return (String) valores.get(key);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getStringArrayList(String key) {
		return (ArrayList<String>) valores.get(key);
	}

	public Asset getAsset(String key) {
		return (Asset) valores.get(key);
	}
}
