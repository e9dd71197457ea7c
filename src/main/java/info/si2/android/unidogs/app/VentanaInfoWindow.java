/*
 * Builds the custom info window for a map marker. It finds the entity behind the marker through
 * the activity's cluster renderer, inflates custom_info_window, and fills in the title, a photo
 * badge, and a type icon and label chosen from the entity's type string. Every call builds a fresh
 * view. The activity passed in supplies the inflater, the resources and the renderer.
 */
package info.si2.android.unidogs.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Entidad;

public class VentanaInfoWindow implements GoogleMap.InfoWindowAdapter {
    /**
     * Activity used to inflate the layout, read string resources and find the entity behind a
     * marker.
     */
    Inicio contexto=null;

    public VentanaInfoWindow(Inicio contexto){
        this.contexto=contexto;

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Getting view from the layout file custom_info_window
        View v = contexto.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        return v;

    }

    @Override
    public View getInfoWindow(Marker marker) {
        //Seleccionar la entidad desde su marcador
        Entidad laEntidad = (contexto.mEntidadRenderer.getClusterItem(marker)).getEntidad();

        // Getting view from the layout file custom_info_window
        View v = contexto.getLayoutInflater().inflate(R.layout.custom_info_window, null);

        TextView tvTitle = ((TextView)v.findViewById(R.id.title));

        ImageView imgEmpresa = (ImageView)v.findViewById(R.id.badge);

        // Getting the title from the marker
        tvTitle.setText(marker.getTitle());

        // The type string picks the icon and the label. A type that matches none of the five
        // branches leaves the badge, icon and label as the layout inflates them, with only the
        // title set.
        if(laEntidad.getTipoEntidad().getTipoEntidad().equals("alerts")) {

            // The photo is loaded synchronously because the map draws the returned view once as a
            // static image, so a bitmap set afterwards would not appear.
            imgEmpresa.setImageBitmap(ImageLoader.getInstance().loadImageSync(laEntidad.getFoto()));
            ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.ic_alerta_activo);
            ((TextView)v.findViewById(R.id.textTipo)).setText(contexto.getResources().getString(R.string.alerta));


        }else if(laEntidad.getTipoEntidad().getTipoEntidad().equals("news")) {

            imgEmpresa.setImageBitmap(ImageLoader.getInstance().loadImageSync(laEntidad.getFoto()));
            ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.ic_novedad_activo);
            ((TextView)v.findViewById(R.id.textTipo)).setText(contexto.getResources().getString(R.string.novedad));


        } else if(laEntidad.getTipoEntidad().getTipoEntidad().equals("events")) {

            imgEmpresa.setImageBitmap(ImageLoader.getInstance().loadImageSync(laEntidad.getFoto()));
            ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.ic_evento_activo);
            ((TextView)v.findViewById(R.id.textTipo)).setText(contexto.getResources().getString(R.string.evento));


        }else if(laEntidad.getTipoEntidad().getTipoEntidad().equals("services")) {

            imgEmpresa.setImageBitmap(ImageLoader.getInstance().loadImageSync(laEntidad.getFoto()));
            ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.ic_servicios_activo);
            ((TextView)v.findViewById(R.id.textTipo)).setText(contexto.getResources().getString(R.string.servicio));

        }else if(laEntidad.getTipoEntidad().getTipoEntidad().equals("ubications")) {

            imgEmpresa.setImageBitmap(ImageLoader.getInstance().loadImageSync(laEntidad.getFoto()));
            ((ImageView)v.findViewById(R.id.imgTipo)).setImageResource(R.drawable.ic_protectora_activo);
            ((TextView)v.findViewById(R.id.textTipo)).setText(contexto.getResources().getString(R.string.protectora));

        }
        // Returning the view containing InfoWindow contents
        return v;

    }

}
