/*
 * Stand-in for the app's forum and map server. It answers the calls that the current
 * client makes: forum/api.php (api_init, contact, sign-up, log-in and
 * log-out, lost password, member, and api_m=map), forum/ajax.php (verifyusername, mapsugg), and
 * the files of an offline package (DES-encrypted spots archive, thumbs zip, map package) with
 * Range support. It checks each call's signature and computes every answer from its seed file
 * (stubs/stubserver/seed.json) and from its state, which it keeps in a JSON file.
 *
 * Start: java -cp <classes>:gson-2.10.1.jar stubserver.StubServer [port [stateFile]]
 * System properties: stub.port (18080), stub.state (target/stub-state.json),
 * stub.seed (stubs/stubserver/seed.json), stub.apikey (seed's api_key), stub.iscn, stub.quiet.
 * Tests: new StubServer(0, stateFile).start(), then port() and stop().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StubServer {

    static final int API_VERSION = 8;
    private static final Set<String> UNSIGNED = Set.of("api_sig", "api_s", "api_c", "api_v");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    final Store store;
    private final MapApi map;
    private final Packages packages;
    private final HttpServer http;
    private final ExecutorService workers;
    private final boolean quiet = Boolean.getBoolean("stub.quiet");

    public StubServer(int port, Path stateFile) throws IOException {
        this(port, stateFile, Paths.get(System.getProperty("stub.seed", "stubs/stubserver/seed.json")));
    }

    public StubServer(int port, Path stateFile, Path seedFile) throws IOException {
        store = new Store(seedFile, stateFile);
        packages = new Packages(store);
        map = new MapApi(store, packages);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
        Path state = Paths.get(args.length > 1 ? args[1] : System.getProperty("stub.state", "target/stub-state.json"));
        StubServer server = new StubServer(port, state).start();
        System.err.println("stubserver: listening on http://localhost:" + server.port() + ", state " + state.toAbsolutePath());
    }

    // ---- request and reply ----

    /** An error answer: a non-2xx status, which the client turns into null or no callback. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = Store.JSON.toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    /** A parsed request: query and form pairs in the order received, blanks kept. */
    static final class Req {
        final String method, path, base;
        final Headers headers;
        final List<String[]> query, form;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
            query = pairs(ex.getRequestURI().getRawQuery());
            String ct = headers.getFirst("Content-Type");
            form = body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))
                    ? pairs(new String(body, StandardCharsets.UTF_8)) : List.of();
        }

        static List<String[]> pairs(String raw) {
            List<String[]> out = new ArrayList<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String piece : raw.split("&")) {
                if (piece.isEmpty()) continue;
                int eq = piece.indexOf('=');
                String k = eq < 0 ? piece : piece.substring(0, eq), v = eq < 0 ? "" : piece.substring(eq + 1);
                try {
                    out.add(new String[] {URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "bad encoding in " + piece);
                }
            }
            return out;
        }

        private static String first(List<String[]> pairs, String key) {
            for (String[] p : pairs) if (p[0].equals(key)) return p[1];
            return null;
        }

        boolean has(String key) { return first(query, key) != null; }
        String q(String key) { return first(query, key); }
        String f(String key) { return first(form, key); }

        /** A query value, else a form value. */
        String p(String key) {
            String v = q(key);
            return v != null ? v : f(key);
        }

        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String[] p : query) if (p[0].equals(key)) out.add(p[1]);
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String target = ex.getRequestURI().getRawPath();
        try {
            Req req = new Req(ex, ex.getRequestBody().readAllBytes());
            synchronized (store) {
                reply = route(req);
            }
        } catch (Fail f) {
            reply = Reply.json(obj("error", f.getMessage()));
            reply.status = f.status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(obj("error", String.valueOf(e)));
            reply.status = 500;
        }
        if (!quiet) {
            String q = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + target + (q == null ? "" : "?" + q);
            System.err.println("stubserver: " + (line.length() > 200 ? line.substring(0, 200) + "..." : line) + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) {
        switch (r.path) {
            case "/forum/api.php": return Reply.json(api(r));
            case "/forum/ajax.php": return ajax(r);
            case "/places/details": return Reply.json(map.place(r.q("place_id")));
            default: return packages.serve(r);
        }
    }

    // ---- signing (as VbApiRequest.kt signs) ----

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The signed text of a query, rebuilt as the client builds it (keys sorted, key[] items indexed). */
    static String signatureBase(List<String[]> query) {
        TreeMap<String, List<String>> byKey = new TreeMap<>();
        for (String[] p : query)
            if (!UNSIGNED.contains(p[0])) byKey.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
        List<String> parts = new ArrayList<>();
        byKey.forEach((k, values) -> {
            if (k.endsWith("[]")) {
                for (int i = 0; i < values.size(); i++) parts.add(enc(k.replace("[]", "[" + i + "]")) + "=" + enc(values.get(i)));
            } else {
                parts.add(k + "=" + enc(values.get(0)));
            }
        });
        return String.join("&", parts);
    }

    /** The session of a correctly signed call by a known client with a live token, else null. */
    private Store.Session verify(Req r) {
        String sig = r.q("api_sig"), token = r.q("api_s"), clientId = r.q("api_c");
        if (sig == null || token == null || clientId == null) return null;
        Store.Client client = store.state.clients.get(clientId);
        Store.Session session = store.state.sessions.get(token);
        if (client == null || session == null || !clientId.equals(session.client)) return null;
        String expected = md5(signatureBase(r.query) + token + clientId + client.secret + store.apiKey());
        return expected.equals(sig) ? session : null;
    }

    // ---- forum/api.php ----

    private JsonElement api(Req r) {
        String m = r.q("api_m");
        if (m == null) throw new Fail(400, "api_m missing");
        if (m.equals("api_init") && !r.has("api_sig")) return register(r);
        Store.Session s = verify(r);
        if (m.equals("api_init")) return refresh(r, s);
        if (s == null) throw new Fail(403, "bad signature, client or token");
        Store.User u = s.user == null ? null : store.state.users.get(s.user);
        if (u != null) u.active = Store.now();
        switch (m) {
            case "sendmessage": return contactForm(u);
            case "sendmessage_docontactus": return contact(r, u);
            case "register": return obj("vbphrase", obj("forum_rules_description", store.seed.rules),
                    "response", obj("userid", "", "errormessage", "", "errorlist", new JsonArray()));
            case "register_addmember": return addMember(r);
            case "login_login": return login(r, s);
            case "login_logout": return logout(r);
            case "login_emailpassword": return lostPassword(r);
            case "member": return member(r, u);
            case "map": return map.handle(r, u);
            default: throw new Fail(404, "unknown api_m " + m);
        }
    }

    /** A new client with its secret and a guest token. */
    private JsonElement register(Req r) {
        Store.Client c = new Store.Client();
        c.id = String.valueOf(store.state.nextClient++);
        c.secret = Store.token();
        c.name = r.q("clientname");
        c.version = r.q("clientversion");
        c.platform = r.q("platformname");
        c.platformversion = r.q("platformversion");
        c.uniqueid = r.q("uniqueid");
        c.created = Store.now();
        store.state.clients.put(c.id, c);
        String token = newSession(c.id);
        store.save();
        return initResult(c, token, null);
    }

    /** The same token when client, token and signature hold; otherwise a blank token. */
    private JsonElement refresh(Req r, Store.Session s) {
        if (s == null) return obj("apiversion", API_VERSION, "apiaccesstoken", "", "show", obj("guest", true, "member", false));
        Store.Client c = store.state.clients.get(s.client);
        if (r.q("clientversion") != null && !r.q("clientversion").equals(c.version)) {
            c.version = r.q("clientversion");
            store.save();
        }
        String user = s.user != null && store.state.users.containsKey(s.user) ? s.user : null;
        return initResult(c, r.q("api_s"), user);
    }

    private JsonObject initResult(Store.Client c, String token, String user) {
        return obj("apiversion", API_VERSION, "apiclientid", c.id, "secret", c.secret, "apiaccesstoken", token,
                "show", obj("guest", user == null, "member", user != null));
    }

    private String newSession(String clientId) {
        Store.Session s = new Store.Session();
        s.client = clientId;
        s.created = Store.now();
        String token = Store.token();
        store.state.sessions.put(token, s);
        return token;
    }

    private JsonElement contactForm(Store.User u) {
        return obj("response", obj("name", u == null ? "" : u.name, "email", u == null ? "" : u.email,
                "errormessage", "", "errormessages", new JsonArray()));
    }

    private JsonElement contact(Req r, Store.User u) {
        String name = trim(r.f("name")), email = trim(r.f("email")), message = trim(r.f("message"));
        JsonArray errors = new JsonArray();
        if (name.isEmpty()) errors.add(obj("errormessage", "Please enter your name."));
        if (!EMAIL.matcher(email).matches()) errors.add(obj("errormessage", "Please enter a valid email address."));
        if (message.isEmpty()) errors.add(obj("errormessage", "Please enter a message."));
        if (errors.size() > 0)
            return obj("response", obj("name", name, "email", email, "errormessage", "contact_error", "errormessages", errors));
        List<Store.Message> all = store.state.messages;
        Store.Message last = all.isEmpty() ? null : all.get(all.size() - 1);
        boolean repeat = last != null && last.message.equals(message) && last.email.equals(email) && Store.now() - last.time < 60;
        if (!repeat) { // a timed-out POST may arrive twice
            Store.Message msg = new Store.Message();
            msg.user = u == null ? null : u.id;
            msg.name = name;
            msg.email = email;
            msg.subject = trim(r.f("subject"));
            msg.message = message;
            msg.time = Store.now();
            all.add(msg);
            store.save();
        }
        return obj("response", obj("name", name, "email", email, "errormessage", "redirect_sentfeedback", "errormessages", new JsonArray()));
    }

    private JsonElement addMember(Req r) {
        String name = trim(r.f("username")), email = trim(r.f("email")), password = r.f("password"), md5 = trim(r.f("password_md5"));
        Store.User same = store.userByName(name);
        if (same != null && same.email.equalsIgnoreCase(email) && same.md5.equalsIgnoreCase(md5)) // a repeated POST
            return registered(same);
        List<String> errors = new ArrayList<>();
        if (!"1".equals(r.f("agree"))) errors.add("You must agree to the forum rules to register.");
        if (name.length() < 2) errors.add("The user name must be at least 2 characters long.");
        else if (same != null) errors.add("The user name " + name + " is already in use.");
        if (!EMAIL.matcher(email).matches()) errors.add("Please enter a valid email address.");
        else if (!email.equals(trim(r.f("emailconfirm")))) errors.add("The email addresses do not match.");
        else if (store.userByEmail(email) != null) errors.add("The email address " + email + " is already in use.");
        if (password == null || password.isEmpty()) errors.add("Please enter a password.");
        else if (!password.equals(r.f("passwordconfirm"))) errors.add("The passwords do not match.");
        else if (!md5(password).equalsIgnoreCase(md5)) errors.add("The password hash does not match the password.");
        if (!errors.isEmpty()) {
            JsonArray list = new JsonArray();
            errors.forEach(list::add);
            return obj("response", obj("userid", "", "errormessage", errors.get(0), "errorlist", list));
        }
        Store.User u = new Store.User();
        u.id = String.valueOf(store.state.nextUser++);
        u.name = name;
        u.email = email;
        u.md5 = md5.toLowerCase();
        u.joined = u.active = Store.now();
        store.state.users.put(u.id, u);
        store.save();
        return registered(u);
    }

    private JsonObject registered(Store.User u) {
        return obj("response", obj("userid", u.id, "errormessage",
                "Thank you for registering, " + u.name + ". Your account is active and you can log in now.",
                "errorlist", new JsonArray()));
    }

    /** Binds the user to the session of the calling token. */
    private JsonElement login(Req r, Store.Session s) {
        Store.User u = store.userByName(trim(r.f("vb_login_username")));
        if (u == null || !u.md5.equalsIgnoreCase(trim(r.f("vb_login_md5password"))))
            return obj("response", obj("errormessage", "You have entered an invalid user name or password."),
                    "session", obj("userid", "0", "sessionhash", ""));
        s.user = u.id;
        u.active = Store.now();
        store.save();
        return obj("response", obj("errormessage", "redirect_login"),
                "session", obj("userid", u.id, "sessionhash", md5(r.q("api_s") + u.id)));
    }

    /** The old token ends and a new guest token of the same client takes its place. */
    private JsonElement logout(Req r) {
        Store.Session old = store.state.sessions.remove(r.q("api_s"));
        String token = newSession(old.client);
        store.save();
        return obj("session", obj("apiaccesstoken", token));
    }

    private JsonElement lostPassword(Req r) {
        String email = trim(r.f("email"));
        Store.User u = email.isEmpty() ? null : store.userByEmail(email);
        if (u == null) return obj("response", obj("errormessage", "No user is registered with the email address " + email + "."));
        Store.Reset reset = new Store.Reset();
        reset.user = u.id;
        reset.email = u.email;
        reset.time = Store.now();
        store.state.resets.add(reset);
        store.save();
        System.err.println("stubserver: password reset requested for user " + u.id + " <" + u.email + ">");
        return obj("response", obj("errormessage", "redirect_lostpw"));
    }

    /** A member's profile; myprofile tells whether it is the user bound to the calling token. */
    private JsonElement member(Req r, Store.User me) {
        Store.User u = store.state.users.get(trim(r.q("userid")));
        boolean mine = u != null && me != null && u.id.equals(me.id);
        JsonObject prepared = obj("userid", "", "username", "", "musername", "", "usertitle", "", "myprofile", false,
                "avatarurl", "", "canbefriend", false, "unread_notification_count", 0, "unread_pm_count", 0,
                "post_thanks_thanked_times", "0", "postcount", "0", "joindate", "", "lastactivitytime", "", "footprints_been", "0");
        JsonArray footprints = new JsonArray();
        if (u != null) {
            Map<String, Store.Mark> saves = store.state.saves.getOrDefault(u.id, Map.of());
            Map<String, Store.Mark> notes = store.state.notes.getOrDefault(u.id, Map.of());
            Set<String> countries = new TreeSet<>();
            saves.forEach((id, mark) -> {
                Store.Spot spot = store.spot(id);
                if (!mark.save || spot == null) return;
                if (spot.country_code != null) countries.add(spot.country_code);
                footprints.add(obj("date", mark.updated, "code", spot.country_code == null ? "" : spot.country_code, "info", spot.title));
            });
            long noteCount = notes.values().stream().filter(n -> n.text != null && !n.text.isBlank()).count();
            prepared = obj("userid", u.id, "username", u.name, "musername", u.name, "usertitle", "Member", "myprofile", mine,
                    "avatarurl", r.base + "/img/avatar-" + u.id + ".png", "canbefriend", !mine && me != null,
                    "unread_notification_count", 0, "unread_pm_count", 0, "post_thanks_thanked_times", "0",
                    "postcount", String.valueOf(noteCount), "joindate", String.valueOf(u.joined),
                    "lastactivitytime", String.valueOf(u.active), "footprints_been", String.valueOf(countries.size()));
        }
        return obj("response", obj("prepared", prepared, "errormessage", u == null ? "invalidid" : "", "footprints_chart", "",
                        "footprints", footprints, "userinfo", obj("post_thanks_user_amount", "0", "post_thanks_thanked_times", "0")),
                "show", obj("can_customize_profile", mine, "edit_link", mine, "addignorelist", u != null && me != null && !mine,
                        "removeignorelist", false));
    }

    // ---- forum/ajax.php (unsigned) ----

    private Reply ajax(Req r) {
        String what = r.p("do");
        if ("mapsugg".equals(what)) return Reply.json(map.suggestions(trim(r.q("fragment")), r.q("mode")));
        if (!"verifyusername".equals(what)) throw new Fail(400, "unknown do=" + what);
        String name = trim(r.f("username"));
        boolean shortName = name.length() < 2, taken = !shortName && store.userByName(name) != null;
        String message = shortName ? "The user name must be at least 2 characters long."
                : taken ? "The user name " + name + " is already in use." : "The user name " + name + " is available.";
        Reply reply = new Reply();
        reply.type = "text/xml; charset=utf-8";
        reply.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><status>" + (shortName || taken ? "invalid" : "valid")
                + "</status><message>" + xml(message) + "</message></response>\n").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    // ---- helpers ----

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : Store.JSON.toJsonTree(v));
        }
        return o;
    }
}
