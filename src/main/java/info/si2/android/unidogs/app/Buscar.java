/*
 * Searches users by the text in the search box, started by the keyboard search action or by
 * buscarUsuarios(View). Unidogs answers through onUnidogsRequestResult, which fills the list with
 * a UsuariosAdapter or shows the error message as a toast. Tapping a user opens DetalleEvento for
 * a result; when that returns OK, its lat and lon are passed back to this screen's caller and the
 * screen closes. onResume sends the user to MainActivity if there is no current user.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;

import java.util.ArrayList;

public class Buscar extends Activity implements OnUnidogsResult, AdapterView.OnItemClickListener {

	private ArrayList<Usuario> usuarios; 
	private ListView list;
    private static final int PERFIL_USUARIO = 100;
	/**
	 * Taken at construction with this activity and fetched again in onResume.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscar);

		// iniciar contador para Analytics
		((UnidogsApp) getApplication())
				.getTracker(UnidogsApp.TrackerName.APP_VIEW, "Buscar");

		// mostrar boton tutorial si aplica
		if (!unidogs.misDatos().getParametros().getBuscarTutorial()
				.equals("")) {
			// The tutorial button stays hidden unless the parameters hold a non-empty tutorial
			// address.
			Button tuto = (Button) findViewById(R.id.tuto);
			tuto.setVisibility(View.VISIBLE);
		}

		EditText editar = (EditText) findViewById(R.id.editTextBuscar);
		editar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a query; returning false leaves other actions to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					buscarUsuarios((EditText) findViewById(R.id.editTextBuscar));
					return true;
				}
				return false;
			}
		});
	}

	public void tutorial(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);

		String uri = unidogs.misDatos().getParametros()
				.getBuscarTutorial().contains("http://") || unidogs.misDatos().getParametros()
				.getBuscarTutorial().contains("https://") ? unidogs
				.misDatos().getParametros().getBuscarTutorial()
				: "http://"
						+ unidogs.misDatos().getParametros()
								.getBuscarTutorial();

		i.setData(Uri.parse(uri));
		startActivity(i);
	}

	public void atras(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);

		try {
			// Only a check for the current user: a NullPointerException here sends the user to
			// MainActivity, clearing the activities above it, and closes this screen.
			unidogs.misDatos().getId();
		} catch (NullPointerException n) { // no hay usuario
			Intent main = new Intent(getBaseContext(), MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(main);
			finish();
		}

		super.onResume();
	}

	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()) {
		case Unidogs.FROM_BUSCAR_USUARIOS:
			// On error the message is shown and the list keeps what it had.
			if(result.first.isError()){
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				break;
			} else {

				usuarios = (ArrayList<Usuario>) result.second;
				list = (ListView) findViewById(R.id.list);
				UsuariosAdapter adapter = new UsuariosAdapter(this,usuarios);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
	
				// An empty result gets a toast near the top, 250 px down, and the keyboard stays
				// open; otherwise the keyboard is hidden so the list shows.
				if (usuarios.size() == 0) {
					Toast t = Toast.makeText(this, "Sin resultados", Toast.LENGTH_LONG);
					t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 250);
					t.show();
				}
				else {
					InputMethodManager inputManager = (InputMethodManager) 
			        getSystemService(Context.INPUT_METHOD_SERVICE); 

					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					    InputMethodManager.HIDE_NOT_ALWAYS);
				}

				break;
			}
		}

	}

	public void buscarUsuarios(View v) {

		// Caja de texto de introducir la busqueda
		String cadena = ((EditText) findViewById(R.id.editTextBuscar))
				.getText().toString();
		unidogs.buscarUsuarios(cadena);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent entidad;
		entidad = new Intent(this, DetalleEvento.class);
		// Positions map straight into usuarios, the list behind the adapter set by the last
		// result.
		entidad.putExtra("id", usuarios.get(position).getId());
		entidad.putExtra("tipo", "user");
		startActivityForResult(entidad, PERFIL_USUARIO);					

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PERFIL_USUARIO) {
			if (resultCode == Activity.RESULT_OK) {
				// getDouble gives 0.0 for a missing key.
				Double lat = data.getExtras().getDouble("lat");
				Double lon = data.getExtras().getDouble("lon");
				data.getExtras().getInt("contenido",0);
				
				Intent posicion = new Intent();
				posicion.putExtra("lat", lat);
				posicion.putExtra("lon", lon);
				// The caller always gets contenido 0; the value read above is not passed on.
				posicion.putExtra("contenido", 0);
				
				setResult(Activity.RESULT_OK,posicion);
				finish();
			}
		}
	}

}
