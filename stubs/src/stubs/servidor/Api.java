// Stand-in for the app's backend (HOST in UnidogsClienteRemoto), its push-token (regtoken.php),
// version (/version) and password (recoverpss.php) endpoints: in-memory, for tests and local runs.
// This file holds the state, the seed loading (semilla.txt) and every call, answered as
// UnidogsClienteRemoto sends and parses them.
package stubs.servidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Api {
	static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<String> CAMPOS = Arrays.asList("nombre", "password", "mail", "raza", "sexo", "nacimiento", "telefono", "web",
			"descripcion", "direccion", "cp", "localidad", "provincia", "pais");
	static final String[] CONFIG = ("welcome_message banner_image banner_url banner_id tiempo tutorial_muro tutorial_mapa tutorial_buscar"
			+ " tutorial_perfil tutorial_administrar tutorial_crear_mascota tutorial_crear_profesional tutorial_crear_protectora").split(" ");

	// Una URL de foto servida aquí: el Servidor le pone delante la dirección de la petición
	record Foto(String ruta) {}
	// Una página HTML, la que ve el navegador
	record Pagina(String html) { public String toString() { return html; } }

	// Usuarios y acciones comparten la serie de ids, así un id dice a quién se sigue, lee o comenta
	static class Punto { int id; double lat, lon; }
	static class Cuenta extends Punto {
		Map<String, String> d = new HashMap<>();
		List<Integer> servicios = new ArrayList<>();
		boolean confirmada = true;
		LocalDateTime alta = LocalDateTime.now();
		String get(String k) { return d.getOrDefault(k, ""); }
	}
	static class Accion extends Punto {
		int dueno, tipo, alcance, duracion;
		String titulo = "", descripcion = "", foto = "";
		LocalDateTime fecha = LocalDateTime.now(), caduca, evento;
		boolean avisada;
	}
	static class Comentario { int id, autor, destino; String texto; LocalDateTime fecha = LocalDateTime.now(); }
	static class Aviso { int id, dueno; Map<String, Object> json; }

	String version = "";
	final Map<String, String> config = new HashMap<>();
	final Set<String> sinConfirmar = new HashSet<>();
	final Map<Integer, Map<String, Object>> tipos = new LinkedHashMap<>(), alcances = new LinkedHashMap<>();
	final List<Object> servicios = new ArrayList<>(), serviciosProtectoras = new ArrayList<>();
	final Map<Integer, Cuenta> cuentas = new LinkedHashMap<>();
	final Map<Integer, Accion> acciones = new LinkedHashMap<>();
	final Map<Integer, Set<Integer>> seguidores = new LinkedHashMap<>();
	final Set<String> leidas = new HashSet<>();
	final List<Comentario> comentarios = new ArrayList<>();
	final List<Aviso> avisos = new ArrayList<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> tokensPush = new LinkedHashMap<>();
	final Map<Integer, Integer> clicks = new HashMap<>();
	final List<Map<String, String>> compras = new ArrayList<>();
	final Map<Integer, String> respuestas = new LinkedHashMap<>();
	final List<String> recuperaciones = new ArrayList<>();
	final Map<String, byte[]> fotos = new HashMap<>();
	int ids, idsComentarios, idsAvisos, idsFotos;

	// La petición en curso (el Servidor atiende de una en una)
	Map<String, List<String>> p;
	Map<String, byte[]> f;

	Api(BufferedReader semilla) throws IOException {
		for (String linea; (linea = semilla.readLine()) != null; ) {
			if (linea.isBlank() || linea.startsWith("#")) continue;
			String[] c = linea.split("\\|", -1);
			switch (c[0]) {
			case "version": version = c[1]; break;
			case "config": config.put(c[1], c[2]); break;
			case "sin_confirmar": sinConfirmar.add(c[1].toLowerCase()); break;
			case "tipo_entidad": tipos.put(num(c[1]), obj("id", num(c[1]), "tipoUsuario", c[2], "tipo", c[3], "nombre", c[4])); break;
			case "servicio": case "servicio_protectora":
				(c[0].equals("servicio") ? servicios : serviciosProtectoras).add(obj("id", num(c[1]), "padre", num(c[2]), "nombre", c[3], "preseleccionado", c[4].equals("1")));
				break;
			case "alcance":
				alcances.put(num(c[1]), obj("id", num(c[1]), "tipoEntidad", c[2], "tipoUsuario", c[3], "nombre", c[4], "distancia", num(c[5]), "vida", num(c[6]), "vidaExtendida", num(c[7])));
				break;
			case "empresa": case "protectora":
				Cuenta e = nueva(c[0].equals("empresa") ? "company" : "shelter");
				String[] k = {"nombre", "telefono", "web", "descripcion", "direccion", "cp", "localidad", "provincia", "pais"};
				for (int i = 0; i < k.length; i++) e.d.put(k[i], c[i + 1]);
				e.lat = Double.parseDouble(c[10]);
				e.lon = Double.parseDouble(c[11]);
				break;
			default: throw new IOException("Línea de semilla desconocida: " + linea);
			}
		}
	}

	// La respuesta: una lista (JSON), un String (texto) o null (no existe)
	Object atender(String ruta) {
		switch (ruta) {
		case "version": return version;
		case "gestion/notificaciones/regtoken.php": tokensPush.put(g("token"), g("user")); return "OK";
		case "App/recoverpss.php": return recuperar(g("email", ""));
		case "login": return login();
		case "registro": return registro();
		case "modificar_usuario": {
			Cuenta yo = sesion("id");
			if (yo == null) return sinSesion();
			cambiar(yo);
			return ok(obj("usuario", usuario(yo, true)));
		}
		case "usuario": {
			Cuenta c = cuentas.get(n("id_usuario"));
			if (c == null) return error(1, "El usuario no existe");
			Map<String, Object> m = usuario(c, false);
			m.put("unido", sigue(n("id"), c.id));
			return ok(obj("usuario", m));
		}
		case "buscar_usuarios": {
			List<Object> l = new ArrayList<>();
			for (Cuenta c : registradas(null))
				if (c.id != n("id") && c.get("nombre").toLowerCase().contains(g("cadena", "").toLowerCase()))
					l.add(obj("id", c.id, "nombre", c.get("nombre"), "foto", new Foto(c.get("foto")), "tipo", c.get("tipo"), "unido", sigue(n("id"), c.id) ? 1 : 0));
			return ok(obj("usuarios", l));
		}
		case "click-anuncio": {
			if (sesion("id") == null) return sinSesion();
			clicks.merge(n("id_add"), 1, Integer::sum);
			return ok();
		}
		case "tutoriales_inicio":
			return ok(obj("datos", obj("tutorial_inicio", cfg("tutorial_inicio"), "tutorial_registro_mascota", cfg("tutorial_registro_mascota"),
					"tutorial_registro_profesional", cfg("tutorial_registro_profesional"), "tutorial_registro_protectora", cfg("tutorial_registro_protectora"))));
		case "tipo_servicios": return ok(obj("servicios", servicios));
		case "tipo_servicios_protectoras": return ok(obj("servicios", serviciosProtectoras));
		case "tipos_radios": return ok(obj("alcances", new ArrayList<>(alcances.values())));
		case "tipos_entidades": return ok(obj("tiposEntidades", new ArrayList<>(tipos.values())));
		case "empresas_gestionadas": return gestionadas("company", "empresas");
		case "protectoras_gestionadas": return gestionadas("shelter", "protectoras");
		case "entidades_lista": return lista();
		case "entidades-mapa": {
			List<Object> l = new ArrayList<>();
			for (Punto x : fuente(g("tipo")))
				if (distancia(real(g("lat"), 0), real(g("lon"), 0), x.lat, x.lon) <= real(g("radio"), 0)) l.add(item(x, n("id_user")));
			return ok(obj("entidades", l));
		}
		case "entidad": {
			Punto x = perfil(g("tipo_entidad")) != null ? cuentas.get(n("id_entidad")) : acciones.get(n("id_entidad"));
			if (x == null) return error(1, "La acción no existe");
			return ok(obj("entidad", item(x, n("id_user"))));
		}
		case "info_entidades_pendientes": {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String t : new String[] {"alerts", "events", "news"}) {
				int k = 0;
				for (Accion a : activas(t)) if (!leida(a, n("id_user"))) k++;
				m.put(t, k);
			}
			return ok(obj("cantidades", m));
		}
		case "entidad_leida": {
			Cuenta yo = sesion("id_user");
			if (yo == null) return sinSesion();
			leidas.add(yo.id + ":" + n("id_entidad"));
			return ok();
		}
		case "tiene_entidad_creada": {
			int id = 0;
			for (Accion a : acciones.values()) if (a.dueno == n("id") && a.tipo == n("id_tipo_entidad") && activa(a)) id = a.id;
			return ok(obj("idEntidad", id));
		}
		case "nueva_entidad": return guardarAccion(true);
		case "modificar_entidad": return guardarAccion(false);
		case "entidades_creadas": {
			List<Object> l = new ArrayList<>();
			for (Accion a : acciones.values()) if (a.dueno == n("id")) {
				Map<String, Object> m = item(a, n("id_user"));
				// Administrar muestra la fecha de vencimiento de las que ya no están activas
				if (!activa(a)) m.put("fecha", texto(a.caduca));
				l.add(0, m);
			}
			return ok(obj("entidades", l));
		}
		case "entidades_seguidas": {
			List<Object> l = new ArrayList<>();
			String filtro = g("filtro");
			for (Map.Entry<Integer, Set<Integer>> e : seguidores.entrySet()) {
				Punto x = punto(e.getKey());
				if (x == null || !e.getValue().contains(n("id_user"))) continue;
				if (filtro.equals("all") || (x instanceof Accion ? filtro.equals("actions") : filtro.equals(((Cuenta) x).get("tipo")))) {
					Map<String, Object> m = item(x, n("id_user"));
					m.put("unido", 1);
					l.add(m);
				}
			}
			return ok(obj("entidades", l));
		}
		case "recordatorios": {
			List<Object> l = new ArrayList<>();
			for (Accion a : acciones.values()) if (a.dueno == n("id_user")) {
				Map<String, Object> m = item(a, a.dueno);
				if (tipo(a).equals("events")) {
					if (activa(a) && (marcador(a) == 1 || marcador(a) == 7)) { m.put("dias", marcador(a)); l.add(m); }
				} else if (!activa(a) && !a.avisada) {
					a.avisada = true;
					m.put("caducado", true);
					l.add(m);
				} else if (activa(a) && a.caduca.toLocalDate().equals(LocalDate.now())) {
					m.put("caducado", false);
					l.add(m);
				}
			}
			return ok(obj("entidades", l));
		}
		case "renovar_entidad": {
			Cuenta yo = sesion("id_user");
			if (yo == null) return sinSesion();
			Accion a = mia(yo.id);
			if (a == null) return noEsTuya();
			a.caduca = (activa(a) ? a.caduca : LocalDateTime.now()).plusDays((Integer) alcances.get(a.alcance).get("vidaExtendida"));
			a.avisada = false;
			return ok();
		}
		case "pre-borrar": {
			Accion a = mia(n("id_user"));
			if (a == null) return noEsTuya();
			boolean evento = tipo(a).equals("events");
			return ok(obj("pregunta", evento ? "¿Seguro que quieres eliminar este evento? Los interesados dejarán de verlo." : "¿Te ha ayudado la aplicación con esta acción?"),
					obj("id_pregunta", evento ? 2 : 1), obj("afectados", seguidoresDe(a.id).size()), obj("id_entidad", a.id));
		}
		case "borrar": {
			Cuenta yo = sesion("id_user");
			if (yo == null) return sinSesion();
			Accion a = mia(yo.id);
			if (a == null) return noEsTuya();
			acciones.remove(a.id);
			respuestas.put(a.id, g("respuesta"));
			return ok();
		}
		case "comentarios": {
			List<Object> l = new ArrayList<>();
			for (Comentario c : comentarios)
				if (c.destino == n("id_entidad")) l.add(dueno(obj("id", c.id, "idEntidad", c.destino, "fecha", texto(c.fecha), "comentario", c.texto), cuentas.get(c.autor)));
			return ok(obj("comentarios", l));
		}
		case "nuevo-comentarios": {
			Cuenta yo = sesion("id");
			if (yo == null) return sinSesion();
			Punto x = punto(n("id_entity"));
			if (x == null) return error(1, "La acción no existe");
			Comentario c = new Comentario();
			c.id = ++idsComentarios;
			c.autor = yo.id;
			c.destino = x.id;
			c.texto = g("text", "");
			comentarios.add(c);
			avisar(yo, x, true);
			return ok();
		}
		case "borrar_comentario": {
			Cuenta yo = sesion("id");
			if (yo == null) return sinSesion();
			for (Comentario c : comentarios) if (c.id == n("id_comentario")) {
				if (c.autor != yo.id) return error(5, "Solo puedes borrar tus comentarios");
				comentarios.remove(c);
				return ok(obj("id_borrado", c.id));
			}
			return error(1, "El comentario no existe");
		}
		case "seguidores": {
			List<Object> l = new ArrayList<>();
			for (int id : seguidoresDe(n("id_entidad"))) l.add(obj("id", id, "foto", new Foto(cuentas.get(id).get("foto"))));
			return ok(obj("seguidores", l));
		}
		case "seguir": {
			Cuenta yo = sesion("id");
			if (yo == null) return sinSesion();
			Punto x = punto(n("id_entity"));
			if (x == null) return error(1, "No existe lo que quieres seguir");
			Set<Integer> s = seguidores.computeIfAbsent(x.id, k -> new LinkedHashSet<>());
			boolean sigue = s.add(yo.id) || !s.remove(yo.id);
			if (sigue) avisar(yo, x, false);
			return ok(obj("seguir", sigue), obj("id_entidad", x.id));
		}
		case "notificaciones": {
			List<Object> l = new ArrayList<>();
			for (int i = avisos.size() - 1; i >= 0 && l.size() < n("cantidad"); i--) {
				Aviso a = avisos.get(i);
				if (a.dueno == n("id") && (n("id_inicio") == 0 || a.id < n("id_inicio"))) l.add(a.json);
			}
			return ok(obj("notificaciones", l));
		}
		case "datos_compra": {
			Map<String, String> compra = new LinkedHashMap<>();
			for (String k : p.keySet()) compra.put(k, g(k));
			compras.add(compra);
			return ok();
		}
		default: return null;
		}
	}

	Object login() {
		Cuenta c = porMail(g("username"));
		if (c == null || !c.get("password").equals(g("password"))) return error(1, "El correo o la contraseña no son correctos");
		if (!c.confirmada) return error(3, "Aún no has confirmado tu correo electrónico");
		String token = UUID.randomUUID().toString();
		tokens.put(token, c.id);
		Map<String, Object> conf = new LinkedHashMap<>();
		for (String k : CONFIG) conf.put(k, k.equals("banner_id") || k.equals("tiempo") ? (Object) num(cfg(k)) : cfg(k).startsWith("/") ? new Foto(cfg(k)) : cfg(k));
		return ok(obj("token", token), obj("user", usuario(c, true)), obj("config", conf));
	}

	Object registro() {
		String tipo = g("tipo"), mail = g("mail", "");
		if (!Arrays.asList("user", "company", "shelter").contains(tipo) || mail.isEmpty()) return error(1, "Faltan datos para el registro");
		if (porMail(mail) != null) return error(2, "Ese correo ya está registrado");
		Cuenta c;
		if (g("id_empresa") != null) {
			c = cuentas.get(n("id_empresa"));
			if (c == null || !c.get("tipo").equals(tipo) || !c.get("mail").isEmpty()) return error(1, "Esa empresa o protectora ya no está disponible");
		} else c = nueva(tipo);
		c.confirmada = !sinConfirmar.contains(mail.toLowerCase());
		cambiar(c);
		return ok(obj("descripcion", "Registro completado"));
	}

	// Aplica los campos enviados; lo que no se envía se queda como estaba
	void cambiar(Cuenta c) {
		for (String k : CAMPOS) if (g(k) != null) c.d.put(k, g(k));
		if (g("fechaNacimiento") != null) c.d.put("nacimiento", g("fechaNacimiento"));
		LocalDateTime nacimiento = fecha(c.get("nacimiento"));
		if (nacimiento != null) c.d.put("nacimiento", nacimiento.toLocalDate().toString());
		c.lat = real(g("lat"), c.lat);
		c.lon = real(g("lon"), c.lon);
		if (p.containsKey("servicios[]")) {
			c.servicios.clear();
			for (String s : p.get("servicios[]")) c.servicios.add(num(s));
		}
		if (f.containsKey("foto")) c.d.put("foto", guardarFoto(f.get("foto")));
	}

	Object gestionadas(String tipo, String clave) {
		List<Object> l = new ArrayList<>();
		for (Cuenta c : cuentas.values())
			if (c.get("tipo").equals(tipo) && c.get("mail").isEmpty() && distancia(real(g("lat"), 0), real(g("lon"), 0), c.lat, c.lon) <= real(g("radioInicio"), 0) * 1000) {
				Map<String, Object> m = usuario(c, false);
				m.put("lng", c.lon);
				l.add(m);
			}
		return ok(obj(clave, l));
	}

	Object lista() {
		List<Object> l = new ArrayList<>();
		int inicio = n("inicio");
		List<? extends Punto> fuente = fuente(g("tipo"));
		if (perfil(g("tipo")) != null) {
			for (int i = inicio; i < fuente.size() && l.size() < n("cantidad"); i++) l.add(item(fuente.get(i), n("id_user")));
		} else for (Punto x : fuente)
			if ("true".equals(g("refresco")) ? x.id > inicio : (inicio == 0 || x.id < inicio) && l.size() < n("cantidad")) l.add(item(x, n("id_user")));
		return ok(obj("entidades", l));
	}

	Object guardarAccion(boolean nueva) {
		Cuenta yo = sesion("id");
		if (yo == null) return sinSesion();
		Accion a = nueva ? new Accion() : mia(yo.id);
		if (a == null) return noEsTuya();
		Map<String, Object> te = tipos.get(n("id_tipo_entidad")), al = alcances.get(n("id_radio"));
		if (te == null || !yo.get("tipo").equals(te.get("tipoUsuario"))) return error(1, "No puedes crear acciones de ese tipo");
		if (al == null || !te.get("tipo").equals(al.get("tipoEntidad")) || !yo.get("tipo").equals(al.get("tipoUsuario"))) return error(1, "Ese alcance no vale para esta acción");
		a.tipo = n("id_tipo_entidad");
		a.alcance = n("id_radio");
		a.titulo = g("titulo", a.titulo);
		a.descripcion = g("descripcion", a.descripcion);
		a.lat = real(g("lat"), a.lat);
		a.lon = real(g("lon"), a.lon);
		a.duracion = num(g("duracion", "" + a.duracion));
		if (g("fechaEvento") != null) a.evento = fecha(g("fechaEvento"));
		if (f.containsKey("foto")) a.foto = guardarFoto(f.get("foto"));
		if (!nueva) return ok();
		a.id = ++ids;
		a.dueno = yo.id;
		a.caduca = a.fecha.plusDays((Integer) al.get("vida"));
		acciones.put(a.id, a);
		return ok(obj("entidad", obj("id", a.id)));
	}

	// El usuario entero que el cliente lee (login, modificar_usuario), con las claves de usuario y de empresas_gestionadas también
	Map<String, Object> usuario(Cuenta c, boolean propio) {
		Map<String, Object> m = obj("tipo", c.get("tipo"), "id", c.id, "foto", new Foto(c.get("foto")));
		for (String k : CAMPOS) if (!k.equals("password") && (propio || !k.equals("mail"))) m.put(k, c.get(k));
		m.putAll(obj("fechaNacimiento", c.get("nacimiento"), "latitud", c.lat, "longitud", c.lon, "lat", c.lat, "lon", c.lon, "servicios", servicios(c)));
		return m;
	}

	// Una acción o un perfil de empresa/protectora con las claves de todas las listas (ENT_LIST, ENT_MAP, entidad, creadas, seguidas, recordatorios)
	Map<String, Object> item(Punto x, int yo) {
		if (x instanceof Cuenta) {
			Cuenta c = (Cuenta) x;
			return dueno(obj("tipo", c.get("tipo"), "id", c.id, "titulo", c.get("nombre"), "descripcion", c.get("descripcion"), "lat", c.lat, "lon", c.lon,
					"customRadio", 0, "customVida", 0, "foto", new Foto(c.get("foto")), "unido", sigue(yo, c.id), "fecha", texto(c.alta), "fechaEvento", "",
					"idTipoEntidad", 0, "novedad", false, "leido", leidas.contains(yo + ":" + c.id), "marker", 0, "id_alcance", 0, "idAlcance", 0,
					"seguidores", seguidoresDe(c.id).size()), c);
		}
		Accion a = (Accion) x;
		Map<String, Object> al = alcances.get(a.alcance);
		return dueno(obj("tipo", tipo(a), "id", a.id, "titulo", a.titulo, "descripcion", a.descripcion, "lat", a.lat, "lon", a.lon,
				"customRadio", al.get("distancia"), "customVida", al.get("vida"), "foto", new Foto(a.foto), "unido", sigue(yo, a.id), "fecha", texto(a.fecha),
				"fechaEvento", texto(a.evento), "idTipoEntidad", a.tipo, "novedad", !leida(a, yo), "leido", leida(a, yo), "marker", marcador(a),
				"id_alcance", a.alcance, "idAlcance", a.alcance, "duracion", a.duracion, "activa", activa(a) ? 1 : 0, "seguidores", seguidoresDe(a.id).size()),
				cuentas.get(a.dueno));
	}

	Map<String, Object> dueno(Map<String, Object> m, Cuenta c) {
		m.putAll(obj("tipo_usuario", c.get("tipo"), "id_usuario", c.id, "nombre_usuario", c.get("nombre"), "foto_usuario", new Foto(c.get("foto")), "servicios", servicios(c)));
		return m;
	}

	// La notificación para el dueño de lo que alguien sigue o comenta
	void avisar(Cuenta actor, Punto x, boolean comentario) {
		Accion a = x instanceof Accion ? (Accion) x : null;
		Cuenta dueno = a != null ? cuentas.get(a.dueno) : (Cuenta) x;
		if (dueno.id == actor.id) return;
		String texto = actor.get("nombre") + (a == null ? (comentario ? " ha comentado en tu perfil" : " te sigue")
				: (comentario ? " ha comentado tu acción «" : " sigue tu acción «") + a.titulo + "»");
		Aviso v = new Aviso();
		v.id = ++idsAvisos;
		v.dueno = dueno.id;
		v.json = obj("id", v.id, "actor", actor.get("nombre"), "reciver", a != null ? a.titulo : dueno.get("nombre"), "text", texto, "actorType", actor.get("tipo"),
				"reciverType", a != null ? tipo(a) : dueno.get("tipo"), "foto_actor", new Foto(actor.get("foto")), "foto_receptor", new Foto(a != null ? a.foto : dueno.get("foto")),
				"id_actor", actor.id, "id_reciver", x.id, "type", a != null ? 1 : 2, "date", texto(LocalDateTime.now()));
		avisos.add(v);
	}

	Cuenta nueva(String tipo) {
		Cuenta c = new Cuenta();
		c.id = ++ids;
		c.d.put("tipo", tipo);
		cuentas.put(c.id, c);
		return c;
	}

	// Restaurar la contraseña: con un correo registrado se anota la petición (el correo que se mandaría)
	Pagina recuperar(String mail) {
		Cuenta c = porMail(mail);
		if (c != null) recuperaciones.add(c.get("mail"));
		String texto = (c != null ? "Te hemos enviado un correo para restaurar la contraseña a " : "No hay ninguna cuenta con el correo ")
				+ mail.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return new Pagina("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Restaurar contraseña</title></head><body><p>"
				+ texto + "</p></body></html>");
	}

	Cuenta porMail(String mail) {
		for (Cuenta c : registradas(null)) if (c.get("mail").equalsIgnoreCase(mail)) return c;
		return null;
	}

	// Cuentas con registro (las empresas y protectoras de la semilla no lo tienen hasta que alguien las reclama)
	List<Cuenta> registradas(String tipo) {
		List<Cuenta> l = new ArrayList<>();
		for (Cuenta c : cuentas.values()) if (!c.get("mail").isEmpty() && (tipo == null || c.get("tipo").equals(tipo))) l.add(c);
		return l;
	}

	// Acciones activas de un tipo (alerts, news, events), las nuevas primero
	List<Accion> activas(String tipo) {
		List<Accion> l = new ArrayList<>();
		for (Accion a : acciones.values()) if (activa(a) && tipo(a).equals(tipo)) l.add(0, a);
		return l;
	}

	List<? extends Punto> fuente(String tipo) {
		return perfil(tipo) != null ? registradas(perfil(tipo)) : activas(tipo);
	}

	static String perfil(String tipo) {
		return "services".equals(tipo) ? "company" : "ubications".equals(tipo) ? "shelter" : null;
	}

	Punto punto(int id) {
		Punto x = acciones.get(id);
		return x != null ? x : cuentas.get(id);
	}

	Accion mia(int yo) {
		Accion a = acciones.get(n("id_entidad"));
		return a != null && a.dueno == yo ? a : null;
	}

	// La cuenta del token enviado, si es la del id enviado
	Cuenta sesion(String campoId) {
		Integer id = tokens.get(g("token"));
		return id != null && g(campoId) != null && id == n(campoId) ? cuentas.get(id) : null;
	}

	String tipo(Accion a) { return (String) tipos.get(a.tipo).get("tipo"); }
	boolean activa(Accion a) { return a.caduca.isAfter(LocalDateTime.now()); }
	boolean leida(Accion a, int yo) { return a.dueno == yo || leidas.contains(yo + ":" + a.id); }
	boolean sigue(int yo, int id) { return seguidoresDe(id).contains(yo); }
	Set<Integer> seguidoresDe(int id) { return seguidores.getOrDefault(id, Set.of()); }
	int marcador(Accion a) { return a.evento == null ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), a.evento.toLocalDate()); }
	String cfg(String k) { return config.getOrDefault(k, ""); }
	List<Object> sinSesion() { return error(4, "Tu sesión no es válida, vuelve a iniciar sesión"); }
	List<Object> noEsTuya() { return error(5, "Esa acción no existe o no es tuya"); }

	List<Object> servicios(Cuenta c) {
		List<Object> l = new ArrayList<>();
		for (int s : c.servicios) l.add(obj("id_service", s));
		return l;
	}

	String guardarFoto(byte[] datos) {
		String ruta = "/fotos/" + ++idsFotos + ".jpg";
		fotos.put(ruta, datos);
		return ruta;
	}

	String g(String k) { return p.containsKey(k) ? p.get(k).get(0) : null; }
	String g(String k, String si) { return g(k) != null ? g(k) : si; }
	int n(String k) { return num(g(k)); }
	static int num(String s) { return Integer.parseInt(s.trim()); }

	// Un número enviado como texto; "null" (coordenada que falta) o ausente deja el valor dado
	static double real(String s, double si) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return si;
		}
	}

	static String texto(LocalDateTime d) { return d == null ? "" : FORMATO.format(d); }

	// Fechas como las envía la app: yyyy-MM-dd[ HH:mm[:ss]] o d-M-yyyy[ HH:mm]; null si no es ninguna
	static LocalDateTime fecha(String s) {
		for (String patron : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "d-M-yyyy HH:mm", "d-M-yyyy"}) {
			try {
				DateTimeFormatter df = DateTimeFormatter.ofPattern(patron);
				return patron.contains("HH") ? LocalDateTime.parse(s, df) : LocalDate.parse(s, df).atStartOfDay();
			} catch (RuntimeException e) {
				// el siguiente patrón
			}
		}
		return null;
	}

	// Metros entre dos puntos (haversine)
	static double distancia(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> ok(Object... elementos) {
		List<Object> l = new ArrayList<>();
		l.add(obj("error", 0));
		l.addAll(Arrays.asList(elementos));
		return l;
	}

	static List<Object> error(int codigo, String descripcion) {
		return Arrays.asList(obj("error", codigo), obj("descripcion", descripcion));
	}
}
