// P14 action detail, P15 profile, P16 user search, P17 interests: screens opened as their callers open
// them, against actions, comments and follows other accounts made through the app's client.
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DetallePerfilTest extends BaseApp {

	// Signs in through the client; the screens then act as this account
	static int entrar(String nombre) {
		// Logging in through the client sets the account the screens act as, and misDatos then
		// gives its id.
		Result r = llamar(u -> u.login(mail(nombre), "clave")).first;
		assertFalse(r.getMensaje(), r.isError());
		return Unidogs.misDatos().getId();
	}

	// An alert ("Perro perdido", basic reach) of the signed-in account, with or without a photo
	static int alerta(String titulo, File foto) {
		// The first element of the returned list is the created alert. A failed call stops the
		// test with the server's message.
		Pair<Result, ArrayList> r = llamar(u -> u.crearEntidad(titulo, "Cerca del río", 1, 1, LAT, LON, foto, null, 7));
		assertFalse(r.first.getMensaje(), r.first.isError());
		return ((Entidad) r.second.get(0)).getId();
	}

	static File foto() {
		try {
			File f = File.createTempFile("foto", ".png");
			// A 4x4 bitmap compressed as PNG gives a small, valid image file to upload.
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
			return f;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static int seguir(int id, String tipo) {
		// Returns the size of the list the toggle call hands back, and the callers here ignore it.
		return llamar(u -> u.cambiarSeguir(id, tipo)).second.size();
	}

	static Intent a(Class<?> clase, int id, String tipo) {
		// The detail and profile screens read the entity or user from the id and tipo extras, as
		// their callers pass them.
		return new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("id", id).putExtra("tipo", tipo);
	}

	static int filas(Activity a) {
		ListView l = a.findViewById(R.id.list);
		// Returns -1 while the list has no adapter, so waits can tell a list not yet loaded from
		// an empty one (0).
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	static View fila(Activity a, int i) {
		ListView l = a.findViewById(R.id.list);
		// The row is built fresh from the adapter with no recycled view, so it reflects current
		// data whether or not the ListView has laid it out.
		return l.getAdapter().getView(i, null, l);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String seguidores(Activity a, int n) {
		return a.getString(R.string.pb_seguidores, n);
	}

	// Accepts the follow warning (AdvertenciaSeguimiento), optionally with "don't warn again"
	static void aceptarAviso(boolean noAvisar) {
		// The warning dialog is shown through posted work, so the looper is idled before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("sin aviso de seguimiento", d != null && d.isShowing());
		((CheckBox) d.findViewById(R.id.checkBoxFollowing)).setChecked(noAvisar);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void detalleDeAccionConSusComentarios() {
		cuenta("Ana");
		cuenta("Berta");
		entrar("Ana");
		int id = alerta("Perro perdido en Triana", foto());
		// Ana comments on her own alert so that Berta later sees a comment that is not hers.
		assertFalse(llamar(u -> u.addComentario(id, "Lo vi ayer", "alerts")).first.isError());
		entrar("Berta");
		DetalleEvento d = abrir(DetalleEvento.class, a(DetalleEvento.class, id, "alerts"));
		// Waiting on both the row and the title makes sure the entity and its comments have both
		// loaded.
		esperar(() -> filas(d) == 1 && texto(d, R.id.titulo).length() > 0);
		assertEquals("Perro perdido en Triana", texto(d, R.id.titulo));
		assertEquals("Ana", texto(d, R.id.nombreUsuario));
		assertEquals("Perro perdido", texto(d, R.id.tipo));
		assertEquals(seguidores(d, 0), texto(d, R.id.numSeguidores));
		// The photo arrives separately from the text, so its drawable is waited on.
		esperar(() -> ((android.widget.ImageView) d.findViewById(R.id.foto)).getDrawable() != null);
		View ajeno = fila(d, 0);
		assertEquals("Lo vi ayer", ((TextView) ajeno.findViewById(R.id.textView3)).getText().toString());
		// A comment by another account shows no delete icon.
		assertEquals(View.GONE, ajeno.findViewById(R.id.imageView2).getVisibility());

		((EditText) d.findViewById(R.id.comentario)).setText("Yo también");
		d.comentar(null);
		esperar(() -> filas(d) == 2);
		// Sending clears the comment field, and Berta's comment is added as the second row.
		assertEquals("", texto(d, R.id.comentario));
		View mio = fila(d, 1);
		assertEquals("Berta", ((TextView) mio.findViewById(R.id.textView1)).getText().toString());
		// My comment's row, recycled for Ana's, loses the delete icon
		ListView l = d.findViewById(R.id.list);
		assertEquals(View.GONE, l.getAdapter().getView(0, fila(d, 1), l).findViewById(R.id.imageView2).getVisibility());
		mio.findViewById(R.id.imageView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment borrar = (DialogFragment) d.getFragmentManager().findFragmentByTag("Eliminar comentario");
		// button2 confirms in the Eliminar comentario dialog, after which the list drops to one
		// row and the server also keeps one comment.
		borrar.getView().findViewById(R.id.button2).performClick();
		esperar(() -> filas(d) == 1);
		assertEquals(1, llamar(u -> u.getComentarios(id, "alerts")).second.size());
	}

	@Test
	public void seguirAccionConAvisoYVerlaEnElMapa() {
		cuenta("Ana");
		cuenta("Berta");
		entrar("Ana");
		int id = alerta("Perro perdido", null);
		entrar("Berta");
		DetalleEvento d = abrir(DetalleEvento.class, a(DetalleEvento.class, id, "alerts"));
		// The follow button only shows once the detail has loaded.
		esperar(() -> d.findViewById(R.id.btnSeguir).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.btnSeguir).performClick();
		// Accepting with don't-warn checked is what lets the third click below follow without a
		// dialog.
		aceptarAviso(true);
		esperar(() -> texto(d, R.id.numSeguidores).equals(seguidores(d, 1)));
		assertEquals(d.getString(R.string.pb_unidos), texto(d, R.id.btnSeguir));
		// Unfollowing, and following once "don't warn again" is set, go straight to the server
		d.findViewById(R.id.btnSeguir).performClick();
		esperar(() -> texto(d, R.id.numSeguidores).equals(seguidores(d, 0)));
		// ShadowDialog is reset so that the null check below proves no new warning appeared.
		ShadowDialog.reset();
		d.findViewById(R.id.btnSeguir).performClick();
		esperar(() -> texto(d, R.id.numSeguidores).equals(seguidores(d, 1)));
		assertNull(ShadowDialog.getLatestDialog());

		// verEnMapa finishes the detail with RESULT_OK, the coordinates given at creation and
		// contenido 1.
		d.verEnMapa(null);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		Intent r = shadowOf(d).getResultIntent();
		assertEquals(LAT, r.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(LON, r.getDoubleExtra("lon", 0), 1e-9);
		assertEquals(1, r.getIntExtra("contenido", 0));
	}

	@Test
	public void perfilDeOtroSeguirComentarYSusAcciones() {
		cuenta("Ana");
		cuenta("Berta");
		int ana = entrar("Ana");
		alerta("Perro perdido", null);
		entrar("Berta");
		Perfil p = abrir(Perfil.class, a(Perfil.class, ana, "user"));
		// filas == 0 waits for the comment list to load, which is empty for now.
		esperar(() -> texto(p, R.id.nombre).equals("Ana") && filas(p) == 0);
		// The datos text includes the breed given at sign-up.
		assertTrue(texto(p, R.id.datos).contains("Mestizo"));
		// On another account's profile, edit and map are hidden.
		assertEquals(View.GONE, p.findViewById(R.id.btnEditar).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.btnMapa).getVisibility());
		p.findViewById(R.id.btnSeguir).performClick();
		aceptarAviso(false);
		esperar(() -> texto(p, R.id.numSeguidores).equals(seguidores(p, 1)));
		((EditText) p.findViewById(R.id.comentario)).setText("¡Qué guapa!");
		p.comentar(null);
		esperar(() -> filas(p) == 1);

		// btnAcciones opens Administrar for Ana, with her name in the title and her one action in
		// the list.
		p.findViewById(R.id.btnAcciones).performClick();
		Activity adm = siguiente(p);
		assertTrue(adm instanceof Administrar);
		assertEquals("Acciones del usuario Ana", texto(adm, R.id.btnAdministrar));
		esperar(() -> filas(adm) == 1);
	}

	@Test
	public void miPerfilLlevaAEditarloYSeRecarga() {
		cuenta("Ana");
		int yo = entrar("Ana");
		Perfil p = abrir(Perfil.class, a(Perfil.class, yo, "user"));
		esperar(() -> texto(p, R.id.nombre).equals("Ana"));
		// On one's own profile, follow and actions are hidden.
		assertEquals(View.GONE, p.findViewById(R.id.btnSeguir).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.btnAcciones).getVisibility());
		p.findViewById(R.id.btnEditar).performClick();
		Intent editar = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(EditarPerfil.class.getName(), editar.getComponent().getClassName());
		// The name is changed through the client before EditarPerfil's RESULT_OK is delivered, so
		// the reload must show the new name.
		llamar(u -> u.modificarUsuarioPerro("Ana María", null, null, null, null, null, null, null, null, null, null, null, null, null));
		shadowOf(p).receiveResult(editar, Activity.RESULT_OK, new Intent());
		esperar(() -> texto(p, R.id.nombre).equals("Ana María"));
	}

	@Test
	public void empresaConSusDatosSeVeEnElMapa() {
		assertFalse(llamar(u -> u.registroEmpresa("Clínica Sur", "clave", mail("Clinica Sur"), new File("sin-foto"), "954111222", "", "Urgencias",
				"Calle Sol 3", "41001", "Sevilla", "Sevilla", "España", 37.4, -5.99, new ArrayList<>(Arrays.asList(2)), null)).first.isError());
		cuenta("Berta");
		entrar("Berta");
		Usuario clinica = (Usuario) llamar(u -> u.buscarUsuarios("Clínica")).second.get(0);
		// ComentarioAdapter and the push service send "company" for the services profile
		Perfil p = abrir(Perfil.class, a(Perfil.class, clinica.getId(), "company"));
		// The company profile loads its name and an empty comment list.
		esperar(() -> texto(p, R.id.nombre).equals("Clínica Sur") && filas(p) == 0);
		// If the phone or the category name is missing from datos, the assertion message shows the
		// datos text.
		assertTrue(texto(p, R.id.datos), texto(p, R.id.datos).contains("954111222") && texto(p, R.id.datos).contains("Veterinario"));
		p.findViewById(R.id.btnMapa).performClick();
		// btnMapa returns the company's own coordinates with contenido 4, whereas an action's
		// detail returns 1.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent r = shadowOf(p).getResultIntent();
		assertEquals(37.4, r.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-5.99, r.getDoubleExtra("lon", 0), 1e-9);
		assertEquals(4, r.getIntExtra("contenido", 0));
	}

	@Test
	public void buscarUsuarioAbreSuPerfilYSinResultadosAvisa() {
		cuenta("Ana");
		cuenta("Berta");
		entrar("Berta");
		Buscar b = abrir(Buscar.class, new Intent());
		EditText cadena = b.findViewById(R.id.editTextBuscar);
		cadena.setText("zzz");
		b.buscarUsuarios(null);
		// "zzz" matches no one, so the list comes back empty and a Sin resultados toast is shown.
		esperar(() -> filas(b) == 0);
		assertEquals("Sin resultados", ShadowToast.getTextOfLatestToast());

		cadena.setText("an");
		// The search is sent through the keyboard's search action from the focused field instead
		// of the button.
		shadowOf(b).setCurrentFocus(cadena);
		cadena.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "an" matches "Ana" only if case is ignored, and "Berta" doesn't contain it, so exactly
		// one row results, showing the kind Usuario and the name.
		esperar(() -> filas(b) == 1);
		assertTrue(textos(fila(b, 0)).containsAll(Arrays.asList("Usuario", "Ana")));
		// Clicking the row opens Ana's profile.
		fila(b, 0).performClick();
		Activity p = siguiente(b);
		assertTrue(p instanceof Perfil);
		esperar(() -> texto(p, R.id.nombre).equals("Ana"));
	}

	@Test
	public void interesesFiltraQuitaSeguimientoYAbreLaAccion() {
		cuenta("Ana");
		assertFalse(llamar(u -> u.registroProtectora("Refugio Sur", "clave", mail("Refugio Sur"), new File("sin-foto"), "954000000", "", "Adopciones",
				"Calle Luna 1", "41002", "Sevilla", "Sevilla", "España", LAT, LON, new ArrayList<>(), null)).first.isError());
		cuenta("Berta");
		int ana = entrar("Ana");
		int accion = alerta("Perro perdido", null);
		// Signing in as the shelter only gets its id, and Berta signs in next to follow all three.
		int refugio = entrar("Refugio Sur");
		entrar("Berta");
		seguir(ana, "user");
		seguir(accion, "alerts");
		seguir(refugio, "user");
		Intereses in = abrir(Intereses.class, new Intent());
		// Berta follows two users and one action, so the unfiltered list has three rows.
		esperar(() -> filas(in) == 3);

		in.onContextItemSelected(new RoboMenuItem(R.id.usuarios));
		// The Usuarios filter keeps Ana alone and leaves out the shelter account.
		esperar(() -> filas(in) == 1);
		assertEquals("Usuarios", texto(in, R.id.button2));
		assertTrue(textos(fila(in, 0)).contains("Ana"));
		fila(in, 0).findViewById(R.id.button1).performClick();
		// Unfollowing from the row relabels its button Sígueme and removes Berta from Ana's
		// followers on the server.
		esperar(() -> ((TextView) fila(in, 0).findViewById(R.id.button1)).getText().equals("Sígueme"));
		assertEquals(0, llamar(u -> u.getSeguidores(ana, "user")).second.size());
		// Following again warns first
		fila(in, 0).findViewById(R.id.button1).performClick();
		aceptarAviso(false);
		esperar(() -> ((TextView) fila(in, 0).findViewById(R.id.button1)).getText().equals("Unidos"));

		in.onContextItemSelected(new RoboMenuItem(R.id.contenidos));
		// The Contenidos filter shows the followed alert.
		esperar(() -> filas(in) == 1 && textos(fila(in, 0)).contains("Perro perdido"));
		// Chosen with the keyboard (the list's own click), the detail is asked for its place on the map too
		((ListView) in.findViewById(R.id.list)).performItemClick(fila(in, 0), 0, 0);
		// The list's own item click starts the detail for a result with request code 100. Reading
		// that intent here consumes it before the row click below starts the next one.
		assertEquals(100, shadowOf(in).getNextStartedActivityForResult().requestCode);
		fila(in, 0).performClick();
		Intent abre = shadowOf(in).getNextStartedActivityForResult().intent;
		assertEquals(accion, abre.getIntExtra("id", 0));
		DetalleEvento d = (DetalleEvento) abrir(abre);
		esperar(() -> d.findViewById(R.id.btnMapa).getVisibility() == View.VISIBLE);
		d.verEnMapa(null);
		// The detail's map result, passed back by hand, makes Intereses finish with contenido 1.
		shadowOf(in).receiveResult(abre, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(in.isFinishing());
		assertEquals(1, shadowOf(in).getResultIntent().getIntExtra("contenido", 0));
	}
}
