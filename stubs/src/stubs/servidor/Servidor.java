// Stand-in for the app's backend (HOST in UnidogsClienteRemoto), its push-token (regtoken.php),
// version (/version) and password (recoverpss.php) endpoints: in-memory, for tests and local runs.
// This file holds the HTTP side: 127.0.0.1 only, query / urlencoded / multipart parsing, the JSON
// writer and the uploaded photos.
// Run: java -cp CLASSES stubs.servidor.Servidor PORT (the seed semilla.txt must be on the class path).
package stubs.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Servidor {
	private final HttpServer http;
	private final Api api;
	private String base;
	private String falla;

	private Servidor(int puerto) throws IOException {
		InputStream semilla = Servidor.class.getResourceAsStream("semilla.txt");
		if (semilla == null) throw new FileNotFoundException("stubs/servidor/semilla.txt no está en el class path");
		api = new Api(new BufferedReader(new InputStreamReader(semilla, UTF_8)));
		InputStream banner = Servidor.class.getResourceAsStream("banner.png");
		if (banner != null) api.fotos.put("/fotos/banner.png", banner.readAllBytes());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	public static Servidor iniciar(int puerto) {
		try {
			return new Servidor(puerto);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPuerto() { return http.getAddress().getPort(); }

	public void parar() { http.stop(0); }

	public static void main(String[] args) {
		Servidor s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Servidor de Unidogs en http://127.0.0.1:" + s.getPuerto() + "/");
	}

	// Para las pruebas: tokens push (token -> usuario), clics por anuncio, compras, respuestas al borrar (id -> respuesta), correos de restaurar la contraseña, versión, caducidad de una acción y una llamada que responde con error
	public Map<String, String> getTokensPush() { synchronized (api) { return new LinkedHashMap<>(api.tokensPush); } }
	public int getClicks(int idAnuncio) { synchronized (api) { return api.clicks.getOrDefault(idAnuncio, 0); } }
	public List<Map<String, String>> getCompras() { synchronized (api) { return new ArrayList<>(api.compras); } }
	public Map<Integer, String> getRespuestasBorrado() { synchronized (api) { return new LinkedHashMap<>(api.respuestas); } }
	public List<String> getRecuperaciones() { synchronized (api) { return new ArrayList<>(api.recuperaciones); } }
	public void setVersion(String version) { synchronized (api) { api.version = version; } }
	public void setCaduca(int idAccion, java.time.LocalDateTime caduca) { synchronized (api) { api.acciones.get(idAccion).caduca = caduca; } }
	public void setFalla(String ruta) { synchronized (api) { falla = ruta; } }

	private void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		String h = ex.getRequestHeaders().getFirst("Host");
		Object respuesta;
		synchronized (api) {
			byte[] foto = api.fotos.get(ruta);
			if (foto != null) {
				enviar(ex, 200, ruta.endsWith(".png") ? "image/png" : "image/jpeg", foto);
				return;
			}
			base = "http://" + (h != null ? h : "127.0.0.1:" + getPuerto());
			leer(ex);
			try {
				respuesta = ruta.substring(1).equals(falla) ? Api.error(1, "Servicio no disponible") : api.atender(ruta.substring(1));
			} catch (RuntimeException e) {
				respuesta = Api.error(1, "Petición incorrecta: " + e);
			}
			if (respuesta instanceof List) {
				StringBuilder sb = new StringBuilder();
				json(sb, respuesta);
				respuesta = sb;
			}
		}
		if (respuesta == null) enviar(ex, 404, "text/plain; charset=utf-8", "No existe".getBytes(UTF_8));
		else enviar(ex, 200, (respuesta instanceof Api.Pagina ? "text/html" : respuesta instanceof String ? "text/plain" : "application/json") + "; charset=utf-8", respuesta.toString().getBytes(UTF_8));
	}

	private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(cuerpo);
		}
	}

	private void leer(HttpExchange ex) throws IOException {
		api.p = new HashMap<>();
		api.f = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) formulario(ex.getRequestURI().getRawQuery(), null);
		byte[] cuerpo = ex.getRequestBody().readAllBytes();
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		if (tipo == null) return;
		String cs = parametro(tipo, "charset");
		if (tipo.startsWith("multipart/form-data")) multipart(new String(cuerpo, ISO_8859_1), parametro(tipo, "boundary"));
		else if (tipo.startsWith("application/x-www-form-urlencoded")) formulario(new String(cuerpo, ISO_8859_1), cs == null ? null : Charset.forName(cs));
	}

	private void formulario(String s, Charset cs) {
		for (String par : s.split("&")) {
			int i = par.indexOf('=');
			if (!par.isEmpty()) poner(decodificar(i < 0 ? par : par.substring(0, i), cs), i < 0 ? "" : decodificar(par.substring(i + 1), cs));
		}
	}

	// Cada parte va entre "--límite" y el CRLF anterior al siguiente; los bytes viajan tal cual en un String ISO-8859-1
	private void multipart(String cuerpo, String limite) {
		for (String parte : cuerpo.split(Pattern.quote("--" + limite))) {
			int fin = parte.indexOf("\r\n\r\n");
			if (fin < 0) continue;
			String cabeceras = parte.substring(0, fin), disposicion = cabecera(cabeceras, "Content-Disposition"), tipo = cabecera(cabeceras, "Content-Type");
			byte[] datos = parte.substring(fin + 4, parte.length() - 2).getBytes(ISO_8859_1);
			if (parametro(disposicion, "filename") != null) api.f.put(parametro(disposicion, "name"), datos);
			else poner(parametro(disposicion, "name"), texto(datos, tipo == null || parametro(tipo, "charset") == null ? UTF_8 : Charset.forName(parametro(tipo, "charset"))));
		}
	}

	private void poner(String clave, String valor) {
		api.p.computeIfAbsent(clave, k -> new ArrayList<>()).add(valor);
	}

	private static String cabecera(String cabeceras, String nombre) {
		for (String linea : cabeceras.split("\r\n"))
			if (linea.toLowerCase().startsWith(nombre.toLowerCase() + ":")) return linea.substring(nombre.length() + 1).trim();
		return null;
	}

	// Un parámetro de cabecera (charset, boundary, name, filename) sin comillas
	private static String parametro(String cabecera, String nombre) {
		Matcher m = Pattern.compile("(?:^|;)\\s*" + nombre + "=\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE).matcher(cabecera);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String decodificar(String s, Charset cs) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.write(c == '+' ? ' ' : c);
		}
		return texto(b.toByteArray(), cs);
	}

	// Sin charset declarado: UTF-8 (okhttp, consultas) si los bytes lo son, si no ISO-8859-1 (UrlEncodedFormEntity por defecto)
	private static String texto(byte[] b, Charset cs) {
		if (cs == null) {
			try {
				return UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
			} catch (CharacterCodingException e) {
				cs = ISO_8859_1;
			}
		}
		return new String(b, cs);
	}

	// JSON de mapas, listas, números, booleanos y textos; nunca null (se escribe "")
	private void json(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				cadena(sb, e.getKey().toString());
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				json(sb, o);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Api.Foto) cadena(sb, ((Api.Foto) v).ruta().isEmpty() ? "" : base + ((Api.Foto) v).ruta());
		else cadena(sb, v == null ? "" : v.toString());
	}

	private static void cadena(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}
}
