// P2 sign-in's error paths, P3-P4 sign-up of a dog owner, a company and a shelter from MainActivity through
// TuUbicacion (device location, reverse geocoding, address chooser) to Inicio, P5 a photo from the system picker.
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Perro;
import info.si2.android.unidogs.apiclient.Protectora;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs GeocoderDelDispositivo as the Geocoder shadow for every test here, so any Geocoder the
 * app creates, however many, answers from the one static list that dispositivoEn fills.
 */
@Config(shadows = RegistroTest.GeocoderDelDispositivo.class)
public class RegistroTest extends BaseApp {

	// The device's geocoder (Robolectric's own keeps its answers per Geocoder, and TuUbicacion makes a new one)
	@Implements(Geocoder.class)
	public static class GeocoderDelDispositivo {
		/**
		 * Static, so it is shared by all Geocoder instances, and it keeps its value from one test
		 * to the next until dispositivoEn replaces it; getFromLocation hands it back as is, null
		 * included.
		 */
		static List<Address> direcciones;

		/**
		 * Reports a geocoder as available whatever the platform under test says.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * The coordinates and max are ignored: any point, including one tapped on the map, gets
		 * the same addresses, and the list is not cut down to max.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return direcciones;
		}
	}

	// The device's GPS reports (lat, lon), where its geocoder finds these streets
	static void dispositivoEn(double lat, double lon, String... calles) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is stamped with the current time before simulateLocation hands it to the
		// shadowed LocationManager as the latest GPS position.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// A new list on each call, so streets from an earlier call never carry over; with no
		// streets it is empty rather than null, which leaves the chooser with only its new-address
		// line.
		GeocoderDelDispositivo.direcciones = new ArrayList<>();
		for (String calle : calles) {
			// Each street gets the same postal code, locality, sub-admin area and country; the
			// chooser shows them joined as "street, postal code, locality, sub-admin area,
			// country".
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, calle);
			a.setPostalCode("41003");
			a.setLocality("Sevilla");
			a.setSubAdminArea("Sevilla");
			a.setCountryName("España");
			GeocoderDelDispositivo.direcciones.add(a);
		}
	}

	/**
	 * Throws if the id is missing from the activity's layout or is not an EditText.
	 */
	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * The password is always "clave", which bienvenida later expects to find stored under "pass"
	 * in the "Preferencias" preferences.
	 */
	static void cuentaNueva(Registro registro, String nombre) {
		escribir(registro, R.id.email, mail(nombre));
		escribir(registro, R.id.password, "clave");
	}

	/**
	 * Idling the main looper after the click lets the work the click posts run before the test
	 * looks at its effects.
	 */
	static void pulsar(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reaches the map through the SupportMapFragment placed at R.id.map in the support fragment
	 * manager.
	 */
	static GoogleMap mapa(TuUbicacion tu) {
		return ((SupportMapFragment) tu.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	// Marks the marker's place and waits for the addresses found there
	static AlertDialog marcar(TuUbicacion tu) {
		// Called as a click handler with no view; the chooser appears later as a DialogFragment
		// tagged "direcciones" in the platform fragment manager, so the tag lookup is polled
		// before the dialog is taken from it.
		tu.marcarUbicacion(null);
		esperar(() -> tu.getFragmentManager().findFragmentByTag("direcciones") != null);
		return (AlertDialog) ((DialogFragment) tu.getFragmentManager().findFragmentByTag("direcciones")).getDialog();
	}

	/**
	 * pedida is the request Registro made to open TuUbicacion, pedidaDireccion the one TuUbicacion
	 * made to open NuevaDireccion; every call to ubicacion or nuevaDireccion overwrites them, so a
	 * result has to be handed back with devolver before the next such call.
	 */
	static IntentForResult pedida, pedidaDireccion;

	/**
	 * Registro's fields must already be valid: otherwise registrar only shows a toast, nothing is
	 * started, and reading pedida.intent throws a NullPointerException; the map is ready once it
	 * shows exactly one marker.
	 */
	static TuUbicacion ubicacion(Registro registro) {
		registro.registrar(null);
		pedida = shadowOf(registro).getNextStartedActivityForResult();
		TuUbicacion tu = (TuUbicacion) abrir(pedida.intent);
		esperar(() -> mapa(tu).getMarcadores().size() == 1);
		return tu;
	}

	// TuUbicacion signs the new account in and opens Inicio, which welcomes it; what the server holds is returned
	static Usuario bienvenida(TuUbicacion tu, String novedad) {
		// Advances the main looper's clock three seconds after Inicio opens, so what it schedules
		// in that time has run before the welcome dialog is looked up by its tag.
		esperar(tu::isFinishing);
		Inicio inicio = (Inicio) siguiente(tu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		DialogFragment d = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("Diálogo bienvenida");
		// novedad is the phrase that tells the account type apart: "nuevo vecino" for a dog owner,
		// "nuevo servicio" for a company, "nuevo miembro" for a shelter.
		assertTrue(textos(d.getView()).toString().contains(novedad));
		assertEquals("clave", tu.getSharedPreferences("Preferencias", 0).getString("pass", null));
		// Callers cast the result to Perro, Empresa or Protectora according to the type they
		// signed up.
		return Unidogs.misDatos();
	}

	// The user picks a picture in the system picker (the host serves it as content)
	static Activity elegirFoto(Registro registro, Uri contenido, byte[] datos) {
		// Registro opens an intermediate screen for a result, and that screen opens the
		// ACTION_GET_CONTENT picker; the test then answers the picker itself.
		registro.elegirFoto(null);
		IntentForResult foto = shadowOf(registro).getNextStartedActivityForResult();
		Activity sel = abrir(foto.intent);
		IntentForResult selector = shadowOf(sel).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, selector.intent.getAction());
		// The bytes are registered at the content URI before the result arrives, so the screen can
		// read them when it handles it; with null data nothing is registered and the picker
		// answers RESULT_CANCELED.
		if (datos != null) shadowOf(sel.getContentResolver()).registerInputStream(contenido, new ByteArrayInputStream(datos));
		shadowOf(sel).receiveResult(selector.intent, datos != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(contenido));
		// The intermediate screen is returned so the caller can read what it handed back: a file
		// URI under "foto", or a cancelled result code.
		devolver(sel, registro, foto);
		return sel;
	}

	// Hands a finished screen's result to the one that asked for it, as the system does
	static void devolver(Activity desde, Activity a, IntentForResult pedida) {
		// Only a finishing screen has a final result code and intent to pass on.
		assertTrue(desde.isFinishing());
		// Passing the original request intent lets the receiving activity match the result to the
		// request it made.
		shadowOf(a).receiveResult(pedida.intent, shadowOf(desde).getResultCode(), shadowOf(desde).getResultIntent());
	}

	// Picks the chooser's last line and types an address (street Calle Sol 2) in NuevaDireccion
	static NuevaDireccion nuevaDireccion(TuUbicacion tu, AlertDialog d, String cp, String provincia) {
		// The new-address entry is always the chooser's last item, whether or not the geocoder
		// found any streets.
		shadowOf(d).clickOnItem(d.getListView().getCount() - 1);
		pedidaDireccion = shadowOf(tu).getNextStartedActivityForResult();
		NuevaDireccion nueva = (NuevaDireccion) abrir(pedidaDireccion.intent);
		escribir(nueva, R.id.direccion, "Calle Sol 2");
		escribir(nueva, R.id.cp, cp);
		escribir(nueva, R.id.provincia, provincia);
		// An empty field keeps NuevaDireccion open with a toast, so callers check isFinishing
		// before handing its result back.
		nueva.guardar(null);
		return nueva;
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals texto; the loop stops once
	 * one is found, and null comes back if none matches.
	 */
	static View conTexto(View v, String texto) {
		View r = v instanceof TextView && ((TextView) v).getText().toString().equals(texto) ? v : null;
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r = conTexto(((ViewGroup) v).getChildAt(i), texto);
		return r;
	}

	static List<String> textosDe(CharSequence[] items) {
		List<String> l = new ArrayList<>();
		for (CharSequence c : items) l.add(c.toString());
		return l;
	}

	/**
	 * The list counts as ready only once listView1 becomes visible.
	 */
	static ListView lista(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		esperar(() -> lv.getVisibility() == View.VISIBLE);
		return lv;
	}

	/**
	 * The account exists but is unconfirmed, so the right password reaches the confirmation dialog
	 * instead of signing in; each earlier attempt stops at its own toast.
	 */
	@Test
	public void loginCampoVacioClaveMalaCorreoSinConfirmarYAtras() throws Exception {
		cuenta("sin.confirmar");
		MainActivity main = abrir(MainActivity.class, new Intent());
		main.login(null);
		Login login = (Login) siguiente(main);
		login.findViewById(R.id.nombre).requestFocus();
		escribir(login, R.id.nombre, mail("sin.confirmar"));
		login.login(null);
		assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
		escribir(login, R.id.password, "otra");
		login.login(null);
		// The wrong-password message comes from the server, so the test waits for the toast rather
		// than checking it straight away.
		esperar(() -> "El correo o la contraseña no son correctos".equals(ShadowToast.getTextOfLatestToast()));
		escribir(login, R.id.password, "clave");
		login.login(null);
		// While signing in, a ProgressDialog, itself an AlertDialog, is the latest dialog; the
		// test waits until a different one replaces it.
		esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aún no has confirmado tu correo electrónico", shadowOf(d).getMessage());
		pulsar(d, AlertDialog.BUTTON_POSITIVE);
		PasswordOlvidado olvido = (PasswordOlvidado) siguiente(login);
		escribir(olvido, R.id.email, mail("sin.confirmar"));
		olvido.restaurarPassword(null);
		assertTrue(pagina(shadowOf(olvido).getNextStartedActivity()).contains("Te hemos enviado un correo para restaurar la contraseña a " + mail("sin.confirmar")));
		// Login stays open after the reset screen is shown, and only atras finishes it and returns
		// to MainActivity.
		assertFalse(login.isFinishing());
		login.atras(null);
		assertTrue(login.isFinishing());
		assertTrue(siguiente(login) instanceof MainActivity);
	}

	@Test
	public void perroConFotoYDireccionEncontradaHastaInicio() throws Exception {
		dispositivoEn(LAT, LON, "Calle Feria 1", "Calle Feria 3");
		MainActivity main = abrir(MainActivity.class, new Intent());
		main.registroPerro(null);
		Registro registro = (Registro) siguiente(main);
		// Arbitrary bytes: the test only checks that the server later gives back exactly these.
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
		Uri foto = shadowOf(elegirFoto(registro, Uri.parse("content://media/external/images/media/7"), jpg)).getResultIntent().getParcelableExtra("foto");
		// The picked content URI is copied and handed back to Registro as a file: URI.
		assertEquals("file", foto.getScheme());
		escribir(registro, R.id.nombre, "Toby");
		cuentaNueva(registro, "Toby");
		escribir(registro, R.id.raza, "Galgo");
		((Spinner) registro.findViewById(R.id.sexo)).setSelection(2);
		registro.seleccionarFecha(null);
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog fecha = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so month 4 shows as 05 on the button.
		fecha.updateDate(2019, 4, 20);
		pulsar(fecha, DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("2019-05-20", ((Button) registro.findViewById(R.id.fechaNacimiento)).getText().toString());
		escribir(registro, R.id.descripcion, "Muy bueno");
		TuUbicacion tu = ubicacion(registro);
		// With no other place given, the marker starts at the device's GPS position.
		assertEquals(new LatLng(LAT, LON), mapa(tu).getMarcadores().get(0).getPosition());
		AlertDialog direcciones = marcar(tu);
		assertEquals(Arrays.asList("Calle Feria 1, 41003, Sevilla, Sevilla, España", "Calle Feria 3, 41003, Sevilla, Sevilla, España",
				tu.getString(R.string.nueva_direccion)), textosDe(shadowOf(direcciones).getItems()));
		// Picking the second address stores only its street line as the address and its postal
		// code as cp.
		shadowOf(direcciones).clickOnItem(1);
		Perro yo = (Perro) bienvenida(tu, "nuevo vecino");
		assertEquals(Arrays.asList("Toby", "Galgo", "M", "2019-05-20", "Calle Feria 3", "41003", "Muy bueno"), Arrays.asList(yo.getNombre(),
				yo.getRaza(), yo.getSexo(), yo.getFechaNacimiento(), yo.getDireccion(), yo.getCp(), yo.getDescripcion()));
		assertEquals(LAT, yo.getLatitud(), 1e-6);
		// The stored photo URL must serve back exactly the picked bytes.
		try (InputStream in = new URL(yo.getFoto()).openStream()) {
			assertArrayEquals(jpg, in.readAllBytes());
		}
	}

	/**
	 * "Ana" already has an account, so the first sign-up fails only after the place is chosen;
	 * Registro keeps that place, and the second attempt with a new email reopens the map there.
	 */
	@Test
	public void correoYaUsadoVuelveConElSitioElegidoYNuevaDireccion() {
		cuenta("Ana");
		dispositivoEn(LAT, LON);
		MainActivity main = abrir(MainActivity.class, new Intent());
		main.registroPerro(null);
		Registro registro = (Registro) siguiente(main);
		registro.registrar(null);
		assertEquals("El nombre, el correo y la contraseña son obligatorios", ShadowToast.getTextOfLatestToast());
		// With the required fields blank, registrar shows a toast and starts no screen.
		assertNull(shadowOf(registro).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(elegirFoto(registro, Uri.parse("content://media/external/images/media/8"), null)).getResultCode());
		escribir(registro, R.id.nombre, "Ana Dos");
		cuentaNueva(registro, "Ana");
		TuUbicacion tu = ubicacion(registro);
		// A tapped point away from the GPS fix, used to show that the chosen place, not the
		// device's, is kept and stored.
		LatLng tocado = new LatLng(37.40, -5.99);
		mapa(tu).pulsarMapa(tocado);
		AlertDialog direcciones = marcar(tu);
		// No streets were geocoded, so the chooser holds only the new-address entry.
		assertEquals(Arrays.asList(tu.getString(R.string.nueva_direccion)), textosDe(shadowOf(direcciones).getItems()));
		// An empty province is rejected with the required-fields toast.
		NuevaDireccion nueva = nuevaDireccion(tu, direcciones, "41003", "");
		assertEquals(nueva.getString(R.string.campos_obligatorios), ShadowToast.getTextOfLatestToast());
		assertFalse(nueva.isFinishing());
		escribir(nueva, R.id.provincia, "Sevilla");
		nueva.guardar(null);
		devolver(nueva, tu, pedidaDireccion);
		esperar(tu::isFinishing);
		assertEquals("Ese correo ya está registrado", ShadowToast.getTextOfLatestToast());
		// TuUbicacion closes with RESULT_CANCELED when the server refuses the email, and Registro
		// gets that result back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tu).getResultCode());
		devolver(tu, registro, pedida);
		cuentaNueva(registro, "Ana Dos");
		TuUbicacion otra = ubicacion(registro);
		// The reopened map starts at the previously tapped point rather than the GPS fix.
		assertEquals(tocado, mapa(otra).getMarcadores().get(0).getPosition());
		devolver(nuevaDireccion(otra, marcar(otra), "41010", "Sevilla"), otra, pedidaDireccion);
		Usuario yo = bienvenida(otra, "nuevo vecino");
		assertEquals(Arrays.asList("Ana Dos", "Calle Sol 2", "41010"), Arrays.asList(yo.getNombre(), yo.getDireccion(), yo.getCp()));
		assertEquals(37.40, yo.getLatitud(), 1e-6);
	}

	@Test
	public void sinMarcadorTodaviaNadaFallaYSoloAtrasCierra() {
		dispositivoEn(LAT, LON, "Calle Feria 1");
		// Type 1 is the same value passed to both TuUbicacion instances below.
		Intent datos = new Intent(RuntimeEnvironment.getApplication(), TuUbicacion.class).putExtra("tipo", 1);
		// The location client has not connected yet: no marker
		TuUbicacion tu = abierta(Robolectric.buildActivity(TuUbicacion.class, datos)).create().get();
		mapa(tu).pulsarMapa(new LatLng(37.40, -5.99));
		tu.marcarUbicacion(null);
		tu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(tu).getResultIntent());
		// Once connected, a volume key leaves it open and back hands the place back
		TuUbicacion otra = abrir(TuUbicacion.class, datos);
		esperar(() -> mapa(otra).getMarcadores().size() == 1);
		// A key other than back is not handled as leaving, so the screen stays open.
		otra.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(otra.isFinishing());
		otra.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(otra.isFinishing());
		// Back on a connected screen returns the marker's latitude under "lat".
		assertEquals(LAT, shadowOf(otra).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
	}

	/**
	 * A company chosen from the nearby list is claimed rather than created: the form is prefilled
	 * with its name and phone, and the stored account keeps its id.
	 */
	@Test
	public void empresaCercanaReclamadaConServicios() {
		dispositivoEn(LAT, LON, "Calle Pagés del Corro 90");
		MainActivity main = abrir(MainActivity.class, new Intent());
		main.registroEmpresa(null);
		Activity lista = siguiente(main);
		ListView lv = lista(lista);
		// The nearby list holds three companies.
		assertEquals(3, lv.getAdapter().getCount());
		Empresa e = (Empresa) lv.getAdapter().getItem(0);
		lv.performItemClick(null, 0, 0);
		Registro registro = (Registro) siguiente(lista);
		assertEquals(Arrays.asList(e.getNombre(), e.getTelefono()), Arrays.asList(((EditText) registro.findViewById(R.id.nombre)).getText().toString(),
				((EditText) registro.findViewById(R.id.telefono)).getText().toString()));
		cuentaNueva(registro, "Triana");
		// The services button stays disabled until it is ready, so the test waits for it before
		// opening the dialog.
		esperar(() -> registro.findViewById(R.id.servicios).isEnabled());
		registro.seleccionarServicios(null);
		shadowOf(Looper.getMainLooper()).idle();
		View filtro = registro.getFragmentManager().findFragmentByTag("ServiciosDialogo").getView();
		conTexto(filtro, "Peluquería").performClick();
		// Pressing button2 of the services dialog after ticking a service confirms the choice.
		filtro.findViewById(R.id.button2).performClick();
		TuUbicacion tu = ubicacion(registro);
		assertEquals(new LatLng(LAT, LON), mapa(tu).getMarcadores().get(0).getPosition());
		shadowOf(marcar(tu)).clickOnItem(0);
		Empresa yo = (Empresa) bienvenida(tu, "nuevo servicio");
		assertEquals(e.getId(), yo.getId());
		// The one picked service is stored as this single-element list.
		assertEquals(Arrays.asList(5), yo.getServicios());
		assertEquals("Calle Pagés del Corro 90", yo.getDireccion());
	}

	/**
	 * Not finding the shelter opens an empty form with the services control shown; picking a
	 * listed shelter instead puts the marker at the shelter's own coordinates, while the address
	 * still comes from the geocoder.
	 */
	@Test
	public void protectoraNoEncontradaOEncontradaSeUbicaEnElla() {
		dispositivoEn(LAT, LON, "Calle Bami 5");
		MainActivity main = abrir(MainActivity.class, new Intent());
		main.registroProtectora(null);
		Activity lista = siguiente(main);
		ListView lv = lista(lista);
		((RegistroProtectora) lista).noEncuentraEmpresa(null);
		Registro vacio = (Registro) siguiente(lista);
		assertEquals("", ((EditText) vacio.findViewById(R.id.nombre)).getText().toString());
		assertEquals(View.VISIBLE, vacio.findViewById(R.id.servicios).getVisibility());
		Protectora p = (Protectora) lv.getAdapter().getItem(1);
		lv.performItemClick(null, 1, 0);
		Registro registro = (Registro) siguiente(lista);
		cuentaNueva(registro, "Patas");
		TuUbicacion tu = ubicacion(registro);
		// The marker starts at the listed shelter's coordinates, not at the device's GPS fix.
		assertEquals(new LatLng(p.getLatitud(), p.getLongitud()), mapa(tu).getMarcadores().get(0).getPosition());
		shadowOf(marcar(tu)).clickOnItem(0);
		Protectora yo = (Protectora) bienvenida(tu, "nuevo miembro");
		assertEquals(p.getId(), yo.getId());
		assertEquals(Arrays.asList(p.getNombre(), "Calle Bami 5"), Arrays.asList(yo.getNombre(), yo.getDireccion()));
		assertEquals(p.getLatitud(), yo.getLatitud(), 1e-6);
	}
}
