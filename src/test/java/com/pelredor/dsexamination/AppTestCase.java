/*
 * Robolectric base for end-to-end app tests. One stub server serves every test in the JVM; it is
 * started and made the app's server when the class loads. Before each test, reflection clears the
 * static instance, Dao and Context fields of the listed singletons and points MyApplication's
 * instance at the Robolectric application. After each test, it shuts down executors held by the
 * active fragments of tracked activities and clears the activity list. The helpers drive the UI as
 * a user would, and each interaction ends with settle() so callbacks have run before a test
 * asserts. newUser and makeMember give every test fresh accounts on the shared server.
 */
package com.pelredor.dsexamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the server replacement on this machine, the launcher activity and
 * taps. Robolectric keeps static state between tests, so each test starts with the app's
 * process-wide singletons cleared, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static, so the server and its registered accounts outlive each test; this is why newUser
	 * makes unique names instead of reusing one.
	 */
	protected static final StubServer server = StubServer.start();
	/**
	 * A counter added to user names, so two users made within the same nanoTime remainder still
	 * differ.
	 */
	private static final AtomicInteger users = new AtomicInteger();
	/**
	 * Classes are looked up by name; if any name fails to load, Class.forName throws and every
	 * test fails in setup.
	 */
	private static final String[] SINGLETONS = {
			"com.galvivia.dsexamination.net.FileDownloader", "com.galvivia.dsexamination.net.CommonHttpDao",
			"com.galvivia.dsexamination.db.MyDatabase", "com.pelredor.frame.util.HttpUtil",
			"com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao",
			"com.pelredor.dsexamination.control.interfaces.ClassManagerDao",
			"com.pelredor.dsexamination.control.interfaces.QuestionHttpDao",
			"com.pelredor.dsexamination.control.db.DbService",
			"com.pelredor.dsexamination.application.MyApplication"};

	static {
		// Runs once when the class loads, before any test.
		server.useAsAppServer();
	}

	protected Context context;

	@Before
	public void newProcess() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				int m = field.getModifiers();
				String type = field.getType().getSimpleName();
				// Clears only static fields whose type is their own class, fields whose type name
				// starts with "Dao", and Context fields; other static state carries over between
				// tests.
				if (Modifier.isStatic(m) && (field.getType() == field.getDeclaringClass()
						|| type.startsWith("Dao") || type.equals("Context"))) {
					field.setAccessible(true);
					// Setting a static field takes a null target. Listed fields must not be final,
					// since Field.set throws on a static final field.
					field.set(null, null);
				}
			}
		}
		Field instance = MyApplication.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Must come after the loop: MyApplication is in the list, so its mInstance was just
		// nulled, and getmInstance() needs it back before the calls below.
		instance.set(null, RuntimeEnvironment.getApplication());
		// Resets the device state on the application object, so no test inherits another test's
		// device verification or count.
		MyApplication.getmInstance().setDeviceVerified(false);
		MyApplication.getmInstance().setActivatedDeviceCount(0);
		context = RuntimeEnvironment.getApplication();
	}

	/** Ends the process: the timers of the fragments that this test opened stop with it. */
	@After
	@SuppressWarnings("unchecked")
	public void endProcess() throws Exception {
		// Reads the app's static list of open activities by reflection; the field must be named
		// "activities".
		Field activities = com.pelredor.frame.util.ActivityUtils.class.getDeclaredField("activities");
		activities.setAccessible(true);
		for (Activity activity : (List<Activity>) activities.get(null)) {
			if (activity instanceof FragmentActivity) {
				Object manager = ((FragmentActivity) activity).getSupportFragmentManager();
				// mActive is read from the support fragment manager's internals and cast to a
				// List, so its type there must be a List.
				Field active = manager.getClass().getDeclaredField("mActive");
				active.setAccessible(true);
				List<Object> fragments = (List<Object>) active.get(manager);
				for (int i = 0; fragments != null && i < fragments.size(); i++) {
					Object fragment = fragments.get(i);
					for (Field field : fragment == null ? new Field[0] : fragment.getClass().getDeclaredFields()) {
						// Any field assignable to ExecutorService is shut down with shutdownNow,
						// which interrupts running tasks and drops queued ones, so a fragment's
						// timer cannot fire into the next test.
						if (ExecutorService.class.isAssignableFrom(field.getType())) {
							field.setAccessible(true);
							if (field.get(fragment) != null) {
								((ExecutorService) field.get(fragment)).shutdownNow();
							}
						}
					}
				}
			}
		}
		((List<Activity>) activities.get(null)).clear();
	}

	/** Lets the app's background work (HTTP, images, downloads) finish and runs its callbacks. */
	protected static void settle() {
		// A hard limit of 10 seconds, so a stuck worker cannot hang the suite; settle then returns
		// even while threads are still busy.
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		// Exits only after three quiet rounds in a row, about 30 ms apart. If a callback starts
		// new work, the count resets. Example: busy, quiet, quiet, quiet ends after four rounds.
		while (System.currentTimeMillis() < end && quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String n = t.getName();
				// Background work is recognised only by the thread name prefixes HttpUtils and
				// BitmapUtils; work on threads with other names is not waited for.
				if (t.isAlive() && (n.startsWith("HttpUtils") || n.startsWith("BitmapUtils"))) {
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last pass runs any callbacks that the final worker thread posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app from its launcher intent and closes the update offer, if any. */
	protected Activity launch() throws Exception {
		// Uses the launcher intent, so tests start at whichever activity is declared as the
		// launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog is closed, through its negative button; if no such dialog is
		// showing, nothing is clicked.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			settle();
		}
		return activity;
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once; the assertion names the screen that started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
		// The new activity is built with the captured intent, so the extras it was started with
		// reach it.
		T activity = (T) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		return activity;
	}

	/** Logs in on the login screen and returns the main screen that it opens. */
	protected <T extends Activity> T login(String name, String pwd) throws Exception {
		Activity login = launch();
		// Text is set directly on the fields, with no key events.
		type(login, com.pelredor.dsexaminationyao.R.id.etUserName, name);
		type(login, com.pelredor.dsexaminationyao.R.id.etPwd, pwd);
		click(login, com.pelredor.dsexaminationyao.R.id.btnLogin);
		return next(login);
	}

	/** A new user of the app's course (password 123456), registered on the server replacement. */
	protected static String newUser() throws Exception {
		// For example, a nanoTime remainder of 4211 with counter 3 gives "user42113". The phone is
		// "139" plus the hash reduced to eight zero-padded digits, making eleven digits that
		// isPhone accepts.
		String name = "user" + System.nanoTime() % 100000 + users.incrementAndGet();
		String phone = "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000);
		// Registers through the stub's HTTP endpoint directly, not through the app, always with
		// course 21 and password 123456.
		String url = server.baseUrl() + "DataInterface/register.ashx?username=" + name
				+ "&userPwd=123456&userPhone=" + phone + "&courseId=21";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Success is judged by the substring "checkedOk":true in the body; otherwise the whole
		// body becomes the exception message.
		if (!answer.contains("\"checkedOk\":true")) {
			throw new IllegalStateException(answer);
		}
		return name;
	}

	/** A member: logged in on a new user whom the server replacement has made a member. */
	protected <T extends Activity> T loginAsMember() throws Exception {
		String name = newUser();
		// The account is made a member on the server before the app logs in.
		server.makeMember(name);
		return login(name, "123456");
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fails at once if the id is not in the activity's layout, then settles so the click's
	 * requests and callbacks finish before the caller asserts.
	 */
	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		settle();
	}

	protected static String toast() {
		// The latest toast shown in this test so far, not necessarily one from the last action;
		// null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns only a dialog that is still showing; a dismissed dialog gives null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Taps the button with this text in the dialog that shows. */
	protected static void clickInDialog(String text) {
		Dialog dialog = dialog();
		assertNotNull("no dialog shows", dialog);
		// The button is found by its exact text in the dialog window, taking the first visible
		// match depth-first.
		View button = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in the dialog", button);
		button.performClick();
		settle();
	}

	/** The texts of the visible views under root, one a line. */
	protected static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	protected static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// Invisible or gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons and edit fields are TextViews too, so their texts appear. The depth-first
			// order lets tests match runs such as "name\ncount\n".
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The visible view whose text is exactly this, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Needs an exact match of the whole text; the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
