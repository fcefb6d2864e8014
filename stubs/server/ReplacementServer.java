// Stands in for the app's own three servers (bike API, membership API, infrastructure API), which
// can't be had here: one in-memory HTTP server on the loopback address with the prefixes /bike/api,
// /membership and /infra. Replies use the envelope {success, statusCode, message, data}.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ReplacementServer {
    interface Handler { Object handle(Req r) throws Exception; }

    /** An API status: sent as {success:false, statusCode:code, message}. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** A reply that is not JSON (captcha image, stored file, web page). */
    static class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    /** A reply in the envelope with success=true but its own statusCode (callers that read it in onNext). */
    static class Status {
        final int code; final String message;
        Status(int code, String message) { this.code = code; this.message = message; }
    }

    static class Session {
        final String id; Long memberId; long expiresAt;
        Session(String id, Long memberId, long expiresAt) { this.id = id; this.memberId = memberId; this.expiresAt = expiresAt; }
    }

    /** SMS gateway stand-in: records each code it would send. */
    public static class Sms {
        final Map<String, List<String>> sent = new HashMap<>();
        synchronized void send(String mobile, String code) { sent.computeIfAbsent(mobile, k -> new ArrayList<>()).add(code); }
        public synchronized String lastCode(String mobile) {
            List<String> l = sent.get(mobile);
            return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
        }
    }

    static final Gson GSON = new GsonBuilder().create();
    static final long SESSION_TTL = 24 * 3600 * 1000L;

    private HttpServer http;
    private int port;
    long clockOffset;
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    Sms sms;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Member> members = new LinkedHashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    long nextId = 1000;
    Membership membership;
    BikeApi bike;
    private static ReplacementServer shared;

    public ReplacementServer() { reset(); }

    /** One server per JVM (class loader), started on first use, with the app's base URLs pointed at it. */
    public static synchronized ReplacementServer shared() throws Exception {
        if (shared == null) {
            shared = new ReplacementServer();
            useForApp(shared.start());
        }
        return shared;
    }

    /** Drops all state and puts the seed data back (the port stays). */
    public synchronized void reset() {
        routes.clear(); prefixRoutes.clear(); sessions.clear(); members.clear(); files.clear(); log.clear();
        clockOffset = 0;
        sms = new Sms();
        membership = new Membership(this);
        bike = new BikeApi(this);
        membership.routes();
        bike.routes();
        bike.seed();
    }

    /** Starts on an ephemeral loopback port and returns it. */
    public synchronized int start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "replacement-server"); t.setDaemon(true); return t; }));
        http.start();
        port = http.getAddress().getPort();
        return port;
    }

    public synchronized void stop() { if (http != null) http.stop(0); http = null; }

    public int port() { return port; }

    /** Points the app's three base URLs here (loopback); must run before ApiClient and SDKApiClient load. */
    public static void useForApp(int port) {
        String base = "http://" + loopback() + ":" + port;
        System.setProperty("bike.api.url", base + "/bike/api");
        System.setProperty("membership.api.url", base + "/membership");
        System.setProperty("infrastructure.api.url", base + "/infra");
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = new ReplacementServer();
        int port = s.start();
        useForApp(port);
        System.out.println("Replacement server on " + s.baseUrl() + " (/bike/api, /membership, /infra)");
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- test hooks ----------------------------------------------------------------------------

    public Sms sms() { return sms; }

    /** The answer of the last image captcha served for this mobile. */
    public synchronized String captcha(String mobile) { return membership.captchaFor(mobile); }

    /** Every request seen, as "METHOD /path?query". */
    public List<String> log() { return log; }

    /** Moves the server clock forward (ride time, reservations, session expiry). */
    public synchronized void advanceClock(long seconds) { clockOffset += seconds * 1000; }

    /** Expires a session (by id, or every session of a member's mobile), so its next use answers 402. */
    public synchronized void expireSession(String sessionIdOrMobile) {
        Member m = member(sessionIdOrMobile);
        for (Session s : sessions.values()) if (s.id.equals(sessionIdOrMobile) || (m != null && s.memberId != null && s.memberId == m.id)) s.expiresAt = 0;
    }

    /** The member signs in on another device: the app's session ends (401, forced sign-out). Returns the new session id. */
    public synchronized String signInElsewhere(String mobile) { return membership.signInAs(member(mobile)); }

    /** Stores a file (ad image, icon, ...) and returns the url the server serves it at. */
    public synchronized String putFile(String name, String contentType, byte[] bytes) { return storeFile(name, contentType, bytes); }

    /** Registers a member directly; returns its id. */
    public synchronized long addMember(String mobile, String password) { return membership.newMember(mobile, password).id; }

    public synchronized Member member(String mobile) { return membership.byMobile(mobile); }

    /** Marks a deposit, bill or other payment paid and applies it. */
    public synchronized void markPaid(String paymentId) { bike.markPaid(paymentId); }

    /** Id of the latest payment created (deposit or bill). */
    public synchronized String lastPaymentId() { return bike.lastPaymentId; }

    public BikeApi bikes() { return bike; }

    public Membership members() { return membership; }

    // ---- plumbing -------------------------------------------------------------------------------

    void on(String methods, String path, Handler h) {
        for (String m : methods.split(" ")) {
            if (path.endsWith("*")) prefixRoutes.put(m + " " + path.substring(0, path.length() - 1).toLowerCase(), h);
            else routes.put(m + " " + path.toLowerCase(), h);
        }
    }

    long now() { return System.currentTimeMillis() + clockOffset; }

    synchronized String newId() { return String.valueOf(++nextId); }

    public String baseUrl() { return "http://" + loopback() + ":" + port; }

    static String loopback() {
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        return ip.contains(":") ? "[" + ip + "]" : ip;
    }

    String storeFile(String name, String type, byte[] bytes) {
        String key = newId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, new Object[]{type, bytes});
        return baseUrl() + "/infra/files/" + key;
    }

    static String iso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(millis));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> page(List<?> all, int skip, int take) {
        int from = Math.min(Math.max(skip, 0), all.size());
        return m("count", all.size(), "items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + take))));
    }

    static double num(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString()); }

    /** Distance in metres between two points. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    /** Point in polygon of [lat, lon] pairs. */
    static boolean inside(double lat, double lon, double[][] poly) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            if ((poly[i][1] > lon) != (poly[j][1] > lon)
                    && lat < (poly[j][0] - poly[i][0]) * (lon - poly[i][1]) / (poly[j][1] - poly[i][1]) + poly[i][0]) in = !in;
        }
        return in;
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            log.add(r.method + " " + ex.getRequestURI());
            Object out;
            int http = 200;
            synchronized (this) {
                Handler h = routes.get(r.method + " " + r.path.toLowerCase());
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (h == null && (r.method + " " + r.path.toLowerCase()).startsWith(e.getKey())) h = e.getValue();
                }
                try {
                    if (h == null) {
                        System.err.println("replacement server: no route for " + r.method + " " + r.path);
                        throw new ApiError(404, "No such endpoint: " + r.method + " " + r.path);
                    }
                    Object data = h.handle(r);
                    if (data instanceof Raw) out = data;
                    else if (data instanceof Status) out = m("success", true, "statusCode", ((Status) data).code, "message", ((Status) data).message);
                    else out = m("success", true, "statusCode", 200, "message", "OK", "data", data);
                } catch (ApiError e) {
                    if (e.code == 404) http = 404; // an unknown route or a missing file
                    out = m("success", false, "statusCode", e.code, "message", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    out = m("success", false, "statusCode", 500, "message", String.valueOf(e));
                }
            }
            byte[] bytes;
            String type;
            if (out instanceof Raw) { bytes = ((Raw) out).bytes; type = ((Raw) out).type; }
            else { bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8); type = "application/json; charset=utf-8"; }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(http, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** One request: method, path below the host, query (names case-insensitive), body. */
    class Req {
        final String method, path, contentType;
        final Map<String, List<String>> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final byte[] body;
        final HttpExchange ex;
        private JsonElement json;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    String k = dec(i < 0 ? pair : pair.substring(0, i)).replace("?", ""), v = i < 0 ? "" : dec(pair.substring(i + 1));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            }
            body = bos.toByteArray();
        }

        private String dec(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }

        String q(String name) {
            List<String> l = query.get(name);
            String v = l == null || l.isEmpty() ? null : l.get(0);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        List<String> qs(String name) { return query.getOrDefault(name, Collections.emptyList()); }

        double qd(String name, double def) { try { return Double.parseDouble(q(name)); } catch (Exception e) { return def; } }

        long ql(String name, long def) { try { return (long) Double.parseDouble(q(name)); } catch (Exception e) { return def; } }

        JsonElement json() {
            if (json == null) {
                try { json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)); } catch (Exception e) { json = null; }
                if (json == null || json.isJsonNull()) json = new JsonObject();
            }
            return json;
        }

        JsonObject obj() { return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject(); }

        /** First named field found in the body (searched through nested objects) or the query. */
        String s(String... names) {
            for (String n : names) {
                String v = find(json(), n);
                if (v == null) v = q(n);
                if (v != null) return v;
            }
            return null;
        }

        double d(double def, String... names) { try { return Double.parseDouble(s(names)); } catch (Exception e) { return def; } }

        long l(long def, String... names) { try { return (long) Double.parseDouble(s(names)); } catch (Exception e) { return def; } }

        boolean b(String... names) { return "true".equalsIgnoreCase(s(names)); }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            JsonElement e = obj().get(name);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            return out;
        }

        String sessionId() {
            String sid = ex.getRequestHeaders().getFirst("sessionId");
            if (sid == null || sid.isEmpty()) sid = q("sessionId");
            return sid == null || sid.isEmpty() ? null : sid;
        }

        /** The signed-in member: 401 without or with an unknown session, 402 expired, 403 anonymous. */
        Member member() {
            String sid = sessionId();
            if (sid == null) throw new ApiError(401, "Session missing");
            Session s = sessions.get(sid);
            if (s == null) throw new ApiError(401, "Session is no longer valid");
            if (s.expiresAt < now()) throw new ApiError(402, "Session expired");
            if (s.memberId == null) throw new ApiError(403, "Please sign in first");
            return members.get(s.memberId);
        }

        /** The member when a valid signed-in session is given, else null. */
        Member memberOrNull() {
            Session s = sessionId() == null ? null : sessions.get(sessionId());
            return s == null || s.memberId == null || s.expiresAt < now() ? null : members.get(s.memberId);
        }
    }

    static String find(JsonElement e, String name) {
        if (e == null || !e.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (en.getKey().equalsIgnoreCase(name) && v.isJsonPrimitive()) return v.getAsString();
        }
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String v = find(en.getValue(), name);
            if (v != null) return v;
        }
        return null;
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }
}
