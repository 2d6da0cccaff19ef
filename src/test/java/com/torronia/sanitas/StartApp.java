/*
 * Drives the app unattended. Each round saves the current activity, advances the app 300 ms, then
 * saves a newly shown dialog and follows any activity the app started. Each dialog or activity
 * found resets quietSince, so the loop ends after 4000 ms of wall-clock time with nothing new.
 * shot() writes only when the name differs from the one it saved last, so a screen held for many
 * rounds gives one file.
 */
package com.torronia.sanitas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start command (README): starts the stand-in web service and the app's launcher
 * activity on a device on Wi-Fi, lets the app run its own flow, and writes a PNG of each screen
 * and dialog it reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	private int shots;

	@Test
	public void start() throws IOException {
		System.out.println("Servicio de prueba en " + stub().baseUrl());
		wifi();
		Activity activity = launch();
		Dialog shown = null;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 4000) {
			shot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
			run(300);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Comparing with shown keeps the same latest dialog from resetting the quiet time on
			// every round.
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				// The -dialogo name differs from the activity's, so the next round saves the
				// activity again as well.
				shot(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialogo");
				quietSince = System.currentTimeMillis();
			}
			// Reading the intent takes it off the queue, so each start is followed once; one with
			// no component, such as a store link, is not followed.
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				System.out.println("La app abre " + intent.getComponent().getShortClassName());
				activity = open(intent);
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println(shots + " pantallas en target/screens");
	}

	private String last;

	private void shot(View view, String name) throws IOException {
		if (name.equals(last)) {
			return;
		}
		last = name;
		// createBitmap throws on a zero width or height, as for a view not yet laid out, hence the
		// floor of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// shots is raised before formatting, so the files run 01-…, 02-… in the order the screens
		// were reached.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
