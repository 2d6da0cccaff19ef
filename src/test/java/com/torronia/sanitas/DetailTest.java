/*
 * Tests the provider detail screen, driven as a user would. Each test starts with company 10 and
 * plan 100 ready, goes from menu to services, list and detail, and checks what the detail shows
 * from the list entry and from the StubServer's answers, the call, like and report requests it
 * makes, and how it behaves offline. detailOf instead opens DetailActivity straight from extras to
 * test how phone text and next-appointment values are handled.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.sanitas.library.ListaPrestadorEntrada;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * A provider's detail, its services and the report of wrong information.
 */
public class DetailTest extends AppTest {

	@Before
	public void atTheMenu() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
	}

	private ListActivity list(int menuItem, String service, String speciality) {
		return list(services(menuItem), service, speciality);
	}

	private DetailActivity detail(ListActivity list, String title) {
		ListView rows = list.findViewById(R.id.list_prest);
		// The row is found by its title, so the test doesn't depend on the list's order.
		tapRow(rows, titles(rows).indexOf(title));
		DetailActivity detail = next(DetailActivity.class);
		run(300);
		return detail;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theDetailShowsTheProviderAndTheServicesBiographyAppointmentAndLikes() {
		DetailActivity detail = detail(list(1, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL"), "JUAN PEREZ GOMEZ");
		// The biography comes from the stub after the screen opens, so the test waits for it
		// before checking the fields.
		until(() -> text(detail, R.id.text_content).length() > 0);
		assertEquals("JUAN PEREZ GOMEZ", text(detail, R.id.text_name_profecional));
		assertEquals("MEDICOS Y PROFESIONALES ADSCRITOS", text(detail, R.id.text_profecion));
		assertEquals("CALLE 100 # 10-20", text(detail, R.id.text_num_direccion));
		// The phone keeps its trailing space as the list gives it, and the same string appears in
		// the call URI below.
		assertEquals("601 555 1234 ", text(detail, R.id.text_num_telefono));
		LinearLayout more = detail.findViewById(R.id.layout_new_tel);
		// Exactly one extra phone row is added, and its number has the spaces removed.
		assertEquals(1, more.getChildCount());
		assertEquals("6015559876", ((TextView) more.getChildAt(0).findViewById(R.id.text_num_telefono)).getText().toString());
		assertEquals("Médico general con 20 años de experiencia en atención de adultos.", text(detail, R.id.text_content));
		assertEquals("Próxima cita en 4 días", text(detail, R.id.text_prox_cita));
		assertEquals("A 12 personas les gusta", text(detail, R.id.text_les_gusta));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.layout_offline).getVisibility());
		// The stub's photo (brown) is shown inside the round mask, in place of the default (grey).
		until(() -> ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.foto_detail)).getDrawable()).getBitmap().getPixel(60, 60) == 0xFF8D6E63);
		// Pixel (1,1) lies outside the round mask, so it is fully transparent (0).
		assertEquals(0, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.foto_detail)).getDrawable()).getBitmap().getPixel(1, 1));

		// The first like raises the count from 12 to 13; a second like is refused with an error
		// dialog, and the count stays at 13.
		detail.findViewById(R.id.btn_me_gusta).performClick();
		until(() -> text(detail, R.id.text_les_gusta).equals("A 13 personas les gusta"));
		detail.findViewById(R.id.btn_me_gusta).performClick();
		until(() -> app().getString(R.string.error_megusta).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("A 13 personas les gusta", text(detail, R.id.text_les_gusta));

		detail.findViewById(R.id.btn_call).performClick();
		// Takes the call intent from the shadow; its tel: data is the shown phone text, unchanged.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:601 555 1234 ", call.getData().toString());
	}

	@Test
	public void theServicesButtonListsTheProvidersServicesAndARowOpensToItsAddressAndPhones() throws Exception {
		DetailActivity detail = detail(list(1, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL"), "JUAN PEREZ GOMEZ");
		detail.findViewById(R.id.btn_service).performClick();
		ListServActivity services = next(ListServActivity.class);
		View root = services.findViewById(R.id.layout_list_serv);
		assertNotNull(find(root, "MEDICOS Y PROFESIONALES ADSCRITOS"));
		assertNotNull(find(root, "CARDIOLOGIA"));
		// Tapping the service row opens it in place on the same screen, where its address and
		// phone then appear.
		tap(root, "MEDICINA GENERAL");
		assertNotNull(find(root, "Dir: CALLE 100 # 10-20"));
		assertNotNull(find(root, "601 555 9876"));

		// Leaving the screen gives its hold on the database back.
		int held = helpersHeld();
		// callActivityOnDestroy runs onDestroy directly, and the OpenHelperManager holder count
		// must drop by exactly one.
		new Instrumentation().callActivityOnDestroy(services);
		assertEquals(held - 1, helpersHeld());
	}

	private static int helpersHeld() throws Exception {
		// Reads the same static counter that AppTest.resetSingletons sets to zero.
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		return (Integer) count.get(null);
	}

	@Test
	public void aNextAppointmentThatIsNotANumberLeavesTheRestOfTheDetail() {
		DetailActivity detail = detail(list(1, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL"), "JUAN PEREZ GOMEZ");
		// The server's answer is passed to processingResult directly; citaProxima is empty, not a
		// number, yet the biography and the likes (7) are still applied.
		detail.processingResult("{\"biografia\":\"Medicina familiar.\",\"calificacion\":\"7\",\"citaProxima\":\"\",\"efectivo\":\"S\",\"urlFoto\":\"\"}");
		assertEquals("Medicina familiar.", text(detail, R.id.text_content));
		assertEquals("A 7 personas les gusta", text(detail, R.id.text_les_gusta));
	}

	@Test
	public void aReportOfWrongPhoneAndAddressReachesTheService() {
		DetailActivity detail = detail(list(1, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL"), "JUAN PEREZ GOMEZ");
		detail.findViewById(R.id.info_erronea).performClick();
		InfoErrorActivity report = next(InfoErrorActivity.class);
		assertEquals("JUAN PEREZ GOMEZ", text(report, R.id.text_name_prest));
		// Each layout toggles its item: Serv tapped twice ends off, so only phone and address are
		// sent, joined with "|".
		report.layouTel.performClick();
		report.layoutDir.performClick();
		report.layoutServ.performClick();
		report.layoutServ.performClick();
		// The list size before sending is the index this report will take, so reports from earlier
		// tests don't matter.
		int before = stub().reports.size();
		tap(report, app().getString(R.string.enviar));
		// The screen finishes once the report is sent, and the toast then confirms it.
		until(report::isFinishing);
		Map<String, Object> sent = stub().reports.get(before);
		assertEquals("Telefono|Direccion", sent.get("inconsistencia"));
		assertEquals("Gracias, su reporte fue enviado", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheDetailShowsTheStoredAppointment() {
		ListActivity list = list(1, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL");
		// Going offline only after the list has loaded affects just the detail; the appointment (4
		// days) comes from the list entry, and the biography stays empty.
		offline();
		DetailActivity detail = detail(list, "JUAN PEREZ GOMEZ");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_offline).getVisibility());
		assertEquals("Próxima cita en 4 días", text(detail, R.id.text_prox_cita));
		assertEquals("", text(detail, R.id.text_content));
	}

	@Test
	public void aPointOfAttentionShowsTheOfficeBiography() {
		DetailActivity detail = detail(list(3, "CENTROS MEDICOS", "URGENCIAS"), "CENTRO MEDICO NORTE");
		until(() -> text(detail, R.id.text_content).length() > 0);
		assertEquals("Centro de atención con urgencias 24 horas.", text(detail, R.id.text_content));
		assertEquals("A 40 personas les gusta", text(detail, R.id.text_les_gusta));
		// A point of attention has no call button; it is INVISIBLE, so it still keeps its space.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_call).getVisibility());
	}

	/**
	 * Builds the list entry by hand: citaExtra is the entry's own next-appointment value and
	 * idServ the service code, the two inputs the appointment test varies.
	 */
	private DetailActivity detailOf(String tel, String citaExtra, String idServ) {
		ListaPrestadorEntrada prest = new ListaPrestadorEntrada("0", "JUAN PEREZ GOMEZ", "CALLE 100 # 10-20", tel, "5003",
				"4.6", "-74.0", "300", "4", "N", citaExtra, 0);
		return start(DetailActivity.class, "directorio", true, "prestador", prest, "id", "5003", "esp", "300",
				"name", "JUAN PEREZ GOMEZ", "tel", tel, "servicio", "SERVICIO", "idServ", idServ);
	}

	@Test
	public void phonesLoseTheirLabelAndSpacesAndKeepTheirExtension() {
		// "Tel1: 601 555 2222" loses its label and spaces to give 6015552222; with " Ext 12" the
		// extension is kept after a dot (6015553333.Ext12), but the call below dials only
		// 6015553333.
		assertEquals("6015552222", text(detailOf("Tel1: 601 555 2222", "-2", "05"), R.id.text_num_telefono));
		DetailActivity ext = detailOf("Tel1: 601 555 3333 Ext 12", "-2", "05");
		assertEquals("6015553333.Ext12", text(ext, R.id.text_num_telefono));
		ext.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:6015553333", shadowOf(app()).getNextStartedActivity().getData().toString());
	}

	@Test
	public void theNextAppointmentFallsBackToTheListsAndIsNotShownForSomeServices() {
		// The service has none ("-2") for 5003: the list's own value is shown.
		DetailActivity fallback = detailOf("Tel1: 1", "6", "05");
		until(() -> text(fallback, R.id.text_prox_cita).equals("Próxima cita en 6 días"));
		// When both the service and the list give -2, the not-available text is shown, and service
		// 04 shows it even with a list value of 6; run(500) leaves time for the stub's answer,
		// since no change occurs that could be waited for.
		DetailActivity none = detailOf("Tel1: 1", "-2", "05");
		run(500);
		assertEquals(app().getString(R.string.proxima_cita_no_disp), text(none, R.id.text_prox_cita));
		DetailActivity laboratory = detailOf("Tel1: 1", "6", "04");
		run(500);
		assertEquals(app().getString(R.string.proxima_cita_no_disp), text(laboratory, R.id.text_prox_cita));
	}
}
