package info.si2.android.unidogs.app;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.si2.android.unidogs.apiclient.TipoEntidad;
import info.si2.android.unidogs.apiclient.TipoServicio;
import info.si2.android.unidogs.apiclient.Unidogs;

import java.util.ArrayList;

/*
 * Diálogo para mostrar los servicios, alertas, novedades.
 */
public class FiltroDialogo extends DialogFragment {

	Unidogs unidogs = Unidogs.getInstance();
	private ArrayList<TipoServicio> servicios = new ArrayList<TipoServicio>();
	private ArrayList<TipoEntidad> tipoEntidades = unidogs.getTipoEntidadesCache();
	private ArrayList<Integer> cabeceras = new ArrayList<Integer>(); 
	public static final int TIPO_SERVICIOS = 0;
	public static final int TIPO_FILTRO = 1;
	private LinearLayout categorias;
	private ArrayList<Integer> serviciosUsuario;
	private boolean modificar = false;
	private Drawable selected;
	private Drawable unselected;
	private Drawable allSelected;
	
	//Array para controlar que el filtro esté configurado
	private boolean configCreado = false;
	private SparseBooleanArray config = new SparseBooleanArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//Drawables para los checkBox tipo botón
		selected = getResources().getDrawable(R.drawable.check_box_some_selected);
		unselected = getResources().getDrawable(R.drawable.check_box_unselected);
		allSelected = getResources().getDrawable(R.drawable.check_box_all_selected);
		// Compound drawables need explicit bounds when set with setCompoundDrawables; 60 is in
		// pixels, not dp.
		selected.setBounds( 0 , 0 , 60 , 60 );
		unselected.setBounds( 0 , 0, 60, 60);
		allSelected.setBounds(0, 0, 60, 60);
		
		View v = inflater.inflate(R.layout.dialog_filtro, container, false);
		//Botón superior, donde viene el nombre del filtro
		final Button encabezado = (Button) v.findViewById(R.id.button1);
		// The header text set here is replaced below when contenido is between 1 and 5.
		if(getArguments().getInt("tipo") == TIPO_SERVICIOS){
			encabezado.setText(getResources().getString(R.string.tipo_servicios));
		}
		
		final Button aceptar  = (Button) v.findViewById(R.id.button2);
		final Button todo = (Button) v.findViewById(R.id.button3);
		final Button manual = (Button) v.findViewById(R.id.button4);
		
		categorias = (LinearLayout) v.findViewById(R.id.categorias);
		
		// Registration hides the select all and clear all buttons.
		if(getActivity() instanceof Registro){
			todo.setVisibility(View.GONE);
			manual.setVisibility(View.GONE);
		}
		
		//Filtro utilizado
		if(getArguments().getInt("contenido") == 1){
			//Alertas
			servicios = filtrarTipoEntidad(tipoEntidades, "alerts");
			encabezado.setText(getResources().getString(R.string.tipo_filtro_alertas));
		}
		else if(getArguments().getInt("contenido") == 2){
			//Noticias
			servicios = filtrarTipoEntidad(tipoEntidades, "news");
			encabezado.setText(getResources().getString(R.string.tipo_filtro_novedades));
		}
		else if(getArguments().getInt("contenido") == 3){
			//Eventos
			servicios = filtrarTipoEntidad(tipoEntidades, "events");
			encabezado.setText(getResources().getString(R.string.tipo_filtro_eventos));
		}
		else if(getArguments().getInt("contenido") == 4){
			//Servicios
			servicios = unidogs.getTipoServiciosCache();
			encabezado.setText(getResources().getString(R.string.tipo_filtro_servicios));
		}
		else if(getArguments().getInt("contenido") == 5){
			//Protectoras
			servicios = unidogs.getTipoProtectorasCache();	
			encabezado.setText(getResources().getString(R.string.tipo_filtro_protectoras));
		}
		
		//LayouParams para las cabeceras
		TableRow.LayoutParams pTable1 = new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
		TableRow.LayoutParams pTable2 = new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		//LayouParams para los subhijos
		LinearLayout.LayoutParams pLinear = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		

		// When nothing was loaded, a message is shown instead of categories and cabeceras stays
		// empty.
		if(servicios.size() != 0){
			//Creación de las cabeceras
			for(int i = 0 ; i < servicios.size() ; i++){
				//Si es cabecera
				if(servicios.get(i).getPadre() == 0){
					
					final Button b = new Button(getActivity());
					b.setText(servicios.get(i).getNombre());
					b.setBackgroundResource(R.drawable.boton_menu_desplazable);
					b.setTag("0");
					b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					b.setTextColor(getResources().getColor(R.color.gris_texto_filtro));
					b.setPadding(50, 0, 0, 0);
					
					
					//Drawables para los checkBox
					b.setCompoundDrawables(unselected, null, null, null);
					b.setCompoundDrawablePadding(30);
					
					b.setId(servicios.get(i).getId());
					b.setLayoutParams(pTable2);
					cabeceras.add(b.getId());
					
					//Imagen y evento imagen
					final ImageView image = new ImageView(getActivity());
					// Image id header id * 100000 + header id, e.g. 7 gives 700007. Large header
					// ids overflow int here and in the * 11 and * 1000 ids.
					image.setId(b.getId()* 100000 + b.getId());
					image.setImageDrawable(getResources().getDrawable(R.drawable.flecha_dialog_down));
					image.setBackgroundResource(R.drawable.boton_menu_desplazable);
					image.setLayoutParams(pTable1);
					// Height set in dp via convertToPX, 48 dp, unlike the fixed pixel drawables.
					image.getLayoutParams().height = (int) convertToPX(48);
					
					//Table row que contiene el botón y la imagen
					TableRow t = new TableRow(getActivity());
					t.setLayoutParams(pLinear);
				
					t.addView(b);
					t.addView(image);
					categorias.addView(t);
					
					// Headers are hidden for every content type except services (4) and
					// protectoras (5).
					if(getArguments().getInt("contenido") != 4 && getArguments().getInt("contenido") != 5){
						t.setVisibility(View.GONE);
					}

					final LinearLayout layout = new LinearLayout(getActivity());
					layout.setId(servicios.get(i).getId() * 11);
					layout.setOrientation(LinearLayout.VERTICAL);
					
					for(int j = 0 ; j < servicios.size() ; j++){
						//Si es hijo
						if(servicios.get(j).getPadre() == servicios.get(i).getId()){
							final CheckBox c = new CheckBox(getActivity());
							c.setText(servicios.get(j).getNombre());
							c.setLayoutParams(pLinear);
							// Encodes the child's position j in servicios into the id; getSelected
							// and the non-filter header click decode it with id % 1000 - 1.
							// Changing this formula breaks both.
							c.setId(layout.getId() * 1000 + (j+1));
							c.setBackgroundResource(R.drawable.checkbox_background_filtro);
			
							c.setPadding((int) convertToPX(40), (int) convertToPX(10), 0, (int) convertToPX(10));
							c.setTextColor(getResources().getColor(R.color.gris_texto_filtro));
							
							//Hay preselección
							if(getArguments().getInt("tipo") == TIPO_FILTRO && !configCreado){
								c.setChecked(true);
								//Configuración a true
								config.put(c.getId(), true);
							}
							
							//Si es distinto de Servicios y Protectoras ocultar los etiquetados como duplicados
							if(getArguments().getInt("contenido") != 4 && getArguments().getInt("contenido") != 5){
								if(servicios.get(j).isDuplicado()){
									//No se muestra este servicio
									c.setVisibility(View.GONE);
								}
							}
							
							//Modificar filtro
							if(modificar && serviciosUsuario != null){
								for(int k = 0 ; k < serviciosUsuario.size() ; k++){
									if(servicios.get(j).getId() == serviciosUsuario.get(k)){
										//Predeterminado
										c.setChecked(true);
										config.put(c.getId(), true);
									}
								}
							}
							
						
							
							//Margenes de los CheckBox
							LinearLayout.LayoutParams p = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							p.leftMargin = (int) convertToPX(40);
							c.setLayoutParams(p);
							
							//Escucha de los checkBox
							c.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//El checkBox está seleccionado
									if(c.isChecked()){
										//Guardar configuración
										config.put(c.getId(), true);
										b.setCompoundDrawables(selected, null, null, null);
										if(todosCheck(layout)){
											b.setCompoundDrawables(allSelected, null, null, null);
										}
										
										
										//Mirar si hay ese mismo servicio en otra categoría
										for(Integer idButton : cabeceras){
											LinearLayout linear = (LinearLayout) getView().findViewById(idButton * 11);
											// This local b shadows the header of the clicked box;
											// only the outer b was updated above.
											Button b = (Button) getView().findViewById(idButton);
											
											int nChecks = linear.getChildCount();
											for(int j = 0 ; j < nChecks ; j++){
												if(c.getText().toString().equals(((CheckBox) linear.getChildAt(j)).getText().toString())){
													//Seleccionar
													((CheckBox) linear.getChildAt(j)).setChecked(true);
													//Guardar configuración
													config.put(((Button) linear.getChildAt(j)).getId(), true);
													//Cambiar el checkBox principal a algo seleccionado
													b.setCompoundDrawables(selected, null, null, null);
													//Si todo seleccionado
													if(todosCheck(linear)){
														b.setCompoundDrawables(allSelected, null, null, null);
													}
												}
											}
										}
										// Re-applied because the loop above also matches c itself
										// by name.
										c.setChecked(true);
									}
									else{
										//El checkBox no está seleccionado
										config.put(c.getId(), false);
										if(todosUncheck(layout)){
											b.setCompoundDrawables(unselected, null, null, null);
										}
										else b.setCompoundDrawables(selected, null, null, null);
										c.setChecked(false);
										
										//Mirar si este mismo servicio está en otra categoría
										for(Integer idButton : cabeceras){
											LinearLayout linear = (LinearLayout) getView().findViewById(idButton * 11);	
											Button b = (Button) getView().findViewById(idButton);
											
											int nChecks = linear.getChildCount();
											for(int j = 0 ; j < nChecks ; j++){
												if(c.getText().toString().equals(((CheckBox) linear.getChildAt(j)).getText().toString())){
													//Deseleccionar
													((CheckBox) linear.getChildAt(j)).setChecked(false);
													//Guardar configuración
													config.put(((Button) linear.getChildAt(j)).getId(), false);
													
													if(todosUncheck(linear)){
														b.setCompoundDrawables(unselected, null, null, null);
													}
													else b.setCompoundDrawables(selected, null, null, null);
												}
											}
										}
										
									}
								}
							});
	
							
							layout.addView(c);
						}
					}
					
					// For services the lists start folded and are opened through the arrow image;
					// other types show them open.
					if(getArguments().getInt("contenido") == 4){
						//Si es servicios
						layout.setVisibility(View.GONE);
					}
					
					categorias.addView(layout);
					
					//Creación de los eventos de las imágenes, para abrir los servicios
					image.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The header tag stores the fold state: "0" folded, "1" open.
							if(b.getTag().equals("0")){
								//Cerrado
								LinearLayout desplegable = (LinearLayout) getView().findViewById(b.getId() * 11);
								desplegable.setVisibility(View.VISIBLE);
								image.setImageDrawable(getResources().getDrawable(R.drawable.flecha_dialog_up));
								b.setTag("1");
							}
							else{
								//Abierto
								LinearLayout desplegable = (LinearLayout) getView().findViewById(b.getId() * 11);
								desplegable.setVisibility(View.GONE);
								image.setImageDrawable(getResources().getDrawable(R.drawable.flecha_dialog_down));
								b.setTag("0");		
							}
							
						}
					});
					
					//Evento en todo, dependiendo del filtro
					if(getArguments().getInt("tipo") == TIPO_FILTRO){
						//Si es el filtro
						b.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								//Todos los checkBox dentro de esta categoría
								LinearLayout linear = (LinearLayout) getView().findViewById(b.getId() * 11);
								int nChecks = linear.getChildCount();
								//No están todos los checkBox marcados
								if(!todosCheck(linear)){
									//Tvb para seleccionar todos
									b.setCompoundDrawables(allSelected, null, null, null);
									
									for(int i = 0 ; i < nChecks ; i++){
										//Poner todo a true
										((CheckBox) linear.getChildAt(i)).setChecked(true);
										//Guardar configuración
										config.put(((Button) linear.getChildAt(i)).getId(), true);
									}
								}
								else{
									//Todos los checks de esta categoría tienen check. Deseleccionar todos
									b.setCompoundDrawables(unselected, null, null, null);
									
									for(int i = 0 ; i < nChecks ; i++){
										//Poner todo a false
										((CheckBox) linear.getChildAt(i)).setChecked(false);
										//Guardar configuración
										config.put(((Button) linear.getChildAt(i)).getId(), false);
									}
								}
									
							}
						});
					}
					//Evento en todo, dependiendo del caso (distinto de filtro)
					else{
						//Si la categoría está cerrada se despliega antes de cambiar la selección
						b.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Opens the category first through its image handler, so the user
								// can see the change.
								if(b.getTag().equals("0")){
									image.performClick();
								}
								//Todos los checkBox dentro de esta categoría
								LinearLayout linear = (LinearLayout) getView().findViewById(b.getId() * 11);
								int nChecks = linear.getChildCount();
								//No están todos los checkBox marcados
								if(!todosCheck(linear)){
									//Tvb para seleccionar todos
									b.setCompoundDrawables(selected, null, null, null);
									for(int i = 0 ; i < nChecks ; i++){
										//Poner lo predeterminado a true
										if(servicios.get((((CheckBox) linear.getChildAt(i)).getId()%1000)-1).isPreSelect()){
											//Guardar configuración
											config.put(((CheckBox) linear.getChildAt(i)).getId(), true);
											((CheckBox) linear.getChildAt(i)).setChecked(true);
										}
											
									}
								}
								else{
									//Todos los checks de esta categoría tienen check. Deseleccionar todos
									b.setCompoundDrawables(unselected, null, null, null);
									
									for(int i = 0 ; i < nChecks ; i++){
										//Poner todo a false
										((CheckBox) linear.getChildAt(i)).setChecked(false);
										//Guardar configuración
										config.put(((Button) linear.getChildAt(i)).getId(), false);
									}
								}
									
							}
						});
					}
				}
			}
			
			// Set only after the full first build, so preselection runs only once per instance.
			configCreado = true;
			
			
			
		}//Si no hay servicios
		else{
			TextView text = new TextView(getActivity());
			text.setText("No hay filtros disponibles");
			text.setGravity(Gravity.CENTER);
			text.setTextColor(getResources().getColor(R.color.gris_texto_filtro));
			text.setPadding(0, (int) convertToPX(15), 0, 0);
			text.setLayoutParams(pLinear);
			categorias.addView(text);
		}
		

		/***EVENTOS***/
		
		//Cerrar el diálogo
		encabezado.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Al diálogo
				((ServiciosDialogWrapper) getActivity()).cerrarDialogo(encabezado);
				
			}
		});

		//Aceptar el diálogo
		aceptar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Google Analytics
				FiltroDialogo.this.trackerGoogleAnalytics();
				//Filtrar
				((ServiciosDialogWrapper) getActivity()).filtrarDialogo(aceptar);
				
			}
		});
		
		//Seleccionar todos los servicios como true
		todo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				for(int i = 0 ; i < cabeceras.size() ;i++){
					LinearLayout linear = (LinearLayout) getView().findViewById(cabeceras.get(i) * 11);	
					Button b = (Button) getView().findViewById(cabeceras.get(i));
					
					int nChecks = linear.getChildCount();
					b.setCompoundDrawables(allSelected, null, null, null);
					for(int j = 0 ; j < nChecks ; j++){
						((CheckBox) linear.getChildAt(j)).setChecked(true);
						//Guardar configuración
						config.put(((Button) linear.getChildAt(j)).getId(), true);
					}
				}
				
			}
		});
		
		//Seleccionar todos los servicios como false
		manual.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				for(int i = 0 ; i < cabeceras.size() ;i++){
					LinearLayout linear = (LinearLayout) getView().findViewById(cabeceras.get(i) * 11);	
					Button b = (Button) getView().findViewById(cabeceras.get(i));
					
					int nChecks = linear.getChildCount();
					b.setCompoundDrawables(unselected, null, null, null);
					for(int j = 0 ; j < nChecks ; j++){
						((CheckBox) linear.getChildAt(j)).setChecked(false);
						//Guardar configuración
						config.put(((Button) linear.getChildAt(j)).getId(), false);
					}
				}
			}
		});
		return v;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.CustomDialogTheme;
		setStyle(style, theme);
		((UnidogsApp) getActivity().getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "FiltroDialogo");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-derives every header icon from its boxes after any restoration of checkbox state.
		checkConfiguracion();
	}
	
	/**
	 * Enviar a Google Analytics
	 */

	private void trackerGoogleAnalytics() {
		// Sends one event each time the dialog's accept button is pressed.
		Tracker t = ((UnidogsApp) getActivity().getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "");
		t.send(new HitBuilders.EventBuilder()
			.setCategory("Inicio")
			.setAction("Acción Filtrar")
			.setLabel("FiltroDialogo")
			.build());
	}

	/**
	 * Comprueba si todos los checkBox están seleccionado
	 * @return VERDADERO todos estén seleccionados
	 */
	private boolean todosCheck(LinearLayout linear) {
		int nButtons = linear.getChildCount();
		boolean todos = true;
		int i = 0;
		while(todos){
			if(nButtons > i){
				if(!((CheckBox) linear.getChildAt(i)).isChecked()){
					//Pongo la variable todos a falsa cuando no está seleccionado un servicio
					todos = false;
				}
			}
			else todos = false;
			i++;
		}
		// The loop always runs one step past the last child, so i ends at nButtons + 1 only when
		// no child failed the test; an empty layout gives i = 1 > 0 and returns true.
		if(i > nButtons) todos = true;
		return todos;
	}
	
	/**
	 * Comprueba si todos los checkBox están no seleccionados
	 * @return VERDADERO todos no estén seleccionados
	 */
	private boolean todosUncheck(LinearLayout linear){
		int nButtons = linear.getChildCount();
		boolean todos = true;
		int i = 0;
		while(todos){
			if(nButtons > i){
				if(((CheckBox) linear.getChildAt(i)).isChecked()){
					//Pongo la variable todos a falsa cuando está seleccionado un servicio
					todos = false;
				}
			}
			else todos = false;
			i++;
		}
		if(i > nButtons) todos = true;

		return todos;
	}

	
	//Iconos para checkboxes
	private void checkConfiguracion(){
		
		if(categorias != null && servicios.size() != 0){
			int nCabeceras = categorias.getChildCount();
			for(int i = 0 ; i < nCabeceras ; i++){
				// Relies on categorias holding header TableRow and child LinearLayout strictly
				// alternating, header at even index, its layout right after. The empty-list branch
				// adds a single TextView instead, so it is skipped above.
				if(i%2 == 0){//cabecera
					Button b = (Button) ((TableRow)categorias.getChildAt(i)).getChildAt(0);
					//liner con todos los checks
					LinearLayout layout = (LinearLayout)categorias.getChildAt(i+1);
					if(todosCheck(layout)){
						//Poner check_box_all_selected
						Drawable img = getResources().getDrawable(R.drawable.check_box_all_selected);
						 img.setBounds( 0 , 0 , 60 , 60 );
						b.setCompoundDrawables(img, null, null, null);
					}else if(todosUncheck(layout)){
						//Poner check_box_unselected
						Drawable img = getResources().getDrawable(R.drawable.check_box_unselected);
						 img.setBounds( 0 , 0 , 60 , 60 );
						b.setCompoundDrawables(img, null, null, null);
					}else{
						//Poner check_box_some_selected
						Drawable img = getResources().getDrawable(R.drawable.check_box_some_selected);
						 img.setBounds( 0 , 0 , 60 , 60 );
						b.setCompoundDrawables(img, null, null, null);
					}
				}
			}
		}
		
	}
	
	/**
	 * Convierte las unidades de dpi a px.
	 * @param dpValue, con las medidas a convertir.
	 * @return las nuevas medidas en px.
	 */
	private float convertToPX(float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}
	
	/**
	 * The arguments tipo and contenido drive the whole view.
	 */
	public static FiltroDialogo getInstance(int tipo, int contenido) {
		FiltroDialogo fd = new FiltroDialogo();
		Bundle args = new Bundle();
		args.putInt("tipo", tipo);
		args.putInt("contenido", contenido);
		fd.setArguments(args);
		fd.modificar = false;
		return fd;
	}
	
	public static FiltroDialogo getInstanceModificar(int tipo, int contenido, ArrayList<Integer> servicios){
		FiltroDialogo fd = new FiltroDialogo();
		Bundle args = new Bundle();
		args.putInt("tipo", tipo);
		args.putInt("contenido", contenido);
		fd.setArguments(args);
		// Stored in this instance and read in onCreateView, not in arguments, so a dialog that the
		// system re-creates does not get it.
		fd.serviciosUsuario = servicios;
		fd.modificar = true;
		return fd;
	}
	
	/**
	 * Returns the ids of services whose box is currently true in config. Boxes that were never
	 * touched outside filter mode are not listed.
	 */
	public ArrayList<Integer> getSelected(){
		ArrayList<Integer> selectedItems = new ArrayList<Integer>();
		for (int i = 0; i < config.size(); i++) {
			int position = config.keyAt(i);
		    if (config.valueAt(i)) {
		        // Keys are checkbox ids built as layout id * 1000 + (j + 1), so id % 1000 - 1
		        // recovers j, the index into servicios. Example: header 7 gives layout 77, child j
		        // = 4 gives id 77005, and 77005 % 1000 - 1 = 4. This only holds while servicios
		        // has fewer than 1000 entries and is the same list used to build the view.
		        selectedItems.add(servicios.get(position%1000-1).getId());
		    }
		}
		return selectedItems;
	}
	
	/**
	 * Builds a two-level list: fixed headers 1, 2 and 3, then the entities of the given type
	 * grouped by user, company and shelter as children of those headers.
	 */
	private ArrayList<TipoServicio> filtrarTipoEntidad(ArrayList<TipoEntidad> entidades, String tipo) {
		ArrayList<TipoServicio> filtrados = new ArrayList<TipoServicio>();
		filtrados.add(new TipoServicio(1, 0, "Usuario", false));
		filtrados.add(new TipoServicio(2, 0, "Empresa", false));
		filtrados.add(new TipoServicio(3, 0, "Protectora", false));
		for(TipoEntidad tipoEntidad : entidades){
			if("user".equals(tipoEntidad.getTipoUsuario()) && tipo.equals(tipoEntidad.getTipoEntidad())){
				filtrados.add(new TipoServicio(tipoEntidad.getId(), 1, tipoEntidad.getNombre(), false));
			}
		}
		for(TipoEntidad tipoEntidad : entidades){
			if("company".equals(tipoEntidad.getTipoUsuario()) && tipo.equals(tipoEntidad.getTipoEntidad())){
				filtrados.add(new TipoServicio(tipoEntidad.getId(), 2, tipoEntidad.getNombre(), false));
			}
		}
		for(TipoEntidad tipoEntidad : entidades){
			if("shelter".equals(tipoEntidad.getTipoUsuario()) && tipo.equals(tipoEntidad.getTipoEntidad())){
				filtrados.add(new TipoServicio(tipoEntidad.getId(), 3, tipoEntidad.getNombre(), false));
			}
		}
		//Marcar como duplicados los que repiten nombre de uno anterior
		for(int i = 0 ; i < filtrados.size() ; i++){
			String nombre = filtrados.get(i).getNombre();
			for(int j = i + 1 ; j < filtrados.size() ; j++){
				if(nombre.equals(filtrados.get(j).getNombre())){
					filtrados.get(j).setDuplicado(true);
				}
			}
		}
		return filtrados;
	}
}
