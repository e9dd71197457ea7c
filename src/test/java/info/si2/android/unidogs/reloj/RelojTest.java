// Pruebas de la app del reloj (W1-W5): MapaPager, sus páginas y NotificationUpdateService con la capa Wearable de stubs/.
package info.si2.android.unidogs.reloj;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import info.si2.android.unidogs.app.MainActivity;
import info.si2.android.unidogs.app.MapaPager;
import info.si2.android.unidogs.app.NotificationUpdateService;
import info.si2.android.unidogs.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelojTest {
	/**
	 * The toast text expected when the phone reports that no session is open.
	 */
	private static final String SIN_SESION = "Inicia sesión en Unidogs";
	private GridViewPager pager;
	private NotificationUpdateService servicio;

	@Before
	public void arrancar() {
		// AsyncTasks run straight away on the calling thread, so their results are in place before
		// the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The sent-message list and sesionIniciada are static, so both are reset here to keep one
		// test's state out of the next.
		Wearable.MessageApi.enviados.clear();
		NotificationUpdateService.sesionIniciada = false;
		servicio = Robolectric.setupService(NotificationUpdateService.class);
		pager = Robolectric.setupActivity(MapaPager.class).findViewById(R.id.pager);
		// Walk mode is switched off after the activity is created, so every test starts from the
		// play state.
		MapaPager.setEstadoModoPaseo(false);
		// Lets startup run, which sends the first MapPetition to "telefono" with no data.
		esperar(100);
	}

	private void esperar(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lo último que el reloj mandó al móvil: {nodo, path, datos}. */
	private Object[] ultimo() {
		// Throws IndexOutOfBoundsException if nothing has been sent yet.
		return Wearable.MessageApi.enviados.get(Wearable.MessageApi.enviados.size() - 1);
	}

	/** La página que el pager muestra. */
	private View actual() {
		// Takes the pager's last child as the page being shown.
		return pager.getChildAt(pager.getChildCount() - 1);
	}

	private View pagina(int fila, int columna) {
		// Idles 100 ms after moving so the new page is built before it is read.
		pager.setCurrentItem(fila, columna);
		esperar(100);
		return actual();
	}

	/** Entrega un data item al servicio como lo hace el sistema. */
	private void entregar(String path, DataMap datos) {
		servicio.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED,
				new DataItem(Uri.parse("wear://telefono" + path), datos))));
		esperar(100);
	}

	/**
	 * An 8x8 PNG filled with one colour, so the pixel at (0,0) tells which asset a page shows.
	 */
	private static Asset imagen(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Asset.createFromBytes(png.toByteArray());
	}

	private static DataMap mapas() {
		DataMap m = new DataMap();
		m.putBoolean("sesionIniciada", true);
		for (String a : new String[] {"assetAlerts", "assetNews", "assetEvents", "assetServices", "assetUbications"})
			m.putAsset(a, imagen(a.equals("assetAlerts") ? Color.RED : Color.BLUE));
		// Two of the three items are "alerts", so the alerts list has 2 entries, and its second is
		// the third item, "Gato perdido" with "d3".
		m.putStringArrayList("tipos", new ArrayList<>(Arrays.asList("alerts", "news", "alerts")));
		m.putStringArrayList("nombres", new ArrayList<>(Arrays.asList("Perro perdido", "Nueva tienda", "Gato perdido")));
		m.putStringArrayList("descripciones", new ArrayList<>(Arrays.asList("d1", "d2", "d3")));
		return m;
	}

	@Test
	public void pideElMapaYMuestraMapasYListasPorTipo() {
		assertArrayEquals(new Object[] {"telefono", "MapPetition", null}, ultimo());
		// Before any answer, page (0,1) shows its progress indicator.
		assertEquals(View.VISIBLE, pagina(0, 1).findViewById(R.id.progress).getVisibility());

		entregar("/MapPetition", mapas());
		View mapa = actual();
		assertEquals(View.GONE, mapa.findViewById(R.id.progress).getVisibility());
		ImageView imagen = mapa.findViewById(R.id.image);
		assertEquals(Color.RED, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(0, 0));

		ListView alertas = pagina(1, 1).findViewById(R.id.wearable_list);
		assertEquals(2, alertas.getAdapter().getCount());
		assertEquals("Gato perdido\nd3", LanzadorReloj.textos(alertas.getAdapter().getView(1, null, alertas)).trim());
		// The pager detaches a page and attaches it again, as when it is swiped away and back
		android.app.Fragment lista = ((MapaPager) pager.getContext()).getFragmentManager().findFragmentById(R.id.pager);
		// The list keeps its two entries after its view is torn down and built again.
		lista.getFragmentManager().beginTransaction().detach(lista).commitNow();
		lista.getFragmentManager().beginTransaction().attach(lista).commitNow();
		assertEquals(2, ((ListView) lista.getView().findViewById(R.id.wearable_list)).getAdapter().getCount());
		TextView info = pagina(1, 4).findViewById(R.id.info);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_servicios), info.getText().toString());
	}

	@Test
	public void sinRespuestaAvisaALos15Segundos() {
		View mapa = pagina(0, 1);
		assertEquals(View.GONE, mapa.findViewById(R.id.timeOut).getVisibility());
		// After 15000 ms with no answer, the timeout view is shown and the progress indicator
		// hidden.
		esperar(15000);
		assertEquals(View.VISIBLE, actual().findViewById(R.id.timeOut).getVisibility());
		assertEquals(View.GONE, actual().findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void sinSesionPideIniciarla() {
		DataMap m = new DataMap();
		m.putBoolean("sesionIniciada", false);
		entregar("/MapPetition", m);
		assertEquals(SIN_SESION, ShadowToast.getTextOfLatestToast());
		// Pressing play without a session shows the same toast again, a second toast in all, and
		// asks for the map again.
		pagina(0, 0).findViewById(R.id.play).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("MapPetition", ultimo()[1]);
	}

	@Test
	public void modoPaseoDesdeElBotonYEstadoDelMovil() {
		entregar("/MapPetition", mapas());
		View play = actual().findViewById(R.id.play);
		// Play sends ModoPaseoPetition and switches to the pause drawable; a later "/isModoPaseo"
		// false from the phone switches it back to play.
		play.performClick();
		esperar(100);
		assertEquals("ModoPaseoPetition", ultimo()[1]);
		assertEquals(R.drawable.button_pause, shadowOf(play.getBackground()).getCreatedFromResId());

		DataMap m = new DataMap();
		m.putBoolean("sesionIniciada", true);
		m.putBoolean("isModoPaseo", false);
		entregar("/isModoPaseo", m);
		assertEquals(R.drawable.button_play, shadowOf(actual().findViewById(R.id.play).getBackground()).getCreatedFromResId());
	}

	@Test
	public void segundoToqueEnUnMapaAbreSuColumnaEnElMovil() {
		entregar("/MapPetition", mapas());
		View mapa = pagina(0, 3);
		mapa.findViewById(R.id.image).performClick();
		// Waiting 400 ms after the first tap lets that tap's handling finish: the map is asked for
		// again and textoSnack slides off its resting place.
		esperar(400);
		assertEquals("MapPetition", ultimo()[1]);
		assertNotEquals(0f, mapa.findViewById(R.id.textoSnack).getTranslationY(), 0f);
		// The second tap on the same map sends abrirInicio, carrying the four bytes asserted
		// below.
		mapa.findViewById(R.id.image).performClick();
		esperar(100);
		assertEquals("abrirInicio", ultimo()[1]);
		assertArrayEquals(new byte[] {0, 0, 0, 3}, (byte[]) ultimo()[2]);
	}

	@Test
	public void avisoCercanoEsUnaNotificacionQueAbreMainActivity() {
		DataMap m = new DataMap();
		m.putString("Tipo", "Evento");
		m.putString("Titulo", "Quedada canina");
		m.putString("Descripcion", "En el parque");
		m.putInt("IdAccion", 7);
		for (String a : new String[] {"perfil", "mapa1", "mapa2"})
			m.putAsset(a, imagen(Color.GREEN));
		// The "/ModoPaseo" item becomes a notification: title "Evento cerca", three wearable pages
		// for the three images, and an action that opens MainActivity with IdAccion 7 and the type
		// "Evento" passed on as "events".
		entregar("/ModoPaseo", m);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Evento cerca", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(3, new NotificationCompat.WearableExtender(n).getPages().size());
		Intent abrir = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
		assertTrue(abrir.getBooleanExtra("fromModoPaseo", false));
		assertEquals(7, abrir.getIntExtra("idAccionModoPaseo", 0));
		assertEquals("events", abrir.getStringExtra("tipoModoPaseo"));
	}

	@Test
	public void laPrimeraPaginaDeLaSegundaFilaEsLaPresentacion() {
		String texto = RuntimeEnvironment.getApplication().getString(R.string.presentacion_reloj);
		// Page (1,0) holds the presentation text.
		assertTrue(LanzadorReloj.textos(pagina(1, 0)).contains(texto));
	}
}
