/*
 * Holds one comment: its id, the Usuario who wrote it, the numeric idEntidad (an int, not an
 * Entidad reference), its date and its text. All are set in the constructor and exposed only
 * through getters.
 */
package info.si2.android.unidogs.apiclient;

import java.util.Date;

public class Comentario {
    int id;
    Usuario usuario;
    int idEntidad;
    Date fecha;
    String comentario;

    public Comentario (int id, Usuario usuario, int idEntidad, Date fecha, String comentario) {
        this.id = id;
        this.usuario = usuario;
        this.idEntidad = idEntidad;
        this.fecha = fecha;
        this.comentario = comentario;
    }

    public int getId() {
        return id;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public int getIdEntidad() {
        return idEntidad;
    }

    public Date getFecha() {
        return fecha;
    }

    public String getComentario() {
        return comentario;
    }
}
