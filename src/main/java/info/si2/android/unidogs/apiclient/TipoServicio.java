/*
 * Service type record with a parent id, a preselection flag and a duplicate mark that starts false
 * and changes only through setDuplicado.
 */
package info.si2.android.unidogs.apiclient;

import java.util.ArrayList;

public class TipoServicio {
    int id;
    int padre;
    String nombre;
    boolean isPreSelect;
    boolean duplicado;

    public TipoServicio(int id, int padre, String nombre, boolean isPreSelect) {
        this.id = id;
        this.padre = padre;
        this.nombre = nombre;
        this.isPreSelect = isPreSelect;
        this.duplicado = false;
    }

    public int getId() {
        return id;
    }

    public int getPadre() {
        return padre;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isPreSelect() {
        return isPreSelect;
    }

    public boolean isDuplicado() {
        return duplicado;
    }

    public void setDuplicado(boolean duplicado) {
        this.duplicado = duplicado;
    }

    /**
     * Returns the ids of all service types in the Unidogs singleton's cache, in cache order, with
     * no filtering on padre or on the flags; an empty cache gives an empty list.
     */
    public static ArrayList<Integer> getAllChildren() {
        Unidogs u = Unidogs.getInstance();

        ArrayList<Integer> servicios = new ArrayList<>();
        ArrayList<TipoServicio> mServicios = u.getTipoServiciosCache();
        for (TipoServicio tipoServ : mServicios)
            servicios.add(tipoServ.getId());

        return servicios;
    }
}
