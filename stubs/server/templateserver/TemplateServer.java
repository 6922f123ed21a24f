/*
 * Stand-in for the app's template server (stubs/, see README), which can't be had here. It serves
 * the templates kept in its own store, a folder laid out like the bundled templates
 * (template/<classification>/ with <classification>_on.png and _off.png, and one folder per
 * template named by its numeric id), and computes every reply from the store and the request:
 *   check/                   form phoneNum; JSON of the templates this phone has not saved yet
 *   getTemplatePrevUpImage/  body id=<ids>; zip of prev/<classification>/ themes and previews
 *   zipFile/                 body id=<ids>; zip of template/<classification>/ with those templates
 *   saveTemplateIds/         form ids, phoneNum; records the ids as saved by that phone
 * Start: java stubs/server/templateserver/TemplateServer.java [port] [store folder]
 * (defaults 8765, the port of R.string.host_url, and stubs/server/store).
 */
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TemplateServer {
	private final HttpServer http;
	private final File templates;
	private final Map<String, Set<String>> savedByPhone = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		String store = args.length > 1 ? args[1] : "stubs/server/store";
		start(port, store);
		System.out.println("template server on http://localhost:" + port + "/ serving " + store);
	}

	public static TemplateServer start(int port, String store) throws IOException {
		return new TemplateServer(port, store);
	}

	private TemplateServer(int port, String store) throws IOException {
		templates = new File(store, "template");
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/check/", handler(this::check));
		http.createContext("/getTemplatePrevUpImage/", handler(this::previews));
		http.createContext("/zipFile/", handler(this::templatesZip));
		http.createContext("/saveTemplateIds/", handler(this::save));
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private interface Reply {
		byte[] answer(String body) throws IOException;
	}

	private static HttpHandler handler(Reply reply) {
		return exchange -> {
			try (HttpExchange ex = exchange) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] out = reply.answer(body);
				ex.sendResponseHeaders(200, out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
		};
	}

	/** Classification folder name to its template ids, both in name order. */
	private Map<String, List<String>> catalogue() {
		Map<String, List<String>> result = new TreeMap<>();
		File[] classes = templates.listFiles(File::isDirectory);
		for (File cls : classes == null ? new File[0] : classes) {
			String[] ids = cls.list((dir, name) -> name.matches("\\d+") && new File(dir, name).isDirectory());
			Arrays.sort(ids);
			result.put(cls.getName(), new ArrayList<>(Arrays.asList(ids)));
		}
		return result;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** Every whole number in text: the app sends its id sets as JSON in more than one shape. */
	private static Set<String> ids(String text) {
		Set<String> ids = new LinkedHashSet<>();
		Matcher m = Pattern.compile("\\d+").matcher(text);
		while (m.find())
			ids.add(String.valueOf(Long.parseLong(m.group())));
		return ids;
	}

	private synchronized Set<String> saved(String phone) {
		return savedByPhone.computeIfAbsent(phone == null ? "" : phone, p -> new HashSet<>());
	}

	private byte[] check(String body) {
		Set<String> saved = saved(form(body).get("phoneNum"));
		StringBuilder json = new StringBuilder("{\"result\":[");
		String comma = "";
		for (Map.Entry<String, List<String>> cls : catalogue().entrySet()) {
			List<String> offered = cls.getValue();
			offered.removeAll(saved);
			if (offered.isEmpty())
				continue;
			String name = cls.getKey();
			json.append(comma).append("{\"category_id\":").append(quote(name))
					.append(",\"category_name\":").append(quote(name))
					.append(",\"category_theme\":").append(quote(name + "/" + name + "_on.png"))
					.append(",\"templates\":[");
			for (int i = 0; i < offered.size(); i++) {
				String id = offered.get(i);
				json.append(i > 0 ? "," : "").append("{\"template_id\":").append(quote(id))
						.append(",\"preview_url\":").append(quote(name + "/" + id + "_prev.jpg")).append('}');
			}
			json.append("]}");
			comma = ",";
		}
		return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The classifications that hold any of the wanted ids, each with just those ids. */
	private Map<String, List<String>> chosen(String body) {
		Set<String> wanted = ids(body);
		Map<String, List<String>> chosen = catalogue();
		for (List<String> ids : chosen.values())
			ids.retainAll(wanted);
		chosen.values().removeIf(List::isEmpty);
		return chosen;
	}

	private byte[] previews(String body) throws IOException {
		ZipBuilder zip = new ZipBuilder();
		for (Map.Entry<String, List<String>> cls : chosen(body).entrySet()) {
			String name = cls.getKey();
			File dir = new File(templates, name);
			zip.add("prev/" + name + "/" + name + "_on.png", new File(dir, name + "_on.png"));
			for (String id : cls.getValue())
				zip.add("prev/" + name + "/" + id + "_prev.jpg", new File(dir, id + "/" + id + "_prev.jpg"));
		}
		return zip.finish();
	}

	private byte[] templatesZip(String body) throws IOException {
		ZipBuilder zip = new ZipBuilder();
		for (Map.Entry<String, List<String>> cls : chosen(body).entrySet()) {
			String name = cls.getKey();
			File dir = new File(templates, name);
			zip.add("template/" + name + "/" + name + "_on.png", new File(dir, name + "_on.png"));
			zip.add("template/" + name + "/" + name + "_off.png", new File(dir, name + "_off.png"));
			for (String id : cls.getValue()) {
				File[] files = new File(dir, id).listFiles();
				Arrays.sort(files);
				for (File file : files)
					zip.add("template/" + name + "/" + id + "/" + file.getName(), file);
			}
		}
		return zip.finish();
	}

	private byte[] save(String body) {
		Map<String, String> fields = form(body);
		Set<String> saved = saved(fields.get("phoneNum"));
		synchronized (this) {
			saved.addAll(ids(fields.getOrDefault("ids", "")));
		}
		return "ok".getBytes(StandardCharsets.UTF_8);
	}

	private static class ZipBuilder {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final ZipOutputStream zip = new ZipOutputStream(bytes);

		void add(String name, File file) throws IOException {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}

		byte[] finish() throws IOException {
			zip.close();
			return bytes.toByteArray();
		}
	}
}
