package almanac.service;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the almanac (黄历) web service that the app's utils.almanac asks, which can't be
 * had here. It answers GET ...?date=Y-M-D with {"result": {...}}, each field computed for that day
 * by the cn.6tail:lunar library; a date that does not parse gets {} without "result".
 */
public final class AlmanacServer {

	private AlmanacServer() {
	}

	public static HttpServer start(InetSocketAddress address) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", AlmanacServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		byte[] body = almanac(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String almanac(String query) {
		Lunar day;
		try {
			String[] ymd = query.replaceFirst("^date=", "").split("-");
			day = Solar.fromYmd(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).getLunar();
		} catch (RuntimeException e) {
			return "{}";
		}
		return "{\"result\":{"
				+ field("wuxing", day.getDayNaYin()) + ","
				+ field("chongsha", "冲" + day.getDayChongShengXiao() + "(" + day.getDayChongGan() + day.getDayChong()
						+ ")煞" + day.getDaySha()) + ","
				+ field("baiji", day.getPengZuGan() + " " + day.getPengZuZhi()) + ","
				+ field("jishen", String.join(" ", day.getDayJiShen())) + ","
				+ field("xiongshen", String.join(" ", day.getDayXiongSha())) + ","
				+ field("yi", String.join(" ", day.getDayYi())) + ","
				+ field("ji", String.join(" ", day.getDayJi())) + "}}";
	}

	private static String field(String name, String value) {
		return "\"" + name + "\":\"" + value + "\"";
	}
}
