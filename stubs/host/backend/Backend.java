// Stand-in backend for tests and local runs (the real config API and Parse server are not
// reachable here). Serves on 127.0.0.1, from data.json beside this file:
// - the config API ServerFetcher.fetchServerInfo calls: GET {K or U path}{separator}{device id},
//   answered from the caller's address (looked up in config.addresses) and the device id, which
//   gets a user id on first sight;
// - the part of the Parse REST API ParseQueries uses: POST {parse path}classes/{Class} with the
//   SDK's "where" ($gt, $gte, $lt, $lte, $ne, $in, $or, equality), checked against the keys.
// Writes the settings file the JpegBridge stand-in reads (the "bridge" values with its port).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Backend {
    public static final String DATA = "stubs/host/backend/data.json";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Integer> users = new HashMap<>();

    private Backend(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1:port (0 takes a free port) with the data file's contents. */
    public static Backend start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        text = text.replace("{port}", String.valueOf(server.getAddress().getPort()));
        Backend backend = new Backend(server, JsonParser.parseString(text).getAsJsonObject());
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Writes the bridge values, now holding this backend's port, as a properties file. */
    public void writeSettings(File file) throws IOException {
        Properties settings = new Properties();
        for (Map.Entry<String, JsonElement> e : bridge().entrySet()) {
            settings.setProperty(e.getKey(), e.getValue().getAsString());
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, "JpegBridge stand-in settings, written by backend.Backend");
        }
    }

    private JsonObject bridge() {
        return data.getAsJsonObject("bridge");
    }

    private String pathOf(String key) {
        return URI.create(bridge().get(key).getAsString()).getPath();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            String parse = URI.create(String.format(bridge().get("Pc").getAsString(),
                    bridge().get("Pu.0").getAsString())).getPath() + "classes/";
            // Queries arrive here only as POST. The body's limit, skip, order and keys are ignored
            // and every matching row is returned, whereas Parse's server applies them and caps
            // results at 100 by default.
            if (path.startsWith(parse) && exchange.getRequestMethod().equals("POST")) {
                find(exchange, path.substring(parse.length()));
            } else if (path.startsWith(pathOf("K")) && exchange.getRequestMethod().equals("GET")) {
                login(exchange, path.substring(pathOf("K").length()));
            } else if (path.startsWith(pathOf("U")) && exchange.getRequestMethod().equals("GET")) {
                login(exchange, path.substring(pathOf("U").length()));
            } else {
                reply(exchange, 404, error(119, "not found: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(107, "bad request: " + e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, String rest) throws IOException {
        JsonObject config = data.getAsJsonObject("config");
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject known = config.getAsJsonObject("addresses").getAsJsonObject(address);
        String separator = config.get("separator").getAsString();
        if (known == null || !rest.startsWith(separator)) {
            reply(exchange, 404, error(101, "unknown caller " + address));
            return;
        }
        String device = rest.substring(separator.length());
        Integer userId = users.get(device);
        if (userId == null) {
            userId = config.get("firstUserId").getAsInt() + users.size();
            users.put(device, userId);
        }
        JsonObject answer = known.deepCopy();
        answer.addProperty("address", address);
        answer.addProperty("userId", String.valueOf(userId));
        answer.addProperty("deviceId", device);
        JsonArray fields = config.getAsJsonArray("fields");
        JsonArray names = config.getAsJsonArray("answer");
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.size(); i++) {
            body.add(fields.get(i).getAsString(), answer.get(names.get(i).getAsString()));
        }
        reply(exchange, 200, body);
    }

    private void find(HttpExchange exchange, String className) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("X-Parse-Application-Id");
        String clientKey = exchange.getRequestHeaders().getFirst("X-Parse-Client-Key");
        if (!bridge().get("Pa").getAsString().equals(appId)
                || !bridge().get("Pb").getAsString().equals(clientKey)) {
            reply(exchange, 403, error(0, "unauthorized"));
            return;
        }
        JsonObject body = JsonParser.parseString(new String(
                exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement where = body.get("where");
        JsonObject query = where == null ? new JsonObject()
                : where.isJsonObject() ? where.getAsJsonObject()
                : JsonParser.parseString(where.getAsString()).getAsJsonObject();
        JsonArray results = new JsonArray();
        // Rows come back exactly as stored, with no objectId, createdAt or updatedAt unless
        // data.json holds them, where Parse's server always includes them.
        JsonArray rows = data.getAsJsonObject("classes").getAsJsonArray(className);
        if (rows != null) {
            for (JsonElement row : rows) {
                if (matches(row.getAsJsonObject(), query)) results.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        reply(exchange, 200, answer);
    }

    private static boolean matches(JsonObject row, JsonObject query) {
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            if (e.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement branch : e.getValue().getAsJsonArray()) {
                    any |= matches(row, branch.getAsJsonObject());
                }
                if (!any) return false;
            } else if (!test(row.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(JsonElement value, JsonElement condition) {
        // Equality is plain JSON equality, with numbers compared by value; Parse's server also
        // matches an array field that contains the value.
        if (!condition.isJsonObject()) return same(value, condition);
        for (Map.Entry<String, JsonElement> c : condition.getAsJsonObject().entrySet()) {
            JsonElement arg = c.getValue();
            boolean ok;
            // Range operators compare numbers only, so a date or string field never matches here,
            // while Parse's server also orders dates and strings.
            if (c.getKey().matches("\\$[gl]te?") && !isNumber(value)) return false;
            switch (c.getKey()) {
                case "$gt": ok = compare(value, arg) > 0; break;
                case "$gte": ok = compare(value, arg) >= 0; break;
                case "$lt": ok = compare(value, arg) < 0; break;
                case "$lte": ok = compare(value, arg) <= 0; break;
                case "$ne": ok = !same(value, arg); break;
                case "$in":
                    ok = false;
                    for (JsonElement item : arg.getAsJsonArray()) ok |= same(value, item);
                    break;
                // Other operators, such as $exists, $nin or $regex, fail the whole request with
                // 400 here, whereas Parse's server supports them.
                default: throw new IllegalArgumentException("operator " + c.getKey());
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean isNumber(JsonElement value) {
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
    }

    /** Numbers compare by value; a missing or non-numeric field matches no comparison. */
    private static int compare(JsonElement value, JsonElement arg) {
        return Double.compare(value.getAsDouble(), arg.getAsDouble());
    }

    private static boolean same(JsonElement value, JsonElement arg) {
        if (value == null) return arg == null || arg.isJsonNull();
        if (isNumber(value) && isNumber(arg)) {
            return value.getAsDouble() == arg.getAsDouble();
        }
        return value.equals(arg);
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port [data file [settings file]]]; defaults 8080, DATA, target/bridge.properties. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port, new File(args.length > 1 ? args[1] : DATA));
        File settings = new File(args.length > 2 ? args[2] : "target/bridge.properties");
        backend.writeSettings(settings);
        System.out.println("backend on http://127.0.0.1:" + backend.getPort() + "/, settings in "
                + settings.getAbsolutePath());
    }
}
