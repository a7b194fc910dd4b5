// Stand-in for the article feed server: serves stubs/data/feed.json and the files it links to on 127.0.0.1.
package articles.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {

	private final File mDataDir;
	private final HttpServer mServer;

	public FeedServer(File dataDir, int port) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/feed", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				send(ex, "application/json; charset=utf-8",
						feed(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
			}
		});
		mServer.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String name = new File(ex.getRequestURI().getPath()).getName();
				File f = new File(mDataDir, name);
				if (!f.isFile()) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				String type = name.endsWith(".png") ? "image/png"
						: name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
				send(ex, type, Files.readAllBytes(f.toPath()));
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getFeedUrl() {
		return getBaseUrl() + "/feed?s=englishnewss";
	}

	private String feed(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : Integer.MAX_VALUE;
		String maxId = params.get("maxId");

		String text = new String(Files.readAllBytes(new File(mDataDir, "feed.json").toPath()), StandardCharsets.UTF_8);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			if (maxId == null || item.get("messageId").getAsInt() <= Integer.parseInt(maxId)) {
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("messageId").getAsInt() - a.get("messageId").getAsInt();
			}
		});

		JsonArray out = new JsonArray();
		for (JsonObject item : items.subList(0, Math.min(limit, items.size()))) {
			JsonObject data = item.getAsJsonObject("data");
			if (data.has("url")) {
				data.addProperty("url", absolute(data.get("url").getAsString()));
			}
			JsonObject image = data.getAsJsonObject("image");
			if (image != null && image.has("_url")) {
				image.addProperty("_url", absolute(image.get("_url").getAsString()));
			}
			out.add(item);
		}
		return out.toString();
	}

	private String absolute(String url) {
		return url.startsWith("/") ? getBaseUrl() + url : url;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		FeedServer server = new FeedServer(new File(args.length > 0 ? args[0] : "stubs/data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		server.start();
		System.out.println(server.getFeedUrl());
	}
}
