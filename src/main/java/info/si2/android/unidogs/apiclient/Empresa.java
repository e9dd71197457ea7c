/*
 * Usuario subtype for a business that adds a phone, a web address and a list of integer service
 * ids to the fields its parent stores.
 */
package info.si2.android.unidogs.apiclient;

import java.util.ArrayList;

public class Empresa extends Usuario {
    String telefono;
    String web;
    ArrayList<Integer> servicios;

    public Empresa(int id, String nombre, String mail, String foto, String telefono, String web, String descripcion, String direccion, String cp, String localidad, String provincia, String pais, Double latitud, Double longitud, ArrayList<Integer> servicios) {
        // The parent takes descripcion after pais rather than in this constructor's order. The
        // final argument is the constant 2, where Perro passes 1.
        super(id, nombre, mail, foto, direccion, cp, localidad, provincia, pais,descripcion, latitud, longitud, 2);
        this.telefono = telefono;
        this.web = web;
        this.servicios = servicios;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getWeb() {
        return web;
    }

    public ArrayList<Integer> getServicios() {
        return servicios;
    }
}
