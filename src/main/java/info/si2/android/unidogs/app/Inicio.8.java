/*
 * An Android activity that drives a six-page ViewPager wall and a clustered Google Map.
 * fromPushWallOpen builds the pager only once and then jumps to a page. Page scroll and selection
 * callbacks keep the bottom menu icons in step with the pager, refresh each page's list adapter,
 * and track read notifications through static fields that outlive one activity instance.
 * EntidadRenderer reads the shared tipoContenido, which the pager updates, to choose map marker
 * icons. setStateSwitchModoPaseo sends a boolean through a static AsyncTask to the static listener
 * father, which updates the walk-mode image on the UI thread.
 */
package info.si2.android.unidogs.app;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import info.si2.android.unidogs.apiclient.Notificacion;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;

public class Inicio extends FragmentActivity implements OnMyDataChange,
        AbsListView.OnScrollListener, GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper, OnUnidogsResult,
        ClusterManager.OnClusterClickListener<EntidadMapa>,
        ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
        ClusterManager.OnClusterItemClickListener<EntidadMapa>,
        ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

    /**
     * Both stay null until fromPushWallOpen first runs; its null check on mViewPager is what keeps
     * the adapter and listener from being built twice.
     */
    SectionsPagerAdapter mSectionsPagerAdapter = null;
    ViewPager mViewPager = null;

    /**
     * Fetched with this activity at construction; confirmarSeguir fetches it again before each
     * use, while the page listener uses the no-argument getInstance().
     */
    Unidogs unidogs = Unidogs.getInstance(this);


    // Objetos navegacion
    public Fragment fragmentNotificaciones;

    /**
     * onPageSelected reaches into these fragments' views to find their lists; pages 1 to 3 skip
     * the refresh while the fragment is null, but page 0 dereferences fragmentNotificaciones
     * without a check.
     */
    public Fragment fragmentAlertas;
    public Fragment fragmentNovedades;
    public Fragment fragmentEventos;

    //Barra Superior
    private static ImageView imgModoPaseo;

    /**
     * Holds the id of the first cached notification at the moment notifications were last marked
     * read, and is passed to the notifications adapter as its unread threshold; static, so it
     * survives across activity instances.
     */
    private static int ultimaNot = 0;
    /**
     * Static cache of the notifications list adapter, set each time page 0 is selected and used
     * later to mark notifications as read.
     */
    private static NotificacionesAdapter adapterNot = null;
    /**
     * While true, marking as read is held back and leaving page 0 hides the bottom badge; it is
     * cleared only in that badge-hiding branch.
     */
    private boolean notificacionesNuevas = false;
    /**
     * True only while page 0 was the last selected page; it is reset on any other selection.
     */
    private boolean pageNotificacionesSel = false;

    // Variables para el mapa
    private int tipoContenido = 1;
    /**
     * The map and cluster manager are passed to EntidadRenderer's super constructor, so both must
     * be assigned before a renderer is created.
     */
    ClusterManager<EntidadMapa> mClusterManager;
    GoogleMap mMap;

    /**
     * Jumps the wall to the given page, creating the pager adapter, tab strip styling and page
     * listener on the first call only. tipoContenido is set to 0 after setCurrentItem, so it ends
     * at 0 whatever page was requested.
     */
    private void fromPushWallOpen(int page)
    {
        // Later calls skip this block and reuse the existing adapter and listener, so only
        // setCurrentItem and the tipoContenido reset run again.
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
                            int item = mViewPager.getCurrentItem();
                            tipoContenido = item;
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
                                    ultimaNot = ((Notificacion) Unidogs
                                            .getInstance()
                                            .getNotificacionesCache()
                                            .get(0))
                                            .getId();
                            }
                        }

                    });

        }

        // Changing the current item can fire onPageSelected, which sets tipoContenido; the next
        // line then overwrites it with 0.
        mViewPager.setCurrentItem(page);
        tipoContenido = 0;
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
     * The static listener that notifyView delivers walk-mode changes to; a null value turns every
     * delivery into a no-op.
     */
    private static OnMyDataChange father;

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

            if (tipoContenido == 4) {// Servicios

                markerOptions
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_servicio))
                        .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                        .title(entidad.getEntidad().getTipoEntidad().getNombre());

            } else if (tipoContenido == 5) {// Protectoras
                markerOptions
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_protectora))
                        .snippet(entidad.getEntidad().getTipoEntidad().getTipoEntidad())
                        .title(entidad.getEntidad().getTipoEntidad().getNombre());

            } else if (tipoContenido == 3 ) {// Eventos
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
         * and 5. leido is true if any one item in the cluster is read, not all of them: a cluster
         * of 3 with one read item passes true. The label, colour and flag are handed to
         * makeMarker.
         */
        @Override
        protected void onBeforeClusterRendered(
                Cluster<EntidadMapa> cluster, MarkerOptions markerOptions) {
            mClusterIconGenerator.setBackground(null);

            int colorTexto = Color.WHITE;
            if(tipoContenido == 4 || tipoContenido == 5)
                colorTexto = Color.BLACK;

            boolean leido = false;

            for (EntidadMapa p : cluster.getItems())
                if(p.getEntidad().getLeido() == true)
                    leido = true;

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
}
