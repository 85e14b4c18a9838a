// Stand-in for the app's backend server (not available here): an HTTP server on 127.0.0.1 built on
// the JDK's HttpServer and Gson. It keeps its data in memory, seeded from the JSON files of seed/
// beside this file, and answers each endpoint by doing that endpoint's work. Answers use the app's envelope
// {"code", "message", "body"}: 1 success, 0 a refused request, 401 no valid login, 402 a refused
// change of state. Start it alone with the command in README.md; tests start it in-process.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String SEED = "stubs/server/backend/seed";

    /** A request as the handlers see it: path parameters, query and body fields in one map. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        public String token;
        public JsonObject user;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field from the path, the query or the body, in that order; null when absent. */
        public String get(String key) {
            if (params.containsKey(key)) return params.get(key);
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String require(String key) {
            String v = get(key);
            if (v == null || v.isEmpty()) throw new Fault(0, "缺少参数: " + key);
            return v;
        }

        public int intParam(String key, int dflt) {
            String v = get(key);
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        }
    }

    /** A refusal answered in the envelope with its code and message. */
    public static class Fault extends RuntimeException {
        public final int code;

        public Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** How an answer goes out: in the envelope, as the handler's own JSON, or as bytes (an image). */
    enum Kind { ENVELOPE, PLAIN, BYTES }

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Kind kind;
        final Handler handler;

        Route(String method, String path, boolean open, Kind kind, Handler handler) {
            this.method = method;
            this.open = open;
            this.kind = kind;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            pattern = Pattern.compile("/*" + sb);
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public BackendServer(Store store) {
        this.store = store;
        UserEndpoints.register(this);
        SalesEndpoints.register(this);
        ReturnsEndpoints.register(this);
        StoreEndpoints.register(this);
        CustomerEndpoints.register(this);
        StockEndpoints.register(this);
        HomeEndpoints.register(this);
        WorkbenchEndpoints.register(this);
        MoneyEndpoints.register(this);
        LocationEndpoints.register(this);
    }

    /** An endpoint that needs a logged-in user. */
    public void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, Kind.ENVELOPE, h));
    }

    /** An endpoint whose handler gives the whole JSON answer itself; needs a logged-in user. */
    public void plainAuth(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, Kind.PLAIN, h));
    }

    /** An endpoint open without login whose handler gives the whole JSON answer itself. */
    public void plain(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, Kind.PLAIN, h));
    }

    /** An endpoint open without login that answers with bytes (an image). */
    public void raw(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, Kind.BYTES, h));
    }

    /** An endpoint open without login (login itself, captcha, SMS codes). */
    public void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, Kind.ENVELOPE, h));
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(Store.load(Paths.get(SEED)));
        b.listen(port);
        return b;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Drops what was stored since the start and loads the seed again. */
    public void reset() throws IOException {
        store = Store.load(Paths.get(SEED));
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Request r = new Request(ex.getRequestMethod(), path);
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(raw, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/")) {
            Multipart.parse(type, raw, r);
        } else if (raw.length > 0) {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (e.isJsonObject()) r.body = e.getAsJsonObject();
            else r.body.add("list", e);
        }
        r.token = ex.getRequestHeaders().getFirst("Authorization");
        // The store screens send the store's code as a "deptCode" header; handlers read it as a field.
        String deptHeader = ex.getRequestHeaders().getFirst("deptCode");
        if (deptHeader != null) r.params.putIfAbsent("deptCode", deptHeader);
        Route route = null;
        Matcher m = null;
        for (Route candidate : routes) {
            Matcher cm = candidate.pattern.matcher(path);
            if (candidate.method.equals(r.method) && cm.matches()) {
                route = candidate;
                m = cm;
                break;
            }
        }
        if (route == null) {
            JsonObject missing = new JsonObject();
            missing.addProperty("message", "no such endpoint: " + r.method + " " + path);
            send(ex, 404, gson.toJson(missing));
            return;
        }
        for (int i = 0; i < route.names.size(); i++) r.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
        JsonObject answer = new JsonObject();
        try {
            r.user = store.userByToken(r.token);
            if (!route.open && r.user == null) throw new Fault(401, "登录已过期，请重新登录");
            Object body;
            synchronized (this) {
                body = route.handler.handle(r);
            }
            if (route.kind == Kind.BYTES) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, ((byte[]) body).length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write((byte[]) body);
                }
                return;
            }
            if (route.kind == Kind.PLAIN) {
                send(ex, 200, gson.toJson(body));
                return;
            }
            answer.addProperty("code", 1);
            answer.addProperty("message", "操作成功");
            answer.add("body", gson.toJsonTree(body));
        } catch (Fault f) {
            answer.addProperty("code", f.code);
            answer.addProperty("message", f.getMessage());
        } catch (Exception e) {
            JsonObject fault = new JsonObject();
            fault.addProperty("message", e.toString());
            send(ex, 500, gson.toJson(fault));
            return;
        }
        send(ex, 200, gson.toJson(answer));
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend stand-in listening on " + b.url());
    }
}
