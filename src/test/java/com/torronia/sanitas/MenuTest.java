/*
 * Checks the first-run choices and the menu. It covers picking a company and a plan, the menu
 * title and the stored Configuration values that result, the city taken from the device location,
 * and the settings screen with its terms and auto-order switch. Screens are driven by clicking
 * carousel children by index, and stored values are read back through fresh Configuration objects.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.text.Layout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.library.Configuration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Company and plan, the menu, the settings and the terms.
 */
public class MenuTest extends AppTest {

	/**
	 * Clicks the carousel child at that index, counting from 0 in layout order.
	 */
	private static void tap(android.app.Activity screen, int item) {
		((Carousel) screen.findViewById(R.id.carousel)).getChildAt(item).performClick();
	}

	@Test
	public void aCompanyAndAPlanLeadToTheMenuTitledWithTheCompany() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
		OptionsActivity options = start(OptionsActivity.class);
		// Item 1 is a company other than the one ready stored; its single plan leads to a menu
		// titled with it, and choosing it overwrites the stored plan and company ids.
		tap(options, 1);
		SelectionPlanActivity plans = next(SelectionPlanActivity.class);
		ListView list = plans.findViewById(R.id.list_plan);
		assertEquals(1, list.getCount());
		// performItemClick needs a row view, which is taken here from the adapter for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MenuActivity menu = next(MenuActivity.class);
		assertEquals("SALUD ORAL", ((TextView) menu.findViewById(R.id.title_menu)).getText().toString());
		assertEquals("200", new Configuration(app()).getPlanId());
		assertEquals("32", new Configuration(app()).getEmpresaId());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = DeviceGeocoder.class)
	public void theMenuTakesTheCityFromTheDevicesLocation() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
		// DeviceGeocoder replaces the geocoder for this test only, and the locality is set before
		// the menu starts so that its lookup sees it.
		DeviceGeocoder.locality = "Medellín";
		android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		here.setLatitude(6.2442);
		here.setLongitude(-75.5812);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
		MenuActivity menu = start(MenuActivity.class);
		assertEquals("MEDICINA PREPAGADA", ((TextView) menu.findViewById(R.id.title_menu)).getText().toString());
		// The city id is stored only after the location lookup completes, so the test polls until
		// it matches.
		until(() -> "05001".equals(new Configuration(app()).getCiudadId()));
	}

	@Test
	public void theFirstCompanyListsItsPlansAndNoChoiceIsRefused() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
		SelectionPlanActivity plans = start(SelectionPlanActivity.class, "id", "10");
		ListView list = plans.findViewById(R.id.list_plan);
		assertEquals(2, list.getCount());
		assertEquals("PLAN FAMILIAR", ((com.torronia.sanitas.library.ListaPlanEntrada) list.getItemAtPosition(0)).getTitle());
		// With no plan chosen, pressing next is refused with a toast.
		plans.findViewById(R.id.select_next).performClick();
		assertEquals(app().getString(R.string.error_select_plan), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenTheCompanyChoiceAndTheTermsAndKeepTheAutoChoice() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
		MenuActivity menu = start(MenuActivity.class);
		tap(menu, 0);
		ConfigurationActivity settings = next(ConfigurationActivity.class);
		tap(settings, 0);
		assertTrue(next(OptionsActivity.class).getIntent().getBooleanExtra("conf", false));
		tap(settings, 1);
		TermsActivity terms = next(TermsActivity.class);
		TextView text = terms.findViewById(R.id.terms_text);
		assertEquals(app().getString(R.string.terms_text), text.getText().toString());
		// getJustificationMode exists only from API 26, so the check is skipped below that level.
		if (Build.VERSION.SDK_INT >= 26) {
			assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, text.getJustificationMode());
		}

		settings.findViewById(R.id.auto_yes).performClick();
		assertTrue(new Configuration(app()).getAutoJson());
		// A fresh settings screen shows the alphabetical-order drawable on auto_yes, which proves
		// the stored choice is read back.
		ConfigurationActivity again = start(ConfigurationActivity.class);
		assertEquals(R.drawable.ordenaralfabetica,
				shadowOf(((ImageView) again.findViewById(R.id.auto_yes)).getDrawable()).getCreatedFromResId());
	}
}
