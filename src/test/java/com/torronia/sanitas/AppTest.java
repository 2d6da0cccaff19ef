package com.torronia.sanitas;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torronia.sanitas.library.ManageSQLQueries;
import com.torronia.sanitas.util.DbHelperUpdate;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared set-up of the app's tests: the application and, after each test, the process-wide
 * singletons that a real process keeps for its whole life and the test sandbox would carry on.
 */
public abstract class AppTest {

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@After
	public void resetSingletons() throws Exception {
		OrmLiteSqliteOpenHelper helper = (OrmLiteSqliteOpenHelper) set(OpenHelperManager.class, "helper", null);
		if (helper != null) {
			helper.close();
		}
		set(OpenHelperManager.class, "instanceCount", 0);
		set(ManageSQLQueries.class, "mManage", null);
		set(DbHelperUpdate.class, "helper", null);
	}

	private static Object set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}
}
