/*
 * Base class for the app's Robolectric tests. Subclasses drive real activities through these
 * helpers, and control moves as it does in the app: a click starts an intent, next takes that
 * intent from the application shadow and builds its activity, and run or until pump the main
 * looper while real time passes, so background requests to the StubServer can answer. ready
 * prepares the database and stored configuration before any screen opens. After each test,
 * resetSingletons clears static fields that would otherwise carry a closed database helper into
 * the next test.
 */
package com.torronia.sanitas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torronia.sanitas.controls.Carousel;
import com.torronia.sanitas.library.Configuration;
import com.torronia.sanitas.library.DatabaseInitializer;
import com.torronia.sanitas.library.ListaPrestadorEntrada;
import com.torronia.sanitas.library.ManageSQLQueries;
import com.torronia.sanitas.library.Token;
import com.torronia.sanitas.util.DbHelperUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Shared set-up of the app's tests: the stand-in web service, ways to drive the app as a user
 * (start it, let its timers and requests run, follow the screens it opens) and, after each test,
 * the process-wide singletons that a real process keeps for its whole life and the test sandbox
 * would carry on.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

	/**
	 * Wraps StubServer.shared so callers need not handle IOException; a server that cannot start
	 * becomes an IllegalStateException that fails the test.
	 */
	protected static StubServer stub() {
		try {
			return StubServer.shared();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** From the menu, the services screen of this item (1 the directory, 3 the points). */
	protected ServicesActivity services(int menuItem) {
		MenuActivity menu = start(MenuActivity.class);
		((Carousel) menu.findViewById(R.id.carousel)).getChildAt(menuItem).performClick();
		// The click starts ServicesActivity through an intent; next takes that intent and builds
		// the screen, and the 300 ms run lets its posted work and requests go on before the test
		// reads it.
		ServicesActivity services = next(ServicesActivity.class);
		run(300);
		return services;
	}

	/** The list of a service's speciality, as a user taps them. */
	protected ListActivity list(ServicesActivity services, String service, String speciality) {
		// Taps go by visible text, so both names must match what is shown exactly; the tap on the
		// speciality is the one expected to start ListActivity.
		tap(services, service);
		tap(services, speciality);
		ListActivity list = next(ListActivity.class);
		run(300);
		return list;
	}

	/** The device's own id, which a device always has. */
	@Before
	public void device() {
		// Written before every test, so code that reads Settings.Secure.ANDROID_ID gets a non-null
		// value; the value is fixed, so runs repeat.
		android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/**
	 * Lets the app run for a while: its main looper and its own clock advance with real time, so
	 * timers, delayed messages and background requests all go on.
	 */
	protected static void run(long millis) {
		// The deadline uses the wall clock because background threads, such as requests to the
		// stub, move in real time. Each step takes about 20 ms, so run(300) makes about 15 steps,
		// or fewer if steps run slow.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	private static void step() {
		// idleFor moves the paused main looper's clock 20 ms ahead and runs everything due by
		// then; the sleep that follows gives worker threads time to post results for the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for code that checks it later.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the app until the condition holds; fails after 15 seconds. */
	protected static void until(BooleanSupplier condition) {
		// The condition is checked before each step, so one that already holds returns at once
		// without running the looper; the 15 s limit is on the wall clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			step();
		}
	}

	/** Starts the app as its launcher icon does. */
	protected Activity launch() {
		// Asks the package manager for the app's launcher intent, whose component names the
		// activity that open builds.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(intent);
	}

	/** Opens the screen of an intent the app started. */
	protected Activity open(Intent intent) {
		try {
			// Needs an explicit intent: its component gives the class name, which is loaded and
			// must extend Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start, postCreate, resume and visible, so
			// it comes back on screen with its layout inflated.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// The host tracks the focused view apart from the views; it is told, as a device knows.
			shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next screen the app starts and opens it; it must be of the given class. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> cls) {
		// A one-element array lets the lambda keep the intent it polled, since a lambda may only
		// capture effectively final locals.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to next consumes one
		// start; if an earlier start was never consumed, that older intent is the one checked
		// here.
		until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// Fully qualified class names are compared, so the start of any other screen, or an intent
		// with no component, fails with the intent in the message.
		if (intent[0].getComponent() == null || !intent[0].getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the app started " + intent[0]);
		}
		return (T) open(intent[0]);
	}

	/** The device is on Wi-Fi. */
	protected void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo is set both as the Wi-Fi type's entry and as the active
		// network, covering code that asks either way.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The device has no connection. */
	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
		// Only the active network is cleared, so code that checks for a null active network sees
		// no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * The state a user reaches after the first run and the choice of a company and plan: the
	 * bundled catalogue loaded, a token, and the choices stored.
	 */
	protected void ready(String empresa, String nombreEmpresa, String plan) throws IOException {
		// The database is created and the initializer closed before any Configuration value is
		// written.
		DatabaseInitializer initializer = new DatabaseInitializer(app());
		initializer.createDatabase();
		initializer.close();
		Configuration conf = new Configuration(app());
		conf.setNameJSON(app().getString(R.string.nameJson));
		conf.setFirstTime(false);
		conf.setEmpresaId(empresa);
		conf.setNameEmpresa(nombreEmpresa);
		conf.setPlanId(plan);
		conf.setSelectedPlann(true);
		// The token arrives from the stub in the background, so the stored token is polled until
		// set; if the stub never answers, until fails after 15 s.
		new Token(app()).getToken();
		until(() -> conf.getTokenAccess() != null);
	}

	/** Opens a screen as the app would, with these extras (key, value, ...). */
	protected <T extends Activity> T start(Class<T> cls, Object... extras) {
		Intent intent = new Intent(app(), cls);
		// Extras are read in pairs, key at the even index and value after it; for example
		// "directorio", true, "prestador", prest puts a boolean and then a Parcelable. Any other
		// value type is cast to String, so a non-String throws ClassCastException.
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Boolean) {
				intent.putExtra((String) extras[k], (Boolean) v);
			} else if (v instanceof android.os.Parcelable) {
				intent.putExtra((String) extras[k], (android.os.Parcelable) v);
			} else {
				intent.putExtra((String) extras[k], (String) v);
			}
		}
		// The activity was built from cls, so the cast only narrows its type.
		return cls.cast(open(intent));
	}

	/** The view showing exactly this text, or null. */
	protected static TextView find(View root, String text) {
		// Searches depth-first in child order for an exact, case-sensitive match; when texts
		// repeat, the earliest in the tree wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text as a user would: the nearest view around it that reacts to taps. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen");
		}
		// Climbs parents until one has a click listener, so a tap on a label inside a clickable
		// row reaches the row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static void tap(Activity screen, String text) {
		// Searches the screen's whole window, starting from its decor view.
		tap(screen.getWindow().getDecorView(), text);
	}

	/** Taps a row of a list. */
	protected static void tapRow(ListView list, int position) {
		// getView builds a new row view rather than the one shown, and the position is passed as
		// both position and id to the list's item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The titles of the rows of a provider list, in order. */
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is cast to ListaPrestadorEntrada, so this suits only lists whose adapter
			// holds those entries.
			titles.add(((ListaPrestadorEntrada) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/**
	 * The device's gallery holds one picture, of this colour, and its picker answers with it; an
	 * entry made for the camera holds it too. Needs the native graphics mode.
	 */
	protected static Uri gallery(int color) throws IOException {
		// Writes a real 200×200 JPEG of one colour to a temp file, so the app decodes actual
		// pixels.
		File picture = File.createTempFile("foto", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Every query, whatever its URI, returns one row whose DATA column is the temp file's
		// path, and insert returns the given URI with "2" appended, so a gallery entry and a
		// camera entry both lead to the same picture.
		ContentProvider media = new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				cursor.addRow(new Object[] {picture.getPath()});
				return cursor;
			}
			@Override public String getType(Uri uri) { return "image/jpeg"; }
			@Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "2"); }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		// Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and inserts to
		// this provider.
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// This URI is what the picker's answer should carry; query ignores its trailing 1.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	@After
	public void resetSingletons() throws Exception {
		// Lets pending work finish first, so nothing the test posted reaches the helper after it
		// is closed below.
		run(100);
		// OpenHelperManager keeps one helper and a count of its holders in statics; taking the
		// helper out, closing it and zeroing the count makes the next test open a fresh helper.
		OrmLiteSqliteOpenHelper helper = (OrmLiteSqliteOpenHelper) set(OpenHelperManager.class, "helper", null);
		if (helper != null) {
			helper.close();
		}
		set(OpenHelperManager.class, "instanceCount", 0);
		set(ManageSQLQueries.class, "mManage", null);
		set(DbHelperUpdate.class, "helper", null);
	}

	private static Object set(Class<?> cls, String name, Object value) throws Exception {
		// Works only on static fields, since get and set receive null as the object; returns the
		// value it replaced.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}
}
