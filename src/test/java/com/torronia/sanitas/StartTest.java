/*
 * Launches the app against the service from stub() and follows it from the launcher through
 * UpdateActivity to OptionsActivity. The tests check what the first run stores and how the version
 * reply steers UpdateActivity. Tests that change the versions rely on the @After to put back
 * "1.0","1.0", which the up-to-date test takes as current. gate() waits until UpdateActivity
 * either hides its progress bar, having shown its choice, or finishes to go on.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.util.DbHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The first run and the version gate.
 */
public class StartTest extends AppTest {

	@After
	public void currentVersion() {
		stub().setVersions("1.0", "1.0");
	}

	@Test
	public void firstRunLoadsTheCatalogueGetsATokenAndOffersTheCompanies() throws Exception {
		launch();
		next(UpdateActivity.class);
		OptionsActivity options = next(OptionsActivity.class);

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.bienvenido), shadowOf(welcome).getTitle());
		assertEquals(3, ((com.torronia.sanitas.controls.Carousel) options.findViewById(R.id.carousel)).getCount());
		Configuration conf = new Configuration(app());
		assertNotNull(conf.getTokenAccess());
		assertEquals(app().getString(R.string.nameJson), conf.getNameJSON());
		// queryForId gives null for a missing row, so this line also fails if the catalogue was
		// not loaded on the first run.
		assertEquals("MEDICINA PREPAGADA", OpenHelperManager.getHelper(app(), DbHelper.class).getEmpresaDao().queryForId("10").getNombre());
	}

	@Test
	public void aRefusedTokenIsNotAskedForOverAndOver() {
		// passToken is static, so it is put back in finally; otherwise the refused value would
		// reach every later test.
		String pass = Token.passToken;
		try {
			Token.passToken = "otra";
			int before = stub().tokenRequests;
			new Token(app()).getToken();
			run(1500);
			// Exactly one more request after 1500 ms means the refusal does not start a retry
			// loop.
			assertEquals(before + 1, stub().tokenRequests);
		} finally {
			Token.passToken = pass;
		}
	}

	private UpdateActivity gate() {
		launch();
		UpdateActivity update = next(UpdateActivity.class);
		until(() -> update.findViewById(R.id.progressBar).getVisibility() == View.GONE || update.isFinishing());
		return update;
	}

	@Test
	public void anUpToDateAppGoesOn() {
		UpdateActivity update = gate();
		assertEquals(true, update.isFinishing());
		next(OptionsActivity.class);
	}

	@Test
	public void anOptionalUpdateOffersLaterAndNow() {
		stub().setVersions("1.1", "1.0");
		UpdateActivity update = gate();
		assertEquals(View.VISIBLE, update.findViewById(R.id.updateLater).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.updateNow).getVisibility());
		update.findViewById(R.id.updateLater).performClick();
		next(OptionsActivity.class);
	}

	@Test
	public void aForcedUpdateOffersOnlyTheStore() {
		stub().setVersions("2.0", "2.0");
		UpdateActivity update = gate();
		assertEquals(View.GONE, update.findViewById(R.id.updateLater).getVisibility());
		update.findViewById(R.id.updateNow).performClick();
		// Reading the intent takes it off the queue, so the check below sees only what starts
		// after the store link.
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.torronia.sanitas", store.getDataString());
		run(500);
		// Nothing else starts: with a forced update the app does not go on.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
