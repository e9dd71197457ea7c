package info.si2.android.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pide una imagen al selector del sistema, la copia a un fichero de la caché de la aplicación y
 * la devuelve en "foto" como Uri file:; si se cancela devuelve RESULT_CANCELED.
 */
public class SeleccionImagen extends Activity {

	private static final int SELECTOR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent selector = new Intent(Intent.ACTION_GET_CONTENT);
			selector.setType("image/*");
			startActivityForResult(selector, SELECTOR);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(RESULT_CANCELED);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Un nombre nuevo cada vez, para que ImageLoader no muestre la anterior
			File foto = new File(getCacheDir(), "foto-" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(foto);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("foto", Uri.fromFile(foto)));
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "No se ha podido leer la imagen", Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}
}
