/*
 * Entidad extended with a dia value and a follower count, both set only in the constructor. The
 * inherited Parcelable code writes neither field, so neither passes through a Parcel.
 */
package info.si2.android.unidogs.apiclient;

import java.util.Date;

public class EntidadProxima extends Entidad {
    private int dia;
    private int seguidores;

    public EntidadProxima(int id, String titulo, String descripcion, TipoEntidad tipoEntidad, Usuario usuario, Date fecha, double latitud, double longitud, Double customRadio, Double customVida, String foto, boolean unido, int dia, int seguidores) {
       super(id,titulo,descripcion,tipoEntidad,usuario,fecha,latitud,longitud,customRadio,customVida,foto,unido);
       this.dia = dia;
        this.seguidores = seguidores;
    }

    public int getDia() {
        return dia;
    }

    public int getSeguidores() {
        return seguidores;
    }
}
