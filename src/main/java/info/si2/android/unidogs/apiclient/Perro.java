/*
 * Usuario subtype for a dog that keeps a breed, a sex and a description, and a birth date both as
 * the given yyyy-MM-dd string and as a parsed Date. The parent receives the constant 1 as its
 * final argument, where Empresa passes 2.
 */
package info.si2.android.unidogs.apiclient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Perro extends Usuario {
    String raza;
    String fechaNacimiento;
    Date nacimiento;
    String sexo;
    String descripcion;

    public Perro(int id, String nombre, String mail, String foto, String raza, String sexo, String fechaNacimiento, String direccion, String cp, String localidad, String provincia, String pais, String descripcion, Double latitud, Double longitud) {
        super(id, nombre, mail, foto, direccion, cp, localidad, provincia, pais,descripcion, latitud, longitud, 1);
        this.raza = raza;
        this.fechaNacimiento = fechaNacimiento;
        // Parsing uses the default locale and time zone, so "2015-03-07" gives local midnight of
        // that day. A null string leaves nacimiento null, and text that fails to parse yields the
        // current date instead. fechaNacimiento always keeps the raw string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date fecha = null;
        if (fechaNacimiento != null) {
            try {
                fecha = formatter.parse(fechaNacimiento);
            } catch (ParseException e) {
                fecha = new Date(); //fecha por defecto si se produce un error
            }
        }
        this.nacimiento = fecha;
        this.sexo = sexo;
        this.descripcion = descripcion;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public String getRaza() {
        return raza;
    }

    public String getSexo() {
        return sexo;
    }

    public Date getNacimiento() {
        return nacimiento;
    }

    public String getDescripcion() {return descripcion;}

}
