package cn.com.tortevan.ott.calendar.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Client of the almanac (黄历) web service. Its address is the system property almanac.url.
 */
public class almanac {

	/**
	 * @param date the day as year-month-day, e.g. 2026-1-5
	 * @return the service's answer, or "" when the request fails
	 */
	public String getRequest(String date) {
		// Launcher and the tests point this property at the local service; otherwise the default
		// is used.
		String address = System.getProperty("almanac.url", "http://localhost:8090/almanac");
		try (InputStream in = new URL(address + "?date=" + date).openStream();
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter reads the whole body as one token.
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
