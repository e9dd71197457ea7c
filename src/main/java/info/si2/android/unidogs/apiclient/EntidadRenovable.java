/*
 * Entidad with one extra field: a follower count set in the constructor and read through
 * getSeguidores. The inherited writeToParcel does not include it.
 */
package info.si2.android.unidogs.apiclient;

import java.util.Date;

public class EntidadRenovable extends Entidad {
    private int seguidores;

    public EntidadRenovable(int id, String titulo, String descripcion, TipoEntidad tipoEntidad, Usuario usuario, Date fecha, double latitud, double longitud, Double customRadio, Double customVida, String foto, boolean unido, int seguidores) {
        super(id, titulo, descripcion, tipoEntidad, usuario, fecha, latitud, longitud, customRadio, customVida, foto, unido);
        this.seguidores = seguidores;
    }

    public int getSeguidores() {
        return seguidores;
    }
}
