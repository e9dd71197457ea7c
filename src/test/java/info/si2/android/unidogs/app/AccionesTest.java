// P20 create / edit an action (CrearEntidad) and P21 manage my actions (Administrar).
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import info.si2.android.unidogs.apiclient.Alcance;
import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.Unidogs;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccionesTest extends BaseApp {

	// Signs in as the app does (MainActivity with stored credentials) and returns Inicio
	static Inicio entrar(String nombre) {
		cuenta(nombre);
		guardarCredenciales(nombre);
		MainActivity main = abrir(MainActivity.class, new Intent());
		// MainActivity is waited on until it finishes, so that the intent it started, which
		// siguiente reads, already exists. Reading it earlier would trip siguiente's assertion.
		esperar(() -> main.isFinishing());
		return (Inicio) siguiente(main);
	}

	static ArrayList<Entidad> mias() {
		// It uses whichever account is signed in at call time. Results come newest first, so
		// get(0) is the latest action created.
		int yo = Unidogs.misDatos().getId();
		return llamar(u -> u.getEntidadesCreadas(yo)).second;
	}

	// An alert "Perro perdido" (type 1, free reach 1) made through the client
	static int alerta(String titulo) {
		return ((Entidad) llamar(u -> u.crearEntidad(titulo, "Se perdió", 1, 1, LAT, LON, null, null, 0)).second.get(0)).getId();
	}

	static void elegir(Activity a, int spinner, int posicion) {
		((Spinner) a.findViewById(spinner)).setSelection(posicion);
		// Spinner selection reaches its listener through posted work, so the main looper is idled
		// before the test reads the toasts or dialogs the choice sets off.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DialogFragment dialogo(Activity a, String tag) {
		// Dialog fragments are added through posted work, so the lookup waits up to 10 s instead
		// of returning null.
		esperar(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void crearDesdeElMenuConLugarYFoto() throws Exception {
		Inicio inicio = entrar("Ana");
		inicio.crearClick(null);
		CrearEntidad crear = (CrearEntidad) siguiente(inicio);
		elegir(crear, R.id.tipoEntidad, 1); // Perro perdido
		elegir(crear, R.id.alcance, 1); // basic
		((EditText) crear.findViewById(R.id.titulo)).setText("Toby");
		((EditText) crear.findViewById(R.id.descripcion)).setText("Se escapó en el parque");
		crear.elegirUbicacion(null);
		TuUbicacion ubicacion = (TuUbicacion) siguiente(crear);
		GoogleMap mapa = ((SupportMapFragment) ubicacion.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Tapping the map at 37.4, -5.99 sets the place, and marcarUbicacion then finishes the
		// picker with its result.
		mapa.pulsarMapa(new LatLng(37.4, -5.99));
		ubicacion.marcarUbicacion(null);
		assertTrue(ubicacion.isFinishing());
		// Robolectric does not deliver activity results by itself, so the picker's result code and
		// intent are passed to CrearEntidad by hand.
		shadowOf(crear).receiveResult(ubicacion.getIntent(), shadowOf(ubicacion).getResultCode(), shadowOf(ubicacion).getResultIntent());
		File png = File.createTempFile("foto", ".png");
		// The bundled PNG is copied to a real temp file so that the photo result can point to it
		// with a file Uri.
		Files.copy(getClass().getResourceAsStream("/stubs/servidor/banner.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		crear.elegirFoto(null);
		Intent foto = shadowOf(crear).getNextStartedActivity();
		// The photo picker's intent is answered with RESULT_OK and the file Uri under the extra
		// foto.
		shadowOf(crear).receiveResult(foto, Activity.RESULT_OK, new Intent().putExtra("foto", Uri.fromFile(png)));
		crear.guardar(null);
		esperar(() -> crear.isFinishing());
		Entidad e = mias().get(0);
		assertEquals("Toby", e.getTitulo());
		assertEquals("alerts", e.getTipoEntidad().getTipoEntidad());
		assertEquals(1, e.getAlcance().getId());
		assertEquals(37.4, e.getLatitud(), 1e-6);
		// The server is expected to store the upload and return a photo address containing
		// /fotos/. If it doesn't, the assertion message shows the address.
		assertTrue(e.getFoto(), e.getFoto().contains("/fotos/"));
	}

	@Test
	public void desdeLaBienvenidaSeProponeUnaNovedad() {
		entrar("Eva");
		Inicio inicio = abrir(Inicio.class, new Intent().putExtra("bienvenida", true));
		// Robolectric's clock is moved three seconds so that the delayed welcome dialog of the
		// Inicio opened with the bienvenida extra gets shown.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		View bienvenida = dialogo(inicio, "Di\u00e1logo bienvenida").getView();
		assertTrue(String.join("", textos(bienvenida)).contains("¡Bienvenido! Aquí verás las alertas"));
		assertTrue(String.join("", textos(bienvenida)).contains("¿Quieres crear una novedad: nuevo vecino?"));
		// button2 accepts the proposal and opens CrearEntidad with the type already set to
		// Consejo, so only the reach is chosen before saving. The action is stored as news.
		bienvenida.findViewById(R.id.button2).performClick();
		CrearEntidad crear = (CrearEntidad) siguiente(inicio);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Consejo", ((Spinner) crear.findViewById(R.id.tipoEntidad)).getSelectedItem().toString());
		elegir(crear, R.id.alcance, 1);
		crear.guardar(null);
		esperar(() -> crear.isFinishing());
		assertEquals("news", mias().get(0).getTipoEntidad().getTipoEntidad());
	}

	@Test
	public void sinTipoOConAlcanceDePagoNoSeCreaNada() {
		Inicio inicio = entrar("Luis");
		inicio.crearClick(null);
		CrearEntidad crear = (CrearEntidad) siguiente(inicio);
		crear.guardar(null);
		// Saving with no type shows the missing-data toast, and nothing reaches the server, as the
		// empty lists at the end of the test show.
		assertEquals(crear.getString(R.string.crear_faltan_datos), ShadowToast.getTextOfLatestToast());
		elegir(crear, R.id.tipoEntidad, 1);
		// Choosing a paid reach names it in a toast (full X3) and puts the reach spinner back on
		// position 0, the empty choice. Saving again therefore still lacks data, and no purchase
		// is recorded.
		elegir(crear, R.id.alcance, 2); // full: de pago
		assertEquals(crear.getString(R.string.crear_alcance_pago, "full X3"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((Spinner) crear.findViewById(R.id.alcance)).getSelectedItemPosition());
		crear.guardar(null);
		assertEquals(crear.getString(R.string.crear_faltan_datos), ShadowToast.getTextOfLatestToast());
		assertTrue(mias().isEmpty());
		assertTrue(servidor.getCompras().isEmpty());
	}

	@Test
	public void yaTieneUnaDeEsteTipoYCreaOtra() {
		Inicio inicio = entrar("Marta");
		// The alert made through the client gives Marta one action of type 1 before the screen
		// opens, so choosing that type raises the warning.
		alerta("Primera");
		inicio.crearClick(null);
		CrearEntidad crear = (CrearEntidad) siguiente(inicio);
		elegir(crear, R.id.tipoEntidad, 1);
		// button3 closes the warning without confirming a second action, so saving has to ask
		// again.
		dialogo(crear, "Ya tiene una").getView().findViewById(R.id.button3).performClick();
		elegir(crear, R.id.alcance, 1);
		shadowOf(Looper.getMainLooper()).idle();
		crear.guardar(null);
		// Sin decir que quiere otra, vuelve a preguntar y no crea nada
		DialogFragment otra = dialogo(crear, "Ya tiene una");
		assertEquals(1, mias().size());
		// button4 confirms the second action, so the next save goes through and the count rises
		// from 1 to 2.
		otra.getView().findViewById(R.id.button4).performClick();
		crear.guardar(null);
		esperar(() -> crear.isFinishing());
		assertEquals(2, mias().size());
	}

	static Administrar administrar(Inicio inicio) {
		inicio.administrarClick(null);
		Administrar admin = (Administrar) siguiente(inicio);
		// Tests click rows through getChildAt, so besides an adapter the wait needs the ListView
		// to have laid out one child per adapter item.
		esperar(() -> admin.getAdapter() != null && ((ListView) admin.findViewById(R.id.list)).getChildCount() == admin.getAdapter().getCount());
		return admin;
	}

	@Test
	public void editarDesdeAdministrarRecargaLaLista() {
		Inicio inicio = entrar("Pepe");
		alerta("Toby");
		Administrar admin = administrar(inicio);
		((ListView) admin.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.imageView2).performClick();
		// The edit icon starts CrearEntidad for that action. The screen is opened from the
		// captured intent so that its result can be replayed into Administrar.
		Intent editar = shadowOf(admin).getNextStartedActivity();
		CrearEntidad crear = (CrearEntidad) abrir(editar);
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode the type is shown but locked, and the reach spinner sits on the action's
		// reach, position 1.
		assertEquals("Perro perdido", ((Spinner) crear.findViewById(R.id.tipoEntidad)).getSelectedItem().toString());
		assertFalse(crear.findViewById(R.id.tipoEntidad).isEnabled());
		assertEquals(1, ((Spinner) crear.findViewById(R.id.alcance)).getSelectedItemPosition());
		((EditText) crear.findViewById(R.id.titulo)).setText("Toby ya apareció");
		crear.guardar(null);
		esperar(() -> crear.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crear).getResultCode());
		// Administrar reloads its list on RESULT_OK. The wait checks for the edited title, and the
		// count stays at 1, so the edit changed the action instead of adding one.
		shadowOf(admin).receiveResult(editar, Activity.RESULT_OK, null);
		esperar(() -> admin.getAdapter().getCount() == 1 && admin.getAdapter().getItem(0).getTitulo().equals("Toby ya apareció"));
		assertEquals(1, mias().size());
	}

	@Test
	public void pestanasDetalleYBorrarConPregunta() {
		Inicio inicio = entrar("Rosa");
		int otra = alerta("Kira");
		int id = alerta("Luna");
		Administrar admin = administrar(inicio);
		admin.clickTabHistorial(null);
		// Both alerts are active, so the history tab shows none and the current tab shows both.
		assertEquals(0, admin.getAdapter().getCount());
		admin.clickTabActual(null);
		assertEquals(2, admin.getAdapter().getCount());
		ListView list = (ListView) admin.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is Luna, the newer alert, and tapping it opens DetalleEvento with Luna's id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detalle = shadowOf(admin).getNextStartedActivity();
		assertEquals(DetalleEvento.class.getName(), detalle.getComponent().getClassName());
		assertEquals(id, detalle.getIntExtra("id", 0));
		list.getChildAt(0).findViewById(R.id.imageView3).performClick();
		DialogFragment d = dialogo(admin, "Eliminar entidad");
		View si = d.getView().findViewById(R.id.button2);
		// The yes button starts disabled and is waited on. The first click brings up the question,
		// as the text check shows, and the second click answers yes, which deletes Luna with the
		// answer true.
		esperar(() -> si.isEnabled());
		si.performClick();
		assertTrue(textos(d.getView()).contains("¿Te ha ayudado la aplicación con esta acción?"));
		si.performClick();
		esperar(() -> admin.getAdapter().getCount() == 1);
		assertEquals("true", servidor.getRespuestasBorrado().get(id));
		// "No" a la pregunta borra con respuesta false, y al cerrarse no manda otro borrado
		list.getChildAt(0).findViewById(R.id.imageView3).performClick();
		// A new dialog instance is awaited because the closed one may still be found under the
		// same tag.
		esperar(() -> dialogo(admin, "Eliminar entidad") != d);
		DialogFragment d2 = dialogo(admin, "Eliminar entidad");
		esperar(() -> d2.getView().findViewById(R.id.button2).isEnabled());
		d2.getView().findViewById(R.id.button2).performClick();
		// With the question up, button3 answers no, which deletes Kira with the answer false.
		d2.getView().findViewById(R.id.button3).performClick();
		esperar(() -> admin.getAdapter().getCount() == 0);
		assertEquals("false", servidor.getRespuestasBorrado().get(otra));
		// Once the question shows, the heading button deletes it once and closes the dialog
		int tercera = alerta("Toby");
		Administrar admin2 = administrar(inicio);
		((ListView) admin2.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.imageView3).performClick();
		DialogFragment d3 = dialogo(admin2, "Eliminar entidad");
		esperar(() -> d3.getView().findViewById(R.id.button2).isEnabled());
		d3.getView().findViewById(R.id.button2).performClick();
		// With the question up, button1 deletes the third alert. The final assertion rules out the
		// toast shown for an action that no longer exists or isn't the user's.
		d3.getView().findViewById(R.id.button1).performClick();
		esperar(() -> !d3.isAdded() && admin2.getAdapter().getCount() == 0);
		assertTrue(servidor.getRespuestasBorrado().containsKey(tercera));
		assertTrue(mias().isEmpty());
		assertNotEquals("Esa acción no existe o no es tuya", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinSesionVuelveAlPrincipioYSinListaLaPestanaHistorialEspera() throws Exception {
		// The process was restarted: no session data
		sinSesion();
		Administrar sin = abrir(Administrar.class, new Intent());
		// With no signed-in user, Administrar finishes at once and sends the user to MainActivity.
		assertTrue(sin.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(sin).getNextStartedActivity().getComponent().getClassName());
		// The list's request is still under way when the history tab is tapped
		Inicio inicio = entrar("Nora");
		// From here AsyncTasks go to an executor that drops them. The list's request therefore
		// never finishes, and the adapter is still null when the history tab is tapped.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		inicio.administrarClick(null);
		Administrar admin = (Administrar) siguiente(inicio);
		admin.clickTabHistorial(null);
		assertNull(admin.getAdapter());
	}

	@Test
	public void conIdAbreSuBorradoYDeOtroEsDeSoloLectura() {
		cuenta("Otro");
		llamar(u -> u.login(mail("Otro"), "clave"));
		alerta("De otro");
		// This is read right after Otro's alert is created and before Sara signs in, so it is
		// Otro's id.
		int otro = Unidogs.misDatos().getId();
		cuenta("Sara");
		llamar(u -> u.login(mail("Sara"), "clave"));
		int id = alerta("Mía");
		// With an id extra, Administrar opens the delete dialog for that action once the list
		// loads.
		Administrar admin = abrir(Administrar.class, new Intent().putExtra("id", id));
		esperar(() -> admin.getAdapter() != null && admin.getAdapter().getDialogo() != null);
		assertEquals(id, admin.getAdapter().getDialogo().getIdEntidad());
		// With id_user and nombreUsuario, the screen lists another account's actions read-only:
		// there are no edit or delete icons and no button3.
		Administrar ajena = abrir(Administrar.class, new Intent().putExtra("id_user", otro).putExtra("nombreUsuario", "Otro"));
		esperar(() -> ajena.getAdapter() != null && ((ListView) ajena.findViewById(R.id.list)).getChildCount() == 1);
		View fila = ((ListView) ajena.findViewById(R.id.list)).getChildAt(0);
		assertTrue(textos(fila).contains("De otro"));
		assertEquals(View.GONE, fila.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, fila.findViewById(R.id.imageView3).getVisibility());
		assertEquals(View.GONE, ajena.findViewById(R.id.button3).getVisibility());
	}

	@Test
	public void eventoConFechaYVistaDeLosAlcances() {
		Inicio inicio = entrar("Iris");
		inicio.crearClick(null);
		CrearEntidad crear = (CrearEntidad) siguiente(inicio);
		crear.verAlcance(null);
		// Without a type, the reach preview only shows a toast asking for one.
		assertEquals(crear.getString(R.string.crear_elige_tipo), ShadowToast.getTextOfLatestToast());
		elegir(crear, R.id.tipoEntidad, 4); // Quedada
		crear.verAlcance(null);
		TuUbicacion vista = (TuUbicacion) siguiente(crear);
		// Quedada, at spinner position 4, reaches the preview as tipo 6.
		assertEquals(6, vista.getIntent().getIntExtra("tipo", 0));
		// The preview draws the reaches the user can choose
		ArrayList<Double> radios = new ArrayList<>(), alcances = new ArrayList<>();
		for (Circle c : ((SupportMapFragment) vista.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCirculos()) radios.add(c.getRadius());
		Spinner alcance = (Spinner) crear.findViewById(R.id.alcance);
		// Position 0 of the reach spinner holds no reach, so reading starts at 1. The drawn radii
		// must equal the offered reaches, in order.
		for (int k = 1; k < alcance.getCount(); k++) alcances.add(((Alcance) alcance.getItemAtPosition(k)).getDistancia());
		assertEquals(Arrays.asList(2000.0, 6000.0, 20000.0), radios);
		assertEquals(radios, alcances);
		// Closing the preview leaves an event with no date yet, so the first save only shows the
		// missing-data toast.
		vista.marcarUbicacion(null); // Entendido
		elegir(crear, R.id.alcance, 1);
		crear.guardar(null);
		assertEquals(crear.getString(R.string.crear_faltan_datos), ShadowToast.getTextOfLatestToast());
		crear.seleccionarFecha(null);
		android.app.DatePickerDialog fecha = (android.app.DatePickerDialog) dialogo(crear, "datePicker").getDialog();
		// DatePicker months count from 0, so month 5 is June, as the yyyy-MM-dd check at the end
		// expects.
		fecha.updateDate(2030, 5, 20);
		fecha.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		crear.guardar(null);
		esperar(() -> crear.isFinishing());
		Entidad e = mias().get(0);
		assertEquals("events", e.getTipoEntidad().getTipoEntidad());
		assertEquals("2030-06-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(e.getFechaEvento()));
	}
}
