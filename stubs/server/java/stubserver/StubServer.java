package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (the server behind com.evterel.utils.URLTOServer, HEADER and ADMIN_HEADER),
 * which we don't have: a small HTTP server with an in-memory store and a seed file (seed.json) for what only
 * an operator creates. It answers each path as URLTOServer builds it with the JSON the app's callers parse.
 * Sessions by cookie; a call that needs a user and has none answers {"state":"noLogin"}.
 * Uploaded files are kept and served back under /tyjserver/upload/, seed pictures under /tyjserver/img/.
 * Each area registers its endpoints in its own class (Accounts, Home, ...).
 */
public final class StubServer {

	/** Answers one request with a JSON value (or a byte[] for a file). */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	static final String IMG = "/tyjserver/img/";
	static final String UPLOAD = "/tyjserver/upload/";

	final Store store = new Store();
	final JsonObject seed;
	private final Map<String, Handler> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private StubServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		Accounts.register(this);
		Home.register(this);
		ArtCircle.register(this);
		Discover.register(this);
		Works.register(this);
		Albums.register(this);
		Wallet.register(this);
		Me.register(this);
		Mall.register(this);
		MallBuy.register(this);
		MallOrders.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(executor);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(Integer.parseInt(args[0]));
		System.out.println("stub server on http://127.0.0.1:" + s.port());
	}

	/** An endpoint open to everyone. */
	void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** Whether an area already answers the path (for endpoints two areas' screens share). */
	boolean routed(String path) {
		return routes.containsKey(path);
	}

	/** An endpoint that needs a signed-in user: without a session it answers noLogin. */
	void userRoute(String path, Handler h) {
		routes.put(path, r -> r.user() == null ? state("noLogin") : h.handle(r));
	}

	static JsonObject state(String state) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		return o;
	}

	static JsonObject success(JsonElement data) {
		JsonObject o = state("success");
		o.add("data", data);
		return o;
	}

	/** The server's own address for a path from the seed or the store. */
	static String url(Request r, String path) {
		return path != null && path.startsWith("/") ? r.base + path : path;
	}

	private void exchange(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			synchronized (this) {
				Request r = new Request(ex, store);
				String path = ex.getRequestURI().getPath();
				Handler h = routes.get(path);
				Object answer;
				if (h != null) {
					answer = h.handle(r);
				} else if (path.startsWith(UPLOAD) && store.uploads.containsKey(path.substring(UPLOAD.length()))) {
					answer = store.uploads.get(path.substring(UPLOAD.length()));
				} else if (path.startsWith(IMG)) {
					answer = picture(path.substring(IMG.length()));
				} else {
					answer = null;
				}
				System.out.println(ex.getRequestMethod() + " " + path + " " + r.params);
				if (answer == null) {
					code = 404;
					body = new byte[0];
				} else if (answer instanceof byte[]) {
					body = (byte[]) answer;
					type = java.net.URLConnection.guessContentTypeFromName(path);
					if (type == null && path.endsWith(".jsp")) {
						type = "text/html;charset=UTF-8";
					}
				} else {
					body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = GSON.toJson(state("error")).getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A seed picture: one colour from its name. */
	private static byte[] picture(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(name.hashCode() | 0x404040).getRGB();
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
