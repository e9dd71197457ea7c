// Base of the API client tests: a fresh replacement server (stubs.servidor) per test, always on the port of the
// system property unidogs.host (chosen by the first test of the JVM), and calls made through Unidogs.
package info.si2.android.unidogs.apiclient;

import android.os.Looper;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import stubs.servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class BaseApi implements OnUnidogsResult {
	static final double LAT = 37.39, LON = -5.98;
	Servidor servidor;
	Pair<Result, ArrayList> res;

	@Before
	public void arrancar() {
		String host = System.getProperty("unidogs.host");
		servidor = Servidor.iniciar(host == null ? 0 : URI.create(host).getPort());
		if (host == null) System.setProperty("unidogs.host", "http://127.0.0.1:" + servidor.getPuerto() + "/");
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> resultado) {
		res = resultado;
	}

	Unidogs u() {
		return Unidogs.getInstance(this);
	}

	// Waits up to 10 s for the listener to get the result of the call just made
	Result esperar(int from) {
		for (int i = 0; (res == null || res.first.getResultFrom() != from) && i < 500; i++) {
			res = null; // a late result of another screen's request is not this call's
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("sin respuesta", res);
		Result r = res.first;
		assertEquals(from, r.getResultFrom());
		return r;
	}

	<T> ArrayList<T> ok(int from) {
		Result r = esperar(from);
		assertFalse(r.getMensaje(), r.isError());
		ArrayList<T> l = res.second;
		res = null;
		return l;
	}

	Result mal(int from) {
		Result r = esperar(from);
		assertTrue(r.isError());
		res = null;
		return r;
	}

	static String mail(String nombre) {
		return nombre.replace(" ", "").toLowerCase() + "@correo.example";
	}

	void registrarPerro(String nombre, File foto) {
		u().registroPerro(nombre, "clave", mail(nombre), foto, "Mestizo", "macho", "2015-03-01", "Calle Feria 1", "41003", "Sevilla", "Sevilla", "España", "Un perro", LAT, LON);
	}

	// Signs up a dog owner and signs in with it; returns its id
	int perro(String nombre) {
		registrarPerro(nombre, new File("sin-foto"));
		ok(Unidogs.FROM_REGISTRO);
		return entrar(nombre);
	}

	int entrar(String nombre) {
		u().login(mail(nombre), "clave");
		ok(Unidogs.FROM_LOGIN);
		return Unidogs.misDatos().getId();
	}

	int accion(String titulo, int tipo, int alcance, double lat, String fechaEvento) {
		u().crearEntidad(titulo, "Descripción de " + titulo, alcance, tipo, lat, LON, null, fechaEvento, 0);
		return this.<Entidad>ok(Unidogs.FROM_CREAR_ENTIDAD).get(0).getId();
	}

	static ArrayList<String> titulos(ArrayList<Entidad> l) {
		ArrayList<String> t = new ArrayList<>();
		for (Entidad e : l) t.add(e.getTitulo());
		return t;
	}
}
