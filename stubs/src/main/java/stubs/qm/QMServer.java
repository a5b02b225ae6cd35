// Stands in for the remote query-manager service that QMClient (006_client) calls, and for the security manager's
// token refresh: an HTTP server on 127.0.0.1 that keeps sessions, events, filter values and completion history in
// memory and answers from them. Requests need "Authorization: Bearer <token>" with a token it issued and that has
// not expired (else 401); POST /sm/refresh trades a token it issued (expired or not) for a new one. When started
// with a certificate, requests must also carry it, Base64-encoded, in X-DC-Certificate (else 403).
// Run: QMServer [port [certificate]]; it prints its URL and a first token.
package stubs.qm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QMServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String certificate;
    private final long tokenLifetimeMillis;
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    // guarded by this
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Set<String> closedSessions = new HashSet<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> filterValues = new ArrayList<>();
    private final Map<String, List<JsonObject>> completionHistory = new HashMap<>();

    public QMServer(int port, String certificate, long tokenLifetimeMillis) throws IOException {
        this.certificate = certificate;
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        QMServer server = new QMServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null, 3_600_000);
        server.start();
        System.out.println("QM service replacement at " + server.getUrl());
        System.out.println("token: " + server.issueToken());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokenExpiry.put(token, System.currentTimeMillis() + tokenLifetimeMillis);
        return token;
    }

    public void expireToken(String token) {
        tokenExpiry.computeIfPresent(token, (t, expiry) -> 0L);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Long expiry = token == null ? null : tokenExpiry.get(token);
            if (path.equals("/sm/refresh") && "POST".equals(exchange.getRequestMethod())) {
                if (expiry == null || tokenExpiry.remove(token) == null) {
                    reply(exchange, 401, "Unknown token");
                } else {
                    reply(exchange, 200, GSON.toJson(issueToken()));
                }
                return;
            }
            if (expiry == null || expiry < System.currentTimeMillis()) {
                reply(exchange, 401, expiry == null ? "Missing or unknown token" : "Token expired");
                return;
            }
            String sentCertificate = exchange.getRequestHeaders().getFirst("X-DC-Certificate");
            if (certificate != null && (sentCertificate == null
                || !certificate.equals(new String(Base64.getDecoder().decode(sentCertificate), StandardCharsets.UTF_8)))) {
                reply(exchange, 403, "Untrusted service");
                return;
            }
            String[] segments = path.split("/");
            if (segments.length < 3 || !segments[1].equals("queries")) {
                reply(exchange, 404, "No such endpoint: " + path);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            Object answer;
            synchronized (this) {
                answer = answer(exchange.getRequestMethod() + " " + segments[2], segments, params, body);
            }
            if (answer == null) {
                reply(exchange, 204, null);
            } else {
                reply(exchange, 200, GSON.toJson(answer));
            }
        } catch (RequestException e) {
            reply(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            reply(exchange, 400, "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private Object answer(String call, String[] segments, Map<String, String> params, String body) throws RequestException {
        switch (call) {
            case "POST openSession": {
                String id = UUID.randomUUID().toString();
                sessions.put(id, JsonParser.parseString(body).getAsJsonObject());
                return id;
            }
            case "GET closeSession":
                if (segments.length < 4) {
                    throw new RequestException(400, "No session id");
                }
                userOf(segments[3]);
                closedSessions.add(segments[3]);
                return null;
            case "POST saveEvent":
                for (JsonElement event : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject eventObject = event.getAsJsonObject();
                    String sessionId = eventObject.get("sessionId").getAsString();
                    userOf(sessionId);
                    if (closedSessions.contains(sessionId)) {
                        throw new RequestException(400, "Session is closed: " + sessionId);
                    }
                    eventObject.addProperty("id", events.size() + 1);
                    events.add(eventObject);
                }
                return null;
            case "POST getQueryCursor":
            case "POST getAdminQueryCursor":
            case "POST getSupervisorHistoryCursor":
                return cursor(JsonParser.parseString(body).getAsJsonObject(), !call.endsWith("getQueryCursor"));
            case "GET queryFilterHistory": {
                String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                return filterValues.stream().filter(v -> v.toLowerCase(Locale.ROOT).contains(query)).toList();
            }
            case "PUT queryFilterValue":
            case "DELETE queryFilterValue": {
                userOf(params.get("sessionId"));
                String value = JsonParser.parseString(body).getAsJsonObject().get("query").getAsString();
                filterValues.remove(value);
                if (call.startsWith("PUT")) {
                    filterValues.add(0, value);
                }
                return null;
            }
            case "POST saveSmartCompletionHistory": {
                userOf(params.get("sessionId"));
                JsonObject item = new JsonObject();
                item.addProperty("naturalText", params.get("natualText"));
                item.addProperty("sqlText", JsonParser.parseString(body).getAsString());
                completionHistory.computeIfAbsent(completionKey(params), k -> new ArrayList<>()).add(0, item);
                return null;
            }
            case "GET readSmartCompletionHistory": {
                userOf(params.get("sessionId"));
                List<JsonObject> items = completionHistory.getOrDefault(completionKey(params), List.of());
                return items.subList(0, Math.min(items.size(), Integer.parseInt(params.get("maxCount"))));
            }
            case "GET ping":
                return Instant.now().toString();
            case "GET databaseInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("databaseProductName", "in-memory QM store");
                info.addProperty("databaseProductVersion", sessions.size() + " sessions, " + events.size() + " events");
                info.addProperty("driverName", "Java");
                info.addProperty("driverVersion", Runtime.version().toString());
                return info;
            }
            default:
                throw new RequestException(404, "No such endpoint: " + call);
        }
    }

    private Map<String, Object> cursor(JsonObject filter, boolean allUsers) throws RequestException {
        Set<String> users = new HashSet<>();
        if (allUsers) {
            if (filter.has("users")) {
                filter.getAsJsonArray("users").forEach(u -> users.add(u.getAsString()));
            }
        } else {
            users.add(userOf(filter.get("sessionId").getAsString()));
        }
        String query = filter.has("queryFilter") && filter.getAsJsonObject("queryFilter").has("query")
            ? filter.getAsJsonObject("queryFilter").get("query").getAsString().toLowerCase(Locale.ROOT) : "";
        JsonArray found = new JsonArray();
        for (int i = events.size() - 1; i >= 0; i--) {
            JsonObject event = events.get(i);
            if ((users.isEmpty() || users.contains(userOf(event.get("sessionId").getAsString())))
                && (query.isEmpty() || containsQuery(event, query))) {
                found.add(event);
            }
        }
        int fetchSize = filter.has("fetchSize") ? filter.get("fetchSize").getAsInt() : 0;
        JsonArray page = new JsonArray();
        for (int i = 0; i < found.size() && (fetchSize <= 0 || i < fetchSize); i++) {
            page.add(found.get(i));
        }
        Map<String, Object> cursor = new LinkedHashMap<>();
        cursor.put("qmEvents", page);
        cursor.put("cursorSize", found.size());
        return cursor;
    }

    // True if some "queryString" member inside the event contains the (lower-case) text.
    private static boolean containsQuery(JsonElement element, String query) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                if (member.getKey().equals("queryString") && member.getValue().isJsonPrimitive()
                    ? member.getValue().getAsString().toLowerCase(Locale.ROOT).contains(query)
                    : containsQuery(member.getValue(), query)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String userOf(String sessionId) throws RequestException {
        JsonObject session = sessions.get(sessionId);
        if (session == null) {
            throw new RequestException(400, "Unknown session: " + sessionId);
        }
        return session.has("userName") ? session.get("userName").getAsString() : "";
    }

    private static String completionKey(Map<String, String> params) {
        return String.join("\n", params.get("dataSourceId"), params.get("logicalDataSourceName"),
            params.getOrDefault("currentCatalog", ""), params.getOrDefault("currentSchema", ""));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class RequestException extends Exception {
        final int status;

        RequestException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
