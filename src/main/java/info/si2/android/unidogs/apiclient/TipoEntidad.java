/*
 * Entity type record with an id, a user type, an entity type and a display name, which can be sent
 * through an Android Parcel and can list the ids of cached types by category. getAllChildren reads
 * the list held by the Unidogs singleton, so its result depends on what that cache holds when it
 * is called.
 */
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TipoEntidad implements Parcelable {

    int id;
    String tipoUsuario;
    String tipoEntidad;
    String nombre;

    public TipoEntidad(int id, String tipoUsuario, String tipoEntidad, String nombre) {
        this.id = id;
        this.tipoUsuario = tipoUsuario;
        this.tipoEntidad = tipoEntidad;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public String getTipoEntidad() {
        return tipoEntidad;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Returning the name lets widgets that render objects through toString show the type's name.
     */
    @Override
    public String toString() { return nombre; }

    /**
     * Collects, in cache order, the ids of every cached type whose tipoEntidad equals tipo; a null
     * tipo or an empty cache yields an empty list.
     */
    public static ArrayList<Integer> getAllChildren(String tipo) {
        Unidogs u = Unidogs.getInstance();

        ArrayList<Integer> entidades = new ArrayList<>();
        ArrayList<TipoEntidad> mTipos = u.getTipoEntidadesCache();
        for (TipoEntidad tipoEnt : mTipos)
            if (tipoEnt.getTipoEntidad().equals(tipo))
                entidades.add(tipoEnt.getId());

        return entidades;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, tipoUsuario,
     * tipoEntidad, nombre.
     */
    protected TipoEntidad(Parcel in) {
        id = in.readInt();
        tipoUsuario = in.readString();
        tipoEntidad = in.readString();
        nombre = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tipoUsuario);
        dest.writeString(tipoEntidad);
        dest.writeString(nombre);
    }
    public static final Parcelable.Creator<TipoEntidad> CREATOR = new Parcelable.Creator<TipoEntidad>() {
        @Override
        public TipoEntidad createFromParcel(Parcel in) {
            return new TipoEntidad(in);
        }
        @Override
        public TipoEntidad[] newArray(int size) {
            return new TipoEntidad[size];
        }
    };
}
