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

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.OnMyDataChange;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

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
    public static FragmentManager fm;

    public static Boolean inBackground = true;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
     * derivative, which will keep every loaded fragment in memory. If this
     * becomes too memory intensive, it may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter = null;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager = null;

	private SharedPreferences savedValues;
	
	private Handler mHandler;
	private Handler handler;
    private ScheduledExecutorService execServiceHayNotificaciones;
    private boolean noRefrescarEntidadesMapa=false;

    private ImageView imageAvatar;
    private ImageView publicidad;

    ClusterManager<EntidadMapa> mClusterManager;
    EntidadRenderer mEntidadRenderer;

	/**
	 * Runs during field initialization, before onCreate, so the client receives the activity
	 * before any layout is set.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	GoogleMap mMap;
    private MapFragment mMapFragment;
    private ListaEntidades listaFragment;

    private Intent intentServiceAmazon;
	
	/**
	 * Set by the drag handler on release: true when the menu was animated open, false when it was
	 * animated shut.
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

	private boolean vistaLista=false;
	private boolean notificacionesNuevas=false;
	private boolean pageNotificacionesSel=false;

	private String numOfMissedMessages;
	private static int ultimaNot=0;
	private static NotificacionesAdapter adapterNot=null;
	private static Context context;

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

    public Fragment fragmentNotificaciones;
    public Fragment fragmentAlertas;
    public Fragment fragmentNovedades;
    public Fragment fragmentEventos;
    public Fragment fragmentProtectoras;
    public Fragment fragmentServicios;

    private FiltroDialogo filtrosAlertas = null;
    private FiltroDialogo filtrosNovedades = null;
    private FiltroDialogo filtrosEventos = null;
    private FiltroDialogo filtrosServicios = null;
    private FiltroDialogo filtrosProtectoras = null;

	/**
	 * Static handle to the current activity as an OnMyDataChange listener, set in onCreate.
	 */
	private static OnMyDataChange father;
	private boolean doubleBackToExitPressedOnce = false;

	private ArrayList<Integer> infoEntidadesPendientes;

    private int tipoContenido=CONTENIDO_ALERTAS;

    private boolean addingProducts=false;
    private boolean addingNotifications=false;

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
	            URL updateURL = new URL("http://app.demo-app.example/version");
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
	 * Chooses between two paths: redirect to MainActivity when required data is missing, or full
	 * screen setup. Both paths then check the push extras at the end.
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
                                // over 200 ms, faster than opening.
                                Animation show_menu = new TranslateAnimation(Animation.ABSOLUTE, lastMotionCalculatedX, Animation.ABSOLUTE, -menu.getWidth(), Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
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

		// Runs after either branch. A push to profile opens the current user's own profile with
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


}
