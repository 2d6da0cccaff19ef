/*
 * Exercises the map screens reached from the directory. searchR opens the search results for "r",
 * whose map button leads to a MapsActivity whose markers map is read directly, and the detail
 * screen's two buttons open a plain map and a route. Markers are looked up by title and clicked
 * through onInfoWindowClick, which leads on to the detail or to the list of providers sharing one
 * spot. Two tests make the network fail: one points UrlWS.url at a closed port and restores it in
 * finally, the other calls offline().
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.library.UrlWS;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a list, of one provider and the route to it, and the providers at one spot.
 */
public class MapTest extends AppTest {

	@Before
	public void atTheMenu() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
	}

	/** The directory list of the providers whose name has an "r". */
	private ListActivity searchR() {
		MenuActivity menu = start(MenuActivity.class);
		((Carousel) menu.findViewById(R.id.carousel)).getChildAt(1).performClick();
		ServicesActivity services = next(ServicesActivity.class);
		((EditText) services.findViewById(R.id.text_nom_prof)).setText("r");
		services.findViewById(R.id.btn_search).performClick();
		ListActivity list = next(ListActivity.class);
		run(300);
		return list;
	}

	/**
	 * Linear search by title over the map's markers; a missing title fails the test with that
	 * title named rather than with a null.
	 */
	private static Marker marker(MapsActivity map, String title) {
		for (Marker m : map.markers.keySet()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void theListsMapShowsAMarkerPerSpotThatOpensTheDetailOrTheProvidersThere() {
		ListActivity list = searchR();
		assertEquals(6, list.findViewById(R.id.list_prest) instanceof ListView ? ((ListView) list.findViewById(R.id.list_prest)).getCount() : 0);
		list.findViewById(R.id.btn_maps).performClick();
		MapsActivity map = next(MapsActivity.class);
		// Six rows but five markers: two providers share one spot and are drawn as a single marker
		// titled with their count.
		assertEquals(5, map.markers.size());
		Marker juan = marker(map, "JUAN PEREZ GOMEZ");
		assertEquals(4.68612, juan.getPosition().latitude, 1e-9);
		assertEquals(-74.04810, juan.getPosition().longitude, 1e-9);

		map.onInfoWindowClick(juan);
		assertEquals("5001", next(DetailActivity.class).getIntent().getStringExtra("id"));

		// The shared marker's title is the count, a space and prestadores_sitio, here with a count
		// of 2.
		map.onInfoWindowClick(marker(map, "2 " + app().getString(R.string.prestadores_sitio)));
		ListMultiPrestActivity multi = next(ListMultiPrestActivity.class);
		// The list is filled in the background, so the test waits until it reports finished and
		// the static progress bar is closed.
		until(() -> multi.isFinish && !ListMultiPrestActivity.progressBar.isShowing());
		ListView rows = multi.findViewById(R.id.list_prest);
		assertEquals(List.of("ANA MARIA RUIZ", "CARLOS ANDRES LOPEZ"), titles(rows));
		multi.findViewById(R.id.ordenar_alfabetico).performClick();
		// The rows are already in alphabetical order, so the alphabetical button leaves them
		// unchanged.
		assertEquals(List.of("ANA MARIA RUIZ", "CARLOS ANDRES LOPEZ"), titles(rows));
		tapRow(rows, 1);
		assertEquals("5003", next(DetailActivity.class).getIntent().getStringExtra("id"));
		// With 5003 ranked 1 and 5002 ranked 2 the rows swap, and the second row's provider is
		// 5003, as the tap above showed.
		multi.processingResultSortDefault("{\"orden\":[{\"orden\":\"1\",\"codPrestador\":\"5003\"},{\"orden\":\"2\",\"codPrestador\":\"5002\"}]}");
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "ANA MARIA RUIZ"), titles(rows));
	}

	@Test
	public void theDetailsMapShowsTheProviderAndTheRouteFromTheDevice() {
		// The device's last known GPS fix is set before any screen opens, so the route built later
		// starts from it.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(4.60);
		here.setLongitude(-74.10);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ListActivity list = searchR();
		ListView rows = list.findViewById(R.id.list_prest);
		tapRow(rows, titles(rows).indexOf("JUAN PEREZ GOMEZ"));
		DetailActivity detail = next(DetailActivity.class);

		detail.findViewById(R.id.btn_maps).performClick();
		MapsActivity map = next(MapsActivity.class);
		assertEquals(1, map.markers.size());
		// The map button shows only the provider, with ruta still null; the route comes from
		// btn_localizacion.
		assertEquals(null, map.ruta);

		detail.findViewById(R.id.btn_localizacion).performClick();
		MapsActivity route = next(MapsActivity.class);
		// The route is built asynchronously; its three points run from the device position to the
		// provider, and the middle one is not checked.
		until(() -> route.ruta != null);
		List<LatLng> points = route.ruta.getPoints();
		assertEquals(3, points.size());
		assertEquals(4.60, points.get(0).latitude, 1e-9);
		assertEquals(-74.10, points.get(0).longitude, 1e-9);
		assertEquals(4.68612, points.get(2).latitude, 1e-9);
		assertEquals(-74.04810, points.get(2).longitude, 1e-9);
	}

	@Test
	public void aFailedAppointmentsRequestForTheProvidersAtOneSpotSaysThereIsNoConnection() {
		ListActivity list = searchR();
		list.findViewById(R.id.btn_maps).performClick();
		MapsActivity map = next(MapsActivity.class);
		String url = UrlWS.url;
		try {
			// Nothing is expected to listen on port 1 of localhost, so the appointments request
			// fails; finally restores the previous address for the tests that follow.
			UrlWS.url = "http://localhost:1/cuadromedico/";
			map.onInfoWindowClick(marker(map, "2 " + app().getString(R.string.prestadores_sitio)));
			ListMultiPrestActivity multi = next(ListMultiPrestActivity.class);
			until(() -> multi.isFinish);
		} finally {
			UrlWS.url = url;
		}
		assertEquals(app().getString(R.string.noconectado), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void offlineTheMapButtonsSayThereIsNoConnection() {
		ListActivity list = searchR();
		offline();
		list.findViewById(R.id.btn_maps).performClick();
		assertEquals(app().getString(R.string.noconectado), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No map screen may be started while offline.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}
}
