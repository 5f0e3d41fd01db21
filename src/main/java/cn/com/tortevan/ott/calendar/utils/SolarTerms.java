package cn.com.tortevan.ott.calendar.utils;

/**
 * The solar term (节气) that falls on a solar date, if any. The date rolls over as in
 * LunarCalendar.
 */
public class SolarTerms {

	private final String term;

	public SolarTerms(int year, int month, int day) {
		term = LunarCalendar.toLunar(year, month, day).getJieQi();
	}

	/**
	 * @return the solar term's name, or null on a day without one
	 */
	public String getSolartermsMsg() {
		// Turns the library's empty answer into null, so callers need only test for null.
		return term.isEmpty() ? null : term;
	}
}
