package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Comentario;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.ViewsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Comment list used by DetalleEvento and Perfil; rows link to the author's profile and may offer
 * deletion.
 */
public class ComentarioAdapter extends ArrayAdapter<Comentario> {
	// La lista de datos sobre la que se apoyara el ArrayAdapter
	private ArrayList<Comentario> data;
	// Contexto
	private Context context;
	// Id del layout del fila
	private int layoutResourceId;

	private boolean puedeBorrarComentario;

	private Unidogs unidogs;

	// id del usuario que se esta visualizando
	private int idSelected;

	// constructor
	public ComentarioAdapter(Context context, int layoutResourceId,
			ArrayList<Comentario> data, int idSelected,
			boolean puedeBorrarComentario) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.idSelected = idSelected;
		this.puedeBorrarComentario = puedeBorrarComentario;

		// unidogs stays null for any other host, and getView would then fail on misDatos().
		if (context instanceof DetalleEvento)
			unidogs = Unidogs.getInstance((DetalleEvento) context);
		else if (context instanceof Perfil)
			unidogs = Unidogs.getInstance((Perfil) context);

	}

	/*
	 * metodo encargado de mostrar cada Comentario
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ComentarioHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ComentarioHolder();
			holder.imagen = (ImageView) row.findViewById(R.id.imageView1);
			holder.eliminar = (ImageView) row.findViewById(R.id.imageView2);
			holder.nombre = (TextView) row.findViewById(R.id.textView1);
			holder.fecha = (TextView) row.findViewById(R.id.textView2);
			holder.texto = (TextView) row.findViewById(R.id.textView3);
			row.setTag(holder);
		} else {
			holder = (ComentarioHolder) row.getTag();
		}

		// Foto del autor
		ImageLoader.getInstance().displayImage(
				data.get(position).getUsuario().getFoto(), holder.imagen);

		// /MOVER AL PERFIL DEL USUARIO AL SELECCIONAR AL AUTOR
		holder.imagen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Evitar ir al perfil del usuario que ya se esta visualizando
				if (data.get(position).getUsuario().getId() != idSelected) {
					// Cerrar la actividad anterior
					if (context instanceof Perfil)
						((Activity) context).finish();

					Intent perfil = new Intent(context, Perfil.class);
					perfil.putExtra("id", data.get(position).getUsuario()
							.getId());

					// Indicamos el tipo de usuario
					perfil.putExtra("tipo", data.get(position).getUsuario()
							.getTipoUsuario());

					// Flag para evitar actividades repetidas
					perfil.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(perfil);
				}
			}

		});

		holder.nombre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Evitar ir al perfil del usuario que ya se esta visualizando
				if (data.get(position).getUsuario().getId() != idSelected) {
					// Cerrar la actividad anterior
					if (context instanceof Perfil)
						((Activity) context).finish();

					Intent perfil = new Intent(context, Perfil.class);
					perfil.putExtra("id", data.get(position).getUsuario()
							.getId());

					// Indicamos el tipo de usuario
					perfil.putExtra("tipo", data.get(position).getUsuario()
							.getTipoUsuario());

					// Flag para evitar actividades repetidas
					perfil.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(perfil);
				}
			}

		});
		// Nombre de usuario
		holder.nombre.setText(data.get(position).getUsuario().getNombre());

		// Fecha
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());

		holder.fecha.setText(formatter.format(data.get(position).getFecha()));

		// Texto
		String comentario = data.get(position).getComentario();
		ViewsUtils.setText(holder.texto, comentario);

		// Linkify runs after setting the text because it scans the text already in the view.
		Linkify.addLinks(holder.texto, Linkify.ALL);

		// Mostrar opcion de eliminar el comentario si es tuyo
		if (data.get(position).getUsuario().getId() == unidogs.misDatos()
				.getId() || puedeBorrarComentario) {

			holder.eliminar.setVisibility(View.VISIBLE);

			holder.eliminar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					EliminarEntidadDialogo dialog = EliminarEntidadDialogo
							.newInstance(context, 4, data.get(position).getId());

					if (context instanceof DetalleEvento) {

						dialog.show(((DetalleEvento) context)
								.getFragmentManager(), "Eliminar comentario");
					} else if (context instanceof Perfil) {

						dialog.show(((Perfil) context).getFragmentManager(),
								"Eliminar comentario");
					}
				}
			});

		} else {
			// Una fila reciclada puede traer el icono de otro comentario
			holder.eliminar.setVisibility(View.GONE);
		}

		return row;
	}

	// Holder donde guardaremos los Views de vinculados al layout para ahorrar
	// recursos.
	static class ComentarioHolder {
		ImageView imagen;
		TextView nombre;
		TextView fecha;
		TextView texto;
		ImageView eliminar;
	}

}
