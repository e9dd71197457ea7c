/*
 * Handles incoming push broadcasts and forwards them only when both a user and a password are
 * stored. When Inicio.inBackground is false the message goes to sendToApp; otherwise it goes to
 * saveToLog, which posts a notification.
 */
package info.si2.android.unidogs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import info.si2.android.unidogs.app.Inicio;
import info.si2.android.unidogs.app.R;

public class  ExternalReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent is ignored.
        if(intent!=null){
            String preferences = context.getString(R.string.preferences);
            SharedPreferences pref = context.getSharedPreferences(preferences,Context.MODE_PRIVATE);
            String user = pref.getString("user",null);
            String pass = pref.getString("pass",null);
            Bundle extras = intent.getExtras();
            // Both branches need stored credentials; without them the message is dropped before it
            // is parsed or counted.
            if(!Inicio.inBackground) {
                if (user != null && pass != null) {
                    MessageReceivingService.sendToApp(extras, context);
                }
            }else{
                if (user != null && pass != null) {
                    MessageReceivingService.saveToLog(extras, context);
                }
            }
        }
    }

}
