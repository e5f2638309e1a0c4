package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One call of the app: its parameters (query, form post or multipart), uploaded files and session. */
final class Request {

	static final String COOKIE = "JSESSIONID";

	/** An uploaded file of a multipart post. */
	static final class Upload {
		final String field, fileName;
		final byte[] bytes;

		Upload(String field, String fileName, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	final Map<String, String> params = new LinkedHashMap<>();
	final List<Upload> files = new ArrayList<>();
	/** The server's own address as the caller reached it, e.g. http://127.0.0.1:8080 */
	final String base;
	private final HttpExchange ex;
	private final Store store;
	private String session;

	Request(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		base = "http://" + ex.getRequestHeaders().getFirst("Host");
		decode(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			decode(new String(body, StandardCharsets.UTF_8));
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";\\s*")) {
				if (c.startsWith(COOKIE + "=")) {
					session = c.substring(COOKIE.length() + 1);
				}
			}
		}
	}

	String param(String name) {
		return params.get(name);
	}

	/** A parameter that must be there and not blank; null otherwise. */
	String required(String name) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	/** The signed-in user of this call's session, or null. */
	Store.User user() {
		String id = session == null ? null : store.sessions.get(session);
		return id == null ? null : store.userById(id);
	}

	/** Opens a new session for the user and hands its cookie to the app. */
	void login(Store.User u) {
		logout();
		session = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(session, u.userId);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
	}

	void logout() {
		if (session != null) {
			store.sessions.remove(session);
		}
	}

	private void decode(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		// ISO-8859-1 maps each byte to one char, so indexes are byte offsets.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int at = all.indexOf(delim);
		while (at >= 0) {
			int start = at + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf("\r\n" + delim, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start + 2, next);
			int split = part.indexOf("\r\n\r\n");
			String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				files.add(new Upload(name, fileName, content));
			} else if (name != null) {
				params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}
}
