package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Notificacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Filas del muro de notificaciones: foto del actor, texto y fecha; las no leídas con fondo gris.
 * Pulsar una abre aquello a lo que se refiere (una acción o un perfil).
 */
public class NotificacionesAdapter extends ArrayAdapter<Notificacion> {
	private Context context;

	/**
	 * Guarda una copia de la lista: Inicio le añade páginas o la vacía y rellena por su cuenta.
	 */
	public NotificacionesAdapter(Context context, ArrayList<Notificacion> notificaciones) {
		super(context, R.layout.notificacion_item, new ArrayList<Notificacion>(notificaciones));
		this.context = context;
	}

	/**
	 * Las notificaciones con id mayor que ultimaVista quedan como no leídas.
	 */
	public void setNotificacionesNoLeidas(int ultimaVista) {
		for (int i = 0; i < getCount(); i++)
			getItem(i).setLeida(getItem(i).getId() <= ultimaVista);
		notifyDataSetChanged();
	}

	public void setNotificacionesLeidas() {
		for (int i = 0; i < getCount(); i++)
			getItem(i).setLeida(true);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.notificacion_item, parent, false);
		final Notificacion notificacion = getItem(position);
		ImageLoader.getInstance().displayImage(notificacion.getFotoActor(), (ImageView) item.findViewById(R.id.fotoNotificacion));
		((TextView) item.findViewById(R.id.textoNotificacion)).setText(notificacion.getTexto());
		((TextView) item.findViewById(R.id.fechaNotificacion)).setText(
				new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(notificacion.getFecha()));
		item.setBackgroundColor(context.getResources().getColor(notificacion.isLeida() ? android.R.color.white : R.color.gris_lista_sin_leer));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// El tipo dice si el receptor es una acción o un usuario
				Intent i = new Intent(context, notificacion.getTipo() == Notificacion.TIPO_RECEPTOR_ENTIDAD ? DetalleEvento.class : Perfil.class);
				i.putExtra("id", (int) notificacion.getIdReceptor());
				i.putExtra("tipo", notificacion.getTipoReceptor());
				((Activity) context).startActivityForResult(i, 100);
			}
		});
		return item;
	}
}
