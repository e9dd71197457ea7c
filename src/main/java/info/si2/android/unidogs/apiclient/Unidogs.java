/*
 * Wraps a remote client behind one entry point: each public request method packs its arguments
 * into strings, or into a parameter map plus a photo file, and starts an AsyncTask subclass whose
 * doInBackground calls the matching method on the UnidogsClienteRemoto singleton. Every task
 * returns a Pair of Result and a typed list, and its onPostExecute, on the main thread, hands that
 * Pair to the one static OnUnidogsResult listener. Callers must therefore register a listener
 * through getInstance(listener) before issuing requests, and whichever listener was registered
 * last receives every result that finishes afterwards. The cache getters read from the same client
 * synchronously, without starting a task. Map queries and created-entity checks keep a handle to
 * their task, so a new query cancels the previous one.
 */
package info.si2.android.unidogs.apiclient;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton: the private constructor, the refused clone and the synchronized creation together
 * keep a single instance for as long as the class stays loaded. The instance itself holds only the
 * two task handles; the listener and the instance live in static fields.
 */
public class Unidogs {
    /**
     * Integer request codes, each a distinct value running from 1 to 42; CLICK_ANUNCIO belongs to
     * the same series without the FROM_ prefix.
     */
    public static final int FROM_LOGIN = 1;
    public static final int FROM_REGISTRO = 2;
    public static final int FROM_MODIFICAR_USUARIO = 3;
    public static final int FROM_GET_ENTIDADES = 4;
    public static final int FROM_GET_ENTIDAD = 5;
    public static final int FROM_GET_COMENTARIOS = 6;
    public static final int FROM_GET_SEGUIDORES = 7;
    public static final int FROM_GET_EMPRESAS = 8;
    public static final int FROM_USER_UPDATE = 9;
    public static final int FROM_GET_TIPOS_SERVICIOS = 10;
    public static final int FROM_CREAR_ENTIDAD = 11;
    public static final int FROM_GET_USUARIO = 12;
    public static final int FROM_NUEVO_COMENTARIO = 13;
    public static final int FROM_CAMBIAR_SEGUIR = 14;
    public static final int FROM_GET_MAP_ALERTS = 15;
    public static final int FROM_GET_MAP_EVENTS = 16;
    public static final int FROM_GET_MAP_NEWS = 17;
    public static final int FROM_GET_MAP_UBICATIONS = 18;
    public static final int FROM_GET_MAP_SERVICES = 19;
    public static final int FROM_REFRESH_ALERTS = 20;
    public static final int FROM_REFRESH_NEWS = 21;
    public static final int FROM_REFRESH_EVENTS = 22;
    public static final int FROM_ENTIDADES_CREADAS = 23;
    public static final int FROM_ENTIDADES_SEGUIDAS = 24;
    public static final int FROM_PRE_BORRAR_ENTIDAD = 25;
    public static final int FROM_BORRAR_ENTIDAD = 26;
    public static final int FROM_MODIFICAR_ENTIDAD = 27;
    public static final int FROM_SET_LEIDA = 28;
    public static final int FROM_GET_ALERTA_ENTIDADES = 29;
    public static final int FROM_GET_INFO_ENTIDADES_PENDIENTES = 30;
    public static final int FROM_GET_NOTIFICACIONES =31;
    public static final int FROM_REFRESH_NOTIFICACIONES = 32;
    public static final int FROM_TIENE_ENTIDAD_CREADA = 33;
    public static final int FROM_GET_TIPOS_SERVICIOS_PROTECTORAS = 34;
    public static final int FROM_GET_PROTECTORAS = 35;
    public static final int FROM_COMPRA_REALIZADA = 36;
    public static final int FROM_BORRAR_COMENTARIO = 37;
    public static final int FROM_RENOVAR_ENTIDAD = 38;
    public static final int FROM_BUSCAR_USUARIOS = 39;
    public static final int CLICK_ANUNCIO = 40;
    public static final int FROM_TUTO_INICIO = 41;
    public static final int FROM_MODO_PASEO = 42;

    /**
     * Two mode values; the static modo field below starts at MODO_REAL.
     */
    public static final int MODO_PRUEBAS = 0;
    public static final int MODO_REAL = 1;

    /**
     * Public, non-final static strings, so any class can read or overwrite them and every caller
     * sees the same value.
     */
    public static String inicioTutorial = "";
    public static String registroMascota = "";
    public static String registroProfesional = "";
    public static String registroProtectora = "";


    /**
     * The listener every task's onPostExecute calls. Because it is static, replacing it through
     * getInstance(listener) also redirects the results of tasks already running. While it is null,
     * getInstance() returns null, and a task that finishes would throw a NullPointerException in
     * onPostExecute.
     */
    private static OnUnidogsResult padre;
    private static int modo = MODO_REAL;
    /**
     * The latest map-entity task, kept so getEntidadesMapas can cancel it before starting another.
     */
    private AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> peticionEntidadesMapa;
    /**
     * The latest created-entity check, cancelled and cleared by cancelarPeticionTieneUnaEntidad.
     */
    private AsyncTask<String, Void, Pair<Result, ArrayList<Integer>>> peticionTieneUnaEntidadCreada;

    /**
     * Lazily created sole instance; only createInstance assigns it.
     */
    private static Unidogs INSTANCE = null;

    /**
     * Synchronized so that two threads calling getInstance(listener) at once cannot both see null
     * and build two instances. On later calls it only swaps the shared listener: if screen A and
     * then screen B call getInstance(listener), B receives all results from then on, including
     * those of tasks A started.
     */
    private static synchronized void createInstance(OnUnidogsResult _padre) {
        if (INSTANCE == null) {
            INSTANCE = new Unidogs(_padre);
        }
        else{
            padre = _padre;
        }

    }

    /**
     * Registers _padre as the result listener, creating the instance on first use, and returns the
     * shared instance; this is the call that has to come before any request.
     */
    public static Unidogs getInstance(OnUnidogsResult _padre) {
        createInstance(_padre);
        return INSTANCE;
    }

    /**
     * A lookup that never registers a listener. It returns null while no listener is set,
     * including after getInstance(null) has created the instance; otherwise it returns the
     * existing instance. It is not synchronized, unlike createInstance.
     */
    public static Unidogs getInstance() {
        if(padre == null)
            return null;
        else
            return INSTANCE;
    }

    /**
     * Refuses cloning so that no second instance can be made by copying this one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Private so that only createInstance can build the instance; the listener goes into the
     * static field rather than into the object.
     */
    private Unidogs(OnUnidogsResult _padre) {
        padre = _padre;
    }

    //Para obtener los datos del usuario, devuelve el usuario logeado en la app
    public static Usuario misDatos()
    {
        // Reads the logged-in user from the remote client singleton.
        return UnidogsClienteRemoto.getInstance().getMySelf();
    }

    /**
     * The credentials travel as two strings, which UnidogsLoginRequest reads at index 0 and index
     * 1.
     */
    public void login(String user, String pass) {
        new UnidogsLoginRequest().execute(user, pass);
    }

    /**
     * Takes no arguments; the task calls the client's tutoInicio and forwards its result to the
     * listener.
     */
    public void getTutoInicio()
    {
        new UnidogsTutoInicioRequest().execute();
    }

    /**
     * Builds the registration map for account type "user". Every key is set even when its argument
     * is null, since HashMap accepts null values. Latitude and longitude go through
     * String.valueOf(Object), so a null Double becomes the text "null" instead of failing. The
     * photo travels beside the map in a Pair, and the task hands the client the map and the file
     * as two separate arguments.
     */
    public void registroPerro(String nombre, String password, String mail, File foto, String raza, String sexo, String fechaNacimiento, String direccion, String cp,
                              String localidad, String provincia, String pais, String descripcion, Double latitud, Double longitud) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("nombre", nombre);
        params.put("password", password);
        params.put("tipo", "user");
        params.put("mail",mail);

        params.put("raza", raza);
        params.put("sexo", sexo);
        params.put("nacimiento",fechaNacimiento);
        params.put("direccion", direccion);
        params.put("cp",cp);
        params.put("localidad",localidad);
        params.put("provincia", provincia);
        params.put("pais",pais);
        params.put("descripcion",descripcion);
        params.put("lat", String.valueOf(latitud));
        params.put("lon", String.valueOf(longitud));

        new UnidogsRegistroRequest().execute(new Pair(params, foto));
    }

    /**
     * The same registration flow with type "company", adding phone and web. The "id_empresa" key
     * is left out of the map when idEmpresa is null. servicios must not be null, because the loop
     * below iterates it directly and would throw a NullPointerException.
     */
    public void registroEmpresa(String nombre, String password, String mail, File foto, String telefono, String web, String descripcion, String direccion, String cp,
                              String localidad, String provincia, String pais, Double latitud, Double longitud, ArrayList<Integer> servicios, Integer idEmpresa) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("nombre", nombre);
        params.put("password", password);
        params.put("tipo", "company");
        params.put("mail",mail);

        params.put("telefono", telefono);
        params.put("web", web);
        params.put("descripcion",descripcion);
        params.put("direccion", direccion);
        params.put("cp",cp);
        params.put("localidad",localidad);
        params.put("provincia", provincia);
        params.put("pais",pais);
        if(idEmpresa != null)
            params.put("id_empresa", String.valueOf(idEmpresa));
        params.put("lat", String.valueOf(latitud));
        params.put("lon", String.valueOf(longitud));
        String serviciosString = "";

        // Joins the service ids with commas, then drops the trailing comma: [3, 7] gives "3,7,"
        // and then "3,7". An empty list leaves an empty string, which is still sent under
        // "servicios".
        for (Integer servicio:servicios)
            serviciosString += servicio + ",";
        if(serviciosString.length()!=0)
            serviciosString = serviciosString.subSequence(0,serviciosString.length()-1).toString();
        params.put("servicios", serviciosString);


        new UnidogsRegistroRequest().execute(new Pair(params, foto));
    }

    /**
     * Identical to registroEmpresa except that the account type is "shelter"; idEmpresa and
     * servicios follow the same null rules.
     */
    public void registroProtectora(String nombre, String password, String mail, File foto, String telefono, String web, String descripcion, String direccion, String cp,
                                String localidad, String provincia, String pais, Double latitud, Double longitud, ArrayList<Integer> servicios, Integer idEmpresa) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("nombre", nombre);
        params.put("password", password);
        params.put("tipo", "shelter");
        params.put("mail",mail);

        params.put("telefono", telefono);
        params.put("web", web);
        params.put("descripcion",descripcion);
        params.put("direccion", direccion);
        params.put("cp",cp);
        params.put("localidad",localidad);
        params.put("provincia", provincia);
        params.put("pais",pais);
        if(idEmpresa != null)
            params.put("id_empresa", String.valueOf(idEmpresa));
        params.put("lat", String.valueOf(latitud));
        params.put("lon", String.valueOf(longitud));
        String serviciosString = "";

        // Same comma join as in registroEmpresa: one id such as [5] gives "5," and then "5".
        for (Integer servicio:servicios)
            serviciosString += servicio + ",";
        if(serviciosString.length()!=0)
            serviciosString = serviciosString.subSequence(0,serviciosString.length()-1).toString();
        params.put("servicios", serviciosString);


        new UnidogsRegistroRequest().execute(new Pair(params, foto));
    }

    /**
     * Partial update for a company account. Each field is added only when it is non-null, so a
     * caller passes null for every value it wants left as it is, while "tipo" is always sent.
     * Unlike the other fields, "servicios" is always present, even as an empty string, and the
     * list itself must not be null.
     */
    public void modificarUsuarioEmpresa(String nombre, String password, File foto, String telefono, String web, String descripcion, String direccion, String cp,
                                String localidad, String provincia, String pais, Double latitud, Double longitud, ArrayList<Integer> servicios) {

        Map<String, String> params = new HashMap<String, String>();
        if(nombre != null)
            params.put("nombre", nombre);
        if(password!= null) {
            params.put("password", password);
        }
        params.put("tipo", "company");
        if(telefono!=null)
            params.put("telefono", telefono);
        if(web!=null)
            params.put("web", web);
        if(descripcion!=null)
            params.put("descripcion",descripcion);
        if(direccion!=null)
            params.put("direccion", direccion);
        if(cp!=null)
            params.put("cp",cp);
        if(localidad!=null)
            params.put("localidad", localidad);
        if(provincia!=null)
            params.put("provincia", provincia);
        if(pais!=null)
            params.put("pais", pais);

        if(latitud!=null)
            params.put("lat", String.valueOf(latitud));
        if(longitud!=null)
            params.put("lon", String.valueOf(longitud));

        String serviciosString = "";

        for (Integer servicio:servicios)
            serviciosString += servicio + ",";
        if(serviciosString.length()!=0)
            serviciosString = serviciosString.subSequence(0,serviciosString.length()-1).toString();
        params.put("servicios", serviciosString);

        new UnidogsModificarUsuarioRequest().execute(new Pair(params, foto));
    }

    /**
     * The same partial-update rules as modificarUsuarioEmpresa, with account type "shelter" and
     * the same always-sent service string.
     */
    public void modificarUsuarioProtectora(String nombre, String password, File foto, String telefono, String web, String descripcion, String direccion, String cp,
                                String localidad, String provincia, String pais, Double latitud, Double longitud, ArrayList<Integer> servicios) {

        Map<String, String> params = new HashMap<String, String>();
        if(nombre != null)
            params.put("nombre", nombre);
        if(password!= null) {
            params.put("password", password);
        }
        params.put("tipo", "shelter");
        if(telefono!=null)
            params.put("telefono", telefono);
        if(web!=null)
            params.put("web", web);
        if(descripcion!=null)
            params.put("descripcion",descripcion);
        if(direccion!=null)
            params.put("direccion", direccion);
        if(cp!=null)
            params.put("cp",cp);
        if(localidad!=null)
            params.put("localidad", localidad);
        if(provincia!=null)
            params.put("provincia", provincia);
        if(pais!=null)
            params.put("pais", pais);

        if(latitud!=null)
            params.put("lat", String.valueOf(latitud));
        if(longitud!=null)
            params.put("lon", String.valueOf(longitud));

        String serviciosString = "";

        for (Integer servicio:servicios)
            serviciosString += servicio + ",";
        if(serviciosString.length()!=0)
            serviciosString = serviciosString.subSequence(0,serviciosString.length()-1).toString();
        params.put("servicios", serviciosString);

        new UnidogsModificarUsuarioRequest().execute(new Pair(params, foto));
    }

    /**
     * Partial update for a "user" account. No service list is sent, and the birth date goes under
     * the key "fechaNacimiento" when it is given.
     */
    public void modificarUsuarioPerro(String nombre, String password, File foto, String raza, String sexo, String fechaNacimiento, String direccion, String cp,
                                      String localidad, String provincia, String pais, String descripcion, Double latitud, Double longitud) {

        Map<String, String> params = new HashMap<String, String>();
        if(nombre != null)
            params.put("nombre", nombre);
        if(password!= null) {
            params.put("password", password);
        }
        params.put("tipo", "user");

        if(raza!=null)
            params.put("raza", raza);
        if(sexo!=null)
            params.put("sexo", sexo);
        if(fechaNacimiento!=null)
            params.put("fechaNacimiento", fechaNacimiento);
        if(direccion!=null)
            params.put("direccion", direccion);
        if(cp!=null)
            params.put("cp",cp);
        if(localidad!=null)
            params.put("localidad", localidad);
        if(provincia!=null)
            params.put("provincia", provincia);
        if(pais!=null)
            params.put("pais", pais);
        if(descripcion!=null)
            params.put("descripcion", descripcion);
        // Coordinates are checked one at a time, so a caller can send only one of the two.
        if(latitud!=null)
            params.put("lat", String.valueOf(latitud));
        if(longitud!=null)
            params.put("lon", String.valueOf(longitud));


        new UnidogsModificarUsuarioRequest().execute(new Pair(params, foto));
    }

    /**
     * Creates an entity. titulo and fechaEvento are optional and left out of the map when null,
     * while descripcion is stored even when null. idAlcance is sent under "id_radio". The
     * primitive lat, lon and duracion are always present; for example duracion 30 becomes "30" and
     * lat 40.5 becomes "40.5".
     */
    public void crearEntidad(String titulo, String descripcion, int idAlcance, int idTipoEntidad, double lat, double lon, File foto, String fechaEvento, int duracion) {

        Map<String, String> params = new HashMap<String, String>();
        if(titulo != null)
        params.put("titulo", titulo);

        params.put("descripcion", descripcion);
        params.put("id_radio", String.valueOf(idAlcance));
        params.put("id_tipo_entidad", String.valueOf(idTipoEntidad));
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        if(fechaEvento != null) //no es un campo obligatorio
        params.put("fechaEvento", fechaEvento);
        params.put("duracion", String.valueOf(duracion));


        new UnidogsCrearEntidadRequest().execute(new Pair(params, foto));
    }

    /**
     * Builds the same map as crearEntidad plus "id_entidad", and sends it through the modify task;
     * the map identifies the entity only by that id.
     */
    public void modificarEntidad(int idEntidad, String titulo, String descripcion, int idAlcance, int idTipoEntidad, double lat, double lon, File foto, String fechaEvento, int duracion) {

        Map<String, String> params = new HashMap<String, String>();
        if(titulo != null) //no campo obligatorio
        params.put("titulo", titulo);
        params.put("id_entidad", String.valueOf(idEntidad));

        params.put("descripcion", descripcion);
        params.put("id_radio", String.valueOf(idAlcance));
        params.put("id_tipo_entidad", String.valueOf(idTipoEntidad));
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));
        if(fechaEvento != null) //no campo obligatorio
        params.put("fechaEvento", fechaEvento);
        params.put("duracion", String.valueOf(duracion));


        new UnidogsModificarEntidadRequest().execute(new Pair(params, foto));
    }

    /**
     * No arguments; the client's getTipoServicios result goes straight to the listener.
     */
    public void getTipoServicios()
    {
        new UnidogsGetServiciosRequest().execute();
    }

    /**
     * Runs the task that calls the client's getTipoServiciosProtectoras, which returns
     * TipoServicio items.
     */
    public void getTipoProtectoras()
    {
        new UnidogsGetTipoProtectorasRequest().execute();
    }

    public void getEntidades()
    {
    }

    /**
     * Cancels any earlier check first, so only the newest answer reaches the listener, then stores
     * the new task's handle. A null idTipoEntidad becomes the text "null", and Integer.valueOf
     * then throws inside the task.
     */
    public void getTieneEntidadCreada(Integer idTipoEntidad)
    {
        cancelarPeticionTieneUnaEntidad(true);
        peticionTieneUnaEntidadCreada = new UnidogsGetTieneEntidadCreadaRequest().execute(String.valueOf(idTipoEntidad));
    }

    /**
     * cancel marks the task cancelled, so AsyncTask runs onCancelled instead of onPostExecute and
     * the listener gets nothing from it; passing true also interrupts the worker thread. A task
     * that has already finished is not marked cancelled, so it is cleared here as well. The field
     * stays set only when the task had already been cancelled.
     */
    public void cancelarPeticionTieneUnaEntidad(boolean cancelar)
    {
        if(peticionTieneUnaEntidadCreada!=null && !peticionTieneUnaEntidadCreada.isCancelled())
        {
            peticionTieneUnaEntidadCreada.cancel(cancelar);
            peticionTieneUnaEntidadCreada = null;
        }
    }

    /**
     * No arguments; the task calls the client's getAlertaEntidades.
     */
    public void getAlertaEntidades()
    {
        new UnidogsGetAlertaEntidadesRequest().execute();
    }

    /**
     * Replaces any pending map query. cancel(false) lets the running background call finish but
     * suppresses its onPostExecute, so only the newest area's entities reach the listener. The
     * Double arguments become strings and are parsed back in the task; a null one becomes "null",
     * and Double.valueOf then throws there.
     */
    public void getEntidadesMapas(String tipo, Double lat, Double lon, Double radio)
    {
        if(peticionEntidadesMapa!=null && !peticionEntidadesMapa.isCancelled())
            peticionEntidadesMapa.cancel(false);
        peticionEntidadesMapa = new UnidogsGetMapEntitiesRequest().execute(tipo, String.valueOf(lat),String.valueOf(lon),String.valueOf(radio));
    }

    /**
     * The task calls the client's getInfoEntidadesPendientes, which returns a list of Integer
     * values.
     */
    public void getInfoEntidades()
    {
        new UnidogsGetInfoEntidadesRequest().execute();
    }

    /**
     * Synchronous read of the client's cached entities for the given type; no request is started
     * here.
     */
    public ArrayList<Entidad> getEntidadesCache(String tipo) {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getEntidadesCache(tipo);
    }

    /**
     * Refresh variant. It sends "null" as the amount, which the task turns back into a null
     * Integer, and "true" as the refresh flag. inicio must be non-null, because the task parses it
     * with Integer.valueOf.
     */
    public void refrescarListaAlertas(Integer inicio)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "alerts", "null", String.valueOf(true));
    }

    /**
     * Paged fetch of the "alerts" category. The category string is fixed here and the refresh flag
     * sent is "false". For example, inicio 20 and cantidad 10 pass "20", "alerts", "10", "false".
     * A null cantidad becomes "null" and so reaches the client as null.
     */
    public void getListaAlertas(Integer inicio, String tipo, Integer cantidad, boolean refresco)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "alerts", String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Same as refrescarListaAlertas with the category "news".
     */
    public void refrescarListaNovedades(Integer inicio)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "news", "null", String.valueOf(true));
    }

    /**
     * Paged "news" fetch with the refresh flag "false", built the same way as getListaAlertas.
     */
    public void getListaNovedades(Integer inicio, String tipo, Integer cantidad, boolean refresco)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "news", String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Notification arguments go in the order start, amount, flag, which differs from the entity
     * tasks, where the category sits second.
     */
    public void getListaNotificaciones(Integer inicio, Integer cantidad)
    {
        new UnidogsGetNotificacionesRequest().execute(String.valueOf(inicio), String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Refresh of the "events" category with a null amount.
     */
    public void refrescarListaEventos(Integer inicio)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "events", "null", String.valueOf(true));
    }

    /**
     * Unlike the entity refreshes, this keeps the caller's amount and sets the flag to "true".
     */
    public void refrescarListaNotificaciones(Integer inicio, Integer cantidad)
    {
        new UnidogsGetNotificacionesRequest().execute(String.valueOf(inicio),String.valueOf(cantidad), String.valueOf(true));
    }

    /**
     * Paged "events" fetch with the refresh flag "false".
     */
    public void getListaEventos(Integer inicio, String tipo, Integer cantidad, boolean refresco)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "events", String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Sends the category "ubications" through the same paged entity task.
     */
    public void getListaProtectoras(Integer inicio, String tipo, Integer cantidad, boolean refresco)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "ubications", String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Sends the category "services" through the same paged entity task.
     */
    public void getListaEmpresas(Integer inicio, String tipo, Integer cantidad, boolean refresco)
    {
        new UnidogsGetEntidadesRequest().execute(String.valueOf(inicio), "services", String.valueOf(cantidad), String.valueOf(false));
    }

    /**
     * Synchronous cache reads: each getter below asks the client singleton for one list and
     * returns it without starting a task.
     */
    public ArrayList<Notificacion> getNotificacionesCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getNotificacionesCache();
    }

    public ArrayList<Entidad> getAlertasCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getAlertasCache();
    }

    public ArrayList<Entidad> getNovedadesCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getNovedadesCache();
    }

    public ArrayList<Entidad> getEventosCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getEventosCache();
    }


    public ArrayList<Entidad> getProtectorasCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getProtectorasCache();
    }

    public ArrayList<Entidad> getServiciosCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getServiciosCache();
    }

    public ArrayList<Alcance> getAlcancesCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getAlcancesCache();
    }

    public ArrayList<TipoEntidad> getTipoEntidadesCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getTiposEntidadesCache();
    }

    public ArrayList<TipoServicio> getTipoServiciosCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getTiposServiciosCache();
    }

    public ArrayList<TipoServicio> getTipoProtectorasCache()
    {
        UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
        return unidogsCliente.getTiposProtectorasCache();
    }

    /**
     * The float and int arguments are sent as text and parsed back in the task with
     * Float.parseFloat and Integer.parseInt; for example 40.4f travels as "40.4".
     */
    public void getEmpresas(float latitud, float longitud, int radio)
    {
        new UnidogsGetEmpresasRequest().execute(String.valueOf(latitud), String.valueOf(longitud), String.valueOf(radio));
    }


    /**
     * Same text round trip as getEmpresas, calling the client's getProtectoras instead.
     */
    public void getProtectoras(float latitud, float longitud, int radio)
    {
        new UnidogsGetProtectorasRequest().execute(String.valueOf(latitud), String.valueOf(longitud), String.valueOf(radio));
    }

    /**
     * The id is sent as text and handed to the client's getEntity still as a string, together with
     * the type.
     */
    public void getEntidad(int id, String tipo)
    {
        new UnidogsGetEntidadRequest().execute(String.valueOf(id), tipo);
    }

    /**
     * The task parses idEntidad back to an int with Integer.parseInt before calling the client.
     */
    public void getComentarios(int idEntidad, String tipo)
    {
        new UnidogsGetComentariosRequest().execute(String.valueOf(idEntidad), tipo);
    }

    /**
     * The argument order idEntidad, texto, tipoEntidad must match indices 0, 1 and 2 as read by
     * UnidogsSetComentarioRequest.
     */
    public void addComentario(int idEntidad, String texto, String tipoEntidad)
    {
        new UnidogsSetComentarioRequest().execute(String.valueOf(idEntidad), texto, tipoEntidad);
    }

    public void getSeguidores(int idEntidad, String tipo)
    {
        new UnidogsGetSeguidoresRequest().execute(String.valueOf(idEntidad), tipo);
    }

    /**
     * The task parses the id back to an int and passes it with the type to the client's
     * cambiarSeguir.
     */
    public void cambiarSeguir(int idEntidad, String tipo)
    {
        new UnidogsCambiarSeguirRequest().execute(String.valueOf(idEntidad), tipo);
    }

    public void getUsuario(int idUsuario)
    {
        new UnidogsGetUsuarioRequest().execute(String.valueOf(idUsuario));
    }

    /**
     * The user id travels as text and is parsed back with Integer.valueOf in the task.
     */
    public void getEntidadesCreadas(int idUsuario)
    {
        new UnidogsGetEntidadesCreadasRequest().execute(String.valueOf(idUsuario));
    }

    /**
     * The filter goes to the client unchanged; a null filter arrives as a null element at index 0.
     */
    public void getEntidadesSeguidas(String filtro)
    {
        new UnidogsGetEntidadesSeguidasRequest().execute(filtro);
    }

    /**
     * The task's result list is typed as Pregunta items.
     */
    public void preBorrarEntidad(int idEntidad)
    {
        new UnidogsPreBorrarEntidad().execute(String.valueOf(idEntidad));
    }

    /**
     * A null respuesta is sent as the text "null", and otherwise as "true" or "false". The task
     * passes that string to the client's borrarEntidad without parsing it, so all three states
     * reach the client.
     */
    public void borrarEntidad(int idEntidad, Boolean respuesta)
    {
        if(respuesta == null)
            new UnidogsBorrarEntidad().execute(String.valueOf(idEntidad), "null");
        else
            new UnidogsBorrarEntidad().execute(String.valueOf(idEntidad), String.valueOf(respuesta));
    }

    /**
     * The six strings go in this order and the task reads them at indices 0 through 5, so
     * reordering the arguments here or there changes what the client receives.
     */
    public void setCompraRealizada(String idProducto, String fecha, String idEntidad, String datosCompra, String signature, String precio)
    {
        new UnidogsCompraRealizada().execute(idProducto, fecha, idEntidad, datosCompra, signature, precio);
    }

    public void borrarComentario(int idComentario)
    {
        new UnidogsBorrarComentarioRequest().execute(String.valueOf(idComentario));
    }

    public void renovarEntidad(int idEntidad)
    {
        new UnidogsRenovarEntidadRequest().execute(String.valueOf(idEntidad));
    }

    /**
     * idEntidad reaches the client as a string, while tipoContenido is parsed back into an
     * Integer.
     */
    public void setLeida(int idEntidad, int tipoContenido)
    {
        new UnidogsSetLeidaRequest().execute(String.valueOf(idEntidad), String.valueOf(tipoContenido));
    }

    public void buscarUsuarios(String cadena)
    {
        new UnidogsBuscarUsuariosRequest().execute(cadena);
    }

    /**
     * The advert id travels as text and is parsed back with Integer.parseInt before the client's
     * clickAnuncio.
     */
    public void setClickAnuncio(int idAnuncio)
    {
        new UnidogsSetClickAnuncioRequest().execute(String.valueOf(idAnuncio));
    }

    /**
     * Non-static inner task, so it holds a reference to the enclosing instance. doInBackground
     * runs on a worker thread and calls the client's login. onPostExecute runs on the main thread
     * and forwards the Pair to the shared listener; its raw Pair parameter matches the erased
     * signature of onPostExecute, so it is still an override.
     */
    class UnidogsLoginRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Usuario>>> {

        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.login(params[0], params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Calls the client's tutoInicio and forwards the Object-typed result list, following the same
     * worker-then-main-thread path as the login task.
     */
    class UnidogsTutoInicioRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Object>>> {

        @Override
        protected Pair<Result, ArrayList<Object>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Object>> result = unidogsCliente.tutoInicio();

            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Reads only the first Pair argument: first is the field map and second is the photo file as
     * the caller passed it.
     */
    class UnidogsRegistroRequest extends AsyncTask<Pair<Map<String,String>,File>, Void, Pair<Result, ArrayList<Usuario>>> {

        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(Pair<Map<String,String>,File>... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.registro(params[0].first, params[0].second);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Same unpacking as the registration task, but it calls the client's modificarUsuario; it
     * serves all three account types.
     */
    class UnidogsModificarUsuarioRequest extends AsyncTask<Pair<Map<String,String>,File>, Void, Pair<Result, ArrayList<Usuario>>> {

        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(Pair<Map<String,String>,File>... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.modificarUsuario(params[0].first, params[0].second);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Unpacks the map and file pair built by crearEntidad and forwards the client's Entidad list.
     */
    class UnidogsCrearEntidadRequest extends AsyncTask<Pair<Map<String,String>,File>, Void, Pair<Result, ArrayList<Entidad>>> {

        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(Pair<Map<String,String>,File>... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.crearEntidad(params[0].first, params[0].second);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Unpacks the pair built by modificarEntidad, where the map carries "id_entidad".
     */
    class UnidogsModificarEntidadRequest extends AsyncTask<Pair<Map<String,String>,File>, Void, Pair<Result, ArrayList<Entidad>>> {

        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(Pair<Map<String,String>,File>... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.modificarEntidad(params[0].first, params[0].second );

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Expects four strings: the start index, the category, the amount or the text "null", and the
     * refresh flag. Boolean.valueOf returns true only for "true" in any letter case, so any other
     * text counts as false.
     */
    class UnidogsGetEntidadesRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();

            // Turns the "null" marker back into a null amount; any other text must be a valid
            // integer, or Integer.valueOf throws.
            Integer cantidad = null;
            if(!params[2].equals("null"))
                cantidad = Integer.valueOf(params[2]);
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getEntidades(Integer.valueOf(params[0]), params[1], cantidad, Boolean.valueOf(params[3]));

            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Takes three strings: start, amount or "null", and the refresh flag, which is parsed with
     * Boolean.valueOf.
     */
    class UnidogsGetNotificacionesRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Notificacion>>> {


        @Override
        protected Pair<Result, ArrayList<Notificacion>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();

            Integer cantidad = null;
            if(!params[1].equals("null"))
                cantidad = Integer.valueOf(params[1]);
            Pair<Result, ArrayList<Notificacion>> result = unidogsCliente.getNotificaciones(Integer.valueOf(params[0]), cantidad, Boolean.valueOf(params[2]));

            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
                padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Ignores its params and calls the client's getAlertaEntidades.
     */
    class UnidogsGetAlertaEntidadesRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getAlertaEntidades();
            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Ignores its params and returns the client's list of Integer values for pending entities.
     */
    class UnidogsGetInfoEntidadesRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Integer>>> {


        @Override
        protected Pair<Result, ArrayList<Integer>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Integer>> result = unidogsCliente.getInfoEntidadesPendientes();
            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the three coordinates back from text; a value that came from a null Double is the
     * text "null" and fails here with a NumberFormatException.
     */
    class UnidogsGetMapEntitiesRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {

        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getMapEntities(params[0], Double.valueOf(params[1]), Double.valueOf(params[2]), Double.valueOf(params[3]));
            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Its handle is kept in peticionTieneUnaEntidadCreada. When it is cancelled, onCancelled runs
     * instead of onPostExecute, and this override only defers to the base behaviour.
     */
    class UnidogsGetTieneEntidadCreadaRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Integer>>> {


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Pair<Result, ArrayList<Integer>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            // params[0] came from String.valueOf(idTipoEntidad) and is parsed back into an Integer
            // here.
            Pair<Result, ArrayList<Integer>> result = unidogsCliente.getTieneEntidadCreada(Integer.valueOf(params[0]));
            return result;
        }
        @Override
        protected void onPostExecute(Pair result) {
                padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Passes both strings, the id and the type, to the client's getEntity unparsed.
     */
    class UnidogsGetEntidadRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getEntity(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the entity id with Integer.parseInt and passes the type string through unchanged.
     */
    class UnidogsGetComentariosRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Comentario>>> {


        @Override
        protected Pair<Result, ArrayList<Comentario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Comentario>> result = unidogsCliente.getComentarios(Integer.parseInt(params[0]), params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Reads the id, the comment text and the entity type at indices 0, 1 and 2; only the id is
     * parsed.
     */
    class UnidogsSetComentarioRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Comentario>>> {


        @Override
        protected Pair<Result, ArrayList<Comentario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Comentario>> result = unidogsCliente.addComentario(Integer.parseInt(params[0]), params[1], params[2]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the entity id and returns the client's followers as Usuario items.
     */
    class UnidogsGetSeguidoresRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Usuario>>> {


        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.getSeguidores(Integer.parseInt(params[0]), params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the entity id and returns the client's Entidad list after the follow change.
     */
    class UnidogsCambiarSeguirRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.cambiarSeguir(Integer.parseInt(params[0]), params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Restores the float coordinates and the int radius from text before calling the client's
     * getEmpresas.
     */
    class UnidogsGetEmpresasRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Empresa>>> {


        @Override
        protected Pair<Result, ArrayList<Empresa>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Empresa>> result = unidogsCliente.getEmpresas(Float.parseFloat(params[0]), Float.parseFloat(params[1]), Integer.parseInt(params[2]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Same parsing as the company task, returning Protectora items.
     */
    class UnidogsGetProtectorasRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Protectora>>> {


        @Override
        protected Pair<Result, ArrayList<Protectora>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Protectora>> result = unidogsCliente.getProtectoras(Float.parseFloat(params[0]), Float.parseFloat(params[1]), Integer.parseInt(params[2]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Ignores its params and returns the client's service types.
     */
    class UnidogsGetServiciosRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<TipoServicio>>> {


        @Override
        protected Pair<Result, ArrayList<TipoServicio>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<TipoServicio>> result = unidogsCliente.getTipoServicios();

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Ignores its params and calls getTipoServiciosProtectoras, which returns TipoServicio items
     * like the services task.
     */
    class UnidogsGetTipoProtectorasRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<TipoServicio>>> {


        @Override
        protected Pair<Result, ArrayList<TipoServicio>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<TipoServicio>> result = unidogsCliente.getTipoServiciosProtectoras();

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the user id with Integer.valueOf and returns the client's Usuario list.
     */
    class UnidogsGetUsuarioRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Usuario>>> {


        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.getUsuario(Integer.valueOf(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the user id and returns the entities the client reports for that user.
     */
    class UnidogsGetEntidadesCreadasRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getEntidadesCreadas(Integer.valueOf(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Passes the filter string straight to the client's getEntidadesSeguidas.
     */
    class UnidogsGetEntidadesSeguidasRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.getEntidadesSeguidas(params[0]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the entity id and returns the client's Pregunta list unchanged.
     */
    class UnidogsPreBorrarEntidad extends AsyncTask<String, Void, Pair<Result, ArrayList<Pregunta>>> {


        @Override
        protected Pair<Result, ArrayList<Pregunta>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Pregunta>> result = unidogsCliente.preBorrarEntidad(Integer.valueOf(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses only the id at index 0; the answer at index 1 stays text, including the "null"
     * marker.
     */
    class UnidogsBorrarEntidad extends AsyncTask<String, Void, Pair<Result, ArrayList<Object>>> {


        @Override
        protected Pair<Result, ArrayList<Object>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Object>> result = unidogsCliente.borrarEntidad(Integer.valueOf(params[0]),params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Passes all six purchase strings to the client's compraRealizada in the order they were
     * given.
     */
    class UnidogsCompraRealizada extends AsyncTask<String, Void, Pair<Result, ArrayList<Object>>> {


        @Override
        protected Pair<Result, ArrayList<Object>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();

           Pair<Result, ArrayList<Object>> result = unidogsCliente.compraRealizada(params[0],params[1],params[2],params[3],params[4],params[5]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the comment id and returns the client's list of Integer values.
     */
    class UnidogsBorrarComentarioRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Integer>>> {


        @Override
        protected Pair<Result, ArrayList<Integer>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Integer>> result = unidogsCliente.borrarComentario(Integer.parseInt(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the entity id and forwards the client's renovarEntidad result.
     */
    class UnidogsRenovarEntidadRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Object>>> {


        @Override
        protected Pair<Result, ArrayList<Object>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Object>> result = unidogsCliente.renovarEntidad(Integer.parseInt(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Passes the search text unchanged to the client's buscarUsuarios.
     */
    class UnidogsBuscarUsuariosRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Usuario>>> {


        @Override
        protected Pair<Result, ArrayList<Usuario>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Usuario>> result = unidogsCliente.buscarUsuarios(params[0]);

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * Parses the advert id and returns the client's Entidad list.
     */
    class UnidogsSetClickAnuncioRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Entidad>>> {


        @Override
        protected Pair<Result, ArrayList<Entidad>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Entidad>> result = unidogsCliente.clickAnuncio(Integer.parseInt(params[0]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }

    /**
     * params[0] stays a string, and only params[1] is parsed into an Integer before the client's
     * setLeida.
     */
    class UnidogsSetLeidaRequest extends AsyncTask<String, Void, Pair<Result, ArrayList<Object>>> {


        @Override
        protected Pair<Result, ArrayList<Object>> doInBackground(String... params) {
            UnidogsClienteRemoto unidogsCliente = UnidogsClienteRemoto.getInstance();
            Pair<Result, ArrayList<Object>> result = unidogsCliente.setLeida(params[0], Integer.valueOf(params[1]));

            return result;
        }

        @Override
        protected void onPostExecute(Pair result) {
            padre.onUnidogsRequestResult(result);
        }
    }
}
