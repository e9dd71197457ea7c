// P18 edit my profile (EditarPerfil, from my Perfil) and P19 walk-mode settings (ModoPaseo, from Inicio's menu).
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Perro;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.utils.camera.SeleccionImagen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test drives real screens on Robolectric, calling the click handlers directly or tapping
 * views, and checks the result both on screen and against the data the client or the server
 * reports afterwards.
 */
public class EditarPerfilTest extends BaseApp {

	// A spinner tells its listener of a selection after layout, as on a device (EditarPerfil's listener needs the laid-out view)
	@Before
	public void spinnerReal() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Cleared after every test, so test classes that run later in the same JVM get Robolectric's
	 * default spinner behaviour again.
	 */
	@After
	public void spinnerFalso() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// Signs in through the client and opens Inicio; the controller pauses and resumes it as the user leaves and comes back
	static ActivityController<Inicio> inicio(String nombre) {
		// The sign-in must succeed before Inicio is built; asserting on isError makes a failed
		// login fail here rather than later as an empty or closing Inicio.
		assertFalse(llamar(u -> u.login(mail(nombre), "clave")).first.isError());
		// setup() takes Inicio through create, start and resume, so its views and listeners exist
		// before the test taps them.
		return abierta(Robolectric.buildActivity(Inicio.class, new Intent())).setup();
	}

	// The screen an activity asked for, opened as the system would, the asking one going to the background
	static <T extends Activity> ActivityController<T> abre(ActivityController<?> desde) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start request
		// can be opened only once; if nothing was started, i is null and the next lines throw.
		Intent i = shadowOf(desde.get()).getNextStartedActivity();
		// The caller is paused before the new screen is built, matching the system order, so a
		// later resume() on it is a real return to the front.
		desde.pause();
		try {
			// The class comes from the intent's component, so one helper opens whatever screen was
			// asked for; the cast is unchecked, and a wrong T shows up as a ClassCastException
			// where the caller assigns the result.
			return abierta(Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)).setup();
		} catch (ClassNotFoundException e) {
			// The checked exception is wrapped so the test fails without every caller declaring
			// it.
			throw new AssertionError(e);
		}
	}

	// A finished screen's result handed to the one that asked for it, which comes back to the front
	static void volver(Activity hijo, ActivityController<?> padre) {
		// A result is only handed back once the child has called finish(); this check stops a test
		// from passing on a screen that is still open.
		assertTrue(hijo.isFinishing());
		// Robolectric finds the request code by matching hijo's intent against the parent's
		// pending startActivityForResult calls, so hijo must have been built with exactly the
		// intent the parent started, as abre does.
		shadowOf(padre.get()).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
		// The parent receives the result first and is resumed afterwards, the same order as
		// onActivityResult before onResume on a device.
		padre.resume();
	}

	/**
	 * Opens the form on its own, without Inicio or Perfil in front of it; the tests that use it
	 * sign in through the client first.
	 */
	static ActivityController<EditarPerfil> editarPerfil() {
		return abierta(Robolectric.buildActivity(EditarPerfil.class, new Intent())).setup();
	}

	/**
	 * Works for any TextView subclass, including EditText and Button, and returns the text as a
	 * plain String.
	 */
	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void poner(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * Depth-first walk in child order; a null or non-group view that is not a CheckBox yields an
	 * empty list.
	 */
	static List<CheckBox> casillas(View v) {
		List<CheckBox> l = new ArrayList<>();
		if (v instanceof CheckBox) l.add((CheckBox) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(casillas(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/**
	 * The first CheckBox whose label matches exactly; the AssertionError carries the missing
	 * label, so a failure names it.
	 */
	static CheckBox casilla(View v, String nombre) {
		for (CheckBox c : casillas(v)) if (c.getText().toString().equals(nombre)) return c;
		throw new AssertionError(nombre);
	}

	/**
	 * Runs every task already posted to the main looper, such as a dialog being shown or a
	 * spinner's selection callback, without moving the clock on.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void perroCambiaNombreYFechaYLoVenPerfilEInicio() {
		cuenta("Ana");
		ActivityController<Inicio> c = inicio("Ana");
		// Inicio → Perfil → EditarPerfil, each screen opened by abre from the request the one
		// before it made.
		c.get().editarPerfil(null);
		ActivityController<Perfil> cp = abre(c);
		Perfil perfil = cp.get();
		perfil.editar(null);
		EditarPerfil ed = (EditarPerfil) abre(cp).get();
		// The form is filled from the account that cuenta("Ana") created; the stored date shows as
		// dd-MM-yyyy here.
		assertEquals(Arrays.asList("Ana", mail("Ana"), "Mestizo", "01-03-2015", "Un perro", "Calle Feria 1", "41003"),
				Arrays.asList(texto(ed, R.id.nombre), texto(ed, R.id.email), texto(ed, R.id.raza), texto(ed, R.id.fechaNacimiento),
						texto(ed, R.id.descripcion), texto(ed, R.id.direccion), texto(ed, R.id.cp)));
		poner(ed, R.id.nombre, "Ana María");
		ed.seleccionarFecha(null);
		// The date dialog is shown through the looper, so it only exists for getLatestDialog after
		// idling.
		idle();
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 4 is May, so 2016-04-07 in the picker is 7 May
		// 2016, shown unpadded as "7-5-2016".
		fecha.updateDate(2016, 4, 7);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("7-5-2016", texto(ed, R.id.fechaNacimiento));
		ed.modificar(null);
		// Saving runs in the background; the form finishes only when the server accepts it, so the
		// test polls for that.
		esperar(ed::isFinishing);
		volver(ed, cp);
		// Perfil reloads after its result arrives, asynchronously, hence the wait on its name
		// before checking the date, now zero-padded as "07-05-2016".
		esperar(() -> texto(perfil, R.id.nombre).equals("Ana María"));
		assertTrue(texto(perfil, R.id.datos), texto(perfil, R.id.datos).contains("07-05-2016"));
		assertTrue(texto(perfil, R.id.datos), texto(perfil, R.id.datos).contains("Un perro"));
		perfil.atras(null);
		// Resuming Inicio's controller is what brings it back once Perfil has finished; it then
		// shows the new name.
		c.resume();
		assertEquals("Ana María", texto(c.get(), R.id.nombreUser));
	}

	@Test
	public void perroCambiaFotoYDireccionEscritaYBorraLaFecha() throws Exception {
		cuenta("Blas");
		llamar(u -> u.login(mail("Blas"), "clave"));
		ActivityController<EditarPerfil> ce = editarPerfil();
		EditarPerfil ed = ce.get();
		// Photo: the system picker answers with a picture SeleccionImagen copies to a file
		ed.elegirFoto(null);
		// EditarPerfil asks for SeleccionImagen, which in turn starts the system picker with
		// ACTION_GET_CONTENT.
		SeleccionImagen sel = (SeleccionImagen) abre(ce).get();
		Intent selector = shadowOf(sel).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, selector.getAction());
		Uri imagen = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = "una foto".getBytes();
		// Registering the stream makes the content URI readable with these bytes, so the copy
		// SeleccionImagen makes has known contents, compared at the end with the uploaded photo.
		shadowOf(sel.getContentResolver()).registerInputStream(imagen, new ByteArrayInputStream(bytes));
		// The picker's answer is delivered to SeleccionImagen as if the user had chosen the
		// picture; it must finish on it, which volver checks.
		shadowOf(sel).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(imagen));
		volver(sel, ce);
		// Address: the fields stay locked until the position is confirmed on the map
		assertFalse(ed.findViewById(R.id.cp).isEnabled());
		ed.seleccionarDireccion(null);
		ActivityController<TuUbicacion> cm = abre(ce);
		TuUbicacion mapa = cm.get();
		assertEquals(5, mapa.getIntent().getIntExtra("tipo", 0));
		idle();
		((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().pulsarMapa(new LatLng(37.41, -5.99));
		mapa.marcarUbicacion(null);
		// The address choice appears only after the map has tried to geocode the position, off the
		// main thread, so the test polls for the dialog.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Nothing geocoded: only "new address", typed in NuevaDireccion (postal code and province required)
		CharSequence[] opciones = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// With a geocoded address the list has two entries, as
		// laDireccionGeocodificadaRellenaElFormulario checks; here only one.
		assertEquals(1, opciones.length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		NuevaDireccion nueva = (NuevaDireccion) abre(cm).get();
		poner(nueva, R.id.direccion, "Calle Betis 3");
		nueva.guardar(null);
		// The first save lacks the postal code and province, so NuevaDireccion refuses and stays
		// open.
		assertFalse(nueva.isFinishing());
		poner(nueva, R.id.cp, "41010");
		poner(nueva, R.id.localidad, "Sevilla");
		poner(nueva, R.id.provincia, "Sevilla");
		poner(nueva, R.id.pais, "España");
		nueva.guardar(null);
		// Results go back one screen at a time: NuevaDireccion to the map, which then finishes
		// with the address, and only then the map to EditarPerfil.
		volver(nueva, cm);
		volver(mapa, ce);
		assertEquals("41010", texto(ed, R.id.cp));
		assertTrue(ed.findViewById(R.id.cp).isEnabled());
		// The delete button is passed as the view; afterwards the stored birth date is the empty
		// string checked below.
		ed.borrarFecha(ed.findViewById(R.id.btnBorrarFecha));
		ed.modificar(null);
		esperar(ed::isFinishing);
		// After the save the signed-in user's data is a Perro, as the account is a dog's.
		Perro yo = (Perro) Unidogs.misDatos();
		assertEquals(Arrays.asList("Calle Betis 3", "41010", "Sevilla", "", "Un perro"),
				Arrays.asList(yo.getDireccion(), yo.getCp(), yo.getProvincia(), yo.getFechaNacimiento(), yo.getDescripcion()));
		assertEquals(37.41, yo.getLatitud(), 1e-6);
		assertEquals(-5.99, yo.getLongitud(), 1e-6);
		// getFoto returns a URL on the local server; reading it back gives the picked bytes, so
		// the photo went through SeleccionImagen's copy and the upload unchanged.
		assertArrayEquals(bytes, new URL(yo.getFoto()).openStream().readAllBytes());
	}

	// The device's geocoder, answering one address wherever the marker is
	@Implements(Geocoder.class)
	public static class GeocoderSevilla {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, "Avenida de la Palmera 10");
			a.setAddressLine(1, "41012 Sevilla");
			a.setPostalCode("41012");
			a.setLocality("Sevilla");
			a.setSubAdminArea("Sevilla");
			a.setCountryName("España");
			// A one-element list, which with "new address" makes the two entries the dialog shows.
			return Arrays.asList(a);
		}
	}

	@Test
	@Config(shadows = GeocoderSevilla.class)
	public void laDireccionGeocodificadaRellenaElFormulario() {
		cuenta("Celia");
		llamar(u -> u.login(mail("Celia"), "clave"));
		ActivityController<EditarPerfil> ce = editarPerfil();
		EditarPerfil ed = ce.get();
		ed.seleccionarDireccion(null);
		TuUbicacion mapa = (TuUbicacion) abre(ce).get();
		// No tap on the map here: the marker stays where the map starts, and this geocoder answers
		// the same anywhere.
		idle();
		mapa.marcarUbicacion(null);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		// Item 0 is the geocoded address; choosing it finishes the map with that address, without
		// NuevaDireccion.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		volver(mapa, ce);
		assertEquals(Arrays.asList("Avenida de la Palmera 10", "41012", "Sevilla", "Sevilla", "España"),
				Arrays.asList(texto(ed, R.id.direccion), texto(ed, R.id.cp), texto(ed, R.id.localidad), texto(ed, R.id.provincia), texto(ed, R.id.pais)));
		// Once the address fields are filled, textView2 is hidden.
		assertEquals(View.GONE, ed.findViewById(R.id.textView2).getVisibility());
	}

	@Test
	public void empresaCambiaSusServiciosYElFiltroDeInicioNoCambia() {
		// The company is registered with service id 2, which the services dialog later shows as
		// "Veterinario" already checked.
		assertFalse(llamar(u -> u.registroEmpresa("Clínica Sur", "clave", mail("Clínica Sur"), new File("sin-foto"), "954111222", "clinicasur.example",
				"Veterinaria de barrio", "Calle Asunción 5", "41011", "Sevilla", "Sevilla", "España", LAT, LON, new ArrayList<>(Arrays.asList(2)), null)).first.isError());
		ActivityController<Inicio> c = inicio("Clínica Sur");
		// In Inicio's shelters filter the user leaves out "Perros en adopción" (id 2)
		c.get().protectorasClick(null);
		// aplicarFiltros opens the filter dialog for the category protectorasClick chose, under
		// the tag "FiltroDialogo".
		c.get().aplicarFiltros(null);
		idle();
		FiltroDialogo protectoras = (FiltroDialogo) c.get().getFragmentManager().findFragmentByTag("FiltroDialogo");
		casilla(protectoras.getView(), "Perros en adopción").performClick();
		// button2 closes the dialog keeping the choice, as the check after returning to Inicio
		// shows.
		protectoras.getView().findViewById(R.id.button2).performClick();
		idle();
		c.pause();
		// EditarPerfil is opened directly while Inicio stays paused, so Inicio's filter state
		// survives the edit.
		EditarPerfil ed = abrir(EditarPerfil.class, new Intent());
		assertEquals(Arrays.asList("954111222", "clinicasur.example", "Veterinaria de barrio"),
				Arrays.asList(texto(ed, R.id.telefono), texto(ed, R.id.web), texto(ed, R.id.descripcion)));
		// The services button starts disabled and becomes enabled asynchronously, so the test
		// waits before tapping it.
		esperar(() -> ed.findViewById(R.id.servicios).isEnabled());
		ed.seleccionarServicios(null);
		idle();
		// The services picker is also a FiltroDialogo, found under its own tag "ServiciosDialogo".
		View dialogo = ((FiltroDialogo) ed.getFragmentManager().findFragmentByTag("ServiciosDialogo")).getView();
		assertTrue(casilla(dialogo, "Veterinario").isChecked());
		assertFalse(casilla(dialogo, "Peluquería").isChecked());
		casilla(dialogo, "Peluquería").performClick();
		dialogo.findViewById(R.id.button2).performClick();
		ed.modificar(null);
		esperar(ed::isFinishing);
		// Peluquería joined the existing 2, giving [2, 5]: the saved list keeps the old id first.
		assertEquals(Arrays.asList(2, 5), ((Empresa) Unidogs.misDatos()).getServicios());
		// Back in Inicio, the shelters filter still leaves it out, and its services filter starts
		// with every service on, as always
		c.resume();
		c.get().aplicarFiltros(null);
		idle();
		// The same shelters dialog instance is shown again, so its view and getSelected both
		// reflect the choice made before the edit.
		assertFalse(casilla(protectoras.getView(), "Perros en adopción").isChecked());
		assertFalse(protectoras.getSelected().contains(2));
		// button1 closes this dialog without applying anything, before the services filter is
		// opened.
		protectoras.getView().findViewById(R.id.button1).performClick();
		idle();
		c.get().serviciosClick(null);
		c.get().aplicarFiltros(null);
		idle();
		// Every checkbox of a freshly opened services filter is on, whatever services the company
		// itself offers.
		for (CheckBox casilla : casillas(c.get().getFragmentManager().findFragmentByTag("FiltroDialogo").getView()))
			assertTrue(casilla.getText().toString(), casilla.isChecked());
	}

	@Test
	public void protectoraSinSesionNoGuardaYPuedeRecuperarLaClave() throws Exception {
		assertFalse(llamar(u -> u.registroProtectora("Refugio Norte", "clave", mail("Refugio Norte"), new File("sin-foto"), "954333444", "",
				"Perros en adopción", "Calle Feria 90", "41003", "Sevilla", "Sevilla", "España", LAT, LON, new ArrayList<>(Arrays.asList(2)), null)).first.isError());
		llamar(u -> u.login(mail("Refugio Norte"), "clave"));
		EditarPerfil ed = abrir(EditarPerfil.class, new Intent());
		assertEquals("Perros en adopción", texto(ed, R.id.descripcion));
		esperar(() -> ed.findViewById(R.id.servicios).isEnabled());
		// The request goes to the server, which records the mail, and the started intent leads to
		// a page confirming it.
		ed.restaurarPassword(null);
		assertTrue(pagina(shadowOf(ed).getNextStartedActivity()).contains("Te hemos enviado un correo para restaurar la contraseña a " + mail("Refugio Norte")));
		assertEquals(Arrays.asList(mail("Refugio Norte")), servidor.getRecuperaciones());
		// The server restarts and forgets the session: the change is refused and the form stays open
		int puerto = servidor.getPuerto();
		servidor.parar();
		// Restarted on the same port, so the app still reaches it but the session is gone.
		servidor = stubs.servidor.Servidor.iniciar(puerto);
		poner(ed, R.id.nombre, "Refugio del Norte");
		ed.modificar(null);
		// The refusal is reported as a toast; the form does not finish and the local data keep the
		// old name.
		esperar(() -> ShadowToast.getLatestToast() != null);
		assertFalse(ed.isFinishing());
		assertEquals("Refugio Norte", Unidogs.misDatos().getNombre());
	}

	static int icono(Inicio inicio) {
		// The resource id the drawable was created from, so tests can compare it with R.drawable
		// constants.
		return shadowOf(((ImageView) inicio.findViewById(R.id.imageModoPaseo)).getDrawable()).getCreatedFromResId();
	}

	// What the walk-mode screen shows: walk mode, the five categories, the frequency
	static List<Object> ajustes(ModoPaseo a) {
		// Children of opcionesModoPaseo that are not CompoundButtons are skipped; the result mixes
		// Booleans and the spinner's Integer position, so it compares with Arrays.asList of the
		// same values.
		List<Object> l = new ArrayList<>();
		ViewGroup opciones = a.findViewById(R.id.opcionesModoPaseo);
		for (int i = 0; i < opciones.getChildCount(); i++)
			if (opciones.getChildAt(i) instanceof CompoundButton) l.add(((CompoundButton) opciones.getChildAt(i)).isChecked());
		l.add(((Spinner) a.findViewById(R.id.frecuencia)).getSelectedItemPosition());
		return l;
	}

	@Test
	public void modoPaseoDesdeElMenuGuardaLosAjustesYElIconoLoSigue() {
		cuenta("Dani");
		// The sign-in goes through Login, and Inicio is built from the intent Login started, as on
		// the phone.
		Login login = abrir(Login.class, new Intent());
		poner(login, R.id.nombre, mail("Dani"));
		poner(login, R.id.password, "clave");
		login.findViewById(R.id.nombre).requestFocus();
		login.login(null);
		esperar(login::isFinishing);
		ActivityController<Inicio> c = abierta(Robolectric.buildActivity(Inicio.class, shadowOf(login).getNextStartedActivity())).setup();
		assertEquals(R.drawable.bt_modo_paseo_desactivado, icono(c.get()));
		c.get().modoPaseoClick(null);
		ModoPaseo modo = (ModoPaseo) abre(c).get();
		// Defaults: walk mode off, all five categories on, frequency at position 2.
		assertEquals(Arrays.asList(false, true, true, true, true, true, 2), ajustes(modo));
		ViewGroup opciones = modo.findViewById(R.id.opcionesModoPaseo);
		// The walk-mode control is found by its tag and the category by its string-resource label,
		// not by position.
		opciones.findViewWithTag("modo_paseo").performClick();
		casilla(opciones, modo.getString(R.string.pa_eventos)).performClick();
		((Spinner) modo.findViewById(R.id.frecuencia)).setSelection(0);
		// With real spinner selection, onItemSelected only arrives after the looper runs.
		idle();
		// Inicio is paused, yet its walk-mode icon changes; the change is not immediate, so the
		// test polls for it.
		esperar(() -> icono(c.get()) == R.drawable.bt_modo_paseo_activado);
		SharedPreferences pref = modo.getSharedPreferences("PreferenciasModoPaseo", Activity.MODE_PRIVATE);
		// Each getBoolean or getInt default is the opposite of the expected value, so a key that
		// was never written fails the check instead of passing by its default.
		assertEquals(Arrays.asList(true, false, true, 0), Arrays.asList(pref.getBoolean("modo_paseo", false),
				pref.getBoolean("eventos", true), pref.getBoolean("alertas", false), pref.getInt("frecuencia", 2)));
		modo.atras(null);
		c.resume();
		assertEquals(R.drawable.bt_modo_paseo_activado, icono(c.get()));
		// A new ModoPaseo reads the stored settings: walk mode on, the third category (events)
		// off, frequency at position 0.
		assertEquals(Arrays.asList(true, true, true, false, true, true, 0), ajustes(abrir(ModoPaseo.class, new Intent())));
		// Logging out puts the defaults back, and the settings screen shows them
		c.get().salirClick(null);
		// salirClick puts the defaults back, so a new settings screen shows them again.
		assertEquals(Arrays.asList(false, true, true, true, true, true, 2), ajustes(abrir(ModoPaseo.class, new Intent())));
	}
}
