/*
 * Inicio is the main screen activity. On creation it either sends the user back to MainActivity,
 * when the user's data or the entity-type cache from the Unidogs client is missing, or it builds
 * the screen: a background version check, the user's name and address, an ad banner with click
 * tracking, a side menu dragged from the left edge, and a map fragment, then it asks the client
 * for entity info and alerts. Launch extras from walk mode, push messages or a chosen tab are
 * routed to other activities or to a tab. Several static fields hold this instance so other code
 * can reach it.
 */
package info.si2.android.unidogs.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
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
import info.si2.android.unidogs.utils.Distancia;
import info.si2.android.unidogs.utils.MessageReceivingService;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class Inicio extends FragmentActivity implements
        OnMyDataChange, AbsListView.OnScrollListener,
		GoogleMap.OnCameraChangeListener,
		ServiciosDialogWrapper, OnUnidogsResult,
		ClusterManager.OnClusterClickListener<EntidadMapa>,
        ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
        ClusterManager.OnClusterItemClickListener<EntidadMapa>,
        ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

    /**
     * Tag under which the map fragment is added and later looked up, so a map fragment restored by
     * the fragment manager is reused instead of a second one being added.
     */
    private static final String MAP_FRAGMENT_TAG = "map";
    protected static final int PERFIL_USUARIO = 100;
    protected static final int BUSQUEDA_USUARIO = 101;

    /**
     * Static, and reassigned to this activity's fragment manager each time onCreate reaches the
     * normal branch, so it always refers to the latest instance.
     */
	/*
	 * Permite poder gestionar los diálogos
	 */
	/**
	 * Static, so one reference is shared by every instance of this activity.
	 */
    public static FragmentManager fm;

    public static Boolean inBackground = true;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
     * derivative, which will keep every loaded fragment in memory. If this
     * becomes too memory intensive, it may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    /**
     * Both stay null until fromPushWallOpen first runs; its null check on mViewPager is what keeps
     * the adapter and listener from being built twice.
     */
    SectionsPagerAdapter mSectionsPagerAdapter = null;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
	// Slidding panel
	/**
	 * Only touched while vistaLista is true, so it may be null in map view.
	 */
    ViewPager mViewPager = null;

	/**
	 * Replaced on every onResumeFragments by MessageReceivingService.savedValues; when that is
	 * null the missed count is taken as 0.
	 */
	private SharedPreferences savedValues;
	
	private Handler mHandler;
	private Handler handler;
	/**
	 * onStop calls shutdown on this with no null check, so it must be assigned before the activity
	 * first stops.
	 */
    private ScheduledExecutorService execServiceHayNotificaciones;
	/**
	 * While true, onCameraChange skips the entity request and leaves both loading spinners as they
	 * are.
	 */
    private boolean noRefrescarEntidadesMapa=false;

    private ImageView imageAvatar;
    private ImageView publicidad;

  /**
   * Both are created in setUpMap against mMap, so they are null while mMap is null.
   */
	/**
	 * Map-mode results clear and refill it, and its marker count decides whether the camera zooms
	 * out after a load.
	 */
    /**
     * The map and cluster manager are passed to EntidadRenderer's super constructor, so both must
     * be assigned before a renderer is created.
     */
    ClusterManager<EntidadMapa> mClusterManager;
    EntidadRenderer mEntidadRenderer;

	/**
	 * Runs during field initialization, before onCreate, so the client receives the activity
	 * before any layout is set.
	 */
  /**
   * Set once when the activity is built, and taken again in every onResume.
   */
	/**
	 * This instance is created during construction with this activity. It is used for the map
	 * requests, while the rest of the class reaches the same service through Unidogs.misDatos()
	 * and Unidogs.getInstance().
	 */
	/**
	 * Obtained in a field initializer, so it runs with the activity passed in before any lifecycle
	 * callback.
	 */
	/**
	 * Runs as a field initializer, before onCreate, with the activity as context; onNewIntent uses
	 * it to read the user's own id and type.
	 */
    /**
     * Fetched with this activity at construction; confirmarSeguir fetches it again before each
     * use, while the page listener uses the no-argument getInstance().
     */
	/**
	 * Obtained through Unidogs.getInstance while the activity is still being constructed, before
	 * onCreate. The fragments reach this field by casting getActivity() to Inicio, so they only
	 * work when hosted by this activity.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

  /**
   * Stays null until setUpMapIfNeeded gets it from mMapFragment, so a non-null value also means
   * setUpMap has already run.
   */
	GoogleMap mMap;
  // Elementos del mapa
    private MapFragment mMapFragment;
    private ListaEntidades listaFragment;

	/**
	 * Last intent received by onNewIntent; getMessage reads its "default" extra only when no
	 * messages were missed, and it is null until the first onNewIntent and once getMessage has
	 * read it.
	 */
    private Intent intentServiceAmazon;
	
	/**
	 * Set by the drag handler on release: true when the menu was animated open, false when it was
	 * animated shut.
	 */
  /**
   * Flipped at the end of desplegarOcultarMenu, so each call toggles the menu between open and
   * closed.
   */
	/**
	 * Indica si se está mostrando o no el menú de entidades
	 */
	/**
	 * When true, every navigation handler calls desplegarOcultarMenu before or after acting, so
	 * the side menu never stays open over the new content.
	 */
	private boolean menuDesplegado = false;
	private boolean menuVisible = true;
	/**
	 * True only while a touch that began within 20 px of the menu area's left edge is being
	 * tracked.
	 */
	protected boolean dragging;
	protected int lastMotionX;
	/**
	 * Menu left margin computed on the last move event, equal to the finger's x minus the menu
	 * width; the release animation starts from this offset.
	 */
	protected int lastMotionCalculatedX;

  /**
   * True while the list pager is shown instead of the map. onResume uses it to decide whether to
   * refresh a list, and whether it must switch back to the map before focusing an entity.
   */
	/**
	 * Indicar si se está mostrando la vista de lista (true) o mapa (false)
	 */
	/**
	 * Selects list mode (ViewPager pages) over map mode; the category handlers branch on it
	 * instead of issuing map queries.
	 */
	/**
	 * True while the lists are shown and false while the map is shown. List results that arrive in
	 * map mode, and map results that arrive in list mode, change nothing except hiding the
	 * progress bars.
	 */
	/**
	 * Decides whether tab clicks move mViewPager and which animation ocultarMenu plays.
	 */
	private boolean vistaLista=false;
	/**
	 * Bandera para ver si hay mensajes de notificaciones no leídas
	 */
	/**
	 * Set to true by result 32 whenever the cached head id differs from ultimaNot; nothing in this
	 * method sets it back to false.
	 */
    /**
     * While true, marking as read is held back and leaving page 0 hides the bottom badge; it is
     * cleared only in that badge-hiding branch.
     */
	private boolean notificacionesNuevas=false;
	/**
	 * Indica si está seleccionada la página de notificaciones del muro
	 */
    /**
     * True only while page 0 was the last selected page; it is reset on any other selection.
     */
	private boolean pageNotificacionesSel=false;

	/**
	 * Used as the preference key under which the missed-message count is stored, not as the count
	 * itself.
	 */
	private String numOfMissedMessages;
	/**
	 * Última notificación que se ha mostrado
	 */
	/**
	 * Id of the newest cached notification, written by the polling task. Because it is static, it
	 * outlives any single instance of this activity.
	 */
	/**
	 * Compared in result 32 with the id of the first cached notification, and a difference counts
	 * as new notifications. It is static, so it outlives any one activity instance, and this
	 * method only reads it. It starts at 0, and nuevaNot also defaults to 0 when the cache is
	 * empty, so an empty cache with ultimaNot at 0 reports nothing new.
	 */
	/**
	 * Id of the newest notification the user has seen, taken from the head of the cached
	 * notification list when the notification page is left; static, so it outlives this activity
	 * instance.
	 */
    /**
     * Holds the id of the first cached notification at the moment notifications were last marked
     * read, and is passed to the notifications adapter as its unread threshold; static, so it
     * survives across activity instances.
     */
	//Número de notificaciones no leídas que se indica al adapter de notificaciones
	private static int ultimaNot=0;
	/**
	 * Holds the wrapped adapter of the notifications list, captured when pager page 0 is selected.
	 * Because the field is static, it outlives the activity instance that set it.
	 */
    /**
     * Static cache of the notifications list adapter, set each time page 0 is selected and used
     * later to mark notifications as read.
     */
	//Adapter de las notificaciones
	private static NotificacionesAdapter adapterNot=null;
	private static Context context;

    //Barra Superior
    private static ImageView imgModoPaseo;
	
	/**
	 * Content-type codes; tipoContenido starts at CONTENIDO_ALERTAS.
	 */
	public final static int CONTENIDO_NOTIFICACIONES = 0;
	public final static int CONTENIDO_ALERTAS = 1;
	public final static int CONTENIDO_NOVEDADES = 2;
	public final static int CONTENIDO_EVENTOS = 3;
	public final static int CONTENIDO_SERVICIOS = 4;
	public final static int CONTENIDO_PROTECTORAS = 5;

    private final static String LIST_FRAGMENT_TAG = "list";

  // Controlamos la carga de entidades en viewpager
  /**
   * onResume reads these fragments' views by pager index: pages 1 to 3 hold pull-to-refresh lists
   * and pages 4 and 5 hold plain lists.
   */
	/**
	 * Indica si se ha cargado el fragment correspondiente
	 */
	//Layout que contiene la lista de entidades y la búsqueda:
	/**
	 * The result handler reaches each list through getView() on these fragments, so a fragment's
	 * view must exist when a list result for its page arrives. The page index maps to fragments as
	 * 0 notifications, 1 alerts, 2 news, 3 events, 4 services, 5 protectoras.
	 */
    // Objetos navegacion
    /**
     * onPageSelected reaches into these fragments' views to find their lists; pages 1 to 3 skip
     * the refresh while the fragment is null, but page 0 dereferences fragmentNotificaciones
     * without a check.
     */
	/**
	 * Set by SectionsPagerAdapter.getItem. Each holds the fragment last created for its page and
	 * stays null until the pager asks for that page.
	 */
    public Fragment fragmentNotificaciones;
    public Fragment fragmentAlertas;
    public Fragment fragmentNovedades;
    public Fragment fragmentEventos;
    public Fragment fragmentProtectoras;
    public Fragment fragmentServicios;

  /**
   * One filter per entity type. onResume sets the matching one to null before calling its click
   * handler, so the chosen type is shown without a filter.
   */
	/**
	 * Objeto usado para controlar los filtros disponibles en las listas de alertas
	 */
	/**
	 * One filter dialog per category, created on first use and reused on later clicks instead of
	 * being rebuilt.
	 */
	/** Conjuntos de filtros del usuario */
	/**
	 * Each filter stays null until the user picks from its dialog. While it is null, the matching
	 * map branch falls back to every child type of that category.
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
	 * Static handle to the current activity as an OnMyDataChange listener, set in onCreate.
	 */
    /**
     * The static listener that notifyView delivers walk-mode changes to; a null value turns every
     * delivery into a no-op.
     */
	private static OnMyDataChange father;
	private boolean doubleBackToExitPressedOnce = false;

    /**
     * Replaced by the count list of result 30 each time that result succeeds.
     */
	/**
	 * Pending counts read by getPageTitle: index 0 is alerts, index 1 events and index 2 news. A
	 * null list means no tab shows a count.
	 */
	private ArrayList<Integer> infoEntidadesPendientes;

	/**
	 * indica el tipo de contenido que se está mostrando
	 */
	/**
	 * Category code shared by the handlers: 1 alerts, 2 news, 3 events, 4 services, 5
	 * "ubications", matching the strings sent in filtrarDialogo. In list mode the same number is
	 * used as the ViewPager page index.
	 */
	// 1->Alertas, 2->Noticias, 3->Eventos, 4->Servicios, 5->Protectoras
	/**
	 * Selected tab index, 0 notifications up to 5 protectoras, used directly as the ViewPager page
	 * number; starts on alertas.
	 */
    // Variables para el mapa
    private int tipoContenido=CONTENIDO_ALERTAS;

	// Control para cargar nuevos entidades cuando se llega al final de la lista
	/**
	 * Guards against duplicate page requests while one is pending; nothing in this file sets them
	 * back to false.
	 */
    private boolean addingEntidades=false;
	/**
	 * While true, the polling task below skips its notification refresh.
	 */
    /**
     * Cleared when result 31 arrives, whatever the view mode, so a dropped page of notifications
     * does not block the next request. addingEntidades is cleared only in the list branch of result
     * 4.
     */
    private boolean addingNotifications=false;

	/**
	 * onStop removes this runnable's pending callbacks only when both fields are non-null, so
	 * either may stay unset.
	 */
    private Handler handlerBienvenida;
    private Runnable runnableBienvenida;


	/**
	 * Reads the whole response body one byte at a time, parses it as an integer and compares it
	 * with the installed versionCode. Only a strictly greater remote number posts the update
	 * prompt; for example, a body of 12 against an installed 11 prompts, while 11 or a non-numeric
	 * body does not. Any exception ends the check without a dialog. A Thread can be started only
	 * once, and each instance starts its own in onCreate.
	 */
	private Thread checkUpdate = new Thread() {
	    public void run() {
	        try {
	            URL updateURL = new URL(System.getProperty("unidogs.version.url", "http://app.demo-app.example/version"));
	            URLConnection conn = updateURL.openConnection(); 
	            InputStream is = conn.getInputStream(); 
	            BufferedInputStream bis = new BufferedInputStream(is);
	            // The initial capacity of 50 is only a starting size; the buffer grows as bytes
	            // are appended.
	            ByteArrayBuffer baf = new ByteArrayBuffer(50); 
	            int current = 0; 
	            while((current = bis.read()) != -1){ 
	                 baf.append((byte)current); 
	            } 

	            final String s = new String(baf.toByteArray()); 
	            int curVersion = getPackageManager().getPackageInfo("info.si2.android.unidogs.app", 0).versionCode;
	            int newVersion = Integer.valueOf(s);

	            if (newVersion > curVersion) {
	                // The dialog must be built on the main thread, so it is posted through
	                // mHandler, which onCreate creates before starting this thread.
	                mHandler.post(showUpdate);
	            }

	        } catch (Exception e) {
	            e.getMessage();
	        }
	    }
	};
	
	/**
	 * Update prompt: "Si" opens a store search for this package through a market URI, and "No"
	 * only dismisses the dialog.
	 */
	private Runnable showUpdate = new Runnable(){
	    public void run(){
	        new AlertDialog.Builder(Inicio.this)
            .setTitle("Actualizaci\u00f3n Disponible")
            .setMessage("\u00a1Hay una actualizaci\u00f3n disponible!\n\n\u00bfDeseas abrir Google Play para m\u00e1s detalles?")
            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://search?q=pname:info.si2.android.unidogs.app"));
                    startActivity(intent);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            })
            .show();
	    }
	};

	/**
	 * Chooses between two paths: redirect to MainActivity when required data is missing, which
	 * returns at once, or full screen setup, which then checks the push extras at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio);

		mHandler = new Handler();

        // Sin datos del usuario o sin la caché de tipos de entidad se vuelve a MainActivity
        if(Unidogs.misDatos()==null || unidogs.getTipoEntidadesCache()==null){
            // The activity finishes and opens MainActivity, forwarding the walk-mode extras only
            // when fromModoPaseo was set, and the selected tab whenever one is present.
            finish();
            Intent main = new Intent(this, MainActivity.class);
            boolean fromModoPaseo = false;
            int idAccion = -1;
            // The default is the literal string "null", not a null reference, so the value can be
            // forwarded and compared without a null check.
            String tipo = "null";
            if(getIntent().getExtras()!=null) {
                fromModoPaseo = getIntent().getExtras().getBoolean("fromModoPaseo", false);
                if (fromModoPaseo) {
                    idAccion = getIntent().getExtras().getInt("idAccionModoPaseo", -1);
                    tipo = getIntent().getExtras().getString("tipoModoPaseo", "null");
                }
            }
            if(fromModoPaseo){
                main.putExtra("fromModoPaseo", true);
                main.putExtra("idAccionModoPaseo", idAccion);
                main.putExtra("tipoModoPaseo", tipo);
            }
            if(getIntent().getExtras()!=null && getIntent().hasExtra("tabSeleccionada"))
                main.putExtra("tabSeleccionada",  getIntent().getExtras().getInt("tabSeleccionada"));
            startActivity(main);
            return;
        }else{
            mHandler = new Handler();

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

            // Started only after mHandler exists, because the thread posts to it.
            checkUpdate.start();

            imgModoPaseo = (ImageView) findViewById(R.id.imageModoPaseo);

            father = this;


            if (!unidogs.misDatos().getParametros().getMapaTutorial().equals(""))
                ((Button) findViewById(R.id.tuto)).setVisibility(View.VISIBLE);


            UnidogsApp application = (UnidogsApp) getApplication();
            application.getTracker(UnidogsApp.TrackerName.APP_VIEW, "Inicio");


            // Shared through the static field so other code can reach the fragment manager.
            fm = getFragmentManager();

            numOfMissedMessages = getString(R.string.num_of_missed_messages);

            alertasClick(null);

            context = this;

            publicidad = (ImageView) findViewById(R.id.espacioPublicidad);

            imageAvatar = (ImageView) findViewById(R.id.imageAvatar);

            boolean bienvenida = false;
            if (getIntent().getExtras() != null) {
                bienvenida = getIntent().getExtras().getBoolean("bienvenida", false);
                boolean fromModoPaseo = getIntent().getExtras().getBoolean("fromModoPaseo", false);
                // Walk mode opens Perfil for the "services" and "shelter" types and DetalleEvento
                // for any other type, passing the action id and type. A selected tab is applied
                // only when the launch is not from walk mode.
                if (fromModoPaseo) {
                    int idAccion = getIntent().getExtras().getInt("idAccionModoPaseo", -1);
                    String tipo = getIntent().getExtras().getString("tipoModoPaseo", "null");
                    Intent i2;
                    if (tipo.equals("services") || tipo.equals("shelter"))
                        i2 = new Intent(this, Perfil.class);
                    else
                        i2 = new Intent(this, DetalleEvento.class);
                    i2.putExtra("id", idAccion);
                    i2.putExtra("tipo", tipo);
                    startActivity(i2);
                } else if (getIntent().hasExtra("tabSeleccionada"))
                    selTab(getIntent().getExtras().getInt("tabSeleccionada"));
            }

            // The welcome dialog is delayed by the banner time parameter times 100 ms; for
            // example, a value of 30 gives a 3000 ms delay. The handler and runnable are kept in
            // fields so the posted task can be referenced later.
            if (bienvenida) {
                handlerBienvenida = new Handler();
                runnableBienvenida = new Runnable() {
                    @Override
                    public void run() {
                        EliminarEntidadDialogo dialogo = EliminarEntidadDialogo.newInstance(Inicio.this, 3);
                        dialogo.show(getFragmentManager(), "Di\u00e1logo bienvenida");
                    }
                };
                handlerBienvenida.postDelayed(runnableBienvenida, unidogs.misDatos().getParametros().getBannerTiempo() * 100);
            }


            // Establecemos nombre y localizacion del usuario
            TextView nombreUser = (TextView) findViewById(R.id.nombreUser);
            nombreUser.setText(unidogs.misDatos().getNombre());
            // Without an address the location view is made INVISIBLE rather than GONE, so it keeps
            // its space in the layout.
            if (unidogs.misDatos().getDireccion() != null) {
                TextView localizacionUser = (TextView) findViewById(R.id.localizacionUser);
                localizacionUser.setText(unidogs.misDatos().getDireccion());
            } else {
                TextView localizacionUser = (TextView) findViewById(R.id.localizacionUser);
                localizacionUser.setVisibility(View.INVISIBLE);
            }

            // ImageLoader fetches the banner image asynchronously into the ad view.
            ImageLoader.getInstance().displayImage(unidogs.misDatos().getParametros().getBannerImage(), publicidad);


            //Evento al hacer click al Banner
            publicidad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //registramos el click
                    unidogs.setClickAnuncio(unidogs.misDatos().getParametros().getBannerId());
                    cancelarPublicidad(handler);
                    String url = unidogs.misDatos().getParametros().getBannerUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });


            ocultarPublicidad(30000);

            TextView menuArea = (TextView) findViewById(R.id.menuArea);

            // Arrastre del menu ------------------------------------------ -
            menuArea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touches starting further in are consumed and never begin a drag.
                        if (event.getX() < 20) {
                            dragging = true;
                            findViewById(R.id.oscurecer).setVisibility(View.VISIBLE);
                            return false;
                        } else {
                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!dragging) {
                            return true;
                        } else {
                            final RelativeLayout menu = (RelativeLayout) findViewById(R.id.menu);
                            RelativeLayout.LayoutParams lop = (RelativeLayout.LayoutParams) menu.getLayoutParams();

                            // Snap rule: the menu opens when more than half of it is showing. With
                            // a width of 300 px, a margin of -100 is greater than -150 so it
                            // opens, while -180 closes.
                            if (lop.leftMargin > -(menu.getWidth() / 2)) {
                                // Animates from the drag offset to 0 over 400 ms with
                                // deceleration. Because fillAfter is false, the final position
                                // comes from the layout params set just after the animation
                                // starts.
                                Animation show_menu = new TranslateAnimation(Animation.ABSOLUTE, lastMotionCalculatedX, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                                show_menu.setDuration(400);
                                show_menu.setFillAfter(false);
                                show_menu.setInterpolator(new DecelerateInterpolator());

                                show_menu.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        findViewById(R.id.oscurecer).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Re-enables the overlay that a previous close animation
                                        // disabled.
                                        findViewById(R.id.oscurecer).setEnabled(true);
                                    }
                                });

                                menu.startAnimation(show_menu);
                                // New params keep the menu width, align it to the top of the
                                // container and fix the margin at 0, so the menu stays open once
                                // the animation ends.
                                RelativeLayout.LayoutParams lop2 = new RelativeLayout.LayoutParams(menu.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
                                lop2.addRule(RelativeLayout.ALIGN_TOP, ((FrameLayout) findViewById(R.id.container)).getId());
                                lop2.leftMargin = 0;
                                menu.setLayoutParams(lop2);
                                menuDesplegado = true;
                            } else {
                                // Closing animates from the drag offset to minus the menu width
                                // over 200 ms, faster than opening. The deltas are relative to
                                // the margin of minus the width set just below, so the drag
                                // offset is taken from there.
                                Animation show_menu = new TranslateAnimation(Animation.ABSOLUTE, lastMotionCalculatedX + menu.getWidth(), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                                show_menu.setDuration(200);
                                show_menu.setFillAfter(false);

                                show_menu.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        findViewById(R.id.oscurecer).setEnabled(false);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // After closing, the overlay is hidden, the menu area
                                        // becomes clickable again, and the menu scroll view
                                        // returns to the top so it reopens at its first item.
                                        findViewById(R.id.oscurecer).setVisibility(View.GONE);
                                        ((TextView) findViewById(R.id.menuArea)).setClickable(true);
                                        ((ScrollView) findViewById(R.id.svMenu)).fullScroll(View.FOCUS_UP);
                                    }
                                });

                                menu.startAnimation(show_menu);


                                RelativeLayout.LayoutParams lop2 = new RelativeLayout.LayoutParams(menu.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
                                lop2.addRule(RelativeLayout.ALIGN_TOP, ((FrameLayout) findViewById(R.id.container)).getId());
                                // A margin of minus the width parks the menu just off the left
                                // edge.
                                lop2.leftMargin = -menu.getWidth();
                                menu.setLayoutParams(lop2);
                                menuDesplegado = false;
                            }

                            // Cleared only on a release that followed a drag, so the next touch
                            // must again start near the edge.
                            dragging = false;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {

                        final RelativeLayout menu = (RelativeLayout) findViewById(R.id.menu);

                        // Moves are applied only while the finger is left of the menu width, so
                        // the margin stays below 0. For example, width 300 and x 120 give a margin
                        // of -180.
                        if ((int) event.getX() < menu.getWidth()) {

                            RelativeLayout.LayoutParams lop = (RelativeLayout.LayoutParams) menu.getLayoutParams();

                            lastMotionX = (int) event.getX();
                            lastMotionCalculatedX = -menu.getWidth() + (int) event.getX();

                            lop.leftMargin = lastMotionCalculatedX;
                            menu.setLayoutParams(lop);
                        }
                        // Move events during a drag return false, leaving them unconsumed.
                        return false;
                    }
                    return true;
                }
            });


            //Construimos el mapa
            mMapFragment = (MapFragment) getFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);

            if (mMapFragment == null) {
                mMapFragment = MapFragment.newInstance();
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, mMapFragment, MAP_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }

            setUpMapIfNeeded();

            unidogs.getInfoEntidades();

            unidogs.getAlertaEntidades();
        }

		// Runs after the full setup. A push to profile opens the current user's own profile with
		// their id and user type.
		if(getIntent().hasExtra("fromPushToProfile")){
            if(getIntent().getExtras().getBoolean("fromPushToProfile")){
                Intent perfil = new Intent(this,Perfil.class);
                perfil.putExtra("id", unidogs.misDatos().getId());
                perfil.putExtra("tipo", unidogs.misDatos().getTipoUsuario());
                startActivity(perfil);
            }

        }else if(getIntent().hasExtra("fromPushToEntity")){
            if(getIntent().getExtras().getBoolean("fromPushToEntity")){

                // The push data list carries the type at index 3 and a numeric id as text at index
                // 4; for example, "57" becomes id 57 for DetalleEvento.
                ArrayList<String> datos = getIntent().getExtras().getStringArrayList("datos");
                int id = Integer.valueOf(datos.get(4));
                Intent evento = new Intent(this,DetalleEvento.class);
                evento.putExtra("id", id);
                evento.putExtra("tipo", datos.get(3));
                startActivity(evento);
            }
        }
	}

	/**
	 * The hardware menu key toggles the side menu and reports the event as handled; all other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = true;
		
		if(keyCode == KeyEvent.KEYCODE_MENU){
			desplegarOcultarMenu();
		} else
			b = super.onKeyUp(keyCode, event);
		
		return b;
	}

/*
 * Runs the main screen: a map whose entities are grouped into clusters, a sliding side menu, and a
 * pager of entity lists that can replace the map. On every resume, onResume refreshes the user
 * header and goes back to MainActivity if there is no user data. It then sets up the map once and
 * requests entity info, and refreshes the adapter of the visible list page. It also handles
 * lat/lon/contenido extras by showing that entity type and moving the camera there. Finally it
 * restores the walk-mode button from shared preferences. The flags vistaLista and menuDesplegado
 * hold the view state that these methods share.
 */
/**
 * Registers itself as the listener for camera changes and for all four cluster click kinds inside
 * setUpMap, so those callbacks only arrive once the map has been obtained.
 */

  @Override
  protected void onResume() {
    super.onResume();

    unidogs = Unidogs.getInstance(this);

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
      return;
    }
    ((TextView) findViewById(R.id.nombreUser)).setText(Unidogs.misDatos().getNombre());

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

/*
 * An activity that hosts one screen with two views: a map of entities, and a "muro" list view
 * whose six pager pages are notifications, alerts, news, events, services and shelters.
 * cambiarVistaMapa toggles between the two views using the vistaLista flag. The per-type click
 * handlers set tipoContenido and then either move the pager or request map entities for the area
 * on screen. Zoom level and circle radius depend on the user type string from Unidogs.misDatos().
 * The static ultimaNot and adapterNot fields are shared by every instance and track which
 * notifications have been seen.
 */
/**
 * Every click handler checks vistaLista to decide whether it acts on the pager or on the map, so
 * the flag must match the view that is actually showing.
 */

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
							tipoContenido = mViewPager.getCurrentItem();
							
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
											ultimaNot = Unidogs.getInstance().getNotificacionesCache().get(0).getId();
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
					// Set to the page shown, as onPageSelected does; when fromPush is true, the
					// delayed setCurrentItem sets the same value again.
					tipoContenido=page;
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
		startActivityForResult(buscar, BUSQUEDA_USUARIO);
	}

	/**
	 * Value 1 is both the alerts page index and the content type used on the map.
	 */
	public void alertasClick(View v) 
	{
		trackerGoogleAnalytics("Mapa", "Alertas");
		if (menuDesplegado) desplegarOcultarMenu();

		tipoContenido = CONTENIDO_ALERTAS;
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
		return numeroNotificaciones==1?R.drawable.notificacion_1:numeroNotificaciones==2?R.drawable.notificacion_2:numeroNotificaciones==3?R.drawable.notificacion_3:numeroNotificaciones==4?R.drawable.notificacion_4:numeroNotificaciones==5?R.drawable.notificacion_5:numeroNotificaciones==6?R.drawable.notificacion_6:numeroNotificaciones==7?R.drawable.notificacion_7:numeroNotificaciones==8?R.drawable.notificacion_8:numeroNotificaciones==9?R.drawable.notificacion_9:R.drawable.notificacion_mas9;
	}
	public void novedadesClick(View v) {
		
		trackerGoogleAnalytics("Mapa", "Novedades");
		if (menuDesplegado) desplegarOcultarMenu();


		tipoContenido=CONTENIDO_NOVEDADES;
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
					aplicarFiltros(null);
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

/*
 * The activity that drives the main map and list screen. Each category button stores a category
 * code in tipoContenido and then does one of two things. In list mode it turns the ViewPager to
 * that page. In map mode it measures the visible radius around the camera target, asks the Unidogs
 * client for that category's map entities, shows two progress bars and moves the camera. Filter
 * dialogs are created once per category, and filtrarDialogo repeats the same query for the current
 * code. Other handlers open activities or browser pages or log out, and a background scheduler
 * polls notifications every 15 seconds.
 */

	public void eventosClick(View v) {
		trackerGoogleAnalytics("Mapa", "Eventos");
		if (menuDesplegado) {
			desplegarOcultarMenu();
		}
		// Set before branching so that a later aplicarFiltros or filtrarDialogo call works on
		// events in either view mode.
		tipoContenido = CONTENIDO_EVENTOS;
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
		tipoContenido = CONTENIDO_SERVICIOS;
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
		tipoContenido = CONTENIDO_PROTECTORAS;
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
				.contains("://"))
			url = Unidogs.misDatos().getParametros().getMapaTutorial();
		else
			url = "http://"
					+ Unidogs.misDatos().getParametros().getMapaTutorial();
		if (vistaLista) {
			if (Unidogs.misDatos().getParametros().getMuroTutorial()
					.contains("://"))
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
	 * The isAdded check keeps the same fragment from being shown twice, which the fragment manager
	 * would reject. All five dialogs share the tag "FiltroDialogo", and each is built with a
	 * constant first argument 1 and the current category code.
	 */
	public void aplicarFiltros(View v) {
		if (tipoContenido == CONTENIDO_ALERTAS) {
			if (filtrosAlertas == null)
				filtrosAlertas = FiltroDialogo.getInstance(FiltroDialogo.TIPO_FILTRO, tipoContenido);
			if (!filtrosAlertas.isAdded())
				filtrosAlertas.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == CONTENIDO_NOVEDADES) {
			if (filtrosNovedades == null)
				filtrosNovedades = FiltroDialogo.getInstance(FiltroDialogo.TIPO_FILTRO, tipoContenido);
			if (!filtrosNovedades.isAdded())
				filtrosNovedades.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == CONTENIDO_EVENTOS) {
			if (filtrosEventos == null)
				filtrosEventos = FiltroDialogo.getInstance(FiltroDialogo.TIPO_FILTRO, tipoContenido);
			if (!filtrosEventos.isAdded())
				filtrosEventos.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == CONTENIDO_SERVICIOS) {
			if (filtrosServicios == null)
				filtrosServicios = FiltroDialogo.getInstance(FiltroDialogo.TIPO_FILTRO, tipoContenido);
			if (!filtrosServicios.isAdded())
				filtrosServicios.show(getFragmentManager(), "FiltroDialogo");
		} else if (tipoContenido == CONTENIDO_PROTECTORAS) {
			if (filtrosProtectoras == null)
				filtrosProtectoras = FiltroDialogo
						.getInstance(FiltroDialogo.TIPO_FILTRO, tipoContenido);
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
		if (tipoContenido == CONTENIDO_ALERTAS) {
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
		} else if (tipoContenido == CONTENIDO_NOVEDADES) {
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
		} else if (tipoContenido == CONTENIDO_EVENTOS) {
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
		} else if (tipoContenido == CONTENIDO_SERVICIOS) {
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
		} else if (tipoContenido == CONTENIDO_PROTECTORAS) {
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
						ultimaNot = Unidogs.getInstance()
								.getNotificacionesCache().get(0).getId();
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
/**
 * The activity is its own listener for list scrolling, camera changes, cluster clicks and API
 * results, so all of those callbacks read and write the same fields declared below.
 */

	// Cuando conexiones se completan
	@Override
	public void onUnidogsRequestResult(Pair<info.si2.android.unidogs.apiclient.Result, ArrayList> result) {
		String tipoEntidades;
		int posicion = 0;
		ListView listViewActual;
	
		// Each case checks isError() itself and shows the server message as a toast. The refresh
		// and notification cases skip that check and use the payload directly.
		switch (result.first.getResultFrom()) {
			case Unidogs.FROM_GET_ENTIDADES: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {

					// This result is a list load and only acts while lists are visible.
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
								// Every page only notifies: the client has already appended the
								// new rows to the cache that is the adapter's backing data.
								adapter.notifyDataSetChanged();
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								// Reattaching the scroll listener and clearing addingEntidades lets
								// reaching the end of this list start the next load again.
								listViewActual.setOnScrollListener(this);
								addingEntidades = false;
								break;
							}
							case 2: {
								listViewActual = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter) listViewActual.getAdapter());
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.notifyDataSetChanged();
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								listViewActual.setOnScrollListener(this);
								addingEntidades = false;
								break;
							}
							case 3: {
								listViewActual = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
								HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listViewActual.getAdapter();
								EntidadesAdapter adapter = (EntidadesAdapter) headerAdapter.getWrappedAdapter();
								adapter.notifyDataSetChanged();
								((PullToRefreshListView) listViewActual).onRefreshComplete();
								listViewActual.setOnScrollListener(this);
								addingEntidades = false;
								break;
							}
							case 4: {
								listViewActual = (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.notifyDataSetChanged();
								listViewActual.setOnScrollListener(this);
								addingEntidades = false;
								break;
							}
							case 5: {
								listViewActual = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
								EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
								adapter.notifyDataSetChanged();
								listViewActual.setOnScrollListener(this);
								addingEntidades = false;
								break;
							}
						}
					}
				}
				break;
			}
			// The news, events and alerts refreshes reload pages 2, 3 and 1 respectively, and end that page's
			// pull-to-refresh spinner. If the user has swiped to another page meanwhile, nothing
			// is refreshed and the spinner is not stopped here.
			case Unidogs.FROM_REFRESH_NEWS: {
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
			case Unidogs.FROM_REFRESH_EVENTS: {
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
			case Unidogs.FROM_REFRESH_ALERTS: {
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
			// The map results share one pattern: take the selected type ids from the page's
			// filter dialog, or all child types when there is no filter, then rebuild the markers.
			// For example, with filtrosAlertas still null, the alerts result passes
			// TipoEntidad.getAllChildren("alerts") as the selection.
			case Unidogs.FROM_GET_MAP_ALERTS:{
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
			case Unidogs.FROM_GET_MAP_EVENTS:{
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
			case Unidogs.FROM_GET_MAP_NEWS:{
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
			case Unidogs.FROM_GET_MAP_SERVICES:{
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
			case Unidogs.FROM_GET_MAP_UBICATIONS:{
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

			case Unidogs.FROM_SET_LEIDA: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
				// This result answers setLeida and brings no list: the marker is already redrawn as read
				break;
			}

			// The follow result carries a single updated entity at index 0, which replaces its entry in
			// the adapter of the current page through cambiarEntidad. It assumes the list holds at
			// least one element.
			case Unidogs.FROM_CAMBIAR_SEGUIR: {
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				} else {
					Entidad entidadSeguir = (Entidad) result.second.get(0);
					if (vistaLista) {
						((ListView) findViewById(R.id.listaEntidades)).setOnScrollListener(this);

						posicion = mViewPager.getCurrentItem();
						listViewActual = null;
						// listViewActual is only assigned for pages 1 to 5, so on the notifications
						// page (0) there is no list to invalidate.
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

						if (listViewActual != null)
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

			case Unidogs.FROM_GET_INFO_ENTIDADES_PENDIENTES: {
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
						campana.setVisibility(View.VISIBLE);
						campana.setText(String.valueOf(sumaAlertasEventos + (Integer) result.second.get(2)));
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
			case Unidogs.FROM_GET_NOTIFICACIONES: {
				// This result appends a page of notifications to the wall adapter, but only while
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
			case Unidogs.FROM_REFRESH_NOTIFICACIONES: {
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
							nuevaNot = Unidogs.getInstance().getNotificacionesCache().get(0).getId();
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
							nuevaNot = Unidogs.getInstance().getNotificacionesCache().get(0).getId();
						}
						if (ultimaNot != nuevaNot) {
							findViewById(R.id.notificaciones_muro_bottom).setVisibility(View.VISIBLE);
							notificacionesNuevas = true;						
						}

					}
					

				} else {
					// In map mode, both the map badge and the bottom badge are shown.
					if(unidogs.getNotificacionesCache().size()!=0){
						nuevaNot = Unidogs.getInstance().getNotificacionesCache().get(0).getId();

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
		if (result.first.getResultFrom() == Unidogs.FROM_GET_MAP_ALERTS || result.first.getResultFrom() == Unidogs.FROM_GET_MAP_EVENTS || result.first.getResultFrom() == Unidogs.FROM_GET_MAP_NEWS
				|| result.first.getResultFrom() == Unidogs.FROM_GET_MAP_SERVICES || result.first.getResultFrom() == Unidogs.FROM_GET_MAP_UBICATIONS) {
			// Zoom is lowered by one step about the current target over 400 ms, and only while
			// zoom is above 2. For example, zoom 5 with no markers animates to 4, and each later
			// empty map result can step it out again until the bound stops it.
			if (mClusterManager.getMarkerCollection().getMarkers().size() == 0 && mClusterManager.getClusterMarkerCollection().getMarkers().size() == 0
					&& mMap.getCameraPosition().zoom > 2 ){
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

/*
 * Main screen activity that shows map entities of the selected content type (alerts, news, events,
 * services, shelters) as clustered markers, and switches to paged lists and a notification list.
 * Camera moves call onCameraChange, which asks the Unidogs client for entities within the visible
 * radius; scrolling to the end of a list asks for the next page of ten. Cluster and marker clicks
 * temporarily give camera events to the ClusterManager and hand them back to the activity when
 * their animation or image load ends. The shared fields tipoContenido, vistaLista, menuDesplegado
 * and the adding* flags decide which list, icon and request each callback uses.
 */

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
						ultimaNot = Unidogs.getInstance().getNotificacionesCache().get(0).getId();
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
		
		if (tipoContenido == CONTENIDO_SERVICIOS) {
			mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_servicio));
		} else if (tipoContenido == CONTENIDO_PROTECTORAS) {
			mEntidadRenderer.getMarker(item).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_protectora));
		} else if (tipoContenido == CONTENIDO_EVENTOS) {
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
	 * changes or the map's maximum zoom stops the camera.
	 */
	@Override
	public boolean onClusterClick(final Cluster<EntidadMapa> cluster) {
		mMap.setOnCameraChangeListener(mClusterManager);
		
		// Snapshot taken before the zoom; final so the callback can compare it with the count
		// after re-clustering.
		final int numeroMarkers = mClusterManager.getClusterMarkerCollection().getMarkers().size() + 
				mClusterManager.getMarkerCollection().getMarkers().size();
		final float zoom = mMap.getCameraPosition().zoom;
		
		// Keep zooming in while the number of rendered markers does not change
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
				mMap.getCameraPosition().zoom + 1), 700, new GoogleMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						if (numeroMarkers == 
								mClusterManager.getClusterMarkerCollection().getMarkers().size() + 
								mClusterManager.getMarkerCollection().getMarkers().size()
								&& mMap.getCameraPosition().zoom > zoom) {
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
			if (tipoContenido == CONTENIDO_SERVICIOS) {
				bmpPrincipal = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.marker_servicio);
				// Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is needed
				// before a Canvas can draw on it.
				bmpPrincipalMutable = bmpPrincipal.copy(Bitmap.Config.ARGB_8888, true);
			} else if (tipoContenido == CONTENIDO_PROTECTORAS) {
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
	 * Maps tipoContenido to the entity type string sent to the API; 0 (notifications) and any
	 * other value yield null.
	 */
	private String getTipoEntidadesActual() {
		String tipoEntidades = null;
		switch (tipoContenido) {
		case CONTENIDO_ALERTAS:
			tipoEntidades = "alerts";
			break;
		case CONTENIDO_NOVEDADES:
			tipoEntidades = "news";
			break;
		case CONTENIDO_EVENTOS:
			tipoEntidades = "events";
			break;
		case CONTENIDO_SERVICIOS:
			tipoEntidades = "services";
			break;
		case CONTENIDO_PROTECTORAS:
			tipoEntidades = "ubications";
			break;
		}
		
		return tipoEntidades;
	}
	
	/**
	 * Requests the entities of the current type around the new camera target and shows both
	 * loading spinners. The search radius is the Vincenty distance from the target to the far-left
	 * corner of the visible region, so zooming out enlarges the radius. With no map type (the
	 * wall's notifications tab) nothing is asked for.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (mMap != null && !noRefrescarEntidadesMapa && getTipoEntidadesActual() != null) {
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
		if (tipoContenido != CONTENIDO_NOTIFICACIONES && lastItem == totalItemCount && !addingEntidades && totalItemCount >= 10) {
			
			switch (tipoContenido) {
			case CONTENIDO_ALERTAS:
				// The pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter, so the
				// EntidadesAdapter is taken from getWrappedAdapter.
				ListView listViewAlertas = (PullToRefreshListView) fragmentAlertas.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdAlertas = (HeaderViewListAdapter) listViewAlertas.getAdapter();
				EntidadesAdapter adapterAlertas = (EntidadesAdapter) headerVLAdAlertas.getWrappedAdapter();
							
				if (adapterAlertas.getCount() > 0) {
					// Alerts, news and events page by the id of the last loaded item, asking for
					// 10 items after it.
					unidogs.getListaAlertas(adapterAlertas.getItem(adapterAlertas.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingEntidades = true;
				}
				break;
			case CONTENIDO_NOVEDADES:
				ListView listViewNovedades = (PullToRefreshListView) fragmentNovedades.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdNovedades = (HeaderViewListAdapter) listViewNovedades.getAdapter();
				EntidadesAdapter adapterNovedades = (EntidadesAdapter) headerVLAdNovedades.getWrappedAdapter();
							
				if (adapterNovedades.getCount() > 0) {
					unidogs.getListaNovedades(adapterNovedades.getItem(adapterNovedades.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingEntidades = true;
				}
				break;
			case CONTENIDO_EVENTOS:
				ListView listViewEventos = (PullToRefreshListView) fragmentEventos.getView().findViewById(R.id.listaEntidades);
				HeaderViewListAdapter headerVLAdEventos = (HeaderViewListAdapter) listViewEventos.getAdapter();
				EntidadesAdapter adapterEventos = (EntidadesAdapter) headerVLAdEventos.getWrappedAdapter();
							
				if (adapterEventos.getCount() > 0) {
					unidogs.getListaEventos(adapterEventos.getItem(adapterEventos.getCount() - 1).getId(), getTipoEntidadesActual(), 10, false);
					addingEntidades = true;
				}
				break;
			case CONTENIDO_SERVICIOS:
				// The service and shelter lists are plain ListViews, so their adapter is used
				// directly.
				ListView listViewServicios =  (ListView) fragmentServicios.getView().findViewById(R.id.listaEntidades);
				EntidadesAdapter adapterServicios = (EntidadesAdapter) listViewServicios.getAdapter();
							
				if (adapterServicios.getCount() > 0) {
					// Services and shelters page by offset: the current row count is passed, so 20
					// loaded rows ask for rows from 20 onward.
					unidogs.getListaEmpresas(adapterServicios.getCount(), getTipoEntidadesActual(), 10, false);
					addingEntidades = true;
				}
				break;
			case CONTENIDO_PROTECTORAS:
				ListView listViewProtectoras = (ListView) fragmentProtectoras.getView().findViewById(R.id.listaEntidades);
				EntidadesAdapter adapterProtectoras = (EntidadesAdapter) listViewProtectoras.getAdapter();
							
				if (adapterProtectoras.getCount() > 0) {
					unidogs.getListaProtectoras(adapterProtectoras.getCount(), getTipoEntidadesActual(), 10, false);
					addingEntidades = true;
				}
				break;
			}
			
		} else if (tipoContenido == CONTENIDO_NOTIFICACIONES && lastItem == totalItemCount && !addingNotifications && totalItemCount >= 10) {
			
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

/*
 * Runs the home screen: a side menu that slides in and out, six content tabs, and handling of
 * incoming push messages. A message is taken either from lines that MessageReceivingService saved
 * in shared preferences or from the "default" extra of the last intent passed to onNewIntent.
 * onResumeFragments reads it through getMessage, splits it on "||" and, depending on its fields,
 * shows a dialog, switches tab or opens a wall page. onNewIntent sends push and walk-mode extras
 * straight to Perfil or DetalleEvento. The public statics fm and inBackground are readable by
 * other code; inBackground is false only between onResumeFragments and onStop or onDestroy.
 */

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
		tipoContenido = CONTENIDO_NOTIFICACIONES;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomAlertasClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mAlertas)).setSelected(true);
		// Index 1 is the starting value of tipoContenido.
		tipoContenido = CONTENIDO_ALERTAS;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomNovedadesClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mNovedades)).setSelected(true);
		tipoContenido = CONTENIDO_NOVEDADES;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomEventosClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mEventos)).setSelected(true);
		tipoContenido = CONTENIDO_EVENTOS;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomServiciosClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mServicios)).setSelected(true);
		tipoContenido = CONTENIDO_SERVICIOS;
		if (vistaLista)
			mViewPager.setCurrentItem(tipoContenido);

	}

	public void menuBottomProtectorasClick(View v) {

		desmarcarBotonesMenuBottom();
		((ImageView) findViewById(R.id.mProtectoras)).setSelected(true);
		// Index 5, the last page of the pager.
		tipoContenido = CONTENIDO_PROTECTORAS;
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
				// Read once: a later resume does not show the same message again.
				intentServiceAmazon = null;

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

		// Runs on every resume, after any push message has been handled, unless onResume has just
		// sent the user back to MainActivity.
		if (!isFinishing())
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

/*
 * An Android activity that drives a six-page ViewPager wall and a clustered Google Map.
 * fromPushWallOpen builds the pager only once and then jumps to a page. Page scroll and selection
 * callbacks keep the bottom menu icons in step with the pager, refresh each page's list adapter,
 * and track read notifications through static fields that outlive one activity instance.
 * EntidadRenderer reads the shared tipoContenido, which the pager updates, to choose map marker
 * icons. setStateSwitchModoPaseo sends a boolean through a static AsyncTask to the static listener
 * father, which updates the walk-mode image on the UI thread.
 */

    /**
     * Jumps the wall to the given page, creating the pager adapter, tab strip styling and page
     * listener on the first call only. tipoContenido is set to the page after setCurrentItem, so
     * it matches the page shown.
     */
    private void fromPushWallOpen(int page)
    {
        // Later calls skip this block and reuse the existing adapter and listener, so only
        // setCurrentItem and the tipoContenido update run again.
        if (mViewPager == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(
                    getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.pager);
            PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
            // Tab titles use a fixed grey, and the indicator takes its colour from a resource.
            mPagerTabStrip.setTextColor(Color.parseColor("#5a5a5a"));
            mPagerTabStrip.setTabIndicatorColorResource(R.color.verde_unidogs);

            mViewPager.setAdapter(mSectionsPagerAdapter);

            mViewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        // Fires repeatedly while a drag is in progress. position is the index of
                        // the leftmost visible page, so the highlighted icon follows that page:
                        // when dragging from page 2 toward 3, mNovedades stays selected until page
                        // 3 settles.
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {

                            // Each case clears every bottom icon first and then selects one, so
                            // exactly one icon is marked. A position outside 0 to 5 leaves the
                            // icons unchanged.
                            switch (position) {
                                case 0:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mNotificaciones))
                                            .setSelected(true);
                                    break;
                                case 1:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mAlertas))
                                            .setSelected(true);
                                    break;
                                case 2:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mNovedades))
                                            .setSelected(true);

                                    break;
                                case 3:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mEventos))
                                            .setSelected(true);
                                    break;
                                case 4:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mServicios))
                                            .setSelected(true);
                                    break;
                                case 5:
                                    desmarcarBotonesMenuBottom();
                                    ((ImageView) findViewById(R.id.mProtectoras))
                                            .setSelected(true);
                                    break;
                            }

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The pager's current item is copied into tipoContenido, which the
                            // renderer reads when it picks marker icons: 3 gives event count
                            // markers, 4 service markers, 5 shelter markers, and any other value
                            // the read/unread pair.
                            tipoContenido = mViewPager.getCurrentItem();
                            switch (position) {
                                case 0:

                                    trackerGoogleAnalytics("Muro", "Notificaciones");
                                    // The list's adapter is wrapped in a HeaderViewListAdapter, so
                                    // it is unwrapped to reach the NotificacionesAdapter. That
                                    // adapter is cached in adapterNot and given ultimaNot as the
                                    // point up to which notifications count as read.
                                    ListView listViewActual = (PullToRefreshListView) fragmentNotificaciones
                                            .getView().findViewById(R.id.listaEntidades);
                                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listViewActual
                                            .getAdapter();
                                    adapterNot = ((NotificacionesAdapter) headerAdapter.getWrappedAdapter());

                                    adapterNot.setNotificacionesNoLeidas(ultimaNot);

                                    break;
                                case 1:

                                    trackerGoogleAnalytics("Muro", "Alertas");

                                    // Entering the alerts page redraws its list from the current
                                    // adapter data, so changes made while the page was off screen,
                                    // such as read state, show up.
                                    if (fragmentAlertas != null) {
                                        listViewActual = (PullToRefreshListView) fragmentAlertas
                                                .getView().findViewById(R.id.listaEntidades);
                                        headerAdapter = (HeaderViewListAdapter) listViewActual
                                                .getAdapter();
                                        EntidadesAdapter adapter = ((EntidadesAdapter) headerAdapter.getWrappedAdapter());
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                case 2:
                                    if (fragmentNovedades != null) {
                                        // Unlike alerts, this page is only tracked when its
                                        // fragment exists; the same holds for events below.
                                        trackerGoogleAnalytics("Muro", "Novedades");

                                        listViewActual = (PullToRefreshListView) fragmentNovedades
                                                .getView().findViewById(R.id.listaEntidades);
                                        headerAdapter = (HeaderViewListAdapter) listViewActual
                                                .getAdapter();
                                        EntidadesAdapter adapter = ((EntidadesAdapter) headerAdapter.getWrappedAdapter());
                                        adapter.notifyDataSetChanged();

                                    }
                                    break;
                                case 3:
                                    if (fragmentEventos != null) {
                                        trackerGoogleAnalytics("Muro", "Eventos");
                                        listViewActual = (PullToRefreshListView) fragmentEventos
                                                .getView().findViewById(R.id.listaEntidades);
                                        headerAdapter = (HeaderViewListAdapter) listViewActual
                                                .getAdapter();
                                        EntidadesAdapter adapter = (EntidadesAdapter) (headerAdapter.getWrappedAdapter());
                                        adapter.notifyDataSetChanged();

                                    }
                                    break;
                                case 4:
                                    // The services and shelters pages are only tracked; their
                                    // lists are not refreshed here.
                                    trackerGoogleAnalytics("Muro", "Servicios");
                                    break;
                                case 5:
                                    trackerGoogleAnalytics("Muro", "Protectoras");
                                    break;
                            }

                            // Small state machine for the notifications badge. Selecting page 0
                            // sets pageNotificacionesSel. Selecting any other page while both
                            // flags are true hides the badge and clears both flags; otherwise only
                            // pageNotificacionesSel is cleared. Example: select 0, which sets the
                            // selection flag, then select 2 with notificacionesNuevas true, and
                            // the badge is hidden and both flags become false.
                            if(position != 0)
                            {
                                if (notificacionesNuevas && pageNotificacionesSel) {
                                    ((TextView) findViewById(R.id.notificaciones_muro_bottom))
                                            .setVisibility(View.INVISIBLE);
                                    notificacionesNuevas = false;
                                    pageNotificacionesSel = false;
                                } else
                                    pageNotificacionesSel = false;
                            }else
                                pageNotificacionesSel = true;

                            // Notifications are marked read only when page 0 is selected, the
                            // adapter is known and no new notifications are pending. ultimaNot
                            // then takes the id at index 0 of the cache; a null or empty cache
                            // leaves ultimaNot as it was.
                            if ((adapterNot != null) && pageNotificacionesSel
                                    && !notificacionesNuevas) {
                                adapterNot.setNotificacionesLeidas();

                                if((Unidogs.getInstance().getNotificacionesCache() != null)&&(Unidogs
                                        .getInstance().getNotificacionesCache().size() > 0))
                                    ultimaNot = Unidogs
                                            .getInstance()
                                            .getNotificacionesCache()
                                            .get(0)
                                            .getId();
                            }
                        }

                    });

        }

        // Changing the current item can fire onPageSelected, which sets tipoContenido; the next
        // line sets it to the page also when the pager was already there.
        mViewPager.setCurrentItem(page);
        tipoContenido = page;
    }

    /**
     * Maps tab indexes 1 to 5 to their click handlers, passing a null view. Index 0 and any other
     * value do nothing.
     */
    public void selTab(int pos) {
        switch (pos) {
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
    }

    /**
     * Static, so it can be called without an Inicio instance. The AsyncTask only echoes the
     * boolean, so the result reaches father in onPostExecute on the main thread.
     */
    public static void setStateSwitchModoPaseo(boolean state)
    {
        new notifyView().execute(state);
    }

    /**
     * doInBackground returns its first argument unchanged; the task exists only to deliver the
     * value from onPostExecute. If father is null, the value is dropped.
     */
    static class notifyView extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if(father != null)
                father.OnMyDataChange(result);
        }
    }

    /**
     * Posts the image change to the UI thread: true shows the activated walk-mode drawable and
     * false the deactivated one. Nothing happens while imgModoPaseo is null.
     */
    @Override
    public void OnMyDataChange(final Boolean state) {

        Inicio.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (imgModoPaseo != null)
                    if(state) {
                        imgModoPaseo.setImageDrawable(getResources().getDrawable(R.drawable.bt_modo_paseo_activado));
                    }
                    else {
                        imgModoPaseo.setImageDrawable(getResources().getDrawable(R.drawable.bt_modo_paseo_desactivado));
                    }
            }
        });
    }

    /**
     * Refreshes the Unidogs instance with this activity as its context, then passes the entity id
     * and type to cambiarSeguir.
     */
    public void confirmarSeguir(int idEntidad,
                                String tipo) {
        
        unidogs = Unidogs.getInstance(this);
        unidogs.cambiarSeguir(idEntidad, tipo);
    }

    /**
     * Inner renderer that uses the activity's mMap, mClusterManager and tipoContenido. It keeps
     * two icon generators: one holds the inflated multi_profile layout for clusters, the other a
     * single padded ImageView for individual items.
     */
    class EntidadRenderer extends DefaultClusterRenderer<EntidadMapa> {
        private final IconGenerator mIconGenerator = new IconGenerator(
                getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(
                getApplicationContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        /**
         * The super call must come first and receives the outer mMap and mClusterManager, so the
         * activity has to set both before constructing this renderer.
         */
        public EntidadRenderer() {
            super(getApplicationContext(), mMap, mClusterManager);

            View multiProfile = getLayoutInflater().inflate(
                    R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile
                    .findViewById(R.id.image);

            mImageView = new ImageView(getApplicationContext());
            // The dimension resource is truncated to int pixels and used for both width and
            // height, so the item image view is square, with equal padding on all sides.
            mDimension = (int) getResources().getDimension(
                    R.dimen.custom_profile_image);
            mImageView
                    .setLayoutParams(new ViewGroup.LayoutParams(mDimension,
                            mDimension));
            int padding = (int) getResources().getDimension(
                    R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        /**
         * Chooses each single item's icon from tipoContenido. With 4 or 5 it uses the service or
         * shelter icon, with 3 it uses read state plus getEnteroMarker, and otherwise read state
         * alone. Every branch sets the snippet from the entity type's getTipoEntidad and the title
         * from its getNombre.
         */
        @Override
        protected void onBeforeClusterItemRendered(EntidadMapa entidad,
                                                   MarkerOptions markerOptions) {

            // Clears the background of the cluster icon generator; the item markers below get
            // their icons straight from drawable resources.
            mClusterIconGenerator.setBackground(null);

            if (tipoContenido == CONTENIDO_SERVICIOS) {// Servicios

                markerOptions
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_servicio))
                        .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                        .title(entidad.getEntidad().getTipoEntidad().getNombre());

            } else if (tipoContenido == CONTENIDO_PROTECTORAS) {// Protectoras
                markerOptions
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_protectora))
                        .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                        .title(entidad.getEntidad().getTipoEntidad().getNombre());

            } else if (tipoContenido == CONTENIDO_EVENTOS ) {// Eventos
                // For events, each getEnteroMarker value from 0 to 7 has its own icon, 8 to 30
                // share one, and above 30 share another, each with a _nodot variant when read.
                // Example: 5 unread gives marker_num05, 12 read gives marker_num_mas07_nodot, 31
                // unread gives marker_num_mas30. A negative value matches no branch and sets no
                // icon.
                if ((!entidad.getEntidad().getLeido())
                        && (entidad.getEntidad().getEnteroMarker() == 0)) {// Rojo

                    markerOptions
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_red))
                            .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                            .title(entidad.getEntidad().getTipoEntidad()
                                    .getNombre());

                } else if ((entidad.getEntidad().getLeido())
                        && (entidad.getEntidad().getEnteroMarker() == 0)) {// Rojo
                    // Leido

                    markerOptions
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_red_nodot))
                            .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                            .title(entidad.getEntidad().getTipoEntidad()
                                    .getNombre());

                } else if ((!entidad.getEntidad().getLeido())
                        && (entidad.getEntidad().getEnteroMarker() == 1)) {

					// From here each count has the same unread/read pair of branches, differing
					// only in the drawable.
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num01))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 1)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num01_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 2)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num02))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 2)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num02_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 3)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num03))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 3)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num03_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 4)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num04))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 4)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num04_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 5)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num05))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 5)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num05_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 6)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num06))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 6)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num06_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 7)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num07))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());

				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() == 7)) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num07_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() > 7)
						&& (entidad.getEntidad().getEnteroMarker() <= 30)) {// Menos
					// de
					// 30
					// Mas de
					// 7
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num_mas07))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() > 7)
						&& (entidad.getEntidad().getEnteroMarker() <= 30)) {// Menos
					// de
					// 30
					// Mas de
					// 7
					// LEIDO

					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num_mas07_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((!entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() > 30)) {// Mas
					// 30
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num_mas30))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else if ((entidad.getEntidad().getLeido())
						&& (entidad.getEntidad().getEnteroMarker() > 30)) {// Mas
					// 30
					// LEIDO
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_num_mas30_nodot))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				}

			} else { // Resto de contenidos
				// Covers every other tipoContenido, including 0 set by fromPushWallOpen: read
				// items get marker_leido, unread ones get marker.
				if (entidad.getEntidad().getLeido()) {
					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_leido))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				} else {

					markerOptions
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker))
							.snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
							.title(entidad.getEntidad().getTipoEntidad()
									.getNombre());
				}

			}

        }

        /**
         * The cluster size becomes the icon text. The text is white, or black for content types 4
         * and 5. leido is true only if every item in the cluster is read: a cluster of 3 with one
         * unread item passes false. The label, colour and flag are handed to makeMarker.
         */
        @Override
        protected void onBeforeClusterRendered(
                Cluster<EntidadMapa> cluster, MarkerOptions markerOptions) {
            mClusterIconGenerator.setBackground(null);

            int colorTexto = Color.WHITE;
            if(tipoContenido == CONTENIDO_SERVICIOS || tipoContenido == CONTENIDO_PROTECTORAS)
                colorTexto = Color.BLACK;

            boolean leido = true;

            for (EntidadMapa p : cluster.getItems())
                if(p.getEntidad().getLeido() == false)
                    leido = false;

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(makeMarker(
                    String.valueOf(cluster.getSize()),
                    colorTexto,
                    leido)));

        }

        /**
         * Because of this, a lone item goes through onBeforeClusterItemRendered and gets its own
         * type icon rather than a count badge.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Only group when there is more than one item.
            return cluster.getSize() > 1;
        }

        /**
         * These overrides only delegate to DefaultClusterRenderer, so marker-to-item and
         * marker-to-cluster lookups use the parent's own mapping.
         */
        @Override
        protected Marker getMarker(EntidadMapa item) {
            return super.getMarker(item);
        }

        @Override
        protected EntidadMapa getClusterItem(Marker marker) {
            return super.getClusterItem(marker);
        }

        @Override
        protected Marker getMarker(Cluster<EntidadMapa> cluster) {
            return super.getMarker(cluster);
        }

        @Override
        protected Cluster<EntidadMapa> getCluster(Marker marker) {
            return super.getCluster(marker);
        }

    }

/*
 * Shows six paged list tabs (notifications, alerts, news, events, services and shelters), each
 * built from a cache held by the shared Unidogs client. SectionsPagerAdapter creates one
 * ListViewSectionFragment per page, passes the page index to it as an argument, and records each
 * fragment in an activity field. In onCreateView the fragment reads that index back to choose its
 * layout, its cache and its refresh call. The first four tabs are pull-to-refresh lists whose
 * refresh asks the client to reload, while services and shelters have no refresh. Every list
 * reports scrolling to the activity, and getPageTitle builds spannable tab titles from an icon
 * and, for some tabs, a count taken from infoEntidadesPendientes.
 */

	/**
	 * This class represents a fragment that contains the list view of one section.
	 */
	public static class ListViewSectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		//Valor inválido hasta que se lee el número de sección de los argumentos
		private int posicion = -1;

		/**
		 * Builds the view for the tab given by ARG_SECTION_NUMBER. Positions 0 to 5 each inflate a
		 * list layout, bind an adapter over the matching Unidogs cache and register the host
		 * activity as scroll listener; any other position matches no case and returns null. The
		 * CutPasteId suppression covers the repeated findViewById(R.id.listaEntidades), which
		 * looks up the same view twice, once as ListView and once as PullToRefreshListView.
		 */
		@SuppressLint("CutPasteId") public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = null;
			// Arguments must have been set by SectionsPagerAdapter.getItem; a fragment created
			// without arguments gets null from getArguments and throws here.
			posicion = getArguments().getInt(ARG_SECTION_NUMBER);
			
			switch (posicion) {
			case 0 :					//Notificaciones (Lista con refresh)
			{			
				rootView = inflater.inflate(R.layout.fragment_entity_list, container, false);				
				// The notifications adapter is kept in a static field so the activity can reach it
				// outside this fragment, and it receives the unread count held in ultimaNot at the
				// moment the view is built.
				adapterNot = new NotificacionesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getNotificacionesCache());
				adapterNot.setNotificacionesNoLeidas(ultimaNot);
				final ListView notificaciones = (ListView) rootView.findViewById(R.id.listaEntidades);
				notificaciones.setAdapter(adapterNot);
				// Same view as notificaciones above, cast to PullToRefreshListView to reach its
				// refresh listener, so the layout must declare listaEntidades as a
				// PullToRefreshListView.
				final PullToRefreshListView entidades = (PullToRefreshListView) rootView.findViewById(R.id.listaEntidades);
				entidades.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
					
					// Notifications always refresh with the fixed arguments 0 and 10, whatever the
					// list currently shows.
					@Override
					public void onRefresh() {
						((Inicio)getActivity()).unidogs.refrescarListaNotificaciones(0, 10);
					}					
				});
				
				notificaciones.setOnScrollListener((Inicio)getActivity());
			}
				break;
				
			case 1: 			//Alertas
			{				
				rootView = inflater.inflate(R.layout.fragment_entity_list, container, false);
				final EntidadesAdapter adapter = new EntidadesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getAlertasCache());
			
				final ListView list_alertas = (ListView) rootView.findViewById(R.id.listaEntidades);
				list_alertas.setAdapter(adapter);
				final PullToRefreshListView entidades = (PullToRefreshListView) rootView.findViewById(R.id.listaEntidades);
				entidades.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
					
					@Override
					public void onRefresh() {
						// The id of the entity at position 0 is passed to refrescarListaAlertas,
						// so a list whose first item has id 57 refreshes with 57; an empty list
						// sends 0.
						int ultimaAlertaId = 0;
						if (adapter.getCount() > 0){							
							ultimaAlertaId = adapter.getEntidad(0).getId();
						}						
						((Inicio)getActivity()).unidogs.refrescarListaAlertas(ultimaAlertaId);
					}					
				});
				
				list_alertas.setOnScrollListener((Inicio)getActivity());
			}
				break;
				
			case 2: 			//Novedades
			{
				rootView = inflater.inflate(R.layout.fragment_entity_list, container, false);
				final EntidadesAdapter adapter = new EntidadesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getNovedadesCache());
			
				final ListView list_novedades = (ListView) rootView.findViewById(R.id.listaEntidades);
				list_novedades.setAdapter(adapter);
				final PullToRefreshListView entidades = (PullToRefreshListView) rootView.findViewById(R.id.listaEntidades);
				entidades.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
					
					@Override
					public void onRefresh() {
						// Same rule as alerts: the first item's id, or 0 when the list is empty.
						int ultimaNovedadId = 0;
						if (adapter.getCount() > 0){
							ultimaNovedadId = adapter.getEntidad(0).getId();
						}
						((Inicio)getActivity()).unidogs.refrescarListaNovedades(ultimaNovedadId);
					}					
				});
				
				list_novedades.setOnScrollListener((Inicio)getActivity());
			}
				break;
				
			case 3: 			//Eventos
			{				
				rootView = inflater.inflate(R.layout.fragment_entity_list, container, false);
				final EntidadesAdapter adapter = new EntidadesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getEventosCache());
			
				final ListView list_eventos = (ListView) rootView.findViewById(R.id.listaEntidades);
				list_eventos.setAdapter(adapter);
				final PullToRefreshListView entidades = (PullToRefreshListView) rootView.findViewById(R.id.listaEntidades);
				entidades.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
					
					@Override
					public void onRefresh() {
						// Same rule as alerts and news: the first item's id, or 0 when nothing is
						// shown yet.
						int ultimoEventoId = 0;
						if (adapter.getCount() > 0){
							ultimoEventoId = adapter.getEntidad(0).getId();
						}
						((Inicio)getActivity()).unidogs.refrescarListaEventos(ultimoEventoId);
					}					
				});
				
				list_eventos.setOnScrollListener((Inicio)getActivity());
			}
				break;
				
			case 4: 			//Servicios
			{				
				// Services and shelters use the layout without refresh, so no refresh listener is
				// attached and only the scroll listener is set.
				rootView = inflater.inflate(R.layout.fragment_entity_list_no_refresh, container, false);
				final EntidadesAdapter adapter = new EntidadesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getServiciosCache());
				final ListView list_servicios = (ListView) rootView.findViewById(R.id.listaEntidades);
				list_servicios.setAdapter(adapter);			
				list_servicios.setOnScrollListener((Inicio)getActivity());
			}
				break;
				
			case 5: 			//Protectoras
			{				
				rootView = inflater.inflate(R.layout.fragment_entity_list_no_refresh, container, false);				
				final EntidadesAdapter adapter = new EntidadesAdapter(getActivity(), ((Inicio)getActivity()).unidogs.getProtectorasCache());				
				final ListView list_protectoras = (ListView) rootView.findViewById(R.id.listaEntidades);					
				list_protectoras.setAdapter(adapter);			
				list_protectoras.setOnScrollListener((Inicio)getActivity());				
			}
			break;
			}
			return rootView;
		}
	}
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Takes the support FragmentManager, unlike the static fm field, which is an
		 * android.app.FragmentManager.
		 */
		public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called when the pager needs a fragment for a page. The fragment receives its position as
		 * an argument and is also stored in the activity field for that position, replacing any
		 * earlier one. Positions beyond 5 still get a fragment but are not recorded.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = new ListViewSectionFragment();
			Bundle args = new Bundle();
			args.putInt(ListViewSectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);

			switch (position){
			case 0:
				fragmentNotificaciones = fragment;
				break;
			case 1:
				fragmentAlertas = fragment;
				break;
			case 2:
				fragmentNovedades = fragment;
				break;
			case 3:
				fragmentEventos = fragment;
				break;
			case 4:
				fragmentServicios = fragment;
				break;
			case 5:
				fragmentProtectoras = fragment;
				break;			
			
			}

			return fragment;
		}

		public int getCount() {
			// Six pages, matching cases 0 to 5 in getItem, onCreateView and getPageTitle; changing
			// the count needs new cases in all three.
			return 6;
		}
		
		//Título de la pestaña con su icono
		@Override
        public CharSequence getPageTitle(int position) {
			// The default locale upper-cases the titles of tabs 1 to 5; tab 0 keeps its string as
			// written.
			Locale l = Locale.getDefault();
            SpannableStringBuilder sb;
            
            switch (position) {
                case 0:                    
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section0) + "  ");
                	Drawable myDrawable0 = getResources().getDrawable(R.drawable.ic_notificacion_grey);
                	Drawable n0 = getResources().getDrawable(R.drawable.notificacion_1);
                	
                	// Icons are bounded to a square of convertToPX(20) on each side; ImageSpan
                	// draws a drawable at its bounds, so without setBounds it would have zero
                	// size.
                	myDrawable0.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	n0.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span0 = new ImageSpan(myDrawable0, ImageSpan.ALIGN_BOTTOM);

                	ImageSpan spanNot0 = new ImageSpan(n0, ImageSpan.ALIGN_BOTTOM);
                	sb.setSpan(span0, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                	break;
                case 1:
                	// Titles start with two spaces so that an ImageSpan can replace the first one
                	// with the icon.
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section1).toUpperCase(l) + "  ");
                	
                	Drawable myDrawable1 = getResources().getDrawable(R.drawable.ic_alerta_grey);                	
                	Drawable n1;
                	// When there are no pending counts, or the alerts count at index 0 is zero, a
                	// fully transparent ColorDrawable is used for the badge, so the setBounds call
                	// below still has a drawable.
                	if (infoEntidadesPendientes == null){
                		n1 = new ColorDrawable(0x00000000);
                	}else if (infoEntidadesPendientes.get(0) == 0){
                		n1 = new ColorDrawable(0x00000000);
                	}else{                		
                		// A non-zero count is turned into a drawable resource id by
                		// getImagenCirculoNumero. For example, with infoEntidadesPendientes = [3,
                		// 0, 5], alerts use 3, events (index 1) get the transparent drawable and
                		// news use 5.
                		n1 = getResources().getDrawable(getImagenCirculoNumero(infoEntidadesPendientes.get(0)));
                	}
                	
                	myDrawable1.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	n1.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span1 = new ImageSpan(myDrawable1, ImageSpan.ALIGN_BOTTOM);

                	ImageSpan spanNot1 = new ImageSpan(n1, ImageSpan.ALIGN_BOTTOM);
                	// Replaces character 0, the first leading space, with the alert icon;
                	// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of that range out of
                	// the span.
                	sb.setSpan(span1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	sb.setSpan(spanNot1, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                	break;
                                  
                case 2:
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section2).toUpperCase(l) + "  ");
                	
                	Drawable myDrawable2 = getResources().getDrawable(R.drawable.ic_novedad_grey);	
                	Drawable n2;
                	if (infoEntidadesPendientes == null){
                		n2 = new ColorDrawable(0x00000000);
                	}else if (infoEntidadesPendientes.get(2) == 0){
                		n2 = new ColorDrawable(0x00000000);
                	}else{  
                		n2 = getResources().getDrawable(getImagenCirculoNumero(infoEntidadesPendientes.get(2)));
                	}
                	
                	myDrawable2.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	n2.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span2 = new ImageSpan(myDrawable2, ImageSpan.ALIGN_BOTTOM);

                	ImageSpan spanNot2 = new ImageSpan(n2, ImageSpan.ALIGN_BOTTOM);
                	sb.setSpan(span2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	sb.setSpan(spanNot2, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                	break;
                	
                case 3:
                
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section3).toUpperCase(l) + "  ");
                	Drawable myDrawable3 = getResources().getDrawable(R.drawable.ic_evento_grey);
                	Drawable n3;
                	if (infoEntidadesPendientes == null){
                		n3 = new ColorDrawable(0x00000000);
                	}else if (infoEntidadesPendientes.get(1) == 0){
                		n3 = new ColorDrawable(0x00000000);
                	}else{  
                		n3 = getResources().getDrawable(getImagenCirculoNumero(infoEntidadesPendientes.get(1)));
                	}
                	
                	myDrawable3.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	n3.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span3 = new ImageSpan(myDrawable3, ImageSpan.ALIGN_BOTTOM);
                	ImageSpan spanNot3 = new ImageSpan(n3, ImageSpan.ALIGN_BOTTOM);
                	sb.setSpan(span3, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	sb.setSpan(spanNot3, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                	break;
                	
                case 4:
                	// Services and shelters titles have only the leading padding, with no trailing
                	// spaces after the title.
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section4).toUpperCase(l));
                	Drawable myDrawable4 = getResources().getDrawable(R.drawable.ic_servicios_grey);

                	myDrawable4.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span4 = new ImageSpan(myDrawable4, ImageSpan.ALIGN_BOTTOM);
                	sb.setSpan(span4, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	break;
                	
                case 5:
                	sb = new SpannableStringBuilder("  " + getString(R.string.title_section5).toUpperCase(l));
                	Drawable myDrawable5 = getResources().getDrawable(R.drawable.ic_protectora_grey);
                	myDrawable5.setBounds(0, 0, (int)convertToPX(20), (int)convertToPX(20));
                	ImageSpan span5 = new ImageSpan(myDrawable5, ImageSpan.ALIGN_BOTTOM);
                	sb.setSpan(span5, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	break;
                	
                default:
                	// Positions outside 0 to 5 yield a null title.
                	sb = null;
                	break;
            }                                    

            return sb;
        }
	}

}
