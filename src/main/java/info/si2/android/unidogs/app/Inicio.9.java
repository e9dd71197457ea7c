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
package info.si2.android.unidogs.app;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.model.EntidadMapa;
import info.si2.android.unidogs.utils.OnMyDataChange;
import info.si2.android.unidogs.utils.PullToRefreshListView;
import java.util.ArrayList;
import java.util.Locale;

public class Inicio extends FragmentActivity implements
		OnMyDataChange, AbsListView.OnScrollListener,
		GoogleMap.OnCameraChangeListener, ServiciosDialogWrapper, OnUnidogsResult,
		ClusterManager.OnClusterClickListener<EntidadMapa>, 
		ClusterManager.OnClusterInfoWindowClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemClickListener<EntidadMapa>,
		ClusterManager.OnClusterItemInfoWindowClickListener<EntidadMapa> {

	//Número de notificaciones no leídas que se indica al adapter de notificaciones
	private static int ultimaNot = 0;		
	//Adapter de las notificaciones
	private static NotificacionesAdapter adapterNot = null;	
	
	/**
	 * Obtained through Unidogs.getInstance while the activity is still being constructed, before
	 * onCreate. The fragments reach this field by casting getActivity() to Inicio, so they only
	 * work when hosted by this activity.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);
	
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
	/**
	 * Static, so one reference is shared by every instance of this activity.
	 */
	public static FragmentManager fm;
	/**
	 * Set by SectionsPagerAdapter.getItem. Each holds the fragment last created for its page and
	 * stays null until the pager asks for that page.
	 */
	public Fragment fragmentNotificaciones, fragmentAlertas, fragmentNovedades, fragmentEventos, fragmentServicios, fragmentProtectoras;
	/**
	 * Pending counts read by getPageTitle: index 0 is alerts, index 1 events and index 2 news. A
	 * null list means no tab shows a count.
	 */
	private ArrayList<Integer> infoEntidadesPendientes;
	
}
