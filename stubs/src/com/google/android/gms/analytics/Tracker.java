// Stand-in for Google Analytics (Tracker): hits are recorded, not sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Hits sent, oldest first, each with the screen name set at the time under "&cd" (read by tests). */
	public final List<Map<String, String>> enviados = new ArrayList<>();
	private String pantalla;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		pantalla = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		if (pantalla != null)
			hit.put("&cd", pantalla);
		enviados.add(hit);
	}
}
