/*
 * Shows the entities passed in as list rows, each with avatar, title, type icon and label, plus
 * edit and delete buttons for active entities or the expiry date for inactive ones. getView reuses
 * rows through AdministrarHolder and resets visibility on each call, because a recycled row may
 * come from an entity in the other state. The context must be the Administrar activity: edit
 * launches CrearEntidad through it with request code 101, delete builds an EliminarEntidadDialogo
 * with its adapter, and esMiAdministrar decides whether the buttons show at all. An idEntidad
 * given at construction opens the delete dialog once for that entity when its active row is drawn.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import info.si2.android.unidogs.apiclient.Entidad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdministrarAdapter extends ArrayAdapter<Entidad> {
	private Context context;
	// ArrayList sobre el que se apoya el ArrayAdapter
	private ArrayList<Entidad> datos;
	/**
	 * Id of an entity whose delete dialog opens by itself when its active row is drawn; set to -1
	 * after that so later redraws do not open it again.
	 */
	private int idEntidad;
	// FragmentManager del que depende el dialogo
	private FragmentManager fragmentManager;
	
	/**
	 * Last delete dialog opened from any row, reachable through getDialogo.
	 */
	private EliminarEntidadDialogo dialogo;
	
	/**
	 * Only stored and returned in this class; getTabActiva maps anything but the two tab constants
	 * to TAB_ACTUAL.
	 */
	private int tabActiva = 0;

	static final int TAB_ACTUAL = 111;
	static final int TAB_HISTORIAL = 112;

	public AdministrarAdapter(Context context, ArrayList<Entidad> resource,
			FragmentManager fm, int idEntidad) {

		super(context, R.layout.entity, resource);
		this.context = context;
		datos = resource;
		this.fragmentManager = fm;
		// Construction always starts on the current tab, replacing the field's initial 0.
		this.tabActiva = TAB_ACTUAL;
		this.idEntidad = idEntidad;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Declaramos los holders
		final AdministrarHolder holder;

		// A null convertView means there is no row to recycle: inflate one and keep its child
		// views in a holder stored as the tag, so later calls skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.administrar_item, parent,
					false);

			holder = new AdministrarHolder();
			// Los atributos de AdministrarHolder deberan vincularse a los
			// atributos del layout que vincula al adaptador usando setTag()
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.titulo = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.imagenEntidad = (ImageView) convertView
					.findViewById(R.id.imageView4);
			holder.tipoEntidad = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.editar = (ImageView) convertView
					.findViewById(R.id.imageView2);
			holder.eliminar = (ImageView) convertView
					.findViewById(R.id.imageView3);
			holder.fechaEntidad = (TextView) convertView
					.findViewById(R.id.textView3);

			convertView.setTag(holder);
		} else {
			// El objeto convertView tiene algo: rescata el holder
			holder = (AdministrarHolder) convertView.getTag();
		}

		/**
		 * Parte de mostrar un Entity en pantalla
		 */

		// El titulo si no existe se sustituira por su tipo de entidad
		if (!datos.get(position).getTitulo().equals(""))
			holder.titulo.setText(datos.get(position).getTitulo());
		else
			holder.titulo.setText(datos.get(position).getTipoEntidad()
					.getNombre());

		// Only the keys alerts, events and news set the icon and label below; any other value
		// leaves both as they were.
		final String tipoEntidad = datos.get(position).getTipoEntidad()
				.getTipoEntidad();

		if (tipoEntidad.equals("alerts")) {
			holder.imagenEntidad.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_alerta_activo));
			holder.tipoEntidad.setText("Alerta");
		} else if (tipoEntidad.equals("events")) {
			holder.imagenEntidad.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_evento_activo));
			holder.tipoEntidad.setText("Evento");
		} else if (tipoEntidad.equals("news")) {
			holder.imagenEntidad.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_novedad_activo));
			holder.tipoEntidad.setText("Novedad");
		}

		// Reset to the active-row state on every call; the inactive branch below then hides the
		// buttons and shows the date.
		holder.fechaEntidad.setVisibility(View.INVISIBLE);
		holder.editar.setVisibility(View.VISIBLE);
		holder.eliminar.setVisibility(View.VISIBLE);

		// All four listener callbacks are empty, so nothing here follows up on the avatar load.
		ImageLoader.getInstance().displayImage(datos.get(position).getFoto(),
				holder.avatar, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view,
							Bitmap bitmap) {

					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});

		/**
		 * Dialogos para confirmar edicion y eliminacion de una entidad
		 */

		// Si la entidad es activa se puede modificar y eliminar
		if (datos.get(position).isActiva()) {

			// Modificar entidad
			holder.editar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens CrearEntidad in edit mode with the entity's fields as extras; its
					// result returns to Administrar's onActivityResult with request code 101.
					Intent modificar = new Intent(context, CrearEntidad.class);

					modificar.putExtra("idEntidad", datos.get(position)
							.getId());
					modificar.putExtra("modificar", true);
					modificar.putExtra("tipoEntidad", tipoEntidad);
					modificar.putExtra("nombreEntidad", datos.get(position)
							.getTipoEntidad().getNombre());
					modificar.putExtra("foto", datos.get(position)
							.getFoto());
					modificar.putExtra("titulo", datos.get(position).getTitulo());
					modificar.putExtra("descripcion", datos.get(position)
							.getDescripcion());
					modificar.putExtra("idAlcance", datos.get(position)
							.getAlcance().getId());
					modificar.putExtra("fechaEvento", datos.get(position)
							.getFechaEvento());
					modificar.putExtra("lat", datos.get(position)
							.getLatitud());
					modificar.putExtra("lon", datos.get(position)
							.getLongitud());
					modificar.putExtra("dias", datos.get(position)
							.getDias());

					((Administrar) context).startActivityForResult(modificar,
							101);
				}
			});

			// Dialogo de eliminar entidad
			holder.eliminar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Kept in the field so the activity can reach the open dialog through
					// getDialogo.
					dialogo = EliminarEntidadDialogo
							.newInstance(
									datos.get(position).getId(),
									((Administrar) context).getAdapter(),
									context);
					dialogo.show(fragmentManager, "Eliminar entidad");
				}
			});

			// A 500 ms fade-in runs each time the row is bound, recycled rows included.
			Animation animation = AnimationUtils.loadAnimation(context,
					R.animator.fade_in);
			animation.setDuration(500);
			convertView.startAnimation(animation);

			// Opens the delete dialog by simulating the click, which needs the listener set above;
			// this runs before the visibility check below.
			if (datos.get(position).getId() == idEntidad) {
				holder.eliminar.performClick();				
				idEntidad = -1;
			}
			
			// Rows are shown without edit or delete buttons when the list is not the user's own.
			if (!((Administrar) context).esMiAdministrar()){
				holder.editar.setVisibility(View.GONE);
				holder.eliminar.setVisibility(View.GONE);
			}

		} else { // Si la entidad no es activa no se puede modificar pues ha
					// vencido y se muestra la fecha de vencimiento
			holder.editar.setVisibility(View.INVISIBLE);
			holder.eliminar.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(context,
					R.animator.fade_in);
			animation.setDuration(500);
			convertView.startAnimation(animation);

			holder.fechaEntidad.setVisibility(View.VISIBLE);
			// Expiry date as day, month and four-digit year separated by hyphens, in the device
			// locale.
			SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy",
					Locale.getDefault());
			holder.fechaEntidad.setText(formatoFecha.format(datos.get(position)
					.getFecha()));

		}

		return convertView;
	}

	// Holder donde guardaremos los Views de vinculados al layout para ahorrar
	// recursos
	static class AdministrarHolder {
		ImageView avatar;
		TextView titulo;
		ImageView imagenEntidad;
		TextView tipoEntidad;
		ImageView editar;
		ImageView eliminar;
		TextView fechaEntidad;
	}

	// Get para el dialogo de eliminar entidad
	public EliminarEntidadDialogo getDialogo() {
		return dialogo;
	}

	public void setTabActiva(int tab) {
		tabActiva = tab;
	}

	/**
	 * Returns the stored tab only if it is one of the two constants, so a value such as 0 reads as
	 * TAB_ACTUAL.
	 */
	public int getTabActiva() {
		if (tabActiva == TAB_ACTUAL)
			return TAB_ACTUAL;
		else if (tabActiva == TAB_HISTORIAL)
			return TAB_HISTORIAL;

		return TAB_ACTUAL;
	}
}
