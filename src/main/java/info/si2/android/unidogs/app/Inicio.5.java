/*
 * Takes every finished request from the Unidogs client and routes it by its result code to the
 * screen that needs it. In list mode it refreshes the adapter of the list on the current ViewPager
 * page. In map mode it rebuilds the cluster manager's markers, filtered by the user's selection.
 * Other codes open dialogs or update the notification badges. Fields shared with the rest of the
 * activity decide which branch acts: vistaLista, the five FiltroDialogo filters, the page
 * fragments and the loading flags, which are reset here so the scroll listener can ask for more.
 * After any branch, a map load that left no markers zooms the camera out one step, and both
 * progress bars are always hidden.
 */
package info.si2.android.unidogs.app;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.EntidadCaducada;
import info.si2.android.unidogs.apiclient.EntidadProxima;
import info.si2.android.unidogs.apiclient.EntidadRenovable;
import info.si2.android.unidogs.apiclient.Notificacion;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.TipoEntidad;
import info.si2.android.unidogs.apiclient.TipoServicio;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The activity is its own listener for list scrolling, camera changes, cluster clicks and API
 * results, so all of those callbacks read and write the same fields declared below.
 */
public class Inicio extends FragmentActivity implements
		OnMyDataChange,
		AbsListView.OnScrollListener,
		GoogleMap.OnCameraChangeListener,
		ServiciosDialogWrapper,
		OnUnidogsResult,
		ClusterManager.OnClusterClickListener<EntidadMapa>,
		ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {


	/**
	 * Compared in result 32 with the id of the first cached notification, and a difference counts
	 * as new notifications. It is static, so it outlives any one activity instance, and this
	 * method only reads it. It starts at 0, and nuevaNot also defaults to 0 when the cache is
	 * empty, so an empty cache with ultimaNot at 0 reports nothing new.
	 */
	private static int ultimaNot = 0;

	//Layout que contiene la lista de entidades y la búsqueda:
	public Fragment fragmentAlertas;
	/**
	 * The result handler reaches each list through getView() on these fragments, so a fragment's
	 * view must exist when a list result for its page arrives. The page index maps to fragments as
	 * 0 notifications, 1 alerts, 2 news, 3 events, 4 services, 5 protectoras.
	 */
	public Fragment fragmentEventos;
	public Fragment fragmentNovedades;
	public Fragment fragmentServicios;
	public Fragment fragmentProtectoras;
	public Fragment fragmentNotificaciones;


	/**
	 * Map-mode results clear and refill it, and its marker count decides whether the camera zooms
	 * out after a load.
	 */
	ClusterManager<EntidadMapa> mClusterManager;
	GoogleMap mMap; //Mapa
	/**
	 * Obtained in a field initializer, so it runs with the activity passed in before any lifecycle
	 * callback.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	/**
	 * True while the lists are shown and false while the map is shown. List results that arrive in
	 * map mode, and map results that arrive in list mode, change nothing except hiding the
	 * progress bars.
	 */
	private boolean vistaLista = false;
	
	/**
	 * Set to true by result 32 whenever the cached head id differs from ultimaNot; nothing in this
	 * method sets it back to false.
	 */
	private boolean notificacionesNuevas = false;
	
	// Slidding panel
	ViewPager mViewPager = null;

	/** Conjuntos de filtros del usuario */
	private FiltroDialogo filtrosAlertas = null;
	/**
	 * Each filter stays null until the user picks from its dialog. While it is null, the matching
	 * map branch falls back to every child type of that category.
	 */
	private FiltroDialogo filtrosNovedades = null;
	private FiltroDialogo filtrosEventos = null;
	private FiltroDialogo filtrosServicios = null;
	private FiltroDialogo filtrosProtectoras = null;

	// Control para cargar nuevos entidades cuando se llega al final de la lista
	private boolean addingProducts = false;
    /**
     * Cleared when result 31 arrives, whatever the view mode, so a dropped page of notifications
     * does not block the next request. addingProducts is cleared only in the list branch of result
     * 4.
     */
    private boolean addingNotifications = false;
    
    /**
     * Replaced by the count list of result 30 each time that result succeeds.
     */
    private ArrayList<Integer> infoEntidadesPendientes;  //3 enteros, tipos alertas, eventos, novedades

	// Cuando conexiones se completan
	@Override
	public void onUnidogsRequestResult(Pair<info.si2.android.unidogs.apiclient.Result, ArrayList> result) {
		String tipoEntidades;
		int posicion = 0;
		ListView listViewActual;
	
		// Each case checks isError() itself and shows the server message as a toast. Cases 20 to
		// 22, 31 and 32 skip that check and use the payload directly.
		switch (result.first.getResultFrom()) {
			case 4: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {

					// Result 4 is a list load and only acts while lists are visible.
					tipoEntidades = getTipoEntidadesActual();
					if (vistaLista) {
						((ListView) findViewById(R.id.listaEntidades)).setOnScrollListener(this);

						// Pages 1 to 3 are PullToRefreshListViews whose adapter is wrapped in a
						// HeaderViewListAdapter, so the EntidadesAdapter has to be unwrapped.
						// Pages 4 and 5 are plain ListViews whose adapter is used directly.
						switch ((posicion = mViewPager.getCurrentItem())) {
							case 1:{

								listViewActual = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								// Pages 1, 2, 4 and 5 only notify, so their new rows must already
								// be in the adapter's backing data. Page 3 instead appends
								// result.second after filtering it with getTipoEntidadesActual().
								adapter.notifyDataSetChanged();
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								// Reattaching the scroll listener and clearing addingProducts lets
								// reaching the end of this list start the next load again.
								listViewActual.setOnScrollListener(this);
								addingProducts = false;
								break;
							}
							case 2: {
								listViewActual = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.notifyDataSetChanged();
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								listViewActual.setOnScrollListener(this);
								addingProducts = false;
								break;
							}
							case 3: {
								listViewActual = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listViewActual.getAdapter();
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.addAll(Entidad.filtrarTipoEntidad(result.second, tipoEntidades));
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								listViewActual.setOnScrollListener(this);
								addingProducts = false;
								break;
							}
							case 4: {
								listViewActual = (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.notifyDataSetChanged();
								listViewActual.setOnScrollListener(this);
								addingProducts = false;
								break;
							}
							case 5: {
								listViewActual = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.notifyDataSetChanged();
								listViewActual.setOnScrollListener(this);
								addingProducts = false;
								break;
							}
						}
					}
				}
				break;
			}
			// Results 21, 22 and 20 refresh pages 2, 3 and 1 respectively, and end that page's
			// pull-to-refresh spinner. If the user has swiped to another page meanwhile, nothing
			// is refreshed and the spinner is not stopped here.
			case 21: {
				if (vistaLista) {

					tipoEntidades = getTipoEntidadesActual();
					posicion = mViewPager.getCurrentItem();
					if (posicion == 2){
						listViewActual = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
						HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
						EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
						adapter.notifyDataSetChanged();
						((PullToRefreshListView) listViewActual).onRefreshComplete();
					}
				}
				break;
			}
			case 22: {
				if (vistaLista) {

					tipoEntidades = getTipoEntidadesActual();
					posicion = mViewPager.getCurrentItem();
					if (posicion == 3){
						listViewActual = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
						HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
						EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
						adapter.notifyDataSetChanged();
						((PullToRefreshListView) listViewActual).onRefreshComplete();
					}
				}
				break;
			}
			case 20: {
				if (vistaLista) {

					tipoEntidades = getTipoEntidadesActual();
					posicion = mViewPager.getCurrentItem();
					if (posicion == 1){
						listViewActual = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
						HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
						EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
						adapter.notifyDataSetChanged();
						((PullToRefreshListView) listViewActual).onRefreshComplete();
					}
				}
				break;
			}
			// Map results 15 to 19 share one pattern: take the selected type ids from the page's
			// filter dialog, or all child types when there is no filter, then rebuild the markers.
			// For example, with filtrosAlertas still null, result 15 passes
			// TipoEntidad.getAllChildren("alerts") as the selection.
			case 15:{
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
						Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (!vistaLista) {
					ArrayList<Integer> filtrosSeleccionados = new ArrayList<>();
					if (filtrosAlertas != null){
						filtrosSeleccionados = filtrosAlertas.getSelected();
					}
					else {
						filtrosSeleccionados = TipoEntidad.getAllChildren("alerts");
					}
					// Clearing first keeps markers from an earlier category or viewport off the
					// map, and cluster() is needed for the new items to be drawn.
					mClusterManager.clearItems();
					Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "alerts",filtrosSeleccionados);
					mClusterManager.addItems(entidadesMapa);
					mClusterManager.cluster();
				}
				break;
			}
			case 16:{
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (!vistaLista) {
					ArrayList<Integer> filtrosSeleccionados = new ArrayList<>();
					if (filtrosEventos != null){
						filtrosSeleccionados = filtrosEventos.getSelected();
					}
					else {
						filtrosSeleccionados = TipoEntidad.getAllChildren("events");
					}
					mClusterManager.clearItems();
					Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "events",filtrosSeleccionados);
					mClusterManager.addItems(entidadesMapa);
					mClusterManager.cluster();
				}
				break;
			}
			case 17:{
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (!vistaLista) {
					ArrayList<Integer> filtrosSeleccionados = new ArrayList<>();
					if (filtrosNovedades != null){
						filtrosSeleccionados = filtrosNovedades.getSelected();
					}
					else {
						filtrosSeleccionados = TipoEntidad.getAllChildren("news");
					}
					mClusterManager.clearItems();
					Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "news",filtrosSeleccionados);
					mClusterManager.addItems(entidadesMapa);
					mClusterManager.cluster();
				}
				break;
			}
			case 19:{
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (!vistaLista) {
					ArrayList<Integer> filtrosSeleccionados = new ArrayList<>();
					if (filtrosServicios != null){
						filtrosSeleccionados = filtrosServicios.getSelected();
					}
					else {
						filtrosSeleccionados = TipoServicio.getAllChildren();
					}
					mClusterManager.clearItems();
					// Services are converted under the "services" key, and protectoras under
					// "ubications". Both fall back to TipoServicio.getAllChildren() when no filter
					// has been chosen.
					Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "services", filtrosSeleccionados);
					mClusterManager.addItems(entidadesMapa);
					mClusterManager.cluster();
				}
				break;
			}
			case 18:{
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (!vistaLista) {
					ArrayList<Integer> filtrosSeleccionados = new ArrayList<>();
					if (filtrosProtectoras != null){
						filtrosSeleccionados = filtrosProtectoras.getSelected();
					}
					else {
						filtrosSeleccionados = TipoServicio.getAllChildren();
					}
					mClusterManager.clearItems();
					Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "ubications", filtrosSeleccionados);
					mClusterManager.addItems(entidadesMapa);
					mClusterManager.cluster();
				}
				break;
			}

			case 28: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}else{
					/* Sin filtros se muestran todos las ubicaciones */
					if (!vistaLista) {
						mClusterManager.clearItems();
						// The null selection here is how the unfiltered case reaches
						// toEntidadMapaCollection. Result 28 is also left out of the zoom-out
						// check at the end.
						Collection<EntidadMapa> entidadesMapa = EntidadMapa.toEntidadMapaCollection(result.second, "ubications", null);
						mClusterManager.addItems(entidadesMapa);
						mClusterManager.cluster();
					}
				}
				break;
			}

			// Result 14 carries a single updated entity at index 0, which replaces its entry in
			// the adapter of the current page through cambiarEntidad. It assumes the list holds at
			// least one element.
			case 14: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {
					Entidad entidadSeguir = (Entidad) result.second.get(0);
					if (vistaLista) {
						((ListView) findViewById(R.id.listaEntidades)).setOnScrollListener(this);

						posicion = mViewPager.getCurrentItem();
						listViewActual = null;
						// listViewActual is only assigned for pages 1 to 5, and the invalidate()
						// after the switch relies on one of them matching.
						switch (posicion) {
							case 1:{

								listViewActual = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.cambiarEntidad(entidadSeguir);
								adapter.notifyDataSetChanged();
								break;
							}
							case 2: {
								listViewActual = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.cambiarEntidad(entidadSeguir);
								adapter.notifyDataSetChanged();
								break;
							}
							case 3: {
								listViewActual = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.cambiarEntidad(entidadSeguir);
								adapter.notifyDataSetChanged();
								break;
							}
							case 4: {
								listViewActual = (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.cambiarEntidad(entidadSeguir);
								adapter.notifyDataSetChanged();
								break;
							}
							case 5: {
								listViewActual = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.cambiarEntidad(entidadSeguir);
								adapter.notifyDataSetChanged();
								break;
							}
						}

						listViewActual.invalidate();
					}
				}
				break;
			}


			// Result 29 may hold several entities, and each gets its own dialog chosen by its
			// runtime subtype, so several dialogs can stack. Entities of any other subtype get no
			// dialog.
			case 29: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<Entidad> entidades = result.second;


					for (int i = 0; i < entidades.size(); i++) {
						if (entidades.get(i) instanceof EntidadRenovable) {
							// EntidadRenovable uses the two-argument factory with 5,
							// EntidadProxima uses DialogoAceptar with 2, and EntidadCaducada uses
							// the one-argument EliminarEntidadDialogo factory.
							EliminarEntidadDialogo dialogo = EliminarEntidadDialogo.newInstance(entidades.get(i),5);
							dialogo.show(getFragmentManager(), "Diálogo caduca");
						} else if (entidades.get(i) instanceof EntidadProxima) {
							DialogoAceptar dialogo = DialogoAceptar.newInstance(2, entidades.get(i));
							dialogo.show(getFragmentManager(), "Diálogo próximo");
						} else if (entidades.get(i) instanceof EntidadCaducada) {
							EliminarEntidadDialogo dialogo = EliminarEntidadDialogo.newInstance(entidades.get(i));
							dialogo.show(getFragmentManager(), "Diálogo caducado");
						}
					}
				}
				break;
			}

			case 30: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {
					// The payload holds three Integer counts in the order alerts, events, news.
					// For example, [2, 0, 3] sets the bell to "5", shows "2" on both alert badges,
					// hides both event badges and shows "3" on both news badges. A total of 0
					// hides the bell.
					int sumaAlertasEventos = (Integer) result.second.get(0) + (Integer) result.second.get(1);
					if (sumaAlertasEventos + (Integer) result.second.get(2) == 0) {
						((TextView) findViewById(R.id.notificaciones_campana)).setVisibility(View.INVISIBLE);
					} else {
						TextView campana = ((TextView) findViewById(R.id.notificaciones_campana));
						int sumaAlertasEventosCampana = (Integer) result.second.get(0) + (Integer) result.second.get(1);
						campana.setText(String.valueOf((Integer) result.second.get(2) + sumaAlertasEventosCampana));
					}

					// Each count drives a pair of views, and both are hidden at zero and shown
					// with the count otherwise.
					if ((Integer) result.second.get(0) == 0) {
						findViewById(R.id.notificaciones_alertas).setVisibility(View.INVISIBLE);
						findViewById(R.id.mNotificacionesAlertas).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.notificaciones_alertas).setVisibility(View.VISIBLE);
						findViewById(R.id.mNotificacionesAlertas).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.notificaciones_alertas)).setText(String.valueOf((Integer) result.second.get(0)));
						((TextView) findViewById(R.id.mNotificacionesAlertas)).setText(String.valueOf((Integer) result.second.get(0)));
					}

					if ((Integer) result.second.get(1) == 0) {
						findViewById(R.id.notificaciones_eventos).setVisibility(View.INVISIBLE);
						findViewById(R.id.mNotificacionesEventos).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.notificaciones_eventos).setVisibility(View.VISIBLE);
						findViewById(R.id.mNotificacionesEventos).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.notificaciones_eventos)).setText(String.valueOf((Integer) result.second.get(1)));
						((TextView) findViewById(R.id.mNotificacionesEventos)).setText(String.valueOf((Integer) result.second.get(1)));
					}

					if ((Integer) result.second.get(2) == 0) {
						findViewById(R.id.notificaciones_novedades).setVisibility(View.INVISIBLE);
						findViewById(R.id.mNotificacionesNovedades).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.notificaciones_novedades).setVisibility(View.VISIBLE);
						findViewById(R.id.mNotificacionesNovedades).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.notificaciones_novedades)).setText(String.valueOf((Integer) result.second.get(2)));
						((TextView) findViewById(R.id.mNotificacionesNovedades)).setText(String.valueOf((Integer) result.second.get(2)));
					}
					infoEntidadesPendientes = result.second;

				}
				break;
			}

			//Notificaciones recibidas del servidor
			case 31: {
				// Result 31 appends a page of notifications to the wall adapter, but only while
				// the wall (page 0) is visible in list mode.
				if (vistaLista) {

					posicion = mViewPager.getCurrentItem();
					if (posicion == 0) {
						listViewActual = (PullToRefreshListView) fragmentNotificaciones.getView().findViewById(R.id.listaEntidades);
						HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
						NotificacionesAdapter adapter = (NotificacionesAdapter) headerAdapter.getWrappedAdapter();
						adapter.notifyDataSetChanged();

						ArrayList<Notificacion> listaNotificaciones = result.second;
						adapter.addAll(listaNotificaciones);

					}
				}
			addingNotifications = false;
            break;
		}

			// Cuando vuelve un GET_ALL_NOTIFICATIONS de periodic para comprobar nuevas noticias
			case 32: {
				// nuevaNot stays 0 when the cache is empty. For example, with ultimaNot at 0 and a
				// cached head id of 57, the ids differ, so new notifications are flagged.
				int nuevaNot = 0;

				ArrayList<Notificacion> listaNotificaciones = result.second;

				//Si estoy en mi muro:
				if (vistaLista) {

					posicion = mViewPager.getCurrentItem();
					if (posicion == 0) {
						listViewActual = (PullToRefreshListView) fragmentNotificaciones.getView().findViewById(R.id.listaEntidades);
						HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
						NotificacionesAdapter adapter = (NotificacionesAdapter) headerAdapter.getWrappedAdapter();

						// The size is read through the field and the head element through
						// Unidogs.getInstance(). A non-empty cache is required before get(0).
						if(unidogs.getNotificacionesCache().size()!=0){
							nuevaNot = ((Notificacion) Unidogs.getInstance().getNotificacionesCache().get(0)).getId();
						}
						//Si hay nuevas notificaciones
						if (ultimaNot != nuevaNot) {

							// On the wall, the adapter's contents are replaced with the full
							// returned list, and ultimaNot is passed to setNotificacionesNoLeidas
							// as the boundary for unread rows.
							adapter.clear();
							adapter.addAll(listaNotificaciones);
							adapter.setNotificacionesNoLeidas(ultimaNot);

							Toast.makeText(this, "Nuevas notificaciones", Toast.LENGTH_SHORT).show();
							findViewById(R.id.notificaciones_muro_bottom).setVisibility(View.VISIBLE);
							notificacionesNuevas = true;

							listViewActual.smoothScrollBy(0, 0);
						}
						((PullToRefreshListView) listViewActual).onRefreshComplete();
						
					}	else {
						// On any other list page, only the bottom badge is shown and the list is
						// left as it is.
						if(unidogs.getNotificacionesCache().size()!=0){
							nuevaNot = ((Notificacion) Unidogs.getInstance().getNotificacionesCache().get(0)).getId();
						}
						if (ultimaNot != nuevaNot) {
							findViewById(R.id.notificaciones_muro_bottom).setVisibility(View.VISIBLE);
							notificacionesNuevas = true;						
						}

					}
					

				} else {
					// In map mode, both the map badge and the bottom badge are shown.
					if(unidogs.getNotificacionesCache().size()!=0){
						nuevaNot = ((Notificacion) Unidogs.getInstance().getNotificacionesCache().get(0)).getId();

					}
					if (ultimaNot != nuevaNot) {
						findViewById(R.id.notificaciones_muro).setVisibility(View.VISIBLE);
						findViewById(R.id.notificaciones_muro_bottom).setVisibility(View.VISIBLE);
						notificacionesNuevas = true;
						
					}

				}
                break;
        }
        // Result 38 only reports the outcome of a renewal as a toast.
        case 38: {
            if (result.first.isError()) {
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "Acción renovada con éxito", Toast.LENGTH_SHORT).show();
			}
            break;
        }
        default:
            break;
		}

		// Si no hay marcadores visibles en el mapa se aleja la cámara
		if (result.first.getResultFrom() == 15 || result.first.getResultFrom() == 16 || result.first.getResultFrom() == 17
				|| result.first.getResultFrom() == 19 || result.first.getResultFrom() == 18) {
			// Zoom is lowered by one step about the current target over 400 ms, and only while
			// zoom is above 2. For example, zoom 5 with no markers animates to 4, and each later
			// empty map result can step it out again until the bound stops it.
			if (mClusterManager.getMarkerCollection().getMarkers().size() == 0 && mMap.getCameraPosition().zoom > 2 ){
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom - 1), 400, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {

					}

					@Override
					public void onCancel() {

					}
				});
			}
		}

		// Runs after every result, including errors and unknown codes, so the spinners never stay
		// visible once a request has returned.
		findViewById(R.id.pbGetEntidades).setVisibility(View.GONE);
		findViewById(R.id.pbGetEntidades2).setVisibility(View.GONE);
	}
	


}
