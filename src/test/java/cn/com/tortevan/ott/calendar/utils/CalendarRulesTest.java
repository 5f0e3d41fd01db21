/*
 * Checks the date rules the grid is built on: leap years and month lengths, the Sunday-based
 * column of a month's first day, lunar dates and festivals, the stem-branch year, solar terms, and
 * roll-over of month 0 and of days past a month's end.
 */
package cn.com.tortevan.ott.calendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalendarRulesTest {

	private final SpecialCalendar sc = new SpecialCalendar();
	private final LunarCalendar lc = new LunarCalendar();

	@Test
	public void leapYearsAndMonthLengths() {
		assertTrue(sc.isLeapYear(2024));
		assertTrue(sc.isLeapYear(2000));
		assertFalse(sc.isLeapYear(1900));
		assertFalse(sc.isLeapYear(2026));
		assertEquals(29, sc.getDaysOfMonth(true, 2));
		assertEquals(28, sc.getDaysOfMonth(false, 2));
		assertEquals(30, sc.getDaysOfMonth(false, 11));
		assertEquals(31, sc.getDaysOfMonth(false, 0)); // December, before January
	}

	@Test
	public void firstDayColumnIsSundayBased() {
		// February 1 2026 is a Sunday, December 1 2026 a Tuesday, December 1 2029 a Saturday.
		assertEquals(0, sc.getWeekdayOfMonth(2026, 2));
		assertEquals(2, sc.getWeekdayOfMonth(2026, 12));
		assertEquals(6, sc.getWeekdayOfMonth(2029, 12));
	}

	@Test
	public void lunarDatesAndFestivals() {
		assertEquals("初一", lc.getLunarDate(2026, 2, 17));
		assertEquals("正月", lc.getLunarMonth());
		assertEquals("春节", lc.lunarholiday(lc.getintLunarMonth(), lc.getintLundarDay()));
		lc.getLunarDate(2023, 3, 22);
		// March 22 2023 opens the leap second month; its negative month makes the festival lookup
		// below miss.
		assertEquals("闰二月初一", lc.getLunarMonth() + lc.getLundarDay());
		assertNull(lc.lunarholiday(lc.getintLunarMonth(), lc.getintLundarDay()));
		assertEquals("圣诞节", lc.holiday(12, 25));
		assertNull(lc.holiday(12, 26));
		assertEquals("丙午", lc.cyclical(2026));
		assertEquals("马", lc.animalsYear(2026));
	}

	@Test
	public void monthZeroAndDaysPastTheEndRollOver() {
		lc.getLunarDate(2026, 12, 31);
		String newYearsEve = lc.getLunarMonth() + lc.getLundarDay();
		// Month 0 of 2027 rolls back to December 2026, so both calls convert December 31 2026.
		lc.getLunarDate(2027, 0, 31);
		assertEquals(newYearsEve, lc.getLunarMonth() + lc.getLundarDay());
		// November 51 rolls over November's 30 days to December 21.
		assertEquals("冬至", new SolarTerms(2024, 11, 51).getSolartermsMsg());
	}

	@Test
	public void solarTermsFallOnTheirDay() {
		assertEquals("冬至", new SolarTerms(2024, 12, 21).getSolartermsMsg());
		assertNull(new SolarTerms(2024, 12, 20).getSolartermsMsg());
	}
}
