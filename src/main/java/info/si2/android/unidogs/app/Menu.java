/*
 * Builds the side-menu fragment: it inflates the menu layout, loads one icon per button, sizes the
 * icons in density-independent units and sets each as its button's left drawable. The six content
 * buttons (search, alerts, news, events, services and shelters) get larger icons than the eight
 * account and settings buttons. Sizes go through convertToPX, so the icons keep the same physical
 * size across screen densities. BotonesHolder only gathers the button references while the icons
 * are assigned.
 */
package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Clase que muestra las opciones del menu
 */
public class Menu extends Fragment {
    /**
     * Método onCreateView
     * @param inflater : el creador de la vista
     * @param container : el contenedor donde se colocarán los elementos
     * @param savedInstanceState : la información para recrear la aplicación
     * @return View : el Fragmento creado
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.menu, container, false);
        BotonesHolder botonesHolder = new BotonesHolder();
        // These are pixel values for the current screen. At a density of 2.0, 35 dp becomes 70 px
        // and 25 dp becomes 50 px. The int cast drops any fraction, so 35 dp at a density of 1.5
        // (52.5) becomes 52.
        int altoFiltros = (int)convertToPX(35);
        int anchoFiltros = (int)convertToPX(35);
        int altoResto = (int)convertToPX(25);
        int anchoResto = (int)convertToPX(30);
       
        
        Drawable buscar = getResources().getDrawable(R.drawable.lupa_menu);
        Drawable alertas = getResources().getDrawable(R.drawable.ic_alerta);
        Drawable novedades = getResources().getDrawable(R.drawable.ic_novedad);
        Drawable eventos = getResources().getDrawable(R.drawable.ic_evento);
        Drawable servicios = getResources().getDrawable(R.drawable.servicios_menu);
        Drawable protectoras = getResources().getDrawable(R.drawable.protectoras_menu);
        Drawable administrar = getResources().getDrawable(R.drawable.icon_menu_administrar);
        Drawable intereses = getResources().getDrawable(R.drawable.icon_menu_intereses);
        Drawable filtros = getResources().getDrawable(R.drawable.icon_menu_ajustes);
        Drawable crear = getResources().getDrawable(R.drawable.icon_menu_crear);
        Drawable salir = getResources().getDrawable(R.drawable.icon_menu_salir);
        Drawable acercade = getResources().getDrawable(R.drawable.icon_menu_acercade);
        Drawable terminos = getResources().getDrawable(R.drawable.icon_menu_condiciones);
        Drawable modoPaseo = getResources().getDrawable(R.drawable.ic_modo_paseo_menu);
        
        
        // setBounds takes left, top, right and bottom, so the first size is the icon's width and
        // the second its height; with 35 and 35 the filter icons are square.
        buscar.setBounds(0, 0, altoFiltros, anchoFiltros);
        alertas.setBounds(0, 0, altoFiltros, anchoFiltros);
        novedades.setBounds(0, 0, altoFiltros, anchoFiltros);
        eventos.setBounds(0, 0, altoFiltros, anchoFiltros);
        servicios.setBounds(0, 0, altoFiltros, anchoFiltros);
        protectoras.setBounds(0, 0, altoFiltros, anchoFiltros);
        // Here right is altoResto and bottom is anchoResto, so these icons are 25 dp wide and 30
        // dp tall.
        administrar.setBounds(0, 0, altoResto, anchoResto);
        intereses.setBounds(0, 0, altoResto, anchoResto);
        filtros.setBounds(0, 0, altoResto, anchoResto);
        crear.setBounds(0, 0, altoResto, anchoResto);
        salir.setBounds(0, 0, altoResto, anchoResto);
        acercade.setBounds(0, 0, altoResto, anchoResto);
        terminos.setBounds(0, 0, altoResto, anchoResto);
        modoPaseo.setBounds(0, 0, altoResto, anchoResto);
        
        //Obtenemos los botones
        botonesHolder.btnBuscar = (Button) v.findViewById(R.id.btnBuscar);
        // Each lookup must match an id in the menu layout; a missing id would leave a null here
        // and fail at the icon assignment below.
        botonesHolder.btnAlertas = (Button) v.findViewById(R.id.btnMenuAlertas);
        botonesHolder.btnNovedades = (Button) v.findViewById(R.id.btnMenuNovedades);
        botonesHolder.btnEventos = (Button) v.findViewById(R.id.btnMenuEventos);
        botonesHolder.btnServicios = (Button) v.findViewById(R.id.btnMenuServicios);
        botonesHolder.btnProtectoras = (Button) v.findViewById(R.id.btnMenuProtectoras);
        botonesHolder.btnAdministrar = (Button) v.findViewById(R.id.btnAdministrar);
        botonesHolder.btnIntereses = (Button) v.findViewById(R.id.btnIntereses);
        botonesHolder.btnFiltros = (Button) v.findViewById(R.id.btnFiltros);
        botonesHolder.btnCrear = (Button) v.findViewById(R.id.btnCrear);
        botonesHolder.btnSalir = (Button) v.findViewById(R.id.btnSalir);
        botonesHolder.btnAcercaDe = (Button) v.findViewById(R.id.btnAcercaDe);
        botonesHolder.btnTerminos = (Button) v.findViewById(R.id.btnTerminosCondiciones);
        botonesHolder.btnConfigPaseo = (Button) v.findViewById(R.id.btnConfigPaseo);
        
        //Asignamos ICONOS
        botonesHolder.btnBuscar.setCompoundDrawables(buscar, null, null, null);
        // setCompoundDrawables uses the bounds already set on each drawable. Without the setBounds
        // calls above, the icons would have empty bounds and would not show. Only the left slot is
        // filled.
        botonesHolder.btnAlertas.setCompoundDrawables(alertas, null, null, null);
        botonesHolder.btnNovedades.setCompoundDrawables(novedades, null, null, null);
        botonesHolder.btnEventos.setCompoundDrawables(eventos, null, null, null);
        botonesHolder.btnServicios.setCompoundDrawables(servicios, null, null, null);
        botonesHolder.btnProtectoras.setCompoundDrawables(protectoras, null, null, null);
        botonesHolder.btnAdministrar.setCompoundDrawables(administrar, null, null, null);
        botonesHolder.btnIntereses.setCompoundDrawables(intereses, null, null, null);
        botonesHolder.btnFiltros.setCompoundDrawables(filtros, null, null, null);
        botonesHolder.btnCrear.setCompoundDrawables(crear, null, null, null);
        botonesHolder.btnSalir.setCompoundDrawables(salir, null, null, null);
        botonesHolder.btnAcercaDe.setCompoundDrawables(acercade, null, null, null);
        botonesHolder.btnTerminos.setCompoundDrawables(terminos, null, null, null);
        botonesHolder.btnConfigPaseo.setCompoundDrawables(modoPaseo, null, null, null);
        

        // The view was inflated with attachToRoot false, so it is returned unattached and the
        // fragment framework adds it to the container.
        return v;
    }
	/**
	 * Función para transformar dp a px
	 * @param dpValue
	 * @return
	 */
	private float convertToPX(float dpValue){
		// COMPLEX_UNIT_DIP multiplies dpValue by the display density, so a density of 3.0 turns 25
		// into 75.0. The float is returned as is, and callers decide how to round it.
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Conjunto de botones del menú
	 *
	 */
	class BotonesHolder{
		/**
		 * This is a plain holder of references, and it is a non-static inner class, so each
		 * instance is tied to its fragment.
		 */
		Button btnAlertas;
		Button btnNovedades;
		Button btnEventos;
		Button btnProtectoras;
		Button btnServicios;
		Button btnBuscar;
		Button btnAdministrar;
		Button btnIntereses;
		Button btnFiltros;
		Button btnCrear;
		Button btnSalir;
		Button btnAcercaDe;
		Button btnTerminos;
		Button btnConfigPaseo;
	}
	
}
