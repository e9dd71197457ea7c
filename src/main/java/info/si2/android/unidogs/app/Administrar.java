/*
 * Screen listing the entities a user has created, split into a current tab for active ones and a
 * history tab for inactive ones. onCreate asks Unidogs for the list, and onUnidogsRequestResult
 * fills entidades and builds the adapter from getActivas, which filters by whichever tab button is
 * selected; the tab handlers redo that filter. Tapping an item opens DetalleEvento for a result,
 * and a location sent back is forwarded to this screen's own caller. When the extras name another
 * user the screen is read-only: the tabs are hidden and the history is blocked.
 */
package info.si2.android.unidogs.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.si2.android.unidogs.apiclient.Entidad;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;

import java.util.ArrayList;

public class Administrar extends FragmentActivity implements OnUnidogsResult, AdapterView.OnItemClickListener {

    private Unidogs unidogs = Unidogs.getInstance(this);
    private ListView list;
    /**
     * entidades holds the full list from the server; datosActuales is the single list reused for
     * every filter pass, handed to the adapter and indexed by onItemClick.
     */
    private ArrayList<Entidad> entidades, datosActuales;
    private AdministrarAdapter adapter;
    private Button tabActual, tabHistorial;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int LOCALIZACION_ENTIDAD = 100, EDITAR = 101;
    private int idEntidad;
    /**
     * False when the extras name a different user; that hides the tabs and blocks the history tab.
     */
    private boolean esMiAdministrar = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without session data (the process was restarted) onResume sends the user to MainActivity
        if (unidogs.misDatos() == null)
            return;
        setContentView(R.layout.administrar);
        // Obtain the shared Tracker instance.
        UnidogsApp application = (UnidogsApp) getApplication();
        application.getTracker(UnidogsApp.TrackerName.APP_VIEW ,"Administrar");

        // The tutorial banner appears only when the server parameters hold a non-empty tutorial
        // address.
        if (!unidogs.misDatos().getParametros().getAdministrarTutorial().equals(""))
            findViewById(R.id.tuto).setVisibility(View.VISIBLE);

        tabActual = (Button) findViewById(R.id.button2);
        tabHistorial = (Button) findViewById(R.id.button3);
        tabActual.setTextColor(getApplicationContext().getResources().getColor(android.R.color.white));
        tabHistorial.setTextColor(getApplicationContext().getResources().getColor(R.color.gris_hint_texto));
        // Starting with the current tab selected makes the first getActivas call return the active
        // entities; disabling it ignores clicks on the tab already shown.
        tabActual.setSelected(true);
        tabActual.setEnabled(false);

        int idUsuario = unidogs.misDatos().getId();
        if (getIntent().getExtras() != null) {
            // Falls back to the logged-in user's id when the extra is absent, so an intent without
            // id_user shows the user's own entities.
            idUsuario = getIntent().getExtras().getInt("id_user", idUsuario);
            if (idUsuario != unidogs.misDatos().getId()) {
                esMiAdministrar = false;
                ((Button) findViewById(R.id.button3)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.button2)).setVisibility(View.GONE);
                String nombreUsuario = getIntent().getExtras().getString("nombreUsuario", "");
                ((Button) findViewById(R.id.btnAdministrar)).setText("Acciones del usuario " + nombreUsuario);
            }
            // Passed to the adapter; it is -1 when the extra is absent.
            idEntidad = getIntent().getExtras().getInt("id", -1);
        }
        // The list is filled asynchronously: adapter and entidades stay null until the result of
        // getEntidadesCreadas arrives, and the tabs do nothing before that.
        unidogs.getEntidadesCreadas(idUsuario);
    }

    public void tutorial(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String tutorialUrl = unidogs.misDatos().getParametros().getAdministrarTutorial();
        String administrarTutorial = tutorialUrl.contains("http://") || tutorialUrl.contains("https://") ? tutorialUrl : "http://"+tutorialUrl;
        i.setData(Uri.parse(administrarTutorial));
        startActivity(i);
    }

    public void atras(View v) {
        this.finish();
    }

    public void clickTabActual(View v) {
        tabActual.setSelected(true);
        tabHistorial.setSelected(false);
        tabActual.setTextColor(getApplicationContext().getResources().getColor(android.R.color.white));
        tabHistorial.setTextColor(getApplicationContext().getResources().getColor(R.color.gris_hint_texto));
        // getActivas uses the selected state of the buttons, so both must be updated before it runs.
        adapter.setTabActiva(AdministrarAdapter.TAB_ACTUAL);
        adapter.clear();
        getActivas();
        adapter.notifyDataSetChanged();
        tabActual.setEnabled(false);
        tabHistorial.setEnabled(true);
    }

    /**
     * Calling misDatos().getId() throws when the session data is gone, and the catch sends the
     * user back to MainActivity; super.onResume still runs afterwards because Android requires it
     * even for an activity that is finishing.
     */
    protected void onResume() {
        try {
            unidogs.misDatos().getId();
        } catch (java.lang.NullPointerException e) {
            startActivity(new Intent(getBaseContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
        super.onResume();
    }

    public void clickTabHistorial(View v) {
        // No list yet (its request is under way or failed)
        if (adapter == null)
            return;
        if (esMiAdministrar) {
            tabActual.setSelected(false);
            tabHistorial.setSelected(true);
            tabActual.setTextColor(getApplicationContext().getResources().getColor(R.color.gris_hint_texto));
            tabHistorial.setTextColor(getApplicationContext().getResources().getColor(android.R.color.white));
            adapter.setTabActiva(AdministrarAdapter.TAB_HISTORIAL);
            adapter.clear();
            getActivas();
            adapter.notifyDataSetChanged();
            tabActual.setEnabled(true);
            tabHistorial.setEnabled(false);
        } else {
            Toast.makeText(this, "No puedes ver el historial ya que estas acciones han sido borradas", Toast.LENGTH_LONG).show();
        }
    }

    public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
        switch (result.first.getResultFrom()) {
            // Only the getEntidadesCreadas answer is handled; every other result is
            // ignored.
            case Unidogs.FROM_ENTIDADES_CREADAS:
                if (result.first.isError()) {
                    //fallo
                    String msg = result.first.getMensaje();
                    Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    //exito
                    entidades = result.second;
                    // The adapter is rebuilt on each successful answer, so a reload after editing
                    // replaces the previous adapter, filtered by the tab selected at that moment.
                    list = (ListView) findViewById(R.id.list);
                    adapter = new AdministrarAdapter(this, getActivas(), getFragmentManager(), idEntidad);
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(this);
                    ProgressBar p = (ProgressBar) findViewById(R.id.progressBar1);
                    p.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs entidades to be set. Keeps active entities when the current tab is selected and
     * inactive ones when the history tab is; if neither is selected the result is empty. The same
     * list object is cleared and refilled, so earlier references to it see the new contents.
     */
    public ArrayList<Entidad> getActivas() {
        if (datosActuales == null)
            datosActuales = new ArrayList<>();
        else
            datosActuales.clear();
        for (Entidad entidad : entidades) {
            if (entidad.isActiva() && tabActual.isSelected()) {
                datosActuales.add(entidad);
            } else if (!entidad.isActiva() && tabHistorial.isSelected()) {
                datosActuales.add(entidad);
            }
        }
        return datosActuales;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent entidad = new Intent(this, DetalleEvento.class);
        // position is looked up in datosActuales, the filtered list given to the adapter.
        entidad.putExtra("id", datosActuales.get(position).getId());
        entidad.putExtra("tipo", datosActuales.get(position).getTipoEntidad().getTipoEntidad());
        startActivityForResult(entidad, LOCALIZACION_ENTIDAD);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent localizacion;
        if (requestCode == LOCALIZACION_ENTIDAD) {
            if (resultCode == RESULT_OK) {
                localizacion = new Intent();
                // Bundle.getDouble and getInt give 0 when a key is missing, so a result without
                // coordinates forwards 0.0.
                localizacion.putExtra("lat", data.getExtras().getDouble("lat"));
                localizacion.putExtra("lon", data.getExtras().getDouble("lon"));
                localizacion.putExtra("contenido", data.getExtras().getInt("contenido"));
                setResult(RESULT_OK, localizacion);
                finish();
            }
        } else if (requestCode == EDITAR) {
            if (resultCode == RESULT_OK) {
                // After an edit the list is requested again for the logged-in user, and the answer
                // arrives through onUnidogsRequestResult.
                unidogs = Unidogs.getInstance(this);
                unidogs.getEntidadesCreadas(unidogs.misDatos().getId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            if (adapter.getDialogo() != null) {
                // Only a visible dialog whose yes button was pressed keeps the screen open and
                // sends the delete request, with no result listener; every other combination ends
                // the activity.
                if (adapter.getDialogo().isVisible() && adapter.getDialogo().getSiPressed()) {
                    unidogs.borrarEntidad(adapter.getDialogo().getIdEntidad(), null);
                } else if (!adapter.getDialogo().getSiPressed()) {
                    finish();
                } else if (adapter.getDialogo().isVisible()) {
                    adapter.getDialogo().dismiss();
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    /**
     * Accessors that let other code read the adapter and whether the list belongs to the logged-in
     * user.
     */
    public AdministrarAdapter getAdapter() {
        return adapter;
    }

    public boolean esMiAdministrar() {
        return esMiAdministrar;
    }

}
