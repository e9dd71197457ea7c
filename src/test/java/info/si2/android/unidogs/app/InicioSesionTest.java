// P1 start (MainActivity with and without stored credentials) and P2's way in (Login → Inicio).
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.Entidad;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts at MainActivity or Login and follows the screens they start, using accounts
 * made on the test server.
 */
public class InicioSesionTest extends BaseApp {

	@Test
	public void conCredencialesGuardadasEntraEnInicio() {
		cuenta("Ana");
		guardarCredenciales("Ana");
		MainActivity main = abrir(MainActivity.class, new Intent());
		// With stored credentials MainActivity signs in on its own and finishes, which the test
		// polls for.
		esperar(() -> main.isFinishing());
		Activity inicio = siguiente(main);
		assertTrue(inicio instanceof Inicio);
		assertEquals("Ana", ((TextView) inicio.findViewById(R.id.nombreUser)).getText().toString());
	}

	@Test
	public void sinCredencialesOfreceEntrarYRegistrarse() {
		MainActivity main = abrir(MainActivity.class, new Intent());
		// containsAll ignores order and any other texts under opciones.
		assertTrue(textos(main.findViewById(R.id.opciones)).containsAll(java.util.Arrays.asList(
				main.getString(R.string.pa_iniciar_sesion), main.getString(R.string.pa_registro_perro),
				main.getString(R.string.pa_registro_empresa), main.getString(R.string.pa_registro_protectora))));
		main.login(null);
		assertTrue(siguiente(main) instanceof Login);
	}

	@Test
	public void loginConCuentaRegistradaAbreInicio() {
		cuenta("Berta");
		Login login = abrir(Login.class, new Intent());
		((EditText) login.findViewById(R.id.nombre)).setText(mail("Berta"));
		((EditText) login.findViewById(R.id.password)).setText("clave");
		login.findViewById(R.id.nombre).requestFocus();
		// Login runs the sign-in in the background and finishes on success, so the test then waits
		// for that.
		login.login(null);
		esperar(() -> login.isFinishing());
		Activity inicio = siguiente(login);
		assertTrue(inicio instanceof Inicio);
		// The mail is kept under "user" in "Preferencias"; logout clears it, as InicioTest checks.
		assertEquals(mail("Berta"), login.getSharedPreferences("Preferencias", 0).getString("user", null));
		assertEquals("Berta", ((TextView) inicio.findViewById(R.id.nombreUser)).getText().toString());
	}

	// W4's phone side: the walk-mode notification opens MainActivity, which signs in and hands on to Inicio,
	// which opens the action's detail
	@Test
	public void desdeModoPaseoAbreElDetalleDeLaAccion() {
		cuenta("Carla");
		llamar(u -> u.login(mail("Carla"), "clave"));
		// The event is created as Carla, so Dani, signed in afterwards, opens an action that is
		// not his own.
		int id = ((Entidad) llamar(u -> u.crearEntidad("Quedada en el parque", "Paseo en grupo", 7, 4, LAT, LON, null,
				"2030-01-01 10:00", 0)).second.get(0)).getId();
		cuenta("Dani");
		guardarCredenciales("Dani");
		Intent reloj = new Intent().putExtra("fromModoPaseo", true).putExtra("idAccionModoPaseo", id)
				.putExtra("tipoModoPaseo", "events");
		MainActivity main = abrir(MainActivity.class, reloj);
		esperar(() -> main.isFinishing());
		// Two hops: MainActivity starts Inicio, which starts DetalleEvento with the id from the
		// extras.
		Activity detalle = siguiente(siguiente(main));
		assertTrue(detalle instanceof DetalleEvento);
		// The detail loads its data asynchronously, so the test waits for the title.
		esperar(() -> ((TextView) detalle.findViewById(R.id.titulo)).getText().toString().equals("Quedada en el parque"));
	}
}
