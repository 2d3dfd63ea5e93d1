// Stand-in for the app's news API, which cannot be had here: a small HTTP server on 127.0.0.1 that
// answers every call the app makes (shared/JOBS.md, "API the code calls") from a JSON data file
// holding "papers", "categories" and "news" (each item with its paper's "pageId" and "categoryId").
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class NewsApiServer {
    /** News items a page of api/New holds. */
    public static final int PAGE_SIZE = 6;

    private final HttpServer server;
    private final JsonArray papers;
    private final JsonArray categories;
    /** Newest first. */
    private final List<JsonObject> news = new ArrayList<>();

    /** Starts serving the data file on 127.0.0.1:port (0 for a free port). */
    public NewsApiServer(Path dataFile, int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        papers = data.getAsJsonArray("papers");
        categories = data.getAsJsonArray("categories");
        for (JsonElement item : data.getAsJsonArray("news")) news.add(item.getAsJsonObject());
        news.sort(Comparator.comparingLong((JsonObject n) -> n.get("crawlerDateL").getAsLong()).reversed());

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending in "/", for ConstantHelper.host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("/api/New")) {
                json(exchange, listNews(query), base);
            } else if (path.startsWith("/api/New/")) {
                json(exchange, related(path.substring("/api/New/".length()), query), base);
            } else if (path.equals("/api/Category")) {
                json(exchange, listCategories(query), base);
            } else if (path.equals("/api/Page")) {
                json(exchange, answer(papers), base);
            } else if (path.startsWith("/Home/Detail/")) {
                detail(exchange, find(path.substring("/Home/Detail/".length())));
            } else if (path.startsWith("/Content/") && path.endsWith(".png")) {
                // Every picture is a generated square rather than the real image, so screens show
                // the layout but no photos.
                send(exchange, 200, "image/png", placeholder(path));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** api/New?pageId=&categoryId=&page=&key=: the news of a paper and category, one page. */
    private JsonObject listNews(Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        String key = fold(query.getOrDefault("key", ""));
        List<JsonObject> found = news.stream()
                .filter(matches("pageId", query.get("pageId")))
                .filter(matches("categoryId", query.get("categoryId")))
                .filter(n -> fold(n.get("title").getAsString()).contains(key))
                .skip((long) page * PAGE_SIZE)
                .limit(PAGE_SIZE)
                .collect(Collectors.toList());
        return answer(found);
    }

    /** api/New/{id}?size=: up to size other news of the item's category. */
    private JsonObject related(String id, Map<String, String> query) {
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        JsonObject item = find(id);
        if (item == null) return error();
        return answer(news.stream()
                .filter(n -> n != item)
                .filter(matches("categoryId", item.get("categoryId").getAsString()))
                .limit(size)
                .collect(Collectors.toList()));
    }

    /** api/Category[?pageId=&top=]: all categories, or those with news in the paper, at most top. */
    private JsonObject listCategories(Map<String, String> query) {
        String pageId = query.get("pageId");
        if (pageId == null || pageId.isEmpty()) return answer(categories);
        int top = Integer.parseInt(query.getOrDefault("top", String.valueOf(Integer.MAX_VALUE)));
        Set<String> used = news.stream().filter(matches("pageId", pageId))
                .map(n -> n.get("categoryId").getAsString()).collect(Collectors.toSet());
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement category : categories) {
            if (found.size() < top && used.contains(category.getAsJsonObject().get("_id").getAsString())) {
                found.add(category);
            }
        }
        return answer(found);
    }

    /** Home/Detail/{id}: the item as a page whose text size setFontSize(n) sets. */
    private void detail(HttpExchange exchange, JsonObject item) throws IOException {
        if (item == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<h1>Not found</h1>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<script>function setFontSize(n) { document.body.style.fontSize = n + 'px'; }</script>"
                + "</head><body style=\"font-size: 15px\"><h1>" + escape(item.get("title").getAsString()) + "</h1><p>"
                + escape(item.get("description").getAsString()) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject find(String id) {
        return news.stream().filter(n -> n.get("_id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** An empty value filters nothing. */
    private static Predicate<JsonObject> matches(String field, String value) {
        return n -> value == null || value.isEmpty() || value.equals(n.get(field).getAsString());
    }

    /** For case-insensitive search in Vietnamese: one Unicode form, lower case. */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }

    private static JsonObject answer(Iterable<? extends JsonElement> source) {
        JsonArray items = new JsonArray();
        for (JsonElement item : source) items.add(item.deepCopy());
        JsonObject result = new JsonObject();
        result.addProperty("_Error", false);
        result.add("source", items);
        return result;
    }

    private static JsonObject error() {
        JsonObject result = answer(new JsonArray());
        result.addProperty("_Error", true);
        return result;
    }

    /** Links in the data that are relative ("Content/...") are made absolute against this server. */
    private static void json(HttpExchange exchange, JsonObject body, String base) throws IOException {
        for (JsonElement item : body.getAsJsonArray("source")) {
            for (String link : new String[]{"imageLink", "icon"}) {
                JsonElement value = item.getAsJsonObject().get(link);
                if (value != null && !value.getAsString().contains("://")) {
                    item.getAsJsonObject().addProperty(link, base + value.getAsString());
                }
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid square whose colour follows the path, so that different images tell apart. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
