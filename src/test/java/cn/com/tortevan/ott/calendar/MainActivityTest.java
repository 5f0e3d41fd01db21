/*
 * Drives MainActivity through Launcher, with a fresh almanac server for each test, and checks the
 * left side's date, lunar and almanac lines, the right side's year and month, and the 42-cell grid
 * with its selection. Each key or click is settled, with its posted work and fetch threads done,
 * before the asserts. Expected values come from java.util.Calendar and the lunar library.
 */
package cn.com.tortevan.ott.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.tortevan.ott.calendar.activity.AboutActivity;
import cn.com.tortevan.ott.calendar.activity.MainActivity;
import cn.com.tortevan.ott.calendar.utils.LunarCalendar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The calendar at work, through MainActivity as the Launcher builds it and its keys and clicks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Calendar today = Calendar.getInstance();
	private final int year = today.get(Calendar.YEAR);
	private final int month = today.get(Calendar.MONTH) + 1;
	private final int day = today.get(Calendar.DAY_OF_MONTH);
	private HttpServer almanac;
	private MainActivity activity;
	private int position; // today's cell

	@Before
	public void start() throws Exception {
		// The server comes up first so almanac.url already names its port when MainActivity does
		// its first fetch inside Launcher.start.
		almanac = Launcher.startAlmanac();
		activity = Launcher.start();
		// Right after start the selection sits on today's cell, so position gives today's row
		// (position / 7) and column (position % 7) for the navigation tests.
		position = grid().getSelectedItemPosition();
	}

	@After
	public void stop() {
		almanac.stop(0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	/** The left side's date line for a day; month 0 and 13 roll over. */
	private static String date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		// E.g. date(2026, 0, 1) rolls to "2025 年12月1日星期一"; DAY_OF_WEEK 1 is Sunday and picks 日.
		return c.get(Calendar.YEAR) + " 年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日星期"
				+ "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private static void press(String key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Launcher.key(key);
		}
	}

	/** Jumps with the date dialog; the year and month are set in its fields directly. */
	private static void jump(int year, int month) throws InterruptedException {
		Launcher.click("menu");
		((TextView) Launcher.front().findViewById(R.id.year_skip)).setText(Integer.toString(year));
		((TextView) Launcher.front().findViewById(R.id.month_skip)).setText(Integer.toString(month));
		Launcher.click("ok");
	}

	/** The selected cell is that day of the grid's own month. */
	private void assertSelected(int day) {
		String cell = (String) grid().getSelectedItem();
		// The day number must match exactly and the tag must be now or now-holiday, so a last- or
		// next-month cell fails, e.g. "1.元旦.next" for day 1.
		assertTrue(cell, cell.matches(day + "\\.[^.]*\\.now(-holiday)?"));
	}

	@Test
	public void startsOnTodayWithTodaySelected() {
		assertEquals(date(year, month, day), text(R.id.left_date));
		assertEquals(Integer.toString(year), text(R.id.right_year));
		assertEquals(activity.getResources().getStringArray(R.array.months)[month - 1], text(R.id.right_month));
		assertEquals("第" + today.get(Calendar.WEEK_OF_YEAR) + "周", text(R.id.left_week));
		LunarCalendar lc = new LunarCalendar();
		lc.getLunarDate(year, month, day);
		// E.g. February 17 2026 starts with 丙午[马]正月初一.
		assertTrue(text(R.id.left_lunardate).startsWith(
				lc.cyclical(year) + "[" + lc.animalsYear(year) + "]" + lc.getLunarMonth() + lc.getLundarDay()));
		assertEquals(42, grid().getChildCount());
		assertSelected(day);
		assertTrue(grid().getSelectedView().isActivated());
	}

	@Test
	public void leftSideFollowsTheSelectionIntoNeighbouringMonths() throws Exception {
		jump(2029, 12); // the 1st is a Saturday: cells 0..5 hold November 25..30
		// The jump leaves the selection on December 1 2029 in column 6, so one LEFT reaches cell
		// 5.
		Launcher.key("LEFT");
		assertEquals(date(2029, 11, 30), text(R.id.left_date));
		// December fills cells 6 to 36, so five rows down from cell 5, cell 40, is January 4.
		press("DOWN", 5);
		assertEquals(date(2030, 1, 4), text(R.id.left_date));
		Launcher.key("LEFT");
		assertEquals(date(2030, 1, 3), text(R.id.left_date));
	}

	@Test
	public void gridHoldsTheNeighbouringMonthsDays() throws Exception {
		jump(2029, 12);
		String first = (String) grid().getItemAtPosition(0);
		// Cell 0 is November 25, so December 25's festival must not be looked up for it.
		assertTrue(first, first.startsWith("25.") && first.endsWith(".last") && !first.contains("圣诞节"));
		// A festival still shows on a next-month cell, but the tag stays next rather than
		// now-holiday.
		assertEquals("1.元旦.next", grid().getItemAtPosition(37));
		assertEquals("2.廿九.next", grid().getItemAtPosition(38));
	}

	@Test
	public void leftAndRightOnTheEdgeColumnsChangeTheYear() throws Exception {
		// position % 7 presses reach column 0 and one more crosses the left edge, to the same
		// month a year earlier with its 1st selected.
		press("LEFT", position % 7 + 1);
		assertEquals(Integer.toString(year - 1), text(R.id.right_year));
		assertEquals(date(year - 1, month, 1), text(R.id.left_date));
		assertSelected(1);
		// 6 - column presses reach the last column and one more crosses back to this year.
		press("RIGHT", 7 - grid().getSelectedItemPosition() % 7);
		assertEquals(date(year, month, 1), text(R.id.left_date));

		jump(2028, 12);
		// December 1 2028 is a Friday, column 5; the second press crosses the edge to December
		// 2029, whose 1st is in column 6.
		press("RIGHT", 2); // to December 1 2029, in the same cell
		Launcher.key("DOWN");
		assertEquals(date(2029, 12, 8), text(R.id.left_date));

		jump(2049, 6); // the last year
		// Crossing the right edge in 2049 does not go on to 2050; the left side ends on June 1
		// 2049.
		press("RIGHT", 7 - grid().getSelectedItemPosition() % 7);
		assertEquals(date(2049, 6, 1), text(R.id.left_date));
	}

	@Test
	public void upOnTheTopRowAndDownOnTheBottomRowChangeTheMonth() throws Exception {
		// One more press than the rows above today leaves the top row for the previous month's
		// 1st; in January, month - 1 is 0, which date() rolls to December of last year.
		press("UP", position / 7 + 1);
		assertEquals(date(year, month - 1, 1), text(R.id.left_date));
		assertSelected(1);
		// 5 - row presses reach the bottom row and the sixth goes on to the next month.
		press("DOWN", 6 - grid().getSelectedItemPosition() / 7);
		assertEquals(date(year, month, 1), text(R.id.left_date));
	}

	private static String yi(Calendar day) {
		return String.join(" ", Solar.fromCalendar(day).getLunar().getDayYi());
	}

	@Test
	public void almanacOfTheSelectedDay() throws Exception {
		Lunar lunar = Solar.fromCalendar(today).getLunar();
		assertEquals(lunar.getDayNaYin(), text(R.id.left_wuxing));
		assertEquals(String.join(" ", lunar.getDayJi()), text(R.id.left_ji));
		assertEquals(yi(today), text(R.id.left_yi));
		// The neighbour in the same row: RIGHT from column 0, since LEFT there would cross to the
		// year before.
		Launcher.key(position % 7 == 0 ? "RIGHT" : "LEFT");
		today.add(Calendar.DAY_OF_MONTH, position % 7 == 0 ? 1 : -1);
		assertEquals(yi(today), text(R.id.left_yi));
	}

	@Test
	public void almanacOfTheFocusedDayIsNotReplacedByALateAnswerForAnEarlierOne() throws Exception {
		String service = System.getProperty("almanac.url");
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean held = new AtomicBoolean();
		// The relay delays the first answer until release is counted down, so the two fetches
		// answer out of order.
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Daemon threads, so settle joins the app's fetch threads and not the relay's.
		relay.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		relay.createContext("/", exchange -> { // holds the first request until released
			try {
				if (!held.getAndSet(true)) {
					release.await();
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = new URL(service + "?" + exchange.getRequestURI().getQuery()).openStream().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		relay.start();
		System.setProperty("almanac.url", "http://" + relay.getAddress().getHostString() + ":" + relay.getAddress().getPort());
		// Two moves one way must stay in the row: columns 0 and 1 go right, any other column can
		// go left twice.
		String key = position % 7 < 2 ? "RIGHT" : "LEFT";
		// Launcher.press starts the first fetch without waiting, and the inner key's settle lists
		// threads after that, so only this outer settle joins the held fetch, once the latch
		// opens.
		Launcher.settle(() -> {
			Launcher.press(KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key)); // its fetch is held
			try {
				Launcher.key(key); // its answer comes first
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			release.countDown();
		});
		relay.stop(0);
		// Two moves from today; the screen must show that day's 彭祖 line and not the late answer
		// for the day in between.
		today.add(Calendar.DAY_OF_MONTH, key.equals("RIGHT") ? 2 : -2);
		assertEquals(date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), text(R.id.left_date));
		Lunar lunar = Solar.fromCalendar(today).getLunar();
		assertEquals(lunar.getPengZuGan() + " " + lunar.getPengZuZhi(), text(R.id.left_pengzu));
	}

	@Test
	public void almanacKeepsItsTextsWhenTheServiceIsDown() throws Exception {
		String yi = text(R.id.left_yi);
		// With the server down the request fails, yet the date must change and the 宜 line keep its
		// old text.
		almanac.stop(0);
		Launcher.key(position % 7 == 0 ? "RIGHT" : "LEFT");
		assertNotEquals(date(year, month, day), text(R.id.left_date));
		assertEquals(yi, text(R.id.left_yi));
	}

	@Test
	public void backReturnsToTodayThenClosesOnASecondBackWithinFiveSeconds() throws Exception {
		jump(2029, 12); // the 1st is in cell 6; then to today's cell
		// From cell 6, position / 7 DOWN presses and 6 - column LEFT presses (none in column 6)
		// reach today's cell index but in December 2029, so BACK must restore the month, not only
		// the cell.
		press("DOWN", position / 7);
		press(position % 7 < 6 ? "LEFT" : "RIGHT", 6 - position % 7);
		Launcher.key("BACK");
		assertEquals(date(year, month, day), text(R.id.left_date));
		assertTrue(grid().getSelectedView().isActivated());
		Launcher.key("BACK");
		assertEquals(activity.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		// Six idle seconds let the five-second window lapse, so the next BACK counts as a first
		// one again and only the one after it closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Launcher.key("BACK");
		assertFalse(activity.isFinishing());
		Launcher.key("BACK");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensAboutAndBackReturns() throws Exception {
		Launcher.key("MENU");
		Activity about = Launcher.activities.peek().get();
		assertTrue(about instanceof AboutActivity);
		// The version part is the package's versionName, 1.0 here.
		assertEquals(activity.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.about)).getText());
		Launcher.key("BACK");
		// BACK finishes About; settle pops and destroys it, leaving the same MainActivity in
		// front.
		assertTrue(about.isDestroyed());
		assertSame(activity, Launcher.activities.peek().get());
	}

	@Test
	public void dateJumpDialog() throws Exception {
		Launcher.click("menu");
		View dialog = Launcher.front();
		TextView yearField = (TextView) dialog.findViewById(R.id.year_skip);
		TextView monthField = (TextView) dialog.findViewById(R.id.month_skip);
		assertEquals(Integer.toString(year), yearField.getText());
		monthField.setText("12");
		Launcher.click("month_add");
		assertEquals("1", monthField.getText());
		Launcher.click("month_minus");
		assertEquals("12", monthField.getText());
		Launcher.click("year_add");
		// radio_gclendar resets both fields to today's year and month, undoing the year_add and
		// the month edits.
		Launcher.click("radio_gclendar");
		assertEquals(Integer.toString(year), yearField.getText());
		assertEquals(Integer.toString(month), monthField.getText());
		Launcher.click("cancel");
		assertNotSame(dialog, Launcher.front());
		assertEquals(date(year, month, day), text(R.id.left_date));

		jump(2030, 5);
		assertEquals("2030", text(R.id.right_year));
		assertEquals(date(2030, 5, 1), text(R.id.left_date));
		assertTrue(((String) grid().getSelectedItem()).startsWith("1.劳动节"));
		// No cell carries the today mark after the jump to May 2030.
		for (int i = 0; i < 42; i++) {
			assertFalse(grid().getChildAt(i).isActivated());
		}
		Launcher.key("RIGHT");
		assertEquals(date(2030, 5, 2), text(R.id.left_date));
	}
}
