/*
 * Builds the form to create or edit an action and sends it to the backend through the Unidogs
 * client. onCreate fills the type spinner from the cached types for the user's own type and, when
 * editing, preloads the fields from the intent extras and locks the type. Choosing a type in
 * onItemSelected rebuilds the scope spinner from the cached scopes and, when creating, asks the
 * server whether an action of that type already exists. Photo and location come back through
 * onActivityResult and the event date through DatePickerFragment and ponerFecha, and guardar
 * validates the form and sends it. The server's replies arrive in onUnidogsRequestResult, which
 * closes the screen on success or raises the existing-action dialog.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.Alcance;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.ParametrosUsuario;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.TipoEntidad;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.utils.camera.SeleccionImagen;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Crear o modificar una acción: tipo (los que puede crear mi tipo de usuario), título,
 * descripción, foto, lugar, alcance y, en los eventos, su fecha. Los alcances de pago (full y
 * premium) piden una compra que la app no tiene, así que no se dejan elegir.
 */
public class CrearEntidad extends Activity implements OnUnidogsResult, AdapterView.OnItemSelectedListener {

	/**
	 * Request codes that let onActivityResult tell the photo picker's reply from the location
	 * picker's.
	 */
	private static final int SELECCIONAR_FOTO = 10002;
	private static final int UBICACION = 111;
	/**
	 * Re-fetched with this activity in onResume and before each request; replies arrive through
	 * onUnidogsRequestResult.
	 */
	private Unidogs unidogs = Unidogs.getInstance(this);
	private boolean modificar;
	/**
	 * Filled only from the extras in edit mode. idAlcance also picks the preselected scope when
	 * the type is chosen, and dias goes unchanged to both the create and modify calls, 0 when
	 * absent.
	 */
	private int idEntidad, idAlcance, dias;
	private String miTipo;
	private ArrayList<TipoEntidad> tipos = new ArrayList<>();
	private ArrayList<Alcance> alcances = new ArrayList<>();
	private TipoEntidad tipo;
	private Alcance alcance;
	/**
	 * Start at the user's own location, may be overridden by the edit extras, and later by the
	 * location picker.
	 */
	private double lat, lon;
	/**
	 * Required only for events.
	 */
	private Date fechaEvento;
	private Uri uriImage = null;
	// Ya tengo una acción de este tipo y aún no he dicho que quiero otra
	private boolean tieneOtra = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session there is no user data to build the form from, so the start screen
		// opens instead and nothing else runs.
		if (Unidogs.misDatos() == null) {
			startActivity(new Intent(getBaseContext(), MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.crear_entidad);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "CrearEntidad");

		miTipo = unidogs.misDatos().getTipoUsuario();
		// The tutorial button is shown only when the tutorial parameter for this user type is
		// non-empty.
		if (!getTutorial().equals(""))
			findViewById(R.id.tuto).setVisibility(View.VISIBLE);
		lat = unidogs.misDatos().getLatitud();
		lon = unidogs.misDatos().getLongitud();

		// Tipos que puede crear mi tipo de usuario; el primero solo invita a elegir
		tipos.add(new TipoEntidad(0, null, null, getString(R.string.crear_elige_tipo)));
		// Only cached types whose user type equals miTipo are offered, so index 0 is always the
		// placeholder and real types start at 1.
		for (TipoEntidad t : unidogs.getTipoEntidadesCache())
			if (t.getTipoUsuario().equals(miTipo))
				tipos.add(t);
		ArrayAdapter<TipoEntidad> adapterTipos = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tipos);
		adapterTipos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spTipo = (Spinner) findViewById(R.id.tipoEntidad);
		spTipo.setAdapter(adapterTipos);
		spTipo.setOnItemSelectedListener(this);
		((Spinner) findViewById(R.id.alcance)).setOnItemSelectedListener(this);

		Bundle extras = getIntent().getExtras();
		// No extras, or no modificar flag, means creation mode.
		modificar = extras != null && extras.getBoolean("modificar", false);
		if (modificar) {
			((TextView) findViewById(R.id.cabecera)).setText(R.string.crear_modificar);
			idEntidad = extras.getInt("idEntidad");
			idAlcance = extras.getInt("idAlcance");
			dias = extras.getInt("dias", 0);
			// Fall back to the values already read from the user's data when the extras lack them.
			lat = extras.getDouble("lat", lat);
			lon = extras.getDouble("lon", lon);
			// May be null for non-events; the date button label is only set when it is present.
			fechaEvento = (Date) extras.getSerializable("fechaEvento");
			((EditText) findViewById(R.id.titulo)).setText(extras.getString("titulo"));
			((EditText) findViewById(R.id.descripcion)).setText(extras.getString("descripcion"));
			ImageLoader.getInstance().displayImage(extras.getString("foto"), (ImageView) findViewById(R.id.foto));
			if (fechaEvento != null)
				((Button) findViewById(R.id.fechaEvento)).setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(fechaEvento));
			// El tipo de una acción creada no cambia
			for (int i = 1; i < tipos.size(); i++)
				if (tipos.get(i).getTipoEntidad().equals(extras.getString("tipoEntidad"))
						&& tipos.get(i).getNombre().equals(extras.getString("nombreEntidad")))
					spTipo.setSelection(i);
			spTipo.setEnabled(false);
		} else if (extras != null && extras.getBoolean("fromRegistro", false)) {
			// Desde la bienvenida se propone crear una novedad
			for (int i = 1; i < tipos.size(); i++)
				if (tipos.get(i).getTipoEntidad().equals("news")) {
					spTipo.setSelection(i);
					break;
				}
		}
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	private String getTutorial() {
		// company maps to the professional tutorial, shelter to the shelter one, and any other
		// user type to the pet owner one.
		ParametrosUsuario p = unidogs.misDatos().getParametros();
		return miTipo.equals("company") ? p.getCrearTutorialProfesional()
				: miTipo.equals("shelter") ? p.getCrearTutorialProtectora() : p.getCrearTutorialMascota();
	}

	public void tutorial(View v) {
		String url = getTutorial();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url.contains("http://") || url.contains("https://") ? url : "http://" + url));
		startActivity(i);
	}

	public void atras(View v) {
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both spinners share this listener; the view id tells the type spinner from the scope
		// spinner.
		if (parent.getId() == R.id.tipoEntidad) {
			// Position 0 is the placeholder, so selecting it clears the type.
			tipo = position == 0 ? null : tipos.get(position);
			// A new type invalidates the chosen scope and any earlier existing-action answer.
			alcance = null;
			tieneOtra = false;
			findViewById(R.id.fechaEvento).setVisibility(tipo != null && tipo.getTipoEntidad().equals("events") ? View.VISIBLE : View.GONE);
			// Alcances de este tipo de acción para mi tipo de usuario, tras el que invita a elegir
			alcances.clear();
			alcances.add(new Alcance(0, null, null, getString(R.string.crear_elige_alcance), 0, 0, 0));
			// Stays at the placeholder unless a scope's id equals idAlcance, which in edit mode
			// reselects the action's current scope; with two matching scopes and idAlcance equal
			// to the second one's id, seleccion becomes 2.
			int seleccion = 0;
			if (tipo != null)
				for (Alcance a : unidogs.getAlcancesCache())
					if (a.getTipoEntidad().equals(tipo.getTipoEntidad()) && a.getTipoUsuario().equals(miTipo)) {
						alcances.add(a);
						if (a.getId() == idAlcance)
							seleccion = alcances.size() - 1;
					}
			Spinner spAlcance = (Spinner) findViewById(R.id.alcance);
			spAlcance.setAdapter(new AlcancesAdapter(this, alcances));
			spAlcance.setSelection(seleccion);
			// Only new actions check for an existing one of the same type; the reply may set
			// tieneOtra.
			if (tipo != null && !modificar) {
				unidogs = Unidogs.getInstance(this);
				unidogs.getTieneEntidadCreada(tipo.getId());
			}
		} else {
			alcance = position == 0 ? null : alcances.get(position);
			// Los alcances de pago necesitan una compra: no se eligen
			if (alcance != null && (alcance.getNombre().equals("full") || alcance.getNombre().equals("premium"))) {
				Toast.makeText(this, getString(R.string.crear_alcance_pago, alcance.toString().trim()), Toast.LENGTH_LONG).show();
				alcance = null;
				// Resetting to the placeholder fires this listener again with position 0, which
				// leaves alcance null.
				parent.setSelection(0);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void elegirFoto(View v) {
		Intent foto = new Intent(getBaseContext(), SeleccionImagen.class);
		foto.putExtra("sel", 1);
		startActivityForResult(foto, SELECCIONAR_FOTO);
	}

	public void elegirUbicacion(View v) {
		Intent ubicacion = new Intent(this, TuUbicacion.class);
		ubicacion.putExtra("tipo", 4);
		// The scope's distance truncated to whole kilometres, so 2.7 gives 2; it is 0 while no
		// scope is chosen.
		ubicacion.putExtra("km", alcance != null ? (int) alcance.getDistancia() : 0);
		ubicacion.putExtra("lat", lat);
		ubicacion.putExtra("lon", lon);
		startActivityForResult(ubicacion, UBICACION);
	}

	/**
	 * Muestra en el mapa hasta dónde llega cada alcance de este tipo de acción
	 */
	public void verAlcance(View v) {
		// The scope map depends on the type, so nothing opens until one is chosen.
		if (tipo == null) {
			Toast.makeText(this, R.string.crear_elige_tipo, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent ubicacion = new Intent(this, TuUbicacion.class);
		ubicacion.putExtra("tipo", 6);
		ubicacion.putExtra("seleccionado", tipo.getTipoEntidad());
		startActivity(ubicacion);
	}

	public void seleccionarFecha(View v) {
		new DatePickerFragment().show(getFragmentManager(), "datePicker");
	}

	public void ponerFecha(Date fecha) {
		fechaEvento = fecha;
		((Button) findViewById(R.id.fechaEvento)).setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(fecha));
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			// Hours, minutes and seconds are set to 0, so the stored date is midnight of the
			// chosen day; DatePicker months are zero-based like Calendar's.
			c.set(year, month, day, 0, 0, 0);
			((CrearEntidad) getActivity()).ponerFecha(c.getTime());
		}
	}

	/**
	 * Desde el diálogo de "ya tienes una acción de este tipo": se quiere crear otra igualmente
	 */
	public void otraAccionDeEsteTipo() {
		// Clearing the flag lets the next guardar get past the existing-action check.
		tieneOtra = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous photo or location in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECCIONAR_FOTO) {
				// The picker returns the image as a parcelable Uri under the key foto.
				uriImage = data.getExtras().getParcelable("foto");
				ImageLoader.getInstance().displayImage(uriImage.toString(), (ImageView) findViewById(R.id.foto));
			} else if (requestCode == UBICACION) {
				lat = data.getExtras().getDouble("lat");
				lon = data.getExtras().getDouble("lon");
				((Button) findViewById(R.id.ubicacion)).setText(R.string.crear_ubicacion_marcada);
			}
		}
	}

	public void guardar(View v) {
		boolean evento = tipo != null && tipo.getTipoEntidad().equals("events");
		// Type and scope are always required, the date only for events; title and description are
		// not checked here.
		if (tipo == null || alcance == null || (evento && fechaEvento == null)) {
			Toast.makeText(this, R.string.crear_faltan_datos, Toast.LENGTH_SHORT).show();
			return;
		}
		// Until the user confirms another action of the same type, saving shows the dialog again
		// instead of sending.
		if (tieneOtra) {
			EliminarEntidadDialogo.newInstance(this).show(getFragmentManager(), "Ya tiene una");
			return;
		}
		File foto = null;
		if (uriImage != null) {
			try {
				// The Uri's string is parsed as a java.net.URI to build the file; on a syntax
				// error foto stays null and the action is sent without a photo.
				foto = new File(new URI(uriImage.toString()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		String titulo = ((EditText) findViewById(R.id.titulo)).getText().toString();
		String descripcion = ((EditText) findViewById(R.id.descripcion)).getText().toString();
		// Events send their date as yyyy-MM-dd HH:mm; other types send null.
		String fecha = evento ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(fechaEvento) : null;
		unidogs = Unidogs.getInstance(this);
		// Edit mode also sends idEntidad; both calls answer through onUnidogsRequestResult.
		if (modificar)
			unidogs.modificarEntidad(idEntidad, titulo, descripcion, alcance.getId(), tipo.getId(), lat, lon, foto, fecha, dias);
		else
			unidogs.crearEntidad(titulo, descripcion, alcance.getId(), tipo.getId(), lat, lon, foto, fecha, dias);
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()) {
		case Unidogs.FROM_CREAR_ENTIDAD:
		case Unidogs.FROM_MODIFICAR_ENTIDAD:
			// The server's message is shown on success and failure alike; on failure the form
			// stays open for another try.
			Toast.makeText(getBaseContext(), result.first.getMensaje(), Toast.LENGTH_SHORT).show();
			if (!result.first.isError()) {
				// Administrar recarga sus acciones al volver de una modificación
				setResult(RESULT_OK);
				finish();
			}
			break;
		case Unidogs.FROM_TIENE_ENTIDAD_CREADA:
			// Un id distinto de 0 es la acción de este tipo que ya tengo
			if (!result.first.isError() && (Integer) result.second.get(0) != 0) {
				// Stays set until otraAccionDeEsteTipo or a new type clears it, so guardar keeps
				// showing the dialog.
				tieneOtra = true;
				EliminarEntidadDialogo.newInstance(this).show(getFragmentManager(), "Ya tiene una");
			}
			break;
		default:
			break;
		}
	}
}
