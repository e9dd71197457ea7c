/*
 * Wearable listener service that takes data items from the phone and dispatches them by URI path.
 * MapPetition items carry five map images and entity lists, which it decodes and passes to
 * MapaPager.setData. isModoPaseo items update the walk-mode state. Any other item becomes a
 * multi-page wear notification with an action that opens MainActivity. Its own GoogleApiClient
 * stays connected while the service lives so loadBitmapFromAsset can fetch asset contents. It also
 * holds the static timeout flag and the 15-second timer that MapaPager restarts on each resume.
 */
package info.si2.android.unidogs.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to DataItems from the connected node.
 */

public class NotificationUpdateService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used both as the notification id and as the PendingIntent request code, and incremented
     * after each post. It restarts at 0 when the service is recreated, so a new notification can
     * reuse an older id.
     */
    private int nNotificaciones = 0;
    /**
     * Matched with contains, so any URI holding this text counts as a walk-mode item.
     */
    private static final String ESTADO_MODO_PASEO = "/isModoPaseo";
    public static boolean sesionIniciada; //true si el usuario ha iniciado sesión en unidogs
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static so MapaPager and the static timer can read and set it without a service instance.
     */
    private static boolean isTimeOut;

    public void onCreate() {

        super.onCreate();

        // Connects asynchronously; loadBitmapFromAsset blocks until the connection is ready.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // The event type only selects the log line; deleted items then go through the same path
        // dispatch as changed ones.
        for (DataEvent event: dataEvents) {

            if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.d("TAG", "DataItem deleted: " + event.getDataItem().getUri());
            } else if (event.getType() == DataEvent.TYPE_CHANGED) {
                Log.d("TAG", "DataItem changed: " + event.getDataItem().getUri());
            }

            //Datos recibidos.
            final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());

            // Paths are matched by substring in this order, and anything matching neither path
            // becomes a notification.
            if(event.getDataItem().getUri().toString().contains("/MapPetition")) {
                // Writes the public static field; the walk-mode branch below declares a local of
                // the same name, so that branch never updates this field.
                sesionIniciada = dataMapItem.getDataMap().getBoolean("sesionIniciada");
                if(sesionIniciada) {
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();

                    Asset assetAlerts = dataMapItem.getDataMap().getAsset("assetAlerts");
                    Asset assetNews = dataMapItem.getDataMap().getAsset("assetNews");
                    Asset assetEvents = dataMapItem.getDataMap().getAsset("assetEvents");
                    Asset assetServices = dataMapItem.getDataMap().getAsset("assetServices");
                    Asset assetUbications = dataMapItem.getDataMap().getAsset("assetUbications");

                    ArrayList<String> tipos = dataMapItem.getDataMap().getStringArrayList("tipos");
                    ArrayList<String> nombres = dataMapItem.getDataMap().getStringArrayList("nombres");
                    ArrayList<String> descripciones = dataMapItem.getDataMap().getStringArrayList("descripciones");

                    final Bitmap bitmapAlerts = loadBitmapFromAsset(assetAlerts);
                    final Bitmap bitmapNews = loadBitmapFromAsset(assetNews);
                    final Bitmap bitmapEvents = loadBitmapFromAsset(assetEvents);
                    final Bitmap bitmapServices = loadBitmapFromAsset(assetServices);
                    final Bitmap bitmapUbications = loadBitmapFromAsset(assetUbications);
                    // Insertion order sets the pager columns: alerts at column 1, then news,
                    // events, services and locations at columns 2 to 5.
                    bitmaps.add(bitmapAlerts);
                    bitmaps.add(bitmapNews);
                    bitmaps.add(bitmapEvents);
                    bitmaps.add(bitmapServices);
                    bitmaps.add(bitmapUbications);

                    //Actualizamos el pager
                    MapaPager.setData(bitmaps, tipos, nombres, descripciones);
                }else{
                    // Nothing reaches the pager, which keeps its placeholders until the timeout
                    // refreshes it.
                    Toast.makeText(getApplicationContext(), "Inicia sesión en Unidogs", Toast.LENGTH_SHORT).show();
                }

            //Si se trata de una acción de modoPaseo.
            }else if(event.getDataItem().getUri().toString().contains(ESTADO_MODO_PASEO)) {
                // This local hides the static sesionIniciada field, so the static keeps its last
                // MapPetition value.
                final boolean sesionIniciada = dataMapItem.getDataMap().getBoolean("sesionIniciada");
                if(sesionIniciada) {
                    final boolean isModoPaseo = dataMapItem.getDataMap().getBoolean("isModoPaseo");

                    MapaPager.setEstadoModoPaseo(isModoPaseo);
                }else{
                    Toast.makeText(getApplicationContext(), "Inicia sesión en Unidogs", Toast.LENGTH_SHORT).show();
                }
            }else {

                //Se obtienen los datos para ver cómo se va a mostrar la notificacion
                final String tipoNoti = dataMapItem.getDataMap().getString("Tipo");
                // The notification's fields come from the "Tipo", "Titulo", "Descripcion" and
                // "IdAccion" keys of the item's data map.
                final String titulo = dataMapItem.getDataMap().getString("Titulo");
                final String descripcion = dataMapItem.getDataMap().getString("Descripcion");
                final int idAccion = dataMapItem.getDataMap().getInt("IdAccion");

                // Load the images for the notification background and pages
                final Asset perfilAsset = dataMapItem.getDataMap().getAsset("perfil");
                final Asset mapa1Asset = dataMapItem.getDataMap().getAsset("mapa1");
                final Asset mapa2Asset = dataMapItem.getDataMap().getAsset("mapa2");

                // Each call may block for up to 10 s on the connection and then on the asset's
                // file descriptor, once per image, on the thread running onDataChanged.
                final Bitmap perfil = loadBitmapFromAsset(perfilAsset);
                final Bitmap mapa1 = loadBitmapFromAsset(mapa1Asset);
                final Bitmap mapa2 = loadBitmapFromAsset(mapa2Asset);

                //Construimos la notificación.
                postNotification(perfil, mapa1, mapa2, tipoNoti, titulo, descripcion, idAccion);
            }
        }
    }

    /**
     * Builds one notification whose action opens MainActivity, with perfil as the wear background
     * and three extra pages: a text page, then two pages that show only the mapa1 and mapa2
     * images.
     */
    private void postNotification(Bitmap perfil, Bitmap mapa1, Bitmap mapa2, String tipoNoti,
                                  String titulo, String descripcion, int idAccion){
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        // A different request code per notification keeps each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not replace an earlier notification's extras.
        Intent viewIntent = new Intent(this, MainActivity.class);
        viewIntent.putExtra("idNotificacion", nNotificaciones);
        viewIntent.putExtra("fromModoPaseo", true);
        viewIntent.putExtra("idAccionModoPaseo", idAccion);
        // The type is translated to the key traducirTipo returns, for example "Evento" to
        // "events".
        viewIntent.putExtra("tipoModoPaseo", traducirTipo(tipoNoti));

        // Definimos el objeto que tendrá trabajará cuando se lanze la acción asociada a la notificación.
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(this, nNotificaciones, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Construimos la primera página de la notificación con más información.
        NotificationCompat.BigTextStyle extraPageStyle =
                (new NotificationCompat.BigTextStyle());
        // Body text is the title, a newline and the description; titulo "A" with descripcion "B"
        // gives "A\nB", and a null part is printed as "null".
        extraPageStyle.setBigContentTitle(tipoNoti) //Título
                .bigText("" + titulo + "\n" + descripcion); //Texto
        Notification extraPageNotification = new NotificationCompat.Builder(this)
                .setStyle(extraPageStyle)
                .build();

        //Construimos las otras dos notificaciones para que contengan cada una imágenes.
        Notification notMapa1 = new NotificationCompat.Builder(this).extend(new NotificationCompat.WearableExtender()
                .setHintShowBackgroundOnly(true))
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(mapa1))
                        .build();

        Notification notMapa2 = new NotificationCompat.Builder(this).extend(new NotificationCompat.WearableExtender()
                .setHintShowBackgroundOnly(true))
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(mapa2))
                .build();

        //Todas las notificaciones se unen en una.
        final List<Notification> pages = new ArrayList<Notification>(){{
            // Anonymous ArrayList subclass filled in its initializer; the add order is the order
            // in which the pages appear after the text page.
            add(extraPageNotification);
            add(notMapa1);
            add(notMapa2);
        }};

        // Builder que coordina todas las notificaciones de las distintas páginas juntas
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .addAction(R.drawable.ic_action_open, "Abrir en Unidogs", viewPendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(tipoNoti+" cerca")
                .setContentText(titulo)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .extend((new NotificationCompat.WearableExtender()
                                .setBackground(perfil)
                                .addPages(pages))
                );

        // Build the notification and issue it with notification manager.
        notificationManager.notify(nNotificaciones, notification.build());
        // Incremented only after notify, so the id just used goes to this notification.
        nNotificaciones++;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Extracts {@link android.graphics.Bitmap} data from the
     * {@link com.google.android.gms.wearable.Asset}
     */
    public Bitmap loadBitmapFromAsset(Asset asset) {
        // A missing asset throws, and the exception leaves onDataChanged and stops the processing
        // of the remaining events.
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // Waits up to 10000 ms for the client; if it fails to connect the method returns null, and
        // the caller stores a null bitmap.
        ConnectionResult result =
                mGoogleApiClient.blockingConnect(10000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();

        // A null stream means the asset could not be resolved, and null is returned instead of a
        // bitmap.
        if (assetInputStream == null) {
            Log.w("CREATE_ASSET", "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap, then close the stream and its file descriptor
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        try {
            assetInputStream.close();
        } catch (IOException e) {
            // the bitmap is already decoded
        }
        return bitmap;
    }

    /**
     * Maps the Spanish type label to the key sent to MainActivity; "Protectora" gives "shelter",
     * and any label not listed gives "action_default_from_wear". A null label makes the switch
     * throw NullPointerException.
     */
    public String traducirTipo (String in){
        String retorno;
        switch(in){
            case "Alerta":
                retorno = "alerts";
                break;
            case "Novedad":
                retorno = "news";
                break;
            case "Evento":
                retorno = "events";
                break;
            case "Profesional":
                retorno = "services";
                break;
            case "Protectora":
                retorno = "shelter";
                break;
            default:
                retorno = "action_default_from_wear";
        }
        return retorno;
    }

    /**
     * Arranca un temporizador de 15 segundos que al terminar cambia la variable isTimeOut a true
     * y notifica a la vista
     */
    public static void initTimeOutMapPetition(){
        // new Handler() binds to the calling thread's Looper; MapaPager.onResume calls this on the
        // main thread, so the runnable runs there. Earlier timers are not cancelled: resuming at 0
        // s and again at 10 s sets the flag at 15 s, only 5 s after the second resume.
        Handler handleTimeOut = new Handler();

        final Runnable actualizadorTexto = new Runnable()
        {
            public void run()
            {
                isTimeOut = true;
                // The refresh lets updatePagerAdapter pass isTimeOut = true to the pages it
                // rebuilds.
                new MapaPager.notifyView().execute();
            };
        };

        handleTimeOut.postDelayed(actualizadorTexto, 15000);
    }

    public static boolean isIsTimeOut() {
        return isTimeOut;
    }

    public static void setIsTimeOut(boolean isTimeOut) {
        NotificationUpdateService.isTimeOut = isTimeOut;
    }
}
