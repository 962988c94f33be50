// Stand-in for an Odoo 12 server, written for this project from the app's calls: a small HTTP server
// on 127.0.0.1 answering the JSON-RPC routes (version, database list, sign-in, dataset) and XML-RPC
// execute_kw from an in-memory store seeded from odooserver/demo-data.json.
package odooserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves one seeded database from memory, so records and sessions last only while the process
 * runs, whereas an Odoo server keeps records in PostgreSQL and sessions on disk.
 */
public final class StubOdooServer {

    private static final String SEED = "/odooserver/demo-data.json";

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** JSON-RPC sessions: session id to user id. */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    /** The user the in-process helpers act as: the seed's admin. */
    private final int adminUid;

    private StubOdooServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(StubOdooServer.class.getResourceAsStream(SEED), StandardCharsets.UTF_8)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> seed = (Map<String, Object>) toJava(JsonParser.parseReader(reader));
            @SuppressWarnings("unchecked")
            Map<String, List<Map<String, Object>>> records = (Map<String, List<Map<String, Object>>>) seed.get("records");
            store.load((String) seed.get("database"), records, (String) seed.get("date"));
        }
        List<Integer> admins = store.search("res.users", Collections.singletonList(Arrays.asList("login", "=", "admin")), 0, 1, null);
        adminUid = admins.isEmpty() ? store.model("res.users").records.firstKey() : admins.get(0);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-odoo-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubOdooServer start(int port) {
        try {
            return new StubOdooServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubOdooServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8069);
        Map<String, Object> admin = server.store.record("res.users", server.adminUid);
        System.out.println("Stand-in Odoo server listening on http://127.0.0.1:" + server.getPort());
        System.out.println("database: " + server.store.database + "  user: " + admin.get("login") + "  password: " + admin.get("password"));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- in-process access for tests

    /** Creates a record as the admin user would over RPC; x2many values take Odoo's commands. */
    public synchronized int create(String model, Map<String, Object> values) {
        environment(adminUid, null);
        return store.create(model, values);
    }

    /** The records matching an Odoo domain with all their fields, as search_read gives them (arrays as java.util.List). */
    public synchronized List<Map<String, Object>> searchRead(String model, List<Object> domain) {
        environment(adminUid, null);
        return store.read(model, store.search(model, domain, 0, 0, null), null);
    }

    public synchronized void write(String model, int id, Map<String, Object> values) {
        environment(adminUid, null);
        store.write(model, Collections.singletonList(id), values);
    }

    // ---------------------------------------------------------------- model calls

    private void environment(int uid, Object context) {
        store.uid = uid;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = context instanceof Map ? new HashMap<>((Map<String, Object>) context) : new HashMap<>();
        store.context = map;
    }

    private static Object argument(List<Object> args, Map<String, Object> kwargs, int index, String name) {
        return args.size() > index ? args.get(index) : kwargs.get(name);
    }

    private static int integer(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : null;
    }

    /** Runs a model method for a signed-in user, as Odoo's call_kw does for both protocols. */
    private synchronized Object execute(int uid, String model, String method, List<Object> args, Map<String, Object> kwargs) {
        Map<String, Object> keywords = new HashMap<>(kwargs);
        environment(uid, keywords.remove("context"));
        store.model(model);
        switch (method) {
            case "search_read": {
                List<?> domain = list(argument(args, keywords, 0, "domain"));
                Object order = argument(args, keywords, 4, "order");
                List<Integer> ids = store.search(model, domain, integer(argument(args, keywords, 2, "offset")),
                        integer(argument(args, keywords, 3, "limit")), order instanceof String ? (String) order : null);
                return store.read(model, ids, list(argument(args, keywords, 1, "fields")));
            }
            case "search_count":
                return store.search(model, list(argument(args, keywords, 0, "args")), 0, 0, null).size();
            case "read":
                return store.read(model, Store.ids(argument(args, keywords, 0, "ids")), list(argument(args, keywords, 1, "fields")));
            case "create": {
                Object values = argument(args, keywords, 0, "vals_list");
                if (values instanceof List) {
                    List<Integer> ids = new ArrayList<>();
                    for (Object item : (List<?>) values) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) item;
                        ids.add(store.create(model, map));
                    }
                    return ids;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) (values != null ? values : keywords.get("vals"));
                return store.create(model, map);
            }
            case "write": {
                @SuppressWarnings("unchecked")
                Map<String, Object> values = (Map<String, Object>) argument(args, keywords, 1, "vals");
                store.write(model, Store.ids(argument(args, keywords, 0, "ids")), values);
                return true;
            }
            case "unlink":
                store.unlink(model, Store.ids(argument(args, keywords, 0, "ids")));
                return true;
            default:
                return store.pointOfSale.call(model, method, args, keywords);
        }
    }

    private synchronized int checkXmlRpcUser(Object db, Object uid, Object password) {
        if (!store.database.equals(db)) {
            throw new Store.OdooError("psycopg2.OperationalError", 1, "FATAL:  database \"" + db + "\" does not exist");
        }
        Integer id = Store.id(uid);
        Map<String, Object> user = id == null ? null : store.model("res.users").records.get(id);
        // Passwords are compared as plain text with the seeded field, unlike Odoo 12, which stores
        // a password hash and checks the given password against it.
        if (user == null || !Boolean.TRUE.equals(user.get("active")) || !String.valueOf(password).equals(user.get("password"))) {
            throw new Store.OdooError("odoo.exceptions.AccessDenied", 3, "Access denied");
        }
        return id;
    }

    private synchronized Map<String, Object> authenticate(Map<String, Object> params) {
        environment(adminUid, null);
        List<Integer> users = store.database.equals(params.get("db"))
                ? store.search("res.users", Arrays.asList(Arrays.asList("login", "=", params.get("login")), Arrays.asList("active", "=", true)), 0, 1, null)
                : Collections.emptyList();
        if (users.isEmpty() || !String.valueOf(params.get("password")).equals(store.record("res.users", users.get(0)).get("password"))) {
            throw new Store.OdooError("odoo.exceptions.AccessDenied", 3, "Access denied");
        }
        Map<String, Object> user = store.read("res.users", users, null).get(0);
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sessionId = new StringBuilder();
        for (byte value : bytes) {
            sessionId.append(String.format("%02x", value));
        }
        sessions.put(sessionId.toString(), users.get(0));
        Map<String, Object> userContext = new LinkedHashMap<>();
        userContext.put("lang", user.get("lang"));
        userContext.put("tz", user.get("tz"));
        userContext.put("uid", users.get(0));
        // Only these keys are returned, a subset of the session information that Odoo 12 sends
        // back from authenticate.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", users.get(0));
        result.put("name", user.get("name"));
        result.put("username", user.get("login"));
        result.put("partner_id", Store.id(user.get("partner_id")));
        result.put("company_id", Store.id(user.get("company_id")));
        result.put("session_id", sessionId.toString());
        result.put("db", store.database);
        result.put("user_context", userContext);
        return result;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, count);
            }
            // Only the object endpoint is served here, so calls to /xmlrpc/2/common or
            // /xmlrpc/2/db get a 404, though Odoo answers them with methods such as login and
            // version.
            if (path.equals("/xmlrpc/2/object") || path.equals("/xmlrpc/object")) {
                send(exchange, "text/xml; charset=utf-8", xmlRpc(body.toByteArray()));
            } else if (path.startsWith("/web/")) {
                jsonRpc(exchange, path, body.toByteArray());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Store.OdooError odooError(Exception e) {
        if (e instanceof Store.OdooError) {
            return (Store.OdooError) e;
        }
        e.printStackTrace();
        // Any other exception becomes builtins.TypeError with the Java exception text, whereas
        // Odoo names the exception that was actually raised.
        return new Store.OdooError("builtins.TypeError", 1, String.valueOf(e));
    }

    private String xmlRpc(byte[] body) {
        try {
            List<Object> call = XmlRpc.parseCall(body);
            // Only execute_kw is accepted, while Odoo's object endpoint also takes execute with
            // positional arguments.
            if (!"execute_kw".equals(call.get(0))) {
                throw new Store.OdooError("builtins.NameError", 1, "Method not available " + call.get(0));
            }
            List<Object> params = call.subList(1, call.size());
            int uid = checkXmlRpcUser(params.get(0), params.get(1), params.get(2));
            @SuppressWarnings("unchecked")
            List<Object> args = params.size() > 5 && params.get(5) instanceof List ? (List<Object>) params.get(5) : new ArrayList<>();
            @SuppressWarnings("unchecked")
            Map<String, Object> kwargs = params.size() > 6 && params.get(6) instanceof Map ? (Map<String, Object>) params.get(6) : new HashMap<>();
            return XmlRpc.response(execute(uid, (String) params.get(3), (String) params.get(4), args, kwargs));
        } catch (Exception e) {
            Store.OdooError error = odooError(e);
            // Odoo sends the message for user errors and a traceback text for the others.
            String message = error.faultCode == 1 ? error.name.substring(error.name.lastIndexOf('.') + 1) + ": " + error.getMessage() : error.getMessage();
            return XmlRpc.fault(error.faultCode, message);
        }
    }

    private void jsonRpc(HttpExchange exchange, String path, byte[] body) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        try {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            response.add("id", request.get("id"));
            @SuppressWarnings("unchecked")
            Map<String, Object> params = request.get("params") instanceof JsonObject ? (Map<String, Object>) toJava(request.get("params")) : new HashMap<>();
            Object result;
            if (path.equals("/web/webclient/version_info")) {
                Map<String, Object> version = new LinkedHashMap<>();
                // The version is fixed at 12.0 final, whatever the client expects, where Odoo
                // reports the release it is running.
                version.put("server_version", "12.0");
                version.put("server_version_info", Arrays.asList(12, 0, 0, "final", 0, ""));
                version.put("server_serie", "12.0");
                version.put("protocol_version", 1);
                result = version;
            } else if (path.equals("/web/database/list")) {
                result = Collections.singletonList(store.database);
            } else if (path.equals("/web/session/authenticate")) {
                Map<String, Object> session = authenticate(params);
                exchange.getResponseHeaders().add("Set-Cookie", "session_id=" + session.get("session_id") + "; Path=/");
                result = session;
            } else if (path.equals("/web/dataset/search_read") || path.equals("/web/dataset/call_kw") || path.startsWith("/web/dataset/call_kw/")) {
                int uid = sessionUser(exchange);
                String model = (String) params.get("model");
                if (path.equals("/web/dataset/search_read")) {
                    Map<String, Object> kwargs = new HashMap<>();
                    kwargs.put("context", params.get("context"));
                    List<Object> args = Arrays.asList(params.get("domain"), params.get("fields"), params.get("offset"), params.get("limit"), params.get("sort"));
                    List<?> records = (List<?>) execute(uid, model, "search_read", args, kwargs);
                    int limit = integer(params.get("limit"));
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("length", limit > 0 && records.size() == limit
                            ? execute(uid, model, "search_count", Collections.singletonList(params.get("domain")), kwargs)
                            : records.size() + integer(params.get("offset")));
                    answer.put("records", records);
                    result = answer;
                } else {
                    @SuppressWarnings("unchecked")
                    List<Object> args = params.get("args") instanceof List ? (List<Object>) params.get("args") : new ArrayList<>();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> kwargs = params.get("kwargs") instanceof Map ? (Map<String, Object>) params.get("kwargs") : new HashMap<>();
                    result = execute(uid, model, (String) params.get("method"), args, kwargs);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            response.add("result", gson.toJsonTree(result));
        } catch (Exception e) {
            Store.OdooError error = odooError(e);
            boolean expired = error.name.equals("odoo.http.SessionExpiredException");
            JsonObject data = new JsonObject();
            data.addProperty("name", error.name);
            data.addProperty("message", error.getMessage());
            // The debug field is always empty here, whereas Odoo fills it with the traceback text.
            data.addProperty("debug", "");
            JsonObject failure = new JsonObject();
            failure.addProperty("code", expired ? 100 : 200);
            failure.addProperty("message", expired ? "Odoo Session Expired" : "Odoo Server Error");
            failure.add("data", data);
            response.add("error", failure);
        }
        send(exchange, "application/json", gson.toJson(response));
    }

    private int sessionUser(HttpExchange exchange) {
        String sessionId = exchange.getRequestHeaders().getFirst("X-Openerp-Session-Id");
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? Collections.<String>emptyList() : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session_id") && sessions.containsKey(pair[1])) {
                    sessionId = pair[1];
                }
            }
        }
        Integer uid = sessionId == null ? null : sessions.get(sessionId);
        if (uid == null) {
            throw new Store.OdooError("odoo.http.SessionExpiredException", 1, "Session expired");
        }
        return uid;
    }

    /** Gson's tree as plain Java values: whole numbers as Integer (or Long), others as Double. */
    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toJava(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.matches("-?\\d+")) {
                long number = Long.parseLong(text);
                return number == (int) number ? (Object) (int) number : (Object) number;
            }
            return Double.valueOf(text);
        }
        return primitive.getAsString();
    }
}
