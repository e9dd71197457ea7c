/*
 * Shows the profile of the user whose id comes in the intent, and lets the viewer follow that
 * user, edit their own profile, or send a map position back to the caller. onCreate sends the
 * viewer to MainActivity when there is no session. Otherwise it requests the user, their comments
 * and their followers. The user answer is handled here and kept in usuario, while every other
 * answer goes to PantallaSeguible. getUnido and setUnido read and change usuario, so the follow
 * state can only be used once that answer has arrived.
 */
package info.si2.android.unidogs.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Perro;
import info.si2.android.unidogs.apiclient.Protectora;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.TipoServicio;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Perfil de un usuario (perro, empresa o protectora): sus datos, seguirlo, sus seguidores y sus
 * comentarios; el propio lleva a EditarPerfil y el de otro a sus acciones en Administrar.
 */
public class Perfil extends PantallaSeguible {

	/**
	 * Request codes that tell onActivityResult which child screen is returning: EditarPerfil or
	 * Administrar.
	 */
	private final int EDITAR_PERFIL = 1, ACCIONES = 2;
	private Usuario usuario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Unidogs.misDatos() == null) {
			startActivity(new Intent(getBaseContext(), MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.perfil);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Perfil");

		// The extras must exist and carry id, or this line fails; tipo falls back to "user" when
		// it is absent.
		id = getIntent().getExtras().getInt("id");
		// Tipo para las peticiones: company y shelter se tratan como services y ubications
		tipo = getIntent().getExtras().getString("tipo", "user");
		// For example, "shelter" becomes "ubications" and "user" stays as it is, so later requests
		// use the server's names.
		if (tipo.equals("company"))
			tipo = "services";
		else if (tipo.equals("shelter"))
			tipo = "ubications";

		// Mi perfil se edita; el de otro se sigue y se ven sus acciones
		boolean propio = id == unidogs.misDatos().getId();
		// Exactly one of the two buttons is shown, depending on whether the profile is the
		// viewer's own.
		findViewById(R.id.btnEditar).setVisibility(propio ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnAcciones).setVisibility(propio ? View.GONE : View.VISIBLE);

		// The three answers come back through onUnidogsRequestResult; only the user answer is
		// handled in this class.
		unidogs.getUsuario(id);
		unidogs.getComentarios(id, tipo);
		unidogs.getSeguidores(id, tipo);
	}

	public void editar(View v) {
		startActivityForResult(new Intent(this, EditarPerfil.class), EDITAR_PERFIL);
	}

	public void acciones(View v) {
		Intent administrar = new Intent(this, Administrar.class);
		administrar.putExtra("id_user", id);
		// Sends an empty name if the user has not loaded yet.
		administrar.putExtra("nombreUsuario", usuario != null ? usuario.getNombre() : "");
		startActivityForResult(administrar, ACCIONES);
	}

	/**
	 * Devuelve la posición de la empresa o protectora para verla en el mapa
	 */
	public void verEnMapa(View v) {
		// Needs usuario loaded with a latitude and longitude; the map button is only made visible
		// in the non-dog branch of mostrarUsuario. contenido is 4 for an Empresa and 5 otherwise.
		Intent localizacion = new Intent();
		localizacion.putExtra("lat", usuario.getLatitud().doubleValue());
		localizacion.putExtra("lon", usuario.getLongitud().doubleValue());
		localizacion.putExtra("contenido", usuario instanceof Empresa ? 4 : 5);
		setResult(RESULT_OK, localizacion);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an edit the profile is fetched again to show the new data; any other OK result,
		// which comes from Administrar, is passed up unchanged as this screen's result.
		if (resultCode == RESULT_OK) {
			if (requestCode == EDITAR_PERFIL) {
				unidogs = Unidogs.getInstance(this);
				unidogs.getUsuario(id);
			} else {
				// Una acción elegida para verla en el mapa sube a quien abrió el perfil
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		// Only the user answer is handled here; a failed one is left to error(), which returns
		// true for it, and nothing is drawn.
		if (result.first.getResultFrom() != Unidogs.FROM_GET_USUARIO)
			super.onUnidogsRequestResult(result);
		else if (!error(result.first)) {
			// The user is taken as the first element of the list.
			usuario = (Usuario) result.second.get(0);
			mostrarUsuario();
		}
	}

	@Override
	protected boolean getUnido() {
		return usuario.isUnido();
	}

	@Override
	protected void setUnido(boolean unido) {
		usuario.setUnido(unido);
	}

	@Override
	protected int idSeleccionado() {
		return id;
	}

	private void mostrarUsuario() {
		ImageLoader.getInstance().displayImage(usuario.getFoto(), (ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.nombre)).setText(usuario.getNombre());

		StringBuilder datos = new StringBuilder();
		// A dog shows breed, sex, birth date and description; each line is left out when its value
		// is empty.
		if (usuario instanceof Perro) {
			Perro perro = (Perro) usuario;
			linea(datos, R.string.perfil_raza, perro.getRaza());
			linea(datos, R.string.perfil_sexo, "H".equals(perro.getSexo()) ? getString(R.string.perfil_hembra)
					: "M".equals(perro.getSexo()) ? getString(R.string.perfil_macho) : null);
			// The birth date line is written only when the stored date string is non-empty, and it
			// is formatted as dd-MM-yyyy.
			if (perro.getFechaNacimiento() != null && !perro.getFechaNacimiento().equals(""))
				linea(datos, R.string.perfil_nacimiento, new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(perro.getNacimiento()));
			linea(datos, R.string.perfil_descripcion, perro.getDescripcion());
		} else {
			// Anything that is not a Perro is cast to Empresa or Protectora, and its service ids
			// are matched against the cached type list of the same kind.
			ArrayList<Integer> ids = usuario instanceof Empresa ? ((Empresa) usuario).getServicios() : ((Protectora) usuario).getServicios();
			ArrayList<TipoServicio> tipos = usuario instanceof Empresa ? unidogs.getTipoServiciosCache() : unidogs.getTipoProtectorasCache();
			String servicios = "";
			// Names follow the order of the cached list. Example: ids [5, 2] against types 1..9
			// give "name of 2, name of 5". With no cache yet the string stays empty and the
			// services line is skipped.
			if (tipos != null)
				for (TipoServicio servicio : tipos)
					if (ids.contains(servicio.getId()))
						servicios += (servicios.equals("") ? "" : ", ") + servicio.getNombre();
			linea(datos, R.string.perfil_descripcion, usuario.getDescripcion());
			linea(datos, R.string.perfil_telefono, usuario instanceof Empresa ? ((Empresa) usuario).getTelefono() : ((Protectora) usuario).getTelefono());
			linea(datos, R.string.perfil_web, usuario instanceof Empresa ? ((Empresa) usuario).getWeb() : ((Protectora) usuario).getWeb());
			linea(datos, R.string.perfil_direccion, usuario.getDireccion() + " " + usuario.getCp() + " " + usuario.getLocalidad()
					+ " " + usuario.getProvincia() + " " + usuario.getPais());
			linea(datos, R.string.perfil_servicios, servicios);
			findViewById(R.id.btnMapa).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.datos)).setText(datos.toString().trim());

		// The follow button is shown only on someone else's profile, and pintarSeguir draws it
		// from the follow state just loaded.
		if (usuario.getId() != unidogs.misDatos().getId()) {
			findViewById(R.id.btnSeguir).setVisibility(View.VISIBLE);
			pintarSeguir();
		}
	}

	/**
	 * Writes "Label: value" plus a newline, or nothing when the value is null or blank. The
	 * trailing newline of the last line is removed by the trim in mostrarUsuario.
	 */
	private void linea(StringBuilder datos, int etiqueta, String valor) {
		if (valor != null && !valor.trim().equals(""))
			datos.append(getString(etiqueta)).append(": ").append(valor.trim()).append("\n");
	}
}
