/*
 * Parcelable holder for per-user settings: a welcome message and its HTML form, eight tutorial
 * strings, and a banner's image, URL, time and id. The constructor sets only the welcome message.
 * Every other field starts as null or 0 and is filled through setters. writeToParcel and the
 * Parcel constructor transfer sixteen strings and two ints by position, and CREATOR joins them
 * when Android recreates the object.
 */
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;
import android.os.Parcelable;

public class ParametrosUsuario implements Parcelable{
    private String mensajeBienvenida;
    private String mensajeBienvenidaHTML;
    private String crearTutorialMascota;
    private String crearTutorialProfesional;
    private String crearTutorialProtectora;
    private String administrarTutorial;
    private String perfilTutorial;
    private String muroTutorial;
    private String mapaTutorial;
    private String buscarTutorial;
    private String bannerImage;
    private String bannerUrl;
    private int bannerTiempo;
    private int bannerId;

    /**
     * Copies the same text into mensajeBienvenida and mensajeBienvenidaHTML. Neither has a setter,
     * so the two stay equal unless a Parcel supplies different values.
     */
    public ParametrosUsuario(String mensajeBienvenida) {
        this.mensajeBienvenida = mensajeBienvenida;
        mensajeBienvenidaHTML = mensajeBienvenida;
    }

    public String getMensajeBienvenida() {
        return mensajeBienvenida;
    }

    public String getMensajeBienvenidaHTML() {

        return mensajeBienvenidaHTML;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getPerfilTutorial() {
        return  perfilTutorial;
    }

    public String getMapaTutorial() {
        return  mapaTutorial;
    }

    public String getAdministrarTutorial() {
        return  administrarTutorial;
    }

    public String getMuroTutorial() {
        return  muroTutorial;
    }

    public String getBuscarTutorial() {
        return  buscarTutorial;
    }

    public String getCrearTutorialMascota() {
        return crearTutorialMascota;
    }

    public String getCrearTutorialProfesional() {
        return crearTutorialProfesional;
    }

    public String getCrearTutorialProtectora() { return crearTutorialProtectora; }

    public void setPerfilTutorial(String perfilTutorial) {
        this.perfilTutorial = perfilTutorial;
    }

    public void setMapaTutorial(String  mapaTutorial) {
        this. mapaTutorial =  mapaTutorial;
    }

    public void setAdministrarTutorial(String administrarTutorial) {
        this. administrarTutorial =  administrarTutorial;
    }

    public void setMuroTutorial(String muroTutorial) {
        this. muroTutorial =  muroTutorial;
    }

    public void setBuscarTutorial(String buscarTutorial) {
        this. buscarTutorial =  buscarTutorial;
    }


    public void setCrearTutorialProfesional(String crearTutorialProfesional) {
        this.crearTutorialProfesional = crearTutorialProfesional;
    }

    public void setCrearTutorialMascota(String crearTutorialMascota) {
        this.crearTutorialMascota = crearTutorialMascota;
    }

    public void setCrearTutorialProtectora(String crearTutorialProtectora) { this.crearTutorialProtectora = crearTutorialProtectora; }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getBannerTiempo() {
        return bannerTiempo;
    }

    public void setBannerTiempo(int bannerTiempo) {
        this.bannerTiempo = bannerTiempo;
    }

    /**
     * Sixteen strings, then the banner time and id, are read in a fixed sequence, and the positions
     * must line up with writeToParcel. Several tutorial fields are read twice, and the later read wins.
     */
    protected ParametrosUsuario(Parcel in) {
        mensajeBienvenida = in.readString();
        mensajeBienvenidaHTML = in.readString();
        bannerImage = in.readString();
        bannerUrl = in.readString();
        crearTutorialMascota = in.readString();
        crearTutorialProfesional= in.readString();
        crearTutorialProtectora= in.readString();
        administrarTutorial = in.readString();
        perfilTutorial = in.readString();
        muroTutorial = in.readString();
        mapaTutorial = in.readString();
        // Positions 12 to 15 were written as perfil, muro, mapa and administrar, so these reads
        // match by name and replace what positions 8 to 11 stored. Trace: position 8 first gives
        // administrarTutorial the muro string, and position 15 then replaces it with the
        // administrar string.
        perfilTutorial = in.readString();
        muroTutorial = in.readString();
        mapaTutorial = in.readString();
        administrarTutorial = in.readString();
        buscarTutorial = in.readString();
        // Both sides put the two ints after all sixteen strings. Reading them any earlier would
        // consume string data as numbers.
        bannerTiempo = in.readInt();
        bannerId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sixteen strings, then the banner time and id. The count and order must stay in step
     * with the Parcel constructor, because Parcel matches values by position only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mensajeBienvenida);
        dest.writeString(mensajeBienvenidaHTML);
        dest.writeString(bannerImage);
        dest.writeString(bannerUrl);
        dest.writeString(crearTutorialMascota);
        dest.writeString(crearTutorialProfesional);
        dest.writeString(crearTutorialProtectora);
        // Positions 8 to 11 hold muro, mapa, perfil and administrar, while the constructor reads
        // those slots into administrar, perfil, muro and mapa. The repeated writes that follow put
        // the right value back into each field.
        dest.writeString(muroTutorial);
        dest.writeString(mapaTutorial);
        dest.writeString(perfilTutorial);

        dest.writeString(administrarTutorial);
        // Positions 12 to 15 repeat perfil, muro, mapa and administrar in the order of the
        // constructor's last four tutorial reads before buscarTutorial. These are the values each
        // field ends with after reading.
        dest.writeString(perfilTutorial);
        dest.writeString(muroTutorial);
        dest.writeString(mapaTutorial);
        dest.writeString(administrarTutorial);
        dest.writeString(buscarTutorial);
        dest.writeInt(bannerTiempo);
        dest.writeInt(bannerId);
    }

    /**
     * Android finds this public static field to recreate instances from a Parcel through the
     * protected constructor.
     */
    public static final Creator<ParametrosUsuario> CREATOR = new Creator<ParametrosUsuario>() {
        @Override
        public ParametrosUsuario createFromParcel(Parcel in) {
            return new ParametrosUsuario(in);
        }

        @Override
        public ParametrosUsuario[] newArray(int size) {
            return new ParametrosUsuario[size];
        }
    };
}
