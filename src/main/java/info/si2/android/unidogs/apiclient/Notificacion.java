/*
 * Holds one notification: the actor and the receptor, each with a name, type, id and photo, plus
 * the text, the date, a numeric tipo and a read flag. All values arrive through the constructor,
 * and only the read flag has a setter, setLeida.
 */
package info.si2.android.unidogs.apiclient;

import java.util.Date;

public class Notificacion {
    public static final int TIPO_RECEPTOR_ENTIDAD = 1;
    public static final int TIPO_RECEPTOR_USUARIO = 2;

    /**
     * The ids and tipo are boxed Integers and may be null. The getters return them as given, so
     * unboxing one into an int at a call site throws NullPointerException when it is null.
     */
    Integer id;
    String actor;
    String texto;
    String receptor;
    String tipoActor;
    String tipoReceptor;
    Integer idActor;     // id del Usuario o Entidad que ha generado la notificación (comentario/like)
    Integer idReceptor;  // Entidad o Usuario al que se envía la notificación (tiene el seguimiento)
    String fotoReceptor;
    String fotoActor;
    Date fecha;
    Integer tipo;
    /**
     * This is the only private field and the only one with a setter. Every other field is
     * package-private and has no setter.
     */
    private boolean leida;

    public Notificacion(Integer id, String actor, String texto, String receptor, String tipoActor, String tipoReceptor, Integer idActor, Integer idReceptor,String fotoReceptor,String fotoActor, Date fecha, Integer tipo, boolean leida) {
        this.id = id;
        this.actor = actor;
        this.texto = texto;
        this.receptor = receptor;
        this.tipoActor = tipoActor;
        this.tipoReceptor = tipoReceptor;
        this.idActor = idActor;
        this.idReceptor = idReceptor;
        this.fotoReceptor = fotoReceptor;
        this.fotoActor = fotoActor;
        this.fecha = fecha;
        this.tipo = tipo;
        this.leida = leida;
    }

    public Date getFecha() {
        return fecha;
    }

    public Integer getId() {
        return id;
    }

    public String getActor() {
        return actor;
    }

    public String getTexto() {
        return texto;
    }

    public String getReceptor() {
        return receptor;
    }

    public String getTipoActor() {
        return tipoActor;
    }

    public String getTipoReceptor() {
        return tipoReceptor;
    }

    public Integer getIdActor() {
        return idActor;
    }

    public Integer getIdReceptor() {
        return idReceptor;
    }

    public String getFotoReceptor() {
        return fotoReceptor;
    }

    public String getFotoActor() {
        return fotoActor;
    }

    public Integer getTipo() {
        return tipo;
    }
    public void setLeida(boolean leida){
        this.leida=leida;
    }
    public boolean isLeida(){
        return this.leida;
    }
}
