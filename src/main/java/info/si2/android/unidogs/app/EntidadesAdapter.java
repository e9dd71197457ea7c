/*
 * Turns a list of Entidad objects into rows of the entity layout and handles taps on those rows.
 * getView inflates a row and fills in the title, the description, the follow button, the avatar,
 * the read or unread style and, depending on the type string, an event date or a distance from
 * home. A tap on a row opens Perfil for ubications, services and user, or DetalleEvento for
 * alerts, news and events. When the host screen is Inicio or Intereses, opening a feed item also
 * marks it read. A tap on the follow button goes through the host screen's unidogs field to
 * cambiarSeguir, with an optional warning dialog first. cambiarEntidad copies follow flags into
 * the same shared list that getView reads.
 */
package info.si2.android.unidogs.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.Distancia;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EntidadesAdapter extends ArrayAdapter<Entidad> {
    /**
     * The same list object passed to the ArrayAdapter constructor, so the rows the superclass
     * counts are the entries getView and getEntidad read by position.
     */
    private ArrayList<Entidad> datos;
    /**
     * Also the host screen: the click handlers check whether it is an Inicio or an Intereses to
     * reach its unidogs field and to start activities for result.
     */
    private Context context;
    
    public EntidadesAdapter(Context context, ArrayList<Entidad> resource) {
        super(context, R.layout.entity, resource);
        this.context = context;
        this.datos = resource;
    }

   //Sobre escribimos el método que devuelve un view
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
        //Inflamos la vista con nuestro propio layout
    	LayoutInflater vi = LayoutInflater.from(context);
		// A new row is inflated on every call with no parent, so nothing set on an earlier row
		// carries over.
		final View item = vi.inflate(R.layout.entity, null);
    	
     //Título: nombre del tipo de entidad con la primera letra en mayúscula
	    String title = "";
	    {
	    	// Capitalises only the first character of the type name, for example "events" becomes
	    	// "Events"; the name must not be empty, because charAt(0) throws on an empty string.
	    	title = Character.toUpperCase((datos.get(position).getTipoEntidad().getNombre().charAt(0)))+datos.get(position).getTipoEntidad().getNombre().substring(1);
	    		
	    	((TextView)item.findViewById(R.id.descripcion)).setText(datos.get(position).getUsuario().getNombre());
	        ((TextView)item.findViewById(R.id.entityTitle)).setText(title);
	        Button sigueme = ((Button)item.findViewById(R.id.button1));
	        
	        // Joined entities get the active icon, the green "Unidos" label and colour; the rest
	        // get the grey "Sígueme" look.
	        if (datos.get(position).getUnido()){
		    	Drawable myIcon = this.context.getResources().getDrawable( R.drawable.ic_sigueme_activo );
		    	// setCompoundDrawables draws with the drawable's own bounds, so the icon is sized
		    	// to 70 by 70 here before it is attached.
		    	myIcon.setBounds(0, 0, 70, 70);
		    	sigueme.setCompoundDrawables(myIcon, null, null, null);
		    	sigueme.setText("Unidos");
		    	sigueme.setTextColor(context.getResources().getColor(R.color.verde_unidogs));
		    	// The tag has the form "id|tipo", for example "42|services"; the follow listener
		    	// parses it back.
		    	sigueme.setTag(datos.get(position).getId()+"|"+datos.get(position).getTipoEntidad().getTipoEntidad());
	        }else{
	        	Drawable myIcon = this.context.getResources().getDrawable( R.drawable.ic_sigueme);
		    	myIcon.setBounds(0, 0, 70, 70);
	        	sigueme.setCompoundDrawables(myIcon, null, null, null);
	        	sigueme.setText("Sígueme");
	        	sigueme.setTextColor(context.getResources().getColor(R.color.gris_texto_novedades));
	        	sigueme.setTag(datos.get(position).getId()+"|"+datos.get(position).getTipoEntidad().getTipoEntidad());
	        }
	        
	        final ImageView avatar = (ImageView)item.findViewById(R.id.avatar);
	        
	        // The listener captures position and looks the entity up again when the tap happens.
	        item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Profile types open Perfil with request code 100, but only from Inicio or
					// Intereses; from any other context the tap does nothing.
					if (getEntidad(position).getTipoEntidad().getTipoEntidad().equals("ubications") || 
		        			getEntidad(position).getTipoEntidad().getTipoEntidad().equals("services") || 
		        			getEntidad(position).getTipoEntidad().getTipoEntidad().equals("user")) {
		        		Intent perfil = new Intent(context.getApplicationContext(), Perfil.class);
		        		perfil.putExtra("id", getEntidad(position).getId());
		        		perfil.putExtra("tipo", getEntidad(position).getTipoEntidad().getTipoEntidad());
		        		if (context instanceof Inicio){
		        			((Inicio) context).startActivityForResult(perfil, 100);	
		        		}else if (context instanceof Intereses){
		        			((Intereses) context).startActivityForResult(perfil, 100);	
		        		}
		        		
		        	}else if(getEntidad(position).getTipoEntidad().getTipoEntidad().equals("alerts") ||
		        			 getEntidad(position).getTipoEntidad().getTipoEntidad().equals("news") ||
		        			 getEntidad(position).getTipoEntidad().getTipoEntidad().equals("events")){
		        		
		        		//Inicializar detalle evento
		        		Intent perfil = new Intent(context.getApplicationContext(), DetalleEvento.class);
		        		perfil.putExtra("id", getEntidad(position).getId());
		        		perfil.putExtra("tipo", getEntidad(position).getTipoEntidad().getTipoEntidad());
		        		
		        		// The number passed to setLeida is 1 for alerts, 2 for news and 3 for
		        		// events; 0 cannot occur here because the outer check allows only these
		        		// three types.
		        		int tipoContenido=0;
		        		if (getEntidad(position).getTipoEntidad().getTipoEntidad().equals("alerts")) {
		        			tipoContenido=1;  //ALERTA
		        		} else if (getEntidad(position).getTipoEntidad().getTipoEntidad().equals("news")) {
		        			tipoContenido=2; //NOTICIA
		        		} else if (getEntidad(position).getTipoEntidad().getTipoEntidad().equals("events")) {
		        			tipoContenido=3; //EVENTO
		        		}
		        		getEntidad(position).setEsNovedad(false);
		        		
		        		notifyDataSetChanged();
		        		
		        		// This intent, carrying the id and the type, is the one started below.
		        		Intent detalleEvento = new Intent(context.getApplicationContext(), DetalleEvento.class);
		        		detalleEvento.putExtra("id", getEntidad(position).getId());
		        		detalleEvento.putExtra("tipo", getEntidad(position).getTipoEntidad().getTipoEntidad());
		        		
		        		// On Inicio or Intereses the item is marked read and getInfoEntidades is
		        		// called before the detail screen starts for result 100; any other context
		        		// just starts the detail screen and marks nothing.
		        		if (context instanceof Inicio){
		        			((Inicio) context).unidogs.setLeida(getEntidad(position).getId(), tipoContenido);
		    	    		((Inicio) context).unidogs.getInfoEntidades();
	    	    			((Inicio) context).startActivityForResult(detalleEvento,100);
			    		} else if (context instanceof Intereses){    			
			    			((Intereses) context).unidogs.setLeida(getEntidad(position).getId(), tipoContenido);
			    			((Intereses) context).unidogs.getInfoEntidades();
			    			((Intereses) context).startActivityForResult(detalleEvento,100);
						} else {
			    			context.startActivity(detalleEvento);
			    		}
		        	}
				}
			});
	        
	        // Disables the tapped button first, then works out the entity and its type from the
	        // tag.
	        sigueme.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Button)v).setEnabled(false);
					String tag=((String)v.getTag());
					// split takes a regular expression, so the pipe is escaped; "42|services"
					// gives "42" and "services".
					String[] referencias=tag.split("\\|");
					// Integer.valueOf throws NumberFormatException if the part before the pipe is
					// not a decimal integer.
					int idEntidad=Integer.valueOf(referencias[0]);
					String tipo=referencias[1];
					
					
					//Si el tipo es un servicio o una ubicación se pasa a "user"
					if (tipo.equals("services") || tipo.equals("ubications"))
						tipo="user";
							
					if (context instanceof Inicio){
						
						// A follow on a user-like type (services and ubications were mapped to
						// "user" above) shows the AdvertenciaSeguimiento dialog instead of
						// changing the follow state. It is skipped when the button already reads
						// "Unidos" or the saltarAvisoSeguir preference is true; those cases call
						// cambiarSeguir at once.
						if (tipo.equals("user")){
							SharedPreferences preferenciasApp = context.getSharedPreferences("PreferenciasApp", Context.MODE_PRIVATE);
							// The preference defaults to false, so the warning appears until
							// something stores true under this key.
							boolean saltarAvisoSeguir= preferenciasApp.getBoolean("saltarAvisoSeguir", false);
							if (!((Button)v).getText().equals("Unidos") && !saltarAvisoSeguir){
								AdvertenciaSeguimiento alert = new AdvertenciaSeguimiento();
								alert.setInfo(idEntidad,tipo);
							   	alert.show(((Inicio) context).getFragmentManager(),"advertenciaSeguimiento");
							}else{
								((Inicio) context).unidogs=Unidogs.getInstance(((Inicio) context));
								((Inicio) context).unidogs.cambiarSeguir(idEntidad, tipo);
							}
	    		    	}else{
	    		    		((Inicio) context).unidogs=Unidogs.getInstance(((Inicio) context));
							((Inicio) context).unidogs.cambiarSeguir(idEntidad, tipo);
	    		    	}
					}else if (context instanceof Intereses){
						// Same flow as the Inicio branch above, but it uses the Intereses fragment
						// manager and unidogs field; a context that is neither gets no follow
						// change.
						if (tipo.equals("user")){
							SharedPreferences preferenciasApp = context.getSharedPreferences("PreferenciasApp", Context.MODE_PRIVATE);
							boolean saltarAvisoSeguir= preferenciasApp.getBoolean("saltarAvisoSeguir", false);
							if (!( ((Button)v).getText().equals("Unidos") ) && !saltarAvisoSeguir){
								AdvertenciaSeguimiento alert = new AdvertenciaSeguimiento();
								alert.setInfo(idEntidad,tipo);
							   	alert.show(((Intereses) context).getFragmentManager(),"advertenciaSeguimiento");
							}else{
								((Intereses) context).unidogs=Unidogs.getInstance(((Intereses) context));
								((Intereses) context).unidogs.cambiarSeguir(idEntidad, tipo);
							}
	    		    	}else{
	    		    		((Intereses) context).unidogs=Unidogs.getInstance(((Intereses) context));
							((Intereses) context).unidogs.cambiarSeguir(idEntidad, tipo);
	    		    	}
					}
				}
			});
	        
	        // Alerts, news and events show the entity's own photo; every other type shows its
	        // user's photo.
	        if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("alerts") || 
	        	datos.get(position).getTipoEntidad().getTipoEntidad().equals("news") || 
	        	datos.get(position).getTipoEntidad().getTipoEntidad().equals("events")){
	        
	        	// The progress view pbFoto is hidden when the load completes, fails or is
	        	// cancelled; onLoadingStarted leaves it as the layout set it.
	        	ImageLoader.getInstance().displayImage(datos.get(position).getFoto(), avatar, new ImageLoadingListener(){

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);								
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
	        		
	        	});
	        }else{
	        	// Same listener as above, loading the user's photo instead.
	        	ImageLoader.getInstance().displayImage(datos.get(position).getUsuario().getFoto(), avatar, new ImageLoadingListener(){

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);								
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						(item.findViewById(R.id.pbFoto)).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
	        		
	        	});
	        }
	        
	     // Estilo de leídas y no leídas para alertas, noticias y eventos
			if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("alerts") || 
		        	datos.get(position).getTipoEntidad().getTipoEntidad().equals("news") || 
		        	datos.get(position).getTipoEntidad().getTipoEntidad().equals("events")){
				
				// Only feed types get read styling: unread rows get a grey background, and read
				// rows get grey, non-bold title text on white.
				if (datos.get(position).getEsNovedad()) {
		        	item.setBackgroundColor(context.getResources().getColor(R.color.gris_lista_sin_leer));
		        } else {
		        	((TextView)item.findViewById(R.id.entityTitle)).setTextColor(context.getResources().getColor(R.color.gris_texto_leido));
		        	((TextView) item.findViewById(R.id.entityTitle)).setTypeface(null,Typeface.NORMAL);
		        	item.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		        }
			}
			
	        //campo de fecha y de distancia
	        if (!datos.get(position).getTipoEntidad().getTipoEntidad().equals("alerts") && !datos.get(position).getTipoEntidad().getTipoEntidad().equals("news")){
	        	// Alerts and news skip this block. Events may show a date and a day count.
	        	// Services and ubications swap in the user's name and description and add a
	        	// distance. Users swap in the name and description only.
	        	if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("events")){
	        		// With no event date, fechaEvento and diasEvento keep whatever visibility the
	        		// layout gives them.
	        		if (datos.get(position).getFechaEvento()!=null){
			        	// The date is formatted in the default locale and time zone, the zone the day
			        	// count below uses too.
			        	SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
			        	((TextView)item.findViewById(R.id.fechaEvento)).setVisibility(View.VISIBLE);
			        	((TextView)item.findViewById(R.id.fechaEvento)).setText(""+formatter.format(datos.get(position).getFechaEvento()));
	
			        	((TextView)item.findViewById(R.id.diasEvento)).setVisibility(View.VISIBLE);
			        	
			        	Date hoy = new Date();
			        	// Calendar days from today to the event's date in the default time zone, the
			        	// one the formatter uses: each time is moved by its zone offset and cut to
			        	// whole days. For example, an event tomorrow at 23:00 gives 1 at any hour today.
			        	long evento = datos.get(position).getFechaEvento().getTime() + TimeZone.getDefault().getOffset(datos.get(position).getFechaEvento().getTime());
			        	long ahora = hoy.getTime() + TimeZone.getDefault().getOffset(hoy.getTime());
			        	int dias = (int) (evento / (1000*60*60*24) - ahora / (1000*60*60*24));
			        	
			        	// A later date shows the days left and today's shows "Hoy". A past event has
			        	// no days left, so only its date is shown.
			        	if (dias > 0){
			        		((TextView)item.findViewById(R.id.diasEvento)).setText(context.getResources().getQuantityString(R.plurals.diasRestantes, dias, dias));
			        	}else if (dias == 0){
			        		((TextView)item.findViewById(R.id.diasEvento)).setText(context.getResources().getString(R.string.hoy));
			        	}else{
			        		((TextView)item.findViewById(R.id.diasEvento)).setVisibility(View.GONE);
			        	}	
	        		}
	        	}else if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("services")){
	        		((TextView)item.findViewById(R.id.entityTitle)).setText(datos.get(position).getUsuario().getNombre()); 
	        		((TextView)item.findViewById(R.id.descripcion)).setText(datos.get(position).getUsuario().getDescripcion());
	        		
	        		//calculamos la distancia.
	        		double latitudEso = datos.get(position).getLatitud();
	        		double longitudEso = datos.get(position).getLongitud();
	        		// The distance runs from the entity's coordinates to those of the current
	        		// user, read through the Unidogs singleton's misDatos.
	        		Double distancia = Distancia.distVincenty(latitudEso, longitudEso, Unidogs.getInstance().misDatos().getLatitud(), Unidogs.getInstance().misDatos().getLongitud());
	        		// "#.##" prints at most two decimals and drops trailing zeros, using the
	        		// default locale's separator.
	        		DecimalFormat df = new DecimalFormat("#.##");
	        		// The division by 1000 treats distVincenty's result as metres, for example
	        		// 2500 becomes 2.5, shown as "2.5 Km desde tu casa".
	        		distancia=distancia/1000;
	        		
	        		((TextView)item.findViewById(R.id.distancia)).setText(df.format(distancia)+" Km desde tu casa");
			        ((TextView)item.findViewById(R.id.distancia)).setVisibility(View.VISIBLE);
			        ((TextView)item.findViewById(R.id.fechaEvento)).setVisibility(View.GONE);

	        	}else if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("ubications")){
	        		((TextView)item.findViewById(R.id.entityTitle)).setText(datos.get(position).getUsuario().getNombre()); 
	        		((TextView)item.findViewById(R.id.descripcion)).setText(datos.get(position).getUsuario().getDescripcion());
	        		
	        		//calculamos la distancia.
	        		double latitudEso = datos.get(position).getLatitud();
	        		double longitudEso = datos.get(position).getLongitud();
	        		// Same distance calculation and format as for services.
	        		Double distancia = Distancia.distVincenty(latitudEso, longitudEso, Unidogs.getInstance().misDatos().getLatitud(), Unidogs.getInstance().misDatos().getLongitud());
	        		
	        		DecimalFormat df = new DecimalFormat("#.##");
	        		distancia=distancia/1000;
	        		
	        		((TextView)item.findViewById(R.id.distancia)).setText(df.format(distancia)+" Km desde tu casa");
			        ((TextView)item.findViewById(R.id.distancia)).setVisibility(View.VISIBLE);
			        ((TextView)item.findViewById(R.id.fechaEvento)).setVisibility(View.GONE);

	        	}else if (datos.get(position).getTipoEntidad().getTipoEntidad().equals("user")){

	        		((TextView)item.findViewById(R.id.entityTitle)).setText(datos.get(position).getUsuario().getNombre()); 
	        		((TextView)item.findViewById(R.id.descripcion)).setText(datos.get(position).getUsuario().getDescripcion());
	        		((TextView)item.findViewById(R.id.fechaEvento)).setVisibility(View.GONE);
	        	}
	        }
        }
        // Each call returns the freshly inflated row, with its listeners bound to this position.
        return item;
    }
    
	/**
	 * Reads straight from the shared list; a position out of range throws
	 * IndexOutOfBoundsException.
	 */
	public Entidad getEntidad(int pos) {
        return datos.get(pos);
    }

	/**
	 * Copies the joined flag of entidadSeguir onto every list entry with the same id, whatever its
	 * type. It does not call notifyDataSetChanged, so the follow buttons change only when the list
	 * is next redrawn.
	 */
	public void cambiarEntidad(Entidad entidadSeguir) {
		for (Entidad item : datos){
			if (item.getId()==entidadSeguir.getId()){
				item.setUnido(entidadSeguir.getUnido());
			}
		}
		
	}
}
