/*
 * Holds one item: a photo, type, title, description, distance, action id and coordinates. Every
 * field is private and is set only by the constructor. There are getters and no setters, so an
 * instance does not change after it is built, and distancia is stored exactly as passed, with no
 * conversion.
 */
package info.si2.android.unidogs.apiclient;

public class ItemModoPaseo {
    private String foto;
    private String tipo;
    private String titulo;
    private String descripcion;
    private double distancia;
    private int idAccion;
    private double lat;
    private double lon;

    public ItemModoPaseo(String foto, String tipo, String titulo, String descripcion, double distancia, int idAccion, double lat, double lon) {
        this.foto = foto;
        this.tipo = tipo;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.distancia = distancia;
        this.idAccion = idAccion;
        this.lat = lat;
        this.lon = lon;
    }

    public String getFoto() {
        return foto;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getDistancia() {
        return distancia;
    }

    public int getIdAccion() {
        return idAccion;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
