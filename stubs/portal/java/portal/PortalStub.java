package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the monitoring portal, which can't be had here: a small HTTP server on loopback that
 * answers the app's calls (OmnikUtil) from a plain data file (its format is in the README and at the
 * top of data/sample.txt). Every answer is computed from that data and the request.
 * Run alone: java portal.PortalStub DATA_FILE [PORT].
 */
public class PortalStub {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final double CO2_KG_PER_KWH = 0.997;
	private static final double CO2_KG_PER_TREE = 18.3;

	private final File dataDir;
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, String[]> plants = new HashMap<>();
	private final List<String[]> inverters = new ArrayList<>();
	private final List<String[]> readings = new ArrayList<>();
	private final List<String[]> errors = new ArrayList<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		PortalStub stub = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8731);
		System.out.println("portal stand-in on " + stub.url());
	}

	/** Loads the data file and serves it on 127.0.0.1:port (0 picks a free port). */
	public static PortalStub start(File data, int port) throws IOException {
		PortalStub stub = new PortalStub(data);
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private PortalStub(File data) throws IOException {
		dataDir = data.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user" -> users.put(f[1], f);
			case "plant" -> plants.put(f[1], f);
			case "inverter" -> inverters.add(f);
			case "reading" -> readings.add(f);
			case "error" -> errors.add(f);
			default -> throw new IOException("unknown record: " + line);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> p = form(query != null ? query
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (path.equals("pic")) {
			File file = new File(dataDir, new File(p.get("name")).getName());
			send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			return;
		}
		String json;
		int status = 200;
		String[] user = users.get(p.get("username"));
		if (path.equals("login")) {
			if (user == null || !user[2].equals(p.get("password"))) {
				status = 401;
				json = error(user == null ? "Unknown user" : "Wrong password");
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user[1]);
				json = "{\"token\":" + q(token) + ",\"station\":" + station(plants.get(user[3])) + "}";
			}
		} else if (user == null || !user[1].equals(tokens.get(p.get("token")))) {
			status = 401;
			json = error("Your session has ended, please sign in again");
		} else if (path.equals("logout")) {
			tokens.remove(p.get("token"));
			json = "{}";
		} else if (!user[3].equals(p.get("stationID"))) {
			status = 403;
			json = error("No such plant for this account");
		} else {
			String[] plant = plants.get(user[3]);
			json = switch (path) {
			case "data" -> data(plant);
			case "graph" -> graph(plant, LocalDate.parse(p.get("date")), Integer.parseInt(p.get("type")));
			case "errors" -> errors(plant, Integer.parseInt(p.get("page")), Integer.parseInt(p.get("pageSize")));
			case "location" -> "[{\"name\":" + q(plant[2]) + ",\"latitude\":" + q(plant[12]) + ",\"longitude\":"
					+ q(plant[13]) + "}]";
			default -> null;
			};
			if (json == null) {
				status = 404;
				json = error("No such call: " + path);
			}
		}
		send(ex, status, json.getBytes(StandardCharsets.UTF_8));
	}

	private String station(String[] plant) {
		return "{\"stationID\":" + q(plant[1]) + ",\"name\":" + q(plant[2]) + ",\"unit\":" + q(plant[3])
				+ ",\"timezone\":" + q(plant[6]) + ",\"country\":" + q(plant[7]) + ",\"province\":" + q(plant[8])
				+ ",\"city\":" + q(plant[9]) + ",\"street\":" + q(plant[10]) + ",\"latitude\":" + q(plant[12])
				+ ",\"longitude\":" + q(plant[13]) + ",\"pic\":" + q(plant[14]) + "}";
	}

	/** Income, detail with its inverters under their Wi-Fi and GPRS loggers, and savings. */
	private String data(String[] plant) {
		double price = Double.parseDouble(plant[4]);
		double power = 0, eToday = 0, eTotal = 0;
		String lastUpdated = "";
		Map<String, List<String>> loggers = new TreeMap<>();
		for (String[] inv : inverters(plant)) {
			String[] last = latest(inv[3]);
			double invToday = last == null ? 0 : Double.parseDouble(last[4]);
			double invTotal = energy(plant, inv[3], "");
			power += last == null ? 0 : Double.parseDouble(last[3]);
			eToday += invToday;
			eTotal += invTotal;
			String time = last == null ? "" : last[2];
			lastUpdated = time.compareTo(lastUpdated) > 0 ? time : lastUpdated;
			loggers.computeIfAbsent(inv[4] + "|" + inv[5], k -> new ArrayList<>()).add("{\"id\":" + q(inv[2])
					+ ",\"sn\":" + q(inv[3]) + ",\"type\":" + inv[4] + ",\"status\":" + q(inv[6]) + ",\"power\":"
					+ q(f3(last == null ? 0 : Double.parseDouble(last[3]) / 1000)) + ",\"eToday\":" + q(f2(invToday))
					+ ",\"eTotal\":" + q(f2(invTotal)) + ",\"lastupdated\":" + q(time) + "}");
		}
		List<String> wifi = new ArrayList<>(), gprs = new ArrayList<>();
		loggers.forEach((k, list) -> (k.startsWith("0") ? wifi : gprs)
				.add("{\"inverters\":[" + String.join(",", list) + "]}"));
		return "{\"income\":{\"actualPower\":" + q(String.valueOf(Math.round(power))) + ",\"todayIncome\":"
				+ q(f2(eToday * price)) + ",\"totalIncome\":" + q(f2(eTotal * price)) + ",\"etoday\":" + q(f2(eToday))
				+ ",\"etotal\":" + q(f2(eTotal)) + "},\"detail\":{\"capacity\":" + q(plant[5]) + ",\"commissioning\":"
				+ q(plant[11]) + ",\"lastupdated\":" + q(lastUpdated) + ",\"wifiList\":[" + String.join(",", wifi)
				+ "],\"gprsList\":[" + String.join(",", gprs) + "]},\"saving\":{\"today_reducedCo2\":"
				+ q(f2(eToday * CO2_KG_PER_KWH)) + ",\"total_reducedCo2\":" + q(f2(eTotal * CO2_KG_PER_KWH))
				+ ",\"today_savedTrees\":" + q(f2(eToday * CO2_KG_PER_KWH / CO2_KG_PER_TREE))
				+ ",\"total_savedTrees\":" + q(f2(eTotal * CO2_KG_PER_KWH / CO2_KG_PER_TREE)) + "}}";
	}

	/**
	 * type 1: the plant's power (W) at each reading time of the local day; 2: each day's energy of the
	 * month; 3: each month's energy of the year; 4: each year's energy (kWh). Times are UTC.
	 */
	private String graph(String[] plant, LocalDate date, int type) {
		int zone = Integer.parseInt(plant[6]);
		List<String> points = new ArrayList<>();
		double sum = 0;
		if (type == 1) {
			Map<String, Double> power = new TreeMap<>();
			for (String[] inv : inverters(plant)) {
				for (String[] r : readings) {
					if (r[1].equals(inv[3]) && local(r[2], zone).toLocalDate().equals(date)) {
						power.merge(r[2], Double.parseDouble(r[3]), Double::sum);
					}
				}
				sum += energy(plant, inv[3], date.toString());
			}
			power.forEach((time, w) -> points.add(point(String.valueOf(Math.round(w)), time)));
		} else {
			LocalDate first = type == 2 ? date.withDayOfMonth(1) : type == 3 ? date.withDayOfYear(1) : null;
			int count = type == 2 ? date.lengthOfMonth() : 12;
			if (type == 4) {
				List<String> sns = inverters(plant).stream().map(i -> i[3]).toList();
				int[] years = readings.stream().filter(r -> sns.contains(r[1]))
						.mapToInt(r -> local(r[2], zone).getYear()).sorted().toArray();
				int from = years.length == 0 ? date.getYear() : years[0];
				int to = years.length == 0 ? from - 1 : years[years.length - 1];
				first = LocalDate.of(from, 1, 1);
				count = to - from + 1;
			}
			for (int i = 0; i < count; i++) {
				LocalDate start = type == 2 ? first.plusDays(i) : type == 3 ? first.plusMonths(i) : first.plusYears(i);
				String prefix = start.toString().substring(0, type == 2 ? 10 : type == 3 ? 7 : 4);
				double e = 0;
				for (String[] inv : inverters(plant)) {
					e += energy(plant, inv[3], prefix);
				}
				sum += e;
				points.add(point(f2(e), start.atStartOfDay().minusHours(zone).format(TIME)));
			}
		}
		return "{\"datepower\":" + q(f2(sum)) + ",\"graphList\":[" + String.join(",", points) + "]}";
	}

	/** The plant's errors, newest first, one page (1-based). */
	private String errors(String[] plant, int page, int pageSize) {
		List<String[]> list = new ArrayList<>();
		for (String[] inv : inverters(plant)) {
			errors.stream().filter(e -> e[1].equals(inv[3])).forEach(list::add);
		}
		list.sort((a, b) -> b[2].compareTo(a[2]));
		List<String> page1 = new ArrayList<>();
		for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
			String[] e = list.get(i);
			page1.add("{\"sn\":" + q(e[1]) + ",\"time\":" + q(e[2]) + ",\"message\":" + q(e[3]) + "}");
		}
		return "{\"errorList\":[" + String.join(",", page1) + "]}";
	}

	private List<String[]> inverters(String[] plant) {
		return inverters.stream().filter(i -> i[1].equals(plant[1])).toList();
	}

	private String[] latest(String sn) {
		return readings.stream().filter(r -> r[1].equals(sn)).max((a, b) -> a[2].compareTo(b[2])).orElse(null);
	}

	/** An inverter's energy over the local days that start with the prefix: each day's last e_today. */
	private double energy(String[] plant, String sn, String prefix) {
		int zone = Integer.parseInt(plant[6]);
		Map<LocalDate, String[]> lastOfDay = new HashMap<>();
		for (String[] r : readings) {
			LocalDate day = local(r[2], zone).toLocalDate();
			if (r[1].equals(sn) && day.toString().startsWith(prefix)) {
				lastOfDay.merge(day, r, (a, b) -> a[2].compareTo(b[2]) > 0 ? a : b);
			}
		}
		return lastOfDay.values().stream().mapToDouble(r -> Double.parseDouble(r[4])).sum();
	}

	private static LocalDateTime local(String utc, int zone) {
		return LocalDateTime.parse(utc, TIME).plusHours(zone);
	}

	private static String point(String power, String datetime) {
		return "{\"power\":" + q(power) + ",\"datetime\":" + q(datetime) + "}";
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String f3(double v) {
		return String.format(Locale.US, "%.3f", v);
	}

	private static String error(String message) {
		return "{\"error\":" + q(message) + "}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
