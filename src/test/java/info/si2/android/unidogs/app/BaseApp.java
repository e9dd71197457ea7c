// Base of the phone app's tests: a fresh replacement server (stubs.servidor) per test on the port of
// unidogs.host, accounts made through the app's own client, and screens driven under Robolectric.
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.MessageReceivingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class BaseApp {
	static final double LAT = 37.39, LON = -5.98;
	Servidor servidor;

	@Before
	public void arrancar() {
		String host = System.getProperty("unidogs.host");
		servidor = Servidor.iniciar(host == null ? 0 : URI.create(host).getPort());
		if (host == null) System.setProperty("unidogs.host", "http://127.0.0.1:" + servidor.getPuerto() + "/");
		System.setProperty("unidogs.version.url", "http://127.0.0.1:" + servidor.getPuerto() + "/version");
		System.setProperty("unidogs.push.url", "http://127.0.0.1:" + servidor.getPuerto() + "/gestion/notificaciones/regtoken.php");
		System.setProperty("unidogs.recuperar.url", "http://127.0.0.1:" + servidor.getPuerto() + "/App/recoverpss.php");
		// A fresh app process: no push state left by another test
		MessageReceivingService.savedValues = null;
		Inicio.inBackground = true;
	}

	@After
	public void parar() {
		// The user leaves every screen still open, so nothing of this test (Inicio's polling) outlives it
		try {
			for (int i = abiertas.size() - 1; i >= 0; i--)
				if (!abiertas.get(i).get().isDestroyed()) abiertas.get(i).pause().stop().destroy();
			// The client calls still under way end here too, so no result reaches the next test
			java.util.concurrent.ThreadPoolExecutor fondo = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
			esperar(() -> fondo.getActiveCount() == 0 && fondo.getQueue().isEmpty());
			// What closing them posted (dialogs' dismissals) runs now, not in the next test
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			abiertas.clear();
			servidor.parar();
		}
	}

	// Runs the main looper until cond holds (background work included), at most 10 s
	static void esperar(BooleanSupplier cond) {
		for (int i = 0; !cond.getAsBoolean() && i < 500; i++) {
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no llegó a tiempo", cond.getAsBoolean());
	}

	// A call of the app's client, waited for; the listener is handed back to whoever had it
	static Pair<Result, ArrayList> llamar(java.util.function.Consumer<Unidogs> llamada) {
		final Pair<Result, ArrayList>[] r = new Pair[1];
		llamada.accept(Unidogs.getInstance(new OnUnidogsResult() {
			public void onUnidogsRequestResult(Pair<Result, ArrayList> resultado) {
				r[0] = resultado;
			}
		}));
		esperar(() -> r[0] != null);
		return r[0];
	}

	static String mail(String nombre) {
		return nombre.replace(" ", "").toLowerCase() + "@correo.example";
	}

	// Signs up a dog owner through the client (as another device would)
	static void cuenta(String nombre) {
		Result r = llamar(u -> u.registroPerro(nombre, "clave", mail(nombre), new File("sin-foto"), "Mestizo", "macho",
				"2015-03-01", "Calle Feria 1", "41003", "Sevilla", "Sevilla", "España", "Un perro", LAT, LON)).first;
		assertFalse(r.getMensaje(), r.isError());
	}

	// The client's signed-in user is gone, as after the process was restarted
	static void sinSesion() throws ReflectiveOperationException {
		java.lang.reflect.Field yo = Class.forName("info.si2.android.unidogs.apiclient.UnidogsClienteRemoto").getDeclaredField("mySelf");
		yo.setAccessible(true);
		yo.set(null, null);
	}

	// The credentials Login stores
	static void guardarCredenciales(String nombre) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit()
				.putString("user", mail(nombre)).putString("pass", "clave").commit();
	}

	static final ArrayList<ActivityController<? extends Activity>> abiertas = new ArrayList<>();

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		return abierta(Robolectric.buildActivity(clase, intent)).setup().get();
	}

	// A screen a test drives through its controller, closed by parar() like the others
	static <T extends Activity> ActivityController<T> abierta(ActivityController<T> c) {
		abiertas.add(c);
		return c;
	}

	// The activity that a started one asked for, opened as the system would
	static Activity siguiente(Activity desde) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertNotNull("no abrió ninguna pantalla", i);
		return abrir(i);
	}

	static Activity abrir(Intent i) {
		try {
			return abrir((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// What the browser shows for a page the app opens
	static String pagina(Intent web) throws java.io.IOException {
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		try (java.io.InputStream in = new java.net.URL(web.getDataString()).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	// The texts a screen shows, in order
	static ArrayList<String> textos(View v) {
		ArrayList<String> t = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return t;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return t;
	}
}
