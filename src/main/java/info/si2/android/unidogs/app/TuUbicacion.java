/*
 * Lets the user pick a location with a marker on a Google map and then, depending on the integer
 * extra "tipo", does one of three things: registers a dog, company or shelter account using a
 * reverse-geocoded address; hands coordinates or an address back to the calling activity when a
 * profile is being edited; or shows a fixed reach simulation around the user's stored position.
 * onCreate reads the extras and prepares the map. onStart and onResume connect the
 * GoogleApiClient, and onConnected then places the single marker. The confirm button
 * (marcarUbicacion) runs ReverseGeocodingTask, whose addresses go to gestionarDirecciones to fill
 * direcciones and show a dialog; direccionElegida then either opens NuevaDireccion or calls
 * pedirRegistro. Results from the Unidogs client come back in onUnidogsRequestResult.
 * tuUbicacionMarker, direcciones and circleFree are shared between these steps.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.app.UnidogsApp.TrackerName;
import info.si2.android.unidogs.utils.MessageReceivingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Receives the location client's connection callbacks and the Unidogs request results. It has a
 * single marker whose position is the location that gets confirmed.
 */
public class TuUbicacion extends FragmentActivity implements OnUnidogsResult,
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener,
		OnMyLocationButtonClickListener {
	/*
	 * variables para el sistema GPS y mapa
	 */
	//mapa
	private GoogleMap mMap;
	/**
	 * Built in onCreate, and rebuilt in onResume only if it is null. It is connected in onStart
	 * and onResume and disconnected in onPause and onStop.
	 */
	private GoogleApiClient mGoogleApiClient;//<-- proveedor de servicios de localizacion
	/**
	 * Stays null until the first onConnected, which creates it once. onMapClick, marcarUbicacion
	 * and onKeyDown check for null before reading its position, because the map can be shown
	 * before the client connects.
	 */
	private Marker tuUbicacionMarker;
	/**
	 * Prepared in onCreate with radius km. It is centred and added to the map only in onConnected,
	 * and only for tipo 4 and 5.
	 */
	private CircleOptions circleFreeOp;
	/**
	 * Non-null only for tipo 4 and 5 after onConnected has added it. Every write to it is guarded
	 * by a tipo check for that reason.
	 */
	private Circle circleFree;
	/**
	 * Read from the extras only for tipo 4 and 5, and CircleOptions takes it as metres. In every
	 * other mode it stays 0, so the circle options describe a zero radius.
	 */
	private int km;
	
	/**
	 * Request code for NuevaDireccion. onActivityResult ignores results that carry any other code.
	 */
	private static final int NUEVA_DIRECCION = 0;
	private String email, nombre, password, raza, sexo, descripcion, fecha, 
	telefono, web;
	/**
	 * Location passed in by the caller. A value of 0 means "nothing chosen": onConnected uses the
	 * pair only when both are non-zero.
	 */
	private double lat, lon;
	private int tipo;//1 perro, 2 empresa, 3 protectora, 4 y 5 editar perfil, 6 simulacion de alcance
	private boolean fromRegistro = false;//Comprobar si venimos desde el registro
	/**
	 * Present only for tipo 2 and 3. getIntegerArrayList gives null when the extra is missing.
	 */
	private ArrayList<Integer> servicios;
	/**
	 * Rebuilt on every gestionarDirecciones call. Its last entry is always the "new address"
	 * option, and direccionElegida detects that option by its index, size() - 1.
	 */
	ArrayList<Direccion> direcciones;
	/**
	 * Avatar location taken from the "avatarPath" extra. When it is null, pedirRegistro writes a
	 * default picture to a JPEG file instead.
	 */
	private Uri path;
	private File avatar;
	/**
	 * Set only for tipo 6. It picks which ring set setCircles draws; the strings it checks for are
	 * "alerts", "events" and "news".
	 */
	private String seleccionado;
	Unidogs unidogs = Unidogs.getInstance(this);
	/* frecuencia con la que se piden las actualizaciones de localización */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

	/**
	 * Extras are required: getExtras() returns null for an intent that has none, and the next
	 * reads would then fail. A tipo matching no branch leaves every field at its default.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(info.si2.android.unidogs.app.R.layout.tu_ubicacion);
		// Do a null check to confirm that we have not already instantiated the
		// map.
		setUpMapIfNeeded();

		// Only built here; the connection is opened in onStart and onResume, so onConnected always
		// runs after this method has set tipo and the other fields.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		UnidogsApp application = (UnidogsApp) getApplication();
		application.getTracker(TrackerName.APP_VIEW, "TuUbicacion");

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when "tipo" is missing, and 0 matches none of the branches below.
		tipo = extras.getInt("tipo");
		// setUpMapIfNeeded has already run at this point with tipo still 0, so its setUpMap call
		// drew nothing. tipo 6 therefore calls setUpMap again further down.
		path = extras.getParcelable("avatarPath");
		

			//registro de perro
			if (tipo == 1) {
				nombre = extras.getString("nombre");
				email = extras.getString("email");
				password = extras.getString("password");
				raza = extras.getString("raza");
				sexo = extras.getString("sexo");
				fecha = extras.getString("fecha");
				descripcion = extras.getString("descripcion");
				// getDouble defaults to 0, which onConnected reads as "no location chosen".
				lat = extras.getDouble("lat", 0);
				lon = extras.getDouble("lon", 0);
			} else if (tipo == 2) {
				nombre = extras.getString("nombre");
				email = extras.getString("email");
				password = extras.getString("password");
				// Company and shelter registration read the same keys. pedirRegistro later calls
				// telefono.equals(""), so a "telefono" extra must be present for tipo 2 and 3.
				servicios = extras.getIntegerArrayList("servicios");
				telefono = extras.getString("telefono");
				web = extras.getString("web");
				descripcion = extras.getString("descripcion");
				lat = extras.getDouble("lat", 0);
				lon = extras.getDouble("lon", 0);

			} else if (tipo == 3) {
				nombre = extras.getString("nombre");
				email = extras.getString("email");
				password = extras.getString("password");
				servicios = extras.getIntegerArrayList("servicios");
				telefono = extras.getString("telefono");
				web = extras.getString("web");
				descripcion = extras.getString("descripcion");
				lat = extras.getDouble("lat", 0);
				lon = extras.getDouble("lon", 0);

			} else if (tipo == 4) {//para editar perfil
				// The radius in metres of the circle drawn around the marker while a profile is
				// being edited.
				km = extras.getInt("km");
				lat = extras.getDouble("lat", 0);
				lon = extras.getDouble("lon", 0);
				//desactivar login y logo
				findViewById(R.id.login).setVisibility(View.GONE);
				// GONE removes the views from the layout entirely. tipo 5 uses INVISIBLE instead,
				// which keeps the space they take up.
				findViewById(R.id.imageView4).setVisibility(View.GONE);
				//cambiar texto
				TextView texto = (TextView) findViewById(R.id.TextView1);
				texto.setText(getResources().getString(R.string.title_activity_ubicacion_entidad));

			}else if (tipo == 5) {//para editar perfil
				km = extras.getInt("km");
				lat = extras.getDouble("lat", 0);
				lon = extras.getDouble("lon", 0);
				//desactivar login y logo
				findViewById(R.id.login).setVisibility(View.INVISIBLE);
				findViewById(R.id.imageView4).setVisibility(View.INVISIBLE);

			}else if (tipo ==6 ) {//para saber el alcance
				// Must be non-null, because setCircles calls equals on it straight away.
				seleccionado = getIntent().getExtras().getString("seleccionado");
				//cambiar texto
				Button boton = (Button) findViewById(R.id.button1);
				// In this mode marcarUbicacion simply finishes, so the button only closes the
				// screen.
				boton.setText("Entendido");
				//desactivar login y logo
				findViewById(R.id.imageView4).setVisibility(View.INVISIBLE);
				findViewById(R.id.login).setVisibility(View.INVISIBLE);
				//cambiar el titulo
				TextView texto = (TextView) findViewById(R.id.TextView1);
				// setUpMap is called here because the earlier call from setUpMapIfNeeded ran
				// before tipo was 6. If mMap was still null at that point, setCircles fails.
				texto.setText("Simulación de alcance");
				//anadir mapa
				setUpMap();			
			}
		
		
		// km is 0 for every mode other than 4 and 5. Only onConnected adds these options to the
		// map, after giving them a centre.
		circleFreeOp = new CircleOptions()//para dibujar el panel de distancia para citas
				.radius(km)
				.strokeColor(getResources().getColor(R.color.verde_unidogs))
				.fillColor(Color.parseColor("#11222222"))
				.strokeWidth(5);
	
		// tipo 6 installs no click listener and its marker cannot be dragged, so the simulation
		// view cannot be moved.
		if (tipo != 6) {
			mMap.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng location) {
					if (tuUbicacionMarker == null)//aun no se ha conectado el cliente de localizacion
						return;
					// A tap moves the marker to the tapped point. marcarUbicacion and onKeyDown
					// read the marker's position, so this changes what gets confirmed.
					tuUbicacionMarker.setPosition(location);
					tuUbicacionMarker.showInfoWindow();
					// circleFree exists only in these two modes; for any other tipo it is still
					// null.
					if (tipo == 4 || tipo == 5) {
						circleFree.setCenter(location);
					}
				}
			});
		}
	}

	/**
	 * Comprueba que el mapa existe y lo carga si es necesario.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// Turns on the blue my-location layer and its button. The button's click listener
				// is onMyLocationButtonClick.
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationButtonClickListener(this);

				// mMap is non-null once this branch runs, so a later call to setUpMapIfNeeded from
				// onResume skips it. For tipo 6 the rings are therefore not drawn a second time.
				setUpMap();
			}
		}
	}

	/**
	 * Only creates a client when none exists, so onResume never replaces a client that is already
	 * connecting together with its callbacks.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mGoogleApiClient == null)
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
	}

	/**
	 * Updates from the request made in onConnected arrive here and are ignored. The marker moves
	 * only through its first placement, map taps and drags.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Runs on every connection: after onStart, after onResume, and again after each pause. The
	 * tuUbicacionMarker null check means the centre, camera, circle and marker are set up only on
	 * the first one. Later connections only register for updates again.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Asks for high-accuracy updates every 5 s, with this activity as the listener.
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(5000); // Update location every 5 seconds
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
		if (tuUbicacionMarker == null) {
			// Hides the progress indicator once the first placement starts.
			findViewById(R.id.pbLocalizacion).setVisibility(View.GONE);
			Location mCurrentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			LatLng centro;
			double gpsLat;
			double gpsLon;
			// The last fix from the platform LocationManager is the starting centre, so centro is
			// never null. It is (0, 0) when no provider has a fix.
			double[] latLon = getGPS();
			gpsLat = latLon[0];
			gpsLon = latLon[1];
			centro = new LatLng(gpsLat, gpsLon);
			//tipo 1 es perro, tipo 2 es empresa y tipo 3 protectora
			if (!getIntent().getExtras().getBoolean("empresa_encontrada")) {//se comprueba la ubicacion del usuario cuando no se ha encontrado la direccion de la empresa o tienda
				// Priority of the centre: the caller's lat/lon, then the fused last location, then
				// the platform fix, and otherwise a dialog. Both values must be non-zero; for
				// example, lat 0 with lon 2.1 skips this branch.
				if (lat != 0 && lon != 0) { //el usuario ha seleccionado una ubicacion en concreto
					gpsLat = lat;
					gpsLon = lon;
					centro = new LatLng(gpsLat, gpsLon);
				} else if (mCurrentLocation != null) {
					gpsLat = mCurrentLocation.getLatitude();
					gpsLon = mCurrentLocation.getLongitude();
					centro = new LatLng(gpsLat, gpsLon);
				} else if (gpsLat != 0) {
					gpsLat = latLon[0];
					gpsLon = latLon[1];
					centro = new LatLng(gpsLat, gpsLon);
				} else {
					// No location source gave a position. The marker is still placed at centro,
					// which is (0, 0) here.
					dialogoUbicacion(getResources().getString(R.string.mensaje_ubicacion))
							.show();
				}
			} else { // se comprueba la ubicacion de la empresa o tienda encontrada
				// This branch is reached only when "empresa_encontrada" is true. Without
				// "protectora_encontrada" the same fallback chain as above applies.
				if (!getIntent().getExtras().getBoolean("protectora_encontrada")) {
					if (lat != 0 && lon != 0) { //el usuario ha seleccionado una ubicacion en concreto
						gpsLat = lat;
						gpsLon = lon;
						centro = new LatLng(gpsLat, gpsLon);
					} else if (mCurrentLocation != null) {
						gpsLat = mCurrentLocation.getLatitude();
						gpsLon = mCurrentLocation.getLongitude();
						centro = new LatLng(gpsLat, gpsLon);
					} else if (gpsLat != 0) {
						gpsLat = latLon[0];
						gpsLon = latLon[1];
						centro = new LatLng(gpsLat, gpsLon);
					} else {
						dialogoUbicacion(getResources().getString(R.string.mensaje_ubicacion))
								.show();
					}
				} else { // protectora encontrada
					if (lat != 0 && lon != 0) { //el usuario ha seleccionado una ubicacion en concreto
						gpsLat = lat;
						gpsLon = lon;
						centro = new LatLng(gpsLat, gpsLon);
					} else { //se usa la protectora
						// getDouble gives 0 when the caller sent no coordinates, and the camera
						// then centres on (0, 0).
						gpsLat = getIntent().getExtras().getDouble("latitud");
						gpsLon = getIntent().getExtras().getDouble("longitud");
						centro = new LatLng(gpsLat, gpsLon);

					}
				}
			}
			// Default view for registration: zoom 14, tilted 90.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(centro).zoom(14).tilt(90).build();
			// Edit modes give the caller's lat/lon priority once more, zoom out to 13 and add the
			// circle here. circleFree becomes non-null only from this point.
			if(tipo == 4 || tipo == 5)
			{
				if (lat!=0 && lon !=0){
					centro = new LatLng(lat,lon);
				}
				cameraPosition = new CameraPosition.Builder()
				.target(centro).zoom(13).tilt(90).build();
				circleFreeOp.center(centro);
				circleFree = mMap.addCircle(circleFreeOp);
			}
			

			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			// The simulation ignores centro and uses the position stored in unidogs.misDatos(),
			// zoomed out to 10. Its marker is fixed because draggable is false.
			if (tipo == 6) {
				LatLng user = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
				cameraPosition = new CameraPosition.Builder()
				.target(user).zoom(10).tilt(90).build();
				mMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
				tuUbicacionMarker = mMap.addMarker(new MarkerOptions()
										.anchor(0.5f,1f)
										.draggable(false)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_senalar))
										.position(user).title(
												"Simulación de alcance"));	
			} else {
				// Anchor (0.5, 1) places the bottom centre of the icon on the point. Registration
				// and edit modes can drag this marker.
				tuUbicacionMarker = mMap.addMarker(
								new MarkerOptions()
										.anchor(0.5f,1f)
										.draggable(true)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_senalar))
										.position(centro).title(
												"Indica tu ubicación"));

				// Only onMarkerDrag does any work: it keeps the edit circle under the marker while
				// it moves.
				mMap.setOnMarkerDragListener(new OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(Marker arg0) {
					}

					@Override
					public void onMarkerDragEnd(Marker arg0) {
					}

					@Override
					public void onMarkerDrag(Marker arg0) {
						// tipo 6 never installs this listener, so among the modes handled here
						// this check covers 4 and 5, the two modes that created circleFree.
						if (tipo != 1 && tipo != 2 && tipo != 3) {
							circleFree.setCenter(arg0.getPosition());
						}
					}
				});
			}
			
			// Shows the marker's title straight away so the user sees what to do.
			tuUbicacionMarker.showInfoWindow(); 
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	protected void onResume() {
		// onPause disconnected the client, so it is reconnected here. This only happens when a
		// location provider is enabled; otherwise a dialog offers the settings screen or closes
		// the activity.
		super.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		if (isLocationServiceEnabled()) {
			// connect the location client to Google Play Services
			mGoogleApiClient.connect();
		} else {
			dialogoUbicacion(getResources().getString(R.string.mensaje_ubicacion)).show();
		}

	}

	/**
	 * Uses the platform LocationManager, not the fused client, as a fallback. It walks the enabled
	 * providers from last to first and stops at the first one with a last-known fix; with three
	 * providers, indices 2, 1, 0 are tried in that order.
	 */
	private double[] getGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the array backwards, and if you get an accurate location,
		 * then break out the loop
		 */
		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		double[] gps = new double[2];

		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		} else {
			// If there is no fix the result is (0, 0), which onConnected and marcarUbicacion read
			// as "no location".
			gps[0] = 0;
			gps[1] = 0;
		}

		return gps;
	}

	/* Verifica si el GPS está habilitado */
	public boolean isLocationServiceEnabled() {
		// lm always starts null, so the check below always fetches the service. Each provider
		// query has its own try, so an exception in one counts that provider as disabled without
		// skipping the other.
		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Si el proveedor de gps está habilitado
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			// Si el proveedor de gps por red está habilitado
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		// true si algún proveedor de localización existe
		return gps_enabled || network_enabled;
	}

	/* Dialogo para Ubicacion */
	public AlertDialog.Builder dialogoUbicacion(String textoCuerpo) {
		// Returns the builder, not a dialog, so callers must call show(). "Activar" opens the
		// system location settings and leaves this activity running, so onResume checks the
		// providers again when the user comes back.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(textoCuerpo);
		builder.setPositiveButton("Activar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					}
				});
		builder.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closing the activity is the only way out apart from the settings screen,
						// because setCancelable(false) blocks back and outside taps.
						finish();
					}
				});
		builder.setCancelable(false);
		return builder;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the connect in onResume. onStop disconnects as well.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	
	/**
	 * Draws nothing for any tipo except 6, so the call made from setUpMapIfNeeded before tipo is
	 * read has no effect.
	 */
	private void setUpMap() {
		if (tipo == 6) {
			setCircles();
		}
		
	}
	
	
	/**
	 * Abre el ativity de login al pulsar el boton
	 */
	
	public void login(View v)
	{
		// Replaces this screen with Login; finish() drops the map from the back stack.
		Intent login = new Intent(this,Login.class);
		startActivity(login);
		finish();
	}
	
	/* Comprueba que se ha seleccionado una ubicación y nos devuelve en un Intent la latitud y la longitud a la
	 * activity anterior 	*/
	public void marcarUbicacion(View v) {
		if (tuUbicacionMarker == null && tipo != 6)//aun no hay ubicacion que confirmar
			return;
		// tipo 1 to 3 show progress and geocode the marker; tipo 5 geocodes without a progress
		// indicator; tipo 6 just closes; any other value, which for the shown modes means 4,
		// returns the raw coordinates.
		if (tipo < 4) { //para registro
			findViewById(R.id.pbLocalizacion).setVisibility(View.VISIBLE);
			new ReverseGeocodingTask(getBaseContext()).execute(tuUbicacionMarker.getPosition());
		}else if (tipo == 5){
			new ReverseGeocodingTask(getBaseContext()).execute(tuUbicacionMarker.getPosition());
		}else if (tipo == 6){
			finish();
		} else {//para editar perfil
			double lat = tuUbicacionMarker.getPosition().latitude;
			double lng = tuUbicacionMarker.getPosition().longitude;
			
			// (0, 0) is where onConnected leaves the marker when no location source answered, so
			// that position is refused.
			if(lat == 0 && lng ==0) //usuario no ha posicionado la ubicacion de la tienda
				Toast.makeText(getApplicationContext(), "Selecciona una ubicación", Toast.LENGTH_SHORT).show();
			else
			{
				Intent data = new Intent();
				data.putExtra("lat", lat);
				data.putExtra("lon", lng);
				// The caller receives the coordinates under "lat" and "lon" with RESULT_OK.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}

	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map carry on with its default action of moving the camera to
		// the device location. The marker does not move.
		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onUnidogsRequestResult(
			Pair<info.si2.android.unidogs.apiclient.Result, ArrayList> result) {
		// Sorts results by the request that produced them; results from any other request are
		// ignored.
		switch (result.first.getResultFrom()) {

		case Unidogs.FROM_LOGIN: // login
			if (!result.first.isError()) {
				// Login succeeded: the credentials are saved, MessageReceivingService is started,
				// and Inicio opens with the "bienvenida" flag while this activity finishes.
				storeUserPass();//guardar en preferencias
				Intent service = new Intent(this,MessageReceivingService.class); 
	            startService(service);
				Intent inicio = new Intent(getBaseContext(), Inicio.class);
				inicio.putExtra("bienvenida", true);inicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(inicio);
				finish();
			} else {
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				// A failed login shows the server message and sends the user to the Login screen.
				Intent login = new Intent(this,Login.class);
				startActivity(login);
				finish();
			}

			break;
		case Unidogs.FROM_REGISTRO: // registro
			if (result.first.isError()) {
				// Error code 2 hands the marker coordinates back with RESULT_CANCELED and
				// finishes. finish() does not return, so the toast below still shows.
				if (result.first.getCodigoError() == 2){
					//email ya registrado, no tenemos que salvaguardar lo ultimo
					Intent returnIntent = new Intent();
					returnIntent.putExtra("lat", tuUbicacionMarker.getPosition().latitude);
					returnIntent.putExtra("lon", tuUbicacionMarker.getPosition().longitude);
					setResult(Activity.RESULT_CANCELED, returnIntent);
					finish();
				}
				String msg = result.first.getMensaje();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				// For other errors the activity stays open with the progress hidden, so the user
				// can confirm again.
				findViewById(R.id.pbLocalizacion).setVisibility(View.GONE);
			} else {
				// After a successful registration, a login starts with the same email and
				// password. The FROM_LOGIN case handles login results.
				unidogs.login(email, password);
				fromRegistro = true;
			}
			break;

		default:

		}

	}
	
	private void storeUserPass()
	{
	  	// Writes the email and password under "user" and "pass" in the app-private "Preferencias"
	  	// file. commit() writes synchronously before the activity moves on.
	  	SharedPreferences pref = getApplicationContext().getSharedPreferences("Preferencias", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("user", email);
		editor.putString("pass", password);
		editor.commit();
	}

	/* Registra y autentifica un perro/empresa */
	private void pedirRegistro(Direccion address) {
		// Only URISyntaxException is caught. If parsing fails, avatar keeps whatever value it
		// already had, which is null on the first call.
		if (path != null) {
			try {
				avatar = new File(new URI(path.toString()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			// Without a chosen picture, the default profile drawable is written to external
			// storage and that file is uploaded.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_foto_perfil_defecto);
			avatar = bitmapToJPEG(bm);
		}
		// The coordinates sent are the marker's own, not those of the geocoded address, so a
		// manually typed address still goes with the point on the map.
		if (tipo == 1) { //registro como perro
			unidogs.registroPerro(nombre, password, email, avatar, raza, sexo,
					fecha, address.direccion, address.cp, address.localidad, address.provincia,
					address.pais, descripcion,
					tuUbicacionMarker.getPosition().latitude, tuUbicacionMarker.getPosition().longitude);
		} else {
			if (tipo == 2) { //registro como empresa
				// Stays null unless the caller set "empresa_encontrada". getInt gives 0 if that
				// flag is set but "id_empresa" is missing.
				Integer idEmpresaEncontrada = null;
				if(getIntent().getExtras().getBoolean("empresa_encontrada"))
				{	
					idEmpresaEncontrada = getIntent().getExtras().getInt("id_empresa");
				}
				// An empty telefono falls back to the geocoder's phone, which is null for manual
				// addresses and for addresses the geocoder returns without one.
				unidogs.registroEmpresa(nombre, password, email, avatar,
						(telefono.equals("") ? address.telefono : telefono), web, descripcion, address.direccion, address.cp, 
						address.localidad, address.provincia, address.pais,
						tuUbicacionMarker.getPosition().latitude, tuUbicacionMarker.getPosition().longitude,
						servicios, idEmpresaEncontrada);
			} else {
				// A shelter is linked to an existing record only when "protectora_encontrada" is
				// true. It reuses the "id_empresa" key.
				if (tipo == 3) { //registro como protectora
					Integer idEmpresaEncontrada = null;
					if (getIntent().getExtras().getBoolean("protectora_encontrada")) {
						idEmpresaEncontrada = getIntent().getExtras().getInt("id_empresa");
					}
					unidogs.registroProtectora(nombre, password, email, avatar,
							(telefono.equals("") ? address.telefono : telefono), web, descripcion,
							address.direccion, address.cp, address.localidad,
							address.provincia, address.pais, tuUbicacionMarker
									.getPosition().latitude, tuUbicacionMarker
									.getPosition().longitude, servicios, idEmpresaEncontrada);
				}
			}
		}
	}

	/**
	 * Holds one address choice. telefono comes from the geocoder and is null for the "new address"
	 * entry and for addresses typed in NuevaDireccion.
	 */
	public class Direccion {
		String direccion;
		String cp;
		String localidad;
		String provincia;
		String pais;
		String telefono;

		public Direccion(String direccion, String cp, String localidad,
				String provincia, String pais, String telefono) {
			super();
			this.direccion = direccion;
			this.cp = cp;
			this.localidad = localidad;
			this.provincia = provincia;
			this.pais = pais;
			this.telefono = telefono;
		}

		@Override
		public String toString() {
			// Leaves out null parts but not empty ones. For example, ("Main St 1", "28001", null,
			// null, "Spain") gives "Main St 1, 28001, Spain", while an empty cp would still add ",
			// ".
			return direccion + (cp == null ? "" : ", " + cp)
					+ (localidad == null ? "" : ", " + localidad)
					+ (provincia == null ? "" : ", " + provincia)
					+ (pais == null ? "" : ", " + pais);
		}

	}
	
	/**
	 * Background Async Task to Reverse Geocoding
	 * */
	private class ReverseGeocodingTask extends
			AsyncTask<LatLng, Void, List<Address>> {
		Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		// Finding address using reverse geocoding
		@Override
		protected List<Address> doInBackground(LatLng... params) {

			// Runs off the UI thread and asks for at most 4 addresses. If no geocoder is present
			// or the lookup throws, the empty list is returned, so the dialog still opens with
			// only the "new address" option.
			Geocoder geocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());

			double latitude = params[0].latitude;
			double longitude = params[0].longitude;

			List<Address> addresses = new ArrayList<Address>();
			if (Geocoder.isPresent()) {
				try {
					addresses = geocoder
							.getFromLocation(latitude, longitude, 4);
				} catch (IOException e) {
					e.printStackTrace();
					// Matches on the exception's message text. The toast goes through
					// runOnUiThread because this method runs on a background thread.
					if ("Service not Available".equals(e.getMessage())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										TuUbicacion.this,
										getResources()
												.getString(R.string.reiniciar),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
			if (addresses.size() == 0) {
				// lo trataremos en el padre

			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {

			// Runs on the UI thread, so gestionarDirecciones can show the dialog and change views.
			gestionarDirecciones(addresses);
		}

	}
	
	/**
	 * Called once per confirm. The old list is replaced, and any index passed to direccionElegida
	 * refers to the list built by the latest call.
	 */
	public void gestionarDirecciones(List<Address> addresses) {

		String s;
		direcciones = new ArrayList<Direccion>();
		for (Address address : addresses) {
			// getMaxAddressLineIndex() is -1 when there are no address lines. Those addresses get
			// an empty first line instead of a failed getAddressLine call.
			s = address.getMaxAddressLineIndex() >= 0 ? address
					.getAddressLine(0) : "";
			direcciones.add(new Direccion(s,
					address.getPostalCode(), address.getLocality(),
					address.getSubAdminArea(), address.getCountryName(),
					address.getPhone()));
		}
		// Always added last, so its index is size() - 1. With 3 geocoded results the list has 4
		// entries and index 3 means "type a new address".
		direcciones.add(new Direccion(
				getResources().getString(R.string.nueva_direccion), null, null, null,
				null, null));

		DialogFragment newFragment = new DireccionesDialogo();
		// Uses the framework fragment manager, not the support one, because DireccionesDialogo is
		// shown as an android.app.DialogFragment.
		newFragment.show(getFragmentManager(), "direcciones");

		findViewById(R.id.pbLocalizacion).setVisibility(View.GONE);

	}
	
	
	/**
	 * Gestiona la direccion elegida por el usuario; si es tipo 5 (para editar perfil) la devuelve al activity anterior
	 * @param posicion
	 */
	public void direccionElegida(int posicion) {
		// tipo 5 returns the chosen address and the marker coordinates to the caller; every other
		// mode registers with it.
		if (tipo == 5 ) {
			// The last entry is the "new address" option; the result comes back in
			// onActivityResult under NUEVA_DIRECCION.
			if (posicion == direcciones.size() - 1) {// se ha elegido la
				// opcion de
				// CrearDireccion
				Intent nuevaDireccion = new Intent(this,
						NuevaDireccion.class);
				startActivityForResult(nuevaDireccion, NUEVA_DIRECCION);
			} else {// tenemos una direccion ya lista
		
				Intent data = new Intent();
				data.putExtra("direccion", direcciones.get(posicion).direccion);
				data.putExtra("cp", direcciones.get(posicion).cp);
				data.putExtra("localidad",
						direcciones.get(posicion).localidad);
				data.putExtra("provincia", direcciones.get(posicion).provincia);
				data.putExtra("pais", direcciones.get(posicion).pais);
				data.putExtra("lat",tuUbicacionMarker.getPosition().latitude);
				data.putExtra("lon",tuUbicacionMarker.getPosition().longitude);
				setResult(Activity.RESULT_OK, data);
				finish();//cerramos
				
			}
		} else {
			if (posicion == direcciones.size() - 1) {// se ha elegido la opcion de CrearDireccion
				Intent nuevaDireccion = new Intent(this,NuevaDireccion.class);
			    startActivityForResult(nuevaDireccion, NUEVA_DIRECCION);
			} else {// tenemos una direccion ya lista
				// Shows progress while pedirRegistro sends the request; onUnidogsRequestResult
				// hides it on error.
				findViewById(R.id.pbLocalizacion).setVisibility(View.VISIBLE);
				pedirRegistro(direcciones.get(posicion));
			}
		}
	}

	public File bitmapToJPEG(Bitmap bitmap) {
		// Writes under an "Unidogs" folder in external storage, using a random name from
		// Image-0.jpg to Image-9999.jpg; an existing file with the same name is deleted first.
		String root = Environment.getExternalStorageDirectory().toString();

		File myDir = new File(root + "/Unidogs");
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		n = generator.nextInt(n);
		String fname = "Image-" + n + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 on JPEG compression. The stream closes when the try block ends.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partial file is deleted, but the same File object is still returned,
			// now pointing at nothing.
			file.delete();
		}
		return file;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
                                Intent data) {
		//aqui recibimos la direccion introducida por el usuario en NuevaDireccion; salvo en tipo 5 la enviamos a pedirRegistro
		//por que si se ha pulsado opcion de otra direccion es que no se has dado por buena la encontrada por Direccion
		
		if (requestCode == NUEVA_DIRECCION && resultCode == RESULT_OK) {
			// Passes the typed address through together with the marker coordinates, in the same
			// shape direccionElegida uses for a geocoded choice.
			if (tipo == 5) {
				Intent result = new Intent();
				result.putExtra("direccion", data.getExtras().getString("direccion"));
				result.putExtra("cp", data.getExtras().getString("cp"));
				result.putExtra("localidad",data.getExtras().getString("localidad"));
				result.putExtra("provincia",data.getExtras().getString("provincia"));
				result.putExtra("pais",data.getExtras().getString("pais"));
				result.putExtra("lat",tuUbicacionMarker.getPosition().latitude);
				result.putExtra("lon",tuUbicacionMarker.getPosition().longitude);
				setResult(RESULT_OK, result);
				finish();//cerramos
			}else {
				findViewById(R.id.pbLocalizacion).setVisibility(View.VISIBLE);
				// Registers with the typed address. Its phone is null, so an empty telefono extra
				// leads to a null phone.
				pedirRegistro(new Direccion(data.getExtras().getString("direccion"),data.getExtras().getString("cp"),
						data.getExtras().getString("localidad"),data.getExtras().getString("provincia"),
						data.getExtras().getString("pais"),
						null));
				// pasamos null por que no usamos el telefono de la direccion
			}
		}
		
	}
	
	public void setCircles() {
		

		// Draws concentric rings centred on unidogs.misDatos() according to user type and
		// seleccionado. If neither matches a branch, nothing is drawn. Each ring set is a base
		// radius, 3 times it and 10 times it.
		int colorRelleno = Color.parseColor("#11222222");
		if (unidogs.misDatos().getTipoUsuario().equals("user")) {
            // For a "user" with alerts or events the rings are 2000, 6000 and 20000 m. The x3 and
            // x10 labels sit 0.07 and 0.22 degrees of longitude east of the centre, so how far
            // away they land depends on latitude.
            if (seleccionado.equals("alerts") || seleccionado.equals("events")) {
            	//marker de alcance free
        		LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        		//marcador de alcance x3
        		LatLng x3 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.07);
        		//marcador de alcance x10
        		LatLng x10 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.22);
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		// Anchor (0.5, 0) hangs each label icon below its point, unlike the location
        		// marker, which sits above its point.
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x3))
                .position(x3).title(
                        "Alcance x3"));

        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x10))
                .position(x10).title(
                        "Alcance x10"));
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(2000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
        		
        		// The stroke widens with each ring (5, 10 and 20 px) so the three rings can be
        		// told apart where they overlap.
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(6000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(10));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(20000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(20));

				
			}else if (seleccionado.equals("news")) {
				//marker de alcance free
        		LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        		//marcador de alcance x3
        		LatLng x3 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.045);
        		//marcador de alcance x10
        		LatLng x10 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.17);
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		// For a "user" with news the rings are 1500, 4500 and 15000 m, with labels 0.045
        		// and 0.17 degrees east.
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x3))
                .position(x3).title(
                        "Alcance x3"));

        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x10))
                .position(x10).title(
                        "Alcance x10"));
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(1500)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(4500)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(10));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(15000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(20));
			}
		
		}else if (unidogs.misDatos().getTipoUsuario().equals("company")) {
			// For a "company" with alerts or events the rings are 2500, 7500 and 25000 m, with
			// labels 0.08 and 0.25 degrees east. With news they are 2000, 6000 and 20000 m, with
			// labels 0.07 and 0.23 degrees east.
			if (seleccionado.equals("alerts") || seleccionado.equals("events")) {
				//marker de alcance free
        		LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        		//marcador de alcance x3
        		LatLng x3 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.08);
        		//marcador de alcance x10
        		LatLng x10 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.25);
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x3))
                .position(x3).title(
                        "Alcance x3"));

        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x10))
                .position(x10).title(
                        "Alcance x10"));
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(2500)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(7500)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(10));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(25000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(20));
				
			}else if (seleccionado.equals("news")) {
				//marker de alcance free
        		LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        		//marcador de alcance x3
        		LatLng x3 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.07);
        		//marcador de alcance x10
        		LatLng x10 = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()+0.23);
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x3))
                .position(x3).title(
                        "Alcance x3"));

        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_x10))
                .position(x10).title(
                        "Alcance x10"));
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(2000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(6000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(10));
        		
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(20000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(20));
			}
		}else if (unidogs.misDatos().getTipoUsuario().equals("shelter")) {
			// A "shelter" gets a single ring and the FREE label: 15000 m for alerts or events.
			if (seleccionado.equals("alerts") || seleccionado.equals("events")) {
				//marker de alcance free
        		LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        	
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(15000)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
        		
        	
			} else if (seleccionado.equals("news")) {
				// With news the single ring is 12500 m.
				LatLng free = new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud());
        	
        		
        		//anadir los markers
        		mMap.addMarker( new MarkerOptions()
                .anchor(0.5f,0f)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_free))
                .position(free).title(
                        "Alcance FREE"));
        		    		    		
        		
        		//pintar los circulos de alcance
        		mMap.addCircle(new CircleOptions()
        		.center(new LatLng(unidogs.misDatos().getLatitud(), unidogs.misDatos().getLongitud()))
        		.radius(12500)
        		.strokeColor(getResources().getColor(R.color.verde_unidogs))
        		.fillColor(colorRelleno)
        		.strokeWidth(5));
				

			}
		}
		

		
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		//solo atras cierra devolviendo la ubicacion; sin marcador todavia, atras cierra sin ella
		if (keyCode != KeyEvent.KEYCODE_BACK || tuUbicacionMarker == null)
			return super.onKeyDown(keyCode, event);
	    // The coordinates go back under RESULT_CANCELED, so the caller can keep the point without
	    // taking it as confirmed.
	    Intent returnIntent = new Intent();
		returnIntent.putExtra("lat", tuUbicacionMarker.getPosition().latitude);
		returnIntent.putExtra("lon", tuUbicacionMarker.getPosition().longitude);
		setResult(Activity.RESULT_CANCELED, returnIntent);
		
		finish();
	    // After finish(), the key event still goes to the default handler.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
	    // Connects on every start. onResume also connects, and onConnected's marker check keeps
	    // both connections from placing the marker twice.
	    super.onStart();
	    // Connect the client.
	    mGoogleApiClient.connect();
	}
	
	@Override
	protected void onStop() {
		// Disconnects before super.onStop(), matching the connect in onStart.
		mGoogleApiClient.disconnect();
	    super.onStop();
	}
}
