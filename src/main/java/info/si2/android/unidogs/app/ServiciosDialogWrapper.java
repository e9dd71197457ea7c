/*
 * Two handlers, each taking the pressed View, for closing and for filtering.
 */
package info.si2.android.unidogs.app;

import android.view.View;

public interface ServiciosDialogWrapper {
	
	public void cerrarDialogo(View view);
	
	public void filtrarDialogo(View view);

}
