package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;
import info.si2.android.unidogs.utils.MessageReceivingService;

import java.util.ArrayList;

public class Login extends Activity implements OnUnidogsResult{
	Unidogs unidogs = Unidogs.getInstance(this);
	private String usuario;
	private String password;
	private ProgressDialogFragment dialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((UnidogsApp) getApplication()).getTracker(UnidogsApp.TrackerName.APP_VIEW, "Login");
	}
	
	public void login(View v){
		//Cerramos el teclado
			InputMethodManager imm = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( getWindow().getCurrentFocus().getWindowToken(), 0);
		//Obtenemos campos
		
		EditText nombre = (EditText)findViewById(R.id.nombre);
		EditText pass = (EditText)findViewById(R.id.password);
		int nNombre = nombre.getText().length();
		int nPass = pass.getText().length();
		
		usuario = nombre.getText().toString();
		password = pass.getText().toString();
		
		// Comprobamos que los campos tienen algún valor
		if(!(nNombre == 0 || nPass == 0)){
			
			//Lanzar barra de progreso iniciar sesión
			dialog = ProgressDialogFragment.newInstance();
			dialog.show(getFragmentManager(), "Iniciando sesión");
			//Iniciamos sesión
			
			unidogs.login(usuario, password);
			
		}else{
			Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	public void atras(View v){
		Intent inicio = new Intent(Login.this, MainActivity.class);
		startActivity(inicio);
		finish();
	}
	
	/**
	 * Recibir el resultado de la peticion login
	 */
	public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
		switch (result.first.getResultFrom()){
		
		//Login
		case Unidogs.FROM_LOGIN:
			//si ha habido un error
			if(result.first.isError()){
				//Mensaje de error
				String msg = result.first.getMensaje();
				//Correo no confirmado
				if(result.first.getCodigoError() == 3){
					dialogoReenviarCorreo(msg).show();
				}
				else{
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
							.show();
				}
				dialog.dismiss();
			}
			//si el resultado no ha sido erroneo
			else{
				//Obtenemos desde el resultado el id del usuario (cuando es correcto debería existir UNO sólo)
				storeUserPass(result.second);
				//Guardamos datos modo paseo
				storeModoPaseoPreferences();

				// Activamos el servicio MessageReceivingService
				startService(new Intent(this, MessageReceivingService.class));
				
				//Quitamos la barra de progreso
				if(dialog != null)
					dialog.dismiss();
				//Abrimos inicio
				Intent inicio = new Intent(getBaseContext(), Inicio.class);
				startActivity(inicio);
				finish();
			}
			break;
		}
			
	}
	
	//Guardamos el usuario y la contraseña en preferencias
	private void storeUserPass(ArrayList<Usuario> result){
		// Saving the user data to preferences
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Preferencias",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user", usuario);
        // Store password in shared preferences
        editor.putString("pass", password);
        //Store id in shared preferences
        if(result.size() > 0)
        editor.putInt("id", result.get(0).getId());
        editor.commit();

	}
	/**
	 * Guardar preferencias modo paseo
	 */
	private void storeModoPaseoPreferences() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("PreferenciasModoPaseo", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		//Por defecto el modo paseo está desactivado
		editor.putBoolean("modo_paseo", false);
		//Por defecto la opcion de notificaciones está activada
		editor.putBoolean("alertas", true);
		editor.putBoolean("novedades", true);
		editor.putBoolean("eventos", true);
		editor.putBoolean("profesionales", true);
		editor.putBoolean("protectoras", true);
		//Por defecto la frecuencia de notificaciones para las alertas es diaria
		editor.putInt("frecuencia", 2);
		editor.commit();
		
	}
	
	
	/**
	 * Crear un atributo estático para el progress dialog
	 *
	 */
	public static class ProgressDialogFragment extends DialogFragment {
		static ProgressDialogFragment frag;
		public static ProgressDialogFragment newInstance() {
			frag = new ProgressDialogFragment();
			return frag;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(R.string.iniciando_sesion));
			dialog.setIndeterminate(true);
			setCancelable(false);
			return dialog;
		}
	}
	
	/**
	 * Abrir actividad de recuperar la contraseña
	 * @param v
	 */
	public void passwordOlvidado(View v){
			Intent recuperar = new Intent(Login.this, PasswordOlvidado.class);
			startActivity(recuperar);
	}
	
	public void onBackPressed(){
		atras(null);
		super.onBackPressed();
	}
	
	/**
	 * Mostrar cuadro de diálogo error al iniciar sesión
	 * @param textoCuerpo
	 * @return
	 */
	public AlertDialog.Builder dialogoReenviarCorreo(String textoCuerpo){
		AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
		dialogo.setMessage(textoCuerpo);
		dialogo.setPositiveButton(getResources().getString(R.string.dialogo_reenviar_correo), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent recuperar = new Intent(Login.this, PasswordOlvidado.class);
				startActivity(recuperar);
			}
		});
		return dialogo;
	}
	

}
