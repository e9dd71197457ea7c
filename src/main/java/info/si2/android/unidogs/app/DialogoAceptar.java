/*
 * Shows a small dialog whose labels and action button depend on an integer "tipo" stored in the
 * fragment arguments by one of the two factory methods. onCreateView reads those arguments to fill
 * a heading button, a message and an action button. The action button calls accionTipoDialogo,
 * which reads the same arguments again and either dismisses or opens CrearEntidad, DetalleEvento
 * or Perfil. The heading button only dismisses.
 */
package info.si2.android.unidogs.app;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.EntidadProxima;

import java.util.ArrayList;

public class DialogoAceptar extends DialogFragment {

	private Button aceptar;

	public DialogoAceptar() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialogo_aceptar, container, false);
		TextView texto = (TextView) v.findViewById(R.id.textView1);
		Button cerrarDialogo = (Button) v.findViewById(R.id.button1);
		aceptar = (Button) v.findViewById(R.id.button2);

		// getArguments() must be non-null, so the dialog has to be built through a newInstance
		// method. Tipo 0 and 1 match no branch here and keep the labels defined in the layout.
		int tipo = getArguments().getInt("tipo");
		if (tipo == -1) {
			cerrarDialogo.setText(getArguments().getString("encabezado"));
			texto.setText(getArguments().getString("texto"));
			aceptar.setText("Cerrar");
		} else if (tipo == 2) { // Dialogo de alerta
			// For tipo 2 the parcelable given to newInstance must be an EntidadProxima, or this
			// cast throws ClassCastException.
			EntidadProxima entidad = (EntidadProxima) getArguments()
					.getParcelable("entidad");
			String nombre = entidad.getTipoEntidad().getNombre();
			int nDias = entidad.getDia();
			int seguidores = entidad.getSeguidores();
			
			// Only 1 and 7 days change the heading and message; any other value leaves the
			// layout's labels, while the action button still reads Ver.
			if (nDias == 1) {
				cerrarDialogo.setText("Mañana");
				texto.setText("Próximo evento \"" + nombre + "\" en " + nDias
						+ " días. \n\nNúmero de interesados: " + seguidores);
			} else if (nDias == 7) {
				cerrarDialogo.setText("Próxima semana");
				texto.setText("Próximo evento \"" + nombre + "\" en " + nDias
						+ " días. \n\nNúmero de interesados: " + seguidores);
			}
			aceptar.setText("Ver");

		} else if (tipo == 3) { // Dialogo de notificacion

			String tEncabezado = getArguments().getString("encabezado");
			String mensaje = getArguments().getString("texto");
			cerrarDialogo.setText(tEncabezado);
			texto.setText(mensaje);

			// Zero means the notification list held four or fewer elements, so no id was stored
			// and the action button keeps its layout label.
			int id = getArguments().getInt("id", 0);
			if (id != 0) {
				aceptar.setText("Ver");
			}
		}
		cerrarDialogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accionTipoDialogo();
			}
		});
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The dialog has no title bar; onCreateView places the heading text on the first button
		// instead.
		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.CustomDialogTheme;
		setStyle(style, theme);
	}

	/**
	 * Metodo encargado de crear una nueva instancia para mostrar un nuevo
	 * dialogo asociado a una entidad.
	 * 
	 * @param tipo
	 *            = -1 o 0 Aviso, 1 Modificar entidad, 2 Alerta de evento
	 */
	public static DialogoAceptar newInstance(Integer tipo, Entidad entidad) {

		// Tipo and entity go into the arguments so that onCreateView and accionTipoDialogo can
		// read them back, including after the fragment is recreated.
		DialogoAceptar dialogo = new DialogoAceptar();
		Bundle args = new Bundle();
		args.putInt("tipo", tipo);
		args.putParcelable("entidad", entidad);
		dialogo.setArguments(args);
		return dialogo;
	}

	/**
	 * Metodo para general un dialogo para cuando ha llegado una notificacion.
	 */
	public static DialogoAceptar newInstance(Integer tipo,
			ArrayList<String> texto, String encabezado) {

		DialogoAceptar dialogo = new DialogoAceptar();
		Bundle args = new Bundle();
		args.putInt("tipo", tipo);
		// Index 2 holds the message, so the list needs at least three elements. With five or more,
		// index 3 is the entity type used for routing and index 4 is parsed as the id. For
		// example, a list whose elements 3 and 4 are "events" and "42" gives tipoEntidad "events"
		// and id 42. A non-numeric element 4 makes Integer.valueOf throw NumberFormatException.
		args.putString("texto", texto.get(2));
		if (texto.size() > 4) {
			// Notificacion de una entidad
			args.putString("tipoEntidad", texto.get(3));
			args.putInt("id", Integer.valueOf(texto.get(4)));
		}

		args.putString("encabezado", encabezado);
		dialogo.setArguments(args);
		return dialogo;
	}

	/**
	 * Metodo encargado de las acciones de los dialog. Tipo == 1 = CrearEntidad,
	 * tipo == 2 = DetalleEvento, tipo == 3 = DetalleEvento o Perfil
	 */
	private void accionTipoDialogo() {

		int tipo = getArguments().getInt("tipo");
		// This can be null for dialogs built by the list factory; only the tipo 1 and 2 branches
		// dereference it.
		Entidad entidad = (Entidad) getArguments().getParcelable("entidad");

		if (tipo == 0 || tipo == -1) { // Un simple aviso, no hay que hacer nada
			dismiss();
		} else if (tipo == 1) { // Modificar entidad
			Intent modificarEntidad = new Intent(getActivity(), CrearEntidad.class);
			modificarEntidad.putExtra("idEntidad", entidad.getId());
			modificarEntidad.putExtra("modificar", true);
			// Tipo 1 opens CrearEntidad in edit mode and copies the entity's fields plus its scope
			// id, so the entity's type and scope must be non-null.
			modificarEntidad.putExtra("tipoEntidad", entidad.getTipoEntidad().getTipoEntidad());
			modificarEntidad.putExtra("nombreEntidad", entidad.getTipoEntidad().getNombre());
			modificarEntidad.putExtra("foto", entidad.getFoto());
			modificarEntidad.putExtra("titulo", entidad.getTitulo());
			modificarEntidad.putExtra("descripcion", entidad.getDescripcion());
			modificarEntidad.putExtra("idAlcance", entidad.getAlcance().getId());
			startActivity(modificarEntidad);
			dismiss();

		} else if (tipo == 2) { // Alerta de evento

			Intent detalleEntidad = new Intent(getActivity(),
					DetalleEvento.class);
			detalleEntidad.putExtra("id", entidad.getId());
			detalleEntidad.putExtra("tipo", entidad.getTipoEntidad().getTipoEntidad());
			startActivity(detalleEntidad);
			dismiss();

		} else if (tipo == 3) { // Notificacion

			int id = getArguments().getInt("id", 0);
			// The empty-string default matches neither group of types, so a missing or unknown
			// type only dismisses the dialog.
			String tipoEntidad = getArguments().getString("tipoEntidad", "");
			if (tipoEntidad.equals("alerts") || tipoEntidad.equals("news") || tipoEntidad.equals("events")) {
				Intent detalleEntidad = new Intent(getActivity(),
						DetalleEvento.class);
				detalleEntidad.putExtra("id", id);
				detalleEntidad.putExtra("tipo", tipoEntidad);
				startActivity(detalleEntidad);
			} else if (tipoEntidad.equals("ubications")
					|| tipoEntidad.equals("services") || tipoEntidad.equals("user")) {

				Intent perfil = new Intent(getActivity(), Perfil.class);
				perfil.putExtra("id", id);
				perfil.putExtra("tipo", tipoEntidad);
				startActivity(perfil);
			}
			dismiss();
		}
	}

}
