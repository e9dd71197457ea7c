// P10-P13 in Inicio: reminders at start, the banner and the welcome, the update check, the side menu and logout.
package info.si2.android.unidogs.app;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens Inicio the way the phone does and checks the dialogs, intents, toasts and server
 * records it produces.
 */
public class InicioTest extends BaseApp {

	// Stored credentials → MainActivity → Inicio, as the phone starts
	static Inicio entrar(String nombre) {
		guardarCredenciales(nombre);
		MainActivity main = abrir(MainActivity.class, new Intent());
		esperar(() -> main.isFinishing());
		return (Inicio) siguiente(main);
	}

	// An action made through the client signed in as nombre; its id
	static int accion(String nombre, int tipo, int alcance, String fechaEvento) {
		assertFalse(llamar(u -> u.login(mail(nombre), "clave")).first.isError());
		Pair<Result, ArrayList> r = llamar(u -> u.crearEntidad("Título", "Texto", alcance, tipo, LAT, LON, null, fechaEvento, 0));
		// The server's message becomes the failure text, so a refused creation says why.
		assertFalse(r.first.getMensaje(), r.first.isError());
		return ((Entidad) r.second.get(0)).getId();
	}

	// The shown dialogs of Inicio whose text contains s
	static View dialogo(Inicio inicio, String s) {
		for (Fragment f : inicio.getFragmentManager().getFragments())
			if (f instanceof DialogFragment && f.getView() != null && String.join("\n", textos(f.getView())).contains(s)) return f.getView();
		return null;
	}

	@Test
	public void recordatoriosDeAccionCaducadaYEventoProximo() throws Exception {
		cuenta("Carlos");
		cuenta("Ana");
		// Expired a minute ago, so Inicio treats the alert as expired rather than ending today.
		servidor.setCaduca(accion("Ana", 1, 1, null), LocalDateTime.now().minusMinutes(1));
		// LocalDate prints as yyyy-MM-dd, so the date sent is today plus seven days at 12:00.
		int evento = accion("Ana", 4, 7, LocalDate.now().plusDays(7) + " 12:00");
		Inicio inicio = entrar("Ana");
		esperar(() -> dialogo(inicio, "ha caducado") != null && dialogo(inicio, "Próximo evento") != null);
		assertTrue(textos(dialogo(inicio, "ha caducado")).contains("Alerta caducada"));
		assertTrue(textos(dialogo(inicio, "ha caducado")).contains("Tu alerta \"Perro perdido\" ha caducado. \n\n¿Te ha sido útil?"));
		View proximo = dialogo(inicio, "Próximo evento");
		assertTrue(textos(proximo).contains("Próxima semana"));
		assertTrue(String.join("", textos(proximo)).contains("\"Quedada\" en 7 días"));
		// An alert made meanwhile nearby shows on the map once the expired one's dialog closes
		MapaMuroTest.desdeOtroMovil("Carlos", u -> u.crearEntidad("Perdido", "Texto", 1, 1, LAT + 0.01, LON, null, null, 0));
		dialogo(inicio, "ha caducado").findViewById(R.id.button2).performClick();
		MapaMuroTest.esperarR(() -> MapaMuroTest.lat(MapaMuroTest.mapa(inicio)).contains(37400L));
		// Two taps are two events: what the first posted runs before the second
		shadowOf(Looper.getMainLooper()).idle();
		proximo.findViewById(R.id.button2).performClick();
		Intent i = shadowOf(inicio).getNextStartedActivity();
		assertEquals(DetalleEvento.class.getName(), i.getComponent().getClassName());
		assertEquals(evento, i.getIntExtra("id", 0));
		esperar(() -> dialogo(inicio, "ha caducado") == null && dialogo(inicio, "Próximo evento") == null);
	}

	@Test
	public void sinDatosDelUsuarioVuelveAMainActivity() throws Exception {
		cuenta("Iris");
		Inicio inicio = entrar("Iris");
		// The controller of the Inicio just opened is the last one recorded in abiertas.
		ActivityController<Inicio> c = (ActivityController<Inicio>) abiertas.get(abiertas.size() - 1);
		c.pause();
		// The signed-in user's data is gone while Inicio is in the background
		sinSesion();
		c.resume();
		// On resume without user data Inicio finishes and starts MainActivity.
		assertTrue(inicio.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
		// A tap on a push to the own profile starts it anew: it goes to MainActivity too, and only there
		ActivityController<Inicio> otra = Robolectric.buildActivity(Inicio.class, new Intent().putExtra("fromPushToProfile", true)).create();
		assertTrue(otra.get().isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(otra.get()).getNextStartedActivity().getComponent().getClassName());
		// After MainActivity no other start is queued.
		assertNull(shadowOf(otra.get()).getNextStartedActivity());
		otra.destroy();
	}

	@Test
	public void laQueCaducaHoySeRenuevaOSeEliminaEnAdministrar() {
		cuenta("Berta");
		// 23:59:59 today: not yet expired, but ending today.
		LocalDateTime hoy = LocalDate.now().atTime(23, 59, 59);
		int alerta = accion("Berta", 1, 1, null), novedad = accion("Berta", 3, 4, null);
		servidor.setCaduca(alerta, hoy);
		servidor.setCaduca(novedad, hoy);
		Inicio inicio = entrar("Berta");
		esperar(() -> dialogo(inicio, "Hoy caduca tu alerta") != null && dialogo(inicio, "Hoy caduca tu novedad") != null);
		assertTrue(textos(dialogo(inicio, "Hoy caduca tu novedad")).contains("Hoy caduca tu novedad \"Consejo\" ¿deseas renovarla? \n\nNúmero de interesados: 0"));
		// button3 of the news dialog opens Administrar for that action, with its id as the extra.
		dialogo(inicio, "Hoy caduca tu novedad").findViewById(R.id.button3).performClick();
		Intent i = shadowOf(inicio).getNextStartedActivity();
		assertEquals(Administrar.class.getName(), i.getComponent().getClassName());
		assertEquals(novedad, i.getIntExtra("id", 0));
		shadowOf(Looper.getMainLooper()).idle();
		// button2 of the alert dialog renews the alert, confirmed by the toast.
		dialogo(inicio, "Hoy caduca tu alerta").findViewById(R.id.button2).performClick();
		esperar(() -> "Acción renovada con éxito".equals(ShadowToast.getTextOfLatestToast()));
		// Renewed, the alert no longer ends today; the news still does
		ArrayList r = llamar(u -> u.getAlertaEntidades()).second;
		assertEquals(1, r.size());
		assertEquals(novedad, ((Entidad) r.get(0)).getId());
	}

	@Test
	public void anuncioRegistraElClicYAbreSuPagina() {
		cuenta("Carla");
		Inicio inicio = entrar("Carla");
		inicio.findViewById(R.id.espacioPublicidad).performClick();
		// The click is recorded on the server asynchronously for ad 1, before the banner's page is
		// opened.
		esperar(() -> servidor.getClicks(1) == 1);
		Intent i = shadowOf(inicio).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:" + servidor.getPuerto() + "/fotos/banner.png", i.getDataString());
		// Without the extra bienvenida there is no welcome
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(dialogo(inicio, "Bienvenido"));
	}

	@Test
	public void actualizacionSoloSiLaVersionEsMayor() throws Exception {
		cuenta("Elena");
		// checkUpdate is a private Thread; joining it, with a 10-second limit, ensures the version
		// check is over before asserting that no dialog appeared.
		java.lang.reflect.Field hilo = Inicio.class.getDeclaredField("checkUpdate");
		hilo.setAccessible(true);
		Inicio igual = entrar("Elena");
		((Thread) hilo.get(igual)).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The server now reports version "2", which the test expects to be higher than the
		// installed one.
		servidor.setVersion("2");
		Inicio inicio = entrar("Elena");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Actualización Disponible", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the store search for the app's package.
		assertEquals(Uri.parse("market://search?q=pname:info.si2.android.unidogs.app"), shadowOf(inicio).getNextStartedActivity().getData());
	}

	@Test
	public void menuLateralAbreCadaPantalla() {
		cuenta("Fina");
		Inicio inicio = entrar("Fina");
		int[] botones = {R.id.btnBuscar, R.id.btnCrear, R.id.btnAdministrar, R.id.btnIntereses, R.id.btnConfigPaseo, R.id.imageAvatar};
		Class[] pantallas = {Buscar.class, CrearEntidad.class, Administrar.class, Intereses.class, ModoPaseo.class, Perfil.class};
		for (int k = 0; k < botones.length; k++) {
			// The menu key opens the side menu: a left margin of 0 means it is shown, a negative
			// one that it is hidden again after a choice.
			inicio.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals(0, ((RelativeLayout.LayoutParams) inicio.findViewById(R.id.menu).getLayoutParams()).leftMargin);
			View b = inicio.findViewById(botones[k]);
			(b.hasOnClickListeners() ? b : (View) b.getParent()).performClick();
			assertEquals(pantallas[k].getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
			assertTrue(((RelativeLayout.LayoutParams) inicio.findViewById(R.id.menu).getLayoutParams()).leftMargin < 0);
		}
		inicio.findViewById(R.id.btnTerminosCondiciones).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(inicio).getNextStartedActivity().getAction());
	}

	@Test
	public void plegarCategoriasYAtrasDosVecesParaSalir() {
		cuenta("Gala");
		Inicio inicio = entrar("Gala");
		inicio.findViewById(R.id.plegar).performClick();
		assertEquals(View.INVISIBLE, inicio.findViewById(R.id.botonMiPosicion).getVisibility());
		assertFalse(inicio.findViewById(R.id.alertas).isEnabled());
		inicio.findViewById(R.id.plegar).performClick();
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.botonMiPosicion).getVisibility());
		assertTrue(inicio.findViewById(R.id.alertas).isEnabled());
		KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast; after 3 seconds that window has passed, so
		// the next press shows it again, and only a press right after finishes Inicio.
		inicio.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
		assertEquals(inicio.getString(R.string.salir_twice_titulo), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		inicio.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
		assertFalse(inicio.isFinishing());
		inicio.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
		assertTrue(inicio.isFinishing());
	}

	@Test
	public void salirBorraLaCuentaGuardadaYVuelveAlInicio() {
		cuenta("Hugo");
		Inicio inicio = entrar("Hugo");
		// Logout finishes Inicio, clears the stored user and starts MainActivity, which then
		// offers to sign in.
		inicio.findViewById(R.id.btnSalir).performClick();
		assertTrue(inicio.isFinishing());
		assertNull(inicio.getSharedPreferences("Preferencias", 0).getString("user", null));
		MainActivity main = (MainActivity) siguiente(inicio);
		assertTrue(textos(main.findViewById(R.id.opciones)).contains(main.getString(R.string.pa_iniciar_sesion)));
	}
}
