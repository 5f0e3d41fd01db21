package cn.com.tortevan.ott.calendar.utils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lunar dates and festivals. getLunarDate converts a solar date and keeps the lunar date for the
 * getters that follow it.
 */
public class LunarCalendar {

	/**
	 * Keys are month-day without leading zeros, e.g. "12-25", the same form holiday() builds.
	 */
	private static final Map<String, String> HOLIDAYS = table("1-1 元旦 2-14 情人节 3-8 妇女节 3-12 植树节 "
			+ "4-1 愚人节 5-1 劳动节 5-4 青年节 6-1 儿童节 7-1 建党节 8-1 建军节 9-10 教师节 10-1 国庆节 "
			+ "12-24 平安夜 12-25 圣诞节");
	private static final Map<String, String> LUNAR_HOLIDAYS = table("1-1 春节 1-15 元宵节 5-5 端午节 "
			+ "7-7 七夕 7-15 中元节 8-15 中秋节 9-9 重阳节 12-8 腊八节 12-23 小年");

	private Lunar lunar;

	/**
	 * The string must hold an even number of words; an odd count throws on s[i + 1] when the class
	 * loads.
	 */
	private static Map<String, String> table(String pairs) {
		Map<String, String> map = new HashMap<String, String>();
		String[] s = pairs.split(" ");
		for (int i = 0; i < s.length; i += 2) {
			map.put(s[i], s[i + 1]);
		}
		return map;
	}

	/**
	 * The lunar date of a solar date. Month 0 and days past the month's end roll over as
	 * java.util.Calendar does.
	 */
	static Lunar toLunar(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so only the set date counts.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return Solar.fromCalendar(calendar).getLunar();
	}

	/**
	 * @return the lunar day in words, e.g. 初四
	 */
	public String getLunarDate(int year, int month, int day) {
		// Every getter below reads this field and throws NullPointerException until getLunarDate
		// has run once.
		lunar = toLunar(year, month, day);
		return getLundarDay();
	}

	/**
	 * @return the lunar month, negative for a leap month
	 */
	public int getintLunarMonth() {
		return lunar.getMonth();
	}

	public int getintLundarDay() {
		return lunar.getDay();
	}

	public String getLunarMonth() {
		return lunar.getMonthInChinese() + "月";
	}

	public String getLundarDay() {
		return lunar.getDayInChinese();
	}

	public String holiday(int month, int day) {
		return HOLIDAYS.get(month + "-" + day);
	}

	/**
	 * A leap month's number is negative, so it never matches a key here.
	 */
	public String lunarholiday(int lunarMonth, int lunarDay) {
		return LUNAR_HOLIDAYS.get(lunarMonth + "-" + lunarDay);
	}

	/**
	 * @return the year's stem and branch, e.g. 丙午 for 2026
	 */
	public String cyclical(int year) {
		// (year - 4) makes 1984 甲子; for 2026, 2022 % 10 = 2 gives 丙 and 2022 % 12 = 6 gives 午.
		// Years below 4 give a negative index and throw.
		return "" + "甲乙丙丁戊己庚辛壬癸".charAt((year - 4) % 10) + "子丑寅卯辰巳午未申酉戌亥".charAt((year - 4) % 12);
	}

	public String animalsYear(int year) {
		return "" + "鼠牛虎兔龙蛇马羊猴鸡狗猪".charAt((year - 4) % 12);
	}
}
