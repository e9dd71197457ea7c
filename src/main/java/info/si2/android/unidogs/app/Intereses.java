/*
 * Shows the entities the signed-in user follows in a list, fetching them from the Unidogs service
 * and redrawing when that service answers through onUnidogsRequestResult. The screen asks for the
 * "all" filter at start, and the context menu can ask for another filter later. Each answer is
 * routed by its origin: it either rebuilds the whole list or patches one changed entity. Tapping a
 * row opens DetalleEvento for a result, and a location sent back from there is passed on to this
 * activity's own caller before it closes. onResume sends the user back to MainActivity when there
 * is no session.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;

import java.util.ArrayList;

public class Intereses extends Activity implements OnUnidogsResult, AdapterView.OnItemClickListener{
	/**
	 * Shared service client; every request made through it answers later on this activity's
	 * onUnidogsRequestResult, not as a return value.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);
	private ArrayList<Entidad> entidades;
	private ListView list;
	/**
	 * Request code linking the detail screen started in onItemClick to the matching branch in
	 * onActivityResult.
	 */
	private final int LOCALIZACION_ENTIDAD = 100;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intereses);
		
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Intereses");
		
		// Obtenemos entidades seguidas (todas por defecto)
        unidogs.getEntidadesSeguidas("all");
	}
	//Mostramos el menú contextual para elegir que tipo de entidades ver
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.seguidas_menu, menu);
	}
	/**
	 * Función invocada al seleccionar una opción del menú contextual para mostrar todas las entidades, protectoras, ...
	 */
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Each option re-queries the service with its own filter key ("all", "actions", "shelter",
		// "user" or "company") and relabels button2 at once, while the list itself only changes
		// when the answer arrives.
		switch (item.getItemId()) {
		  case R.id.todo:
			  //Recuperamos del servicio todas las entidades seguidas
			  unidogs.getEntidadesSeguidas("all");
			  ((Button)findViewById(R.id.button2)).setText("Todo");
			  break;
		  case R.id.contenidos:
			  //Recuperamos del servicio solo los contenidos seguidos
			  unidogs.getEntidadesSeguidas("actions");
			  ((Button)findViewById(R.id.button2)).setText("Solo contenidos");
			  break;
		  case R.id.protectoras:
			  unidogs.getEntidadesSeguidas("shelter");
			  ((Button)findViewById(R.id.button2)).setText("Protectoras");
			  break;
		  case R.id.usuarios:
			  unidogs.getEntidadesSeguidas("user");
			  ((Button)findViewById(R.id.button2)).setText("Usuarios");
			  break;
		  case R.id.profesionales:
			  unidogs.getEntidadesSeguidas("company");
			  ((Button)findViewById(R.id.button2)).setText("Profesionales");
			  break;
		  }
		 return true;
	 }
	
	/**
	 * Boton atras
	 */
	public void atras(View v){
		finish();
	}
	/**
	 * Invocar el menu con el botón de filtrar
	 * @param v
	 */
	public void filtrarIntereses(View v){
		// The view must be registered before openContextMenu, or no menu is built for it;
		// onCreateContextMenu then fills it from seguidas_menu.
		registerForContextMenu(v);
		openContextMenu(v);
	}
	@Override
	protected void onResume() {
		try {
			// When misDatos returns null because there is no session, this call throws, and that
			// exception is the signal used to leave the screen.
			unidogs.misDatos().getId();
		} catch (NullPointerException e) {
			//Sin sesión: volvemos a la pantalla principal
			startActivity(new Intent(getBaseContext(), MainActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
			| Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
		super.onResume();
	}
	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		// Both known origins toast the service message on error; FROM_ENTIDADES_SEGUIDAS replaces
		// the adapter, while FROM_CAMBIAR_SEGUIR updates the current one.
		switch (result.first.getResultFrom()){
		//Entidades seguidas
		case Unidogs.FROM_ENTIDADES_SEGUIDAS:
			if(result.first.isError()){
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}else{
				
				//Obtenemos entidades seguidas
				entidades = result.second;
				
				// entidades is kept so that onItemClick can map a tapped position back to its
				// Entidad.
				list = (ListView)findViewById(R.id.list);
								
				EntidadesAdapter adapter = new EntidadesAdapter(this, entidades);
				
				list.setAdapter(adapter);
				
				list.setOnItemClickListener(this);
			}
			break;
		case Unidogs.FROM_CAMBIAR_SEGUIR:
			if(result.first.isError()){
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			}else{
				//Actualizamos la entidad seguida en la lista
				Entidad entidadSeguir = (Entidad) result.second.get(0);
				// Only the first element of the result is read; this branch expects the list
				// adapter to have been set already by an earlier FROM_ENTIDADES_SEGUIDAS result.
				ListView listViewActual = (ListView) findViewById(R.id.list);
				EntidadesAdapter adapter = (EntidadesAdapter) listViewActual.getAdapter();
				adapter.cambiarEntidad(entidadSeguir);
				adapter.notifyDataSetChanged();
				listViewActual.invalidate();
			}
			break;
		default:
			break;
		}
		
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data); 
	  switch(requestCode) { 
	    case LOCALIZACION_ENTIDAD:
	    	// Any other result code, such as the user backing out of the detail screen, leaves
	    	// this screen open.
	    	if(requestCode == LOCALIZACION_ENTIDAD && resultCode == RESULT_OK){
	    		Intent localizacion = new Intent();
	    		localizacion.putExtra("lat", data.getExtras().getDouble("lat"));
	    		localizacion.putExtra("lon", data.getExtras().getDouble("lon"));
	    		localizacion.putExtra("contenido", data.getExtras().getInt("contenido"));
	    		setResult(RESULT_OK,localizacion);
	    		finish();
	    	}
	   	  break;
	  
	  }
	 }
	 
	
	 
	/**
	 * Obtiene la información de una entidad seleccionada
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent entidad = new Intent(this, DetalleEvento.class);
		// The position indexes entidades, which is the same list the adapter was built from, so
		// rows and entities line up.
		entidad.putExtra("id", entidades.get(position).getId());
		entidad.putExtra("tipo", entidades.get(position).getTipoEntidad().getTipoEntidad());
		startActivityForResult(entidad, LOCALIZACION_ENTIDAD);
	}
	/**
	 * Cambia el estado de seguimiento de una entidad
	 */
	public void confirmarSeguir(int id, String tipo){
		
		unidogs = Unidogs.getInstance(this);
		// The answer comes back later as FROM_CAMBIAR_SEGUIR and is handled in
		// onUnidogsRequestResult.
		unidogs.cambiarSeguir(id,tipo);
		
	}
	
	
}
