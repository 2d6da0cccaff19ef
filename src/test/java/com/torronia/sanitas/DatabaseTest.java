/*
 * Checks the catalogue database directly, without screens. Before each test the bundled catalogue
 * is created and a DbHelper is taken from OpenHelperManager, which AppTest releases afterwards.
 * Tests read through DAOs or through ManageSQLQueries searches scoped to a city code and plan,
 * apply a staged JSON update, and check what happens when input is cut short, tables are missing
 * or nothing was staged.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.sanitas.library.DatabaseInitializer;
import com.torronia.sanitas.library.DatabaseUpdate;
import com.torronia.sanitas.library.InitDB;
import com.torronia.sanitas.library.InitUpdateDB;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageSQLQueries;
import com.torronia.sanitas.util.DbHelper;
import com.torronia.sanitas.util.Prestador;

import org.junit.Before;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseTest extends AppTest {

	private DbHelper helper;

	@Before
	public void loadBundledCatalogue() throws IOException {
		DatabaseInitializer initializer = new DatabaseInitializer(app());
		initializer.createDatabase();
		initializer.close();
		// getHelper counts this test as one holder; AppTest.resetSingletons closes the helper and
		// clears that count afterwards.
		helper = OpenHelperManager.getHelper(app(), DbHelper.class);
	}

	/**
	 * Sorted, so comparisons don't depend on the order a search returns rows in.
	 */
	private static List<String> titles(ArrayList<ListaPrestadorEntrada> list) {
		List<String> t = new ArrayList<>();
		for (ListaPrestadorEntrada e : list) {
			t.add(e.getTitle());
		}
		java.util.Collections.sort(t);
		return t;
	}

	@Test
	public void bundledCatalogueIsLoaded() throws Exception {
		// The numbers are the bundled file's contents, 9 providers and 3 point-of-attention
		// services, so editing the file changes them.
		assertEquals("MEDICINA PREPAGADA", helper.getEmpresaDao().queryForId("10").getNombre());
		assertEquals("PLAN INTEGRAL", helper.getPlanDao().queryForId("100").getNombre());
		assertEquals(9, helper.getPrestadorDao().countOf());
		assertEquals(3, helper.getServicioPADao().countOf());
	}

	@Test
	public void searchesReturnTheCatalogueProviders() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Arguments are a city code and a plan id: 11001 with plan 100 gives three providers for
		// speciality 300 in service 05, and 05001 below gives one.
		ManageSQLQueries m = ManageSQLQueries.getManageSQLQueries(db, "11001", "100");
		assertEquals(List.of("CARLOS ANDRES LOPEZ", "JUAN PEREZ GOMEZ", "PEDRO PABLO MARTINEZ"),
				titles(m.searchPrest("('300')", "05")));
		// Lowercase "juan perez" finds the uppercase stored name, with the provider's id 5001.
		ListaPrestadorEntrada juan = m.searchNamePrest("juan perez").get(0);
		assertEquals("JUAN PEREZ GOMEZ", juan.getTitle());
		assertEquals("5001", juan.getId());
		assertEquals(List.of("CENTRO MEDICO NORTE"), titles(m.searchPrestPA("('400')")));
		assertEquals(List.of("CENTRO MEDICO NORTE", "CENTRO MEDICO SUR"), titles(m.searchNamePrestPA("centro")));
		// Another city of the same plan has its own providers.
		m = ManageSQLQueries.getManageSQLQueries(db, "05001", "100");
		assertEquals(List.of("LUISA FERNANDA TORRES"), titles(m.searchPrest("('300')", "05")));
	}

	@Test
	public void updateReplacesTheCatalogueWithTheStagedOne() throws Exception {
		// The staged file is opened relative to the working directory, so the test must run from
		// the project root.
		JsonReader reader = new JsonReader(new InputStreamReader(
				new FileInputStream("stubs/data/CuadroMedico_2.json"), "UTF-8"));
		// InitUpdateDB stages the JSON, and DatabaseUpdate.createDatabase then replaces the
		// catalogue with it; the last test shows createDatabase throws IOException when nothing
		// was staged.
		new InitUpdateDB(reader, app()).readJson();
		reader.close();
		DatabaseUpdate update = new DatabaseUpdate(app());
		update.createDatabase();
		update.close();

		// The staged file renames provider 5009 and adds one provider, so the count goes from 9 to
		// 10 and SOFIA HERRERA DIAZ becomes searchable.
		Prestador changed = (Prestador) ((com.j256.ormlite.dao.Dao) helper.getPrestadorDao()).queryForId("5009");
		assertEquals("PEDRO PABLO MARTINEZ ROJAS", changed.getNombre());
		assertEquals(10, helper.getPrestadorDao().countOf());
		// Searched again through ManageSQLQueries to show the update reaches the search queries as
		// well as the DAOs.
		ManageSQLQueries m = ManageSQLQueries.getManageSQLQueries(helper.getWritableDatabase(), "11001", "100");
		assertEquals("SOFIA HERRERA DIAZ", m.searchNamePrest("sofia").get(0).getTitle());
	}

	@Test
	public void aTruncatedCatalogueIsReportedToItsReader() {
		try {
			// The JSON stops inside a string value, so reading fails; any Exception passes, and
			// the test only requires that readJson does not return normally.
			new InitDB(new JsonReader(new StringReader("{\"configuraciones\": [{\"nombre\": \"ver")), app()).readJson();
			fail("the catalogue ends halfway");
		} catch (Exception expected) {
			// the caller learns that the load failed
		}
	}

	@Test
	public void searchesOnACatalogueWithoutItsTablesEndEmpty() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// With these tables dropped, the searches' SQL has nothing to read, and each search below
		// must still return an empty list rather than throw.
		for (String table : new String[] {"Prestador", "PrestadorPA", "CuadroMedicoRelacion", "CuadroMedicoRelacionPA", "PlanEspecialidad"}) {
			db.execSQL("DROP TABLE " + table);
		}
		ManageSQLQueries m = ManageSQLQueries.getManageSQLQueries(db, "11001", "100");
		assertTrue(m.searchNamePrest("juan").isEmpty());
		assertTrue(m.searchNamePrestPA("centro").isEmpty());
		assertTrue(m.searchPrest("('300')", "05").isEmpty());
		assertTrue(m.searchPrestPA("('400')").isEmpty());
		assertTrue(m.searchEspec("('300')", "10").isEmpty());
		assertTrue(m.searchPlan("10").isEmpty());
	}

	@Test
	public void updateWithNothingStagedFailsAndKeepsTheCatalogue() throws Exception {
		try {
			// Nothing has been staged in this test, so createDatabase must throw IOException; the
			// checks after show the 9 bundled providers stayed and 5010 was not added.
			new DatabaseUpdate(app()).createDatabase();
			fail("nothing was staged");
		} catch (IOException expected) {
			// the old catalogue stays
		}
		assertEquals(9, helper.getPrestadorDao().countOf());
		assertNull(((com.j256.ormlite.dao.Dao) helper.getPrestadorDao()).queryForId("5010"));
	}
}
