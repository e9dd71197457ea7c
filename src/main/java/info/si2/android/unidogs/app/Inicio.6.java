/*
 * Main screen activity that shows map entities of the selected content type (alerts, news, events,
 * services, shelters) as clustered markers, and switches to paged lists and a notification list.
 * Camera moves call onCameraChange, which asks the Unidogs client for entities within the visible
 * radius; scrolling to the end of a list asks for the next page of ten. Cluster and marker clicks
 * temporarily give camera events to the ClusterManager and hand them back to the activity when
 * their animation or image load ends. The shared fields tipoContenido, vistaLista, menuDesplegado
 * and the adding* flags decide which list, icon and request each callback uses.
 */
package info.si2.android.unidogs.app;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import info.si2.android.unidogs.apiclient.Notificacion;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.Distancia;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;

public class Inicio extends FragmentActivity implements OnMyDataChange,
AbsListView.OnScrollListener, GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper, OnUnidogsResult, 
ClusterManager.OnClusterClickListener<EntidadMapa>, ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
ClusterManager.OnClusterItemClickListener<EntidadMapa>, ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa>{

	/**
	 * Id of the newest notification the user has seen, taken from the head of the cached
	 * notification list when the notification page is left; static, so it outlives this activity
	 * instance.
	 */
	private static int ultimaNot = 0;
	private static NotificacionesAdapter adapterNot = null;
	GoogleMap mMap;
	ClusterManager<EntidadMapa> mClusterManager;
	EntidadRenderer mEntidadRenderer;
	/**
	 * While true, onCameraChange skips the entity request and leaves both loading spinners as they
	 * are.
	 */
	private boolean noRefrescarEntidadesMapa = false;
	Unidogs unidogs = Unidogs.getInstance(this);
	private boolean menuDesplegado = false;
	private boolean vistaLista = false; // false=mapa, true=lista
	private boolean notificacionesNuevas = false;
	
	public Fragment fragmentAlertas, fragmentNovedades, fragmentProtectoras, fragmentServicios, fragmentNotificaciones;
	ViewPager mViewPager = null;
	private FiltroDialogo filtrosAlertas = null, filtrosNovedades = null, 
			filtrosEventos = null, filtrosServicios = null, filtrosProtectoras = null;
	private Handler handler;
	
	private boolean doubleBackToExitPressedOnce = false;
	
	// 1->Alertas, 2->Noticias, 3->Eventos, 4->Servicios, 5->Protectoras
	private int tipoContenido = 1;
	
	
	/**
	 * Back in map view first closes the open menu; otherwise a first press only shows a toast and
	 * arms exit for 2000 ms, and a second press inside that window finishes the activity. Back in
	 * list view returns to the map instead of leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !vistaLista) {
			if (menuDesplegado)
				desplegarOcultarMenu();
			else
				if (doubleBackToExitPressedOnce) {
		            super.onBackPressed();
				} else {
				    // The flag is cleared by a delayed runnable, so a press at 2.5 s after the
				    // first one starts the cycle again rather than exiting.
				    this.doubleBackToExitPressedOnce = true;
				    Toast.makeText(this, R.string.salir_twice_titulo, Toast.LENGTH_SHORT).show();
				    new Handler().postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            doubleBackToExitPressedOnce = false;                       
				        }
				    }, 2000); 
				}
			return true;
		}
		else
			if (vistaLista) {
				// Page 0 of the pager is the notification list; leaving it marks every
				// notification read and records the newest id, so badges only reappear for later
				// ones.
				if (mViewPager.getCurrentItem() == 0) {
					((TextView)findViewById(R.id.notificaciones_muro)).setVisibility(View.INVISIBLE);
					((TextView)findViewById(R.id.notificaciones_muro_bottom)).setVisibility(View.INVISIBLE);
					adapterNot.setNotificacionesLeidas();
					
					if (Unidogs.getInstance().getNotificacionesCache() != null && Unidogs.getInstance().getNotificacionesCache().size() > 0)
						ultimaNot = ((Notificacion) Unidogs.getInstance().getNotificacionesCache().get(0)).getId();
					notificacionesNuevas = false;
				}
				// When the user was not on page 0, pending new notifications keep the top badge
				// visible after returning to the map.
				if (notificacionesNuevas)
					((TextView)findViewById(R.id.notificaciones_muro)).setVisibility(View.VISIBLE);
				cambiarVistaMapa(0, false);
				return true;
			} else
				return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opening an entity also marks it read, both on the local object and through unidogs, then
	 * swaps its marker to the read icon for the current content type and re-clusters so the
	 * renderer picks up the change.
	 */
	@Override
	public void onClusterItemInfoWindowClick(EntidadMapa item) {
		
		// Locations and services open the profile screen; every other entity type opens the event
		// detail screen. Both receive the same id and type extras.
		if (item.getEntidad().getTipoEntidad().getTipoEntidad().equals("ubications") ||
				item.getEntidad().getTipoEntidad().getTipoEntidad().equals("services")) {
			Intent perfil = new Intent(getBaseContext(), Perfil.class);
			perfil.putExtra("id", item.getEntidad().getId());
			perfil.putExtra("tipo", item.getEntidad().getTipoEntidad().getTipoEntidad());
			startActivity(perfil);
		} else {
			Intent detalleEvento = new Intent(getBaseContext(), DetalleEvento.class);
			detalleEvento.putExtra("id", item.getEntidad().getId());
			detalleEvento.putExtra("tipo", item.getEntidad().getTipoEntidad().getTipoEntidad());
			startActivity(detalleEvento);
		}
		
		item.getEntidad().setLeido(true);
		unidogs.setLeida(item.getEntidad().getId(), tipoContenido);
		
		if (tipoContenido == 4) {
			mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_servicio));
		} else if (tipoContenido == 5) {
			mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_protectora));
		} else if (tipoContenido == 3) {
			// For events the read icon depends on getEnteroMarker: 0 gives the red icon, 1 to 7
			// their numbered icons, 8 to 30 one shared icon and above 30 another; a negative value
			// leaves the icon unchanged.
			if (item.getEntidad().getEnteroMarker() ==0)	
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==1)	
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num01_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==2)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num02_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==3)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num03_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==4)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num04_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==5)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num05_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==6)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num06_nodot)); 
			else if (item.getEntidad().getEnteroMarker() ==7)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num07_nodot));
			else if (item.getEntidad().getEnteroMarker() >7 && item.getEntidad().getEnteroMarker() <=30)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num_mas07_nodot));
			else if (item.getEntidad().getEnteroMarker() >30)
				mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_num_mas30_nodot));
		} else mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_leido));
		
		// Re-clustering here lets the ClusterManager redraw with the icon and read state just set.
		mClusterManager.cluster();

	}

	@Override
	public void onClusterInfoWindowClick(Cluster<EntidadMapa> cluster) {
	}

	/**
	 * Centres the map on the tapped marker, then after 240 ms (the animation takes 200 ms)
	 * preloads the entity's photo and opens the info window only once it has loaded. Returning
	 * true stops the map's default marker handling.
	 */
	@Override
	public boolean onClusterItemClick(final EntidadMapa item) {
		// While the camera moves, the ClusterManager receives camera events instead of this
		// activity, so no entity request is sent for the animation; each image-loader outcome
		// below hands them back.
		mMap.setOnCameraChangeListener(mClusterManager);
		mMap.animateCamera(CameraUpdateFactory.newLatLng(item.getPosition()), 200, null);
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				((ProgressBar)findViewById(R.id.pbCargando)).setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance().loadImage(item.getEntidad().getFoto(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
						((ProgressBar)findViewById(R.id.pbCargando)).setVisibility(View.GONE);
						mMap.setOnCameraChangeListener(Inicio.this);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The marker may have been removed by re-clustering while the photo
						// loaded, so the info window is shown only when the renderer still has it.
						if (mEntidadRenderer.getMarker(item) != null)
							mEntidadRenderer.getMarker(item).showInfoWindow();
						
						((ProgressBar)findViewById(R.id.pbCargando)).setVisibility(View.GONE);
						mMap.setOnCameraChangeListener(Inicio.this);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						((ProgressBar)findViewById(R.id.pbCargando)).setVisibility(View.GONE);
						mMap.setOnCameraChangeListener(Inicio.this);
					}
				});
			}
		};
		handler.postDelayed(runnable, 240);
		
		return true;
	}

	/**
	 * Zooms one level into the cluster and, if the total number of cluster and single markers is
	 * the same after the 700 ms animation, calls itself again. For example, at zoom 10 with 6
	 * markers it goes to 11; if there are still 6 it goes to 12, and so on until the count
	 * changes.
	 */
	@Override
	public boolean onClusterClick(final Cluster<EntidadMapa> cluster) {
		mMap.setOnCameraChangeListener(mClusterManager);
		
		// Snapshot taken before the zoom; final so the callback can compare it with the count
		// after re-clustering.
		final int numeroMarkers = mClusterManager.getClusterMarkerCollection().getMarkers().size() + 
				mClusterManager.getMarkerCollection().getMarkers().size();
		
		// Keep zooming in while the number of rendered markers does not change
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
				mMap.getCameraPosition().zoom + 1), 700, new GoogleMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						if (numeroMarkers == 
								mClusterManager.getClusterMarkerCollection().getMarkers().size() + 
								mClusterManager.getMarkerCollection().getMarkers().size()) {
							onClusterClick(cluster);
						} else
							mMap.setOnCameraChangeListener(Inicio.this);
					}
					
					// A cancelled animation, for example from a user gesture, ends the loop and
					// returns camera events to the activity.
					@Override
					public void onCancel() {
						mMap.setOnCameraChangeListener(Inicio.this);
					}
				});
		return true;
	}

	/**
	 * Converts density-independent pixels to screen pixels; at density 2.0, 10 dp gives 20 px.
	 */
	private float convertToPX(float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	/**
	 * Builds a mutable copy of the marker bitmap for the current type (service, shelter, or
	 * read/unread default) and draws num on it in colorTexto at 14 dp text size. The text is
	 * centred from its measured bounds and then shifted 12 px left and 8 px up; for a 60x80 bitmap
	 * and 20x10 text bounds, x=20 and y=45, so it is drawn at (8, 37).
	 */
	private Bitmap makeMarker(String num, int colorTexto, boolean leido) {
		float scale = getResources().getDisplayMetrics().density;
		
		Bitmap bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker); 
		Bitmap bmpPrincipalMutable;
			if (tipoContenido == 4) {
				bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker_servicio);
				// Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is needed
				// before a Canvas can draw on it.
				bmpPrincipalMutable = bmpPrincipal.copy(Bitmap.Config.ARGB_8888, true);
			} else if (tipoContenido == 5) {
				bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker_protectora);
				bmpPrincipalMutable = bmpPrincipal.copy(Bitmap.Config.ARGB_8888, true);
			} else  
				if(leido) {
					bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker_leido);
					bmpPrincipalMutable = bmpPrincipal.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker);
					bmpPrincipalMutable = bmpPrincipal.copy(Bitmap.Config.ARGB_8888, true);
				}
		
        Canvas canvas = new Canvas(bmpPrincipalMutable);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorTexto);
        paint.setTextSize(14*scale);

        Rect bounds = new Rect();
        paint.getTextBounds(num, 0, num.length(), bounds);
        int x = (bmpPrincipal.getWidth() - bounds.width()) / 2 ;
        int y = (bmpPrincipal.getHeight() + bounds.height()) / 2 ;

        canvas.drawText(num, x-12, y - 8, paint);
        
        return bmpPrincipalMutable;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles results for request codes 100 and 101: switches back to the map if needed,
		// selects the returned content type with its filter cleared, and then flies the camera to
		// the returned coordinates.
		if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
			
			if (vistaLista)
				cambiarMapaLista(null);
			
			// Missing extras read as 0.0 for the coordinates and 0 for contenido; 0 leaves the
			// current content type unchanged.
			final Double lat = data.getExtras().getDouble("lat"), lon = data.getExtras().getDouble("lon");
			int contenido = data.getExtras().getInt("contenido", 0);
			if (contenido != 0) {
				switch (contenido) {
				case 1:
					// Clearing the stored filter before the click handler means the section opens
					// unfiltered.
					filtrosAlertas = null;
					alertasClick(findViewById(R.id.alertas));
					break;
				case 2:
					filtrosNovedades = null;
					novedadesClick(findViewById(R.id.novedades));
					break;
				case 3:
					filtrosEventos = null;
					eventosClick(findViewById(R.id.eventos));
					break;
				case 4:
					filtrosServicios = null;
					serviciosClick(findViewById(R.id.servicios));
					break;
				case 5:
					filtrosProtectoras = null;
					protectorasClick(findViewById(R.id.protectoras));
					break;
				}
			}
			
			Handler handler = new Handler();
			  
			Runnable runnable = new Runnable() {

			    @Override
			    public void run() {
			    	final CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lon)).zoom(12).tilt(90).build();
	
			    	mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			    }
			};
			
			// The 100 ms delay lets the content switch above run before the camera move, which
			// zooms to 12 with a 90 degree tilt.
			handler.postDelayed(runnable, 100); 

        }
	}
	
	
	/**
	 * Guards against duplicate page requests while one is pending; nothing in this file sets them
	 * back to false.
	 */
	private boolean addingProducts = false;
	private boolean addingNotifications = false;
	 
	/**
	 * Maps tipoContenido to the entity type string sent to the API; 0 (notifications) and any
	 * other value yield null.
	 */
	private String getTipoEntidadesActual() {
		String tipoEntidades = null;
		switch (tipoContenido) {
		case 1:
			tipoEntidades = "alerts";
			break;
		case 2:
			tipoEntidades = "news";
			break;
		case 3:
			tipoEntidades = "events";
			break;
		case 4:
			tipoEntidades = "services";
			break;
		case 5:
			tipoEntidades = "ubications";
			break;
		}
		
		return tipoEntidades;
	}
	
	/**
	 * Requests the entities of the current type around the new camera target and shows both
	 * loading spinners. The search radius is the Vincenty distance from the target to the far-left
	 * corner of the visible region, so zooming out enlarges the radius.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (mMap != null && !noRefrescarEntidadesMapa) {
			double distancia = Distancia.distVincenty(
					mMap.getProjection().getVisibleRegion().farLeft.latitude, 
					mMap.getProjection().getVisibleRegion().farLeft.longitude,
					position.target.latitude, position.target.longitude);
			
			unidogs.getEntidadesMapas(getTipoEntidadesActual(), position.target.latitude, position.target.longitude, distancia);
		
			findViewById(R.id.pbGetEntidades).setVisibility(View.VISIBLE);
			findViewById(R.id.pbGetEntidades2).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the next page of 10 when the last row is visible, the list holds at least 10 rows and
	 * no request is pending. With first=5, visible=5 and total=10, lastItem is 10 and a request is
	 * sent; with total=9 nothing happens.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		if (tipoContenido != 0 && lastItem == totalItemCount && !addingProducts && totalItemCount >= 10) {
			
			switch (tipoContenido) {
			case 1:
				// The pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter, so the
				// EntidadesAdapter is taken from getWrappedAdapter.
				ListView listViewAlertas = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdAlertas = (HeaderViewListAdapter) listViewAlertas.getAdapter();
				EntidadesAdapter adapterAlertas = (EntidadesAdapter) headerVLAdAlertas.getWrappedAdapter();
							
				if (adapterAlertas.getCount() > 0) {
					// Alerts, news and events page by the id of the last loaded item, asking for
					// 10 items after it.
					unidogs.getListaAlertas(adapterAlertas.getItem(adapterAlertas.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingProducts = true;
				}
				break;
			case 2:
				ListView listViewNovedades = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdNovedades = (HeaderViewListAdapter) listViewNovedades.getAdapter();
				EntidadesAdapter adapterNovedades = (EntidadesAdapter) headerVLAdNovedades.getWrappedAdapter();
							
				if (adapterNovedades.getCount() > 0) {
					unidogs.getListaNovedades(adapterNovedades.getItem(adapterNovedades.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingProducts = true;
				}
				break;
			case 3:
				ListView listViewEventos = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdEventos = (HeaderViewListAdapter) listViewEventos.getAdapter();
				EntidadesAdapter adapterEventos = (EntidadesAdapter) headerVLAdEventos.getWrappedAdapter();
							
				if (adapterEventos.getCount() > 0) {
					unidogs.getListaEventos(adapterEventos.getItem(adapterEventos.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingProducts = true;
				}
				break;
			case 4:
				// The service and shelter lists are plain ListViews, so their adapter is used
				// directly.
				ListView listViewServicios =  (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
				EntidadesAdapter adapterServicios = (EntidadesAdapter) listViewServicios.getAdapter();
							
				if (adapterServicios.getCount() > 0) {
					// Services and shelters page by offset: the current row count is passed, so 20
					// loaded rows ask for rows from 20 onward.
					unidogs.getListaEmpresas(adapterServicios.getCount(), getTipoEntidadesActual(), 10, false);
					addingProducts = true;
				}
				break;
			case 5:
				ListView listViewProtectoras = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
				EntidadesAdapter adapterProtectoras = (EntidadesAdapter) listViewProtectoras.getAdapter();
							
				if (adapterProtectoras.getCount() > 0) {
					unidogs.getListaProtectoras(adapterProtectoras.getCount(), getTipoEntidadesActual(), 10, false);
					addingProducts = true;
				}
				break;
			}
			
		} else if (tipoContenido == 0 && lastItem == totalItemCount && !addingNotifications && totalItemCount >= 10) {
			
			ListView listViewNot = (PullToRefreshListView) fragmentNotificaciones.getView().findViewById(R.id.listaEntidades);
			HeaderViewListAdapter headerVLAd = (HeaderViewListAdapter) listViewNot.getAdapter();
			// This local adapter shadows the static adapterNot field, and only the list's own
			// wrapped adapter is read here.
			NotificacionesAdapter adapterNot = (NotificacionesAdapter) headerVLAd.getWrappedAdapter();
						
			if (adapterNot.getCount() > 0 && !addingNotifications) {
				unidogs.getListaNotificaciones(adapterNot.getItem(adapterNot.getCount() - 1).getId(), 10);
				addingNotifications = true;
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
} // Activity
