package cn.com.tortevan.ott.calendar;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import almanac.service.AlmanacServer;
import cn.com.tortevan.ott.calendar.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Starts the app as a TV box would, with Robolectric as its host (screen, no touch mode and
 * shadows in robolectric.properties), and the almanac service's stand-in beside it. It reads
 * standard input a line at a time: UP DOWN LEFT RIGHT OK BACK MENU (one key press to the front
 * window), "click ID" (clicks that view of the front window) or "shot FILE" (writes the front window
 * as a PNG); after each line it prints what the front window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** A box with a remote and no touch screen: the framework's config_defaultInTouchMode reads false. */
	@Implements(Resources.class)
	public static class NoTouchResources extends ShadowResources {
		@RealObject
		Resources real;

		@Implementation
		protected boolean getBoolean(int id) {
			// Only the touch-mode flag is replaced; every other id goes to the real Resources
			// through the @Direct reflector, which bypasses this shadow instead of recursing into
			// it.
			return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
					&& reflector(ResourcesReflector.class, real).getBoolean(id);
		}
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}

	/** The started activities, the front one first. */
	static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

	public static void main(String[] args) {
		List<Failure> failures = JUnitCore.runClasses(Launcher.class).getFailures();
		for (Failure failure : failures) {
			System.err.println(failure.getTrace());
		}
		// Exits with 1 on any failure so that a calling script can tell.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Started before the activity, so the first almanac fetch already finds it.
		HttpServer almanac = startAlmanac();
		start();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Before each line, the looper's clock advances by the wall time spent waiting, so delayed
		// work the app posts expires as it would on a device.
		long last = Instant.now().toEpochMilli();
		String line;
		while (!activities.isEmpty() && (line = in.readLine()) != null) {
			long now = Instant.now().toEpochMilli();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Only the first word is split off, so a file name after shot may contain spaces.
			String[] words = line.trim().split(" +", 2);
			if (words.length == 2 && words[0].equals("click")) {
				click(words[1]);
			} else if (words.length == 2 && words[0].equals("shot")) {
				shot(front(), words[1]);
			} else if (!key(words[0])) {
				System.out.println("unknown: " + line);
				// An unknown line prints no screen.
				continue;
			}
			if (activities.isEmpty()) {
				System.out.println("closed");
			} else {
				show();
			}
		}
		// What is still open at the end of input is torn down, front first.
		while (!activities.isEmpty()) {
			activities.pop().pause().stop().destroy();
		}
		almanac.stop(0);
	}

	/** Starts the almanac service's stand-in on a free loopback port and points the app at it. */
	public static HttpServer startAlmanac() throws IOException {
		// Port 0 lets the system pick a free port, which is then read back from getAddress.
		HttpServer server = AlmanacServer.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		System.setProperty("almanac.url",
				"http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/almanac");
		return server;
	}

	/** Builds MainActivity as the box starts it. */
	public static MainActivity start() throws InterruptedException {
		activities.clear();
		// Set before setup so the window is built outside touch mode and key presses move focus as
		// on a box.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		settle(() -> activities.push(Robolectric.buildActivity(MainActivity.class).setup()));
		return (MainActivity) activities.peek().get();
	}

	/** One press of a remote's key (UP DOWN LEFT RIGHT OK BACK MENU); false for another word. */
	public static boolean key(String name) throws InterruptedException {
		if (!List.of("UP", "DOWN", "LEFT", "RIGHT", "OK", "BACK", "MENU").contains(name)) {
			return false;
		}
		// OK becomes DPAD_CENTER and the arrows DPAD_*; BACK and MENU keep their own names.
		String code = name.equals("BACK") || name.equals("MENU") ? name : "DPAD_" + (name.equals("OK") ? "CENTER" : name);
		int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + code);
		settle(() -> press(keyCode));
		return true;
	}

	/** Presses and releases a key in the front window, without waiting for the threads that it starts. */
	static void press(int keyCode) {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Runs what the down event posted before the up is sent, as two real key events would.
		shadowOf(Looper.getMainLooper()).idle();
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Clicks the view with that id name in the front window. */
	public static void click(String id) throws InterruptedException {
		View front = front();
		View view = front.findViewById(front.getResources().getIdentifier(id, "id", front.getContext().getPackageName()));
		if (view == null) {
			System.out.println("no view: " + id);
			return;
		}
		settle(view::performClick);
	}

	/**
	 * Runs the action and the work that it posts, waits for the threads that it started (the
	 * almanac fetch) and runs what they posted; then follows a started or finished activity.
	 */
	static void settle(Runnable action) throws InterruptedException {
		// Snapshot of the live threads, so that only those the action starts are joined.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Daemon threads are skipped. Each join waits at most 5 seconds, so a hung fetch slows
			// the run without stopping it.
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(5000);
			}
		}
		// Runs what the joined threads posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// A start is checked before finishing, and only one new activity is followed per action.
		Intent started = shadowOf(activities.peek().get()).getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started.getComponent().getShortClassName());
			try {
				// Built with the started intent so the new activity sees its extras.
				activities.push(Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		} else if (activities.peek().get().isFinishing()) {
			activities.pop().pause().stop().destroy();
		}
	}

	/** The decor view of the window in front: the one added last. */
	public static View front() {
		// mViews lists the added root views in the order they were added, so an open dialog is the
		// front.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		return views.get(views.size() - 1);
	}

	static void show() {
		print(front());
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
			// Reset so the same toast is not printed again after the next line.
			ShadowToast.reset();
		}
		System.out.println();
	}

	/** Each of the app's shown TextViews as "id: text"; the grid as 6 rows of 7 "day text" cells. */
	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof GridView) {
			GridView grid = (GridView) view;
			for (int i = 0; i < grid.getChildCount(); i++) {
				View cell = grid.getChildAt(i);
				// Child i shows adapter position firstVisible + i. ">" marks the selected cell and
				// "*" the activated one (today).
				boolean selected = grid.getFirstVisiblePosition() + i == grid.getSelectedItemPosition();
				System.out.printf("%s%s%-8s", selected ? ">" : " ", cell.isActivated() ? "*" : " ",
						((TextView) cell.findViewById(R.id.day)).getText() + " "
								+ ((TextView) cell.findViewById(R.id.text)).getText());
				System.out.print(i % 7 == 6 ? "\n" : "|");
			}
			return;
		}
		// 0x7f in the top byte marks the app's own ids, which leaves out android.R views.
		if (view instanceof TextView && view.getId() >>> 24 == 0x7f) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void shot(View view, String file) throws IOException {
		// Uses the laid-out size; a view with width or height 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + file);
	}
}
