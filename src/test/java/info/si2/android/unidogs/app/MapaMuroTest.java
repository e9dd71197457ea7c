// P6-P9 in Inicio: the map per type (markers, info window, read marks, reload, my position), the filter
// dialog, the wall's six tabs (refresh, paging, badges, rows, follow) and the notification polling.
package info.si2.android.unidogs.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapaMuroTest extends BaseApp {

	// As esperar, moving the looper's clock on (animations, delayed posts), at most 20 s
	static void esperarR(BooleanSupplier cond) {
		for (int i = 0; !cond.getAsBoolean() && i < 1000; i++) {
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("no llegó a tiempo", cond.getAsBoolean());
	}

	static void como(String nombre) {
		assertFalse(llamar(u -> u.login(mail(nombre), "clave")).first.isError());
	}

	// Another dog owner, signed in through the client
	static void otro(String nombre) {
		cuenta(nombre);
		como(nombre);
	}

	static void ok(Consumer<Unidogs> llamada) {
		Result r = llamar(llamada).first;
		assertFalse(r.getMensaje(), r.isError());
	}

	static void crear(String titulo, int tipo, int alcance, double lat, double lon, String fecha, File foto) {
		ok(u -> u.crearEntidad(titulo, "Texto", alcance, tipo, lat, lon, foto, fecha, 0));
	}

	// A picture to upload: one of the app's own PNGs
	static File foto() throws Exception {
		File f = File.createTempFile("foto", ".png");
		Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.marker), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	// Another phone: the client, signed in as nombre, makes the call; this phone's client state (the static
	// fields of Unidogs and UnidogsClienteRemoto) is set aside meanwhile
	static void desdeOtroMovil(String nombre, Consumer<Unidogs> llamada) throws Exception {
		ArrayList<Object[]> estado = new ArrayList<>();
		for (Class<?> c : new Class<?>[] {Unidogs.class, Class.forName("info.si2.android.unidogs.apiclient.UnidogsClienteRemoto")})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					estado.add(new Object[] {f, f.get(null)});
				}
		como(nombre);
		ok(llamada);
		for (Object[] e : estado) ((Field) e[0]).set(null, e[1]);
	}

	// Stored credentials → MainActivity → Inicio, as the phone starts
	static Inicio entrar(String nombre) {
		guardarCredenciales(nombre);
		MainActivity main = abrir(MainActivity.class, new Intent());
		esperar(() -> main.isFinishing());
		return (Inicio) siguiente(main);
	}

	static GoogleMap mapa(Inicio i) {
		return ((MapFragment) i.getFragmentManager().findFragmentByTag("map")).getMap();
	}

	// Where the markers are: latitudes in thousandths of a degree
	static Set<Long> lat(GoogleMap m) {
		return m.getMarcadores().stream().map(k -> Math.round(k.getPosition().latitude * 1000)).collect(Collectors.toSet());
	}

	static Marker marcador(GoogleMap m, long lat) {
		return m.getMarcadores().stream().filter(k -> Math.round(k.getPosition().latitude * 1000) == lat).findFirst().get();
	}

	static View conTexto(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View h = conTexto(((ViewGroup) v).getChildAt(i), s);
			if (h != null) return h;
		}
		return null;
	}

	static String siguienteClase(Inicio i, String tipo) {
		Intent s = shadowOf(i).getNextStartedActivity();
		assertEquals(tipo, s.getStringExtra("tipo"));
		return s.getComponent().getClassName();
	}

	static ListView lista(android.support.v4.app.Fragment f) {
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listaEntidades);
	}

	// The options button opens the filter of the type on show
	static FiltroDialogo filtro(Inicio i) {
		i.findViewById(R.id.botonOpciones).performClick();
		esperarR(() -> i.getFragmentManager().findFragmentByTag("FiltroDialogo") != null && i.getFragmentManager().findFragmentByTag("FiltroDialogo").getView() != null);
		return (FiltroDialogo) i.getFragmentManager().findFragmentByTag("FiltroDialogo");
	}

	// A finger pulls the list down from its top
	static void tirar(ListView l) {
		float y = 10, d = 100 * l.getResources().getDisplayMetrics().density;
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 30}, {MotionEvent.ACTION_MOVE, y + 40}, {MotionEvent.ACTION_UP, y + 40 + d}})
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], 50, e[1], 0));
	}

	@Test
	public void alertasDelRadioVisibleSuVentanaAbreElDetalleYQuedaLeida() throws Exception {
		otro("Carlos");
		File foto = foto();
		crear("Perdido", 1, 1, LAT + 0.01, LON, null, foto);
		crear("Encontrado", 2, 1, LAT - 0.01, LON + 0.01, null, foto);
		crear("Lejos", 1, 1, LAT + 0.05, LON, null, foto);
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		GoogleMap m = mapa(inicio);
		esperarR(() -> lat(m).equals(Set.of(37400L, 37380L)));
		Marker k = marcador(m, 37400);
		assertEquals(R.drawable.marker, k.getIcon().recurso);
		// The tap centres the map and, once the picture is in, opens the info window
		m.pulsarMarcador(k);
		esperarR(() -> m.getVentanaInfo() != null);
		assertTrue(textos(m.getVentanaInfo()).containsAll(Arrays.asList("Perro perdido", inicio.getString(R.string.alerta))));
		m.pulsarVentanaInfo(k);
		assertEquals(DetalleEvento.class.getName(), siguienteClase(inicio, "alerts"));
		assertEquals(R.drawable.marker_leido, marcador(m, 37400).getIcon().recurso);
		// A camera move reloads what lies around; back home, the server sends the first one as read
		m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.05, LON)));
		esperarR(() -> lat(m).equals(Set.of(37440L)));
		m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LON)));
		esperarR(() -> lat(m).size() == 2);
		assertEquals(R.drawable.marker_leido, marcador(m, 37400).getIcon().recurso);
		assertEquals(R.drawable.marker, marcador(m, 37380).getIcon().recurso);
	}

	@Test
	public void sinResultadosSeAlejaEventosProtectorasYMiPosicion() throws Exception {
		otro("Carlos");
		crear("Quedada", 4, 7, LAT, LON + 0.01, LocalDate.now().plusDays(3) + " 18:00", null);
		ok(u -> u.registroProtectora("Refugio Triana", "clave", mail("Refugio Triana"), new File("sin-foto"), "954000000", "", "Refugio",
				"Calle Betis 1", "41010", "Sevilla", "Sevilla", "España", LAT + 0.01, LON - 0.01, new ArrayList<>(Arrays.asList(2)), null));
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		GoogleMap m = mapa(inicio);
		// No alerts around: each empty answer takes the camera one step further out
		esperarR(() -> m.getCameraPosition().zoom <= 12);
		inicio.findViewById(R.id.eventos).performClick();
		esperarR(() -> lat(m).equals(Set.of(37390L)));
		assertEquals(R.drawable.marker_num03, m.getMarcadores().get(0).getIcon().recurso);
		inicio.findViewById(R.id.protectoras).performClick();
		esperarR(() -> lat(m).equals(Set.of(37400L)));
		Marker p = m.getMarcadores().get(0);
		assertEquals(R.drawable.marker_protectora, p.getIcon().recurso);
		assertEquals("Refugio Triana", p.getTitle());
		m.pulsarVentanaInfo(p);
		assertEquals(Perfil.class.getName(), siguienteClase(inicio, "ubications"));
		// My position: without a fix, a wait message; with one, the camera goes there
		inicio.findViewById(R.id.botonMiPosicion).performClick();
		assertEquals(inicio.getString(R.string.esperando_localizacion), ShadowToast.getTextOfLatestToast());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT + 0.02);
		l.setLongitude(LON + 0.02);
		shadowOf((LocationManager) inicio.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		inicio.findViewById(R.id.botonMiPosicion).performClick();
		esperarR(() -> Math.abs(m.getCameraPosition().target.latitude - (LAT + 0.02)) < 1e-9);
		assertEquals(LON + 0.02, m.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void filtroDeAlertasDejaLosTiposElegidosYElDeEventosSeCierraSinFiltrar() throws Exception {
		otro("Carlos");
		crear("Perdido", 1, 1, LAT + 0.01, LON, null, null);
		crear("Encontrado", 2, 1, LAT - 0.01, LON + 0.01, null, null);
		crear("Quedada", 4, 7, LAT, LON + 0.01, LocalDate.now().plusDays(3) + " 18:00", null);
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		GoogleMap m = mapa(inicio);
		esperarR(() -> lat(m).size() == 2);
		FiltroDialogo alertas = filtro(inicio);
		conTexto(alertas.getView(), "Perro encontrado").performClick();
		alertas.getView().findViewById(R.id.button2).performClick();
		esperarR(() -> lat(m).equals(Set.of(37400L)) && !alertas.isAdded());
		// Events: their own dialog, with the event types; closing it by its header leaves the map as it is
		inicio.findViewById(R.id.eventos).performClick();
		esperarR(() -> lat(m).equals(Set.of(37390L)));
		FiltroDialogo eventos = filtro(inicio);
		Button cabecera = eventos.getView().findViewById(R.id.button1);
		assertEquals(inicio.getString(R.string.tipo_filtro_eventos), cabecera.getText().toString());
		assertNotNull(conTexto(eventos.getView(), "Quedada"));
		assertNull(conTexto(eventos.getView(), "Perro perdido"));
		cabecera.performClick();
		esperarR(() -> !eventos.isAdded());
		assertEquals(Set.of(37390L), lat(m));
		// With no shelter services to offer, the shelters' dialog says so
		Unidogs.getInstance().getTipoProtectorasCache().clear();
		inicio.findViewById(R.id.protectoras).performClick();
		assertTrue(textos(filtro(inicio).getView()).contains("No hay filtros disponibles"));
	}

	@Test
	public void eventosDelMuroCuentanDiasDeCalendario() {
		otro("Carlos");
		crear("Ayer", 4, 7, LAT, LON, LocalDate.now().minusDays(1) + " 00:00", null);
		crear("En tres días", 4, 7, LAT, LON, LocalDate.now().plusDays(3) + " 23:59", null);
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		inicio.findViewById(R.id.btnChangeMapList).performClick();
		esperarR(() -> inicio.findViewById(R.id.pager) != null && ((ViewPager) inicio.findViewById(R.id.pager)).getAdapter() != null);
		inicio.findViewById(R.id.mEventos).performClick();
		esperarR(() -> lista(inicio.fragmentEventos) != null && lista(inicio.fragmentEventos).getChildCount() > 2);
		ListView l = lista(inicio.fragmentEventos);
		// Newest first: the one in three days, then yesterday's, which has no days left to show
		assertEquals("Faltan 3 días", ((TextView) l.getChildAt(1).findViewById(R.id.diasEvento)).getText().toString());
		assertEquals(View.GONE, l.getChildAt(2).findViewById(R.id.diasEvento).getVisibility());
	}

	@Test
	public void muroConSeisPestanasRefrescoPaginasInsigniasFilasYSeguir() throws Exception {
		otro("Carlos");
		for (int k = 1; k <= 12; k++) crear("Quedada " + k, 4, 7, LAT, LON, LocalDate.now().plusDays(10) + " 18:00", null);
		ok(u -> u.registroEmpresa("Clínica Canina", "clave", mail("Clínica Canina"), new File("sin-foto"), "954000000", "", "Veterinario",
				"Calle Feria 2", "41003", "Sevilla", "Sevilla", "España", LAT, LON + 0.02, new ArrayList<>(Arrays.asList(2)), null));
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		inicio.findViewById(R.id.btnChangeMapList).performClick();
		esperarR(() -> inicio.findViewById(R.id.pager) != null && ((ViewPager) inicio.findViewById(R.id.pager)).getAdapter() != null);
		Inicio.SectionsPagerAdapter tabs = (Inicio.SectionsPagerAdapter) ((ViewPager) inicio.findViewById(R.id.pager)).getAdapter();
		ArrayList<String> titulos = new ArrayList<>();
		for (int k = 0; k < tabs.getCount(); k++) {
			titulos.add(tabs.getPageTitle(k).toString().trim());
			// Each title starts with its tab's icon
			assertEquals(1, ((Spanned) tabs.getPageTitle(k)).getSpans(0, 1, ImageSpan.class).length);
		}
		assertEquals(Arrays.asList("Notificaciones", "ALERTAS", "NOVEDADES", "EVENTOS", "SERVICIOS", "PROTECTORAS"), titulos);
		// On the notifications tab a camera move asks for no map and leaves the spinner off
		mapa(inicio).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.05, LON)));
		assertNotEquals(View.VISIBLE, inicio.findViewById(R.id.pbGetEntidades).getVisibility());
		TextView insignia = inicio.findViewById(R.id.mNotificacionesEventos);
		assertEquals("12", insignia.getText().toString());
		// Events: the ten newest; opening one marks it read and the badge comes down
		inicio.findViewById(R.id.mEventos).performClick();
		esperarR(() -> lista(inicio.fragmentEventos) != null && lista(inicio.fragmentEventos).getChildCount() > 1);
		ListView l = lista(inicio.fragmentEventos);
		EntidadesAdapter a = (EntidadesAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		assertEquals(10, a.getCount());
		assertEquals("Quedada 12", a.getItem(0).getTitulo());
		l.getChildAt(1).performClick();
		assertEquals(DetalleEvento.class.getName(), siguienteClase(inicio, "events"));
		esperarR(() -> "11".equals(insignia.getText().toString()));
		// A newer one from another phone comes with a pull on the list's head
		desdeOtroMovil("Carlos", u -> u.crearEntidad("Quedada nueva", "Texto", 7, 4, LAT, LON, null, LocalDate.now().plusDays(5) + " 18:00", 0));
		tirar(l);
		esperarR(() -> a.getCount() == 11);
		assertEquals("Quedada nueva", a.getItem(0).getTitulo());
		// Follow from its row
		esperarR(() -> (a.getItem(0).getId() + "|events").equals(l.getChildAt(1).findViewById(R.id.button1).getTag()));
		l.getChildAt(1).findViewById(R.id.button1).performClick();
		esperarR(() -> a.getItem(0).getUnido() && "Unidos".equals(((Button) l.getChildAt(1).findViewById(R.id.button1)).getText().toString()));
		// The list's end shows: the next, older page, each row once
		l.setSelection(l.getCount() - 1);
		esperarR(() -> a.getCount() >= 13);
		assertEquals(13, a.getCount());
		assertEquals(13, IntStream.range(0, 13).mapToObj(k -> a.getItem(k).getTitulo()).distinct().count());
		// Followed from a row, the answer comes with the notifications tab in front
		l.getChildAt(1).findViewById(R.id.button1).performClick();
		inicio.findViewById(R.id.mNotificaciones).performClick();
		esperar(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Services: a row opens the company's profile
		inicio.findViewById(R.id.mServicios).performClick();
		esperarR(() -> lista(inicio.fragmentServicios) != null && lista(inicio.fragmentServicios).getChildCount() > 0);
		lista(inicio.fragmentServicios).getChildAt(0).performClick();
		assertEquals(Perfil.class.getName(), siguienteClase(inicio, "services"));
	}

	@Test
	public void cadaQuinceSegundosLlegaLaNotificacionNuevaSinLeer() throws Exception {
		otro("Ana");
		int ana = Unidogs.misDatos().getId();
		otro("Carlos");
		ok(u -> u.cambiarSeguir(ana, "user"));
		Inicio inicio = entrar("Ana");
		inicio.findViewById(R.id.btnChangeMapList).performClick();
		esperarR(() -> lista(inicio.fragmentNotificaciones) != null);
		NotificacionesAdapter a = (NotificacionesAdapter) ((HeaderViewListAdapter) lista(inicio.fragmentNotificaciones).getAdapter()).getWrappedAdapter();
		assertEquals(1, a.getCount());
		assertTrue(a.getItem(0).isLeida());
		desdeOtroMovil("Carlos", u -> u.addComentario(ana, "Hola", "user"));
		esperarR(() -> a.getCount() == 2 && !a.getItem(0).isLeida());
		assertEquals("Carlos ha comentado en tu perfil", a.getItem(0).getTexto());
		assertEquals("Carlos te sigue", a.getItem(1).getTexto());
		assertTrue(a.getItem(1).isLeida());
		assertEquals("Nuevas notificaciones", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.notificaciones_muro_bottom).getVisibility());
		// Nothing was pending; back on the map, the bell shows a new alert
		TextView campana = inicio.findViewById(R.id.notificaciones_campana);
		assertEquals(View.INVISIBLE, campana.getVisibility());
		desdeOtroMovil("Carlos", u -> u.crearEntidad("Perdido", "Texto", 1, 1, LAT, LON, null, null, 0));
		inicio.findViewById(R.id.btnChangeMapList).performClick();
		esperarR(() -> "1".equals(campana.getText().toString()));
		assertEquals(View.VISIBLE, campana.getVisibility());
	}

	@Test
	public void grupoEnUnMismoPuntoNoAlejaElMapaYSeAcercaHastaElMaximo() throws Exception {
		otro("Carlos");
		crear("Perdido", 1, 1, LAT, LON, null, null);
		crear("Encontrado", 2, 1, LAT, LON, null, null);
		cuenta("Ana");
		Inicio inicio = entrar("Ana");
		GoogleMap m = mapa(inicio);
		esperarR(() -> m.getMarcadores().size() == 1);
		// The group is a marker on show: the camera stays where it is
		float zoom = m.getCameraPosition().zoom;
		long fin = System.nanoTime() + 3_000_000_000L;
		esperarR(() -> System.nanoTime() > fin);
		assertEquals(zoom, m.getCameraPosition().zoom, 0);
		// Its items never part: the tap zooms in up to the map's maximum, then camera moves reload the map again
		m.pulsarMarcador(m.getMarcadores().get(0));
		esperarR(() -> m.getCameraPosition().zoom == 21);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Field camara = GoogleMap.class.getDeclaredField("camaraListener");
		camara.setAccessible(true);
		assertSame(inicio, camara.get(m));
	}
}
