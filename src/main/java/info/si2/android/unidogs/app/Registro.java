/*
 * Holds the sign-up form for a dog (tipo 1), a company (2) or a shelter (any other value). The
 * fields shown depend on tipo, and a company or shelter form is prefilled from the intent. The
 * services button stays disabled until the server answers the request for service types. registrar
 * checks the required fields and forwards the original extras plus the form to TuUbicacion. When
 * TuUbicacion comes back cancelled with data, its position is kept so the next attempt reuses it.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.utils.camera.SeleccionImagen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formulario de registro de un perro (tipo 1), una empresa (2) o una protectora (3). Con sus datos
 * abre TuUbicacion, que marca la ubicación, registra la cuenta e inicia sesión.
 */
public class Registro extends Activity implements ServiciosDialogWrapper, OnUnidogsResult {

	/**
	 * Request codes for the photo picker and TuUbicacion, matched in onActivityResult.
	 */
	private static final int SELECCIONAR_FOTO = 10002;
	private static final int UBICACION = 111;
	/**
	 * Taken again in onResume for this activity, so requests go through the current screen.
	 */
	private Unidogs unidogs = Unidogs.getInstance(this);
	private int tipo;
	private Uri uriImage = null;
	private String fecha = null;
	/**
	 * These stay null until TuUbicacion returns a cancelled result that carries a position.
	 */
	private Double latitud = null;
	private Double longitud = null;
	/**
	 * Created on first use and then kept, so the chosen services survive closing and reopening the
	 * dialog.
	 */
	private FiltroDialogo filtros = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Registro");

		Bundle extras = getIntent().getExtras();
		tipo = extras.getInt("tipo");
		EditText nombre = (EditText) findViewById(R.id.nombre);
		if (tipo == 1) {
			nombre.setHint(R.string.hint_nombre_perro);
			findViewById(R.id.raza).setVisibility(View.VISIBLE);
			findViewById(R.id.sexo).setVisibility(View.VISIBLE);
			findViewById(R.id.fechaNacimiento).setVisibility(View.VISIBLE);
			// The tutorial link appears only when Unidogs.registroMascota is non-empty.
			if (!Unidogs.registroMascota.equals(""))
				findViewById(R.id.tuto).setVisibility(View.VISIBLE);
		} else {
			// Los servicios se piden al servidor antes de poder elegirlos
			if (tipo == 2) {
				// Starts the request whose answer enables the services button in
				// onUnidogsRequestResult.
				nombre.setHint(R.string.hint_nombre_empresa);
				unidogs.getTipoServicios();
			} else {
				nombre.setHint(R.string.hint_nombre_protectora);
				unidogs.getTipoProtectoras();
			}
			findViewById(R.id.telefono).setVisibility(View.VISIBLE);
			findViewById(R.id.web).setVisibility(View.VISIBLE);
			findViewById(R.id.servicios).setVisibility(View.VISIBLE);
			// Datos de la empresa o protectora encontrada, si la hay
			nombre.setText(extras.getString("nombre"));
			((EditText) findViewById(R.id.telefono)).setText(extras.getString("telefono"));
			((EditText) findViewById(R.id.web)).setText(extras.getString("web"));
			((EditText) findViewById(R.id.descripcion)).setText(extras.getString("descripcion"));
			if (extras.getString("foto") != null)
				ImageLoader.getInstance().displayImage(extras.getString("foto"), (ImageView) findViewById(R.id.avatar));
		}
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	public void tutorial(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Unidogs.registroMascota.contains("http://") || Unidogs.registroMascota.contains("https://") ? Unidogs.registroMascota
				: "http://" + Unidogs.registroMascota));
		startActivity(i);
	}

	public void atras(View v) {
		finish();
	}

	public void elegirFoto(View v) {
		Intent foto = new Intent(getBaseContext(), SeleccionImagen.class);
		foto.putExtra("sel", 1);
		startActivityForResult(foto, SELECCIONAR_FOTO);
	}

	public void seleccionarFecha(View v) {
		new DatePickerFragment().show(getFragmentManager(), "datePicker");
	}

	public void ponerFecha(int year, int month, int day) {
		// month arrives 1-based from DatePickerFragment. Locale.US keeps ASCII digits, so 2015, 3,
		// 1 gives "2015-03-01".
		fecha = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
		((Button) findViewById(R.id.fechaNacimiento)).setText(fecha);
	}

	/**
	 * Opens on today's date and casts its activity to Registro, so it only works when shown from
	 * this screen.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			((Registro) getActivity()).ponerFecha(year, month + 1, day);
		}
	}

	public void seleccionarServicios(View v) {
		// The dialog uses type 4 for a company and 5 for a shelter; it is created once and reused.
		if (filtros == null)
			filtros = FiltroDialogo.getInstance(FiltroDialogo.TIPO_SERVICIOS, tipo == 2 ? 4 : 5);
		// The isAdded check keeps a second tap from showing the fragment twice.
		if (!filtros.isAdded())
			filtros.show(getFragmentManager(), "ServiciosDialogo");
	}

	@Override
	public void cerrarDialogo(View v) {
		filtros.getDialog().cancel();
	}

	@Override
	public void filtrarDialogo(View v) {
		filtros.dismiss();
	}

	private String texto(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Abre TuUbicacion con los datos del formulario.
	 */
	public void registrar(View v) {
		// Only name, email and password are checked here; every other field may be empty.
		if (texto(R.id.nombre).length() == 0 || texto(R.id.email).length() == 0 || texto(R.id.password).length() == 0) {
			Toast.makeText(this, "El nombre, el correo y la contraseña son obligatorios", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent ubicacion = new Intent(Registro.this, TuUbicacion.class);
		// tipo y los datos de la empresa o protectora encontrada (id_empresa, latitud, longitud)
		ubicacion.putExtras(getIntent());
		// TuUbicacion sólo mira si hay protectora_encontrada cuando empresa_encontrada es cierto
		ubicacion.putExtra("empresa_encontrada", getIntent().getBooleanExtra("empresa_encontrada", false)
				|| getIntent().getBooleanExtra("protectora_encontrada", false));
		ubicacion.putExtra("nombre", texto(R.id.nombre));
		ubicacion.putExtra("email", texto(R.id.email));
		ubicacion.putExtra("password", texto(R.id.password));
		ubicacion.putExtra("descripcion", texto(R.id.descripcion));
		if (tipo == 1) {
			// Spinner position 1 maps to "H" and 2 to "M"; any other position sends a null sex.
			int s = ((Spinner) findViewById(R.id.sexo)).getSelectedItemPosition();
			ubicacion.putExtra("raza", texto(R.id.raza));
			ubicacion.putExtra("sexo", s == 1 ? "H" : s == 2 ? "M" : null);
			ubicacion.putExtra("fecha", fecha);
		} else {
			ubicacion.putExtra("telefono", texto(R.id.telefono));
			ubicacion.putExtra("web", texto(R.id.web));
			// If the dialog was never opened, an empty list is sent.
			ubicacion.putIntegerArrayListExtra("servicios", filtros == null ? new ArrayList<Integer>() : filtros.getSelected());
		}
		ubicacion.putExtra("avatarPath", uriImage);
		// La ubicación ya marcada si se vuelve de TuUbicacion con el correo ya registrado
		if (latitud != null) {
			// Forwards the position from an earlier try so TuUbicacion can start from it.
			ubicacion.putExtra("lat", (double) latitud);
			ubicacion.putExtra("lon", (double) longitud);
		}
		startActivityForResult(ubicacion, UBICACION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SeleccionImagen returns the copied file in "foto". It is kept as the avatar and shown
		// right away.
		if (requestCode == SELECCIONAR_FOTO && resultCode == RESULT_OK) {
			uriImage = data.getExtras().getParcelable("foto");
			ImageLoader.getInstance().displayImage(uriImage.toString(), (ImageView) findViewById(R.id.avatar));
		} else if (requestCode == UBICACION && resultCode == RESULT_CANCELED && data != null) {
			// Correo ya registrado: se conservan el formulario y la ubicación
			latitud = data.getDoubleExtra("lat", 0);
			// A missing extra reads as 0. Only a cancelled result that carries data lands here; a
			// plain back press gives null data and keeps the previous values.
			longitud = data.getDoubleExtra("lon", 0);
		}
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()) {
		case Unidogs.FROM_GET_TIPOS_SERVICIOS:
		case Unidogs.FROM_GET_TIPOS_SERVICIOS_PROTECTORAS:
			// On success the services button is enabled; on failure the server message is shown
			// and the button stays as it was.
			if (result.first.isError())
				Toast.makeText(getBaseContext(), result.first.getMensaje(), Toast.LENGTH_SHORT).show();
			else
				findViewById(R.id.servicios).setEnabled(true);
			break;
		}
	}
}
