/*
 * Receives push messages and registers the device for them. When started, the service obtains a
 * messaging token in the background and posts it, with the stored user, to a registration
 * endpoint. The static methods turn a message's "default" payload, split on "||", into either an
 * in-app dialog or a status-bar notification. Before that, both paths log every extra to shared
 * preferences and bump a missed-message counter. Both act only when the payload's recipient
 * matches the stored user, except legacy payloads without a recipient, which saveToLog still
 * shows.
 */
package info.si2.android.unidogs.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.DialogoAceptar;
import info.si2.android.unidogs.app.Inicio;
import info.si2.android.unidogs.app.MainActivity;
import info.si2.android.unidogs.app.Perfil;
import info.si2.android.unidogs.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MessageReceivingService extends Service {

    /**
     * Stored user name, read in onStartCommand and sent along with the token.
     */
    String usuario;

    /**
     * Preferences handle reassigned by onStartCommand, sendToApp and saveToLog; it is static so
     * the static helpers can reach it.
     */
    public static SharedPreferences savedValues;

	/**
	 * Set in onStartCommand before register runs; register reads it on a background thread.
	 */
	private GoogleCloudMessaging gcm;

    private String project_number;

    /**
     * Delivers a message while the app is open. If Inicio reports being in the background, it only
     * restarts Inicio with the raw extras and does nothing more. Otherwise it parses the payload:
     * a leading token containing "@" is the recipient, the next token selects the action, and the
     * two after that are the title and the text.
     */
    public static void sendToApp(Bundle extras,Context context){
        boolean isInternAction = false;
        if(Inicio.inBackground){
            isInternAction = true;
            Intent intentApp = new Intent(context,Inicio.class);
            intentApp.putExtras(extras);
            context.startActivity(intentApp);
        }
        if(!isInternAction){
            String preferences = context.getString(R.string.preferences);
            savedValues = context.getSharedPreferences(preferences,Context.MODE_PRIVATE);
            ArrayList<String> datos = getArrayDataFromPush(extras,context,savedValues);
            String usuarioAux = "null";
            String usuario = savedValues.getString("user", null);
            if(!datos.isEmpty()) {
                if (datos.get(0).contains("@")) {
                    usuarioAux = datos.get(0);
                    datos.remove(0);
                }
            }
            // Without a recipient, with one that differs from the stored user, or without the title
            // and text fields every branch reads, the message is dropped here.
            if(datos.size()>2 && !usuarioAux.equals("null") && usuarioAux.equals(usuario)){
                // For "app" and "entidad", a fifth field longer than ten characters becomes "0"
                // and the fourth field is blanked before the dialog opens. Example: [app, T, B, x,
                // 12345678901] becomes [app, T, B, "", 0], because the last field has eleven
                // characters.
                if(datos.get(0).equals("app") || datos.get(0).equals("entidad")){
                    if(datos.size()>4) {
                        if (datos.get(4).length() > 10) {
                            datos.set(4, "0");
                            datos.set(3,"");
                        }
                    }
                    if(datos.size()>2) {
                        // Uses the fragment manager held statically on Inicio.
                        DialogoAceptar dialogo = DialogoAceptar.newInstance(3, datos, "Notificación recibida");
                        dialogo.show(Inicio.fm, "Diálogo aceptar");
                    }
                }else if(datos.get(0).equals("perfil")||datos.get(0).equals("Perfil")){
                    // Profile pushes post a notification that leads to the user's own profile,
                    // built from the logged-in user's id and type.
                    Intent perfil = new Intent(context, Perfil.class);
                    perfil.putExtra("id", Unidogs.misDatos().getId());
                    perfil.putExtra("tipo", Unidogs.misDatos().getTipoUsuario());
                    postNotificationActivity(perfil, context, datos.get(1), datos.get(2));
                }else{
                    if(datos.get(0).equals("mapa")){
                        // Map pushes show a dialog titled with the message title and given the
                        // whole token list.
                        DialogoAceptar dialogo = DialogoAceptar.newInstance(-1, datos, datos.get(1));
                        dialogo.show(Inicio.fm, "Diálogo aceptar");
                    }else {
                        // Any other action posts a notification that opens Inicio's wall with the
                        // token list attached.
                        Intent intentApp = new Intent(context, Inicio.class);
                        intentApp.putExtra("muro", true);
                        intentApp.putExtra("array", datos);
                        postNotification(intentApp, context, datos.get(1), datos.get(2));
                    }
                }
            }
        }
    }

    /**
     * Turns a message received while the app is in the background into a notification. A first
     * token containing "@" marks the new format. A new-format message is shown only if the
     * recipient matches the stored user and the title and text are present at indices 1 and 2.
     * Legacy payloads skip the recipient check and take the text from index 1 and the title from
     * index 2.
     */
    protected static void saveToLog(Bundle extras,Context context){

        String preferences = context.getString(R.string.preferences);
        savedValues = context.getSharedPreferences(preferences,Context.MODE_PRIVATE);
        boolean newVersion = false;

        ArrayList<String> datos = getArrayDataFromPush(extras,context,savedValues);
        String usuarioAux = "null";
        String usuario = savedValues.getString("user", null);
        if(!datos.isEmpty()) {
            if (datos.get(0).contains("@")) {
                usuarioAux = datos.get(0);
                datos.remove(0);
                newVersion = true;
            }
        }
        if(newVersion){
            if(!usuarioAux.equals("null") && usuarioAux.equals(usuario)) {
                if (datos.size() > 2) {
                    if(datos.get(0).equals("Perfil")||datos.get(0).equals("perfil")){
                        // If reading the current user's data throws, or returns a null id or type,
                        // the notification opens MainActivity instead of Inicio, carrying the same
                        // flag.
                        Integer id = null;
                        String uTipo=null;
                        try {
                            id = Unidogs.misDatos().getId();
                            uTipo = Unidogs.misDatos().getTipoUsuario();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(id!=null && uTipo != null){
                            Intent intent = new Intent(context, Inicio.class);
                            intent.putExtra("fromPushToProfile",true);
                            postNotificationActivity(intent, context, datos.get(1), datos.get(2));
                        }else{
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("fromPushToProfile",true);
                            postNotificationActivity(intent, context, datos.get(1), datos.get(2));
                        }
                    }else if(datos.get(0).equals("Entidad")||datos.get(0).equals("entidad")){
                        Integer id = null;
                        String uTipo=null;
                        try {
                            id = Unidogs.misDatos().getId();
                            uTipo = Unidogs.misDatos().getTipoUsuario();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(id!=null && uTipo != null){
                            Intent intent = new Intent(context, Inicio.class);
                            intent.putExtra("fromPushToEntity",true);
                            intent.putStringArrayListExtra("datos",datos);
                            postNotificationActivity(intent, context, datos.get(1), datos.get(2));
                        }else{
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("fromPushToEntity",true);
                            intent.putStringArrayListExtra("datos", datos);
                            postNotificationActivity(intent, context, datos.get(1), datos.get(2));
                        }
                    }else{
                        // Any other new-format action opens Inicio with no extras.
                        Intent intent = new Intent(context, Inicio.class);
                        postNotification(intent, context, datos.get(1), datos.get(2));
                    }
                }
            }
        }else{
            // Legacy format: there is no recipient check, and title and text swap places compared
            // with the new format, so [perfil, B, T] gives the notification the title T.
            if (datos.size() > 2) {
                if(datos.get(0).equals("Perfil")||datos.get(0).equals("perfil")){
                    Integer id = null;
                    String uTipo=null;
                    try {
                        id = Unidogs.misDatos().getId();
                        uTipo = Unidogs.misDatos().getTipoUsuario();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(id!=null && uTipo != null){
                        Intent intent = new Intent(context, Inicio.class);
                        intent.putExtra("fromPushToProfile",true);
                        postNotificationActivity(intent, context, datos.get(2), datos.get(1));
                    }else{
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("fromPushToProfile",true);
                        postNotificationActivity(intent, context, datos.get(2), datos.get(1));
                    }
                }else{
                    Intent intent = new Intent(context, Inicio.class);
                    postNotification(intent, context, datos.get(2), datos.get(1));
                }
            }
        }
    }

    /**
     * Logs every extra as "key=value" under MessageLine0, MessageLine1 and so on, in keySet order.
     * It then stores how many lines were written and increments the missed-message counter, even
     * if the message is never shown. Only the "default" extra is parsed: "perfil||T||B" yields
     * [perfil, T, B], and without that extra the list is empty. Lines left over from a longer
     * earlier message stay stored beyond the new count.
     */
    private static ArrayList<String> getArrayDataFromPush(Bundle extras,Context context, SharedPreferences preferences){

        ArrayList<String> datos = new ArrayList<String>();

        SharedPreferences.Editor editor = preferences.edit();

        String numOfMissedMessages = context.getString(R.string.num_of_missed_messages);

        int linesOfMessageCount = 0;

        for (String key : extras.keySet()){

            String line = String.format("%s=%s", key, extras.getString(key));
            editor.putString("MessageLine" + linesOfMessageCount, line);
            if (key.equals("default")) {
                // split takes a regex, so the pipes are escaped to match the literal two-character
                // separator.
                String [] aux = extras.getString(key).split("\\|\\|");
                Collections.addAll(datos, aux);
            }
            linesOfMessageCount++;

        }

        editor.putInt(context.getString(R.string.lines_of_message_count), linesOfMessageCount);
        editor.putInt(numOfMissedMessages,(preferences.getInt(numOfMissedMessages,0) + 1));
        // apply writes to disk asynchronously, but the edits are visible in this preferences
        // object at once.
        editor.apply();

        return datos;

    }

    /**
     * Posts a notification that opens intentAction with FLAG_ACTIVITY_CLEAR_TOP added, so any
     * activities above an existing instance of the target are closed. Request code 0,
     * FLAG_UPDATE_CURRENT and a fixed notification id together mean each new notification replaces
     * the previous one, including its pending intent's extras.
     */
    protected static void postNotification(Intent intentAction,Context context,String title, String texto){

        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),PendingIntent.FLAG_UPDATE_CURRENT);

        Notification not = new NotificationCompat.Builder(context)
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_stat_icon_notifica_raw)
                .setLights(Color.parseColor("#307EBE"),300,1000)
                .setContentTitle(title)
                .setContentText(texto)
                .setContentIntent(mContentIntent)
                .setSound(ring)
                .setAutoCancel(true)
                .build();

        mNotificationManager.notify(R.string.notification_number, not);
    }

    /**
     * Same as postNotification, but the intent's flags are left as given.
     */
    protected static void postNotificationActivity(Intent intentAction,Context context,String title, String texto){

        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, intentAction,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification not = new NotificationCompat.Builder(context)
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_stat_icon_notifica_raw)
                .setLights(Color.parseColor("#307EBE"),300,1000)
                .setContentTitle(title)
                .setContentText(texto)
                .setContentIntent(mContentIntent)
                .setSound(ring)
                .setAutoCancel(true)
                .build();

        mNotificationManager.notify(R.string.notification_number, not);

    }

	/**
	 * Requests a token off the main thread because the call blocks on the network. It relies on
	 * gcm and project_number being set in onStartCommand. A failed request is only logged, and the
	 * task's result is ignored.
	 */
	private void register(){
		
		new AsyncTask<Object,Object,Object>(){
			
     		@Override
     		protected Object doInBackground(Object... params) {

				 try {
					 String token = gcm.register(project_number);

					 enviarDatos(token, usuario);
				} catch (IOException e) {

					Log.i("Registration Error", e.getMessage());
				}

				
				return true;
			}
		}.execute(null,null,null);
	}

    /**
     * Posts the token and the usuario field as a form to the URL in the unidogs.push.url system
     * property, falling back to a built-in default. The response body is read to the end before
     * the connection manager shuts down. Any exception is logged as a warning and the post is not
     * retried.
     */
    public void enviarDatos(String token,String user){

        try
        {
            HttpClient mClient = new DefaultHttpClient();
            StringBuilder sb = new StringBuilder(System.getProperty("unidogs.push.url", "http://admin.push-backend.example/gestion/notificaciones/regtoken.php"));
            HttpPost mpost = new HttpPost(sb.toString());
            List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>(2);
            nameValuepairs.add(new BasicNameValuePair("token",token));
            nameValuepairs.add(new BasicNameValuePair("user",usuario));
            mpost.setEntity(new UrlEncodedFormEntity(nameValuepairs));
            HttpResponse responce = mClient.execute(mpost);
            HttpEntity entity = responce.getEntity();
            BufferedReader buf = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuilder sb1 = new StringBuilder();
            String line;

            while ((line = buf.readLine()) != null) {
                sb1.append(line + "\r\n");
            }
            buf.close();
            mClient.getConnectionManager().shutdown();
        }
            catch(Exception e)
        {
            Log.w("Error",e.toString());
        }

    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		String preferences = getString(R.string.preferences);
        savedValues = getApplicationContext().getSharedPreferences(preferences, Context.MODE_PRIVATE);
		project_number = getString(R.string.project_number);
		gcm = GoogleCloudMessaging.getInstance(this);

		usuario = savedValues.getString("user", null);

		register();

        SharedPreferences.Editor editor = savedValues.edit();

		editor.putBoolean(getString(R.string.first_launch), false);

		editor.commit();
		return super.onStartCommand(intent,flags,startId);
		
	}	

}
