/*
 * Entidad that also carries a follower count and a caducada flag, both fixed at construction. The
 * inherited writeToParcel does not write these two fields, and Entidad.CREATOR rebuilds a plain
 * Entidad, so they are not kept across parceling.
 */
package info.si2.android.unidogs.apiclient;

import java.util.Date;

public class EntidadCaducada extends Entidad {
    private int seguidores;
    private boolean caducada;

    public EntidadCaducada(int id, String titulo, String descripcion, TipoEntidad tipoEntidad, Usuario usuario, Date fecha, double latitud, double longitud, Double customRadio, Double customVida, String foto, boolean unido, int seguidores, boolean caducada) {
        super(id, titulo, descripcion, tipoEntidad, usuario, fecha, latitud, longitud, customRadio, customVida, foto, unido);
        this.seguidores = seguidores;
        this.caducada = caducada;
    }

    public int getSeguidores() {
        return seguidores;
    }

    public boolean getCaducada() {
        return caducada;
    }
}
