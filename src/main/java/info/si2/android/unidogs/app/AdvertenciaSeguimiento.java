/*
 * Confirmation dialog shown before following a user; accepting calls confirmarSeguir on the
 * hosting activity when it is Perfil, DetalleEvento, Inicio or Intereses, and a ticked checkbox
 * stores saltarAvisoSeguir as true in the PreferenciasApp preferences. setInfo must run before the
 * dialog is shown, since Inicio and Intereses receive its id and tipo.
 */
package info.si2.android.unidogs.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

public class AdvertenciaSeguimiento extends DialogFragment {

	int id;
	String tipo;

	/**
	 * Stores the followed item's id and type; only the Inicio and Intereses branches pass them on.
	 */
	public void setInfo(int id, String tipo) {
		this.id = id;
		this.tipo = tipo;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder
				.setView(getActivity().getLayoutInflater().inflate(
						R.layout.dialog_following, null))
				.setMessage("Al seguir a este usuario recibir\u00e1s un aviso de sus contenidos aunque no te afecten por proximidad. Siempre podr\u00e1s dejar de seguirlo si lo prefieres.")

				// Positive button
				.setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {
							// The click's id parameter hides the field of the same name, so the
							// field is read as AdvertenciaSeguimiento.this.id.
							public void onClick(DialogInterface dialog, int id) {

								if (((AlertDialog) dialog).getOwnerActivity() instanceof Perfil)
									 ((Perfil) ((AlertDialog) dialog).getOwnerActivity()).confirmarSeguir();
								else if (((AlertDialog) dialog).getOwnerActivity() instanceof DetalleEvento)
									 ((DetalleEvento) ((AlertDialog) dialog).getOwnerActivity()).confirmarSeguir();
								else if (((AlertDialog) dialog).getOwnerActivity() instanceof Inicio)
		    						 ((Inicio) ((AlertDialog) dialog).getOwnerActivity()).confirmarSeguir(AdvertenciaSeguimiento.this.id, AdvertenciaSeguimiento.this.tipo);
								else if (((AlertDialog) dialog).getOwnerActivity() instanceof Intereses)
									 ((Intereses) ((AlertDialog) dialog).getOwnerActivity()).confirmarSeguir(AdvertenciaSeguimiento.this.id, AdvertenciaSeguimiento.this.tipo);

								CheckBox cb = ((CheckBox) ((AlertDialog) dialog)
										.findViewById(R.id.checkBoxFollowing));

								// apply writes the flag in the background; the follow confirmation
								// above has already run either way.
								if (cb.isChecked()) {
									SharedPreferences pref = ((AlertDialog) dialog)
											.getOwnerActivity().getApplicationContext()
											.getSharedPreferences("PreferenciasApp",
													Context.MODE_PRIVATE);
									
									SharedPreferences.Editor editor = pref
											.edit();
									editor.putBoolean("saltarAvisoSeguir", true);								
									editor.apply();
								}

							}
						})
						// Negative Button
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog; nothing is followed and the
							// preference is not touched.
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});

		return builder.create();
	}
}
