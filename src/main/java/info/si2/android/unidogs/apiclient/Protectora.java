/*
 * Shelter account: a Usuario that also carries a phone number, a website and a list of service
 * ids, and always passes tipo 3 to the superclass.
 */
package info.si2.android.unidogs.apiclient;

import java.util.ArrayList;

public class Protectora extends Usuario {
    String telefono;
    String web;
    ArrayList<Integer> servicios;

    public Protectora(int id, String nombre, String mail, String foto, String telefono, String web,
                      String descripcion, String direccion,
                      String cp, String localidad, String provincia, String pais,
                      Double latitud, Double longitud, ArrayList<Integer> servicios) {
        // The superclass takes the address fields before descripcion, so its argument order
        // differs from this constructor's own.
        super(id, nombre, mail, foto, direccion, cp, localidad, provincia, pais, descripcion, latitud, longitud, 3);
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
