/*
 * Stand-in for Microsoft's sign-in and Graph chat endpoints, which can't be reached here.
 * It is not Microsoft's service: it lets GalrilioTeamsService run against this machine.
 * Run it alone on the JDK (no dependencies): java stubs/TeamsGraphStandIn.java 8089
 *   POST /{tenant}/oauth2/v2.0/token   password grant form -> {"access_token": ..., "token_type": "Bearer"}
 *   POST /v1.0/chats                   needs that bearer token (401 otherwise) -> {"id": new chat id}
 *   POST /v1.0/chats/{id}/messages     keeps the message and prints the recipient and the text
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeamsGraphStandIn {

	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> chatRecipients = new ConcurrentHashMap<>();
	private static final List<String> messages = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TeamsGraphStandIn::handle);
		server.start();
		System.out.println("Teams Graph stand-in on http://127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, "{\"error\":\"method\"}");
		} else if (path.endsWith("/oauth2/v2.0/token")) {
			Map<String, String> form = new ConcurrentHashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			// Any username and password pass here, while Microsoft's token endpoint checks them
			// and rejects wrong ones.
			if (!"password".equals(form.get("grant_type")) || form.get("username") == null || form.get("password") == null) {
				reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			String token = UUID.randomUUID().toString();
			// Tokens stay valid for the life of the process and never expire, unlike Microsoft's
			// access tokens.
			tokens.add(token);
			reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
		} else if (!authorized(exchange)) {
			reply(exchange, 401, "{\"error\":\"InvalidAuthenticationToken\"}");
		} else if (path.endsWith("/chats")) {
			List<String> users = values(body, "user@odata.bind");
			String chatId = "chat-" + UUID.randomUUID();
			chatRecipients.put(chatId, users.isEmpty() ? "" : users.get(users.size() - 1));
			reply(exchange, 201, "{\"id\":\"" + chatId + "\"}");
		} else if (path.matches(".*/chats/[^/]+/messages")) {
			String chatId = path.replaceAll(".*/chats/([^/]+)/messages", "$1");
			String recipient = chatRecipients.get(chatId);
			if (recipient == null) {
				reply(exchange, 404, "{\"error\":\"chat not found\"}");
				return;
			}
			List<String> content = values(body, "content");
			String text = content.isEmpty() ? "" : content.get(0);
			synchronized (messages) {
				messages.add(recipient + ": " + text);
			}
			System.out.println("message to " + recipient + ": " + text);
			reply(exchange, 201, "{\"id\":\"" + UUID.randomUUID() + "\"}");
		} else {
			reply(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	private static boolean authorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7));
	}

	// string values of a JSON field, wherever it stands
	private static List<String> values(String json, String field) {
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		while (m.find()) {
			found.add(m.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
		}
		return found;
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
