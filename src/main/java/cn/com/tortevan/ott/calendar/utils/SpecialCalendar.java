package cn.com.tortevan.ott.calendar.utils;

import java.util.Calendar;

/**
 * Gregorian month metrics for the month grid.
 */
public class SpecialCalendar {

	public boolean isLeapYear(int year) {
		// 2000 is a leap year, 1900 is not.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	/**
	 * @param month 1..12; 0 means December (the month before January)
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		// Months 1, 3, 5, 7, 8, 10, 12 and 0 (December) end here.
		default:
			return 31;
		}
	}

	/**
	 * @return the grid column of the month's 1st: 0 = Sunday … 6 = Saturday
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// DAY_OF_WEEK counts from SUNDAY = 1, so Sunday becomes column 0.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
