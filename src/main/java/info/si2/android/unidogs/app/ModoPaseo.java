package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

/**
 * Ajustes del modo paseo ("PreferenciasModoPaseo"): activarlo, de qué avisar y cada cuánto avisar
 * de las alertas. Cada cambio se guarda al momento.
 */
public class ModoPaseo extends Activity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modo_paseo);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "ModoPaseo");
		pref = getApplicationContext().getSharedPreferences("PreferenciasModoPaseo", MODE_PRIVATE);
		// Cada interruptor lleva en su tag la clave que guarda; sólo el modo paseo está apagado por defecto
		ViewGroup opciones = (ViewGroup) findViewById(R.id.opcionesModoPaseo);
		for (int i = 0; i < opciones.getChildCount(); i++) {
			if (opciones.getChildAt(i) instanceof CompoundButton) {
				CompoundButton opcion = (CompoundButton) opciones.getChildAt(i);
				opcion.setChecked(pref.getBoolean((String) opcion.getTag(), !opcion.getTag().equals("modo_paseo")));
				opcion.setOnCheckedChangeListener(this);
			}
		}
		Spinner frecuencia = (Spinner) findViewById(R.id.frecuencia);
		frecuencia.setSelection(pref.getInt("frecuencia", 2));
		frecuencia.setOnItemSelectedListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton opcion, boolean activada) {
		pref.edit().putBoolean((String) opcion.getTag(), activada).commit();
		if (opcion.getTag().equals("modo_paseo"))
			Inicio.setStateSwitchModoPaseo(activada);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		pref.edit().putInt("frecuencia", i).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	public void atras(View v) {
		finish();
	}
}
