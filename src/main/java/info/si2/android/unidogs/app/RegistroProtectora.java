/*
 * Lets the user choose an animal shelter (Protectora) near their position from a list fetched
 * through Unidogs, then opens Registro prefilled with it. In onStart, a GoogleApiClient is
 * connected only if GPS or network location is on. onConnected gets a position, first from the
 * fused provider and then from getGPS, and calls unidogs.getProtectoras. onUnidogsRequestResult
 * turns the reply into the list, hiding the progress bar. If no position is available,
 * dialogoUbicacion offers the location settings or closes the screen.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Protectora;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Unidogs result listener, the Play services connection callbacks and the fused
 * location listener for itself.
 */
public class RegistroProtectora extends Activity implements OnUnidogsResult,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private ListView listView;
	private ProgressBar progressBar;

	/**
	 * Initialized as a field, so getInstance gets this activity before onCreate; replies to
	 * getProtectoras are handled here as an OnUnidogsResult.
	 */
	private Unidogs unidogs = Unidogs.getInstance(this);

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Request code handed to startResolutionForResult when a failed connection offers a
	 * resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seleccionar_protectora);
		
		UnidogsApp application = (UnidogsApp) getApplication();
		application.getTracker(
				UnidogsApp.TrackerName.APP_VIEW, "RegistroProtectora");

		listView = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Hidden until a successful getProtectoras reply arrives; until then only the progress bar
		// shows.
		listView.setVisibility(View.INVISIBLE);

		// Created once here; onStart connects it and onStop disconnects it, so it is live only
		// between those two callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		// The tutorial button is shown only if Unidogs.registroProtectora is non-empty; an empty
		// value leaves the layout's default visibility.
		if (Unidogs.registroProtectora.equals("")){
		} else {
			((Button)findViewById(R.id.tutoRegistro)).setVisibility(View.VISIBLE);
		}
	}

	public void tutorial(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Unidogs.registroProtectora.contains("http://") || Unidogs.registroProtectora.contains("https://") ? Unidogs.registroProtectora
				: "http://" + Unidogs.registroProtectora));
		startActivity(i);
	}

	public void atras(View v) {
		finish();
	}

	/**
	 * Starts Registro with tipo 3, protectora_encontrada false and no shelter data, for a shelter
	 * that is not listed; this screen remains underneath.
	 */
	public void noEncuentraEmpresa(View v){
		Intent intent = new Intent(this, Registro.class);
		intent.putExtra("tipo", 3);
		intent.putExtra("protectora_encontrada", false);
		startActivity(intent);
	}

	@Override
	public void onUnidogsRequestResult(final Pair<Result, ArrayList> result) {
		// Handles only FROM_GET_PROTECTORAS; any other source matches no case and is dropped.
		switch (result.first.getResultFrom()) {
		case Unidogs.FROM_GET_PROTECTORAS:
			// An error reply shows the server message in a toast and leaves the progress bar
			// visible, since only the success branch hides it.
			if (result.first.isError()) {
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();

			} else {
				final ArrayList<Protectora> protectoras = result.second;
				ListaProtectoraAdapter adapter = new ListaProtectoraAdapter(this, R.layout.item_empresa, protectoras);
				listView.setAdapter(adapter);
				// The listener reads from the same protectoras list the adapter shows, so a
				// clicked position picks the matching entry. Its data and id are sent to Registro
				// with tipo 3 and protectora_encontrada true; the id goes under the key
				// id_empresa.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(RegistroProtectora.this, Registro.class);
						intent.putExtra("tipo", 3);
						intent.putExtra("nombre", protectoras.get(position).getNombre());
						intent.putExtra("telefono", protectoras.get(position).getTelefono());
						intent.putExtra("web", protectoras.get(position).getWeb());
						intent.putExtra("descripcion", protectoras.get(position).getDescripcion());
						intent.putExtra("latitud", protectoras.get(position).getLatitud());
						intent.putExtra("longitud", protectoras.get(position).getLongitud());
						intent.putExtra("foto", protectoras.get(position).getFoto());
						intent.putExtra("protectora_encontrada", true);
						intent.putExtra("id_empresa", protectoras.get(position).getId());
						startActivity(intent);
					}
				});
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}


	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode =
				GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// In debug mode, log the status
			Log.d("Location Updates",
					"Google Play services is available.");
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			Log.i("Google Play Services", "Error Google Play Services");
			return false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Google Play services can resolve some errors it detects.
		// If the error has a resolution, try sending an Intent to
		// start a Google Play services activity that can resolve
		// error.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(
						this,
						RegistroProtectora.CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		} else {
			// No resolution is available, only log the error code
			Log.i("Connection Result", String.valueOf(connectionResult.getErrorCode()));
		}

	}


	/**
	 * Asks for high-accuracy updates at a 5000 ms interval, then resolves one starting position.
	 * The fused last location wins; otherwise getGPS is tried, and the location dialog is shown if
	 * that also has nothing.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("Google Play Services", "Connected");

		// Create the LocationRequest object
		LocationRequest locationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(5000L);

		// Request location updates
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);


		// If Google Play Services is available
		if (servicesConnected()) {
			Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if(mCurrentLocation != null){
				// Latitude and longitude are cast to float to fit getProtectoras, which also
				// receives 60 as its third argument.
				float longitud = (float) mCurrentLocation.getLongitude();
				float latitud = (float) mCurrentLocation.getLatitude();

				unidogs.getProtectoras(latitud, longitud, 60);
			} else {
				double [] latLon = getGPS();
				// A zero latitude counts as no fix, because getGPS fills {0, 0} when no provider
				// has a last known location.
				if(latLon[0] != 0 ){
					unidogs.getProtectoras((float) latLon[0] , (float) latLon[1] , 60);
				}
				else {
					dialogoUbicacion(getResources().getString(R.string.mensaje_ubicacion)).show();
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no enabled provider the client stays disconnected and no list is requested.
		// Choosing Activar leads to settings, and returning from there runs onStart again;
		// choosing Cancelar ends the activity.
		if (isLocationServiceEnabled()) {
			mGoogleApiClient.connect();
		} else {
			dialogoUbicacion(getResources().getString(R.string.mensaje_ubicacion)).show();
		}
	}
	
	// Compruebo si está activa la localización
	public boolean isLocationServiceEnabled() {

		LocationManager lm = null;
		boolean gps_enabled = false, network_enabled = false;
		if (lm == null)

			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// Either the GPS or the network provider being enabled is enough; a provider whose check
		// throws counts as disabled.
		if (gps_enabled || network_enabled)
			return true;
		else
			return false;
	}

	/**
	 * Hands back the builder without showing it. The positive button opens the location source
	 * settings and the negative one finishes the activity; because it cannot be cancelled, the
	 * user must press one of them.
	 */
	public AlertDialog.Builder dialogoUbicacion(String textoCuerpo) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(textoCuerpo);

		builder.setPositiveButton("Activar",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);

					}
				});
		builder.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}

				});

		builder.setCancelable(false);

		return builder;

	}

	// Método para localizar enviando un array con latitud y longitud del GPS en
	// su localización
	private double[] getGPS() {

		LocationManager lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> proveedores = lm.getProviders(true);

		Location l = null;

		// Iterates enabled providers in reverse list order and keeps the first non-null last known
		// location, however old it is.
		for (int i = proveedores.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(proveedores.get(i));
			if (l != null)
				break;
		}

		// Index 0 holds the latitude and index 1 the longitude; both are 0 when nothing was found.
		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		} else {
			gps[0] = 0;
			gps[1] = 0;
		}
		return gps;
	}

	@Override
	protected void onStop() {
		// Disconnects on each stop to match the connect in onStart, even if that connect was
		// skipped.
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {

	}
}
