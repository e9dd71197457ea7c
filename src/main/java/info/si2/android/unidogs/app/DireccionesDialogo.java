/*
 * Lists the addresses held by the hosting TuUbicacion activity and reports the tapped one back to
 * it by position.
 */
package info.si2.android.unidogs.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public class DireccionesDialogo extends DialogFragment{
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ArrayList<TuUbicacion.Direccion> direcciones = 
				((TuUbicacion) getActivity()).direcciones;
		// Each address's toString becomes one row, in the same order as direcciones, so the
		// clicked index maps straight back to the list entry.
		CharSequence[] arrayDirecciones = 
				new CharSequence[((TuUbicacion) getActivity()).direcciones.size()];		
		int index=0;
		for(TuUbicacion.Direccion direccion:((TuUbicacion) getActivity()).direcciones){
			arrayDirecciones[index] = direccion.toString();			
			index++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.direcciones_encontradas)
		       .setItems(
		    		   arrayDirecciones, 
		    		   new DialogInterface.OnClickListener() {
		           // The host activity must be a TuUbicacion, or the cast throws
		           // ClassCastException.
		           public void onClick(DialogInterface dialog, int which) {
		               ((TuUbicacion) getActivity()).direccionElegida(which);		               
		           }
		    });		
	    return builder.create();		
	}

}
