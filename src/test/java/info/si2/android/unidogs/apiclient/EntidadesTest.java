// API client jobs A8-A14: feeds and notifications, map, detail and social calls, my actions, deleting, purchases.
package info.si2.android.unidogs.apiclient;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;

public class EntidadesTest extends BaseApi {

	@Test
	public void muroPaginadoYRefrescado() {
		perro("Autor");
		// Twelve alerts are created in order, so the newest, Alerta 12, should head every list
		// below and Alerta 1 should end it.
		for (int i = 1; i <= 12; i++) accion("Alerta " + i, 1, 1, LAT, null);
		entrar("Autor");
		ArrayList<Entidad> cache = u().getAlertasCache();
		// Signing in fills the alert cache with a first page of only 10, newest first, which
		// leaves Alerta 2 and Alerta 1 out.
		assertEquals(10, cache.size());
		assertEquals("Alerta 12", cache.get(0).getTitulo());
		// Paging starts after the tenth cached alert (Alerta 3) and asks for up to 10 older ones.
		// Only two remain, and they are appended, so the cache grows from 10 to 12.
		u().getListaAlertas(cache.get(9).getId(), "alerts", 10, false);
		assertEquals(Arrays.asList("Alerta 2", "Alerta 1"), titulos(ok(Unidogs.FROM_GET_ENTIDADES)));
		assertEquals(12, u().getAlertasCache().size());
		accion("Alerta 13", 1, 1, LAT, null);
		// Refreshing from the newest id seen at sign-in (Alerta 12) returns only what is newer,
		// Alerta 13. The assertions expect it at the head of the cache, so the size is 12 + 1 =
		// 13.
		u().refrescarListaAlertas(cache.get(0).getId());
		assertEquals(Arrays.asList("Alerta 13"), titulos(ok(Unidogs.FROM_REFRESH_ALERTS)));
		assertEquals("Alerta 13", u().getAlertasCache().get(0).getTitulo());
		assertEquals(13, u().getAlertasCache().size());
	}

	@Test
	public void notificacionesDeOtraCuenta() {
		perro("Duena");
		int a = accion("Perdido en el parque", 1, 1, LAT, null);
		perro("Vecino");
		// Vecino follows and then comments, which gives Duena two notifications, with the comment
		// as the newer one.
		u().cambiarSeguir(a, "alerts");
		ok(Unidogs.FROM_CAMBIAR_SEGUIR);
		u().addComentario(a, "Lo he visto", "alerts");
		ok(Unidogs.FROM_NUEVO_COMENTARIO);
		entrar("Duena");
		ArrayList<Notificacion> n = u().getNotificacionesCache();
		assertEquals(2, n.size());
		assertEquals("Vecino ha comentado tu acción «Perdido en el parque»", n.get(0).getTexto());
		// Paging after the newest notification returns the follow notice first, and the cache
		// count goes from 2 to 3.
		u().getListaNotificaciones(n.get(0).getId(), 10);
		assertEquals("Vecino sigue tu acción «Perdido en el parque»", this.<Notificacion>ok(Unidogs.FROM_GET_NOTIFICACIONES).get(0).getTexto());
		assertEquals(3, u().getNotificacionesCache().size());
		// A refresh from id 0 is expected to leave the cache at 2, the notifications that exist,
		// rather than adding to the 3 held before.
		u().refrescarListaNotificaciones(0, 10);
		ok(Unidogs.FROM_REFRESH_NOTIFICACIONES);
		assertEquals(2, u().getNotificacionesCache().size());
	}

	@Test
	public void mapaPendientesYLeida() {
		perro("Mapa");
		int cerca = accion("Cerca", 1, 1, LAT, null);
		// Half a degree of latitude is roughly 55 km, far beyond the 5000 radius of the map query,
		// so Lejos should not come back.
		accion("Lejos", 1, 1, LAT + 0.5, null);
		accion("Noticia", 3, 4, LAT, null);
		perro("Paseante");
		// The query point lies 0.01° of longitude east of the actions, which is under 1 km at this
		// latitude, so Cerca falls well inside the radius and is still unread.
		u().getEntidadesMapas("alerts", LAT, LON + 0.01, 5000.0);
		Entidad e = this.<Entidad>ok(Unidogs.FROM_GET_MAP_ALERTS).get(0);
		assertEquals(Arrays.asList("Cerca", false), Arrays.asList(e.getTitulo(), e.getLeido()));
		assertEquals(1, u().getEntidadesCache("alerts").size());
		u().getInfoEntidades();
		// The first count drops from 2 to 1 once Cerca is marked read below, so it counts this
		// user's unread alerts, Cerca and Lejos.
		assertEquals(Arrays.asList(2, 0, 1), ok(Unidogs.FROM_GET_INFO_ENTIDADES_PENDIENTES));
		u().setLeida(cerca, 1);
		ok(Unidogs.FROM_SET_LEIDA);
		u().getInfoEntidades();
		assertEquals(Arrays.asList(1, 0, 1), ok(Unidogs.FROM_GET_INFO_ENTIDADES_PENDIENTES));
		u().getEntidadesMapas("alerts", LAT, LON, 5000.0);
		// The same map query now reports Cerca as read, which matches the lower pending count.
		assertTrue(this.<Entidad>ok(Unidogs.FROM_GET_MAP_ALERTS).get(0).getLeido());
	}

	@Test
	public void detalleComentariosSeguidoresYSeguir() {
		int rosa = perro("Rosa");
		// An event carries a date string in yyyy-MM-dd HH:mm form, and the detail below must
		// return it as a non-null event date.
		int a = accion("Quedada en el río", 4, 7, LAT, "2030-05-01 10:00");
		u().addComentario(a, "Traed agua", "events");
		ok(Unidogs.FROM_NUEVO_COMENTARIO);
		int pepe = perro("Pepe");
		u().getEntidad(a, "events");
		Entidad e = this.<Entidad>ok(Unidogs.FROM_GET_ENTIDAD).get(0);
		// Pepe has not joined yet, so getUnido is false, and the owner's id is the one Rosa got at
		// sign-up.
		assertEquals(Arrays.asList("Quedada en el río", rosa, false), Arrays.asList(e.getTitulo(), e.getUsuario().getId(), e.getUnido()));
		assertNotNull(e.getFechaEvento());
		// cambiarSeguir toggles. The first call joins (getUnido true, Pepe listed as follower),
		// and the second leaves and empties the follower list.
		u().cambiarSeguir(a, "events");
		assertTrue(this.<Entidad>ok(Unidogs.FROM_CAMBIAR_SEGUIR).get(0).getUnido());
		u().getSeguidores(a, "events");
		assertEquals(pepe, this.<Usuario>ok(Unidogs.FROM_GET_SEGUIDORES).get(0).getId());
		u().cambiarSeguir(a, "events");
		assertFalse(this.<Entidad>ok(Unidogs.FROM_CAMBIAR_SEGUIR).get(0).getUnido());
		u().getSeguidores(a, "events");
		assertTrue(ok(Unidogs.FROM_GET_SEGUIDORES).isEmpty());
		u().addComentario(a, "Yo llevo la pelota", "events");
		ok(Unidogs.FROM_NUEVO_COMENTARIO);
		u().getComentarios(a, "events");
		ArrayList<Comentario> c = ok(Unidogs.FROM_GET_COMENTARIOS);
		assertEquals(Arrays.asList("Traed agua", rosa), Arrays.asList(c.get(0).getComentario(), c.get(0).getUsuario().getId()));
		// Comments come oldest first, so index 0 is Rosa's. When Pepe deletes it he gets error
		// code 5, the same code expected below whenever an account acts on another's entity. His
		// own comment at index 1 is deleted, and its id is returned.
		u().borrarComentario(c.get(0).getId());
		assertEquals(5, mal(Unidogs.FROM_BORRAR_COMENTARIO).getCodigoError());
		u().borrarComentario(c.get(1).getId());
		assertEquals(c.get(1).getId(), ok(Unidogs.FROM_BORRAR_COMENTARIO).get(0));
		u().getComentarios(a, "events");
		assertEquals(1, ok(Unidogs.FROM_GET_COMENTARIOS).size());
	}

	@Test
	public void crearModificarYTieneCreada() {
		perro("Creador");
		// Before any creation this check returns 0, and afterwards it returns the new entity's id.
		u().getTieneEntidadCreada(1);
		assertEquals(0, ok(Unidogs.FROM_TIENE_ENTIDAD_CREADA).get(0));
		int a = accion("Primera", 1, 1, LAT, null);
		u().getTieneEntidadCreada(1);
		assertEquals(a, ok(Unidogs.FROM_TIENE_ENTIDAD_CREADA).get(0));
		// The edit is expected to change the title and to leave the entity with a radius of
		// 6000.0, which is read back through getEntidad.
		u().modificarEntidad(a, "Cambiada", "Otra", 2, 1, LAT, LON, null, null, 0);
		ok(Unidogs.FROM_MODIFICAR_ENTIDAD);
		u().getEntidad(a, "alerts");
		Entidad e = this.<Entidad>ok(Unidogs.FROM_GET_ENTIDAD).get(0);
		assertEquals(Arrays.asList("Cambiada", 6000.0), Arrays.asList(e.getTitulo(), e.getCustomRadio()));
		// Creating with these type and reach values is rejected with a message instead of
		// producing an entity.
		u().crearEntidad("Oferta", "", 10, 5, LAT, LON, null, null, 0);
		assertEquals("No puedes crear acciones de ese tipo", mal(Unidogs.FROM_CREAR_ENTIDAD).getMensaje());
		perro("Intruso");
		// An edit of the same entity by another account fails with error code 5.
		u().modificarEntidad(a, "Mía", "", 1, 1, LAT, LON, null, null, 0);
		assertEquals(5, mal(Unidogs.FROM_MODIFICAR_ENTIDAD).getCodigoError());
	}

	@Test
	public void misAccionesYSeguidasPorFiltro() {
		int marta = perro("Marta");
		int a = accion("Perrita perdida", 1, 1, LAT, null);
		accion("Consejo de Marta", 3, 4, LAT, null);
		perro("Juan");
		u().getEntidadesCreadas(marta);
		ArrayList<Entidad> suyas = ok(Unidogs.FROM_ENTIDADES_CREADAS);
		// Created entities come newest first, so the advice created second heads the list.
		assertEquals(Arrays.asList("Consejo de Marta", "Perrita perdida"), titulos(suyas));
		assertTrue(suyas.get(1).isActiva());
		u().cambiarSeguir(a, "alerts");
		ok(Unidogs.FROM_CAMBIAR_SEGUIR);
		u().cambiarSeguir(marta, "user");
		ok(Unidogs.FROM_CAMBIAR_SEGUIR);
		// Each row holds the filter followed by the titles it must return. The lone company row
		// expects an empty list because subList(1, 1) is empty, and the all row lists the followed
		// action before the followed user.
		String[][] casos = {{"actions", "Perrita perdida"}, {"user", "Marta"}, {"all", "Perrita perdida", "Marta"}, {"company"}};
		for (String[] c : casos) {
			u().getEntidadesSeguidas(c[0]);
			assertEquals(Arrays.asList(c).subList(1, c.length), titulos(ok(Unidogs.FROM_ENTIDADES_SEGUIDAS)));
		}
		u().getUsuario(marta);
		// Because Juan follows Marta as a user, her profile reports isUnido true to him.
		assertTrue(this.<Usuario>ok(Unidogs.FROM_GET_USUARIO).get(0).isUnido());
	}

	@Test
	public void borrarRecordatoriosYRenovar() {
		int luis = perro("Luis");
		// LocalDate.toString gives yyyy-MM-dd, so the event date is seven days from today at
		// 12:00, in the same form as the literal date used in the detail test.
		int ev = accion("Fiesta", 4, 7, LAT, LocalDate.now().plusDays(7) + " 12:00");
		int al = accion("Perdida", 1, 1, LAT, null);
		perro("Sara");
		u().cambiarSeguir(al, "alerts");
		ok(Unidogs.FROM_CAMBIAR_SEGUIR);
		// Sara only follows the alert, so both renewing and deleting it fail with code 5. Once
		// Luis signs in, both work.
		u().renovarEntidad(al);
		assertEquals(5, mal(Unidogs.FROM_RENOVAR_ENTIDAD).getCodigoError());
		u().borrarEntidad(al, true);
		assertEquals(5, mal(Unidogs.FROM_BORRAR_ENTIDAD).getCodigoError());
		entrar("Luis");
		u().getAlertaEntidades();
		// The upcoming-event reminder is cast to EntidadProxima, and its getDia is expected to be
		// 7, the days set above.
		EntidadProxima p = (EntidadProxima) this.<Entidad>ok(Unidogs.FROM_GET_ALERTA_ENTIDADES).get(0);
		assertEquals(Arrays.asList(ev, 7), Arrays.asList(p.getId(), p.getDia()));
		u().renovarEntidad(al);
		ok(Unidogs.FROM_RENOVAR_ENTIDAD);
		u().preBorrarEntidad(ev);
		// Before deleting, the event yields question 2. The alert yields question 1 with one
		// affected follower, Sara.
		assertEquals(2, this.<Pregunta>ok(Unidogs.FROM_PRE_BORRAR_ENTIDAD).get(0).getIdPregunta());
		u().preBorrarEntidad(al);
		Pregunta q = this.<Pregunta>ok(Unidogs.FROM_PRE_BORRAR_ENTIDAD).get(0);
		assertEquals(Arrays.asList(1, 1, al), Arrays.asList(q.getIdPregunta(), q.getAfectados(), q.getIdEntidad()));
		// The true passed here is what the server records as the deletion answer for that id.
		u().borrarEntidad(al, true);
		ok(Unidogs.FROM_BORRAR_ENTIDAD);
		assertEquals("true", servidor.getRespuestasBorrado().get(al));
		u().getEntidadesCreadas(luis);
		assertEquals(Arrays.asList("Fiesta"), titulos(ok(Unidogs.FROM_ENTIDADES_CREADAS)));
	}

	@Test
	public void compraRegistrada() {
		int yo = perro("Comprador");
		int a = accion("Alerta premium", 1, 3, LAT, null);
		// The entity id travels as a string. The date and signature are sent but not checked
		// below.
		u().setCompraRealizada("alcance_premium", "2024-05-01 10:00:00", "" + a, "{\"orderId\":\"GPA.1\"}", "firma", "2,99 €");
		ok(Unidogs.FROM_COMPRA_REALIZADA);
		Map<String, String> c = servidor.getCompras().get(0);
		// The server is expected to store the buyer's id, the product, the entity id, the raw
		// purchase data and the price text unchanged.
		assertEquals(Arrays.asList("" + yo, "alcance_premium", "" + a, "{\"orderId\":\"GPA.1\"}", "2,99 €"),
				Arrays.asList(c.get("id_usuario"), c.get("id_product"), c.get("id_entity"), c.get("datos_compra"), c.get("precio")));
	}
}
