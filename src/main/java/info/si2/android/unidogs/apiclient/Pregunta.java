/*
 * Holds one question: its id, its text, an afectados count and an idEntidad. The constructor is
 * package-private, so only code in the apiclient package can create instances, and there are no
 * setters.
 */
package info.si2.android.unidogs.apiclient;

public class Pregunta {
    private int idPregunta;
    private String pregunta;
    private int afectados;
    private int idEntidad;

    Pregunta(int idPregunta, String pregunta, int afectados, int idEntidad){
        this.idPregunta=idPregunta;
        this.pregunta=pregunta;
        this.afectados=afectados;
        this.idEntidad=idEntidad;
    }

    public int getIdPregunta() {
        return idPregunta;
    }

    public String getPregunta() {
        return pregunta;
    }

    public int getAfectados() {
        return afectados;
    }

    public int getIdEntidad() {
        return idEntidad;
    }
}
