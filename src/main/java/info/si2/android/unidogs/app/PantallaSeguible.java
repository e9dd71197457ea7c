/*
 * Holds the following, followers and comments logic shared by screens that show something that can
 * be followed. Subclasses set id and tipo, fire the requests and supply the follow state through
 * getUnido and setUnido. Replies from the Unidogs client land in onUnidogsRequestResult, which
 * redraws the comment list, the follower avatars and the follow button. Each reply first goes
 * through error, which shows the server's message when the request failed.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

/**
 * Lo común a DetalleEvento y Perfil: seguir lo mostrado (con el aviso previo), sus seguidores y
 * sus comentarios.
 */
public abstract class PantallaSeguible extends Activity implements OnUnidogsResult {

	/**
	 * Re-fetched in onResume and before follow and comment requests.
	 */
	protected Unidogs unidogs = Unidogs.getInstance(this);
	/**
	 * Both must be set by the subclass before any request here, since every call sends them.
	 */
	protected int id;
	protected String tipo;

	// Si el usuario sigue lo mostrado
	protected abstract boolean getUnido();

	protected abstract void setUnido(boolean unido);

	// El usuario cuyo perfil se ve, para ComentarioAdapter; 0 en una acción
	protected abstract int idSeleccionado();

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	public void atras(View v) {
		finish();
	}

	/**
	 * Antes de empezar a seguir avisa, salvo que se pidiera no volver a avisar
	 */
	public void seguir(View v) {
		boolean saltarAvisoSeguir = getSharedPreferences("PreferenciasApp", Context.MODE_PRIVATE)
				.getBoolean("saltarAvisoSeguir", false);
		// The warning appears only when starting to follow; unfollowing, or a stored skip flag in
		// PreferenciasApp, goes straight to the request.
		if (!getUnido() && !saltarAvisoSeguir)
			new AdvertenciaSeguimiento().show(getFragmentManager(), "advertenciaSeguimiento");
		else
			confirmarSeguir();
	}

	public void confirmarSeguir() {
		// Disabled until the FROM_CAMBIAR_SEGUIR reply, whose handling calls pintarSeguir and
		// re-enables it on success or error.
		findViewById(R.id.btnSeguir).setEnabled(false);
		unidogs = Unidogs.getInstance(this);
		unidogs.cambiarSeguir(id, tipo);
	}

	public void comentar(View v) {
		String texto = ((EditText) findViewById(R.id.comentario)).getText().toString().trim();
		// Text that is blank after trimming sends nothing.
		if (!texto.equals("")) {
			unidogs = Unidogs.getInstance(this);
			unidogs.addComentario(id, texto, tipo);
		}
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()) {
		case Unidogs.FROM_GET_COMENTARIOS:
			if (error(result.first))
				break;
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new ComentarioAdapter(this, R.layout.comentario_item,
					(ArrayList<Comentario>) result.second, idSeleccionado(), false));
			break;
		case Unidogs.FROM_GET_SEGUIDORES:
			if (error(result.first))
				break;
			LinearLayout seguidores = (LinearLayout) findViewById(R.id.seguidores);
			// Cleared first so that reloading after a follow change doesn't stack avatars.
			seguidores.removeAllViews();
			for (Usuario seguidor : (ArrayList<Usuario>) result.second) {
				ImageView foto = (ImageView) getLayoutInflater().inflate(R.layout.seguidor_item, seguidores, false);
				ImageLoader.getInstance().displayImage(seguidor.getFoto(), foto);
				seguidores.addView(foto);
			}
			((TextView) findViewById(R.id.numSeguidores)).setText(getString(R.string.pb_seguidores, result.second.size()));
			break;
		case Unidogs.FROM_NUEVO_COMENTARIO:
			if (error(result.first))
				break;
			((EditText) findViewById(R.id.comentario)).setText("");
			unidogs.getComentarios(id, tipo);
			break;
		case Unidogs.FROM_BORRAR_COMENTARIO:
			if (!error(result.first))
				unidogs.getComentarios(id, tipo);
			break;
		case Unidogs.FROM_CAMBIAR_SEGUIR:
			if (!error(result.first)) {
				// The new state comes from the Entidad in the reply, and then the follower list is
				// refreshed.
				setUnido(((Entidad) result.second.get(0)).getUnido());
				unidogs.getSeguidores(id, tipo);
			}
			pintarSeguir();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the server's message on failure and returns the error flag so callers can stop.
	 */
	protected boolean error(Result result) {
		if (result.isError())
			Toast.makeText(getBaseContext(), result.getMensaje(), Toast.LENGTH_SHORT).show();
		return result.isError();
	}

	protected void pintarSeguir() {
		Button seguir = (Button) findViewById(R.id.btnSeguir);
		seguir.setEnabled(true);
		// Icon, label and colour all follow getUnido, so the subclass's follow state must be
		// loaded when this runs.
		seguir.setCompoundDrawablesWithIntrinsicBounds(getUnido() ? R.drawable.ic_sigueme_activo : R.drawable.ic_sigueme, 0, 0, 0);
		seguir.setText(getUnido() ? R.string.pb_unidos : R.string.pb_sigueme);
		seguir.setTextColor(getResources().getColor(getUnido() ? R.color.verde_unidogs : R.color.gris_texto_novedades));
	}
}
