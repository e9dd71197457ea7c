/*
 * Runs the main screen: a map whose entities are grouped into clusters, a sliding side menu, and a
 * pager of entity lists that can replace the map. On every resume, onResume refreshes the user
 * header and goes back to MainActivity if there is no user data. It then sets up the map once and
 * requests entity info, and refreshes the adapter of the visible list page. It also handles
 * lat/lon/contenido extras by showing that entity type and moving the camera there. Finally it
 * restores the walk-mode button from shared preferences. The flags vistaLista and menuDesplegado
 * hold the view state that these methods share.
 */
package info.si2.android.unidogs.app;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;

/**
 * Registers itself as the listener for camera changes and for all four cluster click kinds inside
 * setUpMap, so those callbacks only arrive once the map has been obtained.
 */
public class Inicio extends FragmentActivity implements OnMyDataChange, AbsListView.OnScrollListener,
    GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper, OnUnidogsResult, ClusterManager.OnClusterClickListener<EntidadMapa>, ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>, ClusterManager.OnClusterItemClickListener<EntidadMapa>, ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

  // Elementos del mapa
  private MapFragment mMapFragment;
  /**
   * Stays null until setUpMapIfNeeded gets it from mMapFragment, so a non-null value also means
   * setUpMap has already run.
   */
  GoogleMap mMap;
  /**
   * Both are created in setUpMap against mMap, so they are null while mMap is null.
   */
  ClusterManager<EntidadMapa> mClusterManager;
  EntidadRenderer mEntidadRenderer;

  /**
   * Set once when the activity is built, and taken again in every onResume.
   */
  Unidogs unidogs = Unidogs.getInstance(this);

  private Handler handler;
  private ImageView imageAvatar;

  /**
   * Flipped at the end of desplegarOcultarMenu, so each call toggles the menu between open and
   * closed.
   */
  private boolean menuDesplegado = false;
  /**
   * True while the list pager is shown instead of the map. onResume uses it to decide whether to
   * refresh a list, and whether it must switch back to the map before focusing an entity.
   */
  private boolean vistaLista = false;

  ViewPager mViewPager = null;
  // Controlamos la carga de entidades en viewpager
  public Fragment fragmentAlertas;
  /**
   * onResume reads these fragments' views by pager index: pages 1 to 3 hold pull-to-refresh lists
   * and pages 4 and 5 hold plain lists.
   */
  public Fragment fragmentNovedades;
  public Fragment fragmentEventos;
  public Fragment fragmentServicios;
  public Fragment fragmentProtectoras;

  /**
   * One filter per entity type. onResume sets the matching one to null before calling its click
   * handler, so the chosen type is shown without a filter.
   */
  private FiltroDialogo filtrosAlertas = null;
  private FiltroDialogo filtrosNovedades = null;
  private FiltroDialogo filtrosEventos = null;
  private FiltroDialogo filtrosServicios = null;
  private FiltroDialogo filtrosProtectoras = null;

  @Override
  protected void onResume() {
    super.onResume();

    unidogs = Unidogs.getInstance(this);

    ((TextView) findViewById(R.id.nombreUser)).setText(Unidogs.misDatos().getNombre());

    // A NullPointerException here is taken to mean there is no user data. CLEAR_TOP with
    // SINGLE_TOP reuses an existing MainActivity instance, and finish removes this screen so Back
    // cannot return to it.
    try {
      Unidogs.misDatos().getId();
    } catch (NullPointerException e) {
      // Sin datos del usuario, vuelvo a la pantalla principal
      startActivity(new Intent(getBaseContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
      // Evito que pueda retroceder
      finish();
    }
    // Coloreo barras de progreso.
    ((ProgressBar) findViewById(R.id.pbGetEntidades)).getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.OVERLAY);
    ((ProgressBar) findViewById(R.id.pbGetEntidades2)).getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

    // Añado foto
    ImageLoader.getInstance().displayImage(Unidogs.misDatos().getFoto(), imageAvatar);

    ((TextView) findViewById(R.id.localizacionUser)).setText(Unidogs.misDatos().getDireccion());

    // Sets up the map before entities are requested, but only the first time mMap is obtained.
    setUpMapIfNeeded();

    unidogs.getInfoEntidades();

    // En caso de que esté en viewpager self-reloading
    if (vistaLista) {
      // Pager pages 1 to 5 map to Alertas, Novedades, Eventos, Servicios and Protectoras. Any
      // other index, such as 0, refreshes nothing.
      switch (mViewPager.getCurrentItem()) {
      case 1: // Fragment de Alertas
        // PullToRefreshListView returns a HeaderViewListAdapter that wraps the real adapter. It
        // has to be unwrapped to reach the EntidadesAdapter, because casting getAdapter directly
        // would throw a ClassCastException.
        PullToRefreshListView listViewActual = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listViewActual.getAdapter();
        EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
        adapter.notifyDataSetChanged();
        break;
      case 2: // Fragment de Novedades
        listViewActual = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
        headerAdapter = (HeaderViewListAdapter) listViewActual.getAdapter();
        adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
        adapter.notifyDataSetChanged();
        break;
      case 3: // Fragment de Eventos
        listViewActual = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
        headerAdapter = (HeaderViewListAdapter) listViewActual.getAdapter();
        adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
        adapter.notifyDataSetChanged();
        break;
      case 4: // Fragment de Servicios
        // These two pages use a plain ListView, whose adapter is the EntidadesAdapter itself with
        // no wrapper.
        ListView listViewActual2 = (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
        EntidadesAdapter adapterAlt = (EntidadesAdapter) listViewActual2.getAdapter();
        adapterAlt.notifyDataSetChanged();
        break;
      case 5: // Fragment de Protectoras
        listViewActual2 = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
        adapterAlt = (EntidadesAdapter) listViewActual2.getAdapter();
        adapterAlt.notifyDataSetChanged();
        break;
      default:
        break;
      }

    }

    // Compruebo si se ha elegido mostrar una entidad en el mapa desde el listview
    if (getIntent().hasExtra("lat") && getIntent().hasExtra("lon") && getIntent().hasExtra("contenido")) {
      // Muestro el mapa, para después animar la cámara
      if (vistaLista)
        cambiarMapaLista(null);
      // Cojo los extras mandados en el intent
      final Double lat = getIntent().getExtras().getDouble("lat");
      final Double lon = getIntent().getExtras().getDouble("lon");
      // All three extras must be present. A contenido of 0, which is also the default, moves the
      // camera without switching the entity type.
      int contenido = getIntent().getExtras().getInt("contenido", 0);

      // Removed so a later onResume on the same intent does not show the entity again.
      getIntent().removeExtra("lat");
      getIntent().removeExtra("lon");
      getIntent().removeExtra("contenido");

      // Muestro las entidades del tipo seleccionado
      if (contenido != 0) {
        // Uses the same numbering as the pager pages. For example, contenido 3 clears
        // filtrosEventos and then runs eventosClick as if its button had been tapped.
        switch (contenido) {
        case 1:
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
        default:
          break;
        }
      }

      // Método para animar la cámara y mostrar la localización exacta
      Handler handler = new Handler();
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          // lat and lon are final so this delayed runnable can capture them.
          CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(12).tilt(90).build();
          mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
      };

      // The 100 ms delay gives the switch back to the map and the type change time to happen
      // before the camera moves.
      handler.postDelayed(runnable, 100);
    }

    // Compruebo el estado del botón, por si ha cambiado en otra actividad
    SharedPreferences preferencias = getApplicationContext().getSharedPreferences("PreferenciasModoPaseo", Context.MODE_PRIVATE);
    // Read again on every resume because another activity may have changed it. If the key is
    // absent, the button shows as off.
    boolean isActiveModoPaseo = preferencias.getBoolean("modo_paseo", false);
    if (isActiveModoPaseo) {
      ((ImageView) findViewById(R.id.imageModoPaseo)).setImageResource(R.drawable.bt_modo_paseo_activado);
    } else {
      ((ImageView) findViewById(R.id.imageModoPaseo)).setImageResource(R.drawable.bt_modo_paseo_desactivado);
    }
  }

  /**
   * If getMap returns null, mMap stays null and setUpMap is skipped, so the next onResume tries
   * again.
   */
  private void setUpMapIfNeeded() {
    // Do a null check to confirm that we have not already instantiated the map.
    if (mMap == null) {
      // Try to obtain the map from the MapFragment.
      mMap = mMapFragment.getMap();
      // Check if we were successful in obtaining the map.
      if (mMap != null) {
        setUpMap();
      }
    }
  }

  /**
   * Only called once mMap is non-null. The cluster manager must exist before it is set as the
   * map's marker and info-window listener below.
   */
  private void setUpMap() {
    // Controlo el cambio de cámara aquí, para cargar las entidades.
    mMap.setOnCameraChangeListener(this);
    // Mostramos la posición del usuario
    mMap.setMyLocationEnabled(true);
    // No mostramos el botón para ir a la propia posición
    mMap.getUiSettings().setMyLocationButtonEnabled(false);
    // Permito hacer zoom con los controles + y - del mapa.
    mMap.getUiSettings().setZoomControlsEnabled(true);
    Unidogs.misDatos();
    // Encuadro el mapa en la zona del usuario.
    hacerZoomSegunUsuario(false);

    // Colocamos ClusterManager
    mClusterManager = new ClusterManager<EntidadMapa>(this, mMap);
    mEntidadRenderer = new EntidadRenderer();
    mClusterManager.setRenderer(mEntidadRenderer);

    // Point the map's listeners at the listeners implemented by the cluster
    // manager.
    mMap.setOnMarkerClickListener(mClusterManager);
    // The map forwards marker and info-window clicks to the cluster manager. The manager then
    // calls this activity's cluster or cluster-item listener, depending on what was tapped.
    mMap.setOnInfoWindowClickListener(mClusterManager);
    mMap.setInfoWindowAdapter(new VentanaInfoWindow(this));
    // Listeners of the cluster manager.
    mClusterManager.setOnClusterClickListener(this);
    mClusterManager.setOnClusterInfoWindowClickListener(this);
    mClusterManager.setOnClusterItemClickListener(this);
    mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    // Runs after the camera is framed around the user.
    dibujarCirculoSegunUsuario();
  }

  public void login(View v) {

  }

  /**
   * Opens a new Inicio on top of this one, which then goes through onResume with a fresh intent.
   */
  public void marcarUbicacion(View v) {
    Intent inicio = new Intent(this, Inicio.class);
    startActivity(inicio);
  }


  /**
   * View overload for layout onClick. The private version below does the work and can also be
   * called without a view.
   */
  public void desplegarOcultarMenu(View v) {
    desplegarOcultarMenu();
  }

  private void desplegarOcultarMenu() {
    RelativeLayout menu = (RelativeLayout) findViewById(R.id.menu);
    // Open case: closes the menu. The animation runs from RELATIVE_TO_SELF 1 to 0. fillAfter is
    // false, so the layout params set below decide where the menu stays.
    if (menuDesplegado) {
      TranslateAnimation show_menu = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
          TranslateAnimation.RELATIVE_TO_PARENT, 0);
      show_menu.setDuration(300);
      show_menu.setFillAfter(false);
      show_menu.setInterpolator(new DecelerateInterpolator());
      show_menu.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          // The dimming overlay is disabled while the menu slides out, hidden at the end, and the
          // menu scroll is reset to the top for the next open.
          findViewById(R.id.oscurecer).setEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          findViewById(R.id.oscurecer).setVisibility(View.GONE);
          ((ScrollView) findViewById(R.id.svMenu)).fullScroll(ScrollView.FOCUS_UP);
        }
      });
      menu.startAnimation(show_menu);
      RelativeLayout.LayoutParams lop = new RelativeLayout.LayoutParams(menu.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
      lop.addRule(RelativeLayout.ALIGN_TOP, ((FrameLayout) findViewById(R.id.container)).getId());
      // Parks the menu to the left of the screen by its own width. For example, a 300 px menu gets
      // a leftMargin of -300.
      lop.leftMargin = -menu.getWidth();
      menu.setLayoutParams(lop);
    } else {
      // Closed case: opens the menu, sliding it from -width in absolute pixels to its final
      // position at margin 0.
      TranslateAnimation show_menu = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -menu.getWidth(), TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
          TranslateAnimation.RELATIVE_TO_PARENT, 0);
      show_menu.setDuration(300);
      show_menu.setFillAfter(false);
      show_menu.setInterpolator(new DecelerateInterpolator());
      show_menu.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          // The overlay is shown at the start but only enabled at the end, so taps on it during
          // the 300 ms slide do nothing.
          findViewById(R.id.oscurecer).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          findViewById(R.id.oscurecer).setEnabled(true);
        }
      });
      menu.startAnimation(show_menu);
      RelativeLayout.LayoutParams lop = new RelativeLayout.LayoutParams(menu.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
      lop.addRule(RelativeLayout.ALIGN_TOP, ((FrameLayout) findViewById(R.id.container)).getId());
      lop.leftMargin = 0;
      menu.setLayoutParams(lop);
    }
    // Toggled after both branches, so the flag always matches the layout just applied.
    menuDesplegado = !menuDesplegado;
  }

  /**
   * Ignores its View, which is why onResume can call it with null. It delegates to
   * cambiarVistaMapa with 0 and false.
   */
  public void cambiarMapaLista(View v) {
    cambiarVistaMapa(0, false);
  }
}
