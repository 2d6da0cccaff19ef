/*
 * Checks the catalogue update that runs at start. Each test sets which zip the service from stub()
 * names and starts the app through UpdateActivity to OptionsActivity. It then checks the saved
 * name, the providers in the database and the notifications. @Before puts the device on Wi-Fi
 * before reading Configuration, and @After names CuadroMedico_2.zip again for the next test.
 * downloaded() waits on the fetched zip and the status flag; tests that expect no download wait a
 * fixed 2500 ms instead, as there is then no event to wait for.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageSQLQueries;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Prestador;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue update at the start, on Wi-Fi.
 */
public class UpdateTest extends AppTest {

	private Configuration conf;

	@Before
	public void onWifi() {
		wifi();
		conf = new Configuration(app());
	}

	@After
	public void serviceCatalogue() {
		stub().setCatalogue("CuadroMedico_2.zip");
	}

	private void start() {
		launch();
		next(UpdateActivity.class);
		next(OptionsActivity.class);
	}

	/** Waits until the app has fetched the catalogue zip the service named and handled it. */
	private void downloaded() {
		until(() -> app().getDatabasePath("CuadroMedico.zip").exists() && conf.getStatusUpdate());
		run(500);
	}

	private List<String> providers() {
		DbHelper helper = OpenHelperManager.getHelper(app(), DbHelper.class);
		List<String> names = new ArrayList<>();
		for (ListaPrestadorEntrada e : ManageSQLQueries.getManageSQLQueries(helper.getWritableDatabase(), "11001", "100").searchPrest("('300')", "05")) {
			names.add(e.getTitle());
		}
		// The names are sorted, so the expected lists below match whatever order the query
		// returns.
		java.util.Collections.sort(names);
		return names;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aNewerCatalogueIsDownloadedLoadedAndAnnouncedOnce() throws Exception {
		start();
		downloaded();
		assertEquals("CuadroMedico_2.zip", conf.getNameJSON());
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ ROJAS", "SOFIA HERRERA DIAZ"), providers());
		assertEquals(1, notifications().size());
		assertEquals(app().getString(R.string.actualizacion_exitosa), notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// A second start asks with the new name and gets nothing to download.
		Dao<Prestador, String> dao = (Dao) OpenHelperManager.getHelper(app(), DbHelper.class).getPrestadorDao();
		// Deleting one provider marks the table: a second load of the catalogue would bring 5010
		// back, so its absence below shows nothing was loaded again.
		dao.deleteById("5010");
		start();
		run(2500);
		assertEquals("CuadroMedico_2.zip", conf.getNameJSON());
		assertNull(dao.queryForId("5010"));
	}

	@Test
	public void theCatalogueTheAppHoldsIsNotDownloadedAgain() {
		stub().setCatalogue("CuadroMedico_1.zip");
		start();
		run(2500);
		assertTrue(!app().getDatabasePath("CuadroMedico.zip").exists());
		assertEquals("CuadroMedico_1.zip", conf.getNameJSON());
		assertEquals(0, notifications().size());
	}

	@Test
	public void aDownloadRefusedForAnExpiredTokenRenewsItAndLoadsTheCatalogue() {
		stub().setCatalogue("CuadroMedico_1.zip");
		SplashActivity splash = (SplashActivity) launch();
		next(UpdateActivity.class);
		next(OptionsActivity.class);
		// Lets the first start's check finish while the service still names _1, before it switches
		// to _2 and expires the tokens.
		run(1000);
		stub().setCatalogue("CuadroMedico_2.zip");
		stub().expireTokens();
		// Feeds the launcher a reply naming the _2 zip directly, so the download starts with a
		// token the service now refuses.
		splash.processingResult("{\"codigo\":0,\"mensaje\":\"" + stub().baseUrl() + "cuadromedico/archivos/CuadroMedico_2.zip\"}");
		until(() -> "CuadroMedico_2.zip".equals(conf.getNameJSON()) && conf.getStatusUpdate());
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ ROJAS", "SOFIA HERRERA DIAZ"), providers());
	}

	@Test
	public void aFailedDownloadKeepsTheCatalogueAndItsName() {
		stub().setCatalogue("CuadroMedico_9.zip");
		start();
		// downloaded() still returns here, because the zip file is written and the flag set, yet
		// the name and the three providers of _1 stay.
		downloaded();
		assertEquals("CuadroMedico_1.zip", conf.getNameJSON());
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ"), providers());
		assertEquals(0, notifications().size());
	}
}
