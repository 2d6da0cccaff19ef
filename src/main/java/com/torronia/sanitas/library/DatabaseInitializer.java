/*
 * createDatabase opens the bundled JSON asset as UTF-8 and keeps the JsonReader in a field. It
 * then hands the reader to InitDB, whose readJson does the loading. close releases that reader
 * afterwards and does nothing if createDatabase never created one.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fills the local database (ColsanitasDB) on first run with the catalogue bundled in the assets,
 * read by InitDB.
 */
public class DatabaseInitializer {

	/**
	 * Name of the bundled catalogue in the assets.
	 */
	public static final String ASSET_JSON = "Estructura_CuadroMedico.json";

	private Context context;
	private JsonReader reader;

	public DatabaseInitializer(Context context) {
		this.context = context;
	}

	/**
	 * Loads the bundled catalogue. An IOException means the asset could not be read.
	 */
	public void createDatabase() throws IOException {
		InputStream is = context.getAssets().open(ASSET_JSON);
		// The reader is stored before readJson runs, so close can release it even when reading
		// throws.
		reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
		new InitDB(reader, context).readJson();
	}

	public void close() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			// Nothing is left to release.
		}
	}
}
