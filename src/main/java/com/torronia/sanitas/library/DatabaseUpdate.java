/*
 * createDatabase attaches the staged database file to the connection of the shared DbHelper. It
 * copies every user table found there into the table of the same name in the main database, then
 * detaches the file. The helper is taken from OpenHelperManager as soon as the staged file is
 * found, so close is needed after any call that got that far, including failed ones.
 */
package com.torronia.sanitas.library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torronia.sanitas.util.DbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;

/**
 * Carries the catalogue that InitUpdateDB staged in ColsanitasDBUpdate into ColsanitasDB, table by
 * table, replacing the old rows in one transaction. It works through the app's own DbHelper, so
 * screens that hold that helper open keep working and see the new rows.
 */
public class DatabaseUpdate {

	private static final String STAGED_DB = "ColsanitasDBUpdate";

	private Context context;
	private DbHelper mDBHelper;

	public DatabaseUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Throws IOException when there is no staged catalogue or it cannot be copied; the local
	 * catalogue is then left as it was.
	 */
	public void createDatabase() throws IOException {
		// The path of a database named ColsanitasDBUpdate in the app's database folder.
		File staged = context.getDatabasePath(STAGED_DB);
		if (!staged.exists()) {
			throw new IOException("No hay catalogo descargado en " + staged.getPath());
		}
		mDBHelper = OpenHelperManager.getHelper(context, DbHelper.class);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		try {
			// Binding the path as an argument keeps a quote in the path from breaking the
			// statement.
			db.execSQL("ATTACH DATABASE ? AS staged", new Object[]{staged.getPath()});
		} catch (SQLException e) {
			throw new IOException(e);
		}
		try {
			// Lists the staged tables, leaving out the ones SQLite and Android create for
			// themselves.
			Cursor c = db.rawQuery("SELECT name FROM staged.sqlite_master WHERE type = 'table'"
					+ " AND name NOT LIKE 'sqlite%' AND name NOT LIKE 'android%'", null);
			// One transaction covers all tables. If any copy throws, endTransaction runs without
			// success and rolls back every delete and insert.
			db.beginTransaction();
			try {
				while (c.moveToNext()) {
					// Double quotes inside a name are doubled so the whole name is quoted as one
					// identifier: my"tab becomes "my""tab".
					String table = "\"" + c.getString(0).replace("\"", "\"\"") + "\"";
					db.execSQL("DELETE FROM main." + table);
					// SELECT * copies by column position, so each staged table must have the same
					// columns, in the same order, as the main table.
					db.execSQL("INSERT INTO main." + table + " SELECT * FROM staged." + table);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				c.close();
			}
		} catch (SQLException e) {
			throw new IOException(e);
		} finally {
			// Runs on every path once the attach has succeeded, after the transaction has ended.
			db.execSQL("DETACH DATABASE staged");
		}
	}

	public void close() {
		if (mDBHelper != null) {
			OpenHelperManager.releaseHelper();
			mDBHelper = null;
		}
	}
}
