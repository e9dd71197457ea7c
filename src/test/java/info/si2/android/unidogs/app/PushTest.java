// P22 push: GCM registration reaching the push server, and messages (ExternalReceiver) in front, in the
// background with their notification's tap, for another account, and missed ones replayed by Inicio.
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.MessageReceivingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in through entrar, then feeds GCM broadcasts through push and reads back
 * dialogs, notifications or started activities.
 */
public class PushTest extends BaseApp {


	// Signs in with stored credentials (MainActivity) and leaves Inicio in front
	private ActivityController<Inicio> entrar(String nombre) {
		// The account is created before its credentials are stored, so MainActivity can sign in
		// and finish on its own.
		cuenta(nombre);
		guardarCredenciales(nombre);
		MainActivity main = abrir(MainActivity.class, new Intent());
		esperar(() -> main.isFinishing());
		// The Inicio that MainActivity started is built into a controller and set up, so tests can
		// later pause, stop, restart and resume it.
		return abierta(Robolectric.buildActivity(Inicio.class, shadowOf(main).getNextStartedActivity())).setup();
	}

	private static void push(String mensaje) {
		// The payload goes in the "default" extra as fields joined by "||": in these tests the
		// recipient's mail, a destination (app, perfil, mapa, muro), a title, a text and
		// optionally a type and an id.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("info.si2.android.unidogs.app")
				.putExtra("default", mensaje);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the main looper delivers the broadcast before returning, so callers can check
		// dialogs and notifications at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> avisos() {
		// Every notification posted so far, as recorded by Robolectric's NotificationManager
		// shadow.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// The user taps the notification: the system starts what it holds
	private static Intent tocar(Notification n) throws Exception {
		n.contentIntent.send();
		// Robolectric records the activity that the PendingIntent starts on the application's
		// shadow, so the started Intent is read from there.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void alEntrarRegistraElTokenEnElServidorDePushYAlSalirParaElServicio() {
		ActivityController<Inicio> inicio = entrar("Ana");
		// Robolectric only records started services, so the test creates the service and runs its
		// start command by hand.
		Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageReceivingService.class.getName(), servicio.getComponent().getClassName());
		Robolectric.buildService(MessageReceivingService.class, servicio).create().startCommand(0, 1);
		// The token is registered asynchronously; the wait lasts until the replacement server
		// holds a token mapped to Ana's mail.
		esperar(() -> servidor.getTokensPush().containsValue(mail("Ana")));
		// Signing out must stop the service that entrar started.
		inicio.get().salirClick(null);
		assertEquals(MessageReceivingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void enPrimerPlanoMuestraDialogoQueAbreElPerfilYMapaUnAviso() {
		Inicio inicio = entrar("Ana").get();
		int id = Unidogs.misDatos().getId();
		// With Inicio in front, an "app" message of type user carrying this account's id shows as
		// a dialog, not a notification.
		push(mail("Ana") + "||app||Seguidor||Ana te sigue||user||" + id);
		DialogoAceptar d = (DialogoAceptar) inicio.getFragmentManager().findFragmentByTag("Diálogo aceptar");
		assertEquals(List.of("Notificación recibida", "Ana te sigue", "Ver"), textos(d.getView()));
		// button2 is the dialog's "Ver".
		d.getView().findViewById(R.id.button2).performClick();
		Activity perfil = siguiente(inicio);
		assertEquals(id, perfil.getIntent().getIntExtra("id", 0));
		esperar(() -> textos(perfil.getWindow().getDecorView()).contains("Ana"));
		push(mail("Ana") + "||mapa||Aviso||Hay una alerta cerca");
		DialogoAceptar mapa = (DialogoAceptar) inicio.getFragmentManager().findFragmentByTag("Diálogo aceptar");
		assertEquals(List.of("Aviso", "Hay una alerta cerca", "Cerrar"), textos(mapa.getView()));
		// Neither message shown while Inicio was in front posted a notification.
		assertTrue(avisos().isEmpty());
	}

	@Test
	public void elMensajeDeUnIntentNuevoSeMuestraUnaVez() {
		ActivityController<Inicio> c = entrar("Ana");
		Inicio inicio = c.get();
		c.pause().stop();
		// This message has no mail field and reaches Inicio through onNewIntent.
		c.newIntent(new Intent(inicio, Inicio.class).putExtra("default", "app||Seguidor||Berta te sigue||user||1"));
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		DialogoAceptar d = (DialogoAceptar) inicio.getFragmentManager().findFragmentByTag("Diálogo aceptar");
		assertEquals(List.of("Notificación recibida", "Berta te sigue", "Ver"), textos(d.getView()));
		// "Ver" opens the profile; back from it, the message is not shown again
		d.getView().findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Perfil.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
		// A second stop and resume cycle checks that the intent's message was consumed.
		c.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(inicio.getFragmentManager().findFragmentByTag("Diálogo aceptar"));
	}

	@Test
	public void enSegundoPlanoNotificaYSuToqueAbreElPerfil() throws Exception {
		// With Inicio stopped, a push becomes a notification instead of a dialog.
		entrar("Ana").pause().stop();
		push(mail("Ana") + "||perfil||Nuevo seguidor||Berta te sigue");
		Notification n = avisos().get(0);
		assertEquals(R.drawable.ic_stat_icon_notifica_raw, n.getSmallIcon().getResId());
		assertEquals("Nuevo seguidor", n.extras.getString(Notification.EXTRA_TITLE));
		// The tap opens Inicio, which then forwards to the profile.
		Activity inicio = abrir(tocar(n));
		assertTrue(inicio instanceof Inicio);
		Activity perfil = siguiente(inicio);
		assertEquals((int) Unidogs.misDatos().getId(), perfil.getIntent().getIntExtra("id", 0));
		esperar(() -> textos(perfil.getWindow().getDecorView()).contains("Ana"));
	}

	@Test
	public void seDescartaLoQueEsParaOtraCuentaOVieneIncompleto() {
		ActivityController<Inicio> inicio = entrar("Ana");
		// The first message targets another account, and the next two stop after their title, with
		// no text.
		push(mail("Berta") + "||app||Seguidor||Te sigue||user||1");
		push(mail("Ana") + "||perfil||Nuevo seguidor");
		push(mail("Ana") + "||mapa||Aviso");
		assertNull(inicio.get().getFragmentManager().findFragmentByTag("Diálogo aceptar"));
		inicio.pause().stop();
		push(mail("Berta") + "||perfil||Nuevo seguidor||Te sigue");
		push(mail("Ana") + "||perfil||Nuevo seguidor");
		// This one has no recipient mail at all.
		push("perfil||Nuevo seguidor");
		assertTrue(avisos().isEmpty());
	}

	@Test
	public void losMensajesPerdidosSeRepitenAlVolverAInicio() throws Exception {
		entrar("Ana").pause().stop();
		push(mail("Ana") + "||muro||Novedad||Nueva tienda||news");
		push(mail("Ana") + "||muro||Nuevo evento||Quedada en el parque||events");
		// Of the two missed messages, the notification shows the later one.
		Notification n = avisos().get(0);
		assertEquals("Nuevo evento", n.extras.getString(Notification.EXTRA_TITLE));
		// The periodic check (off the main thread) is held: on a phone its answer comes after the 1 ms post
		ShadowPausedAsyncTask.overrideExecutor(r -> { if (Looper.getMainLooper().isCurrentThread()) AsyncTask.SERIAL_EXECUTOR.execute(r); });
		Intent toque = tocar(n);
		assertTrue((toque.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Inicio inicio = (Inicio) abrir(toque);
		// 200 ms of looper time lets the 1 ms post run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The replayed events message selects tab 3, EVENTOS, of the six tabs.
		assertEquals(3, inicio.mViewPager.getCurrentItem());
		// The -1 default tells a missing counter apart from one reset to 0.
		assertEquals(0, inicio.getSharedPreferences("Preferencias", 0).getInt(inicio.getString(R.string.num_of_missed_messages), -1));
	}
}
