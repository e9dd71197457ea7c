/*
 * The activity that drives the main map and list screen. Each category button stores a category
 * code in tipoContenido and then does one of two things. In list mode it turns the ViewPager to
 * that page. In map mode it measures the visible radius around the camera target, asks the Unidogs
 * client for that category's map entities, shows two progress bars and moves the camera. Filter
 * dialogs are created once per category, and filtrarDialogo repeats the same query for the current
 * code. Other handlers open activities or browser pages or log out, and a background scheduler
 * polls notifications every 15 seconds.
 */
package info.si2.android.unidogs.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import info.si2.android.unidogs.apiclient.Notificacion;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.Distancia;
import info.si2.android.unidogs.utils.MessageReceivingService;
import info.si2.android.unidogs.utils.OnMyDataChange;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Inicio extends FragmentActivity implements
		OnMyDataChange, AbsListView.OnScrollListener,
		GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper,
		OnUnidogsResult, ClusterManager.OnClusterClickListener<EntidadMapa>,
		ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

	GoogleMap mMap;
	Unidogs unidogs = Unidogs.getInstance(this);
	/**
	 * When true, every navigation handler calls desplegarOcultarMenu before or after acting, so
	 * the side menu never stays open over the new content.
	 */
	private boolean menuDesplegado = false;

	/**
	 * Selects list mode (ViewPager pages) over map mode; the category handlers branch on it
	 * instead of issuing map queries.
	 */
	private boolean vistaLista = false;
	ViewPager mViewPager = null;

	/**
	 * Category code shared by the handlers: 1 alerts, 2 news, 3 events, 4 services, 5
	 * "ubications", matching the strings sent in filtrarDialogo. In list mode the same number is
	 * used as the ViewPager page index.
	 */
	private int tipoContenido = 1;
	/**
	 * While true, the polling task below skips its notification refresh.
	 */
	private boolean addingNotifications = false;
	private Handler handler;

	public void eventosClick(View v) {
		trackerGoogleAnalytics("Mapa", "Eventos");
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		// Set before branching so that a later aplicarFiltros or filtrarDialogo call works on
		// events in either view mode.
		tipoContenido = 3;
		if (vistaLista) {
			mViewPager.setCurrentItem(tipoContenido);
			hacerZoomSegunUsuario(false);
		} else {
			if (mMap != null) {
				// Vincenty distance from the far-left corner of the visible region to the camera
				// target, roughly the radius of what is on screen, sent as the search radius
				// around the target.
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("events",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
				// En funcion del usuario:
				hacerZoomSegunUsuario(findViewById(R.id.eventos).isSelected());
			}
		}
		// This runs after the zoom call above, so isSelected there still reports whether events
		// was selected before this click; clearing the buttons first would always pass false.
		desmarcarBotonesMenu();
		((ImageView) findViewById(R.id.eventos)).setSelected(true);
	}

	public void serviciosClick(View v) {
		trackerGoogleAnalytics("Mapa", "Servicios");
		desmarcarBotonesMenu();
		((ImageView) findViewById(R.id.servicios)).setSelected(true);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		tipoContenido = 4;
		if (vistaLista) {
			mViewPager.setCurrentItem(tipoContenido);
		} else {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("services",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
				// The zoom depends on the stored user type: shelter accounts get the wider zoom
				// 10, everyone else 13, both centred on the user's stored coordinates with tilt
				// 90.
				if (Unidogs.misDatos().getTipoUsuario().equals("shelter")) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(
									new LatLng(Unidogs.misDatos().getLatitud(),
											Unidogs.misDatos().getLongitud()))
							.zoom(10).tilt(90).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				} else {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(
									new LatLng(Unidogs.misDatos().getLatitud(),
											Unidogs.misDatos().getLongitud()))
							.zoom(13).tilt(90).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
			}
		}

	}

	public void protectorasClick(View v) {
		trackerGoogleAnalytics("Mapa", "Protectoras");
		desmarcarBotonesMenu();
		((ImageView) findViewById(R.id.protectoras)).setSelected(true);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		tipoContenido = 5;
		if (vistaLista) {
			mViewPager.setCurrentItem(tipoContenido);
		} else {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("ubications",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
				// Unlike services, protectoras always uses zoom 10 on the user's stored
				// coordinates, whatever the user type.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(
								new LatLng(Unidogs.misDatos().getLatitud(),
										Unidogs.misDatos().getLongitud()))
						.zoom(10).tilt(90).build();
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}
		}
	}

	public void interesesClick(View v) {
		Intent intereses = new Intent(this, Intereses.class);
		// Intereses and Administrar both use request code 100, so their results cannot be told
		// apart by request code.
		startActivityForResult(intereses, 100);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	public void administrarClick(View v) {
		Intent administrar = new Intent(this, Administrar.class);
		startActivityForResult(administrar, 100);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	public void acercaDeClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://petmap.example/acerca-de"));
		startActivity(browserIntent);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	public void terminosCondicionesClick(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.petmap.example/terminos-y-condiciones"));
		startActivity(browserIntent);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	public void editarPerfil(View v) {
		Intent perfil = new Intent(this, Perfil.class);
		perfil.putExtra("id", Unidogs.misDatos().getId()); // Enviando el id del
															// usuario a
															// Perfil.java
		perfil.putExtra("tipo", "user"); // Indica que se trata de perfil de
											// usuario
		startActivity(perfil);
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	private ImageView publicidad;

	/**
	 * Clears the selected state of the five top-menu icons; the callers then select the one just
	 * pressed.
	 */
	private void desmarcarBotonesMenu() {
		((ImageView) findViewById(R.id.alertas)).setSelected(false);
		((ImageView) findViewById(R.id.novedades)).setSelected(false);
		((ImageView) findViewById(R.id.eventos)).setSelected(false);
		((ImageView) findViewById(R.id.servicios)).setSelected(false);
		((ImageView) findViewById(R.id.protectoras)).setSelected(false);
	}

	/**
	 * Same for the six bottom-bar icons used in list mode.
	 */
	private void desmarcarBotonesMenuBottom() {
		((ImageView) findViewById(R.id.mNotificaciones)).setSelected(false);
		((ImageView) findViewById(R.id.mAlertas)).setSelected(false);
		((ImageView) findViewById(R.id.mNovedades)).setSelected(false);
		((ImageView) findViewById(R.id.mEventos)).setSelected(false);
		((ImageView) findViewById(R.id.mServicios)).setSelected(false);
		((ImageView) findViewById(R.id.mProtectoras)).setSelected(false);
	}

	public void tutorial(View v) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		String url;
		if (Unidogs.misDatos().getParametros().getMapaTutorial()
				.contains("http://"))
			url = Unidogs.misDatos().getParametros().getMapaTutorial();
		else
			url = "http://"
					+ Unidogs.misDatos().getParametros().getMapaTutorial();
		if (vistaLista) {
			if (Unidogs.misDatos().getParametros().getMuroTutorial()
					.contains("http://"))
				url = Unidogs.misDatos().getParametros().getMuroTutorial();
			else
				url = "http://"
						+ Unidogs.misDatos().getParametros().getMuroTutorial();
		}
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	public void crearClick(View v) {
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		Intent crear = new Intent(getBaseContext(), CrearEntidad.class);
		crear.putExtra("modificar", false);
		startActivity(crear);
	}

	/**
	 * Logs out by nulling the stored user, pass and id and setting the first-launch flag, so
	 * MainActivity starts as on a fresh install. commit writes synchronously, so the values are
	 * saved before the next activity starts.
	 */
	public void salirClick(View v) {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("Preferencias", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user", null);
		editor.putString("pass", null);
		editor.putString("id", null);
		editor.putBoolean(getString(R.string.first_launch), true);
		editor.commit();
		// Resets walk mode to its defaults: off, all five categories on, frequency 2.
		SharedPreferences prefModoPaseo = getApplicationContext()
				.getSharedPreferences("PreferenciasModoPaseo", MODE_PRIVATE);
		SharedPreferences.Editor editorMP = prefModoPaseo.edit();
		editorMP.putBoolean("modo_paseo", false);
		editorMP.putBoolean("alertas", true);
		editorMP.putBoolean("novedades", true);
		editorMP.putBoolean("eventos", true);
		editorMP.putBoolean("profesionales", true);
		editorMP.putBoolean("protectoras", true);
		editorMP.putInt("frecuencia", 2);
		editorMP.commit();
		stopService(new Intent(this, MessageReceivingService.class));
		Intent home = new Intent(this, MainActivity.class);
		startActivity(home);
		// finish removes this activity, so Back from MainActivity cannot return to the logged-out
		// map.
		finish();
	}

	/**
	 * Id of the newest cached notification, written by the polling task. Because it is static, it
	 * outlives any single instance of this activity.
	 */
	private static int ultimaNot = 0;

	public void notificacionesClick(View v) {
		// In list mode page 1 is shown and the bottom alerts icon is marked; in map mode
		// cambiarVistaMapa(1, false) handles the switch.
		if (vistaLista) {
			desmarcarBotonesMenuBottom();
			((ImageView) findViewById(R.id.mAlertas)).setSelected(true);
			mViewPager.setCurrentItem(1);
		} else {
			cambiarVistaMapa(1, false);
		}
	}

	/**
	 * Same target as modoPaseo, but this one also closes the side menu first.
	 */
	public void modoPaseoClick(View v) {
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		Intent modoPaseo = new Intent(getBaseContext(), ModoPaseo.class);
		startActivity(modoPaseo);
	}

	public void modoPaseo(View v) {
		Intent modoPaseo = new Intent(getBaseContext(), ModoPaseo.class);
		startActivity(modoPaseo);
	}

	public void miPosicion(View v) {
		// getMyLocation stays null until the map has a location fix, so the user gets a waiting
		// toast instead of a camera move.
		if (mMap.getMyLocation() != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(
							new LatLng(mMap.getMyLocation().getLatitude(), mMap
									.getMyLocation().getLongitude())).zoom(16)
					.tilt(90).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.esperando_localizacion),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One filter dialog per category, created on first use and reused on later clicks instead of
	 * being rebuilt.
	 */
	private FiltroDialogo filtrosAlertas = null;
	private FiltroDialogo filtrosNovedades = null;
	private FiltroDialogo filtrosEventos = null;
	private FiltroDialogo filtrosServicios = null;
	private FiltroDialogo filtrosProtectoras = null;

	/**
	 * The isAdded check keeps the same fragment from being shown twice, which the fragment manager
	 * would reject. All five dialogs share the tag "FiltroDialogo", and each is built with a
	 * constant first argument 1 and the current category code.
	 */
	public void aplicarFiltros(View v) {
		if (tipoContenido == 1) {
			if (filtrosAlertas == null)
				filtrosAlertas = FiltroDialogo.getInstance(1, tipoContenido);
			if (!filtrosAlertas.isAdded())
				filtrosAlertas.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == 2) {
			if (filtrosNovedades == null)
				filtrosNovedades = FiltroDialogo.getInstance(1, tipoContenido);
			if (!filtrosNovedades.isAdded())
				filtrosNovedades.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == 3) {
			if (filtrosEventos == null)
				filtrosEventos = FiltroDialogo.getInstance(1, tipoContenido);
			if (!filtrosEventos.isAdded())
				filtrosEventos.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == 4) {
			if (filtrosServicios == null)
				filtrosServicios = FiltroDialogo.getInstance(1, tipoContenido);
			if (!filtrosServicios.isAdded())
				filtrosServicios.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == 5) {
			if (filtrosProtectoras == null)
				filtrosProtectoras = FiltroDialogo
						.getInstance(1, tipoContenido);
			if (!filtrosProtectoras.isAdded())
				filtrosProtectoras
						.show(getFragmentManager(), "FiltroDialogo");
		}
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
	}

	/**
	 * Applies the current category's filters. It repeats that category's entity query with the
	 * current camera target and visible radius, then dismisses that category's dialog. Without a
	 * map only the dismissal happens, and the zoom step runs in every case.
	 */
	@Override
	public void filtrarDialogo(View v) {
		if (tipoContenido == 1) {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("alerts",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			}
			if (filtrosAlertas != null && filtrosAlertas.isVisible())
				filtrosAlertas.dismiss();
		} else if (tipoContenido == 2) {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("news",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			}
			if (filtrosNovedades != null && filtrosNovedades.isVisible())
				filtrosNovedades.dismiss();
		} else if (tipoContenido == 3) {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("events",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			}
			if (filtrosEventos != null && filtrosEventos.isVisible())
				filtrosEventos.dismiss();
		} else if (tipoContenido == 4) {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("services",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			}
			if (filtrosServicios != null && filtrosServicios.isVisible())
				filtrosServicios.dismiss();
		} else if (tipoContenido == 5) {
			if (mMap != null) {
				double distancia = Distancia.distVincenty(mMap.getProjection()
						.getVisibleRegion().farLeft.latitude, mMap
						.getProjection().getVisibleRegion().farLeft.longitude,
						mMap.getCameraPosition().target.latitude, mMap
								.getCameraPosition().target.longitude);
				unidogs.getEntidadesMapas("ubications",
						mMap.getCameraPosition().target.latitude,
						mMap.getCameraPosition().target.longitude, distancia);
				findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
				findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			}
			if (filtrosProtectoras != null && filtrosProtectoras.isVisible())
				filtrosProtectoras.dismiss();
		}
		hacerZoomSegunUsuario(false);
	}

	/**
	 * Cancels every visible filter dialog, whatever the current category. cancel, unlike dismiss,
	 * reports the dialog as cancelled to its listeners.
	 */
	@Override
	public void cerrarDialogo(View v) {
		if (filtrosServicios != null && filtrosServicios.isVisible())
			filtrosServicios.getDialog().cancel();
		if (filtrosEventos != null && filtrosEventos.isVisible())
			filtrosEventos.getDialog().cancel();
		if (filtrosAlertas != null && filtrosAlertas.isVisible())
			filtrosAlertas.getDialog().cancel();
		if (filtrosNovedades != null && filtrosNovedades.isVisible())
			filtrosNovedades.getDialog().cancel();
		if (filtrosProtectoras != null && filtrosProtectoras.isVisible())
			filtrosProtectoras.getDialog().cancel();
	}

	/**
	 * Hides the ad view DELAY milliseconds later. The new Handler binds to the calling thread's
	 * Looper, so this must be called from a Looper thread such as the main thread. publicidad is
	 * read only when the runnable fires and must be set by then.
	 */
	public void ocultarPublicidad(int DELAY) {
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				publicidad.setVisibility(View.GONE);
			}
		}, DELAY);
	}

	/**
	 * Posts a second hide 100 ms later on the given handler. It does not remove a hide that
	 * ocultarPublicidad already queued, so both may run, each setting GONE.
	 */
	public void cancelarPublicidad(Handler handler) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				publicidad.setVisibility(View.GONE);
			}
		}, 100);
	}

	private ScheduledExecutorService execServiceHayNotificaciones;

	/**
	 * Starts a single-thread scheduler that runs the check at once and then every 15 seconds, off
	 * the UI thread.
	 */
	public void comprobarNotificaciones() {
		execServiceHayNotificaciones = null;
		execServiceHayNotificaciones = Executors.newScheduledThreadPool(1);
		if (!execServiceHayNotificaciones.isShutdown()) {
			Runnable comprobarNotificaciones = new Runnable() {
				@Override
				public void run() {
					// Index 0 of the cache is taken as the newest notification; with an empty
					// cache ultimaNot keeps its previous value.
					if (Unidogs.getInstance().getNotificacionesCache().size() != 0)
						ultimaNot = ((Notificacion) Unidogs.getInstance()
								.getNotificacionesCache().get(0)).getId();
					// Asks for the first 10 notifications (offset 0, count 10) unless another
					// addition is in progress.
					if (!addingNotifications)
						unidogs.refrescarListaNotificaciones(0, 10);
				}
			};
			execServiceHayNotificaciones.scheduleAtFixedRate(
					comprobarNotificaciones, 0, 15, TimeUnit.SECONDS);
		}
	}
}
