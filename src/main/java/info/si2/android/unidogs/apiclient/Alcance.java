/*
 * Parcelable value describing a reach option: a numeric id, a distance, a base and an extended
 * vida, the entity and user types it applies to, and a name. The public constructor fills every
 * field and the getters only read them, while toString builds a display label from the name.
 * writeToParcel and the Parcel constructor move the same seven fields in the same order, and
 * CREATOR joins the two when Android rebuilds an instance.
 */
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;
import android.os.Parcelable;

public class Alcance implements Parcelable {
    int id;
    double distancia;
    double vida;
    double vidaExtendida;
    String tipoEntidad;
    String tipoUsuario;
    String nombre;

    public Alcance (int id, String tipoEntidad, String tipoUsuario, String nombre, double distancia, double vida, double vidaExtendida) {
        this.id = id;
        this.distancia = distancia;
        this.vida = vida;
        this.vidaExtendida = vidaExtendida;
        this.tipoEntidad = tipoEntidad;
        this.tipoUsuario = tipoUsuario;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public double getDistancia() {
        return distancia;
    }

    public double getVida() {
        return vida;
    }

    public double getVidaExtendida() {
        return vidaExtendida;
    }

    public String getTipoEntidad() {
        return tipoEntidad;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        // The label comes from nombre, which must be non-null because equals is called on it.
        // "full" becomes "full X3" and "premium" becomes "premium X10". Any other name is returned
        // unchanged, including a different case such as "Full".
        String nombreAlcance = nombre;
        if (nombreAlcance.equals("full"))
            nombreAlcance +=" X3";
        else if (nombreAlcance.equals("premium"))
            nombreAlcance +=" X10";

        return nombreAlcance;
    }

    /**
     * Reads one int, three doubles and three strings in exactly writeToParcel's order. Parcel
     * matches values by position only, so reordering either side shifts every later field.
     */
    protected Alcance(Parcel in) {
        id = in.readInt();
        distancia = in.readDouble();
        vida = in.readDouble();
        vidaExtendida = in.readDouble();
        tipoEntidad = in.readString();
        tipoUsuario = in.readString();
        nombre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(distancia);
        dest.writeDouble(vida);
        dest.writeDouble(vidaExtendida);
        dest.writeString(tipoEntidad);
        dest.writeString(tipoUsuario);
        dest.writeString(nombre);
    }

    public static final Creator<Alcance> CREATOR = new Creator<Alcance>() {
        @Override
        public Alcance createFromParcel(Parcel in) {
            return new Alcance(in);
        }

        @Override
        public Alcance[] newArray(int size) {
            return new Alcance[size];
        }
    };
}
