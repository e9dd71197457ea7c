/*
 * Base user account holding identity, address, coordinates, a joined flag, a numeric tipo and a
 * ParametrosUsuario, and able to travel in an Android Parcel. Subclasses such as Protectora use
 * the package-private constructor to set tipo, while the public one leaves it at 0. writeToParcel
 * and the Parcel constructor must keep the same field order, and getTipoUsuario maps the runtime
 * class to a type label.
 */
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;
import android.os.Parcelable;

public class Usuario implements Parcelable {
    private int id;
    private String nombre;
    private String mail;
    String foto;
    String fechaAlta;
    String direccion;
    String cp;
    String localidad;
    String provincia;
    String pais;
    String descripcion;
    /**
     * Boxed so a missing coordinate can be null; the Parcel code keeps that null distinct from
     * 0.0.
     */
    private Double latitud, longitud;
    private boolean unido;
    int tipo;
    private ParametrosUsuario parametros;

    public Usuario(int id, String nombre, String mail, String foto, String direccion,
                   String cp, String localidad, String provincia, String pais, String descripcion,
                   Double latitud, Double longitud) {
        this.id = id;
        this.nombre = nombre;
        this.mail = mail;
        this.foto = foto;
        // fechaAlta starts null in both constructors and only gets a value when read from a
        // Parcel.
        this.fechaAlta = null;
        this.direccion = direccion;
        this.cp = cp;
        this.localidad = localidad;
        this.provincia = provincia;
        this.pais = pais;
        this.descripcion = descripcion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.unido = false;
        this.tipo = 0;
    }

    /**
     * Same as the public constructor but with an explicit tipo; Protectora passes 3.
     */
    Usuario(int id, String nombre, String mail, String foto, String direccion,
                   String cp, String localidad, String provincia, String pais, String descripcion,
                    Double latitud, Double longitud, int tipo) {
        this.id = id;
        this.nombre = nombre;
        this.mail = mail;
        this.foto = foto;
        this.fechaAlta = null;
        this.direccion = direccion;
        this.cp = cp;
        this.localidad = localidad;
        this.provincia = provincia;
        this.pais = pais;
        this.descripcion = descripcion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.unido = false;
        this.tipo = tipo;
    }

    public ParametrosUsuario getParametros() {
        return parametros;
    }

    public void setParametros(ParametrosUsuario parametros) {
        this.parametros = parametros;
    }

    public boolean isUnido() {
        return unido;
    }

    public void setUnido(boolean unido) {
        this.unido = unido;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getMail() {
        return mail;
    }

    public String getFoto() {
        return foto;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCp() {
        return cp;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getPais() {
        return pais;
    }

    public Double getLatitud() {
        return latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    /**
     * Checks Perro, then Empresa, then Protectora, and returns null for a plain Usuario or any
     * other class.
     */
    public String getTipoUsuario() {
        return this instanceof Perro ? "user" : this instanceof Empresa ? "company" :
                this instanceof Protectora ? "shelter" : null;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Mirrors writeToParcel step by step; each coordinate is preceded by a presence byte, so a 0
     * byte restores null and no double is read for it.
     */
    protected Usuario(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        mail = in.readString();
        foto = in.readString();
        fechaAlta = in.readString();
        direccion = in.readString();
        cp = in.readString();
        localidad = in.readString();
        provincia = in.readString();
        pais = in.readString();
        descripcion = in.readString();
        latitud = in.readByte() == 0 ? null : in.readDouble();
        longitud = in.readByte() == 0 ? null : in.readDouble();
        unido = in.readByte() != 0;
        // readValue needs a class loader that can find ParametrosUsuario, hence the one taken from
        // that class.
        parametros = (ParametrosUsuario) in.readValue(ParametrosUsuario.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeString(mail);
        dest.writeString(foto);
        dest.writeString(fechaAlta);
        dest.writeString(direccion);
        dest.writeString(cp);
        dest.writeString(localidad);
        dest.writeString(provincia);
        dest.writeString(pais);
        dest.writeString(descripcion);
        // Writes a 0 byte alone for a null coordinate, or 1 followed by the value, e.g. latitud
        // 40.4 becomes byte 1 then 40.4.
        if (latitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitud);
        }
        if (longitud == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitud);
        }
        // Stored as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (unido ? 1 : 0));
        // writeValue records the value's type along with it, which lets readValue rebuild the
        // parametros object or null.
        dest.writeValue(parametros);
    }

    public static final Creator<Usuario> CREATOR = new Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }
        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };
}
