/*
 * Wraps API entities as map cluster items and filters a list of them down to one entity type and
 * the selected filter ids. The position is read from the wrapped entity on every call, so the item
 * follows any later change to its coordinates.
 */
package info.si2.android.unidogs.app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Entidad;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class EntidadMapa implements ClusterItem{

    Entidad entidad=null;

    public EntidadMapa(Entidad entidad){
        this.entidad=entidad;
    }

    @Override
    public LatLng getPosition(){
        return new LatLng(this.entidad.getLatitud(),this.entidad.getLongitud());
    }

    /**
     * Keeps only entities whose type string equals tipoEntidad. Services pass if any of the
     * owner's service ids is in filtros; events, alerts and news pass if their type id is in
     * filtros; ubications always pass. With filtros [2, 5], an event with type id 5 is kept and
     * one with id 3 is dropped. An empty filtros drops everything except ubications.
     */
    public static Collection<EntidadMapa> toEntidadMapaCollection(ArrayList<Entidad> alEntidades, String tipoEntidad, ArrayList<Integer> filtros){

        ArrayList<EntidadMapa> alMarkers = new ArrayList<EntidadMapa>();

        for(Entidad entidad: alEntidades){

            if(entidad.getTipoEntidad().getTipoEntidad().equals(tipoEntidad)){

                if(tipoEntidad.equals("services")){

                    // The entity's user must be an Empresa here, or the cast throws
                    // ClassCastException.
                    if (!Collections.disjoint(((Empresa) entidad.getUsuario()).getServicios(), filtros)) {

                        alMarkers.add(new EntidadMapa(entidad));
                    }

                } else if (tipoEntidad.equals("events")) {

                    ArrayList<Integer> aux = new ArrayList<Integer>();
                    aux.add(entidad.getTipoEntidad().getId());
                    if (!Collections.disjoint(aux, filtros)) {

                        alMarkers.add(new EntidadMapa(entidad));
                    }
                } else if (tipoEntidad.equals("alerts")) {

                    ArrayList<Integer> aux = new ArrayList<Integer>();
                    aux.add(entidad.getTipoEntidad().getId());
                    if (!Collections.disjoint(aux, filtros)) {

                        alMarkers.add(new EntidadMapa(entidad));
                    }
                } else if (tipoEntidad.equals("news")) {

                    ArrayList<Integer> aux = new ArrayList<Integer>();
                    aux.add(entidad.getTipoEntidad().getId());
                    if (!Collections.disjoint(aux, filtros)) {

                        alMarkers.add(new EntidadMapa(entidad));
                    }

                } else if (tipoEntidad.equals("ubications")){
                    ArrayList<Integer> aux = new ArrayList<Integer>();
                    aux.add(entidad.getTipoEntidad().getId());
                    alMarkers.add(new EntidadMapa(entidad));

                }

            }
        }

        return alMarkers;

    }

    public Entidad getEntidad() {
        return entidad;
    }


}
