package info.si2.android.unidogs.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * La aplicación: prepara Universal Image Loader y da el Tracker de Google Analytics con el que
 * cada pantalla registra su visita.
 */
public class UnidogsApp extends Application {

	// Identificador de la propiedad de Analytics (de ejemplo)
	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_VIEW
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Devuelve el tracker; con un nombre de pantalla (no vacío) envía además su visita.
	 */
	public synchronized Tracker getTracker(TrackerName nombre, String pantalla) {
		if (!trackers.containsKey(nombre))
			trackers.put(nombre, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		Tracker t = trackers.get(nombre);
		if (!pantalla.equals("")) {
			t.setScreenName(pantalla);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		return t;
	}
}
