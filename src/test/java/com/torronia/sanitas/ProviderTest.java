/*
 * Tests the provider area behind carousel item 4. signIn types a user and password; a physician
 * then passes the speciality screen to reach MedicActivity, and an institution lands on
 * InstitucionActivity. Profiles are read and edited through EditTexts, saved with guardar and
 * checked by signing in again, so edits must survive between sign-ins. Picture tests prepare an
 * image with gallery under native graphics, then answer the camera or picker intent the screen
 * started, once across a save-and-restore of the screen.
 */
package com.torronia.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torronia.sanitas.controls.Carousel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * "Yo prestador": a provider's sign-in, profile and its saving.
 */
public class ProviderTest extends AppTest {

	@Before
	public void atTheMenu() throws Exception {
		ready("10", "MEDICINA PREPAGADA", "100");
	}

	private Activity signIn(String user, String pass) {
		MenuActivity menu = start(MenuActivity.class);
		((Carousel) menu.findViewById(R.id.carousel)).getChildAt(4).performClick();
		YoPrestadorActivity login = next(YoPrestadorActivity.class);
		((EditText) login.findViewById(R.id.text_user)).setText(user);
		((EditText) login.findViewById(R.id.text_pass)).setText(pass);
		tap(login, app().getString(R.string.ingresar));
		return login;
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/** The title, institution and year of the studies row. */
	private static String row(LinearLayout studies, int row) {
		// Each studies row is a LinearLayout whose children 1, 3 and 5 hold the three fields; they
		// are joined with slashes, as in title/institution/year.
		LinearLayout fields = (LinearLayout) studies.getChildAt(row);
		return ((EditText) fields.getChildAt(1)).getText() + "/" + ((EditText) fields.getChildAt(3)).getText()
				+ "/" + ((EditText) fields.getChildAt(5)).getText();
	}

	private MedicActivity physician() {
		signIn("jperez", "jp2015");
		// The speciality screen is passed unchanged by pressing next.
		next(SpecialtyActivity.class).findViewById(R.id.btn_next).performClick();
		return next(MedicActivity.class);
	}

	@Test
	public void aPhysicianSeesEditsAndSavesItsStudies() {
		MedicActivity medic = physician();
		LinearLayout studies = medic.findViewById(R.id.layout_estudios);
		assertEquals("Medicina/Universidad Nacional/1995", row(studies, 0));
		assertEquals("Medicina familiar/Universidad del Rosario/2000", row(studies, 1));
		assertEquals("Médico del año 2010", text(medic, R.id.text_reconocimiento_titulo));

		tap(medic, app().getString(R.string.nuevo_estudio));
		// nuevo_estudio appends an empty row after the two existing ones, at index 2.
		LinearLayout added = (LinearLayout) studies.getChildAt(2);
		((EditText) added.getChildAt(1)).setText("Cardiología");
		((EditText) added.getChildAt(3)).setText("Universidad de los Andes");
		((EditText) added.getChildAt(5)).setText("2010");
		tap(medic, app().getString(R.string.guardar));
		next(MenuActivity.class);
		// Saving returns to the menu and toasts the success message; a new sign-in must then show
		// three rows, with the added one last.
		assertEquals("Operación exitosa", ShadowToast.getTextOfLatestToast());

		LinearLayout again = physician().findViewById(R.id.layout_estudios);
		assertEquals(3, again.getChildCount());
		assertEquals("Cardiología/Universidad de los Andes/2010", row(again, 2));
	}

	@Test
	public void anInstitutionSeesAndSavesItsProfile() {
		signIn("cnorte", "norte2015");
		InstitucionActivity institution = next(InstitucionActivity.class);
		LinearLayout studies = institution.findViewById(R.id.layout_estudios);
		assertEquals("Habilitación/Secretaría de Salud/2005", row(studies, 0));
		assertEquals("Acreditación/Ministerio de Salud/2012", row(studies, 1));
		assertEquals("Premio a la calidad 2014", text(institution, R.id.text_reconocimiento_titulo));

		((EditText) institution.findViewById(R.id.text_reconocimiento_titulo)).setText("Premio a la calidad 2016");
		// Only the recognition title changed; signing in again shows the new title, so it was
		// saved.
		tap(institution, app().getString(R.string.guardar));
		next(MenuActivity.class);
		assertEquals("Operación exitosa", ShadowToast.getTextOfLatestToast());
		signIn("cnorte", "norte2015");
		assertEquals("Premio a la calidad 2016", text(next(InstitucionActivity.class), R.id.text_reconocimiento_titulo));
	}

	@Test
	public void aWrongPasswordIsRefused() {
		signIn("jperez", "otra");
		// The refusal arrives later as a dialog with that message, and after run(300) no screen
		// may have been started.
		until(() -> "Usuario o contraseña incorrectos".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		run(300);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aYearOfThreeDigitsIsRefused() {
		MedicActivity medic = physician();
		((EditText) medic.findViewById(R.id.text_preg_grad)).setText("995");
		// 995 has only three digits, so saving is refused with error_num_year set on the field.
		tap(medic, app().getString(R.string.guardar));
		assertEquals(app().getString(R.string.error_num_year), ((EditText) medic.findViewById(R.id.text_preg_grad)).getError().toString());
	}

	@Test
	public void aSaveRefusedWithACodeOtherThanZeroShowsTheServersMessage() {
		// A response with codigoRespuesta 10, not 0, is fed straight into each screen's
		// processingResultSave; its mensajeRespuesta is shown as a toast and the screen stays
		// open.
		String refused = "{\"codigoRespuesta\":\"10\",\"mensajeRespuesta\":\"Sesión vencida\"}";
		MedicActivity medic = physician();
		medic.processingResultSave(refused);
		assertEquals("Sesión vencida", ShadowToast.getTextOfLatestToast());
		assertFalse(medic.isFinishing());
		signIn("cnorte", "norte2015");
		InstitucionActivity institution = next(InstitucionActivity.class);
		institution.processingResultSave(refused);
		assertEquals("Sesión vencida", ShadowToast.getTextOfLatestToast());
		assertFalse(institution.isFinishing());
	}

	/** Takes a picture with the camera while the system recreates the screen behind it. */
	private Activity cameraAcrossRecreation(Activity screen) {
		// The positive button of the picture dialog chooses the camera, and the test checks the
		// capture intent it starts.
		tap(screen, app().getString(R.string.foto));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bundle state = new Bundle();
		// The screen's state is saved to a bundle, and a new instance of the same class is built
		// from the same intent and that bundle, as when the system recreates it.
		new Instrumentation().callActivityOnSaveInstanceState(screen, state);
		Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();
		run(100);
		// The camera result goes only to the new instance, so a set imageSend proves that the
		// pending capture was carried through the saved state.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return again;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCameraPictureSurvivesTheScreensRecreation() throws Exception {
		// A red picture is prepared first, because the camera result itself carries no data.
		gallery(Color.RED);
		assertNotNull(((MedicActivity) cameraAcrossRecreation(physician())).imageSend);
		signIn("cnorte", "norte2015");
		assertNotNull(((InstitucionActivity) cameraAcrossRecreation(next(InstitucionActivity.class))).imageSend);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureFromTheGalleryIsSentAndKept() throws Exception {
		Uri picked = gallery(Color.rgb(0, 160, 0));

		MedicActivity medic = physician();
		tap(medic, app().getString(R.string.foto));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button chooses the gallery, which is answered with the picked Uri.
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(medic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertNotNull(medic.imageSend);
		tap(medic, app().getString(R.string.guardar));
		next(MenuActivity.class);

		MedicActivity again = physician();
		// After signing in again the image eventually loads: imageSend is cleared, the pixel at
		// 60,60 differs from 0xFFBDBDBD, and its green channel exceeds 120, since the picked
		// colour has green 160.
		until(() -> again.imageSend == null && ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
				again.findViewById(R.id.image_medico)).getDrawable()).getBitmap().getPixel(60, 60) != 0xFFBDBDBD
				&& Color.green(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
				again.findViewById(R.id.image_medico)).getDrawable()).getBitmap().getPixel(60, 60)) > 120);
	}
}
