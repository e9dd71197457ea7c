/*
 * An activity that hosts one screen with two views: a map of entities, and a "muro" list view
 * whose six pager pages are notifications, alerts, news, events, services and shelters.
 * cambiarVistaMapa toggles between the two views using the vistaLista flag. The per-type click
 * handlers set tipoContenido and then either move the pager or request map entities for the area
 * on screen. Zoom level and circle radius depend on the user type string from Unidogs.misDatos().
 * The static ultimaNot and adapterNot fields are shared by every instance and track which
 * notifications have been seen.
 */
package info.si2.android.unidogs.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import info.si2.android.unidogs.apiclient.Notificacion;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.Distancia;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;

/**
 * Every click handler checks vistaLista to decide whether it acts on the pager or on the map, so
 * the flag must match the view that is actually showing.
 */
public class Inicio extends FragmentActivity implements
		OnMyDataChange, AbsListView.OnScrollListener,
		GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper, OnUnidogsResult, ClusterManager.OnClusterClickListener<EntidadMapa>, ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemClickListener<EntidadMapa>, ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {
	/**
	 * Última notificación que se ha mostrado
	 */
	private static int ultimaNot=0;
	/**
	 * Holds the wrapped adapter of the notifications list, captured when pager page 0 is selected.
	 * Because the field is static, it outlives the activity instance that set it.
	 */
	private static NotificacionesAdapter adapterNot = null;
	/**
	 * Indica si se ha cargado el fragment correspondiente
	 */
	public Fragment  fragmentAlertas, fragmentNovedades, fragmentEventos, fragmentNotificaciones;

	private Handler handler;
	GoogleMap mMap;
	/**
	 * This instance is created during construction with this activity. It is used for the map
	 * requests, while the rest of the class reaches the same service through Unidogs.misDatos()
	 * and Unidogs.getInstance().
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	/**
	 * Indica si se está mostrando o no el menú de entidades
	 */
	private boolean menuDesplegado=false;
	/**
	 * Indicar si se está mostrando la vista de lista (true) o mapa (false)
	 */
	private boolean vistaLista=false;
	/**
	 * Bandera para ver si hay mensajes de notificaciones no leídas
	 */
	private boolean notificacionesNuevas = false;
	/**
	 * Indica si está seleccionada la página de notificaciones del muro
	 */
	private boolean pageNotificacionesSel = false;
	/**
	 * indica el tipo de contenido que se está mostrando
	 */
	private int tipoContenido=1;
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link android.support.v4.app.FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter=null;
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager=null;
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de alertas
	 */
	private FiltroDialogo filtrosAlertas = null;
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de novedades
	 */
	private FiltroDialogo filtrosNovedades = null;
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de eventos
	 */
	private FiltroDialogo filtrosEventos = null;
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de servicios
	 */
	private FiltroDialogo filtrosServicios = null;
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de protectoras
	 */
	private FiltroDialogo filtrosProtectoras = null;
	
	/**
	 * page is the pager index to open when switching to the list. fromPush adds a further 100 ms
	 * delay before that page is selected.
	 */
	private void cambiarVistaMapa(final int page, final boolean fromPush) {
		// When vistaLista is true the list is showing, so this branch switches back to the map.
		if (vistaLista) {
			((UnidogsApp)getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Inicio");
			// Leaving from page 0 means the notifications have been seen, so both unread badges
			// are hidden and the flag is cleared.
			if (mViewPager.getCurrentItem() == 0) {
				((TextView)findViewById(R.id.notificaciones_muro)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.notificaciones_muro_bottom)).setVisibility(View.INVISIBLE);
				notificacionesNuevas = false;
			}
			// Otherwise pending notifications keep the top badge visible over the map.
			if (notificacionesNuevas) {

				((TextView)findViewById(R.id.notificaciones_muro)).setVisibility(View.VISIBLE);
			}
			((LinearLayout)findViewById(R.id.barra_bottom)).setVisibility(View.INVISIBLE);
			// The page is read before the back stack is popped and before the adapter is detached
			// at the end of this branch, because the switch below relies on it.
			int item = mViewPager.getCurrentItem();
			// This undoes the replace and addToBackStack done when the list was opened, which
			// restores the map container.
			getFragmentManager().popBackStack();
			((Button)findViewById(R.id.btnChangeMapList)).setBackgroundResource(R.drawable.ic_muro);
			((RelativeLayout)findViewById(R.id.loEntidadesMenu)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.plegar)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.botonMiPosicion)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.botonOpciones)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.imageModoPaseo)).setVisibility(View.VISIBLE);
			
			ocultarMenu();
			// Pages 0 and 1 both lead to alerts, so notifications have no map layer of their own;
			// for example, page 3 runs eventosClick. vistaLista is still true at this point, so
			// each handler takes its list branch: it moves the pager and zooms by user type rather
			// than requesting entities.
			switch (item) {
			case 0:
			case 1:
				alertasClick(null);
				break;
			case 2:
				novedadesClick(null);
				break;
			case 3:
				eventosClick(null);
				break;
			case 4:
				serviciosClick(null);
				break;
			case 5:
				protectorasClick(null);
				break;
			}
			// The tutorial button appears only when the map tutorial parameter is non-empty.
			if(!Unidogs.misDatos().getParametros().getMapaTutorial().equals(""))
				((Button)findViewById(R.id.tuto)).setVisibility(View.VISIBLE);
			else
				((Button)findViewById(R.id.tuto)).setVisibility(View.INVISIBLE);
			// The flag is cleared only after the handlers above have run. Detaching the adapter
			// releases the pager pages, and getInfoEntidades then reloads the entity info for the
			// map.
			vistaLista = false;
			mViewPager.setAdapter(null);
			unidogs.getInfoEntidades();
		} else {
			if(!Unidogs.misDatos().getParametros().getMuroTutorial().equals(""))
				((Button)findViewById(R.id.tuto)).setVisibility(View.VISIBLE);
			else
				((Button)findViewById(R.id.tuto)).setVisibility(View.INVISIBLE);
			((UnidogsApp)getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Muro");
			((TextView)findViewById(R.id.notificaciones_muro)).setVisibility(View.INVISIBLE);
			// Page 0 is assumed to be selected at first; onPageSelected corrects
			// pageNotificacionesSel as soon as another page is shown.
			vistaLista = true;
			pageNotificacionesSel = true;
			desmarcarBotonesMenuBottom();
			ImageView ibBoton = (ImageView) findViewById(R.id.mNotificaciones);
			ibBoton.setSelected(true);

			((LinearLayout)findViewById(R.id.barra_bottom)).setVisibility(View.VISIBLE);;
			((Button)findViewById(R.id.btnChangeMapList)).setBackgroundResource(R.drawable.ic_mapa);
			((RelativeLayout)findViewById(R.id.loEntidadesMenu)).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.plegar)).setVisibility(View.GONE);
			((Button)findViewById(R.id.botonMiPosicion)).setVisibility(View.GONE);
			((Button)findViewById(R.id.botonOpciones)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageModoPaseo)).setVisibility(View.GONE);
			ocultarMenu();
			// The list fragment is pushed onto the back stack with flip animations, so that the
			// map branch can restore the map with popBackStack.
			getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.container, new ListaEntidades()).addToBackStack(null).commit();
			// commit() is asynchronous, so the pager setup is posted to run after it;
			// findViewById(R.id.pager) relies on that view being present by then.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Create the adapter that will return a fragment for each of the
					// primary sections of the activity.
					mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
					// Set up the ViewPager with the sections adapter.
					mViewPager = (ViewPager) findViewById(R.id.pager);
					PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
					mPagerTabStrip.setTextColor(Color.parseColor("#5a5a5a"));
					mPagerTabStrip.setTabIndicatorColorResource(R.color.verde_unidogs);
					mViewPager.setAdapter(mSectionsPagerAdapter);
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int arg0) {
							
							// Se actualiza el tipo de contenido según la página actual
							final int lastTipo = mViewPager.getCurrentItem();
							tipoContenido = lastTipo;
							
							switch (arg0) {
							case 0:
								trackerGoogleAnalytics("Muro", "Notificaciones");
								// The list wraps its adapter in a HeaderViewListAdapter, so the
								// real adapter is unwrapped and stored statically. It then
								// receives ultimaNot, the id last recorded as seen.
								adapterNot = (NotificacionesAdapter)((HeaderViewListAdapter) ((PullToRefreshListView)fragmentNotificaciones.getView().findViewById(R.id.listaEntidades)).getAdapter()).getWrappedAdapter();
								adapterNot.setNotificacionesNoLeidas(ultimaNot);
								break;
							case 1:
								trackerGoogleAnalytics("Muro", "Alertas");
								// Alerts, news and events refresh their lists only once the
								// matching fragment has been set.
								if (fragmentAlertas != null) {
									((EntidadesAdapter)((HeaderViewListAdapter) ((PullToRefreshListView)fragmentAlertas.getView().findViewById(R.id.listaEntidades)).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
								}
								break;
							case 2:
								if (fragmentNovedades != null) {
									
									trackerGoogleAnalytics("Muro", "Novedades");	
									((EntidadesAdapter)((HeaderViewListAdapter) ((PullToRefreshListView)fragmentNovedades.getView().findViewById(R.id.listaEntidades)).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
								}
								break;
							case 3:
								if (fragmentEventos!=null) {
									
									trackerGoogleAnalytics("Muro", "Eventos");	
									((EntidadesAdapter)((HeaderViewListAdapter) ((PullToRefreshListView)fragmentEventos.getView().findViewById(R.id.listaEntidades)).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
								}
								break;
							case 4:
								trackerGoogleAnalytics("Muro", "Servicios");
								break;
							case 5:
								trackerGoogleAnalytics("Muro", "Protectoras");
								break;
							}
							
									
								
								// Leaving page 0 while new notifications are flagged hides the
								// bottom badge and clears both flags. For example, the user is on
								// page 0 with new items, swipes to page 1, and both flags become
								// false. Arriving on page 0 only sets pageNotificacionesSel.
								if (arg0!=0)
								{
									if (notificacionesNuevas && pageNotificacionesSel) 
									{ ((TextView)findViewById(R.id.notificaciones_muro_bottom)).setVisibility(View.INVISIBLE);
									  notificacionesNuevas = false;
							  	      pageNotificacionesSel = false;
									}
									else
										pageNotificacionesSel = false;
									
								}
								else	
									pageNotificacionesSel = true;
								
								if (adapterNot!=null)
								{
									// On page 0 with nothing pending, every notification is marked
									// read. The id of the first cached notification is then saved
									// in ultimaNot, which later seeds setNotificacionesNoLeidas.
									if (pageNotificacionesSel && !notificacionesNuevas)
									{
										adapterNot.setNotificacionesLeidas();
										if (Unidogs.getInstance().getNotificacionesCache()!=null &&
												Unidogs.getInstance().getNotificacionesCache().size()>0)
											ultimaNot = ((Notificacion) Unidogs.getInstance().getNotificacionesCache().get(0)).getId();
									}
								}
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							// arg0 is the position being scrolled from, so the bottom menu
							// highlight follows the drag and does not wait for the page to settle.
							switch (arg0) {
							case 0:
								desmarcarBotonesMenuBottom();
								ImageView ibBoton = (ImageView) findViewById(R.id.mNotificaciones);
								ibBoton.setSelected(true);
								break;
							case 1:
								desmarcarBotonesMenuBottom();
								ibBoton = (ImageView) findViewById(R.id.mAlertas);
								ibBoton.setSelected(true);
								break;
							case 2:
								desmarcarBotonesMenuBottom();
								ibBoton = (ImageView) findViewById(R.id.mNovedades);
								ibBoton.setSelected(true);
								break;
							case 3:
								desmarcarBotonesMenuBottom();
								ibBoton = (ImageView) findViewById(R.id.mEventos);
								ibBoton.setSelected(true);
								break;
							case 4:
								desmarcarBotonesMenuBottom();
								ibBoton = (ImageView) findViewById(R.id.mServicios);
								ibBoton.setSelected(true);
								break;
							case 5:
								desmarcarBotonesMenuBottom();
								ibBoton = (ImageView) findViewById(R.id.mProtectoras);
								ibBoton.setSelected(true);
								break;
							}
							
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
							
						}
					});
					// For a push, the page is selected 100 ms later than the pager setup;
					// otherwise it is selected at once.
					if (fromPush) {
						Handler h = new Handler();
						h.postDelayed(new Runnable(){
							@Override
							public void run() {
								mViewPager.setCurrentItem(page);
							}
						}, 100);
					} else {
						mViewPager.setCurrentItem(page);
					}
					// When fromPush is true, the delayed setCurrentItem runs after this reset, so
					// onPageSelected can overwrite the value again.
					tipoContenido=0;
				}
			}, 1);
		}
	}
	/**
	 * The menu is closed before the search screen opens, and request code 101 identifies the
	 * result when it comes back.
	 */
	public void buscarClick(View v)
	{
		
		if (menuDesplegado) desplegarOcultarMenu();
		Intent buscar = new Intent(this, Buscar.class);
		startActivityForResult(buscar, 101);
	}

	/**
	 * Value 1 is both the alerts page index and the content type used on the map.
	 */
	public void alertasClick(View v) 
	{
		trackerGoogleAnalytics("Mapa", "Alertas");
		if (menuDesplegado) desplegarOcultarMenu();

		tipoContenido = 1;
		if (vistaLista) {
			mViewPager.setCurrentItem(tipoContenido);
			hacerZoomSegunUsuario(false);
		}  else if (mMap != null) {

			// The search radius is the Vincenty distance from the far-left visible corner to the
			// camera target, so the request covers the area currently on screen.
			double distanciaKilometros = Distancia.distVincenty(mMap.getProjection().getVisibleRegion().farLeft.latitude, mMap.getProjection().getVisibleRegion().farLeft.longitude, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
			unidogs.getEntidadesMapas("alerts",mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, distanciaKilometros);
			findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
			findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			// isSelected is read before desmarcarBotonesMenu clears the selection. Tapping the
			// button that is already selected therefore zooms out to country level, and any other
			// tap zooms by user type.
			hacerZoomSegunUsuario(findViewById(R.id.alertas).isSelected());
		}
		desmarcarBotonesMenu();
		ImageView ibBoton = (ImageView) findViewById(R.id.alertas);
		ibBoton.setSelected(true);
	}
	/**
	 * Counts from 1 to 9 get their own drawable. Every other value, including 0 and negative
	 * numbers, gets notificacion_mas9; for example, 12 or 0 both give mas9.
	 */
	public Integer getImagenCirculoNumero(int numeroNotificaciones) {
		Integer circuloSelBmp;
		circuloSelBmp=numeroNotificaciones==1?R.drawable.notificacion_1:numeroNotificaciones==2?R.drawable.notificacion_2:numeroNotificaciones==3?R.drawable.notificacion_3:numeroNotificaciones==4?R.drawable.notificacion_4:numeroNotificaciones==5?R.drawable.notificacion_5:numeroNotificaciones==6?R.drawable.notificacion_6:numeroNotificaciones==7?R.drawable.notificacion_7:numeroNotificaciones==8?R.drawable.notificacion_8:numeroNotificaciones==9?R.drawable.notificacion_9:R.drawable.notificacion_mas9;
		return circuloSelBmp;
	}
	public void novedadesClick(View v) {
		
		trackerGoogleAnalytics("Mapa", "Novedades");
		if (menuDesplegado) desplegarOcultarMenu();


		tipoContenido=2;
		if (vistaLista) {
			mViewPager.setCurrentItem(tipoContenido);
			hacerZoomSegunUsuario(false);
		}  else if (mMap != null) {

			double distanciaKilometros = Distancia.distVincenty(mMap.getProjection().getVisibleRegion().farLeft.latitude, mMap.getProjection().getVisibleRegion().farLeft.longitude, mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
			unidogs.getEntidadesMapas("news",mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, distanciaKilometros);
			findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
			findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
			hacerZoomSegunUsuario(findViewById(R.id.novedades).isSelected());
		}
		desmarcarBotonesMenu();
		ImageView ibBoton = (ImageView) findViewById(R.id.novedades);
		ibBoton.setSelected(true);
	}
	
	/**
	 * The zoom level depends on the user type: 14 for user, 13 for company and 10 for shelter. Any
	 * other type string leaves the camera where it is. A null argument would throw on unboxing.
	 */
	public void hacerZoomSegunUsuario(Boolean isSelected) {
		if (Unidogs.misDatos().getTipoUsuario().equals("user")) {
			if (isSelected)zoomPais();
			else zoomSegunUser(14);
		} else if (Unidogs.misDatos().getTipoUsuario().equals("company")) {
			if (isSelected)zoomPais();
			else zoomSegunUser(13);
		} else if (Unidogs.misDatos().getTipoUsuario().equals("shelter")) {
			if (isSelected)zoomPais();
			else zoomSegunUser(10);
		}
	}

	/**
	 * The camera is centred on the user's stored position. mMap must be non-null, because there is
	 * no check here.
	 */
	public void zoomSegunUser(int zoom) {
		CameraPosition camPos = new CameraPosition.Builder()
		.target(new LatLng(Unidogs.misDatos().getLatitud(), Unidogs.misDatos().getLongitud()))
		.zoom(zoom)         
		.tilt(90)
		.build();

		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				// Si aún no se ha configurado ningún filtro se muestra el diálogo de filtros
				if (filtrosAlertas == null && filtrosEventos == null && filtrosNovedades == null && filtrosProtectoras == null && filtrosServicios == null) {
					filtrarDialogo(null);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Zooms to level 5 over 600 ms. There is no callback, so unlike zoomSegunUser it never opens
	 * the filter dialog.
	 */
	public void zoomPais() {
		CameraPosition camPos = new CameraPosition.Builder()
		.target(new LatLng(Unidogs.misDatos().getLatitud(), Unidogs.misDatos().getLongitud()))
		.zoom(5)         
		.tilt(90)
		.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos),600, null);
	}
	/**
	 * Dibuja un círculo alrededor de la posición del usuario con un radio según su tipo
	 */
	public void dibujarCirculoSegunUsuario() {
		// Radii are in metres: 1500 for user, 2500 for company and 15000 for shelter. Each call
		// adds a new circle without removing earlier ones, and an unknown type draws nothing.
		if (Unidogs.misDatos().getTipoUsuario().equals("user"))	{	
			mMap.addCircle(new CircleOptions()
			.center(new LatLng(Unidogs.misDatos().getLatitud(), Unidogs.misDatos().getLongitud()))
			.radius(1500)
			.strokeColor(Color.parseColor("#33333333"))
			.fillColor(Color.parseColor("#11333333"))
			.strokeWidth(5));
		}
		else if (Unidogs.misDatos().getTipoUsuario().equals("company")) {	
			mMap.addCircle(new CircleOptions()
			.center(new LatLng(Unidogs.misDatos().getLatitud(), Unidogs.misDatos().getLongitud()))
			.radius(2500)
			.strokeColor(Color.parseColor("#33333333"))
			.fillColor(Color.parseColor("#11333333"))
			.strokeWidth(5));
		}
		else if (Unidogs.misDatos().getTipoUsuario().equals("shelter")) {	
			mMap.addCircle(new CircleOptions()
			.center(new LatLng(Unidogs.misDatos().getLatitud(), Unidogs.misDatos().getLongitud()))
			.radius(15000)
			.strokeColor(Color.parseColor("#33333333"))
			.fillColor(Color.parseColor("#11333333"))
			.strokeWidth(5));
		}
	}
}
