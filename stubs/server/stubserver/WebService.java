/*
 * Stand-in for the app's web service (tasks.example and reminders.example, paths /tb/...), which
 * can't be had here, and a plain stand-in for the Ringscoop sign-in (login.example,
 * /app_login_pro.php), another maker's service, that answers for the accounts listed in
 * stubs/ringscoop-accounts.txt. It runs in the test JVM on 127.0.0.1, http on port 80 and https on
 * 443 with the key store that the build makes (the one the JVM trusts); stubs/hosts points the
 * three names here. It keeps accounts, tasks and mail in memory and answers from what it is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebService implements HttpHandler {
	private static WebService running;

	/** email: password, name, country, phone, uid */
	private final Map<String, String[]> accounts = new LinkedHashMap<>();
	/** recipient email: the tasks not yet handed out */
	private final Map<String, List<Map<String, String>>> tasks = new HashMap<>();
	/** each mail sent through sendemail.php: to, subject, message, name */
	public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<>());
	/** the paths asked for over plain http */
	public final List<String> plain = Collections.synchronizedList(new ArrayList<>());

	/** Starts the service once in this JVM, and empties it for the caller. */
	public static synchronized WebService start() throws Exception {
		if (running == null) {
			WebService service = new WebService();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", service);
				server.start();
			}
			running = service;
		}
		synchronized (running) {
			running.accounts.clear();
			running.tasks.clear();
			running.outbox.clear();
			running.plain.clear();
		}
		return running;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		if (!(exchange instanceof HttpsExchange)) {
			plain.add(exchange.getRequestURI().getPath());
		}
		String answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath(), form);
		}
		byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String code(int code) {
		return "<response_code>" + code + "</response_code>";
	}

	private String answer(String path, Map<String, String> form) throws IOException {
		String email = form.get("email");
		String[] account = accounts.get(email);
		switch (path) {
		case "/tb/register.php":
			if (account != null) {
				return "0";
			}
			accounts.put(email, new String[] { form.get("password"), form.get("name"),
					form.get("country"), form.get("phone"), String.valueOf(100 + accounts.size()) });
			return "1";
		case "/tb/login.php":
			if (account == null || !account[0].equals(form.get("password"))) {
				return code(0);
			}
			return code(1) + "<uid>" + account[4] + "</uid><name>" + account[1] + "</name>";
		case "/tb/email-test.php":
			return code(account == null ? 0 : 1);
		case "/tb/create-task.php":
			for (Map.Entry<String, String[]> sender : accounts.entrySet()) {
				if (sender.getValue()[4].equals(form.get("api_key"))) {
					Map<String, String> task = new LinkedHashMap<>();
					task.put("sender", sender.getKey());
					task.put("sender_name", sender.getValue()[1]);
					task.put("task", form.get("task"));
					task.put("priority", form.get("prio"));
					task.put("frequency", form.get("freq"));
					for (String field : new String[] { "day", "month", "year" }) {
						task.put(field, form.get(field));
					}
					tasks.computeIfAbsent(form.get("toemail"), k -> new ArrayList<>()).add(task);
					return code(1);
				}
			}
			return code(0);
		case "/tb/retrieve-task.php":
			List<Map<String, String>> waiting = tasks.getOrDefault(email, new ArrayList<>());
			tasks.remove(email);
			JSONObject all = new JSONObject();
			try {
				for (int i = 0; i < waiting.size(); i++) {
					all.put("task_" + (i + 1), new JSONObject(waiting.get(i)));
				}
				JSONObject count = new JSONObject().put("task_count", String.valueOf(waiting.size()));
				return new JSONArray().put(new JSONObject().put("task_count", count)).put(all).toString();
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
		case "/tb/sendemail.php":
			outbox.add(form);
			return "1";
		case "/app_login_pro.php":
			for (String line : Files.readAllLines(Paths.get("stubs/ringscoop-accounts.txt"))) {
				String[] f = line.split("\\|");
				if (!line.startsWith("#") && f[0].equals(form.get("Email")) && f[1].equals(form.get("Pwd"))) {
					return "<n>" + f[2] + "</n><country>" + f[3] + "</country><p>" + f[4] + "</p>";
				}
			}
			return "error";
		default:
			return null;
		}
	}
}
