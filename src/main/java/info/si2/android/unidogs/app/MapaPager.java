/*
 * Wear activity that shows a two-row, six-column pager of map images and entity lists, and fills
 * it with data requested from a connected phone node. On resume it connects or reuses a
 * GoogleApiClient; once connected, resolveNode finds the connected nodes and sends one of three
 * message paths, chosen by one-shot flags that iniciarModoPaseo and iniciarInicioCon set. Replies
 * arrive through NotificationUpdateService, which calls the static setData or setEstadoModoPaseo.
 * These store the values in static fields and run notifyView, whose onPostExecute calls back
 * through the static father reference so the live activity refreshes its adapter on the UI thread.
 * The service's 15-second timeout also triggers that refresh.
 */
package info.si2.android.unidogs.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.wearable.view.GridViewPager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import io.fabric.sdk.android.Fabric;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MapaPager extends FragmentActivity implements OnMyDataChange,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Set in resolveNode to the last node returned by getConnectedNodes; while it is null,
     * sendMessage only logs.
     */
    private Node mNode; //Móvil dónde se almacenan los datos
    private GoogleApiClient mGoogleApiClient;
    /**
     * Four-byte payload built by iniciarInicioCon and attached to every message sendMessage sends,
     * map and walk-mode requests included; it stays null until iniciarInicioCon first runs.
     */
    private byte[] pos;

    private static final String MAP_PETITION = "MapPetition"; //Path al que se mandana mensaje en GMS
    /**
     * One-shot request flags that resolveNode reads and clears; if both are set, modoPaseoClick is
     * handled first and abrirInicio waits for the next resolve.
     */
    private boolean abrirInicio;
    private boolean modoPaseoClick;
    private static final String INIT_INICIO = "abrirInicio";
    private static final String INIT_MODO_PASEO = "ModoPaseoPetition";

    /**
     * Static so the static setData and setEstadoModoPaseo, called from the service, can reach the
     * current data without an activity instance; the values are shared by every instance.
     */
    private static GridViewPager mPager;
    private static ArrayList<Bitmap> mapsBitmap;
    private static ArrayList<String> tiposEntidad = new ArrayList<>(),
            nombresEntidad = new ArrayList<>(), descEntidad = new ArrayList<>();

    /**
     * loaded stays false until setData runs and is reset on each resume; the adapter reads it
     * through getLoaded. isModoPaseo is toggled locally by iniciarModoPaseo and overwritten by
     * setEstadoModoPaseo.
     */
    private static boolean loaded=false, isModoPaseo=false;
    /**
     * Set in onCreate so notifyView can call back into the activity; it is null before the first
     * onCreate and after the activity is destroyed, and notifyView then does nothing.
     */
    private static OnMyDataChange father;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.map_view_pager);

        // Six placeholder logos; the adapter's map columns read bitmaps.get(col - 1) for columns 1
        // to 5, so the list needs at least five entries.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (int i=0; i<6; i++){
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        }
        mPager = (GridViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MapaPagerAdapter(this, getFragmentManager(), bitmaps, new ArrayList<String>(), new ArrayList<String>(),new ArrayList<String>(), false));

        father = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the timeout flag and starts a new 15-second timer that sets it again and
        // refreshes the pager if no data replaces the placeholders first.
        NotificationUpdateService.setIsTimeOut(false);
        NotificationUpdateService.initTimeOutMapPetition();

        // A connected client is reused and the map request is sent at once; otherwise a new client
        // is built, and its onConnected sends the request.
        if(mGoogleApiClient!=null){
            if (!mGoogleApiClient.isConnected()){
                initGoogleApiClient();
            }else
                resolveNode();
        }else{
            initGoogleApiClient();
        }
        // Each resume puts back the placeholders and clears loaded, so the adapter drops earlier
        // data until setData runs again, while the static data fields keep their old references.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (int i=0; i<6; i++){
            bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        }
        loaded=false;

        mPager = (GridViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MapaPagerAdapter(this, getFragmentManager(), bitmaps, new ArrayList<String>(), new ArrayList<String>(),new ArrayList<String>(), false));
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with the reconnect in onResume.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Statics are cleared only if they still point at this instance, so destroying an older
        // activity later does not wipe a newer one's references.
        if (father == this) {
            father = null;
            mPager = null;
        }
        super.onDestroy();
    }

    /**
     * Entry point for the service: it stores the caller's list references as they are and posts
     * notifyView, which refreshes the adapter through father.
     */
    public static void setData(ArrayList<Bitmap> images, ArrayList<String> tipos, ArrayList<String> nombres, ArrayList<String> descripciones){
        loaded=true;
        mapsBitmap = images;
        tiposEntidad = tipos;
        nombresEntidad = nombres;
        descEntidad = descripciones;
        new notifyView().execute();
    }

    @Override
    public void OnMyDataChange() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePagerAdapter(mapsBitmap, tiposEntidad, nombresEntidad, descEntidad);
            }
        });

    }

    /**
     * Sends path mensaje with payload pos to mNode. A failed send is only logged, and a message
     * sent while unconnected is logged and dropped, not retried.
     */
    private void sendMessage(String mensaje) {
        if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Wearable.MessageApi.sendMessage(
                    mGoogleApiClient, mNode.getId(), mensaje, pos).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                Log.e("TAG", "Failed to send message with status code: " + sendMessageResult.getStatus().getStatusCode());
                            }
                        }
                    }
            );
        }else{
            Log.e("WEAR", "Móvil no conectado desde wear");
        }
    }

    /**
     * Asynchronous. A message goes to each connected node, but the flags are cleared after the
     * first one. With two nodes and modoPaseoClick set, the first gets INIT_MODO_PASEO and the
     * second gets MAP_PETITION, and mNode ends as the second. With no nodes nothing is sent and
     * the flags stay set.
     */
    private void resolveNode() {

        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                            if(modoPaseoClick){
                                sendMessage(INIT_MODO_PASEO);
                                modoPaseoClick=false;
                            }else if(abrirInicio) {
                                sendMessage(INIT_INICIO);
                                abrirInicio = false;
                            }else {
                                sendMessage(MAP_PETITION);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The pending request is sent as soon as the client connects.
        resolveNode();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Toggles the local walk-mode flag at once and queues a walk-mode message; a later
     * setEstadoModoPaseo from the phone overwrites the flag. mGoogleApiClient must be non-null,
     * which holds once onResume has run.
     */
    public void iniciarModoPaseo() {
        modoPaseoClick=true;
        isModoPaseo = !isModoPaseo;
        if(mGoogleApiClient.isConnected())
            resolveNode();
        else
            initGoogleApiClient();
    }

    public void iniciarInicioCon(int position) {
        abrirInicio=true;
        // Integer.SIZE / 8 is 4 bytes, and ByteBuffer writes big-endian by default, so position 3
        // becomes {0, 0, 0, 3}.
        ByteBuffer b = ByteBuffer.allocate(Integer.SIZE/8);
        b.putInt(position);
        pos = b.array();
        if(mGoogleApiClient.isConnected())
            resolveNode();
        else
            initGoogleApiClient();
    }


    /**
     * Builds a fresh client each time, disconnecting the one before; onConnected then resolves the
     * node and sends the pending message.
     */
    public void initGoogleApiClient() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Replaces the adapter's data in place, copies the current timeout flag, and calls
     * notifyDataSetChanged so the grid asks getFragment for fresh fragments. The null check covers
     * calls after onDestroy has cleared mPager.
     */
    public void updatePagerAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> tipos, ArrayList<String> nombres, ArrayList<String> descripciones){


        if(mPager!=null){
            ((MapaPagerAdapter)mPager.getAdapter()).setBitmapsImages(bitmaps);
            ((MapaPagerAdapter)mPager.getAdapter()).setTipos(tipos);
            ((MapaPagerAdapter)mPager.getAdapter()).setNombres(nombres);
            ((MapaPagerAdapter)mPager.getAdapter()).setDescripciones(descripciones);
            ((MapaPagerAdapter)mPager.getAdapter()).isTimeOut(NotificationUpdateService.isIsTimeOut());

            mPager.getAdapter().notifyDataSetChanged();
        }

    }

    public static boolean isModoPaseo() {
        return isModoPaseo;
    }

    /**
     * Instance getter over the static flag, so the adapter can read it by casting its context.
     */
    public boolean getLoaded() {
        return loaded;
    }

    public static void setEstadoModoPaseo(boolean estadoModoPaseo) {
        isModoPaseo = estadoModoPaseo;
        new notifyView().execute();
    }

    /**
     * Does no real background work; it exists so onPostExecute runs the father callback once the
     * task finishes. It is started by setData, setEstadoModoPaseo and the service's timeout
     * runnable.
     */
    static class notifyView extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            return "executed";
        }

        protected void onPostExecute(String result) {

            if (father != null)
                father.OnMyDataChange();
        }

    }
}
