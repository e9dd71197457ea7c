/*
 * Shows one action and lets the user follow it and comment on it, building on the shared follow
 * and comment handling of PantallaSeguible. onCreate reads the id and type from the extras and
 * fires three requests. The action's own data is handled here and drawn by mostrarEntidad, while
 * the comment and follower replies go to the parent. The follow state lives in the loaded Entidad,
 * which the parent reads and writes through getUnido and setUnido.
 */
package info.si2.android.unidogs.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Detalle de una acción (alerta, novedad o evento): sus datos, su autor, seguirla, sus seguidores
 * y sus comentarios, y verla en el mapa.
 */
public class DetalleEvento extends PantallaSeguible {

	private Entidad entidad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Unidogs.misDatos() == null) {
			startActivity(new Intent(getBaseContext(), MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.detalle_evento);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "DetalleEvento");

		// Set on the parent's fields because every shared request there sends id and tipo.
		id = getIntent().getExtras().getInt("id");
		tipo = getIntent().getExtras().getString("tipo");

		// The three replies arrive independently, in any order, through onUnidogsRequestResult.
		unidogs.getEntidad(id, tipo);
		unidogs.getComentarios(id, tipo);
		unidogs.getSeguidores(id, tipo);
	}

	/**
	 * Abre el perfil del autor de la acción
	 */
	public void verPerfil(View v) {
		Intent perfil = new Intent(this, Perfil.class);
		perfil.putExtra("id", entidad.getUsuario().getId());
		perfil.putExtra("tipo", entidad.getUsuario().getTipoUsuario());
		startActivityForResult(perfil, 100);
	}

	/**
	 * Devuelve la posición de la acción para verla en el mapa
	 */
	public void verEnMapa(View v) {
		Intent localizacion = new Intent();
		localizacion.putExtra("lat", entidad.getLatitud());
		localizacion.putExtra("lon", entidad.getLongitud());
		// alerts maps to 1, news to 2 and any other type to 3.
		localizacion.putExtra("contenido", tipo.equals("alerts") ? 1 : tipo.equals("news") ? 2 : 3);
		setResult(RESULT_OK, localizacion);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lo que el perfil del autor pida ver en el mapa sube a quien abrió el detalle
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		// Only the action's own reply is handled here; everything else goes to the shared handler.
		if (result.first.getResultFrom() != Unidogs.FROM_GET_ENTIDAD)
			super.onUnidogsRequestResult(result);
		else if (!error(result.first)) {
			entidad = (Entidad) result.second.get(0);
			mostrarEntidad();
		}
	}

	@Override
	protected boolean getUnido() {
		return entidad.getUnido();
	}

	@Override
	protected void setUnido(boolean unido) {
		entidad.setUnido(unido);
	}

	@Override
	protected int idSeleccionado() {
		// An action has no selected user, so its comments are listed with 0.
		return 0;
	}

	private void mostrarEntidad() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		((TextView) findViewById(R.id.tipo)).setText(entidad.getTipoEntidad().getNombre());
		// Sin título se muestra el nombre de su tipo
		((TextView) findViewById(R.id.titulo)).setText(entidad.getTitulo().equals("") ? entidad.getTipoEntidad().getNombre() : entidad.getTitulo());
		((TextView) findViewById(R.id.descripcion)).setText(entidad.getDescripcion());
		((TextView) findViewById(R.id.fecha)).setText(getString(R.string.detalle_publicado, formatter.format(entidad.getFecha())));
		// Only actions with an event date show the date line; it stays hidden otherwise.
		if (entidad.getFechaEvento() != null) {
			((TextView) findViewById(R.id.fechaEvento)).setText(getString(R.string.detalle_fecha_evento,
					new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(entidad.getFechaEvento())));
			findViewById(R.id.fechaEvento).setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(entidad.getFoto(), (ImageView) findViewById(R.id.foto));
		ImageLoader.getInstance().displayImage(entidad.getUsuario().getFoto(), (ImageView) findViewById(R.id.avatarUsuario));
		((TextView) findViewById(R.id.nombreUsuario)).setText(entidad.getUsuario().getNombre());
		// The follow and map buttons appear only once the action is loaded, since both need
		// entidad.
		findViewById(R.id.btnSeguir).setVisibility(View.VISIBLE);
		findViewById(R.id.btnMapa).setVisibility(View.VISIBLE);
		// pintarSeguir reads the follow state from the entity just stored.
		pintarSeguir();
	}
}
