// API client jobs A1-A7: sign-in, sign-up, profile, users, reference lists, pre-listed companies, ad clicks.
package info.si2.android.unidogs.apiclient;

import android.os.Parcel;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * BaseApi starts a fresh test server before each test, so names and emails here can repeat across
 * tests without clashing.
 */
public class CuentaTest extends BaseApi {

	@Test
	public void loginLlenaLasCachesYMisDatos() {
		perro("Ana");
		Perro yo = (Perro) Unidogs.misDatos();
		assertEquals(mail("Ana"), yo.getMail());
		assertEquals("Mestizo", yo.getRaza());
		// Sign-in gives the user banner parameters (id 1, time 30). The Parcel round trip checks
		// that both values survive writeToParcel and CREATOR.
		assertEquals(1, yo.getParametros().getBannerId());
		Parcel p = Parcel.obtain();
		yo.getParametros().writeToParcel(p, 0);
		p.setDataPosition(0);
		ParametrosUsuario copia = ParametrosUsuario.CREATOR.createFromParcel(p);
		assertEquals(Arrays.asList(1, 30), Arrays.asList(copia.getBannerId(), copia.getBannerTiempo()));
		Unidogs u = u();
		// Sign-in also fills the reference caches with the server's lists: 9 entity types, 18
		// ranges, 9 service types and 7 shelter service types.
		assertEquals(9, u.getTipoEntidadesCache().size());
		assertEquals("Quedada", u.getTipoEntidadesCache().get(3).getNombre());
		assertEquals(18, u.getAlcancesCache().size());
		assertEquals(9, u.getTipoServiciosCache().size());
		assertEquals(7, u.getTipoProtectorasCache().size());
	}

	@Test
	public void loginConClaveMalaOSinConfirmar() {
		perro("Berta");
		u().login(mail("Berta"), "otra");
		Result r = mal(Unidogs.FROM_LOGIN);
		assertEquals("El correo o la contraseña no son correctos", r.getMensaje());
		// An account that is only registered cannot sign in; the server answers with error code 3.
		registrarPerro("sin.confirmar", new File("sin-foto"));
		ok(Unidogs.FROM_REGISTRO);
		u().login(mail("sin.confirmar"), "clave");
		assertEquals(3, mal(Unidogs.FROM_LOGIN).getCodigoError());
		// With the entity-types part of the server set to fail, the whole sign-in fails, so
		// sign-in depends on loading those types.
		servidor.setFalla("tipos_entidades");
		u().login(mail("Berta"), "clave");
		assertEquals("Servicio no disponible", mal(Unidogs.FROM_LOGIN).getMensaje());
	}

	@Test
	public void registroConFotoYCorreoRepetido() throws Exception {
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		File f = File.createTempFile("foto", ".jpg");
		Files.write(f.toPath(), jpg);
		registrarPerro("Bobi", f);
		ok(Unidogs.FROM_REGISTRO);
		entrar("Bobi");
		// The photo URL returned after sign-in must give back exactly the bytes that were
		// uploaded.
		try (InputStream in = new URL(Unidogs.misDatos().getFoto()).openStream()) {
			assertArrayEquals(jpg, in.readAllBytes());
		}
		// Signing up again with the same email fails with error code 2.
		registrarPerro("Bobi", f);
		assertEquals(2, mal(Unidogs.FROM_REGISTRO).getCodigoError());
	}

	@Test
	public void registroEmpresaReclamaUnaGestionadaYProtectora() {
		u().getEmpresas(40.42f, -3.68f, 15);
		Empresa e = this.<Empresa>ok(Unidogs.FROM_GET_EMPRESAS).get(0);
		// The last argument is the id of a listed company. The new account takes that id, as the
		// next assert shows, and the company then drops out of getEmpresas.
		u().registroEmpresa(e.getNombre(), "clave", mail("retiro"), new File("sin-foto"), e.getTelefono(), "retiro.example", e.getDescripcion(), e.getDireccion(),
				e.getCp(), e.getLocalidad(), e.getProvincia(), e.getPais(), 40.42, -3.68, new ArrayList<>(Arrays.asList(2, 5)), e.getId());
		ok(Unidogs.FROM_REGISTRO);
		assertEquals(e.getId(), entrar("retiro"));
		assertEquals(Arrays.asList(2, 5), ((Empresa) Unidogs.misDatos()).getServicios());
		u().getEmpresas(40.42f, -3.68f, 15);
		for (Empresa o : this.<Empresa>ok(Unidogs.FROM_GET_EMPRESAS)) assertNotEquals(e.getId(), o.getId());
		// A shelter signs up with a null last argument, so no existing entry is claimed.
		u().registroProtectora("Refugio Nuevo", "clave", mail("refugio"), new File("sin-foto"), "600000000", "", "Refugio", "Calle 2", "41001",
				"Sevilla", "Sevilla", "España", LAT, LON, new ArrayList<>(Arrays.asList(2)), null);
		ok(Unidogs.FROM_REGISTRO);
		entrar("refugio");
		assertEquals(Arrays.asList(2), ((Protectora) Unidogs.misDatos()).getServicios());
	}

	@Test
	public void modificarPerfilYLeerlo() {
		int id = perro("Coco");
		// Null arguments leave those fields as they were. The date "1-2-2016" is stored as
		// "2016-02-01", and the banner parameters survive the update.
		u().modificarUsuarioPerro("Coco Nuevo", null, null, "Galgo", null, "1-2-2016", null, null, null, null, null, "Otra", null, null);
		assertEquals("Coco Nuevo", this.<Usuario>ok(Unidogs.FROM_USER_UPDATE).get(0).getNombre());
		Perro yo = (Perro) Unidogs.misDatos();
		assertEquals("2016-02-01", yo.getFechaNacimiento());
		assertEquals(1, yo.getParametros().getBannerId());
		u().getUsuario(id);
		Perro leido = (Perro) this.<Usuario>ok(Unidogs.FROM_GET_USUARIO).get(0);
		assertEquals(Arrays.asList("Coco Nuevo", "Galgo", "macho", "Otra"), Arrays.asList(leido.getNombre(), leido.getRaza(), leido.getSexo(), leido.getDescripcion()));
		u().registroEmpresa("Tienda", "clave", mail("tienda"), new File("sin-foto"), "955000000", "", "Tienda", "Calle 3", "41001", "Sevilla", "Sevilla",
				"España", LAT, LON, new ArrayList<>(Arrays.asList(9)), null);
		ok(Unidogs.FROM_REGISTRO);
		entrar("tienda");
		u().modificarUsuarioEmpresa(null, null, null, null, "tienda.example", null, null, null, null, null, null, null, null, new ArrayList<>(Arrays.asList(8, 9)));
		ok(Unidogs.FROM_USER_UPDATE);
		// Sending an empty services list keeps the earlier [8, 9], and the phone set at sign-up
		// survives the update that set only the web.
		u().modificarUsuarioEmpresa(null, null, null, null, null, null, null, null, null, null, null, null, null, new ArrayList<>());
		ok(Unidogs.FROM_USER_UPDATE);
		Empresa t = (Empresa) Unidogs.misDatos();
		assertEquals(Arrays.asList("955000000", "tienda.example"), Arrays.asList(t.getTelefono(), t.getWeb()));
		assertEquals(Arrays.asList(8, 9), t.getServicios());
	}

	@Test
	public void leerUsuarioYBuscar() {
		int rex = perro("Rex Uno");
		perro("Rex Dos");
		perro("Luna");
		// The search is case-insensitive, and the results come back in sign-up order.
		u().buscarUsuarios("rex");
		ArrayList<String> nombres = new ArrayList<>();
		for (Usuario x : this.<Usuario>ok(Unidogs.FROM_BUSCAR_USUARIOS)) nombres.add(x.getNombre());
		assertEquals(Arrays.asList("Rex Uno", "Rex Dos"), nombres);
		u().getUsuario(rex);
		Perro p = (Perro) this.<Usuario>ok(Unidogs.FROM_GET_USUARIO).get(0);
		assertEquals("Rex Uno", p.getNombre());
		// A freshly read user that the caller has not joined reports isUnido false.
		assertFalse(p.isUnido());
		u().getUsuario(9999);
		assertEquals("El usuario no existe", mal(Unidogs.FROM_GET_USUARIO).getMensaje());
	}

	@Test
	public void listasDeReferenciaYTutoriales() {
		u().getTipoServicios();
		TipoServicio v = this.<TipoServicio>ok(Unidogs.FROM_GET_TIPOS_SERVICIOS).get(1);
		assertEquals("Veterinario", v.getNombre());
		assertEquals(1, v.getPadre());
		assertTrue(v.isPreSelect());
		u().getTipoProtectoras();
		assertEquals("Perros en adopción", this.<TipoServicio>ok(Unidogs.FROM_GET_TIPOS_SERVICIOS_PROTECTORAS).get(1).getNombre());
		// The variable is set to a non-empty value first, so the test can see getTutoInicio clear
		// it to "".
		Unidogs.inicioTutorial = "sin leer";
		u().getTutoInicio();
		ok(Unidogs.FROM_TUTO_INICIO);
		assertEquals("", Unidogs.inicioTutorial);
	}

	@Test
	public void gestionadasCercaYNingunaLejos() {
		// Near this point the server lists three companies and two shelters; the far point further
		// down gets an empty list.
		u().getEmpresas(37.39f, -5.99f, 15);
		ArrayList<String> nombres = new ArrayList<>();
		for (Empresa e : this.<Empresa>ok(Unidogs.FROM_GET_EMPRESAS)) nombres.add(e.getNombre());
		assertEquals(Arrays.asList("Clínica Veterinaria Triana", "Peluquería Canina Nervión", "Residencia Canina Aljarafe"), nombres);
		u().getProtectoras(37.39f, -5.99f, 15);
		assertEquals(2, ok(Unidogs.FROM_GET_PROTECTORAS).size());
		u().getEmpresas(43.0f, -8.0f, 15);
		assertTrue(ok(Unidogs.FROM_GET_EMPRESAS).isEmpty());
	}

	@Test
	public void clicEnElAnuncioContado() {
		perro("Clic");
		int banner = Unidogs.misDatos().getParametros().getBannerId();
		// Each click is counted separately on the server; two calls give 2.
		u().setClickAnuncio(banner);
		ok(Unidogs.CLICK_ANUNCIO);
		u().setClickAnuncio(banner);
		ok(Unidogs.CLICK_ANUNCIO);
		assertEquals(2, servidor.getClicks(banner));
	}
}
