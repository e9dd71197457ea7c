/*
 * A dialog fragment that runs one of six modes, chosen by the "tipo" argument: delete an entity
 * after a server question (0), an expired alert or news item (1), an action of this type already
 * exists (2), a welcome (3), delete a comment (4), and renew or remove an item that expires today
 * (5). The static factories put the mode and its data in the arguments bundle, and some also set
 * the static context and adapter shared by every instance. onCreateView builds the text and button
 * listeners for the mode. In mode 0 it asks for the pre-delete question, and
 * onUnidogsRequestResult fills in the question and enables the buttons. onDismiss then sends any
 * delete still pending, or calls Unidogs.getInstance with the hosting activity.
 */
package info.si2.android.unidogs.app;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.EntidadCaducada;
import info.si2.android.unidogs.apiclient.EntidadRenovable;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Pregunta;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.Distancia;

import java.util.ArrayList;

public class EliminarEntidadDialogo extends DialogFragment implements OnUnidogsResult{
	
	private Button cerrarDialogo;
	/**
	 * Static, so shared by all instances and kept between dialogs; only factories taking a Context
	 * set it, and modes 2, 3 and 4 read it.
	 */
	private static Context context;
	private ProgressBar progress;
	private Button confirmar;
	private Button cancelar;
	/**
	 * Runs when a factory constructs the dialog, so this instance is passed to Unidogs.getInstance
	 * before onCreateView.
	 */
	private Unidogs unidogs = Unidogs.getInstance(this);
	/**
	 * Set only by the mode 0 factory and read when the delete result arrives.
	 */
	private static AdministrarAdapter adapter;
	/**
	 * Becomes true once the follow-up question is on screen, either right away for question id 2
	 * or after the first confirm.
	 */
	private boolean siPressed = false;
	/**
	 * Set whenever a delete request has been sent, so onDismiss does not send a second one.
	 */
	private boolean peticionEnviada = false;
	private int idEntidad;
	private int tipo;
	private TextView texto;
	/**
	 * Question id from the pre-delete result; id 2 changes how confirm, cancel and dismiss behave.
	 */
	private int idPregunta;
		
		@Override    
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.eliminar_entidad_dialogo, container, false);
		// Requires the dialog to be built through a factory, because getArguments is otherwise
		// null.
		tipo = getArguments().getInt("tipo");
		cerrarDialogo = (Button) v.findViewById(R.id.button1);
		progress = (ProgressBar) v.findViewById(R.id.progressBar1);
		confirmar = (Button) v.findViewById(R.id.button2);
		cancelar = (Button) v.findViewById(R.id.button3);
		texto = (TextView) v.findViewById(R.id.textView1);
		
		if(tipo == 0){///////////////////////////////MODO de borrar ENTIDAD
		
			idEntidad = getArguments().getInt("idEntidad");
			// Both buttons stay disabled until the pre-delete result installs their listeners.
			confirmar.setEnabled(false);
			cancelar.setEnabled(false);
			
			//Pido la pregunta 
			unidogs.preBorrarEntidad(idEntidad);
			
			
			//Creo el listener para el boton cerrar del dialogo
			cerrarDialogo.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {				
					// Once the question is showing, closing the dialog through the title button
					// still sends the delete, with a null answer, and closes it.
					if(siPressed){
						//Borro la entidad
						unidogs.borrarEntidad(idEntidad, null);					
						peticionEnviada = true;
						dismiss();
					}
					else{
						dismiss();
					}					
				}
			});
		}	
		
		else if(tipo == 1){//Cuando el modo es el de alerta caducada for example
		// Confirm and cancel both only dismiss here; the map reload happens in onDismiss. If the
		// type is neither "alerts" nor "news", the layout's default texts stay.
		progress.setVisibility(View.INVISIBLE);
		
		EntidadCaducada entidad = getArguments().getParcelable("entidad");
		String tipoEntidad = entidad.getTipoEntidad().getTipoEntidad();
		String nombre = entidad.getTipoEntidad().getNombre();
		
		if(tipoEntidad.equals("alerts")){
			cerrarDialogo.setText("Alerta caducada");
			texto.setText("Tu alerta" +" \""+nombre+"\" "+"ha caducado. \n\n"+ "¿Te ha sido útil?");
		}
		else if(tipoEntidad.equals("news")){
			cerrarDialogo.setText("Novedad caducada");
			texto.setText("Tu novedad \""+nombre+"\""+" ha caducado. \n\n"+"¿Te ha sido útil?");
		}
			
		cerrarDialogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		confirmar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		}else if(tipo== 2){//Cuando el modo es el de añadir, ya tengo una accion ese tipo
			// The extra button casts the host to CrearEntidad, so this mode only works inside that
			// activity.
			progress.setVisibility(View.GONE);
			texto.setText("Ya tienes una acción de este tipo.\n¿Eliminar la anterior?");
			
			((Button) v.findViewById(R.id.button4)).setVisibility(View.VISIBLE);
			((Button) v.findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CrearEntidad)getActivity()).otraAccionDeEsteTipo();
					dismiss();
				}
			});
			
			cerrarDialogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			confirmar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Uses the static context set by the factory, not the current activity.
					Intent administrar = new Intent(context, Administrar.class);
					startActivity(administrar);
					dismiss();
					
				}
			});
			
			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}else if(tipo == 3){//Cuando el modo es bienvenida a la APP
			
			progress.setVisibility(View.GONE);
			String tipoNovedad = "";
			
			// If the user type is none of the three values, tipoNovedad stays empty and the
			// question ends with no name.
			if(unidogs.misDatos().getTipoUsuario().equals("user")){
				tipoNovedad = "nuevo vecino"; 
			}
			else{
				if(unidogs.misDatos().getTipoUsuario().equals("company")){
					tipoNovedad = "nuevo servicio"; 
				}
				else{
					if(unidogs.misDatos().getTipoUsuario().equals("shelter")){
						tipoNovedad = "nuevo miembro"; 
					}
				}
			}
			
			cerrarDialogo.setText("Bienvenido");
			// Concatenating the Spanned result of Html.fromHtml turns it into a plain String, so
			// only the text of the HTML message is kept.
			texto.setText(Html.fromHtml(unidogs.misDatos().getParametros().getMensajeBienvenidaHTML())+"\n\n"+" ¿Quieres crear una novedad: "+"" +tipoNovedad+"?");
			
			cerrarDialogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
			
			confirmar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent crear = new Intent(context, CrearEntidad.class);
					crear.putExtra("fromRegistro", true);
					startActivity(crear);
					dismiss();
				}
			});
			
			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});		
		} else if(tipo== 4){//Cuando el modo es el de borrar comentario a evento o entidad
			progress.setVisibility(View.GONE);
			cerrarDialogo.setText("Eliminar comentario");
			texto.setText("¿Borrar comentario?");
			cerrarDialogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			confirmar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the context is neither DetalleEvento nor Perfil, no delete is sent and
					// the dialog just closes.
					int idComentario = getArguments().getInt("idComentario");
					if(context instanceof DetalleEvento){
						// Passes the hosting screen to Unidogs.getInstance before the delete, so
						// that screen is the one given with the request.
						unidogs = Unidogs.getInstance((DetalleEvento)context);
						unidogs.borrarComentario(idComentario);
					}
					else{
						if(context instanceof Perfil){
							unidogs = Unidogs.getInstance((Perfil)context);
							unidogs.borrarComentario(idComentario);
						}
					}	
					dismiss();
				}
			});
			
			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}else if(tipo== 5){//Cuando el modo es el de renovar/borrar la novedad hoy caduca
			// The entity must be an EntidadRenovable; the renew button also casts the host to
			// Inicio.
			final EntidadRenovable entidad = getArguments().getParcelable("entidad");
			final String nombre = entidad.getTipoEntidad().getNombre();
			final String tipoEntidad = entidad.getTipoEntidad().getTipoEntidad();
			final int seguidores = entidad.getSeguidores();
			
			progress.setVisibility(View.GONE);
			confirmar.setText("Renovar");
			cancelar.setText("Eliminar");
		
			if(tipoEntidad.equals("news")){
				cerrarDialogo.setText("Novedad");
				texto.setText("Hoy caduca tu novedad \""+nombre+"\" ¿deseas renovarla? \n\n" +"Número de interesados: "+seguidores);	
			}else if(tipoEntidad.equals("alerts")){
				cerrarDialogo.setText("Alerta");
				texto.setText("Hoy caduca tu alerta \""+nombre+"\" ¿deseas renovarla? \n\n"+ "Número de interesados: "+seguidores);
			}
			cerrarDialogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();					
				}
			});
			
			confirmar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Inicio)getActivity()).unidogs.renovarEntidad(entidad.getId());
					dismiss();
				}
			});
			
			// The "Eliminar" button does not delete here; it opens Administrar with the entity id.
			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent administrar = new Intent(getActivity(), Administrar.class);
					administrar.putExtra("id", entidad.getId());
					getActivity().startActivity(administrar);					
					dismiss();
				}
			});
		}
		return v;	
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Removes the system title; button1 serves as the visible title and close control.
		  int style = DialogFragment.STYLE_NO_TITLE;
		  setStyle(style,R.style.CustomDialogTheme);
		}
		
		
		public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
			switch (result.first.getResultFrom()) {
			// The pre-delete result answers preBorrarEntidad from mode 0 and brings the question to show
			// before deleting.
			case Unidogs.FROM_PRE_BORRAR_ENTIDAD: //Respuesta al pre-borrado de la entidad
				// On error the buttons remain disabled, so only the title button can close the
				// dialog.
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} else {
					// The first element of the result list is taken as the question.
					final Pregunta p = (Pregunta) result.second.get(0);
					progress.setVisibility(View.INVISIBLE);
					idPregunta = p.getIdPregunta();
					// Example with id 2: the question shows at once, confirm sends
					// borrarEntidad(id, true), and cancel or dismiss sends nothing. With any other
					// id, a generic confirmation shows first; confirm then shows the question, a
					// second confirm sends true, and cancel then sends false.
					if(p.getIdPregunta() == 2){
						siPressed = true;//Esto es para indicar que se está mostrando otro texto en el dialogo
						texto.setText(p.getPregunta()+"\nNúmero de interesados: "+p.getAfectados());
					}
					else{
						texto.setText("¿Estás seguro de que quieres eliminar esta entidad?"+"\n"+"Número de interesados: "+p.getAfectados());
					}					
					
					confirmar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(siPressed){
								// Passes this dialog to getInstance again before sending, since
								// mode 4 or another screen may have passed a different object.
								unidogs = Unidogs.getInstance(EliminarEntidadDialogo.this);
								unidogs.borrarEntidad(idEntidad, true);					
								
								peticionEnviada = true;//Esto es para que cuando cierre el Dialog, no se envie otra peticion de borrado
								dismiss();
							}
							else{
								siPressed = true;
								cerrarDialogo.setText("Ayúdanos a mejorar");
								texto.setText(p.getPregunta());	
							}
						}
					});
					
					cancelar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(siPressed){
								unidogs = Unidogs.getInstance(EliminarEntidadDialogo.this);
								// For question 2, cancel means keeping the entity, so nothing is
								// sent, and onDismiss skips it too.
								if(idPregunta != 2){
									unidogs.borrarEntidad(idEntidad, false);
									peticionEnviada = true;
								}		
								dismiss();
							}
							else{
								dismiss();
							}							
						}
					});					
					confirmar.setEnabled(true);
					cancelar.setEnabled(true);						
				}
				break;
			// The delete result uses the static adapter and context, which only the mode 0 factory sets.
			case Unidogs.FROM_BORRAR_ENTIDAD:   ///Este caso solo se produce en el Administrar
				if (result.first.isError()) {
					String msg = result.first.getMensaje();
					Toast.makeText(context,msg,	Toast.LENGTH_SHORT).show();
				} else {
					// Compares each adapter item's id with the deleted id, removes matches, then
					// refreshes the list once.
					for(int i=0; i<adapter.getCount(); i++){
						if(adapter.getItem(i).getId()==idEntidad){
							adapter.remove(adapter.getItem(i));
						}
					}				
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {			
			if(tipo==0){//Si el mensaje era mandar ha eliminar ENTIDAD
				// Example: the question is showing, nothing was sent and the id is not 2, as after
				// a back press, so a delete with a null answer goes out.
				if(siPressed && !peticionEnviada && idPregunta !=2){
					unidogs = Unidogs.getInstance(EliminarEntidadDialogo.this);
					unidogs.borrarEntidad(idEntidad, null);	
				}
			}else if(tipo==1){//Si es del caso de las entidades caducadas 
				// The distance from the visible region's far-left corner to the camera target
				// gives the search radius, so alerts on the map reload for the current view. The
				// result listener goes back to the hosting activity first, so the reload reaches it.
				Unidogs.getInstance((OnUnidogsResult)getActivity());
				LatLng botonDerecho = ((Inicio)getActivity()).mMap.getProjection().getVisibleRegion().farLeft;
				LatLng centro = ((Inicio)getActivity()).mMap.getCameraPosition().target;			
				// Uses the far-left corner and the camera target of the Inicio map, so the host
				// must be Inicio with a ready map.
				double distancia = Distancia.distVincenty(botonDerecho.latitude, botonDerecho.longitude, centro.latitude, centro.longitude);
				((Inicio)getActivity()).unidogs.getEntidadesMapas("alerts", ((Inicio)getActivity()).mMap.getCameraPosition().target.latitude, ((Inicio)getActivity()).mMap.getCameraPosition().target.longitude, distancia);
			}else if(tipo==2 || tipo==5){
				// Requires the activity to implement OnUnidogsResult, or the cast fails.
				Unidogs.getInstance((OnUnidogsResult)getActivity());
			}
			super.onDismiss(dialog);
		}
		
		/**
		 * Mode 0 factory; it overwrites the static context and adapter for all instances.
		 */
		public static EliminarEntidadDialogo newInstance(int idEntidad, AdministrarAdapter a, Context c){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", 0);
				args.putInt("idEntidad", idEntidad);
				dialogo.setArguments(args);
				context = c;
				adapter = a;
			return dialogo;
		}
		
		/**
		 * Mode 1 factory; onCreateView reads the entity as an EntidadCaducada, so a different
		 * subclass fails there.
		 */
		public static EliminarEntidadDialogo newInstance(Entidad entidad){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", 1);
				args.putParcelable("entidad", entidad);
				dialogo.setArguments(args);
			return dialogo;
		}
	
		/**
		 * Used for mode 5, where the entity is read as an EntidadRenovable, so the caller chooses
		 * tipo.
		 */
		public static EliminarEntidadDialogo newInstance(Entidad entidad, int tipo){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", tipo);
				args.putParcelable("entidad", entidad);
				dialogo.setArguments(args);
			return dialogo;
		}
		
		/**
		 * Mode 2 factory; the context given is later used to start Administrar.
		 */
		public static EliminarEntidadDialogo newInstance(Context c){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", 2);
				context = c;
				dialogo.setArguments(args);
			return dialogo;		
		}
		
		/**
		 * Puts any tipo with no other data, which suits mode 3; it also overwrites the static
		 * context.
		 */
		public static EliminarEntidadDialogo newInstance(Context c, int tipo){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", tipo);
				context = c;
				dialogo.setArguments(args);
			return dialogo;		
		}
		
		/**
		 * Mode 4 factory; the comment id is read only when confirm is pressed.
		 */
		public static EliminarEntidadDialogo newInstance(Context c, int tipo, int idComentario){
			EliminarEntidadDialogo dialogo= new EliminarEntidadDialogo();			
				Bundle args = new Bundle();
				args.putInt("tipo", tipo);
				args.putInt("idComentario", idComentario);
				context = c;
				dialogo.setArguments(args);
			return dialogo;
		}
		
		/**
		 * True once the follow-up question has been shown in mode 0.
		 */
		public boolean getSiPressed(){
			return siPressed;
		}
		
		public int getIdEntidad(){
			return idEntidad;
		}
}
