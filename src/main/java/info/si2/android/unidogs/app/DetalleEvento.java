package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Comentario;
import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Detalle de una acción (alerta, novedad o evento): sus datos, su autor, seguirla, sus seguidores
 * y sus comentarios, y verla en el mapa.
 */
public class DetalleEvento extends Activity implements OnUnidogsResult {

	private Unidogs unidogs = Unidogs.getInstance(this);
	private int id;
	private String tipo;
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

		id = getIntent().getExtras().getInt("id");
		tipo = getIntent().getExtras().getString("tipo");

		unidogs.getEntidad(id, tipo);
		unidogs.getComentarios(id, tipo);
		unidogs.getSeguidores(id, tipo);
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	public void atras(View v) {
		finish();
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
		localizacion.putExtra("contenido", tipo.equals("alerts") ? 1 : tipo.equals("news") ? 2 : 3);
		setResult(RESULT_OK, localizacion);
		finish();
	}

	/**
	 * Antes de empezar a seguir avisa, salvo que se pidiera no volver a avisar
	 */
	public void seguir(View v) {
		if (!entidad.getUnido() && !getSharedPreferences("PreferenciasApp", MODE_PRIVATE).getBoolean("saltarAvisoSeguir", false))
			new AdvertenciaSeguimiento().show(getFragmentManager(), "advertenciaSeguimiento");
		else
			confirmarSeguir();
	}

	public void confirmarSeguir() {
		findViewById(R.id.btnSeguir).setEnabled(false);
		unidogs = Unidogs.getInstance(this);
		unidogs.cambiarSeguir(id, tipo);
	}

	public void comentar(View v) {
		String texto = ((EditText) findViewById(R.id.comentario)).getText().toString().trim();
		if (!texto.equals("")) {
			unidogs = Unidogs.getInstance(this);
			unidogs.addComentario(id, texto, tipo);
		}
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
		switch (result.first.getResultFrom()) {
		case 5:
			if (error(result.first))
				break;
			entidad = (Entidad) result.second.get(0);
			mostrarEntidad();
			break;
		case 6:
			if (error(result.first))
				break;
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new ComentarioAdapter(this, R.layout.comentario_item,
					(ArrayList<Comentario>) result.second, 0, false));
			break;
		case 7:
			if (error(result.first))
				break;
			LinearLayout seguidores = (LinearLayout) findViewById(R.id.seguidores);
			seguidores.removeAllViews();
			for (Usuario seguidor : (ArrayList<Usuario>) result.second) {
				ImageView foto = (ImageView) getLayoutInflater().inflate(R.layout.seguidor_item, seguidores, false);
				ImageLoader.getInstance().displayImage(seguidor.getFoto(), foto);
				seguidores.addView(foto);
			}
			((TextView) findViewById(R.id.numSeguidores)).setText(getString(R.string.pb_seguidores, result.second.size()));
			break;
		case 13:
			if (error(result.first))
				break;
			((EditText) findViewById(R.id.comentario)).setText("");
			unidogs.getComentarios(id, tipo);
			break;
		case 37:
			if (!error(result.first))
				unidogs.getComentarios(id, tipo);
			break;
		case 14:
			if (!error(result.first)) {
				entidad.setUnido(((Entidad) result.second.get(0)).getUnido());
				unidogs.getSeguidores(id, tipo);
			}
			pintarSeguir();
			break;
		default:
			break;
		}
	}

	private boolean error(Result result) {
		if (result.isError())
			Toast.makeText(getBaseContext(), result.getMensaje(), Toast.LENGTH_SHORT).show();
		return result.isError();
	}

	private void mostrarEntidad() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		((TextView) findViewById(R.id.tipo)).setText(entidad.getTipoEntidad().getNombre());
		// Sin título se muestra el nombre de su tipo
		((TextView) findViewById(R.id.titulo)).setText(entidad.getTitulo().equals("") ? entidad.getTipoEntidad().getNombre() : entidad.getTitulo());
		((TextView) findViewById(R.id.descripcion)).setText(entidad.getDescripcion());
		((TextView) findViewById(R.id.fecha)).setText(getString(R.string.detalle_publicado, formatter.format(entidad.getFecha())));
		if (entidad.getFechaEvento() != null) {
			((TextView) findViewById(R.id.fechaEvento)).setText(getString(R.string.detalle_fecha_evento,
					new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(entidad.getFechaEvento())));
			findViewById(R.id.fechaEvento).setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(entidad.getFoto(), (ImageView) findViewById(R.id.foto));
		ImageLoader.getInstance().displayImage(entidad.getUsuario().getFoto(), (ImageView) findViewById(R.id.avatarUsuario));
		((TextView) findViewById(R.id.nombreUsuario)).setText(entidad.getUsuario().getNombre());
		findViewById(R.id.btnSeguir).setVisibility(View.VISIBLE);
		findViewById(R.id.btnMapa).setVisibility(View.VISIBLE);
		pintarSeguir();
	}

	private void pintarSeguir() {
		Button seguir = (Button) findViewById(R.id.btnSeguir);
		seguir.setEnabled(true);
		seguir.setCompoundDrawablesWithIntrinsicBounds(entidad.getUnido() ? R.drawable.ic_sigueme_activo : R.drawable.ic_sigueme, 0, 0, 0);
		seguir.setText(entidad.getUnido() ? R.string.pb_unidos : R.string.pb_sigueme);
		seguir.setTextColor(getResources().getColor(entidad.getUnido() ? R.color.verde_unidogs : R.color.gris_texto_novedades));
	}
}
