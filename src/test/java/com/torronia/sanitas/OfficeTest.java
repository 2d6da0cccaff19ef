/*
 * Walks a member through the virtual office. login fills the sign-in form and presses forward,
 * home expects the home screen after that, and authorizations opens the requests screen from
 * there. Tests then read texts from the screens, the filings recorded by stub(), or dialogs and
 * toasts. tokensRefused changes the static Token.passToken, so each test that uses it saves the
 * old value first and restores it in finally. Filing tests run with native graphics so that the
 * picture prepared by gallery can be attached.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.office.WebAuthorizationsActivity;
import com.torronia.sanitas.office.WebHomeActivity;
import com.torronia.sanitas.office.WebLoginActivity;
import com.torronia.sanitas.office.WebRequestContactActivity;
import com.torronia.sanitas.office.util.CalendarApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

/**
 * The virtual office.
 */
public class OfficeTest extends AppTest {

	@Before
	public void atTheMenu() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
	}

	/**
	 * Focus moves to the field on both the view and the shadow activity before the text changes,
	 * so code that reads the current focus sees this field.
	 */
	private static void type(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private WebLoginActivity login(String document, String password) {
		MenuActivity menu = start(MenuActivity.class);
		((Carousel) menu.findViewById(R.id.carousel)).getChildAt(2).performClick();
		WebLoginActivity login = next(WebLoginActivity.class);
		// With a null document the form is submitted empty; otherwise the first document type is
		// picked from its dialog before the number and password are typed.
		if (document != null) {
			login.findViewById(R.id.etWebTipoDoc).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			type(login, R.id.etWebNumeroDoc, document);
			type(login, R.id.etWebContrasena, password);
		}
		login.findViewById(R.id.ibWebForward).performClick();
		return login;
	}

	private WebHomeActivity home(String document, String password) {
		login(document, password);
		return next(WebHomeActivity.class);
	}

	@Test
	public void theSignInFormRefusesEmptyFieldsAndAWrongPassword() {
		WebLoginActivity empty = login(null, null);
		// Empty fields are refused at once, while a wrong password is answered later, hence the
		// until.
		assertEquals(app().getString(R.string.w_login_check), text(empty, R.id.txWebLoginError));
		WebLoginActivity wrong = login("1020304050", "otra");
		until(() -> app().getString(R.string.w_login_error).equals(text(wrong, R.id.txWebLoginError)));
	}

	@Test
	public void aMemberSignsInAndTheHeaderShowsTheNameAndDateAndItsButtonsWork() {
		WebHomeActivity home = home("1020304050", "ana2015");
		assertEquals("Ana Ruiz", text(home, R.id.txWebUsername));
		// The header date is compared with CalendarApp.getDate applied to today.
		assertEquals(CalendarApp.getDate(new Date()), text(home, R.id.txWebDate));
		home.findViewById(R.id.ibWebPhone).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		home.findViewById(R.id.ibWebRequest).performClick();
		next(com.torronia.sanitas.office.WebInfoRequestActivity.class);
		home.findViewById(R.id.ibWebExit).performClick();
		int flags = next(MenuActivity.class).getIntent().getFlags();
		// Leaving the office restarts the menu in a new, cleared task, so both flag bits must be
		// set.
		assertTrue((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	private WebAuthorizationsActivity authorizations(WebHomeActivity home) {
		home.findViewById(R.id.lyWebHomeConsult).performClick();
		return next(WebAuthorizationsActivity.class);
	}

	@Test
	public void theRequestsListTheCompanysAuthorizationsAndShowTheirDetail() {
		WebAuthorizationsActivity auth = authorizations(home("1020304050", "ana2015"));
		// The first request listed is 700310; the selector dialog holds two requests, and item 1
		// switches every detail field to 700125.
		assertEquals("Solicitud 700310", text(auth, R.id.tvWebAuthSel));
		assertEquals("HEMOGRAMA", text(auth, R.id.tvWebAuthDesc));
		assertEquals("2027-02-15", text(auth, R.id.tvWebAuthValidity));

		auth.findViewById(R.id.tvWebAuthSel).performClick();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Solicitud 700125", text(auth, R.id.tvWebAuthSel));
		assertEquals("CONSULTA DE CARDIOLOGIA", text(auth, R.id.tvWebAuthDesc));
		assertEquals("APROBADA", text(auth, R.id.tvWebAuthState));
		assertEquals("CLINICA DEL NORTE", text(auth, R.id.tvWebAuthNameO));
		assertEquals("6015554444", text(auth, R.id.tvWebAuthPhoO));
		assertEquals("JUAN PEREZ GOMEZ", text(auth, R.id.tvWebAuthNameP));
		assertEquals("Presentar la orden médica", text(auth, R.id.tvWebAuthInfo));
	}

	@Test
	public void aLoneRequestKeepsItsObservation() {
		// This member has a single request, and its observation still fills tvWebAuthInfo.
		WebAuthorizationsActivity auth = authorizations(home("79111222", "luis2015"));
		assertEquals("Solicitud 700500", text(auth, R.id.tvWebAuthSel));
		assertEquals("Llevar el documento de identidad", text(auth, R.id.tvWebAuthInfo));
	}

	@Test
	public void aPasswordWithAHashSignsInAndALoneRequestWithoutDetailIsListed() {
		// A password containing '#' still signs in, and the lone request is listed even without
		// detail data.
		WebAuthorizationsActivity auth = authorizations(home("52333444", "marta#2015"));
		assertEquals("Solicitud 700610", text(auth, R.id.tvWebAuthSel));
	}

	/** The app's token can no longer be renewed: the service answers every request unauthorized. */
	private void tokensRefused() {
		// Together with expireTokens, a changed pass token and refresh token leave no valid token
		// to renew with.
		Token.passToken = "otra";
		new Configuration(app()).setTokenRefresh("caducado");
		stub().expireTokens();
	}

	@Test
	public void aTokenThatCannotBeRenewedEndsEachRequestWithItsMessage() {
		String pass = Token.passToken;
		try {
			WebHomeActivity home = home("1020304050", "ana2015");
			// Tokens are refused only after signing in, so each later request meets the refusal:
			// contracts and authorizations show their empty messages, and a new sign-in shows the
			// login error.
			tokensRefused();
			home.findViewById(R.id.lyWebHomeRequest).performClick();
			assertEquals(app().getString(R.string.w_home_no_contracts), text(next(WebRequestContactActivity.class), R.id.tvWebReqNoCont));
			assertEquals(app().getString(R.string.w_home_no_auth), text(authorizations(home), R.id.tvWebAuthNo));
			WebLoginActivity login = login("1020304050", "ana2015");
			until(() -> app().getString(R.string.w_login_error).equals(text(login, R.id.txWebLoginError)));
		} finally {
			Token.passToken = pass;
		}
	}

	@Test
	public void theRequestsRenewAnExpiredToken() {
		WebHomeActivity home = home("1020304050", "ana2015");
		// Tokens expire but can still be renewed, so the authorizations load with their first
		// request.
		stub().expireTokens();
		assertEquals("Solicitud 700310", text(authorizations(home), R.id.tvWebAuthSel));
	}

	@Test
	public void aMemberWithoutContractsOfTheCompanyCannotFile() {
		// This member has no contracts with the company, so the message shows and the whole
		// contract layout is hidden.
		WebHomeActivity home = home("79111222", "luis2015");
		home.findViewById(R.id.lyWebHomeRequest).performClick();
		WebRequestContactActivity request = next(WebRequestContactActivity.class);
		assertEquals(app().getString(R.string.w_home_no_contracts), text(request, R.id.tvWebReqNoCont));
		assertEquals(View.GONE, request.findViewById(R.id.lyWebReqConAll).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFilingRequestChecksTheContactDataTakesAPictureAndGetsANumber() throws Exception {
		// The picture is prepared before any screen opens, and its Uri is later returned as the
		// gallery result.
		Uri picked = gallery(Color.BLUE);
		WebHomeActivity home = home("1020304050", "ana2015");
		home.findViewById(R.id.lyWebHomeRequest).performClick();
		WebRequestContactActivity request = next(WebRequestContactActivity.class);
		assertEquals("MEDI-PLAN INTEGRAL-1-4521-1", text(request, R.id.tvWebReqSel));

		type(request, R.id.etWebReqMail, "ana@correo");
		// ana@correo is refused as an email, so the error appears as the field's hint and the
		// attachment section stays hidden.
		request.findViewById(R.id.ibWebForward).performClick();
		assertEquals(app().getString(R.string.w_req_con_mail_error), ((EditText) request.findViewById(R.id.etWebReqMail)).getHint().toString());
		assertEquals(View.GONE, request.findViewById(R.id.lyWebReqAtt).getVisibility());

		attach(request, picked);
		assertEquals(View.VISIBLE, request.findViewById(R.id.lyWebReqAtt).getVisibility());
		request.findViewById(R.id.ibWebForward).performClick();

		until(() -> request.findViewById(R.id.lyWebReqRes).getVisibility() == View.VISIBLE);
		// The test checks the latest filing recorded by stub(): its numeroRadicacion replaces XXX
		// in the result text, its email is the corrected one, and it carries one attachment.
		Map<String, Object> filed = stub().filings.get(stub().filings.size() - 1);
		assertEquals(app().getString(R.string.w_req_con_result).replace("XXX", String.valueOf(filed.get("numeroRadicacion"))),
				text(request, R.id.txWebReqResponse));
		assertEquals("ana@correo.example", filed.get("emailAfiliado"));
		assertEquals(1, ((java.util.List<?>) filed.get("adjunto")).size());
		assertTrue(text(request, R.id.txWebReqDate).startsWith(app().getString(R.string.w_req_rad_date)));
	}

	/** Fills in valid contact data and both providers and attaches the picture. */
	private static void attach(WebRequestContactActivity request, Uri picked) {
		type(request, R.id.etWebReqMail, "ana@correo.example");
		type(request, R.id.etWebReqCel, "3001234567");
		// This first forward accepts the contact data and shows the provider fields and the
		// attachment section.
		request.findViewById(R.id.ibWebForward).performClick();
		type(request, R.id.etWebReqMedold, "JUAN PEREZ GOMEZ");
		type(request, R.id.etWebReqMednew, "CLINICA DEL NORTE");
		request.findViewById(R.id.ibWebAttach).performClick();
		// Item 1 of the attach dialog launches a picker, and the started intent is answered with
		// the picked Uri as if the user had chosen it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(request).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFilingRefusedForTheTokenShowsItsError() throws Exception {
		String pass = Token.passToken;
		try {
			Uri picked = gallery(Color.BLUE);
			WebHomeActivity home = home("1020304050", "ana2015");
			home.findViewById(R.id.lyWebHomeRequest).performClick();
			WebRequestContactActivity request = next(WebRequestContactActivity.class);
			attach(request, picked);
			// Tokens are refused only after the form is complete, so only the final submission
			// fails, with an error toast and no result section.
			tokensRefused();
			request.findViewById(R.id.ibWebForward).performClick();
			until(() -> app().getString(R.string.w_req_rad_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, request.findViewById(R.id.lyWebReqRes).getVisibility());
		} finally {
			Token.passToken = pass;
		}
	}

	@Test
	public void theAppointmentsPageOpensForTheMember() {
		WebHomeActivity home = home("1020304050", "ana2015");
		home.findViewById(R.id.lyWebHomeCitas).performClick();
		CitasMedicasWebView citas = next(CitasMedicasWebView.class);
		WebView page = citas.findViewById(R.id.webViewCitas);
		// The appointments page address ends with the member's document number followed by the
		// same 10 that ready received.
		assertEquals("https://citas.example/clinica/findCustomer/external/1/1020304050/10", shadowOf(page).getLastLoadedUrl());
	}
}
