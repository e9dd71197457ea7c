package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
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
public class Perfil extends Activity implements OnUnidogsResult {

	private Unidogs unidogs = Unidogs.getInstance(this);
	private final int EDITAR_PERFIL = 1, ACCIONES = 2;
	private int id;
	// Tipo para las peticiones: company y shelter se tratan como services y ubications
	private String tipo;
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

		id = getIntent().getExtras().getInt("id");
		tipo = getIntent().getExtras().getString("tipo", "user");
		if (tipo.equals("company"))
			tipo = "services";
		else if (tipo.equals("shelter"))
			tipo = "ubications";

		if (!unidogs.misDatos().getParametros().getPerfilTutorial().equals(""))
			findViewById(R.id.tuto).setVisibility(View.VISIBLE);

		// Mi perfil se edita; el de otro se sigue y se ven sus acciones
		boolean propio = id == unidogs.misDatos().getId();
		findViewById(R.id.btnEditar).setVisibility(propio ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnAcciones).setVisibility(propio ? View.GONE : View.VISIBLE);

		unidogs.getUsuario(id);
		unidogs.getComentarios(id, tipo);
		unidogs.getSeguidores(id, tipo);
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	public void tutorial(View v) {
		String url = unidogs.misDatos().getParametros().getPerfilTutorial();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url.contains("http://") || url.contains("https://") ? url : "http://" + url));
		startActivity(i);
	}

	public void atras(View v) {
		finish();
	}

	public void editar(View v) {
		startActivityForResult(new Intent(this, EditarPerfil.class), EDITAR_PERFIL);
	}

	public void acciones(View v) {
		Intent administrar = new Intent(this, Administrar.class);
		administrar.putExtra("id_user", id);
		administrar.putExtra("nombreUsuario", usuario != null ? usuario.getNombre() : "");
		startActivityForResult(administrar, ACCIONES);
	}

	/**
	 * Devuelve la posición de la empresa o protectora para verla en el mapa
	 */
	public void verEnMapa(View v) {
		Intent localizacion = new Intent();
		localizacion.putExtra("lat", usuario.getLatitud().doubleValue());
		localizacion.putExtra("lon", usuario.getLongitud().doubleValue());
		localizacion.putExtra("contenido", usuario instanceof Empresa ? 4 : 5);
		setResult(RESULT_OK, localizacion);
		finish();
	}

	/**
	 * Antes de empezar a seguir avisa, salvo que se pidiera no volver a avisar
	 */
	public void seguir(View v) {
		boolean saltarAvisoSeguir = getSharedPreferences("PreferenciasApp", Context.MODE_PRIVATE)
				.getBoolean("saltarAvisoSeguir", false);
		if (!usuario.isUnido() && !saltarAvisoSeguir)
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
		switch (result.first.getResultFrom()) {
		case 12:
			if (error(result.first))
				break;
			usuario = (Usuario) result.second.get(0);
			mostrarUsuario();
			break;
		case 6:
			if (error(result.first))
				break;
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new ComentarioAdapter(this, R.layout.comentario_item,
					(ArrayList<Comentario>) result.second, id, false));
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
				usuario.setUnido(((Entidad) result.second.get(0)).getUnido());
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

	private void mostrarUsuario() {
		ImageLoader.getInstance().displayImage(usuario.getFoto(), (ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.nombre)).setText(usuario.getNombre());

		StringBuilder datos = new StringBuilder();
		if (usuario instanceof Perro) {
			Perro perro = (Perro) usuario;
			linea(datos, R.string.perfil_raza, perro.getRaza());
			linea(datos, R.string.perfil_sexo, "H".equals(perro.getSexo()) ? getString(R.string.perfil_hembra)
					: "M".equals(perro.getSexo()) ? getString(R.string.perfil_macho) : null);
			if (perro.getFechaNacimiento() != null && !perro.getFechaNacimiento().equals(""))
				linea(datos, R.string.perfil_nacimiento, new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(perro.getNacimiento()));
			linea(datos, R.string.perfil_descripcion, perro.getDescripcion());
		} else {
			ArrayList<Integer> ids = usuario instanceof Empresa ? ((Empresa) usuario).getServicios() : ((Protectora) usuario).getServicios();
			ArrayList<TipoServicio> tipos = usuario instanceof Empresa ? unidogs.getTipoServiciosCache() : unidogs.getTipoProtectorasCache();
			String servicios = "";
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

		if (usuario.getId() != unidogs.misDatos().getId()) {
			findViewById(R.id.btnSeguir).setVisibility(View.VISIBLE);
			pintarSeguir();
		}
	}

	private void linea(StringBuilder datos, int etiqueta, String valor) {
		if (valor != null && !valor.trim().equals(""))
			datos.append(getString(etiqueta)).append(": ").append(valor.trim()).append("\n");
	}

	private void pintarSeguir() {
		Button seguir = (Button) findViewById(R.id.btnSeguir);
		seguir.setEnabled(true);
		seguir.setCompoundDrawablesWithIntrinsicBounds(usuario.isUnido() ? R.drawable.ic_sigueme_activo : R.drawable.ic_sigueme, 0, 0, 0);
		seguir.setText(usuario.isUnido() ? R.string.pb_unidos : R.string.pb_sigueme);
		seguir.setTextColor(getResources().getColor(usuario.isUnido() ? R.color.verde_unidogs : R.color.gris_texto_novedades));
	}
}
