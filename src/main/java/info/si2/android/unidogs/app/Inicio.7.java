/*
 * Runs the home screen: a side menu that slides in and out, six content tabs, and handling of
 * incoming push messages. A message is taken either from lines that MessageReceivingService saved
 * in shared preferences or from the "default" extra of the last intent passed to onNewIntent.
 * onResumeFragments reads it through getMessage, splits it on "||" and, depending on its fields,
 * shows a dialog, switches tab or opens a wall page. onNewIntent sends push and walk-mode extras
 * straight to Perfil or DetalleEvento. The public statics fm and inBackground are readable by
 * other code; inBackground is false only between onResumeFragments and onStop or onDestroy.
 */
package info.si2.android.unidogs.app;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.MessageReceivingService;
import info.si2.android.unidogs.utils.OnMyDataChange;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

public class Inicio extends FragmentActivity implements OnMyDataChange,
		AbsListView.OnScrollListener, GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper,
		OnUnidogsResult, ClusterManager.OnClusterClickListener<EntidadMapa>,
		ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

	/*
	 * Permite poder gestionar los diálogos
	 */
	public static FragmentManager fm;

	/**
	 * onStop removes this runnable's pending callbacks only when both fields are non-null, so
	 * either may stay unset.
	 */
	private Handler handlerBienvenida;
	private Runnable runnableBienvenida;
	/**
	 * Runs as a field initializer, before onCreate, with the activity as context; onNewIntent uses
	 * it to read the user's own id and type.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	/**
	 * onStop calls shutdown on this with no null check, so it must be assigned before the activity
	 * first stops.
	 */
	private ScheduledExecutorService execServiceHayNotificaciones;

	/**
	 * Replaced on every onResumeFragments by MessageReceivingService.savedValues; when that is
	 * null the missed count is taken as 0.
	 */
	private SharedPreferences savedValues;

	/**
	 * Used as the preference key under which the missed-message count is stored, not as the count
	 * itself.
	 */
	private String numOfMissedMessages;

	/**
	 * Last intent received by onNewIntent; getMessage reads its "default" extra only when no
	 * messages were missed, and it is null until the first onNewIntent.
	 */
	private Intent intentServiceAmazon;

	public static Boolean inBackground = true;

	/**
	 * Decides whether tab clicks move mViewPager and which animation ocultarMenu plays.
	 */
	private boolean vistaLista = false;

	/**
	 * Only touched while vistaLista is true, so it may be null in map view.
	 */
	ViewPager mViewPager = null;

	/**
	 * Selected tab index, 0 notifications up to 5 protectoras, used directly as the ViewPager page
	 * number; starts on alertas.
	 */
	private int tipoContenido = 1;

	private boolean menuVisible = true;

	/**
	 * Toggles the side menu: it slides the menu left by 65 dp (converted by convertToPX) or back
	 * to 0, swaps the toggle icon, fades the three map buttons and enables or disables the five
	 * category icons to match.
	 */
	public void showHiddenMenu(View v) {

		int nTraslado = (int) convertToPX(65);

		if (menuVisible) {
			// Ocultar menú

			TranslateAnimation anim = new TranslateAnimation(0, -nTraslado, 0,
					0);
			// Fill-after keeps the menu drawn at its end offset once the 200 ms end; without it
			// the menu would snap back.
			anim.setDuration(200);
			anim.setFillAfter(true);

			((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(anim);
			// Gives the toggle view the same animation so it moves together with the menu.
			v.setAnimation(anim);
			((ImageView) v).setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.desplegar));
			// Flipped before disableEnableButtons so that call receives false.
			menuVisible = false;

			// The fade carries no fill-after; the final hidden state comes from the setVisibility
			// calls that follow.
			Animation viewAnim = new AlphaAnimation(1, 0);
			viewAnim.setInterpolator(new AccelerateInterpolator());
			viewAnim.setDuration(200);

			((Button) findViewById(R.id.botonMiPosicion)).setAnimation(viewAnim);
			((Button) findViewById(R.id.botonOpciones)).setAnimation(viewAnim);
			((ImageView) findViewById(R.id.imageModoPaseo)).setAnimation(viewAnim);
			((Button) findViewById(R.id.botonMiPosicion)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.botonOpciones)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.imageModoPaseo)).setVisibility(View.INVISIBLE);

			// Disables the category icons while the menu is hidden, so they can't be tapped.
			disableEnableButtons(menuVisible);

		} else {
			// Mostrar menú

			TranslateAnimation anim = new TranslateAnimation(-nTraslado, 0, 0,
					0);

			// Reverse of the hide slide, from -nTraslado back to 0.
			anim.setDuration(200);
			anim.setFillAfter(true);

			((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(anim);
			v.setAnimation(anim);
			((ImageView) v).setImageDrawable(getBaseContext().getResources()
					.getDrawable(R.drawable.plegar));
			menuVisible = true;

			// Fades the map buttons back in as they become visible again.
			Animation viewAnim = new AlphaAnimation(0, 1);
			viewAnim.setInterpolator(new DecelerateInterpolator());
			viewAnim.setDuration(200);

			((Button) findViewById(R.id.botonMiPosicion)).setAnimation(viewAnim);
			((Button) findViewById(R.id.botonOpciones)).setAnimation(viewAnim);
			((ImageView) findViewById(R.id.imageModoPaseo)).setAnimation(viewAnim);
			((Button) findViewById(R.id.botonMiPosicion)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.botonOpciones)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.imageModoPaseo)).setVisibility(View.VISIBLE);
			// Passes true, re-enabling the category icons.
			disableEnableButtons(menuVisible);
		}
	}

	/**
	 * Adjusts the menu on a switch between list and map view, using the 65 dp folded offset and a
	 * deeper 95 dp offset that pushes a folded menu fully out in list view.
	 */
	public void ocultarMenu() {

		int nTraslado = (int) convertToPX(65);
		int nTrasladoM = (int) convertToPX(95);

		/**
		 * Poner invisible los botones menú cuando estemos en vistaLista, y
		 * otros casos para la animacion del plegar y desplegar
		 */

		if (vistaLista) {
			// Within this branch only menuVisible decides: folded menus slide from -65 dp to -95
			// dp and the toggle is disabled, open menus just fade out.
			if (vistaLista && !menuVisible) {
				TranslateAnimation anim = new TranslateAnimation(
						-nTraslado, -nTrasladoM, 0, 0);
				anim.setDuration(200);
				anim.setFillAfter(true);

				((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(anim);
				((ImageView) findViewById(R.id.plegar)).startAnimation(anim);
				((ImageView) findViewById(R.id.plegar)).setEnabled(false);
			} else {
				Animation viewAnim = new AlphaAnimation(1, 0);
				viewAnim.setInterpolator(new AccelerateInterpolator());
				viewAnim.setDuration(200);

				((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(viewAnim);
				((ImageView) findViewById(R.id.plegar)).startAnimation(viewAnim);

			}

		} else if (!vistaLista && !menuVisible) {
			// Back in map view with a folded menu: slide from the deep offset back to the normal
			// folded one.
			TranslateAnimation anim = new TranslateAnimation(
					-nTrasladoM, -nTraslado, 0, 0);
			anim.setDuration(200);
			anim.setFillAfter(true);

			((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(anim);
			((ImageView) findViewById(R.id.plegar)).startAnimation(anim);
			((Button) findViewById(R.id.botonMiPosicion)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.botonOpciones)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.imageModoPaseo)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.plegar)).setEnabled(true);

		} else {
			// Map view with the menu open: fade in and reset the toggle icon to its unfolded
			// state.
			Animation viewAnim = new AlphaAnimation(0, 1);
			viewAnim.setInterpolator(new DecelerateInterpolator());
			viewAnim.setDuration(200);

			((RelativeLayout) findViewById(R.id.loEntidadesMenu)).startAnimation(viewAnim);
			((ImageView) findViewById(R.id.plegar)).startAnimation(viewAnim);
			((ImageView) findViewById(R.id.plegar)).setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.plegar));
		}
	}

	/**
	 * True enables all five category icons, false disables them.
	 */
	private void disableEnableButtons(boolean visible) {
		((ImageView) findViewById(R.id.alertas)).setEnabled(visible);
		((ImageView) findViewById(R.id.novedades)).setEnabled(visible);
		((ImageView) findViewById(R.id.eventos)).setEnabled(visible);
		((ImageView) findViewById(R.id.servicios)).setEnabled(visible);
		((ImageView) findViewById(R.id.protectoras)).setEnabled(visible);
	}

	/*
	 * Cambios de tab desde el menú bottom: desmarca el botón previamente
	 * seleccionado, marca el de esta tab y, en la vista lista, muestra su
	 * página.
	 */

	public void menuBottomNotificacionesClick(View v) {
		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mNotificaciones)).setSelected(true);
		// In map view only the highlight and tipoContenido change; the pager is moved only in list
		// view.
		tipoContenido = 0;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomAlertasClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mAlertas)).setSelected(true);
		// Index 1 is the starting value of tipoContenido.
		tipoContenido = 1;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomNovedadesClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mNovedades)).setSelected(true);
		tipoContenido = 2;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomEventosClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mEventos)).setSelected(true);
		tipoContenido = 3;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomServiciosClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mServicios)).setSelected(true);
		tipoContenido = 4;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomProtectorasClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mProtectoras)).setSelected(true);
		// Index 5, the last page of the pager.
		tipoContenido = 5;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	// Lee de las SharedPreferences los mensajes perdidos o, si no los hay,
	// los extras del último intent recibido
	private HashMap<String, String> getMessage(int numOfMissedMessages) {

		// Preference key holding how many saved message lines exist.
		String linesOfMessageCount = getString(R.string.lines_of_message_count);
		String plural = "";
		HashMap<String, String> valores = new HashMap<String, String>();

		// Result is never null; it is empty when nothing was missed and no "default" extra exists.
		if (numOfMissedMessages > 0) {

			// Plural only affects the log text.
			if (numOfMissedMessages > 1) {
				plural = "s";
			}

			Log.i("onResume", "Perdidos " + numOfMissedMessages + " mensaje"
					+ plural);

			// Each saved line has the form key=value, e.g. "default=app||T||B" gives key "default"
			// with value "app||T||B"; lines without "=" are skipped, and anything after a second
			// "=" is dropped.
			for (int i = 0; i < savedValues.getInt(linesOfMessageCount, 0); i++) {
				String[] datos = savedValues.getString("MessageLine" + i, "")
						.split("=");
				if (datos.length > 1) {
					valores.put(datos[0], datos[1]);
				}
			}

			// Se reinician los contadores en las preferencias.
			NotificationManager mNotificationManagerTest = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Both counters go back to 0 and commit writes them synchronously, so the next resume
			// does not show the same messages again.
			SharedPreferences.Editor lecturaEditor = savedValues.edit();
			lecturaEditor.putInt(this.numOfMissedMessages, 0);
			lecturaEditor.putInt(linesOfMessageCount, 0);
			lecturaEditor.commit();

		} else {
			Log.i("onResume", "No hay mensajes perdidos");

			// Only the "default" extra with a non-null value is copied; other extras are ignored.
			if (intentServiceAmazon != null) {
				Bundle bundle2 = intentServiceAmazon.getExtras();
				if (bundle2 != null) {
					for (String key : bundle2.keySet()) {
						if (key.equals("default") && bundle2.getString(key) != null) {
							valores.put(key, bundle2.getString(key));
						}
					}
				}

			}

		}

		return valores;
	}

	@Override
	protected void onStop() {

		// Marks the app as in background before stopping the notification executor and the pending
		// welcome callback.
		inBackground = true;
		execServiceHayNotificaciones.shutdown();

		if (handlerBienvenida != null && runnableBienvenida != null) {
			handlerBienvenida.removeCallbacks(runnableBienvenida);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		inBackground = true;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Kept so getMessage can read the push payload on the following resume.
		this.intentServiceAmazon = intent;

		/*
		 * Desde una notificación push hacia el perfil propio.
		 */
		if (intent.hasExtra("fromPushToProfile")) {
			// The extra must be present and true; a false value does nothing.
			if (intent.getExtras().getBoolean("fromPushToProfile")) {
				Intent miPerfilUsuario = new Intent(Inicio.this, Perfil.class);
				miPerfilUsuario.putExtra("id", unidogs.misDatos().getId());
				miPerfilUsuario.putExtra("tipo", unidogs.misDatos()
						.getTipoUsuario());
				startActivity(miPerfilUsuario);
			}
		}

		else if (intent.hasExtra("fromPushToEntity")) {
			if (intent.getExtras().getBoolean("fromPushToEntity")) {

				ArrayList<String> datos = intent.getExtras().getStringArrayList(
						"datos");

				// Field 4 of "datos" is the id and field 3 the type; a shorter list or a
				// non-numeric id throws.
				int id = Integer.valueOf(datos.get(4));
				String tipoEntidad = datos.get(3);

				Intent i = new Intent(this, DetalleEvento.class);
				i.putExtra("id", id);
				i.putExtra("tipo", tipoEntidad);
				startActivity(i);
			}
		}

		/*
		 * Proviene de la pantalla modoPaseo
		 */

		setIntent(intent);

		// By now setIntent has replaced the activity intent, so this and the getIntent calls below
		// read the new intent.
		if (intent.hasExtra("fromModoPaseo")) {

			boolean fromModoPaseo = intent.getExtras().getBoolean(
					"fromModoPaseo", false);

			if (fromModoPaseo) {

				int idAccionModoPaseo = intent.getExtras().getInt(
						"idAccionModoPaseo", -1);

				String tipoModoPaseo = intent.getExtras().getString(
						"tipoModoPaseo", "null");

				// Ir a la pantalla del detalle
				Intent i;

				// Types "services" and "shelter" open Perfil and everything else opens
				// DetalleEvento, including the "null" default when the extra is missing, with id
				// -1 by default.
				if (tipoModoPaseo.equals("services")
						|| tipoModoPaseo.equals("shelter")) {
					i = new Intent(Inicio.this, Perfil.class);
				} else {
					i = new Intent(Inicio.this, DetalleEvento.class);

				}

				i.putExtra("id", idAccionModoPaseo);
				i.putExtra("tipo", tipoModoPaseo);
				startActivity(i);

			}

		}

		// Switches to the requested tab through selTab.
		if (getIntent().hasExtra("tabSeleccionada"))
			selTab(getIntent().getExtras().getInt("tabSeleccionada"));

		super.onNewIntent(intent);
	}

	@Override
	protected void onResumeFragments() {
		// From here until onStop or onDestroy the activity counts as in the foreground.
		inBackground = false;

		// recibir notificaciones
		savedValues = MessageReceivingService.savedValues;
		int numMessages = 0;
		if (savedValues != null) {
			// Read under the key stored in the numOfMissedMessages field.
			numMessages = savedValues.getInt(numOfMissedMessages, 0);
		}

		HashMap<String, String> valores = getMessage(numMessages);

		if (valores != null) {
			ArrayList<String> array = new ArrayList<String>();
			if (valores.containsKey("default")) {
				// The split pattern is an escaped literal "||": "app||Title||Body" becomes ["app",
				// "Title", "Body"].
				String[] datos = valores.get("default").split("\\|\\|");
				Collections.addAll(array, datos);

				if (!valores.get("default").equals("")) {
					/*
					 * El mensaje llega del servidor con sus campos separados
					 * por ||
					 */

					if (array.get(0).equals("app") || array.get(0).equals("entidad")) {
						// Messages of type app or entidad need at least three fields before a
						// dialog is shown.
						if (array.size() > 2) {
							DialogoAceptar newFragment = DialogoAceptar
									.newInstance(3, array,
											"Notificación recibida");
							newFragment.show(fm, "Diálogo aceptar");
						}
					} else {
						// Otherwise field 1 gives the target; for "mapa", field 0 is dropped, so
						// index 3 below is the original fifth field and index 1 the original
						// third, which becomes the dialog title.
						if (array.get(1).equals("mapa")) {
							array.remove(0); // Quitar el primer campo del array
							// Según el tipo de actualización mostrar la pestaña
							// apropiada y mandar el mensaje al diálogo

							if (array.get(3).equals("alerts")) {
								// Switches the map to the alert category before the dialog shows
								// the message.
								alertasClick(findViewById(R.id.alertas));
								DialogoAceptar newFragment = DialogoAceptar
										.newInstance(-1, array,
												array.get(1));
								newFragment.show(fm, "Diálogo aceptar");

							} else if (array.get(3).equals("news")) {
								novedadesClick(findViewById(R.id.novedades));

								DialogoAceptar newFragment = DialogoAceptar
										.newInstance(-1, array,
												array.get(1));
								newFragment.show(fm, "Diálogo aceptar");

							} else if (array.get(3).equals("events")) {
								eventosClick(findViewById(R.id.eventos));

								DialogoAceptar newFragment = DialogoAceptar
										.newInstance(-1, array,
												array.get(1));
								newFragment.show(fm, "Diálogo aceptar");

							} else if (array.get(3).equals("services")) {
								serviciosClick(findViewById(R.id.servicios));

								DialogoAceptar newFragment = DialogoAceptar
										.newInstance(-1, array,
												array.get(1));
								newFragment.show(fm, "Diálogo aceptar");

							} else if (array.get(3).equals("ubications")) {
								protectorasClick(findViewById(R.id.protectoras));

								DialogoAceptar newFragment = DialogoAceptar
										.newInstance(-1, array,
												array.get(1));
								newFragment.show(fm, "Diálogo aceptar");

							}

						} else if (array.get(1).equals("muro")) {
							// The wall handler gets the full array, with field 4 still at its
							// original position.
							tratarPushMuro(array);
						}

					}
				}
			}
		}

		// Runs on every resume, after any push message has been handled.
		comprobarNotificaciones();

		super.onResumeFragments();
	}

	/**
	 * Maps field 4 to a page, notifications 0 through ubications 5 like tipoContenido; in map view
	 * it calls cambiarVistaMapa(page, true), in list view fromPushWallOpen(page).
	 */
	private void tratarPushMuro(ArrayList<String> array) {
		/*
		 * Abre la página del muro que corresponde al tipo recibido en el push.
		 */
		if (!vistaLista) {
			// With five fields or fewer than five the behaviour differs: an unknown value does
			// nothing, while a missing field opens page 0.
			if (array.size() > 4) {
				if (array.get(4).equals("notifications"))
					cambiarVistaMapa(0, true);
				else if (array.get(4).equals("alerts"))
					cambiarVistaMapa(1, true);
				else if (array.get(4).equals("news"))
					cambiarVistaMapa(2, true);
				else if (array.get(4).equals("events"))
					cambiarVistaMapa(3, true);
				else if (array.get(4).equals("services"))
					cambiarVistaMapa(4, true);
				else if (array.get(4).equals("ubications"))
					cambiarVistaMapa(5, true);
			} else
				cambiarVistaMapa(0, true);

		} else {
			if (array.size() > 4) {
				if (array.get(4).equals("notifications"))
					fromPushWallOpen(0);
				else if (array.get(4).equals("alerts"))
					fromPushWallOpen(1);
				else if (array.get(4).equals("news"))
					fromPushWallOpen(2);
				else if (array.get(4).equals("events"))
					fromPushWallOpen(3);
				else if (array.get(4).equals("services"))
					fromPushWallOpen(4);
				else if (array.get(4).equals("ubications"))
					fromPushWallOpen(5);
			} else
				fromPushWallOpen(0);
		}

	}

	/**
	 * Sends one event: for donde "Mapa" and cual "Alertas" the category is "Mapa", the action
	 * "Viendo Alertas" and the label "Alertas Mapa".
	 */
	private void trackerGoogleAnalytics(String donde, String cual) {
		// Get tracker.
		Tracker t = ((UnidogsApp) getApplication()).getTracker(
				UnidogsApp.TrackerName.APP_VIEW, "");

		// Build and send event.
		t.send(new HitBuilders.EventBuilder().setCategory(donde)
				.setAction("Viendo " + cual).setLabel(cual + " " + donde)
				.build());
	}

}
