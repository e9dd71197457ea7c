package info.si2.android.unidogs.app;

/**
 * Interfaz para el caso en el que se producen cambios en nuestros datos
 */
public interface OnMyDataChange {

    public void OnMyDataChange();

}
