/*
 * Stand-in for the three web services that the app calls and that can't be had here: the card
 * portal's sign-in (/cs/api/loginValidate), the card service (/api/login, /api/get-restaurants,
 * /api/get-news, /api/get-rules, /images/...) and the calendar service (/api/get-calendar-items).
 * It answers from the JSON data file that it is given (stubs/data.json) and the files under
 * stubs/images/. The app reaches it through the camp.server system property.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class CardService {

	private static final Map<String, String> LISTS = new HashMap<String, String>();
	static {
		LISTS.put("get-restaurants", "restaurants");
		LISTS.put("get-news", "news");
		LISTS.put("get-rules", "rules");
		LISTS.put("get-calendar-items", "calendar");
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode data;
	private final File images;
	private HttpServer server;

	public CardService(File data) throws IOException {
		this.data = mapper.readTree(data);
		this.images = new File(data.getParentFile(), "images");
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String[] parts = path.split("/");
		if (path.equals("/cs/api/loginValidate")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(body, "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			for (JsonNode holder : data.get("cardholders")) {
				if (holder.get("username").asText().equals(form.get("username"))
						&& holder.get("password").asText().equals(form.get("password"))) {
					send(exchange, 200, holder.get("portal"));
					return;
				}
			}
			sendError(exchange, 401, "Invalid username or password.");
		} else if (path.equals("/api/login")) {
			JsonNode sent = mapper.readTree(new String(body, "UTF-8"));
			JsonNode holder = find(data.get("cardholders"), "portal", "cardholderId", sent.path("member_id").asText());
			JsonNode plan = find(data.get("plans"), null, "account_plan", sent.path("account_plan").asText());
			if (holder == null || plan == null) {
				sendError(exchange, 404, "Unknown cardholder or plan");
				return;
			}
			ObjectNode user = mapper.createObjectNode();
			user.put("id", holder.get("id").asText());
			for (String key : new String[] {"first_name", "last_name", "card_number", "balance", "account_plan", "account_type"}) {
				user.put(key, sent.path(key).asText());
			}
			user.put("security_code", holder.get("security_code").asText());
			for (String key : new String[] {"plan_id", "card_image_url", "logo_image_url", "hex_color_1", "hex_color_2", "show_balance"}) {
				user.put(key, plan.get(key).asText());
			}
			send(exchange, 200, wrap(user));
		} else if (parts.length == 4 && parts[1].equals("api") && LISTS.containsKey(parts[2])) {
			JsonNode plan = find(data.get("plans"), null, "plan_id", parts[3]);
			if (plan == null) {
				sendError(exchange, 404, "Unknown plan");
			} else {
				send(exchange, 200, wrap(plan.get(LISTS.get(parts[2]))));
			}
		} else if (path.startsWith("/images/") && new File(images, path.substring(8)).isFile()) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			write(exchange, 200, Files.readAllBytes(new File(images, path.substring(8)).toPath()));
		} else {
			sendError(exchange, 404, "Not found");
		}
	}

	/** The element of the array whose field (inside child, where given) has the value. */
	private static JsonNode find(JsonNode array, String child, String field, String value) {
		for (JsonNode node : array) {
			JsonNode holder = child == null ? node : node.get(child);
			if (holder.path(field).asText().equals(value)) {
				return node;
			}
		}
		return null;
	}

	private JsonNode wrap(JsonNode node) {
		ObjectNode wrapped = mapper.createObjectNode();
		wrapped.put("data", node);
		return wrapped;
	}

	private void sendError(HttpExchange exchange, int status, String message) throws IOException {
		ObjectNode error = mapper.createObjectNode();
		error.put("error", message);
		send(exchange, status, error);
	}

	private void send(HttpExchange exchange, int status, JsonNode node) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		write(exchange, status, mapper.writeValueAsBytes(node));
	}

	private static void write(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
