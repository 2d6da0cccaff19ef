/*
 * Drives the provider directory through its screens. services(n) opens a services screen,
 * list(...) walks into a category and a speciality, and search(...) types a name and presses
 * search. Each test then checks row titles, dialogs or toasts. Sorting is tested both through the
 * order buttons and by feeding JSON straight into the list's processingResult methods, so the same
 * three providers are seen in appointment, alphabetical, default and offline order.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torronia.sanitas.library.ListaPrestadorEntrada;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The directory, the search by name, the points of attention and the phone line.
 */
public class DirectoryTest extends AppTest {

	@Before
	public void atTheMenu() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
	}

	/**
	 * Row order when sorted by next appointment; the test that toggles the sort buttons must come
	 * back to exactly this list.
	 */
	private static final List<String> BY_STUB_APPOINTMENT = List.of("PEDRO PABLO MARTINEZ", "JUAN PEREZ GOMEZ", "CARLOS ANDRES LOPEZ");

	@Test
	public void theDirectoryListsTheProvidersOfTheServiceByNextAppointment() {
		ListActivity list = list(services(1), "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL");
		ListView rows = list.findViewById(R.id.list_prest);
		assertEquals(BY_STUB_APPOINTMENT, titles(rows));

		// Alphabetical order and back again: pressing ordenar_cita must restore the appointment
		// order rather than keep the alphabetical one.
		list.findViewById(R.id.ordenar_alfabetico).performClick();
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ"), titles(rows));
		list.findViewById(R.id.ordenar_cita).performClick();
		assertEquals(BY_STUB_APPOINTMENT, titles(rows));

		run(300);
		// Swiping the first row reveals its next appointment; in appointment order that is the
		// soonest, shown as 1 day.
		swipeLeft(rows, 0);
		assertTrue(find(rows, app().getString(R.string.prox_cita_list) + "1 " + app().getString(R.string.prox_cita_list_dias)).isShown());
	}

	@Test
	public void theServicesDefaultOrderOrdersTheList() {
		ListActivity list = list(services(1), "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL");
		// The default order gives each codPrestador a rank, with 5001 ranked 1, 5003 ranked 2 and
		// 5009 ranked 3, so the rows follow those ranks whatever order the list had before.
		list.processingResultSortDefault("{\"orden\":[{\"orden\":\"1\",\"codPrestador\":\"5001\"},"
				+ "{\"orden\":\"2\",\"codPrestador\":\"5003\"},{\"orden\":\"3\",\"codPrestador\":\"5009\"}]}");
		assertEquals(List.of("JUAN PEREZ GOMEZ", "CARLOS ANDRES LOPEZ", "PEDRO PABLO MARTINEZ"), titles(list.findViewById(R.id.list_prest)));
	}

	@Test
	public void theServicesOfARowSitOnTheScreenAndOpenWhereTheyAreDrawn() {
		ServicesActivity services = services(1);
		// Every cell of the first row must lie within the screen width, with its left edge at or
		// after 0 and its right edge at or before widthPixels.
		ViewGroup row = (ViewGroup) services.layoutVert.getChildAt(0);
		int[] at = new int[2];
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).getLocationOnScreen(at);
			assertTrue(at[0] >= 0 && at[0] + row.getChildAt(i).getWidth() <= app().getResources().getDisplayMetrics().widthPixels);
		}
		// The text view found by name sits inside the tappable cell, so the tap is aimed at its
		// parent.
		View laboratories = (View) find(row, "LABORATORIOS").getParent();
		laboratories.getLocationInWindow(at);
		// The touch goes to the decor view at the cell's centre in window coordinates, so it opens
		// the laboratories only if the cell really occupies that spot on screen.
		float x = at[0] + laboratories.getWidth() / 2f, y = at[1] + laboratories.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		View screen = services.getWindow().getDecorView();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		run(300);
		assertTrue(find(screen, "LABORATORIO CLINICO").isShown());
	}

	private static void swipeLeft(ListView rows, int position) {
		// getChildAt counts only the visible children, so the adapter position is shifted by the
		// first visible position; position 0 with nothing scrolled is child 0.
		android.view.View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// A right-to-left drag at the row's vertical centre: down 10 px from the right edge,
		// through the middle at 50 ms, on to 10 px from the left at 100 ms, and released there at
		// 150 ms.
		float[] xs = {rows.getWidth() - 10, rows.getWidth() / 2f, 10};
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, xs[0], y, 0));
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, xs[1], y, 0));
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, xs[2], y, 0));
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, xs[2], y, 0));
	}

	@Test
	public void offlineTheListIsOrderedByTheStoredAppointmentsWithTheUnknownLast() {
		ServicesActivity services = services(1);
		// Going offline after the services screen but before the list means the list is built
		// without the network, so it falls back to stored appointments and says so in a toast.
		offline();
		ListActivity list = list(services, "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL");
		assertEquals(List.of("JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ", "CARLOS ANDRES LOPEZ"), titles(list.findViewById(R.id.list_prest)));
		assertEquals(app().getString(R.string.text_order_offline), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void equalAppointmentsAreOrderedByName() {
		ListActivity list = list(services(1), "MEDICOS Y PROFESIONALES ADSCRITOS", "MEDICINA GENERAL");
		// 5001 and 5009 both have 2, so they are ordered by name, and 5003 with -2 comes last
		// although its number is the smallest.
		list.processingResultCitaProx("[{\"citasProximas\":\"2\",\"codPrestador\":\"5009\"},"
				+ "{\"citasProximas\":\"2\",\"codPrestador\":\"5001\"},{\"citasProximas\":\"-2\",\"codPrestador\":\"5003\"}]");
		assertEquals(List.of("JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ", "CARLOS ANDRES LOPEZ"), titles(list.findViewById(R.id.list_prest)));
	}

	private ListActivity search(ServicesActivity services, String text) {
		((EditText) services.findViewById(R.id.text_nom_prof)).setText(text);
		services.findViewById(R.id.btn_search).performClick();
		ListActivity list = next(ListActivity.class);
		run(300);
		return list;
	}

	@Test
	public void theSearchFindsProvidersAndPointsByPartOfTheirName() {
		ServicesActivity directory = services(1);
		// Lower-case and accented queries still match the upper-case, unaccented names.
		assertEquals(List.of("JUAN PEREZ GOMEZ"), titles(search(directory, "juan perez").findViewById(R.id.list_prest)));
		ListActivity points = search(services(3), "centro médico");
		List<String> found = titles(points.findViewById(R.id.list_prest));
		assertEquals(List.of("CENTRO MEDICO NORTE", "CENTRO MEDICO SUR"), found);
		// The points have no phone of their own: none is carried over from the providers found before.
		assertEquals("", ((ListaPrestadorEntrada) ((ListView) points.findViewById(R.id.list_prest)).getItemAtPosition(0)).getTelefono());
	}

	@Test
	public void aSearchWithoutResultsGoesBackToTheServices() {
		ServicesActivity services = services(1);
		// No provider matches, so a no_result dialog appears; its positive button reopens the
		// services with the boolean extra flag set.
		search(services, "zzz");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.no_result), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(next(ServicesActivity.class).getIntent().getBooleanExtra("flag", false));
	}

	@Test
	public void thePointsOfAttentionListThePointsOfASpeciality() {
		ListActivity list = list(services(3), "CENTROS MEDICOS", "URGENCIAS");
		assertEquals(List.of("CENTRO MEDICO NORTE"), titles(list.findViewById(R.id.list_prest)));
	}

	@Test
	public void thePhoneLineServiceShowsLinkedNumbers() {
		ServicesActivity services = services(3);
		tap(services, app().getString(R.string.col_linea).toUpperCase());
		LineCallActivity line = next(LineCallActivity.class);
		TextView tel = line.findViewById(R.id.tel_bogota);
		// Collects every URLSpan over the whole text; at least one must exist, and the first must
		// be a tel: link.
		URLSpan[] links = ((android.text.Spanned) tel.getText()).getSpans(0, tel.length(), URLSpan.class);
		assertTrue(links.length > 0);
		assertTrue(links[0].getURL().startsWith("tel:"));
	}
}
