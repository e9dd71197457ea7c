/*
 * Parcelable model of a geolocated entity: a title and description, its TipoEntidad, the owning
 * Usuario, a creation date, coordinates, an optional custom radius and lifetime, a photo, an
 * optional Alcance and several state flags. The public constructor fixes the core data. Setters
 * adjust the marker, event and end dates, days, and the read, joined, news and active flags
 * afterwards. filtrarTipoEntidad selects entities by type string. writeToParcel and the Parcel
 * constructor carry every field in one shared order, and CREATOR connects them when Android
 * recreates the object.
 */
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class Entidad implements Parcelable {
    /**
     * Tipos de entidades que se pueden crear:
     */
    public final static String ALERTA = "alerts";
    public final static String EVENTO = "events";
    public final static String NOVEDAD = "news";
    public final static String PROTECTORA = "ubications";
    public final static String SERVICIOS = "services";

    /**
     * leido starts false by Java default. unido and esNovedad start false and activa starts true,
     * and the public constructor then overwrites unido and esNovedad.
     */
    boolean leido;
    boolean unido =false;
    boolean esNovedad=false;
    boolean activa=true;
    int id;
    String titulo;
    String descripcion;
    TipoEntidad tipoEntidad;
    Usuario usuario;
    Date fecha;
    double latitud;
    double longitud;
    /**
     * These are boxed so that null can mean no custom value. writeToParcel keeps that distinction
     * by writing a presence byte before the double.
     */
    Double customRadio;
    Double customVida;
    String foto;
    Alcance alcance;
    Date fechaEvento;
    Date fechaFinalizacion;
    int enteroMarker;
    int dias;




    /**
     * Leaves fechaEvento, fechaFinalizacion, enteroMarker and dias at null or 0, and activa at
     * true. Callers fill those through the setters.
     */
    public Entidad(int id, String titulo, String descripcion, TipoEntidad tipoEntidad, Usuario usuario, Date fecha, double latitud, double longitud, Double customRadio, Double customVida, String foto, boolean unido) {
        this.id = id;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.tipoEntidad = tipoEntidad;
        this.usuario = usuario;
        this.fecha = fecha;
        this.latitud = latitud;
        this.longitud = longitud;
        this.customRadio = customRadio;
        this.customVida = customVida;
        this.foto = foto;
        this.unido = unido;
        this.alcance = null;
        this.esNovedad = false;
    }

    public int getEnteroMarker(){
        return enteroMarker;
    }

    public void setEnteroMarker(int enteroMarker){
        this.enteroMarker = enteroMarker;
    }



    public Date getFechaEvento() {
        return fechaEvento;
    }

    public void setFechaEvento(Date fechaEvento) {
        this.fechaEvento = fechaEvento;
    }

    public Date getFechaFinalizacion() {
        return fechaFinalizacion;
    }

    public void setFechaFinalizacion(Date fechaFinalizacion) {
        this.fechaFinalizacion = fechaFinalizacion;
    }

    public boolean getEsNovedad()
    {
        return esNovedad;
    }

    public void setEsNovedad(boolean esNovedad)
    {
        this.esNovedad = esNovedad;
    }

    public int getId() {
        return id;
    }

    public TipoEntidad getTipoEntidad() {
        return tipoEntidad;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Date getFecha() {
        return fecha;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public Double getCustomRadio() {
        return customRadio;
    }

    public Double getCustomVida() {
        return customVida;
    }

    public boolean getLeido() {
        return leido;
    }

    public String getFoto() {
        return foto;
    }

    public void setLeido(boolean leido) {
        this.leido = leido;
    }

    public boolean getUnido() {
        return unido;
    }

    public void setUnido(boolean unido) {
        this.unido = unido;
    }

    public Alcance getAlcance() {
        return alcance;
    }

    public void setAlcance(Alcance alcance) {
        this.alcance = alcance;
    }

    public boolean isActiva() {
        return activa;
    }

    public void setActiva(boolean activa) {
        this.activa = activa;
    }

    public int getDias() {
        return dias;
    }

    public void setDias(int dias) {
        this.dias = dias;
    }

    /**
     * Builds a new list and never returns null: a null input gives an empty list. Otherwise each
     * entity whose TipoEntidad's getTipoEntidad() equals tipo is kept, in input order. Every
     * element and its TipoEntidad must be non-null, since both are dereferenced. Example: entities
     * typed "alerts", "events" and "alerts", filtered with ALERTA, yield the first and the third.
     */
    public static ArrayList<Entidad> filtrarTipoEntidad(ArrayList<Entidad> entidades,String tipo){
        ArrayList<Entidad> filtrado = new ArrayList<>();
        if (entidades != null) {
            for (Entidad entidad : entidades) {
                if (entidad.getTipoEntidad().getTipoEntidad().equals(tipo)) {
                    filtrado.add(entidad);
                }
            }
        }
        return filtrado;
    }

    /**
     * Reads fields in exactly writeToParcel's order. Each of the three dates comes back as null
     * when its stored long is -1, which is how writeToParcel encodes a null Date.
     */
    protected Entidad(Parcel in) {
        id = in.readInt();
        // readValue is given each type's class loader so the nested objects can be instantiated.
        // writeValue only accepts types Parcel supports, such as Parcelable or Serializable, so
        // TipoEntidad, Alcance and Usuario must be one of those.
        tipoEntidad = (TipoEntidad) in.readValue(TipoEntidad.class.getClassLoader());
        alcance = (Alcance) in.readValue(Alcance.class.getClassLoader());
        usuario = (Usuario) in.readValue(Usuario.class.getClassLoader());
        long tmpFecha = in.readLong();
        fecha = tmpFecha != -1 ? new Date(tmpFecha) : null;
        long tmpFechaEvento = in.readLong();
        fechaEvento = tmpFechaEvento != -1 ? new Date(tmpFechaEvento) : null;
        long tmpFechaFinalizacion = in.readLong();
        fechaFinalizacion = tmpFechaFinalizacion != -1 ? new Date(tmpFechaFinalizacion) : null;
        enteroMarker = in.readInt();
        latitud = in.readDouble();
        longitud = in.readDouble();
        // A zero presence byte means null and no double follows. Any other byte means the next
        // value is the double.
        customRadio = in.readByte() == 0x00 ? null : in.readDouble();
        customVida = in.readByte() == 0x00 ? null : in.readDouble();
        descripcion = in.readString();
        titulo = in.readString();
        foto = in.readString();
        dias = in.readInt();
        // Each boolean takes one byte, and any nonzero byte reads as true.
        leido = in.readByte() != 0x00;
        unido = in.readByte() != 0x00;
        esNovedad = in.readByte() != 0x00;
        activa = in.readByte() != 0x00;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(tipoEntidad);
        dest.writeValue(alcance);
        dest.writeValue(usuario);
        // A null Date is written as -1; otherwise its getTime() milliseconds are written.
        dest.writeLong(fecha != null ? fecha.getTime() : -1L);
        dest.writeLong(fechaEvento != null ? fechaEvento.getTime() : -1L);
        dest.writeLong(fechaFinalizacion != null ? fechaFinalizacion.getTime() : -1L);
        dest.writeInt(enteroMarker);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        // Example: a null customRadio writes only byte 0, while customRadio 2.5 writes byte 1 and
        // then 2.5. The Parcel constructor reads both cases back the same way.
        if (customRadio == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(customRadio);
        }
        if (customVida == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(customVida);
        }
        dest.writeString(descripcion);
        dest.writeString(titulo);
        dest.writeString(foto);
        dest.writeInt(dias);
        dest.writeByte((byte) (leido ? 0x01 : 0x00));
        dest.writeByte((byte) (unido ? 0x01 : 0x00));
        dest.writeByte((byte) (esNovedad ? 0x01 : 0x00));
        dest.writeByte((byte) (activa ? 0x01 : 0x00));
    }

    /**
     * Android looks up this public static field to rebuild an Entidad from a Parcel, and it always
     * creates the base class.
     */
    public static final Creator<Entidad> CREATOR = new Creator<Entidad>() {
        @Override
        public Entidad createFromParcel(Parcel in) {
            return new Entidad(in);
        }

        @Override
        public Entidad[] newArray(int size) {
            return new Entidad[size];
        }
    };
}
