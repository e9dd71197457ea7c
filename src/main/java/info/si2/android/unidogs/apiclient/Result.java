package info.si2.android.unidogs.apiclient;

/**
 * Outcome of a request to the backend: whether it failed, its message, which request produced it
 * (one of the Unidogs.FROM_* codes) and the server's error code.
 */
public class Result {
    private boolean error;
    private String mensaje;
    private int resultFrom;
    private int codigoError;

    public Result(boolean error, String mensaje, int resultFrom, int codigoError) {
        this.error = error;
        this.mensaje = mensaje;
        this.resultFrom = resultFrom;
        this.codigoError = codigoError;
    }

    public boolean isError() {
        return error;
    }

    public String getMensaje() {
        return mensaje;
    }

    public int getResultFrom() {
        return resultFrom;
    }

    public int getCodigoError() {
        return codigoError;
    }
}
