package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Pide el correo y abre la página de restaurar la contraseña (la misma que EditarPerfil).
 */
public class PasswordOlvidado extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_olvidado);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "PasswordOlvidado");
	}

	public void restaurarPassword(View v) {
		String email = ((EditText) findViewById(R.id.email)).getText().toString();
		if (email.length() == 0) {
			Toast.makeText(this, "Escribe tu correo", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(direccion(email)));
			startActivity(i);
			finish();
		}
	}

	// La página de restaurar la contraseña de un correo, también la de EditarPerfil (el ajuste unidogs.recuperar.url la cambia)
	static String direccion(String email) {
		return System.getProperty("unidogs.recuperar.url", "http://app.mascotas.example/App/recoverpss.php") + "?email=" + email;
	}

	public void atras(View v) {
		finish();
	}
}
