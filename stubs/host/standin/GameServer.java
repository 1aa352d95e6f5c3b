/*
 * Stand-in for the game's servers (statistics, registration, version check, time results,
 * leaderboards), the connectivity check and the location service: a local HTTP server on
 * 127.0.0.1 that answers the requests the client builds, computing each answer from what it
 * has stored. Query and body fields are URL-decoded (UTF-8) as a form decoder reads them; a
 * request whose fields do not decode is answered 400. Start() points the client at it through
 * the system property gamelib.server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer implements HttpHandler {

	/** One received request: op as in SERVER.md §2 (0 = not recognised), decoded fields. */
	public record Req(int op, String method, String path, Map<String, String> fields) {}

	static final String[] ENDS = {null, null, "reg.php", "stat.php", null, "loc.php", "actvrs.php", "newvers.php"};
	static final Pattern LB = Pattern.compile("(\\d+)\\.lb$");

	/** Version announced by op 6; null = the pkgVrsC the client sent. */
	public volatile Integer announcedVersion;
	/** false: op 3 is answered without SSOK or IPAPI (not confirmed). */
	public volatile boolean confirmStats = true;

	final List<Req> requests = new CopyOnWriteArrayList<>();
	final Map<String, Map<String, String>> registrations = new HashMap<>();
	final List<Map<String, Long>> best = List.of(new HashMap<>(), new HashMap<>(), new HashMap<>());
	final Map<String, String> names = new HashMap<>();
	final List<String> locations = new ArrayList<>();
	final Random random = new Random();
	int madeNames;
	HttpServer server;

	public static GameServer Start() {
		GameServer g = new GameServer();
		try {
			g.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		g.server.createContext("/", g);
		g.server.start();
		System.setProperty("gamelib.server", "127.0.0.1:" + g.server.getAddress().getPort());
		return g;
	}

	public void stop() {
		server.stop(0);
	}

	public List<Req> requests(int op) {
		List<Req> l = new ArrayList<>();
		for (Req r : requests)
			if (r.op() == op)
				l.add(r);
		return l;
	}

	/** Best time in ms of an install id in pack index 0..2, null if none. */
	public synchronized Long best(String id, int pack) {
		return best.get(pack).get(id);
	}

	public synchronized String name(String id) {
		return names.get(id);
	}

	public synchronized Map<String, String> registration(String id) {
		return registrations.get(id);
	}

	public synchronized List<String> locations() {
		return new ArrayList<>(locations);
	}

	static Map<String, String> fields(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String p : s.split("&")) {
				int e = p.indexOf('=');
				m.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static int op(String method, String path, String query, Map<String, String> f) {
		if (method.equals("GET"))
			return query == null || query.isEmpty() ? 1 : f.containsKey("fields") ? 4 : 0;
		for (int op = 2; op < ENDS.length; op++)
			if (ENDS[op] != null && path.endsWith(ENDS[op]))
				return op;
		if (path.endsWith(".lb"))
			return 10;
		if (f.containsKey("i"))
			return f.containsKey("d") ? 8 : f.containsKey("p") ? 9 : 0;
		return 0;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> f;
		try {
			f = fields(method.equals("GET") ? query : body);
		} catch (IllegalArgumentException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		int op = op(method, path, query, f);
		requests.add(new Req(op, method, path, f));
		int code = 200;
		String out;
		switch (op) {
			case 1: out = "OK"; break;
			case 2: {
				String id;
				do id = String.format("%016X", random.nextLong()); while (registrations.containsKey(id));
				registrations.put(id, f);
				out = "INSTID#" + id + "#INSTID";
				break;
			}
			case 3: out = confirmStats ? "SSOK#1#SSOK IPAPI#7#IPAPI" : ""; break;
			case 4: out = "success," + ex.getRemoteAddress().getAddress().getHostAddress(); break;
			case 5: locations.add(f.get("resp")); out = "OK"; break;
			case 6: out = "ACTVRS#" + (announcedVersion != null ? announcedVersion : f.get("pkgVrsC")) + "#ACTVRS"; break;
			case 7: out = "OK"; break;
			case 8: out = store(f); code = out == null ? 400 : 200; break;
			case 9: out = lookUp(f); break;
			case 10: {
				Matcher m = LB.matcher(path);
				out = m.find() ? board(Integer.parseInt(m.group(1)) - 1) : "";
				break;
			}
			default: code = 404; out = "";
		}
		byte[] b = out == null ? new byte[0] : out.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	void setName(String id, String n) {
		if (n != null && !n.isEmpty() && !n.equals("null"))
			names.put(id, n);
	}

	/** Op 8: d = uppercase hex of (text XOR bytes of i); text = dur=<ms>&ipk=<0..2>. */
	String store(Map<String, String> f) {
		String id = f.get("i");
		long dur;
		int ipk;
		try {
			byte[] t = HexFormat.of().parseHex(f.get("d")), k = id.getBytes(StandardCharsets.UTF_8);
			for (int j = 0; j < t.length && k.length > 0; j++)
				t[j] ^= k[j % k.length];
			Map<String, String> r = fields(new String(t, StandardCharsets.UTF_8));
			dur = Long.parseLong(r.get("dur"));
			ipk = Integer.parseInt(r.get("ipk"));
		} catch (RuntimeException e) {
			return null;
		}
		if (ipk < 0 || ipk > 2)
			return null;
		setName(id, f.get("n"));
		if (!names.containsKey(id))
			names.put(id, "PLAYER " + ++madeNames);
		Long old = best.get(ipk).get(id);
		if (old == null || dur < old)
			best.get(ipk).put(id, dur);
		return answer(id, ipk);
	}

	/** Op 9: the stored result of (i, p). */
	String lookUp(Map<String, String> f) {
		String id = f.get("i");
		setName(id, f.get("n"));
		int p;
		try {
			p = Integer.parseInt(f.get("p"));
		} catch (RuntimeException e) {
			p = -1;
		}
		return answer(id, p);
	}

	int rank(Map<String, Long> m, long t) {
		int r = 1;
		for (long o : m.values())
			if (o < t)
				r++;
		return r;
	}

	/** PK/RT/PR lines when a result exists, then UN when a name exists. LF only. */
	String answer(String id, int pack) {
		Long t = pack >= 0 && pack < 3 ? best.get(pack).get(id) : null;
		String s = t == null ? "" : "PK:" + (pack + 1) + "\nRT:" + t + "\nPR:" + rank(best.get(pack), t) + "\n";
		return names.get(id) == null ? s : s + "UN:" + names.get(id) + "\n";
	}

	/** Op 10: the first 10 players of a pack by best time: rank TAB id TAB name TAB ms. */
	String board(int pack) {
		if (pack < 0 || pack > 2)
			return "";
		Map<String, Long> m = best.get(pack);
		List<String> ids = new ArrayList<>(m.keySet());
		ids.sort((a, c) -> Long.compare(m.get(a), m.get(c)));
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < ids.size() && k < 10; k++) {
			String id = ids.get(k);
			sb.append(rank(m, m.get(id))).append('\t').append(id).append('\t').append(names.get(id)).append('\t').append(m.get(id)).append('\n');
		}
		return sb.toString();
	}
}
