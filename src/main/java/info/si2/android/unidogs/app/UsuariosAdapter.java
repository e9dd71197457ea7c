/*
 * Array adapter that draws one row per Usuario with a type label, name, follow button and an
 * avatar loaded through Universal Image Loader. Tapping a row opens Perfil for that entry's id
 * through the hosting Buscar activity, with request code 100. cambiarEntidad updates the joined
 * flag of matching entries in the backing list that getView reads.
 */
package info.si2.android.unidogs.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Perro;
import info.si2.android.unidogs.apiclient.Protectora;
import info.si2.android.unidogs.apiclient.Usuario;

import java.util.ArrayList;

public class UsuariosAdapter extends ArrayAdapter<Usuario>{

	/**
	 * The same list instance is handed to the superclass, so flags changed by cambiarEntidad are
	 * what later getView calls display.
	 */
	private ArrayList<Usuario> datos;
	private Context context;

	public UsuariosAdapter(Context context, ArrayList<Usuario> resource) {
		super(context, R.layout.entity, resource);
		this.context = context;
		this.datos = resource;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own listeners and image callback bound to this position.
		final View item = LayoutInflater.from(context).inflate(R.layout.entity, null);

		// The label depends on the runtime subclass: Perro shows Usuario, Empresa shows
		// Profesional, Protectora shows Protectora, and anything else shows an empty string.
		if (datos.get(position) instanceof Perro) {
			((TextView) item.findViewById(R.id.descripcion)).setText("Usuario");
		} else if (datos.get(position) instanceof Empresa) {
			((TextView) item.findViewById(R.id.descripcion)).setText("Profesional");
		} else if (datos.get(position) instanceof Protectora) {
			((TextView) item.findViewById(R.id.descripcion)).setText("Protectora");
		} else {
			((TextView) item.findViewById(R.id.descripcion)).setText("");
		}

		((TextView) item.findViewById(R.id.entityTitle)).setText(datos.get(position).getNombre());

		final Button sigueme = (Button) item.findViewById(R.id.button1);

		if (datos.get(position).isUnido()) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.ic_sigueme_activo);
			// Bounds are set to 70 by 70 pixels because setCompoundDrawables draws the drawable
			// with the bounds it already has.
			drawable.setBounds(0, 0, 70, 70);
			sigueme.setCompoundDrawables(drawable, null,  null,  null);
			sigueme.setText("Unidos");
			sigueme.setTextColor(context.getResources().getColor(R.color.verde_unidogs));
			// The tag is the same in both states: the entry id followed by |user.
			sigueme.setTag(datos.get(position).getId() + "|user");
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.ic_sigueme);
			drawable.setBounds(0, 0, 70, 70);
			sigueme.setCompoundDrawables(drawable, null,  null,  null);
			sigueme.setText("Sígueme");
			sigueme.setTextColor(context.getResources().getColor(R.color.gris_texto_novedades));
			sigueme.setTag(datos.get(position).getId() + "|user");
		}

		ImageView avatar = (ImageView) item.findViewById(R.id.avatar);

		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The constructor's context must be a Buscar activity, or the cast below throws
				// ClassCastException. Buscar receives the Perfil result under request code 100.
				Intent perfil = new Intent(context.getApplicationContext(), Perfil.class);
				perfil.putExtra("id", getEntidad(position).getId());
				perfil.putExtra("tipo", "user");
				((Buscar)context).startActivityForResult(perfil, 100);
			}
		});
		
		// The button is styled and tagged above but then hidden, so its click listener cannot fire
		// while it stays GONE.
		sigueme.setVisibility(View.GONE);
		sigueme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Pendiente de implementar", Toast.LENGTH_LONG).show();				
			}
		});

		// The failure, completion and cancellation callbacks each hide the pbFoto spinner, so it
		// disappears however loading ends; nothing happens when loading starts.
		ImageLoader.getInstance().displayImage(datos.get(position).getFoto(), avatar,
				new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				item.findViewById(R.id.pbFoto).setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				item.findViewById(R.id.pbFoto).setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				item.findViewById(R.id.pbFoto).setVisibility(View.GONE);
			}
		});

		return item;
	}

	public Usuario getEntidad(int pos) {
		return datos.get(pos);
	}
	
	/**
	 * Matches by id and copies usuarioSeguir's joined flag onto every matching entry, so
	 * duplicates all change. It does not call notifyDataSetChanged, so visible rows redraw only
	 * when the caller triggers it.
	 */
	public void cambiarEntidad(Usuario usuarioSeguir) {
		for (Usuario entidad : datos) {
			if (entidad.getId() == usuarioSeguir.getId()) {
				entidad.setUnido(usuarioSeguir.isUnido());
			}
		}
	}
}
