/*
 * Stand-in for the catalog web API (its server can't be had here): a small working replacement on
 * this machine, at the address of the catalog.api.url setting. It serves the catalog in
 * stubs/catalog.json and the settings in stubs/config.json:
 *   GET  initial-request       {"config": ..., "paginated_response": page 1}
 *   GET  addons?page=N&query=Q one page, filtered by Q in title or description
 *   POST inform                records and prints each report (message, params[], X- headers)
 *   GET  files/ID              302 to download/ID
 *   GET  download/ID           the addon's zip archive, with a Content-Disposition file name
 *   GET  images/NAME.png       a placeholder image in the color the catalog gives
 */
package com.belvarel.maps.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CatalogServer {
    public static final int PER_PAGE = 10;

    /** One report received at inform. */
    public static class Report {
        public String message;
        public List<String> params = new ArrayList<>();
        public Map<String, String> headers = new TreeMap<>();

        @Override
        public String toString() {
            return "inform: " + message + " " + params + " " + headers;
        }
    }

    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    /** Each request's path and query, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer server;

    private final String base;
    private final JsonArray catalog;
    private final JsonObject config;

    private CatalogServer(String base) throws IOException {
        this.base = base;
        catalog = read("stubs/catalog.json").getAsJsonArray();
        config = read("stubs/config.json").getAsJsonObject();
    }

    private static JsonElement read(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    /** Starts the server at the catalog.api.url setting, unless it runs already. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        String base = System.getProperty("catalog.api.url", "http://127.0.0.1:8090/api/v1/");
        URI uri = URI.create(base);
        final CatalogServer catalogServer = new CatalogServer(base);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            try {
                catalogServer.handle(exchange, exchange.getRequestURI().getPath().substring(uri.getPath().length()));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        if (path.equals("initial-request")) {
            JsonObject body = new JsonObject();
            body.add("config", config);
            body.add("paginated_response", page(1, null));
            sendJson(exchange, body);
        } else if (path.equals("addons")) {
            sendJson(exchange, page(Integer.parseInt(first(query, "page", "1")), first(query, "query", null)));
        } else if (path.equals("inform") && exchange.getRequestMethod().equals("POST")) {
            Map<String, List<String>> form = parse(new String(readAll(exchange), StandardCharsets.UTF_8));
            Report report = new Report();
            report.message = first(form, "message", null);
            if (form.containsKey("params[]")) report.params.addAll(form.get("params[]"));
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (header.getKey().toUpperCase(Locale.ROOT).startsWith("X-")) {
                    report.headers.put(header.getKey().toUpperCase(Locale.ROOT), header.getValue().get(0));
                }
            }
            reports.add(report);
            System.out.println(report);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("files/")) {
            exchange.getResponseHeaders().set("Location", "../download/" + path.substring("files/".length()));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("download/") && addonOfFile(path.substring("download/".length())) != null) {
            JsonObject addon = addonOfFile(path.substring("download/".length()));
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + slug(addon) + ".zip\"");
            send(exchange, 200, "application/zip", archive(addon));
        } else if (path.startsWith("images/") && path.endsWith(".png") && image(path.substring(7, path.length() - 4)) != null) {
            BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = picture.getGraphics();
            graphics.setColor(Color.decode(image(path.substring(7, path.length() - 4)).get("color").getAsString()));
            graphics.fillRect(0, 0, 320, 180);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of the catalog as the app reads it, filtered by query when one is given. */
    private JsonObject page(int page, String query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalog) {
            JsonObject addon = element.getAsJsonObject();
            String text = (addon.get("title").getAsString() + " " + addon.get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (query == null || text.contains(query.toLowerCase(Locale.ROOT))) found.add(addon);
        }
        int from = Math.min((page - 1) * PER_PAGE, found.size());
        int to = Math.min(page * PER_PAGE, found.size());
        JsonArray data = new JsonArray();
        for (JsonObject addon : found.subList(from, to)) data.add(shown(addon));
        JsonObject response = new JsonObject();
        response.addProperty("next_page_url", to < found.size() ? base + "addons?page=" + (page + 1) : null);
        response.add("data", data);
        response.addProperty("total", found.size());
        response.addProperty("per_page", PER_PAGE);
        response.addProperty("current_page", page);
        response.addProperty("to", to > from ? to : null);
        return response;
    }

    private JsonObject shown(JsonObject addon) {
        JsonObject shown = new JsonObject();
        for (String key : new String[] {"id", "type", "title", "description"}) shown.add(key, addon.get(key));
        JsonArray files = new JsonArray();
        for (JsonElement id : addon.getAsJsonArray("files")) {
            JsonObject file = new JsonObject();
            file.add("id", id);
            file.addProperty("url", base + "files/" + id.getAsInt());
            files.add(file);
        }
        shown.add("files", files);
        JsonArray images = new JsonArray();
        for (JsonElement element : addon.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.addProperty("type", "image");
            image.addProperty("url", base + "images/" + element.getAsJsonObject().get("name").getAsString() + ".png");
            images.add(image);
        }
        shown.add("images", images);
        return shown;
    }

    private JsonObject addonOfFile(String fileId) {
        for (JsonElement element : catalog) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("files")) {
                if (id.getAsString().equals(fileId)) return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject image(String name) {
        for (JsonElement element : catalog) {
            for (JsonElement image : element.getAsJsonObject().getAsJsonArray("images")) {
                if (image.getAsJsonObject().get("name").getAsString().equals(name)) return image.getAsJsonObject();
            }
        }
        return null;
    }

    static String slug(JsonObject addon) {
        return addon.get("title").getAsString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    /** The addon's archive: one folder of its own, holding a world's name for a map, a script for a mod. */
    private static byte[] archive(JsonObject addon) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String folder = slug(addon) + "/";
            zip.putNextEntry(new ZipEntry(folder));
            boolean map = addon.get("type").getAsString().equals("map");
            zip.putNextEntry(new ZipEntry(folder + (map ? "levelname.txt" : slug(addon) + ".js")));
            String title = addon.get("title").getAsString();
            zip.write((map ? title : "// " + title + "\n" + addon.get("description").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> values = new TreeMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            try {
                values.computeIfAbsent(URLDecoder.decode(parts[0], "UTF-8"), key -> new ArrayList<>())
                        .add(parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static String first(Map<String, List<String>> values, String key, String fallback) {
        return values.containsKey(key) ? values.get(key).get(0) : fallback;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = exchange.getRequestBody().read(buffer)) != -1; ) bytes.write(buffer, 0, count);
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
