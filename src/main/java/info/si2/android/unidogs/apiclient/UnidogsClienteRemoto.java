/*
 * Wraps a remote JSON-over-HTTP API behind one shared client object and turns every request
 * outcome into a Pair of a Result and a list of model objects. Each request method builds a GET
 * query or a form or multipart POST, reads the body as a JSONArray whose element 0 holds an
 * integer "error" and whose later elements hold either a "descripcion" or the payload, and maps
 * network and JSON exceptions to an error Result with code 0. login must succeed first: it stores
 * the session token and current user, loads the catalogues that buscarTipoEntidad and the other
 * parsers depend on, and creates the per-category entity lists. Later calls such as getEntidades,
 * getNotificaciones, getMapEntities, cambiarSeguir and setLeida read and mutate those static
 * lists, and the Cache getters hand them out directly.
 */
package info.si2.android.unidogs.apiclient;

import android.util.Pair;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton API client; all state that matters lives in static fields, so every caller shares one
 * session, one token and one set of cached lists regardless of which reference it holds.
 */
class UnidogsClienteRemoto {
	/**
	 * Resolved once when the class is initialised, from the "unidogs.host" system property or the
	 * built-in default; the property must therefore be set before the class is first touched,
	 * because every URL field below is built by plain concatenation and is never rebuilt. The
	 * value must end with a slash, since paths such as "login" are appended with no separator.
	 */
	private static final String HOST = System.getProperty("unidogs.host", "https://app.petnet.example/");
	
	private String urlLogin = HOST + "login";
	private String urlRegistro = HOST + "registro";
	/**
	 * Despite its name this endpoint is only read by getEmpresas, which lists nearby companies
	 * with a GET.
	 */
	private String urlRegistroEmpresa = HOST + "empresas_gestionadas";
	/**
	 * Only read by getProtectoras, which lists nearby shelters with a GET in the same way
	 * getEmpresas does.
	 */
	private String urlRegistroProtectora = HOST + "protectoras_gestionadas";
	private String urlAlcances = HOST + "tipos_radios";
	private String urlTipoServicios = HOST + "tipo_servicios";
	private String urlTipoServiciosProtectoras = HOST + "tipo_servicios_protectoras";
	private String urlTiposEntidades = HOST + "tipos_entidades";
	private String urlGetEntidades = HOST + "entidades-temp";
	/**
	 * getMapEntities sends its request here for every entity type, passing the type as the "tipo"
	 * query parameter rather than switching URLs.
	 */
	private String urlGetMapAlerts = HOST + "entidades-mapa";
	private String urlGetEntidad = HOST + "entidad";
	private String urlGetComentarios = HOST + "comentarios";
	private String urlAddComentario = HOST + "nuevo-comentarios";
	private String urlGetSeguidores = HOST + "seguidores";
	private String urlModificarUsuario = HOST + "modificar_usuario";
	private String urlCrearEntidad = HOST + "nueva_entidad";
	private String urlUsuario = HOST + "usuario";
	private String urlCambiarSeguir = HOST + "seguir";
	/**
	 * getEntidades uses this single endpoint for both paging (refresco=false, with cantidad) and
	 * refreshing (refresco=true, without cantidad).
	 */
	private String urlRefrescarEntidades = HOST + "entidades_lista";
	private String urlEntidadesCreadas = HOST +"entidades_creadas";
	private String urlEntidadesSeguidas = HOST + "entidades_seguidas";
	private String urlPreBorrarEntidad = HOST + "pre-borrar";
	private String urlBorrarEntidad = HOST + "borrar";
	private String urlModificarEntidad = HOST + "modificar_entidad";
	private String urlSetLeida = HOST + "entidad_leida";
	private String urlAlertaEntidades = HOST + "recordatorios";
	private String urlGetInfoEntidadesPendientes = HOST + "info_entidades_pendientes";
	private String urlGetNotificaciones = HOST + "notificaciones";
	private String urlGetTieneCreada = HOST + "tiene_entidad_creada";
	private String urlCompraRealizada = HOST + "datos_compra";
	private String urlBorrarComentario = HOST + "borrar_comentario";
	private String urlRenovarEntidad = HOST + "renovar_entidad";
	private String urlBuscarUsuarios = HOST + "buscar_usuarios";
	private String urlClickAnuncio = HOST + "click-anuncio";
	private String urlTutoInicio = HOST + "tutoriales_inicio";
	private String urlModoPaseo = HOST + "modo_paseo";
	
	/**
	 * Per-category entity caches shared by the whole app. They stay null until login replaces them
	 * with empty lists; getEntidades and getNotificaciones append to them without a null check, so
	 * those calls expect a completed login. entidades is replaced wholesale by getMapEntities
	 * instead.
	 */
	static ArrayList<Entidad> entidades = null, alertas = null, novedades = null, eventos = null, servicios = null, protectoras = null;
	/**
	 * Catalogue caches replaced by getAlcances, getTiposEntidades, getTipoServicios and
	 * getTipoServiciosProtectoras on success; a failed reload leaves the previous list in place.
	 */
	static ArrayList<Alcance> alcances = null;
	static ArrayList<Notificacion> notificaciones = null;
	static ArrayList<TipoEntidad> tiposEntidades = null;
	static ArrayList<TipoServicio> tiposServicios = null, tiposServiciosProtectoras = null;
	/**
	 * Session token taken from a successful login response and sent as the "token" field by the
	 * mutating calls (modificarUsuario, borrarEntidad, crearEntidad, comments, follow, read,
	 * renew, ad click). login resets it to null whenever it rejects the session after receiving
	 * it.
	 */
	private static String token = null;
	/**
	 * Current user as last parsed by login or modificarUsuario; modificarUsuario reads its
	 * parametros before replacing it, so it must be non-null by then.
	 */
	private static Usuario mySelf = null;
	
	/**
	 * Returns the shared user object itself, null before the first successful login.
	 */
	public Usuario getMySelf() {
		return mySelf;
	}

	/**
	 * Lazily created single instance; getInstance is the only path that assigns it.
	 */
	private static UnidogsClienteRemoto INSTANCE = null;
	
	/**
	 * Private so the only instance is the one created in createInstance.
	 */
	private UnidogsClienteRemoto() {
	}
	
	/**
	 * Synchronized so that two threads racing through getInstance cannot both see null and create
	 * two instances; the null check therefore has to stay inside this locked method.
	 */
	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UnidogsClienteRemoto();
		}
	}
	
	/**
	 * Takes the class lock on every call through createInstance, even after the instance exists;
	 * cheap, but it means getInstance is never lock-free.
	 */
	public static UnidogsClienteRemoto getInstance() {
		createInstance();
		
		return INSTANCE;
	}
	
	/**
	 * Throwing here keeps clone from producing a second instance that would bypass the singleton.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(); 
	}

	
	/* IMPLEMENTACIÓN DE LA API */
	
	
	
	
	/**
	 * GESTIÓN DE USUARIO
	 */
	
	// Método login
	public Pair<Result, ArrayList<Usuario>> login(String user, String password) {
		// Logs in with username and password over an OkHttp form POST. On success it stores the
		// token and current user, loads the four catalogues, rebuilds the entity and notification
		// caches, and prefetches the first page of each category. The returned list holds just the
		// logged-in user; on any failure the list is null and the Result carries the message and
		// server code.
		final int from = Unidogs.FROM_LOGIN;
		final ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
		
		try {
			// A fresh OkHttp client per call; the request below runs synchronously, so this method
			// must be called off the Android main thread, where network access throws.
			OkHttpClient client = new OkHttpClient();
			// Credentials go in an application/x-www-form-urlencoded body, so special characters
			// in the password are percent-encoded by the builder.
			RequestBody formBody = new FormEncodingBuilder()
					.add("username", user)
					.add("password", password)
					.build();
			Request request = new Request.Builder()
					.url(urlLogin)
					.post(formBody)
					.build();
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			// Expected layout on success: element 0 {error}, 1 {token}, 2 {user}, 3 {config}; a
			// missing element or key raises JSONException and lands in the catch below with code
			// 0.
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				// A non-zero server error returns the server's own description from element 1 and
				// its error code, with a null list; no state has been touched yet at this point.
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				// The token is stored before the user is parsed, which is why the unknown-type
				// branch further down has to clear it again.
				token = respJSON.getJSONObject(1).getString("token");
				
				// user and config are nested one level down, under keys of the same name inside
				// elements 2 and 3.
				JSONObject usuarioJSON = respJSON.getJSONObject(2).getJSONObject("user");
				JSONObject configJSON = respJSON.getJSONObject(3).getJSONObject("config");
				
				// Local variable that shadows the static field; the static one is only assigned
				// after a type has been recognised and fully parsed.
				Usuario mySelf = null;
				
				ParametrosUsuario parametros = null;
				
				// Creo un nuevo usuario según su tipo
				if (usuarioJSON.getString("tipo").equals("user")) {
					// The config block is copied verbatim in all three type branches, so a new
					// config key has to be added to each of them. getInt throws JSONException for
					// a non-numeric banner_id or tiempo, which fails the whole login.
					parametros = new ParametrosUsuario(configJSON.getString("welcome_message"));
					parametros.setBannerImage(configJSON.getString("banner_image"));
					parametros.setBannerUrl(configJSON.getString("banner_url"));
					parametros.setBannerId(configJSON.getInt("banner_id"));
					parametros.setBannerTiempo(configJSON.getInt("tiempo"));
					parametros.setMuroTutorial(configJSON.getString("tutorial_muro"));
					parametros.setMapaTutorial(configJSON.getString("tutorial_mapa"));
					parametros.setBuscarTutorial(configJSON.getString("tutorial_buscar"));
					parametros.setPerfilTutorial(configJSON.getString("tutorial_perfil"));
					parametros.setAdministrarTutorial(configJSON.getString("tutorial_administrar"));
					parametros.setCrearTutorialMascota(configJSON.getString("tutorial_crear_mascota"));
					parametros.setCrearTutorialProfesional(configJSON.getString("tutorial_crear_profesional"));
					parametros.setCrearTutorialProtectora(configJSON.getString("tutorial_crear_protectora"));
					
					// Pet-owner users carry breed, sex and birth date; coordinates are read with
					// getDouble, which accepts numeric strings as well as numbers.
					mySelf = new Perro(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("raza"), usuarioJSON.getString("sexo"), usuarioJSON.getString("fechaNacimiento"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getString("descripcion"), usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud")
							);
					mySelf.setParametros(parametros);
				} else if (usuarioJSON.getString("tipo").equals("company")) {
					// Service ids arrive as an array of objects, each carrying "id_service"; for
					// example [{"id_service":3},{"id_service":7}] becomes [3, 7]. An absent
					// "servicios" key raises JSONException.
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					
					parametros = new ParametrosUsuario(configJSON.getString("welcome_message"));
					parametros.setBannerImage(configJSON.getString("banner_image"));
					parametros.setBannerUrl(configJSON.getString("banner_url"));
					parametros.setBannerId(configJSON.getInt("banner_id"));
					parametros.setBannerTiempo(configJSON.getInt("tiempo"));
					parametros.setMuroTutorial(configJSON.getString("tutorial_muro"));
					parametros.setMapaTutorial(configJSON.getString("tutorial_mapa"));
					parametros.setBuscarTutorial(configJSON.getString("tutorial_buscar"));
					parametros.setPerfilTutorial(configJSON.getString("tutorial_perfil"));
					parametros.setAdministrarTutorial(configJSON.getString("tutorial_administrar"));
					parametros.setCrearTutorialMascota(configJSON.getString("tutorial_crear_mascota"));
					parametros.setCrearTutorialProfesional(configJSON.getString("tutorial_crear_profesional"));
					parametros.setCrearTutorialProtectora(configJSON.getString("tutorial_crear_protectora"));
					
					// Companies carry phone, web and services instead of pet data; note the
					// different constructor argument order from Perro, with descripcion third
					// after phone and web.
					mySelf = new Empresa(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud"), servicios
							);
					mySelf.setParametros(parametros);
				} else if (usuarioJSON.getString("tipo").equals("shelter")) {
					// Shelters use the same service-id extraction as companies.
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					
					parametros = new ParametrosUsuario(configJSON.getString("welcome_message"));
					parametros.setBannerImage(configJSON.getString("banner_image"));
					parametros.setBannerUrl(configJSON.getString("banner_url"));
					parametros.setBannerId(configJSON.getInt("banner_id"));
					parametros.setBannerTiempo(configJSON.getInt("tiempo"));
					parametros.setMuroTutorial(configJSON.getString("tutorial_muro"));
					parametros.setMapaTutorial(configJSON.getString("tutorial_mapa"));
					parametros.setBuscarTutorial(configJSON.getString("tutorial_buscar"));
					parametros.setPerfilTutorial(configJSON.getString("tutorial_perfil"));
					parametros.setAdministrarTutorial(configJSON.getString("tutorial_administrar"));
					parametros.setCrearTutorialMascota(configJSON.getString("tutorial_crear_mascota"));
					parametros.setCrearTutorialProfesional(configJSON.getString("tutorial_crear_profesional"));
					parametros.setCrearTutorialProtectora(configJSON.getString("tutorial_crear_protectora"));
					
					// Same field set and order as the company branch, built as a Protectora
					// instead.
					mySelf = new Protectora(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud"), servicios
							);
					mySelf.setParametros(parametros);
				} else {
					// Unknown user type: the token set above is cleared so no half-open session
					// remains. The error code comes from element 0, which is 0 on this path
					// because the error branch above was not taken.
					token = null;
					return new Pair<Result, ArrayList<Usuario>>(new Result(true, "El tipo de usuario encontrado es desconocido", from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				
				// The shared user is published only after full parsing, so a JSON failure in the
				// branches above leaves any previously stored user in place.
				UnidogsClienteRemoto.mySelf = mySelf;
				usuarios.add(mySelf);
			}
		} catch (UnsupportedEncodingException e) {
			// Each caught exception maps to an error Result carrying the exception message and
			// code 0, which lets callers tell local failures apart from server-reported codes.
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Recogemos datos de interes; sin ellos el login no vale
		for (Result datos : new Result[] {getTipoServicios().first, getTipoServiciosProtectoras().first, getAlcances().first, getTiposEntidades().first}) {
			// The array initializer runs all four catalogue requests, in order, before the loop
			// inspects any of them, so a failure in the first does not skip the others. The first
			// failed Result found clears the token and aborts the login with that Result's message
			// and code; getAlcances and getTiposEntidades report an origin of 0.
			if (datos.isError()) {
				token = null;
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, datos.getMensaje(), from, datos.getCodigoError()), null);
			}
		}

		// Inicializo datos
		entidades = new ArrayList<Entidad>();
		alertas = new ArrayList<Entidad>();
		novedades = new ArrayList<Entidad>();
		eventos = new ArrayList<Entidad>();
		servicios = new ArrayList<Entidad>();
		protectoras = new ArrayList<Entidad>();
		notificaciones = new ArrayList<Notificacion>();
		
		// Prefetches 10 items per category starting at 0. The Results are ignored, so a failed
		// prefetch leaves that list empty while login still reports success. "ubications" fills
		// protectoras and "services" fills servicios.
		getEntidades(0, "alerts", 10, false);
		getEntidades(0, "news", 10, false);
		getEntidades(0, "events", 10, false);
		getEntidades(0, "ubications", 10, false);
		getEntidades(0, "services", 10, false);
		// First page of notifications, appended to the freshly created notificaciones list.
		getNotificaciones(0, 10, false);
		
		// Success Result with a null message and code 0; the list holds exactly one user.
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, null, from, 0), usuarios);
	}
	
	
	// Método registro
	public Pair<Result, ArrayList<Usuario>> registro(Map<String, String> params, File file) {
		// Registers a new account with a multipart POST; no token or user id is sent. On success
		// the server's description becomes the message and the list is null, so the caller still
		// has to log in afterwards.
		final int from = Unidogs.FROM_REGISTRO;
		// Apache client created per call; its connection manager is shut down only on the success
		// path.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlRegistro);
		
		// Assigned only on success, from the server's description; every other path returns before
		// it is read.
		String message;

		try {
			HttpEntity httpEntity = null;
			org.apache.http.HttpResponse resp;
			
			MultipartEntity entity = new MultipartEntity();
			// Null values are skipped, so callers can leave optional fields in the map as null
			// without sending them.
			for (Map.Entry<String, String> e: params.entrySet()) {
				if (e.getValue() != null) {
					// The "servicios" value is a comma-separated id list expanded into repeated
					// "servicios[]" parts; for example "3,7" becomes two parts with values "3" and
					// "7". An empty string sends no service parts at all.
					if (e.getKey().equals("servicios")) {
						if (!params.get("servicios").equals("")) {
							String [] servicios = params.get("servicios").split(",");
							for (String servicio : servicios) {
								entity.addPart("servicios[]", new StringBody(servicio, Charset.forName("UTF-8")));
							}
						}
					}
					else {
						// Text fields are sent as UTF-8 string parts so accented names survive.
						entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
					}
				}
			}
			// file must be non-null; a path that does not point to an existing regular file simply
			// sends no "foto" part.
			if(file.isFile())
				entity.addPart("foto", new FileBody(file, "image/jpeg"));

			post.setEntity(entity);
			resp = httpClient.execute(post);
			httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				// A server-side rejection returns its description and code; on this path the
				// entity is not consumed and the connection manager is not shut down.
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			
			// Read only after the error check, from element 1.
			message = respJSON.getJSONObject(1).getString("descripcion");
			// Releases the response body before closing the client's connections.
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, message, from, 0), null);
	}
	
	
	// Método modificar usuario
	public Pair<Result, ArrayList<Usuario>> modificarUsuario(Map<String, String> params, File file) {
		// Updates the current user's profile with a multipart POST that also carries the token and
		// user id. The response's user object replaces the shared mySelf, keeping the parametros
		// of the previous object because this response has no config block.
		final int from = Unidogs.FROM_USER_UPDATE;
		ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlModificarUsuario);
		
		// Fixed success message; unlike registro, the server description is not used when the
		// update succeeds.
		String message = "Datos guardados";

		try {
			HttpEntity httpEntity = null;
			org.apache.http.HttpResponse resp;
			
			MultipartEntity entity = new MultipartEntity();
			// Same field encoding as registro: null values skipped, servicios expanded into
			// repeated "servicios[]" parts.
			for (Map.Entry<String, String> e: params.entrySet()) {
				if (e.getValue() != null) {
					if (e.getKey().equals("servicios")) {
						if (!params.get("servicios").equals("")) {
							String [] servicios = params.get("servicios").split(",");
							for (String servicio : servicios) {
								entity.addPart("servicios[]", new StringBody(servicio, Charset.forName("UTF-8")));
							}
						}
					}
					else {
						entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
					}
				}
			}
			// A null file means no new photo is uploaded.
			if (file != null)
				entity.addPart("foto", new FileBody(file, "image/jpeg"));
			// Added after the caller's fields; with no charset given, StringBody uses the
			// library's default charset, which is fine for the token's characters.
			entity.addPart("token", new StringBody(token));
			// The user id comes from Unidogs.misDatos(), so this call requires that to return a
			// user.
			entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));

			post.setEntity(entity);
			resp = httpClient.execute(post);
			httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);

			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				// The updated profile is under "usuario" in element 1, unlike login, which reads
				// "user" from element 2.
				JSONObject usuarioJSON = respJSON.getJSONObject(1).getJSONObject("usuario");
				Usuario mySelf = null;
				
				
				// Creo usuario según su tipo
				if (usuarioJSON.getString("tipo").equals("user")) {
					// Same field mapping as login's pet-owner branch, without the config.
					mySelf = new Perro(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("raza"), usuarioJSON.getString("sexo"), usuarioJSON.getString("fechaNacimiento"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getString("descripcion"), usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud")
							);
				} else if (usuarioJSON.getString("tipo").equals("company")) {
					// Service ids are rebuilt from the response, so services removed in the update
					// disappear from the cached user.
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					mySelf = new Empresa(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud"), servicios
							);
				} else if (usuarioJSON.getString("tipo").equals("shelter")) {
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					
					mySelf = new Protectora(
							usuarioJSON.getInt("id"), usuarioJSON.getString("nombre"), usuarioJSON.getString("mail"), usuarioJSON.getString("foto"),
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("latitud"), usuarioJSON.getDouble("longitud"), servicios
							);
				} else {
					// On an unknown type the shared user is left as it was; the server may already
					// have saved the change.
					return new Pair<Result, ArrayList<Usuario>>(new Result(true, "El tipo de usuario encontrado es desconocido", from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				
				// Reads parametros from the previous shared user, so this requires login to have
				// set it; without that step the welcome and tutorial settings would be lost after
				// every profile edit.
				mySelf.setParametros(UnidogsClienteRemoto.mySelf.getParametros());
				UnidogsClienteRemoto.mySelf = mySelf;
				usuarios.add(mySelf);
			}
			
			// Reached only on success; the error returns above skip the cleanup.
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// The returned list holds the newly built user, which is also the shared one.
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, message, from, 0), usuarios);
	}
	
	
	// Método para obtener los datos de un usuario
	public Pair<Result, ArrayList<Usuario>> getUsuario(int idUsuario) {
		// Fetches another user's public profile, sending both the requester's id and the target
		// id. The returned user has the email and, for pet owners, the address fields left null,
		// plus the "unido" flag from the server.
		final int from = Unidogs.FROM_GET_USUARIO;
		Usuario user = null;
		ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			// The constructor argument is only an initial capacity hint.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));
			// Parameters are URL-encoded as UTF-8; for example requester 5 and target 12 yield
			// "?id=5&id_usuario=12".
			HttpGet get = new HttpGet(urlUsuario + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONObject usuarioJSON = respJSON.getJSONObject(1).getJSONObject("usuario");
				
				int id = usuarioJSON.getInt("id");
				String nombre = usuarioJSON.getString("nombre");
				String foto = usuarioJSON.getString("foto");
				// Read before the type switch so it can be applied to whichever subclass is built.
				boolean unido = usuarioJSON.getBoolean("unido");
				
				// Creo usuario según su tipo
				if (usuarioJSON.getString("tipo").equals("user")) {
					// This endpoint names the birth date "nacimiento" and sends no coordinates, so
					// those constructor slots are null.
					user = new Perro(
							id, nombre, null, foto,
							usuarioJSON.getString("raza"), usuarioJSON.getString("sexo"), usuarioJSON.getString("nacimiento"), null,
							null, null, null, null,
							usuarioJSON.getString("descripcion"), null, null
							);
				} else if (usuarioJSON.getString("tipo").equals("company")) {
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					// Companies here carry coordinates under "lat"/"lon" rather than login's
					// "latitud"/"longitud".
					user = new Empresa(
							id, nombre, null, foto,
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("lat"), usuarioJSON.getDouble("lon"), servicios
							);
				} else if (usuarioJSON.getString("tipo").equals("shelter")) {
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < usuarioJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(usuarioJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					user = new Protectora(
							id, nombre, null, foto,
							usuarioJSON.getString("telefono"), usuarioJSON.getString("web"), usuarioJSON.getString("descripcion"), usuarioJSON.getString("direccion"),
							usuarioJSON.getString("cp"), usuarioJSON.getString("localidad"), usuarioJSON.getString("provincia"), usuarioJSON.getString("pais"),
							usuarioJSON.getDouble("lat"), usuarioJSON.getDouble("lon"), servicios
							);
				}
				
				// user is dereferenced here without a null check, so the three branches above must
				// cover every tipo the server sends.
				user.setUnido(unido);
				usuarios.add(user);
			}
			
			// Cleanup runs only after a successful parse.
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, null, from, 0), usuarios);
	}
	
	
	/**
	 * GESTIÓN DE ENTIDADES
	 */
	

	// Método para obtener entidades dado una tipo de entidad
	public Pair<Result, ArrayList<Entidad>> getEntidades(Integer inicio, String tipoEntidades, Integer cantidad, boolean refresco) {
		// Loads a page of entities of one category, or on refresh only the newer ones. The parsed
		// batch is merged into the matching static cache and also returned. Origin code: refresh
		// of alerts, news or events gets its own code; refresh of other types stays 0; paging
		// always uses FROM_GET_ENTIDADES.
		int from = 0;
		
		if (refresco) {
			if (tipoEntidades.equals("alerts")) {
				from = Unidogs.FROM_REFRESH_ALERTS;
			}
			else if (tipoEntidades.equals("news")) {
				from = Unidogs.FROM_REFRESH_NEWS;
			}
			else if (tipoEntidades.equals("events")) {
				from = Unidogs.FROM_REFRESH_EVENTS;
			}
		}
		else {
			from = Unidogs.FROM_GET_ENTIDADES;
		}
		
		// Local list that shadows the static entidades; the static map list is not touched by this
		// method.
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		// This Apache client is created but the request below goes through OkHttp.
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades obtenidas";
		
		try {
			// The capacity argument is only a hint; five parameters can be added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("inicio", String.valueOf(inicio)));
			nameValuePairs.add(new BasicNameValuePair("tipo", tipoEntidades));
			// String.valueOf turns the flag into "true" or "false". cantidad is sent only when
			// paging, so for inicio 0, "news" and 10 the query ends with
			// "&tipo=news&refresco=false&cantidad=10".
			nameValuePairs.add(new BasicNameValuePair("refresco", String.valueOf(refresco)));
			if (!refresco) nameValuePairs.add(new BasicNameValuePair("cantidad", String.valueOf(cantidad)));
			
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlRefrescarEntidades + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"))
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			
			// Same envelope as elsewhere: element 0 {error}, element 1 {entidades: [...]} on
			// success.
			JSONArray respJSON = new JSONArray(respStr);
			
			Entidad entidadRecuperada;
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("entidades");
				
				// Creo cada una de las entidades y las añado a la lista
				for (int i = 0; i < entidadesJSON.length(); i++) {
					// Items of type "company" or "shelter" are profile entries rather than posts
					// and are handled differently below.
					String tipo = entidadesJSON.getJSONObject(i).getString("tipo");
					TipoEntidad tipoEntidad;
					
					// Profile items get a synthetic TipoEntidad with id 0 and the poster's name,
					// since the catalogue has no entry for them: a company item is built with
					// "shelter"/"services" and a shelter item with "company"/"ubications",
					// argument for argument.
					if (tipo.equals("company")) {
						tipoEntidad = new TipoEntidad(0, "shelter", "services", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					}
					else if (tipo.equals("shelter")) {
						tipoEntidad = new TipoEntidad(0, "company", "ubications", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					}
					else {
						// buscarTipoEntidad returns null when the id is not in the cached
						// catalogue, and that null is stored in the entity.
						tipoEntidad = buscarTipoEntidad(entidadesJSON.getJSONObject(i).getInt("idTipoEntidad"));
					}
					
					// Expects full "yyyy-MM-dd HH:mm:ss" timestamps in the device locale; an
					// unparseable value falls back to the current time instead of failing the
					// item.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException pe) {
					    fecha = new Date();
					}
					
					// The poster's type picks the Usuario subclass; only id, name, photo and, for
					// companies and shelters, service ids are filled, everything else is null.
					String tipoUsuario = entidadesJSON.getJSONObject(i).getString("tipo_usuario");
					Usuario usuario;
					
					if (tipoUsuario.equals("company")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						for (int j = 0; j < entidadesJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
							servicios.add(entidadesJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
						}
						usuario = new Empresa(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					} else if (tipoUsuario.equals("shelter")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						for (int j = 0; j < entidadesJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
							servicios.add(entidadesJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
						}
						
						usuario = new Protectora(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					}
					else {
						usuario = new Perro(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, null
								);
					}
					
					// Coordinates, radius and lifetime come from getDouble and "unido" from
					// getBoolean; a string such as "1" for unido would throw JSONException and
					// fail the whole page.
					entidadRecuperada = new Entidad(
							entidadesJSON.getJSONObject(i).getInt("id"), entidadesJSON.getJSONObject(i).getString("titulo"), entidadesJSON.getJSONObject(i).getString("descripcion"),
							tipoEntidad, usuario, fecha, entidadesJSON.getJSONObject(i).getDouble("lat"), entidadesJSON.getJSONObject(i).getDouble("lon"),
							entidadesJSON.getJSONObject(i).getDouble("customRadio"), entidadesJSON.getJSONObject(i).getDouble("customVida"), entidadesJSON.getJSONObject(i).getString("foto"),
							entidadesJSON.getJSONObject(i).getBoolean("unido")
							);
					
					// Only posts carry the "novedad" key, and only events carry a "fechaEvento"; a
					// malformed event date is silently skipped, leaving that field unset.
					if (!tipo.equals("company") && !tipo.equals("shelter")) {
						entidadRecuperada.setEsNovedad(entidadesJSON.getJSONObject(i).getBoolean("novedad"));
						if (tipo.equals("events")) {
							try {
								entidadRecuperada.setFechaEvento(formatter.parse(entidadesJSON.getJSONObject(i).getString("fechaEvento")));
							}
							catch (ParseException pe) {}
						}
							
					}
					
					entidades.add(entidadRecuperada);
				}
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Paging appends the batch to the tail of the category cache. These lists are created by
		// login, so calling this before login fails on a null list.
		if (!refresco) {
			if (tipoEntidades.equals("alerts")) alertas.addAll(entidades);
			if (tipoEntidades.equals("news")) novedades.addAll(entidades);
			if (tipoEntidades.equals("events")) eventos.addAll(entidades);
			if (tipoEntidades.equals("ubications")) protectoras.addAll(entidades);
			if (tipoEntidades.equals("services")) servicios.addAll(entidades);
		}
		else {
			// Refresh prepends while preserving server order: walking the batch backwards and
			// inserting each at index 0 turns [A,B,C] on top of [X,Y] into [A,B,C,X,Y]. Refreshes
			// of "ubications" or "services" leave the caches untouched.
			if (tipoEntidades.equals("alerts")) for (int i = entidades.size()-1; i>=0; i--) alertas.add(0, entidades.get(i));
			if (tipoEntidades.equals("news")) for (int i = entidades.size()-1; i>=0; i--) novedades.add(0, entidades.get(i));
			if (tipoEntidades.equals("events")) for (int i = entidades.size()-1; i>=0; i--) eventos.add(0, entidades.get(i));
		}
		
		// Returns only the batch just fetched, not the merged cache.
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	

	// Obtener notificaciones
	public Pair<Result, ArrayList<Notificacion>> getNotificaciones(int id_inicio, int cantidad, boolean refresco) {
		// Loads a page of notifications; the origin code distinguishes refresh from paging so the
		// caller can route the result.
		int from = 0;
		if (refresco)
			from = Unidogs.FROM_REFRESH_NOTIFICACIONES;
		else
			from = Unidogs.FROM_GET_NOTIFICACIONES;
		
		// Local list shadowing the static cache; it is merged into or swapped for the cache after
		// parsing.
		ArrayList<Notificacion> notificaciones = new ArrayList<Notificacion>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Notificaciones";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Paging is driven by the id to start from and a count, both sent as decimal strings.
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_inicio", String.valueOf(id_inicio)));
			nameValuePairs.add(new BasicNameValuePair("cantidad", String.valueOf(cantidad)));
			HttpGet get = new HttpGet(urlGetNotificaciones + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Notificacion>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				// The notification array sits under "notificaciones" in element 1; each item must
				// contain every key read below or the whole call fails with JSONException.
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("notificaciones");
				
				for (int i = 0; i < entidadesJSON.length(); i++) {
					int id = entidadesJSON.getJSONObject(i).getInt("id");
					String actor = entidadesJSON.getJSONObject(i).getString("actor");
					String receptor = entidadesJSON.getJSONObject(i).getString("reciver");
					String texto = entidadesJSON.getJSONObject(i).getString("text");
					String tipoActor = entidadesJSON.getJSONObject(i).getString("actorType");
					String tipoReceptor = entidadesJSON.getJSONObject(i).getString("reciverType");
					String fotoActor = entidadesJSON.getJSONObject(i).getString("foto_actor");
					String fotoReceptor = entidadesJSON.getJSONObject(i).getString("foto_receptor");
					int idActor = entidadesJSON.getJSONObject(i).getInt("id_actor");
					int idReceptor = entidadesJSON.getJSONObject(i).getInt("id_reciver");
					int tipo = entidadesJSON.getJSONObject(i).getInt("type");
					
					// Same timestamp pattern as entity lists, with the current time as fallback
					// for an unparseable "date".
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("date"));
					}
					catch (ParseException pe) {
					    fecha = new Date();
					}
					
					// Notifications built here get true as the last constructor argument.
					Notificacion not = new Notificacion(id, actor, texto, receptor, tipoActor, tipoReceptor, idActor, idReceptor, fotoReceptor, fotoActor, fecha, tipo, true);
					notificaciones.add(not);
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Notificacion>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Notificacion>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Notificacion>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Notificacion>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Paging appends to the shared list, while refresh replaces it with this batch outright,
		// unlike getEntidades, which prepends; the append path needs the list created by login.
		if (!refresco) {
			UnidogsClienteRemoto.notificaciones.addAll(notificaciones);
		}
		else {
			UnidogsClienteRemoto.notificaciones = notificaciones;
		}
		
		return new Pair<Result, ArrayList<Notificacion>>(new Result(false, message, from, 0), notificaciones);
	}
	

	// Metodo para obtener todos las entidades de usuario
	public Pair<Result, ArrayList<Entidad>> getAlertaEntidades() {
		// Loads the current user's own entities from the reminders endpoint and classifies each
		// one: events become EntidadProxima with a day count, others become EntidadCaducada when
		// "caducado" is true or EntidadRenovable otherwise. Nothing is cached; the result goes
		// straight to the caller.
		final int from = 29;
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades alerta obtenidas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Only the current user's id is sent; the server picks which entities to return.
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			HttpGet get = new HttpGet(urlAlertaEntidades+ "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("entidades");
				
				// Creo cada una de las entidades y las añado a la lista
				for (int i = 0; i < entidadesJSON.length(); i++) {
					String tipo = entidadesJSON.getJSONObject(i).getString("tipo");
					// The owner stays null for all items here, since they belong to the requesting
					// user.
					Usuario usuario = null;
					TipoEntidad tipoEntidad;
					
					// Same synthetic-type rule as getEntidades; for other types the catalogue
					// lookup must succeed, because tipoEntidad.getTipoEntidad() is called a few
					// lines below.
					if (tipo.equals("company")) tipoEntidad = new TipoEntidad(0, "shelter", "services", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					else if (tipo.equals("shelter")) tipoEntidad = new TipoEntidad(0, "company", "ubications", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					else tipoEntidad = buscarTipoEntidad(entidadesJSON.getJSONObject(i).getInt("idTipoEntidad"));
					
					// Date-only pattern; SimpleDateFormat.parse(String) stops after the pattern,
					// so a trailing time part is ignored rather than causing the fallback.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException pe) {
					    fecha = new Date();
					}
					
					// Follower count and scope id are read for every item, before the type split.
					int seguidores = entidadesJSON.getJSONObject(i).getInt("seguidores");
					int idAlcance = entidadesJSON.getJSONObject(i).getInt("id_alcance");
					
					// A minimal Alcance with only the id and entity type filled; the numeric
					// fields are placeholders, not the catalogue values from getAlcances.
					Alcance alcance = new Alcance(idAlcance, tipoEntidad.getTipoEntidad(), null, "", 0.0, 0.0, 0.0);
					
					// Events carry "dias" and never read "caducado", so the server need not send
					// that key for events.
					if (tipo.equals("events")) {
						int dia = entidadesJSON.getJSONObject(i).getInt("dias");
						
						// "unido" is passed as true for every reminder item rather than read from
						// the response.
						EntidadProxima entidad = new EntidadProxima(
								entidadesJSON.getJSONObject(i).getInt("id"), entidadesJSON.getJSONObject(i).getString("titulo"), entidadesJSON.getJSONObject(i).getString("descripcion"),
								tipoEntidad, usuario, fecha, entidadesJSON.getJSONObject(i).getDouble("lat"), entidadesJSON.getJSONObject(i).getDouble("lon"),
								entidadesJSON.getJSONObject(i).getDouble("customRadio"), entidadesJSON.getJSONObject(i).getDouble("customVida"), entidadesJSON.getJSONObject(i).getString("foto"),
								true,
								dia, seguidores
								);
						
						entidad.setAlcance(alcance);
						
						entidades.add(entidad);
					}
					else {
						// Non-events must carry "caducado"; a missing key raises JSONException and
						// fails the whole list.
						boolean caducado = entidadesJSON.getJSONObject(i).getBoolean("caducado");
						
						if (caducado) {
							EntidadCaducada entidad = new EntidadCaducada(
									entidadesJSON.getJSONObject(i).getInt("id"), entidadesJSON.getJSONObject(i).getString("titulo"), entidadesJSON.getJSONObject(i).getString("descripcion"),
									tipoEntidad, usuario, fecha, entidadesJSON.getJSONObject(i).getDouble("lat"), entidadesJSON.getJSONObject(i).getDouble("lon"),
									entidadesJSON.getJSONObject(i).getDouble("customRadio"), entidadesJSON.getJSONObject(i).getDouble("customVida"), entidadesJSON.getJSONObject(i).getString("foto"),
									true,
									seguidores, caducado
									);
							
							entidad.setAlcance(alcance);
							
							entidades.add(entidad);
						}
						else {
							EntidadRenovable entidad = new EntidadRenovable(
									entidadesJSON.getJSONObject(i).getInt("id"), entidadesJSON.getJSONObject(i).getString("titulo"), entidadesJSON.getJSONObject(i).getString("descripcion"),
									tipoEntidad, usuario, fecha, entidadesJSON.getJSONObject(i).getDouble("lat"), entidadesJSON.getJSONObject(i).getDouble("lon"),
									entidadesJSON.getJSONObject(i).getDouble("customRadio"), entidadesJSON.getJSONObject(i).getDouble("customVida"), entidadesJSON.getJSONObject(i).getString("foto"),
									true,
									seguidores
									);
							
							entidad.setAlcance(alcance);
							
							entidades.add(entidad);
						}
					}
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	

	// Metodo para obtener todos las entidades del usuario
	public Pair<Result, ArrayList<Entidad>> getEntidadesCreadas(int idUsuario) {
		// Lists the entities created by the given user. Every entity gets the current user object
		// as owner, whatever idUsuario is, together with a scope, an optional duration in days, an
		// event date and an active flag.
		final int from = Unidogs.FROM_ENTIDADES_CREADAS;
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades creadas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// id_user identifies the requester and id the user whose entities are listed.
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(idUsuario)));
			HttpGet get = new HttpGet(urlEntidadesCreadas+ "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("entidades");
				
				// Creo cada una de las entidades y las añado a la lista
				for (int i = 0; i < entidadesJSON.length(); i++) {
					int id = entidadesJSON.getJSONObject(i).getInt("id");
					String titulo = entidadesJSON.getJSONObject(i).getString("titulo");
					String descripcion = entidadesJSON.getJSONObject(i).getString("descripcion");
					Double lat = entidadesJSON.getJSONObject(i).getDouble("lat");
					Double lon = entidadesJSON.getJSONObject(i).getDouble("lon");
					
					// Unlike the other list parsers, an unparseable creation date becomes null
					// here instead of the current time.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException pe) {
						fecha = null;
					}
					
					// "fechaEvento" is read for every item, not just events, so the key must be
					// present on all of them; an unparseable value such as an empty string becomes
					// null.
					Date fechaEvento;
					try {
					    fechaEvento = formatter.parse(entidadesJSON.getJSONObject(i).getString("fechaEvento"));
					}
					catch (ParseException pe) {
						fechaEvento = null;
					}
					
					int idTipoEntidad = entidadesJSON.getJSONObject(i).getInt("idTipoEntidad");
					// The id must exist in the cached catalogue, because the Alcance built below
					// calls getTipoEntidad on the result.
					TipoEntidad tipoEntidad = buscarTipoEntidad(idTipoEntidad);
					
					int idAlcance = entidadesJSON.getJSONObject(i).getInt("id_alcance");
					Double customVida = entidadesJSON.getJSONObject(i).getDouble("customVida");
					Double customRadio = entidadesJSON.getJSONObject(i).getDouble("customRadio");
					String foto = entidadesJSON.getJSONObject(i).getString("foto");
					// Optional field: when the key is absent the duration stays 0.
					int duracion =0;
					if (entidadesJSON.getJSONObject(i).has("duracion"))
						duracion = entidadesJSON.getJSONObject(i).getInt("duracion");
					
					Usuario usuario = Unidogs.getInstance().misDatos();
					
					Entidad entidad = new Entidad(id, titulo,descripcion, tipoEntidad, usuario, fecha, lat, lon, customRadio, customVida,
							foto, false);
					entidad.setDias(duracion);
					
					// Scope combines the entity type with the current user's type; the distance
					// and lifetime slots are placeholders.
					Alcance alcance = new Alcance(idAlcance, tipoEntidad.getTipoEntidad(), usuario.getTipoUsuario(), "", 0.0, 0.0, 0.0);
					entidad.setAlcance(alcance);
					
					entidad.setFechaEvento(fechaEvento);
					
					// Any non-zero integer counts as active; for example 2 gives true and 0 gives
					// false.
					int act = entidadesJSON.getJSONObject(i).getInt("activa");
					boolean activa = true;
					if (act == 0) activa = false;
					entidad.setActiva(activa);
					
					entidades.add(entidad);
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}

	
	// Metodo para obtener todos las entidades seguidas
	public Pair<Result, ArrayList<Entidad>> getEntidadesSeguidas(String filtro) {
		// Lists the entities the current user follows, narrowed by the filtro string passed
		// through to the server. Besides posts, followed users, companies and shelters appear here
		// too.
		final int from = Unidogs.FROM_ENTIDADES_SEGUIDAS;
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades seguidas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("filtro", filtro));
			HttpGet get = new HttpGet(urlEntidadesSeguidas+ "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error  
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("entidades");
				
				// Creo cada una de las entidades y las añado a la lista
				for (int i = 0; i < entidadesJSON.length(); i++) {
					int id = entidadesJSON.getJSONObject(i).getInt("id");
					String titulo = entidadesJSON.getJSONObject(i).getString("titulo");
					String descripcion = entidadesJSON.getJSONObject(i).getString("descripcion");
					Double lat = entidadesJSON.getJSONObject(i).getDouble("lat");
					Double lon = entidadesJSON.getJSONObject(i).getDouble("lon");
					
					// Date-only pattern, with the current time as fallback.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException pe) {
					    fecha = new Date();
					}
					
					int idTipoEntidad = entidadesJSON.getJSONObject(i).getInt("idTipoEntidad");
					
					int id_usuario = entidadesJSON.getJSONObject(i).getInt("id_usuario");
					String nombre_usuario = entidadesJSON.getJSONObject(i).getString("nombre_usuario");
					String tipo = entidadesJSON.getJSONObject(i).getString("tipo");
					TipoEntidad tipoEntidad;
					
					// Followed profiles get synthetic types: company gives "shelter"/"services",
					// shelter gives "company"/"ubications", user gives "user"/"user", each with id
					// 0 and the followed name; anything else goes through the catalogue lookup.
					if (tipo.equals("company")) tipoEntidad = new TipoEntidad(0, "shelter", "services", nombre_usuario);
					else if (tipo.equals("shelter")) tipoEntidad = new TipoEntidad(0, "company", "ubications", nombre_usuario);
					else if (tipo.equals("user")) tipoEntidad = new TipoEntidad(0, "user", "user", nombre_usuario);
					else tipoEntidad = buscarTipoEntidad(idTipoEntidad);
					
					int idAlcance = entidadesJSON.getJSONObject(i).getInt("idAlcance");
					Double customVida = entidadesJSON.getJSONObject(i).getDouble("customVida");
					Double customRadio = entidadesJSON.getJSONObject(i).getDouble("customRadio");
					String foto = entidadesJSON.getJSONObject(i).getString("foto");
					// Only exactly 1 counts as following; for example 2 gives false here, unlike
					// buscarUsuarios, where any non-zero value counts.
					boolean unido = false;
					if (entidadesJSON.getJSONObject(i).getInt("unido") == 1) unido = true;
					
					// A plain Usuario with empty strings and zero coordinates stands for the
					// owner; only its id and name are meaningful.
					Usuario usuario = new Usuario(id_usuario, nombre_usuario, "", "", "", "", "", "", "", "", 0.0, 0.0);
					// For followed profiles, the item's own photo is the profile picture, so it is
					// copied into the owner's foto field.
					if (tipo.equals("user") || tipo.equals("company") || tipo.equals("shelter")) usuario.foto = foto;
					
					Entidad entidad = new Entidad(id, titulo,descripcion, tipoEntidad, usuario, fecha, lat, lon, customRadio, customVida,
							foto, unido);
					
					entidades.add(entidad);
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	
	
	
	// Pre borrar entidad
	public Pair<Result, ArrayList<Pregunta>> preBorrarEntidad(int id_entidad) {
		// First step of deletion: asks the server what confirmation to show before deleting an
		// entity. On success the list holds one Pregunta with the question text, its id, the
		// number of affected records and the entity id.
		final int from = Unidogs.FROM_PRE_BORRAR_ENTIDAD;
		ArrayList<Pregunta> resultado = new ArrayList<Pregunta>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Pre borrar entidad";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(id_entidad)));
			// Requester and entity ids go in the query string; this step sends no token.
			HttpGet get = new HttpGet(urlPreBorrarEntidad+ "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			HttpResponse resp = httpClient.execute(get);
			
			HttpEntity httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Pregunta>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				// The payload is spread over separate envelope elements: element 1 holds the
				// question text, 2 its id, 3 the affected count and 4 the entity id. These index
				// positions must match the server's order exactly.
				int idPregunta = respJSON.getJSONObject(2).getInt("id_pregunta");
				String pregunta = respJSON.getJSONObject(1).getString("pregunta");
				int afectados = respJSON.getJSONObject(3).getInt("afectados");
				int idEntidad = respJSON.getJSONObject(4).getInt("id_entidad");

				
				Pregunta p = new Pregunta(idPregunta, pregunta, afectados, idEntidad);
				resultado.add(p);
			}
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Pregunta>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Pregunta>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Pregunta>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Pregunta>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Pregunta>>(new Result(false, message, from, 0), resultado);
	}
	
	
	// Borrar entidad
		public Pair<Result, ArrayList<Object>> borrarEntidad(int id_entidad, String respuesta) {
			// Second step of deletion: posts the user's answer to the question from
			// preBorrarEntidad, with the token. On success the list is null and the server's
			// description is not used; no local cache is updated, so callers must remove the
			// entity themselves.
			final int from = Unidogs.FROM_BORRAR_ENTIDAD;
			HttpClient httpClient = new DefaultHttpClient();
			
			String message = "Borrar entidad";
			
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
				nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(id_entidad)));
				// String.valueOf on a null token sends the literal text "null", which the server
				// will reject rather than this method failing locally.
				nameValuePairs.add(new BasicNameValuePair("token", String.valueOf(token)));
				nameValuePairs.add(new BasicNameValuePair("respuesta", respuesta));
				HttpPost post = new HttpPost(urlBorrarEntidad);
				// Without an explicit charset this form uses the library's default encoding
				// (ISO-8859-1), unlike compraRealizada, which passes UTF-8.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse resp = httpClient.execute(post);
				
				HttpEntity httpEntity = resp.getEntity();
				String respStr = EntityUtils.toString(httpEntity);			
				JSONArray respJSON = new JSONArray(respStr);
				
				// Compruebo el error
				if (respJSON.getJSONObject(0).getInt("error") != 0) {
					return new Pair<Result, ArrayList<Object>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				
				httpEntity.consumeContent();
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (ClientProtocolException e) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (IOException e) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (JSONException e) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
			}
			
			return new Pair<Result, ArrayList<Object>>(new Result(false, message, from, 0), null);
		}

		
		// Método para crear una entidad en el servidor
		public Pair<Result, ArrayList<Entidad>> crearEntidad(Map<String, String> params, File file) {
			// Creates an entity with a multipart POST of the caller's fields plus optional photo,
			// token and user id. On success the list holds a placeholder Entidad that carries only
			// the new server id; all other fields are empty or null.
			final int from = Unidogs.FROM_CREAR_ENTIDAD;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlCrearEntidad);
			
			String message = "Entidad creada con éxito";
			ArrayList<Entidad> entidades = new ArrayList<>();
			
			try {
				HttpEntity httpEntity = null;
				org.apache.http.HttpResponse resp;
				
				MultipartEntity entity = new MultipartEntity();
				// Unlike registro, values are not null-filtered and "servicios" is not expanded,
				// so every map value must be non-null text and is sent as-is.
				for (Map.Entry<String, String> e: params.entrySet()) {
					entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
				}
				if (file != null)
					entity.addPart("foto", new FileBody(file, "image/jpeg"));
				// Token and id are added after the caller's fields; a caller key of "token" or
				// "id" would produce duplicate parts.
				entity.addPart("token", new StringBody(token));
				entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));

				post.setEntity(entity);
				resp = httpClient.execute(post);
				httpEntity = resp.getEntity();
				String respStr = EntityUtils.toString(httpEntity);

				JSONArray respJSON = new JSONArray(respStr);

				// Compruebo el error
				if (respJSON.getJSONObject(0).getInt("error") != 0) {
					return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				else {
					// The new id comes from the "entidad" object in element 1.
					JSONObject entidadJSON = respJSON.getJSONObject(1).getJSONObject("entidad");
					int id = entidadJSON.getInt("id");
					
					// The placeholder uses 0.0 coordinates and false for "unido"; callers should
					// use only getId from it.
					Entidad entidad =  new Entidad(id, "", "", null, null, null, 0.0, 0.0, 0.0, 0.0, "", false);
					
					entidades.add(entidad);
				}
				
				httpEntity.consumeContent();
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (ClientProtocolException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (IOException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (JSONException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			}
			
			return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
		}
		
		
		// Método modificar entidad 
		public Pair<Result, ArrayList<Entidad>> modificarEntidad(Map<String, String> params, File file) {
			// Updates an entity with the same multipart encoding as crearEntidad (no null
			// filtering, token and id appended). On success the list is null; callers must
			// re-fetch to see the new data.
			final int from = Unidogs.FROM_MODIFICAR_ENTIDAD;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlModificarEntidad);
			
			String message = "Entidad modificada con éxito";

			try {
				HttpEntity httpEntity = null;
				org.apache.http.HttpResponse resp;
				
				MultipartEntity entity = new MultipartEntity();
				for (Map.Entry<String, String> e: params.entrySet())
					entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
				if (file != null)
					entity.addPart("foto", new FileBody(file, "image/jpeg"));
				entity.addPart("token", new StringBody(token));
				entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));

				post.setEntity(entity);
				resp = httpClient.execute(post);
				httpEntity = resp.getEntity();
				String respStr = EntityUtils.toString(httpEntity);

				JSONArray respJSON = new JSONArray(respStr);

				// Compruebo el error
				if (respJSON.getJSONObject(0).getInt("error") != 0) {
					return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				
				httpEntity.consumeContent();
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (ClientProtocolException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (IOException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (JSONException e) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
			}
			
			return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), null);
		}
	

	// Metodo para obtener todas las entidades dada una latitud, longitud y radio
	public Pair<Result, ArrayList<Entidad>> getMapEntities(String tipoEntidadPedir, Double lat, Double lon, Double radio) {
		// Loads entities of one type around a point for the map. The origin code depends on the
		// type, and an unlisted type leaves it at 0. On success the batch replaces the shared
		// entidades list read by getEntidadesCache.
		int from = 0;
		
		if (tipoEntidadPedir.equals("alerts")) {
			from = Unidogs.FROM_GET_MAP_ALERTS;
		}
		else if (tipoEntidadPedir.equals("events")) {
			from = Unidogs.FROM_GET_MAP_EVENTS;
		}
		else if (tipoEntidadPedir.equals("news")) {
			from = Unidogs.FROM_GET_MAP_NEWS;
		}
		else if (tipoEntidadPedir.equals("ubications")) {
			from = Unidogs.FROM_GET_MAP_UBICATIONS;
		}
		else if (tipoEntidadPedir.equals("services")) {
			from = Unidogs.FROM_GET_MAP_SERVICES;
		}
		
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades obtenidas";
		
		try {
			// Coordinates and radius are sent with String.valueOf(Double), so 40.5 becomes "40.5"
			// and a null argument becomes the text "null".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(lon)));
			nameValuePairs.add(new BasicNameValuePair("radio", String.valueOf(radio)));
			nameValuePairs.add(new BasicNameValuePair("tipo", tipoEntidadPedir));
			
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlGetMapAlerts + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"))
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray entidadesJSON = respJSON.getJSONObject(1).getJSONArray("entidades");
				
				// Creo cada una de las entidades y las añado a la lista
				for (int i = 0; i < entidadesJSON.length(); i++) {
					String tipo = entidadesJSON.getJSONObject(i).getString("tipo");
					TipoEntidad tipoEntidad;
					
					// Same synthetic-type rule for company and shelter items as getEntidades.
					if (tipo.equals("company")) {
						tipoEntidad = new TipoEntidad(0, "shelter", "services", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					}
					else if (tipo.equals("shelter")) {
						tipoEntidad = new TipoEntidad(0, "company", "ubications", entidadesJSON.getJSONObject(i).getString("nombre_usuario"));
					}
					else {
						tipoEntidad = buscarTipoEntidad(entidadesJSON.getJSONObject(i).getInt("idTipoEntidad"));
					}
					
					// Map items use a date-only pattern, with the current time as fallback.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(entidadesJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException e) {
					    fecha = new Date();
					}
					
					// Poster reconstruction matches getEntidades: only id, name, photo and
					// services are filled.
					String tipoUsuario = entidadesJSON.getJSONObject(i).getString("tipo_usuario");
					Usuario usuario;
					
					if (tipoUsuario.equals("company")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						for (int j = 0; j < entidadesJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
							servicios.add(entidadesJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
						}
						usuario = new Empresa(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					} else if (tipoUsuario.equals("shelter")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						for (int j = 0; j < entidadesJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
							servicios.add(entidadesJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
						}
						
						usuario = new Protectora(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					}
					else {
						usuario = new Perro(
								entidadesJSON.getJSONObject(i).getInt("id_usuario"), entidadesJSON.getJSONObject(i).getString("nombre_usuario"), null, entidadesJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, null
								);
					}
					
					Entidad entidadMapa = new Entidad(
							entidadesJSON.getJSONObject(i).getInt("id"), entidadesJSON.getJSONObject(i).getString("titulo"), entidadesJSON.getJSONObject(i).getString("descripcion"),
							tipoEntidad, usuario, fecha, entidadesJSON.getJSONObject(i).getDouble("lat"), entidadesJSON.getJSONObject(i).getDouble("lon"),
							entidadesJSON.getJSONObject(i).getDouble("customRadio"), entidadesJSON.getJSONObject(i).getDouble("customVida"), entidadesJSON.getJSONObject(i).getString("foto"),
							entidadesJSON.getJSONObject(i).getBoolean("unido")
							);
					
					// Map items additionally carry read state, novelty and an integer marker; all
					// three keys are required for every item.
					entidadMapa.setLeido(entidadesJSON.getJSONObject(i).getBoolean("leido"));
					entidadMapa.setEsNovedad(entidadesJSON.getJSONObject(i).getBoolean("novedad"));
					entidadMapa.setEnteroMarker(entidadesJSON.getJSONObject(i).getInt("marker"));
					
					entidades.add(entidadMapa);
				}
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Replacement rather than merge: the previous map result is dropped, and this happens only
		// on the success path.
		UnidogsClienteRemoto.entidades = entidades;
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	
	
	// Info entidades pendientes
	public Pair<Result, ArrayList<Integer>> getInfoEntidadesPendientes() {
		// Fetches the counts of pending items for the current user.
		final int from = Unidogs.FROM_GET_INFO_ENTIDADES_PENDIENTES;
		ArrayList<Integer> info = new ArrayList<Integer>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidades obtenidas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			HttpGet get = new HttpGet(urlGetInfoEntidadesPendientes + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			HttpResponse resp = httpClient.execute(get);
			
			HttpEntity httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONObject infoJSON = respJSON.getJSONObject(1).getJSONObject("cantidades");
				
				// Order is fixed as alerts, events, news; for example
				// {"alerts":2,"events":0,"news":5} yields [2, 0, 5], so callers index the list by
				// that position.
				info.add(infoJSON.getInt("alerts"));
				info.add(infoJSON.getInt("events"));
				info.add(infoJSON.getInt("news"));
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Integer>>(new Result(false, message, from, 0), info);
	}
	
	
	// Metodo para obtener una entidad
	public Pair<Result, ArrayList<Entidad>> getEntity(String id, String tipo) {
		// Fetches one entity by id and type, with its poster and, for events, its event date.
		final int from = Unidogs.FROM_GET_ENTIDAD;
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Entidad obtenida";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			// id is already a String, so String.valueOf passes it through unchanged, or as "null"
			// when null.
			nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(id)));
			nameValuePairs.add(new BasicNameValuePair("tipo_entidad", tipo));
			HttpGet get = new HttpGet(urlGetEntidad + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONObject entidadJSON = respJSON.getJSONObject(1).getJSONObject("entidad");
				
				TipoEntidad tipoEntidad;
				// Here "ubications" pairs with "shelter" and "services" with "company", matching
				// the requested type string rather than the item's "tipo" key used by the list
				// parsers.
				if (tipo.equals("ubications")) tipoEntidad = new TipoEntidad(0, "shelter", "ubications", entidadJSON.getString("nombre_usuario"));
				else if (tipo.equals("services")) tipoEntidad = new TipoEntidad(0, "company", "services", entidadJSON.getString("nombre_usuario"));
				else tipoEntidad = buscarTipoEntidad(entidadJSON.getInt("idTipoEntidad"));
				
				// Minute-precision pattern; a value with seconds still parses because trailing
				// text is ignored, while a date-only value falls back to the current time.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				Date fecha;
				try {
				    fecha = formatter.parse(entidadJSON.getString("fecha"));
				}
				catch (ParseException e) {
				    fecha = new Date();
				}
				
				String tipoUsuario = entidadJSON.getString("tipo_usuario");
				Usuario usuario;
				
				if (tipoUsuario.equals("company")) {
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < entidadJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(entidadJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					usuario = new Empresa(
							entidadJSON.getInt("id_usuario"), entidadJSON.getString("nombre_usuario"), null, entidadJSON.getString("foto_usuario"),
							null, null, null, null, null, null, null, null, null, null, servicios
							);
				} else if (tipoUsuario.equals("shelter")) {
					ArrayList<Integer> servicios = new ArrayList<Integer>();
					for (int i = 0; i < entidadJSON.getJSONArray("servicios").length(); i++) {
						servicios.add(entidadJSON.getJSONArray("servicios").getJSONObject(i).getInt("id_service"));
					}
					usuario = new Protectora(
							entidadJSON.getInt("id_usuario"), entidadJSON.getString("nombre_usuario"), null, entidadJSON.getString("foto_usuario"),
							null, null, null, null, null, null, null, null, null, null, servicios
							);
				}
				else {
					usuario = new Perro(
							entidadJSON.getInt("id_usuario"), entidadJSON.getString("nombre_usuario"), null, entidadJSON.getString("foto_usuario"),
							null, null, null, null, null, null, null, null, null, null, null
							);
				}
				
				Entidad entidad = new Entidad(
						entidadJSON.getInt("id"), entidadJSON.getString("titulo"), entidadJSON.getString("descripcion"), tipoEntidad,
						usuario, fecha, entidadJSON.getDouble("lat"), entidadJSON.getDouble("lon"), entidadJSON.getDouble("customRadio"),
						entidadJSON.getDouble("customVida"), entidadJSON.getString("foto"), entidadJSON.getBoolean("unido")
						);
				
				// The event date uses the same minute pattern; a parse failure leaves it unset
				// without failing the request.
				if (tipo.equals("events")) {
					try {
						entidad.setFechaEvento(formatter.parse(entidadJSON.getString("fechaEvento")));
					}
					catch (ParseException pe) {}
				}
				
				entidades.add(entidad);
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	
	
	// ¿tiene Entidad creada?
	public Pair<Result, ArrayList<Integer>> getTieneEntidadCreada(Integer id_tipo_entidad) {
		// Asks whether the current user already has an entity of the given type and returns the
		// server's "idEntidad" value as the single list element; interpreting that number, for
		// instance as absence, is left to the caller.
		final int from = Unidogs.FROM_TIENE_ENTIDAD_CREADA;
		ArrayList<Integer> creada = new ArrayList<Integer>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "¿Tiente entidad creada?";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Unidogs.misDatos().getId())));
			// A null id_tipo_entidad is sent as the text "null" rather than failing locally.
			nameValuePairs.add(new BasicNameValuePair("id_tipo_entidad", String.valueOf(id_tipo_entidad)));
			HttpGet get = new HttpGet(urlGetTieneCreada + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			HttpResponse resp = httpClient.execute(get);
			
			HttpEntity httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONObject objectJSON = respJSON.getJSONObject(1);
				
				creada.add(objectJSON.getInt("idEntidad"));
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Integer>>(new Result(false, message, from, 0), creada);
	}

	
	/**
	 * GESTIÓN DE COMENTARIOS
	 */
	
	
	// Método para obtener los comentarios de una entidad
	public Pair<Result, ArrayList<Comentario>> getComentarios(int idEntidad, String tipo) {
		// Lists the comments on one entity; each comment gets a date, its entity id and a
		// reconstructed author.
		final int from = Unidogs.FROM_GET_COMENTARIOS;
		ArrayList<Comentario> comentarios = new ArrayList<Comentario>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Comentarios obtenidos";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(idEntidad)));
			nameValuePairs.add(new BasicNameValuePair("tipo", tipo));
			HttpGet get = new HttpGet(urlGetComentarios + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Comentario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray comentariosJSON = respJSON.getJSONObject(1).getJSONArray("comentarios");
				
				
				for (int i = 0; i < comentariosJSON.length(); i++) {
					// Date-only pattern, with the current time as fallback.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date fecha;
					try {
					    fecha = formatter.parse(comentariosJSON.getJSONObject(i).getString("fecha"));
					}
					catch (ParseException e) {
					    fecha = new Date();
					}
					
					String tipoUsuario = comentariosJSON.getJSONObject(i).getString("tipo_usuario");
					Usuario usuario;
					
					if (tipoUsuario.equals("company")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						// Unlike the entity parsers, a null or absent "servicios" is tolerated
						// here and leaves an empty id list.
						if (!comentariosJSON.getJSONObject(i).isNull("servicios")) {
							for (int j = 0; j < comentariosJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
								servicios.add(comentariosJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
							}
						}
						
						usuario = new Empresa(
								comentariosJSON.getJSONObject(i).getInt("id_usuario"), comentariosJSON.getJSONObject(i).getString("nombre_usuario"), null, comentariosJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					} else if (tipoUsuario.equals("shelter")) {
						ArrayList<Integer> servicios = new ArrayList<Integer>();
						if (!comentariosJSON.getJSONObject(i).isNull("servicios")) {
							for (int j = 0; j < comentariosJSON.getJSONObject(i).getJSONArray("servicios").length(); j++) {
								servicios.add(comentariosJSON.getJSONObject(i).getJSONArray("servicios").getJSONObject(j).getInt("id_service"));
							}
						}
						
						usuario = new Protectora(
								comentariosJSON.getJSONObject(i).getInt("id_usuario"), comentariosJSON.getJSONObject(i).getString("nombre_usuario"), null, comentariosJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, servicios
								);
					}
					else {
						usuario = new Perro(
								comentariosJSON.getJSONObject(i).getInt("id_usuario"), comentariosJSON.getJSONObject(i).getString("nombre_usuario"), null, comentariosJSON.getJSONObject(i).getString("foto_usuario"),
								null, null, null, null, null, null, null, null, null, null, null
								);
					}
					
					
					// "idEntidad" is read from each comment rather than reusing the requested id.
					comentarios.add(new Comentario(
							comentariosJSON.getJSONObject(i).getInt("id"), usuario, comentariosJSON.getJSONObject(i).getInt("idEntidad"), fecha,
							comentariosJSON.getJSONObject(i).getString("comentario")
							));
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Comentario>>(new Result(false, message, from, 0), comentarios);
	}
	
	
	// Método para añadir comentarios
	public Pair<Result, ArrayList<Comentario>> addComentario(int idEntity, String texto, String tipoEntidad) {
		// Posts a new comment with the token, user id, entity id and entity type. On success the
		// list is null, so callers must call getComentarios to show the new comment.
		final int from = Unidogs.FROM_NUEVO_COMENTARIO;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlAddComentario);
		
		String message = "Comentario añadido con éxito";

		try {
			MultipartEntity entity = new MultipartEntity();
			// Only the comment text is explicitly UTF-8; the token, ids and type use StringBody's
			// default charset.
			entity.addPart("text", new StringBody(texto, Charset.forName("UTF-8")));
			entity.addPart("token", new StringBody(token));
			entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));
			entity.addPart("id_entity", new StringBody(String.valueOf(idEntity)));
			entity.addPart("tipo", new StringBody(tipoEntidad));
			post.setEntity(entity);
			HttpResponse resp = httpClient.execute(post);

			HttpEntity httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);

			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Comentario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}

			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Comentario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Comentario>>(new Result(false, message, from, 0), null);
	}
	
	
	// Método para borrar comentarios
		public Pair<Result, ArrayList<Integer>> borrarComentario(int idComentario) {
			// Deletes a comment through a form POST with the token and returns the server's
			// "id_borrado" as the single list element, so callers can remove exactly that comment
			// locally.
			final int from = Unidogs.FROM_BORRAR_COMENTARIO;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlBorrarComentario);
			ArrayList<Integer> ids_comentarios = new ArrayList<Integer>();

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Unidogs.misDatos().getId())));
				nameValuePairs.add(new BasicNameValuePair("token", token));
				nameValuePairs.add(new BasicNameValuePair("id_comentario", String.valueOf(idComentario)));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse resp = httpClient.execute(post);

				// EntityUtils.toString reads the whole body, which is why this method does not
				// call consumeContent before shutdown.
				String respStr = EntityUtils.toString(resp.getEntity());
				JSONArray respJSON = new JSONArray(respStr);

				// Compruebo el error 
				if (respJSON.getJSONObject(0).getInt("error") != 0) {
					return new Pair<Result, ArrayList<Integer>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
				}
				else {
					int id = respJSON.getJSONObject(1).getInt("id_borrado");
					
					ids_comentarios.add(id);
				}
				
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (ClientProtocolException e) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (IOException e) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
			} catch (JSONException e) {
				return new Pair<Result, ArrayList<Integer>>(new Result(true, e.getMessage(), from, 0), null);
			}

			return new Pair<Result, ArrayList<Integer>>(new Result(false, null, from, 0), ids_comentarios);
		}
	
	
	
	/**
	 * GESTIÓN DE SEGUIDORES
	 */
	
	// Método para obtener los seguidores de una entidad
	public Pair<Result, ArrayList<Usuario>> getSeguidores(int idEntidad, String tipo) {
		// Lists the followers of an entity; each Usuario carries only an id and a photo, with
		// every other field null.
		final int from = Unidogs.FROM_GET_SEGUIDORES;
		ArrayList<Usuario> seguidores = new ArrayList<Usuario>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Seguidores obtenidos";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(idEntidad)));
			nameValuePairs.add(new BasicNameValuePair("tipo", tipo));
			HttpGet get = new HttpGet(urlGetSeguidores + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray seguidoresJSON = respJSON.getJSONObject(1).getJSONArray("seguidores");
				
				for (int i = 0; i < seguidoresJSON.length(); i++) {
					seguidores.add(new Usuario(
							seguidoresJSON.getJSONObject(i).getInt("id"), null, null, seguidoresJSON.getJSONObject(i).getString("foto"),
							null, null, null, null, null, null, null, null
							));
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, message, from, 0), seguidores);
	}
	

	
	/**
	 * GESTIÓN DE ALERTAS
	 */
	
	
	// Método para cambiar seguir
	public Pair<Result, ArrayList<Entidad>> cambiarSeguir(int idEntity, String tipo) {
		// Toggles whether the current user follows an entity. The server answers with the new
		// state under "seguir" in element 1 and the entity id under "id_entidad" in element 2;
		// after success the matching cached entities have their flag inverted.
		final int from = Unidogs.FROM_CAMBIAR_SEGUIR;
		ArrayList<Entidad> entidades = new ArrayList<Entidad>();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlCambiarSeguir);
		
		// Stays null on success; the Result carries no message for this call.
		String message = null;

		try {
			org.apache.http.HttpResponse httpResponse = null;
			
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("token", new StringBody(token));
			entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));
			entity.addPart("id_entity", new StringBody(String.valueOf(idEntity)));
			// Following a company or shelter entry means following its owner, so those types are
			// sent as "user".
			if (tipo.equals("services") || tipo.equals("ubications")) entity.addPart("tipo", new StringBody("user"));
			else entity.addPart("tipo", new StringBody(tipo));
			post.setEntity(entity);
			httpResponse = httpClient.execute(post);

			HttpEntity httpEntity = httpResponse.getEntity();
			String respStr = EntityUtils.toString(httpEntity);

			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {				
				// The returned entity carries only the id and the server's new follow state; the
				// other fields are null or zero.
				entidades.add(new Entidad(
						respJSON.getJSONObject(2).getInt("id_entidad"), null, null, null, null, null, 0.0, 0.0, null, null, null,
						respJSON.getJSONObject(1).getBoolean("seguir")
						));
			}

			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Si la entidad se encuentra entre las entidades actualizo su seguidor
		if (tipo.equals("alerts")) {
			// Runs only after the server call succeeded. The cached flag is inverted rather than
			// set from the server's value, and every entry with this id in the list is inverted.
			// The Cache getters return an empty list before login, so the loop then does nothing.
			for (Entidad entidad : getAlertasCache()) {
				if (entidad.getId() == idEntity) {
					if (entidad.getUnido()) entidad.setUnido(false);
					else entidad.setUnido(true);
				}
			}
		}
		else if (tipo.equals("news")) {
			// Same inversion on the news cache.
			for (Entidad entidad : getNovedadesCache()) {
				if (entidad.getId() == idEntity) {
					if (entidad.getUnido()) entidad.setUnido(false);
					else entidad.setUnido(true);
				}
			}
		}
		else if (tipo.equals("events")) {
			// Same inversion on the events cache.
			for (Entidad entidad : getEventosCache()) {
				if (entidad.getId() == idEntity) {
					if (entidad.getUnido()) entidad.setUnido(false);
					else entidad.setUnido(true);
				}
			}
		}
		else if (tipo.equals("services")) {
			// "services" entries live in the servicios cache filled by getEntidades.
			for (Entidad entidad : getServiciosCache()) {
				if (entidad.getId() == idEntity) {
					if (entidad.getUnido()) entidad.setUnido(false);
					else entidad.setUnido(true);
				}
			}
		}
		else if (tipo.equals("ubications")) {
			// "ubications" entries live in the protectoras cache, matching how getEntidades stores
			// them.
			for (Entidad entidad : getProtectorasCache()) {
				if (entidad.getId() == idEntity) {
					if (entidad.getUnido()) entidad.setUnido(false);
					else entidad.setUnido(true);
				}
			}
		}
		
		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), entidades);
	}
	

	// Metodo para marcar una entidad como leida
	public Pair<Result, ArrayList<Object>> setLeida(String idEntidad, int tipoContenido) {
		// Marks an entity as read on the server, then updates the local cache selected by
		// tipoContenido: 1 means alerts, 2 news, 3 events; any other value changes nothing
		// locally.
		final int from = Unidogs.FROM_SET_LEIDA;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlSetLeida);
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_entidad", idEntidad));
			// The token is sent as a form field; a null token is passed through to the encoder
			// as-is.
			nameValuePairs.add(new BasicNameValuePair("token", token));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse resp = httpClient.execute(post);

			String respStr = EntityUtils.toString(resp.getEntity());
			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// Si la entidad se encuentra entre las entidades en caché la marco como leída
		if (tipoContenido == 1) {
			for (Entidad entidad : getAlertasCache()) {
				// idEntidad must be a decimal integer string: "42" is parsed with Integer.valueOf
				// and unboxed for the int comparison, once per cached entity.
				if (entidad.getId() == Integer.valueOf(idEntidad)) {
					// A read entity also stops being flagged as new.
					entidad.setLeido(true);
					entidad.setEsNovedad(false);
				}
			}
		}
		else if (tipoContenido == 2) {
			for (Entidad entidad : getNovedadesCache()) {
				if (entidad.getId() == Integer.valueOf(idEntidad)) {
					entidad.setLeido(true);
					entidad.setEsNovedad(false);
				}
			}
		}
		else if (tipoContenido == 3) {
			for (Entidad entidad : getEventosCache()) {
				if (entidad.getId() == Integer.valueOf(idEntidad)) {
					entidad.setLeido(true);
					entidad.setEsNovedad(false);
				}
			}
		}
		
		return new Pair<Result, ArrayList<Object>>(new Result(false, null, from, 0), null);
	}
	
	
	// Compra realizada
	public Pair<Result, ArrayList<Object>> compraRealizada(String idProducto, String fecha, String idEntidad, String datosCompra, String signature, String precio) {
		// Reports a completed purchase with product, date, entity, purchase data, signature and
		// price, plus the user id and no token; on success the list is null.
		final int from = 36;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlCompraRealizada);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("id_product", idProducto));
			nameValuePairs.add(new BasicNameValuePair("date", fecha));
			nameValuePairs.add(new BasicNameValuePair("id_entity", idEntidad));
			nameValuePairs.add(new BasicNameValuePair("datos_compra", datosCompra));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			nameValuePairs.add(new BasicNameValuePair("precio", precio));

			// Form values are encoded as UTF-8, so non-ASCII purchase data is preserved.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse resp = httpClient.execute(post);

			String respStr = EntityUtils.toString(resp.getEntity());
			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		}

		return new Pair<Result, ArrayList<Object>>(new Result(false, null, from, 0), null);
	}

	
	// Renovar entidad
	public Pair<Result, ArrayList<Object>> renovarEntidad(int idEntidad) {
		// Renews one of the current user's entities through a form POST with the token; nothing is
		// returned beyond the Result, and no cache is updated.
		final int from = 38;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlRenovarEntidad);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("id_user", String.valueOf(Unidogs.misDatos().getId())));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("id_entidad", String.valueOf(idEntidad)));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse resp = httpClient.execute(post);

			String respStr = EntityUtils.toString(resp.getEntity());
			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		}

		return new Pair<Result, ArrayList<Object>>(new Result(false, null, from, 0), null);
	}
	
	
	// Buscar usuarios
	public Pair<Result, ArrayList<Usuario>> buscarUsuarios(String cadena) {
		// Searches users by a free-text string and returns each match with id, name, photo and
		// whether the current user follows them.
		final int from = Unidogs.FROM_BUSCAR_USUARIOS;
		ArrayList<Usuario> usuarios = new ArrayList<>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Unidogs.misDatos().getId())));
			// The search text is URL-encoded as UTF-8 in the query string.
			nameValuePairs.add(new BasicNameValuePair("cadena", cadena));
			
			HttpGet get = new HttpGet(urlBuscarUsuarios + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Usuario>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray usuariosJSON = respJSON.getJSONObject(1).getJSONArray("usuarios");
				
				for (int i=0; i<usuariosJSON.length(); i++) {
					Usuario usuario = null;
					
					// Only id, name and photo are filled; the types handled are "user", "company"
					// and "shelter".
					if (usuariosJSON.getJSONObject(i).getString("tipo").equals("user")) {
						usuario = new Perro(
								usuariosJSON.getJSONObject(i).getInt("id"), usuariosJSON.getJSONObject(i).getString("nombre"), null, usuariosJSON.getJSONObject(i).getString("foto"),
								null, null, null, null,
								null, null, null, null,
								null, null, null
								);
					}
					else if (usuariosJSON.getJSONObject(i).getString("tipo").equals("company")) {
						usuario = new Empresa(
								usuariosJSON.getJSONObject(i).getInt("id"), usuariosJSON.getJSONObject(i).getString("nombre"), null, usuariosJSON.getJSONObject(i).getString("foto"),
								null, null, null, null,
								null, null, null, null,
								null, null,  null
								);
					}
					else if (usuariosJSON.getJSONObject(i).getString("tipo").equals("shelter")) {
						usuario = new Protectora(
								usuariosJSON.getJSONObject(i).getInt("id"), usuariosJSON.getJSONObject(i).getString("nombre"), null, usuariosJSON.getJSONObject(i).getString("foto"),
								null, null, null, null,
								null, null, null, null,
								null, null,  null
								);
					}
					
					// usuario is dereferenced without a null check, so every returned tipo must be
					// one of the three handled above. Any non-zero "unido" counts as following;
					// for example 2 gives true.
					usuario.setUnido(usuariosJSON.getJSONObject(i).getInt("unido") != 0);
					
					usuarios.add(usuario);
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Usuario>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Usuario>>(new Result(false, null, from, 0), usuarios);
	}
	

	// Método click anuncio
	public Pair<Result, ArrayList<Entidad>> clickAnuncio(int idAnuncio) {
		// Reports a click on an advertisement, sending the ad id as "id_add" with the token and
		// user id; on success the list is null.
		final int from = Unidogs.CLICK_ANUNCIO;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlClickAnuncio);
		
		String message = null;

		try {
			org.apache.http.HttpResponse httpResponse = null;
			
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("token", new StringBody(token));
			entity.addPart("id", new StringBody(String.valueOf(Unidogs.misDatos().getId())));
			entity.addPart("id_add", new StringBody(String.valueOf(idAnuncio)));
			post.setEntity(entity);
			httpResponse = httpClient.execute(post);

			HttpEntity httpEntity = httpResponse.getEntity();
			String respStr = EntityUtils.toString(httpEntity);

			JSONArray respJSON = new JSONArray(respStr);

			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Entidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}

			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Entidad>>(new Result(true, e.getMessage(), from, 0), null);
		}

		return new Pair<Result, ArrayList<Entidad>>(new Result(false, message, from, 0), null);
	}

	
	// Tutoriales iniciales
	public Pair<Result, ArrayList<Object>> tutoInicio() {
		// Fetches the onboarding tutorial texts. It sends no user id or token, so it can run
		// before login, and on success it writes four static fields on Unidogs instead of
		// returning data.
		final int from = Unidogs.FROM_TUTO_INICIO;
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Tutoriales recibidos";
		
		try {
			HttpGet get = new HttpGet(urlTutoInicio);
			HttpResponse resp = httpClient.execute(get);
			
			HttpEntity httpEntity = resp.getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Object>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONObject tutorialesJSON = respJSON.getJSONObject(1).getJSONObject("datos");
				
				// These fields are overwritten only when all four keys parse; any missing key
				// aborts before later fields are assigned.
				Unidogs.inicioTutorial = tutorialesJSON.getString("tutorial_inicio");
				Unidogs.registroMascota = tutorialesJSON.getString("tutorial_registro_mascota");
				Unidogs.registroProfesional = tutorialesJSON.getString("tutorial_registro_profesional");
				Unidogs.registroProtectora = tutorialesJSON.getString("tutorial_registro_protectora");
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Object>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Object>>(new Result(false, message, from, 0), null);
	}
	
	
	/**
	 * DATOS GENERALES
	 */
	
	// Método para obtener las empresas cercanas a una posición
	public Pair<Result, ArrayList<Empresa>> getEmpresas(float latitud, float longitud, int radio) {
		// Lists companies near a point. No user id or token is sent, so it needs no login state.
		// Longitude arrives as "lng" and the services list is left null.
		final int from = Unidogs.FROM_GET_EMPRESAS;
		ArrayList<Empresa> empresas = new ArrayList<Empresa>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Empresas obtenidas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// Float coordinates go through String.valueOf(float), so 40.5f is sent as "40.5" and
			// radio as a decimal integer.
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(latitud)));
			nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(longitud)));
			nameValuePairs.add(new BasicNameValuePair("radioInicio", String.valueOf(radio)));
			HttpGet get = new HttpGet(urlRegistroEmpresa + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Empresa>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray empresasJSON = respJSON.getJSONObject(1).getJSONArray("empresas");
				
				for (int i = 0; i < empresasJSON.length(); i++) {
					empresas.add(new Empresa(
							empresasJSON.getJSONObject(i).getInt("id"), empresasJSON.getJSONObject(i).getString("nombre"), null, empresasJSON.getJSONObject(i).getString("foto"),
							empresasJSON.getJSONObject(i).getString("telefono"), empresasJSON.getJSONObject(i).getString("web"), empresasJSON.getJSONObject(i).getString("descripcion"), empresasJSON.getJSONObject(i).getString("direccion"),
							empresasJSON.getJSONObject(i).getString("cp"), empresasJSON.getJSONObject(i).getString("localidad"), empresasJSON.getJSONObject(i).getString("provincia"), empresasJSON.getJSONObject(i).getString("pais"),
							empresasJSON.getJSONObject(i).getDouble("lat"), empresasJSON.getJSONObject(i).getDouble("lng"), null
							));
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Empresa>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Empresa>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Empresa>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Empresa>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Empresa>>(new Result(false, message, from, 0), empresas);
	}
	
	
	// Método para obtener las protectoras cercanas a una posición
	public Pair<Result, ArrayList<Protectora>> getProtectoras(float latitud, float longitud, int radio) {
		// Lists shelters near a point exactly as getEmpresas does, against the shelters endpoint
		// and its "protectoras" array.
		final int from = Unidogs.FROM_GET_PROTECTORAS;
		ArrayList<Protectora> protectoras = new ArrayList<Protectora>();
		HttpClient httpClient = new DefaultHttpClient();
		
		String message = "Protectoras obtenidas";
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(latitud)));
			nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(longitud)));
			nameValuePairs.add(new BasicNameValuePair("radioInicio", String.valueOf(radio)));
			HttpGet get = new HttpGet(urlRegistroProtectora + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
			
			HttpEntity httpEntity = httpClient.execute(get).getEntity();
			String respStr = EntityUtils.toString(httpEntity);
			
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Protectora>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray protectorasJSON = respJSON.getJSONObject(1).getJSONArray("protectoras");
				
				for (int i = 0; i < protectorasJSON.length(); i++) {
					protectoras.add(new Protectora(
							protectorasJSON.getJSONObject(i).getInt("id"), protectorasJSON.getJSONObject(i).getString("nombre"), null, protectorasJSON.getJSONObject(i).getString("foto"),
							protectorasJSON.getJSONObject(i).getString("telefono"), protectorasJSON.getJSONObject(i).getString("web"), protectorasJSON.getJSONObject(i).getString("descripcion"), protectorasJSON.getJSONObject(i).getString("direccion"),
							protectorasJSON.getJSONObject(i).getString("cp"), protectorasJSON.getJSONObject(i).getString("localidad"), protectorasJSON.getJSONObject(i).getString("provincia"), protectorasJSON.getJSONObject(i).getString("pais"),
							protectorasJSON.getJSONObject(i).getDouble("lat"), protectorasJSON.getJSONObject(i).getDouble("lng"), null
							));
				}
			}
			
			httpEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Protectora>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Protectora>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Protectora>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Protectora>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<Protectora>>(new Result(false, message, from, 0), protectoras);
	}
	
	
	// Método para obtener los tipos de servicios y guardarlos en caché
	public Pair<Result, ArrayList<TipoServicio>> getTipoServicios() {
		// Loads the service-type catalogue with OkHttp and, on success, replaces the shared
		// tiposServicios list. login calls it and aborts the session if it fails.
		final int from = Unidogs.FROM_GET_TIPOS_SERVICIOS;
		ArrayList<TipoServicio> tipoServicios = new ArrayList<TipoServicio>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlTipoServicios)
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray serviciosJSON = respJSON.getJSONObject(1).getJSONArray("servicios");
				
				for (int i = 0; i < serviciosJSON.length(); i++) {
					// Each type has an id, a parent id ("padre"), a name and a preselected flag
					// read with getBoolean.
					tipoServicios.add(new TipoServicio(
							serviciosJSON.getJSONObject(i).getInt("id"), serviciosJSON.getJSONObject(i).getInt("padre"),
							serviciosJSON.getJSONObject(i).getString("nombre"), serviciosJSON.getJSONObject(i).getBoolean("preseleccionado")
							));
				}
				
				// The cache is replaced only after every item parsed, so a malformed response
				// keeps the previous catalogue.
				tiposServicios = tipoServicios;
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		// The success Result carries a null message.
		return new Pair<Result, ArrayList<TipoServicio>>(new Result(false, null, from, 0), tipoServicios);
	}
	
	
	// Método para obtener los tipos de servicios de protectoras y guardarlos en caché
	public Pair<Result, ArrayList<TipoServicio>> getTipoServiciosProtectoras() {
		// Same as getTipoServicios but for the shelter service catalogue, cached in
		// tiposServiciosProtectoras.
		final int from = Unidogs.FROM_GET_TIPOS_SERVICIOS_PROTECTORAS;
		ArrayList<TipoServicio> tipoServicios = new ArrayList<TipoServicio>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlTipoServiciosProtectoras)
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), from, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray serviciosJSON = respJSON.getJSONObject(1).getJSONArray("servicios");
				
				for (int i = 0; i < serviciosJSON.length(); i++) {
					tipoServicios.add(new TipoServicio(
							serviciosJSON.getJSONObject(i).getInt("id"), serviciosJSON.getJSONObject(i).getInt("padre"),
							serviciosJSON.getJSONObject(i).getString("nombre"), serviciosJSON.getJSONObject(i).getBoolean("preseleccionado")
							));
				}
				
				// The shelter catalogue is kept separate from the company one.
				tiposServiciosProtectoras = tipoServicios;
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<TipoServicio>>(new Result(true, e.getMessage(), from, 0), null);
		}
		
		return new Pair<Result, ArrayList<TipoServicio>>(new Result(false, null, from, 0), tipoServicios);
	}
	
	
	// Método para obtener los alcances y guardarlos en caché
	public Pair<Result, ArrayList<Alcance>> getAlcances() {
		// Loads the scope catalogue and caches it in the shared alcances list; every Result from
		// this method reports origin 0.
		ArrayList<Alcance> alcances = new ArrayList<Alcance>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlAlcances)
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<Alcance>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), 0, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray alcancesJSON = respJSON.getJSONObject(1).getJSONArray("alcances");
				
				for (int i = 0; i < alcancesJSON.length(); i++) {
					// Distance, lifetime and extended lifetime are read as ints and widen to the
					// constructor's double parameters.
					alcances.add(new Alcance(
							alcancesJSON.getJSONObject(i).getInt("id"), alcancesJSON.getJSONObject(i).getString("tipoEntidad"), alcancesJSON.getJSONObject(i).getString("tipoUsuario"),
							alcancesJSON.getJSONObject(i).getString("nombre"), alcancesJSON.getJSONObject(i).getInt("distancia"), alcancesJSON.getJSONObject(i).getInt("vida"),
							alcancesJSON.getJSONObject(i).getInt("vidaExtendida")
							));
				}
				
				// Assigned explicitly through the class name because the local list has the same
				// name.
				UnidogsClienteRemoto.alcances = alcances;
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<Alcance>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<Alcance>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<Alcance>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<Alcance>>(new Result(true, e.getMessage(), 0, 0), null);
		}
		
		return new Pair<Result, ArrayList<Alcance>>(new Result(false, null, 0, 0), alcances);
	}
	
	
	// Método para obtener los tipos de entidades y guardarlos en caché
	public Pair<Result, ArrayList<TipoEntidad>> getTiposEntidades() {
		// Loads the entity-type catalogue that buscarTipoEntidad searches; the list parsers depend
		// on it, so login treats its failure as fatal. Results report origin 0.
		ArrayList<TipoEntidad> tiposEntidades = new ArrayList<TipoEntidad>();
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(urlTiposEntidades)
					.build();
			
			Response response = client.newCall(request).execute();
			String respStr = response.body().string();
			JSONArray respJSON = new JSONArray(respStr);
			
			// Compruebo el error 
			if (respJSON.getJSONObject(0).getInt("error") != 0) {
				return new Pair<Result, ArrayList<TipoEntidad>>(new Result(true, respJSON.getJSONObject(1).getString("descripcion"), 0, respJSON.getJSONObject(0).getInt("error")), null);
			}
			else {
				JSONArray tiposEntidadesJSON = respJSON.getJSONObject(1).getJSONArray("tiposEntidades");
				
				for (int i = 0; i < tiposEntidadesJSON.length(); i++) {
					// Constructor order is id, user type, entity type, name, the same order the
					// synthetic types in the list parsers use.
					tiposEntidades.add(new TipoEntidad(
							tiposEntidadesJSON.getJSONObject(i).getInt("id"), tiposEntidadesJSON.getJSONObject(i).getString("tipoUsuario"),
							tiposEntidadesJSON.getJSONObject(i).getString("tipo"), tiposEntidadesJSON.getJSONObject(i).getString("nombre")
							));
				}
				
				// Replaced wholesale on success; entities already parsed keep references to the
				// old TipoEntidad objects.
				UnidogsClienteRemoto.tiposEntidades = tiposEntidades;
			}
		} catch (UnsupportedEncodingException e) {
			return new Pair<Result, ArrayList<TipoEntidad>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (ClientProtocolException e) {
			return new Pair<Result, ArrayList<TipoEntidad>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (IOException e) {
			return new Pair<Result, ArrayList<TipoEntidad>>(new Result(true, e.getMessage(), 0, 0), null);
		} catch (JSONException e) {
			return new Pair<Result, ArrayList<TipoEntidad>>(new Result(true, e.getMessage(), 0, 0), null);
		}
		
		return new Pair<Result, ArrayList<TipoEntidad>>(new Result(false, null, 0, 0), tiposEntidades);
	}
	
	/**
	 * GETTERS Y SETTERS
	 */
	
	// Método getter para obtener el tipo de entidad con su id
	private TipoEntidad buscarTipoEntidad(int idTipoEntidad) {
		// Linear search that returns the first catalogue entry with this id, or null when none
		// matches. The for-each reads the static list directly, so it must not run before
		// getTiposEntidades has succeeded once.
		TipoEntidad entidad = null;
		
		for (TipoEntidad tipo : tiposEntidades) {
			if (tipo.getId() == idTipoEntidad) {
				entidad = tipo;
				break;
			}
		}
		
		return entidad;
	}


	// Método getter para obtener lista de alcances en caché
	public ArrayList<Alcance> getAlcancesCache() {
		// Returns the shared list itself, null until getAlcances succeeds; changes made by the
		// caller change the cache.
		return alcances;
	}


	// Método getter para obtener la lista de tipos de entidades en caché
	public ArrayList<TipoEntidad> getTiposEntidadesCache() {
		// Shared catalogue list, null until getTiposEntidades succeeds.
		return tiposEntidades;
	}


	// Método getter para obtener la lista de tipos de servicios en caché
	public ArrayList<TipoServicio> getTiposServiciosCache() {
		// Shared list, null until getTipoServicios succeeds.
		return tiposServicios;
	}
	
	
	// Método getter para obtener la lista de tipos de servicios de protectoras en caché
	public ArrayList<TipoServicio> getTiposProtectorasCache() {
		// Shared list, null until getTipoServiciosProtectoras succeeds.
		return tiposServiciosProtectoras;
	}


	// Método getter para obtener la lista de entidades de tipo tipoEntidad en caché
	public ArrayList<Entidad> getEntidadesCache(String tipoEntidad) {
		// With a null filter this returns the shared map list itself, possibly null. Otherwise it
		// returns a new list of entities whose type string matches: three map entities, two of
		// them "alerts", give a new two-element list for "alerts". Entities whose TipoEntidad is
		// null would throw here.
		ArrayList<Entidad> entidadesFiltradas;
		
		if (tipoEntidad == null) {
			entidadesFiltradas = entidades;
		}
		else {
			entidadesFiltradas = new ArrayList<Entidad>();
			
			if (entidades != null) {
				for (Entidad entidad : entidades) {
					if (entidad.getTipoEntidad().getTipoEntidad().equals(tipoEntidad)) {
						entidadesFiltradas.add(entidad);
					}
				}
			}
		}
		
		return entidadesFiltradas;
	}

	
	// Método getter para las notificaciones
	public ArrayList<Notificacion> getNotificacionesCache() {
		// Before login this returns a new empty list that is not stored, so additions to it are
		// lost; afterwards it returns the live shared list.
		return notificaciones == null ? new ArrayList<Notificacion>() : notificaciones;
	}
	
	
	// Métodos getter para obtener las novedades
	public ArrayList<Entidad> getNovedadesCache() {
		// Same null rule as getNotificacionesCache; cambiarSeguir and setLeida rely on it to
		// iterate safely before login.
		return novedades == null ? new ArrayList<Entidad>() : novedades;
	}


	// Métodos getter para obtener los eventos
	public ArrayList<Entidad> getEventosCache() {
		// Live events cache, or a throwaway empty list before login.
		return eventos == null ? new ArrayList<Entidad>() : eventos;
	}


	// Métodos getter para obtener las protectoras
	public ArrayList<Entidad> getProtectorasCache() {
		// Holds the "ubications" entries that getEntidades stores here.
		return protectoras == null ? new ArrayList<Entidad>() : protectoras;
	}

	// Métodos getter para obtener los servicios
	public ArrayList<Entidad> getServiciosCache() {
		// Holds the "services" entries that getEntidades stores here.
		return servicios == null ? new ArrayList<Entidad>() : servicios;
	}
	
	// Métodos getter para obtener las alertas
	public ArrayList<Entidad> getAlertasCache() {
		// Live alerts cache, or a throwaway empty list before login.
		return alertas == null ? new ArrayList<Entidad>() : alertas;
	}
}
