/*
 * Decides at startup between an automatic sign-in and the welcome options. With a stored user and
 * password it hides the options, shows progress and logs in; the reply, in onUnidogsRequestResult,
 * either opens Inicio with this screen's extras or restores the options. Without stored
 * credentials it only fetches the start tutorial, and that reply shows the tutorial button when a
 * URL came back.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.utils.MessageReceivingService;

import java.util.ArrayList;

/**
 * Pantalla de arranque: con usuario y contraseña guardados inicia sesión y abre Inicio con los
 * extras recibidos (modo paseo, pestaña, push); si no, ofrece iniciar sesión o registrarse.
 */
public class MainActivity extends Activity implements OnUnidogsResult {
	/**
	 * Re-fetched in onResume; login and tutorial replies come back through onUnidogsRequestResult.
	 */
	Unidogs unidogs = Unidogs.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "MainActivity");

		SharedPreferences pref = getApplicationContext().getSharedPreferences("Preferencias", MODE_PRIVATE);
		String usuario = pref.getString("user", null);
		String password = pref.getString("pass", null);
		// Both values must be stored; if either is missing the user chooses an option manually.
		if (usuario != null && password != null) {
			findViewById(R.id.opciones).setVisibility(View.GONE);
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			unidogs.login(usuario, password);
		} else {
			//Tutoriales de inicio y de los registros
			unidogs.getTutoInicio();
		}
	}

	@Override
	protected void onResume() {
		unidogs = Unidogs.getInstance(this);
		super.onResume();
	}

	public void login(View v) {
		startActivity(new Intent(MainActivity.this, Login.class));
		// Login vuelve aquí abriendo una MainActivity nueva
		finish();
	}

	public void registroPerro(View v) {
		Intent registro = new Intent(MainActivity.this, Registro.class);
		// Registro is opened with tipo 1; the company and shelter sign-ups have their own screens.
		registro.putExtra("tipo", 1);
		startActivity(registro);
	}

	public void registroEmpresa(View v) {
		startActivity(new Intent(MainActivity.this, RegistroEmpresa.class));
	}

	public void registroProtectora(View v) {
		startActivity(new Intent(MainActivity.this, RegistroProtectora.class));
	}

	public void tutorial(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Unidogs.inicioTutorial.contains("http://") || Unidogs.inicioTutorial.contains("https://") ? Unidogs.inicioTutorial
				: "http://" + Unidogs.inicioTutorial));
		startActivity(i);
	}

	@Override
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()) {
		//Login con los datos guardados
		case Unidogs.FROM_LOGIN:
			// A failed stored login falls back to the manual options and loads the tutorial, as
			// the no-credentials path does.
			if (result.first.isError()) {
				Toast.makeText(getBaseContext(), result.first.getMensaje(), Toast.LENGTH_SHORT).show();
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				findViewById(R.id.opciones).setVisibility(View.VISIBLE);
				unidogs.getTutoInicio();
			} else {
				startService(new Intent(this, MessageReceivingService.class));
				Intent inicio = new Intent(getBaseContext(), Inicio.class);
				// Copies the extras this activity was started with onto the Inicio intent.
				inicio.putExtras(getIntent());
				startActivity(inicio);
				finish();
			}
			break;
		case Unidogs.FROM_TUTO_INICIO:
			// The button shows only after a successful reply with a non-empty tutorial URL.
			if (!result.first.isError() && !Unidogs.inicioTutorial.equals(""))
				findViewById(R.id.tuto).setVisibility(View.VISIBLE);
			break;
		}
	}
}
