// Stand-in for the app's poem service and update service, which can't be reached from here; see README.
// Start: java -Dfile.encoding=UTF-8 stubs/PoemService.java PORT VERSION (PORT 0 takes a free one), on
// 127.0.0.1. The app's URLs stay as written: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT sends them here.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PoemService {

	/** Lines of seven characters; a five-character line is the last five of one. */
	private static final String[] FRIEND = {
		"青山相对话平生", "长路同行不计程", "一杯清酒敬知音", "风雨同舟共此心",
		"千里相逢一笑中", "春来花下共题诗", "秋夜灯前论古今", "少年意气满长空",
		"他乡遇故喜重逢", "云开月朗照前程", "书声共读旧山窗", "天涯何处不相知",
	};
	private static final String[] LOVER = {
		"桃花深处等君来", "月下双影共徘徊", "红豆枝头寄相思", "此心只为一人留",
		"执手同看细水流", "灯下眉间尽是春", "愿随明月到君边", "三生石上刻君名",
		"一帘幽梦为君开", "相守白头到百年", "花前细语两心知", "雨落窗前念君深",
	};
	/** How many poems there are for one query and type. */
	private static final int POEMS = 12;

	public static void main(String[] args) throws IOException {
		int version = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		String self = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			try {
				if (path.equals("/sdd/poem.php")) {
					answer(exchange, 200, poems(params.getOrDefault("query", ""), Integer.parseInt(params.get("type")),
							Integer.parseInt(params.get("start")), Integer.parseInt(params.get("num"))));
				} else if (path.equals("/nickname/appinfo/poem")) {
					answer(exchange, 200, "{\"errno\":0,\"data\":{\"version\":" + version
							+ ",\"downloadurl\":\"" + self + "/poem.apk\"}}");
				} else {
					answer(exchange, 404, "{}");
				}
			} catch (RuntimeException e) {
				answer(exchange, 400, "{}");
			}
		});
		server.start();
		System.out.println("PoemService listening on " + self + ", version " + version);
	}

	/** Types 1, 2, 11, 12 have five characters a line, 4, 5, 14, 15 seven; 2, 5, 12, 15 hide the name mid-line. */
	static String poems(String query, int type, int start, int num) {
		StringBuilder docs = new StringBuilder();
		int length = type % 10 >= 4 ? 7 : 5;
		int at = type % 10 == 2 || type % 10 == 5 ? length / 2 : 0;
		String[] lines = type > 10 ? LOVER : FRIEND;
		int lineNum = Math.max(4, query.length() + query.length() % 2);
		for (int k = start; query.length() > 0 && k < Math.min(start + num, POEMS); k++) {
			StringBuilder data = new StringBuilder();
			StringBuilder hl = new StringBuilder();
			for (int i = 0; i < lineNum; i++) {
				String line = lines[(k + 5 * i) % lines.length].substring(7 - length);
				String marked = line;
				if (i < query.length()) {
					String c = query.substring(i, i + 1);
					line = line.substring(0, at) + c + line.substring(at + 1);
					marked = line.substring(0, at) + "<em>" + c + "</em>" + line.substring(at + 1);
				}
				data.append(i > 0 ? "," : "").append(json(line));
				hl.append(i > 0 ? "," : "").append(json(marked));
			}
			docs.append(docs.length() > 0 ? "," : "").append("{\"data\":[").append(data).append("],\"hl\":[").append(hl).append("]}");
		}
		return "{\"docs\":[" + docs + "]}";
	}

	static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
