/*
 * Form screen that reads five address fields and returns them to the activity that started it, as
 * string extras under the keys direccion, cp, localidad, provincia and pais with RESULT_OK; atras
 * returns RESULT_CANCELED with no data.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class NuevaDireccion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nueva_direccion);
		UnidogsApp application = (UnidogsApp) getApplication();
		application.getTracker(
				UnidogsApp.TrackerName.APP_VIEW, "NuevaDireccion");
	}
	
	public void guardar(View v){
		String direccion = ((EditText)findViewById(R.id.direccion)).getText().toString();
		String cp = ((EditText)findViewById(R.id.cp)).getText().toString();
		String localidad = ((EditText)findViewById(R.id.localidad)).getText().toString();
		String provincia = ((EditText)findViewById(R.id.provincia)).getText().toString();
		String pais = ((EditText)findViewById(R.id.pais)).getText().toString();
		
		// Only cp and provincia are required; if either is empty, a toast is shown and the screen
		// stays open. The other three fields may be empty strings.
		if(!cp.equals("") && !provincia.equals("")){
			
			Intent data = new Intent();
			data.putExtra("direccion", direccion);
			data.putExtra("cp", cp);
			data.putExtra("localidad", localidad);
			data.putExtra("provincia", provincia);
			data.putExtra("pais", pais);
			setResult(RESULT_OK, data);
	
			finish();
		}else{
			Toast.makeText(this, R.string.campos_obligatorios, Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void atras(View v){
		setResult(RESULT_CANCELED);
		finish();
	}

}
