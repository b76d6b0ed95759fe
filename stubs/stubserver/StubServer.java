/*
 * Stand-in for the app's own server (not the real service). A small in-memory HTTP server on
 * loopback that answers the REST API under /api/v1, /options.json, /status.json, GraphQL at /api/v1/chimera
 * (Chimera.java), the community forum for hosts starting with "community." (Forum.java) and, under /maps/api,
 * the Places and Geocode web services (Places.java).
 * It keeps what clients send and answers from it; person-scoped collections are in Collections.java.
 * Start alone: java -cp <classes>:gson-2.8.9.jar stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpServer http;
    final Object lock = new Object();
    final AtomicLong ids = new AtomicLong(1000);
    final SecureRandom random = new SecureRandom();

    final Map<String, Account> accounts = new LinkedHashMap<>();      // by lower-case email
    final Map<String, Account> tokens = new HashMap<>();              // by authentication token
    final Map<String, Person> persons = new LinkedHashMap<>();        // by person id
    final Map<String, Upload> files = new HashMap<>();                // stored file bytes by id / uuid
    final Map<String, List<String>> pendingInvitations = new HashMap<>(); // email -> person ids
    final Map<String, Account> vouchers = new HashMap<>();            // one-time account vouchers
    /** Server configuration answered by options.json; tests may change it. */
    public final JsonObject options = new JsonObject();
    /** The service-transition status answered by status.json (the transition-status host); none until a test sets it. */
    public JsonObject transitionStatus;
    final Collections collections = new Collections(this);
    final Chimera chimera = new Chimera(this);
    final Forum forum = new Forum(this);
    final Places places = new Places();

    static final class Account {
        String email, password, personId, externalSource, trackingCode;
        final Set<String> beloveds = new LinkedHashSet<>();
        final JsonObject settings = new JsonObject();
        final List<JsonObject> notifications = new ArrayList<>();
        final List<JsonObject> devices = new ArrayList<>();
    }

    static final class Person {
        String id;
        JsonObject contact = new JsonObject(), dossier = new JsonObject(), settings = new JsonObject(),
                caregiverSettings = new JsonObject(), customerDetail;
        boolean caresForSelf;
        final Map<String, Map<String, JsonObject>> colls = new HashMap<>();
        final JsonObject extra = new JsonObject(); // payment method, scan session, ...

        Map<String, JsonObject> coll(String name) {
            return colls.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }
    }

    static final class Upload {
        String id, name, type;
        byte[] bytes;
    }

    /** One parsed request. {@code path} holds the segments after /api/v1 (or the whole path). */
    static final class Req {
        String method, host, rawPath;
        List<String> path = new ArrayList<>();
        Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body = new byte[0];
        HttpExchange ex;
        Account account;

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonElement json() {
            if (body.length == 0) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e == null || e.isJsonNull() ? new JsonObject() : e;
            } catch (RuntimeException e) {
                throw new HttpError(400, "Malformed JSON");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Resp {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, JsonElement e) {
            Resp r = new Resp();
            r.status = status;
            r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    /** Thrown to answer with an error status and a JSON body the app's RestErrorDeserializer reads. */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        HttpError(int status, String message) {
            this(status, errorBody("error", message));
        }

        HttpError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static JsonObject errorBody(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    // ///////////////////////////////////////////
    // Lifecycle
    // ///////////////////////////////////////////

    private StubServer(int port) throws IOException {
        // The app's HTTP client keeps an idle connection for 5 minutes and sends its next GET on it unprobed, without a
        // retry; this server (plain HTTP/1.1, where a client hears of no close) drops idle connections after 30 s by
        // default, so a request after a pause failed with "unexpected end of stream". They stay open as long as the client keeps them.
        if (System.getProperty("sun.net.httpserver.idleInterval") == null) System.setProperty("sun.net.httpserver.idleInterval", "600");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        options.add("android", errorBody("onboarding_flow_option", ""));
        options.addProperty("notification_snooze_interval", 10);
        options.addProperty("tracking_banner_enabled", true);
        options.addProperty("adherence_banner_enabled", true);
    }

    /** Starts a server on loopback; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The domain to give the app's domain setting, e.g. http://localhost:PORT. */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + s.url() + " (forum at community.localhost:" + s.port() + ")");
    }

    // ///////////////////////////////////////////
    // Dispatch
    // ///////////////////////////////////////////

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = parse(ex);
            synchronized (lock) {
                try {
                    String host = req.host == null ? "" : req.host;
                    if (host.startsWith("community.")) {
                        resp = forum.handle(req);
                    } else {
                        resp = route(req);
                    }
                } catch (HttpError e) {
                    resp = Resp.json(e.status, e.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp();
            resp.status = 500;
            resp.type = "text/plain";
            resp.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || resp.body == null || resp.status == 304;
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.rawPath = ex.getRequestURI().getRawPath();
        for (String s : r.rawPath.split("/")) {
            if (!s.isEmpty()) r.path.add(URLDecoder.decode(s, "UTF-8"));
        }
        r.query = parseForm(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            r.body = out.toByteArray();
        }
        return r;
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            } catch (IOException ignored) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    private Resp route(Req req) {
        List<String> p = req.path;
        if (p.size() == 1 && p.get(0).equals("options.json") && req.method.equals("GET")) {
            return Resp.json(200, options);
        }
        if (p.size() == 1 && p.get(0).equals("status.json") && req.method.equals("GET")) {
            if (transitionStatus == null) throw new HttpError(404, "Not found");
            return Resp.json(200, transitionStatus);
        }
        if (p.size() == 2 && p.get(0).equals("files")) {
            return serveFile(req, p.get(1));
        }
        if (p.size() == 1 && p.get(0).equals("prefetch") && req.method.equals("GET")) {
            return webFlowPage();
        }
        if (p.size() >= 4 && p.get(0).equals("people") && p.get(2).equals("medications")) {
            return collections.printPreview(req, authenticate(req), p.get(1), p.get(3));
        }
        if (p.size() >= 2 && p.get(0).equals("maps") && p.get(1).equals("api")) {
            return places.handle(req);
        }
        if (p.size() < 3 || !p.get(0).equals("api") || !p.get(1).equals("v1")) {
            throw new HttpError(404, "Not found");
        }
        req.path = new ArrayList<>(p.subList(2, p.size()));
        String first = req.seg(0), m = req.method;
        if ("users".equals(first)) {
            String what = req.seg(1);
            if ("sign_in".equals(what) && m.equals("POST")) return signIn(req);
            if ("sign_up".equals(what) && m.equals("POST")) return signUp(req);
            if ("sign_in_ext".equals(what) && m.equals("POST")) return signInExt(req);
        }
        Account a = authenticate(req);
        req.account = a;
        if ("chimera".equals(first) && m.equals("POST")) return chimera.handle(req);
        if ("users".equals(first) && "sign_out".equals(req.seg(1)) && m.equals("DELETE")) {
            tokens.remove(tokenOf(req));
            return Resp.json(200, new JsonObject());
        }
        if ("users".equals(first) && "passwords".equals(req.seg(1)) && m.equals("PUT")) {
            String pw = str(req.obj(), "password");
            if (pw == null || pw.length() < 6) throw new HttpError(422, errorBody("errors", errorBody("password", new String[]{"is too short (minimum is 6 characters)"})));
            a.password = pw;
            return Resp.json(200, session(a, tokenOf(req)));
        }
        switch (first) {
            case "devices":
                if (m.equals("POST")) {
                    JsonObject d = req.obj();
                    a.devices.removeIf(x -> d.get("vendor_id") != null && d.get("vendor_id").equals(x.get("vendor_id")));
                    a.devices.add(d);
                    return Resp.json(201, d);
                }
                if (m.equals("GET")) return Resp.json(200, envelope("devices", GSON.toJsonTree(a.devices)));
                break;
            case "settings":
                if (m.equals("PUT")) merge(a.settings, unwrapOne(req.obj(), "settings"));
                if (m.equals("GET") || m.equals("PUT")) return Resp.json(200, envelope("settings", a.settings));
                break;
            case "notifications":
                if (m.equals("GET")) {
                    JsonArray list = new JsonArray();
                    for (int i = a.notifications.size() - 1; i >= 0; i--) list.add(a.notifications.get(i));
                    return Resp.json(200, envelope("notifications", list));
                }
                break;
            case "insurance_providers":
                if (m.equals("GET")) return Resp.json(200, envelope("insurance_providers", Collections.providerCatalogue()));
                break;
            case "consent_texts":
                if (m.equals("GET")) return Resp.json(200, envelope("consent_texts", Collections.consentTexts()));
                break;
            case "verify_address":
                if (m.equals("GET")) return Resp.json(200, Addresses.verify(req));
                break;
            case "braintree_client_token":
                if (m.equals("GET")) return Resp.json(200, errorBody("braintree_client_token", newToken()));
                break;
            case "features": {
                Person person = person(a, req.header("CZ-Person-Id"));
                JsonObject f = new JsonObject();
                boolean available = person != null && !person.coll("medications").isEmpty();
                f.addProperty("available", available);
                f.addProperty("message", available ? null : "Add a medication to order it from the pharmacy.");
                f.addProperty("url", url() + "/prefetch/" + req.seg(1));
                return Resp.json(200, f);
            }
            case "beloveds":
                return beloveds(req, a);
            case "caregiver_requests":
                if (m.equals("POST")) {
                    JsonObject inv = req.obj();
                    inv.addProperty("id", nextId());
                    if (!inv.has("message")) inv.addProperty("message", "Request sent");
                    return Resp.json(201, inv);
                }
                break;
            case "community":
                if ("users".equals(req.seg(1)) && "sign_up".equals(req.seg(2)) && m.equals("POST")) {
                    return Resp.json(201, forum.join(a, unwrapOne(req.obj(), "community_user")));
                }
                break;
            case "temporary_uploads":
                if (m.equals("POST")) return tempUpload(req);
                break;
            case "people":
                return noticeAdded(req, a);
            case "orders":
                return collections.orders(req, a);
            default:
                break;
        }
        throw new HttpError(404, "Not found");
    }

    // ///////////////////////////////////////////
    // Accounts and sessions
    // ///////////////////////////////////////////

    /** The raw token sent as "Authorization: Basic base64(token)". */
    static String tokenOf(Req req) {
        String h = req.header("Authorization");
        if (h == null) return "";
        h = h.trim();
        if (h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                return new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
        if (h.regionMatches(true, 0, "Token ", 0, 6) || h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return h.substring(h.indexOf(' ') + 1).trim();
        }
        return h;
    }

    Account authenticate(Req req) {
        Account a = tokens.get(tokenOf(req));
        if (a == null) {
            String cookie = req.header("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("_session")) a = tokens.get(kv[1]);
                }
            }
        }
        if (a == null) throw new HttpError(401, "You need to sign in or sign up before continuing.");
        return a;
    }

    private Resp signIn(Req req) {
        JsonObject user = unwrapOne(req.obj(), "user");
        if (user.has("mAccountVoucher")) { // the app's voucher credentials, as its Gson writes them
            Account a = vouchers.remove(str(user, "mAccountVoucher"));
            if (a == null) throw new HttpError(401, "Invalid voucher.");
            return sessionResponse(a, 200);
        }
        String email = str(user, "email");
        Account a = email == null ? null : accounts.get(email.trim().toLowerCase());
        if (a == null || a.password == null || !a.password.equals(str(user, "password"))) {
            throw new HttpError(401, "Invalid email or password.");
        }
        return sessionResponse(a, 200);
    }

    private Resp signUp(Req req) {
        JsonObject root = req.obj();
        JsonObject body = unwrapOne(root, "caregiver_signup");
        String email = str(body, "email");
        String password = str(body, "password");
        JsonObject errors = new JsonObject();
        if (email == null || !email.contains("@")) errors.add("email", GSON.toJsonTree(new String[]{"is invalid"}));
        if (password == null || password.length() < 6) errors.add("password", GSON.toJsonTree(new String[]{"is too short (minimum is 6 characters)"}));
        if (errors.size() > 0) throw new HttpError(422, errorBody("errors", errors));
        if (accounts.containsKey(email.trim().toLowerCase())) {
            JsonObject e = errorBody("errors", errorBody("email", new String[]{"has already been taken"}));
            e.addProperty("error_code", 3);
            throw new HttpError(422, e);
        }
        Account a = createAccount(email, password, str(body, "time_zone"));
        a.trackingCode = str(root, "tracking_code");
        if (body.has("cohort")) a.settings.add("cohort", body.get("cohort")); // the sign-up's attribution cohort
        Person me = persons.get(a.personId);
        JsonObject myself = obj(body, "myself");
        if (myself != null) applyPersonAttributes(me, myself);
        JsonArray bl = body.has("beloveds") && body.get("beloveds").isJsonArray() ? body.getAsJsonArray("beloveds") : new JsonArray();
        for (JsonElement e : bl) {
            if (e.isJsonObject()) a.beloveds.add(createPerson(a, e.getAsJsonObject()).id);
        }
        return sessionResponse(a, 201);
    }

    /** Issues a one-time account voucher for the e-mail (a self-caring account without a password is opened if none exists). */
    public String voucher(String email) {
        synchronized (lock) {
            Account a = accounts.get(email.toLowerCase());
            if (a == null) {
                a = createAccount(email, null, null);
                persons.get(a.personId).caresForSelf = true;
                a.beloveds.add(a.personId);
            }
            String token = newToken();
            vouchers.put(token, a);
            return token;
        }
    }

    /** External sign-in (Google): the id token's "email" claim names the account; 201 when created. */
    private Resp signInExt(Req req) {
        JsonObject user = unwrapOne(req.obj(), "user");
        String token = str(user, "external_authentication_token");
        if (token == null || token.isEmpty()) throw new HttpError(401, "Invalid external authentication token.");
        String email = null;
        String[] parts = token.split("\\.");
        if (parts.length >= 2) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                email = str(claims, "email");
            } catch (RuntimeException ignored) {
                // not a JWT: fall back to the token itself as the identity
            }
        }
        if (email == null) email = "ext-" + Integer.toHexString(token.hashCode()) + "@external.invalid";
        Account a = accounts.get(email.toLowerCase());
        int status = 200;
        if (a == null) {
            a = createAccount(email, null, str(user, "time_zone"));
            status = 201;
        }
        a.externalSource = str(user, "external_source");
        return sessionResponse(a, status);
    }

    private Account createAccount(String email, String password, String timeZone) {
        Account a = new Account();
        a.email = email.trim();
        a.password = password;
        Person me = new Person();
        me.id = nextId();
        persons.put(me.id, me);
        initPerson(me);
        me.contact.addProperty("email_address_home", a.email);
        a.personId = me.id;
        a.settings.addProperty("id", "singleton");
        a.settings.addProperty("person_id", me.id);
        a.settings.addProperty("email", a.email);
        a.settings.addProperty("time_zone", timeZone);
        me.settings.addProperty("time_zone", timeZone); // the account's person keeps the zone it signed up with
        a.settings.addProperty("receive_journal_entry_notifications", true);
        a.settings.addProperty("receive_journal_comment_notifications", true);
        a.settings.addProperty("receive_assignment_notifications", true);
        a.settings.addProperty("receive_account_summary_notifications", true);
        a.settings.addProperty("highest_notification_seq_read", "");
        a.settings.addProperty("google_api_key", "places-" + Long.toHexString(random.nextLong())); // the Places stand-in's key
        accounts.put(a.email.toLowerCase(), a);
        List<String> invited = pendingInvitations.remove(a.email.toLowerCase());
        if (invited != null) {
            for (String pid : invited) share(a, pid);
        }
        return a;
    }

    private Resp sessionResponse(Account a, int status) {
        String token = newToken();
        tokens.put(token, a);
        Resp r = Resp.json(status, session(a, token));
        r.headers.put("Set-Cookie", "_session=" + token + "; Path=/; HttpOnly");
        return r;
    }

    private JsonObject session(Account a, String token) {
        JsonObject s = new JsonObject();
        s.addProperty("authentication_token", token);
        s.addProperty("email", a.email);
        s.addProperty("person_id", a.personId);
        s.add("receive_journal_entry_notifications", a.settings.get("receive_journal_entry_notifications"));
        s.add("receive_journal_comment_notifications", a.settings.get("receive_journal_comment_notifications"));
        s.addProperty("tracking_code", a.trackingCode);
        s.addProperty("external_source", a.externalSource);
        return s;
    }

    String newToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ///////////////////////////////////////////
    // Persons and beloveds
    // ///////////////////////////////////////////

    void initPerson(Person p) {
        p.contact.addProperty("id", nextId());
        p.contact.addProperty("contact_for_person_id", p.id);
        p.contact.addProperty("created_at", now());
        p.dossier.addProperty("id", nextId());
        p.dossier.addProperty("person_id", p.id);
        p.settings.addProperty("id", nextId());
        p.settings.addProperty("person_id", p.id);
        p.caregiverSettings.addProperty("id", nextId());
        p.caregiverSettings.addProperty("person_id", p.id);
    }

    private Person createPerson(Account a, JsonObject attrs) {
        Person p = new Person();
        p.id = nextId();
        persons.put(p.id, p);
        initPerson(p);
        p.settings.addProperty("time_zone", str(a.settings, "time_zone")); // a person the account creates keeps the account's zone
        applyPersonAttributes(p, attrs);
        return p;
    }

    /** Applies {contact_attributes, dossier_attributes, settings_attributes, caregiver_settings_attributes}. */
    void applyPersonAttributes(Person p, JsonObject attrs) {
        merge(p.contact, obj(attrs, "contact_attributes"));
        merge(p.dossier, obj(attrs, "dossier_attributes"));
        merge(p.settings, obj(attrs, "settings_attributes"));
        merge(p.caregiverSettings, obj(attrs, "caregiver_settings_attributes"));
        String name = str(p.contact, "name");
        String calledBy = str(p.contact, "called_by");
        p.contact.addProperty("best_name", calledBy != null && !calledBy.isEmpty() ? calledBy : name);
        if (p.contact.has("temporary_upload")) {
            Upload u = files.get(str(p.contact, "temporary_upload"));
            if (u != null) p.contact.addProperty("avatar_medium", url() + "/files/" + u.id);
        }
        p.contact.addProperty("updated_at", now());
    }

    /** The person if the account may reach it: its own person or one it cares for. */
    Person person(Account a, String pid) {
        if (pid == null || (!pid.equals(a.personId) && !a.beloveds.contains(pid))) return null;
        return persons.get(pid);
    }

    /** Gives the account access to the person (invitation accepted). */
    void share(Account a, String pid) {
        if (persons.containsKey(pid) && a.beloveds.add(pid)) {
            String name = str(persons.get(pid).contact, "best_name");
            addNotification(a, pid, "You now help care for <b>" + (name == null ? "someone" : name) + "</b>.",
                    "You now help care for " + (name == null ? "someone" : name), "shared", "people/" + pid);
        }
    }

    /** Adds a notification to the account's list: whose avatar it shows, its text, icon and the item it points at. */
    private void addNotification(Account to, String avatarPersonId, String html, String pushText, String icon, String itemPath) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId());
        n.addProperty("avatar_person_id", avatarPersonId);
        n.addProperty("created_at", now());
        n.addProperty("html", html);
        n.addProperty("push_text", pushText);
        n.addProperty("item_path", itemPath);
        n.addProperty("icon", icon);
        n.addProperty("seq", String.format("%012d", ids.incrementAndGet()));
        n.addProperty("level", 1);
        n.addProperty("show_in_list", true);
        to.notifications.add(n);
    }

    /** Collections whose new items are told to the person's other carers: collection, item path segment, icon (the app's module name). */
    static final String[][] NOTICED = {{"notes", "notes", "notes"}, {"todos", "todos", "to-dos"}, {"contacts", "contacts", "contacts"},
            {"journal_entries", "journal", "journal"}, {"uploads", "uploads", "uploads"}, {"medications", "medications", "medications"},
            {"calendar_events", "calendar", "calendar"}};

    /** Runs a person-scoped request; each item it adds raises a notification, pointing at the item, for the other accounts caring for the person. */
    Resp noticeAdded(Req req, Account a) {
        Person p = person(a, req.seg(1));
        String[] kind = null;
        for (String[] k : NOTICED) if (k[0].equals(req.seg(2))) kind = k;
        if (p == null || kind == null || !req.method.equals("POST") || req.path.size() > 3) return collections.handle(req, a);
        Set<String> before = new LinkedHashSet<>(p.coll(kind[0]).keySet());
        Resp r = collections.handle(req, a);
        String by = str(persons.get(a.personId).contact, "best_name"), to = str(p.contact, "best_name");
        for (String id : p.coll(kind[0]).keySet()) {
            if (before.contains(id)) continue;
            for (Account other : accounts.values()) {
                if (other == a || !other.beloveds.contains(p.id)) continue;
                addNotification(other, a.personId, "<b>" + (by == null ? "Someone" : by) + "</b> added to the " + kind[2] + " of <b>" + (to == null ? "someone" : to) + "</b>.",
                        (by == null ? "Someone" : by) + " added to the " + kind[2] + " of " + (to == null ? "someone" : to), kind[2], "people/" + p.id + "/" + kind[1] + "/" + id);
            }
        }
        return r;
    }

    List<String> helperIds(Person p) {
        List<String> out = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (other.beloveds.contains(p.id) && !other.personId.equals(p.id)) out.add(other.personId);
        }
        return out;
    }

    JsonObject personJson(Person p, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("can_delete", !p.id.equals(viewer.personId));
        o.addProperty("cares_for_self", p.caresForSelf);
        o.add("helper_ids", GSON.toJsonTree(helperIds(p)));
        o.addProperty("is_patient", viewer.beloveds.contains(p.id));
        o.addProperty("ics_url", url() + "/people/" + p.id + "/calendar.ics");
        JsonObject links = new JsonObject();
        JsonArray pharmacyIds = new JsonArray();
        for (JsonElement e : fulfillmentPharmacies(p)) pharmacyIds.add(e.getAsJsonObject().get("id"));
        links.add("fulfillment_pharmacies", pharmacyIds);
        o.add("links", links);
        return o;
    }

    /** The pharmacies that filled an order of the person: the person is their patient. */
    static JsonArray fulfillmentPharmacies(Person p) {
        JsonArray out = new JsonArray();
        java.util.Set<String> types = new java.util.TreeSet<>();
        for (JsonObject order : p.coll("pharmacy_orders").values()) {
            String type = str(order, "fulfillment_pharmacy");
            if (type != null && types.add(type)) {
                JsonObject pharmacy = new JsonObject();
                pharmacy.addProperty("id", p.id + "-" + type);
                pharmacy.addProperty("type", type);
                out.add(pharmacy);
            }
        }
        return out;
    }

    /** The beloveds envelope for the given persons; helpers come with their contact, dossier and caregiver settings (the avatar's colour). */
    JsonObject belovedsEnvelope(Account a, List<Person> list, List<Person> helpers) {
        JsonObject env = new JsonObject();
        JsonArray bl = new JsonArray(), hl = new JsonArray(), cl = new JsonArray(), dl = new JsonArray(),
                sl = new JsonArray(), csl = new JsonArray(), cdl = new JsonArray();
        for (Person p : list) {
            bl.add(personJson(p, a));
            sl.add(p.settings);
            csl.add(p.caregiverSettings);
            if (p.customerDetail != null) cdl.add(p.customerDetail);
        }
        for (Person p : helpers) hl.add(personJson(p, a));
        for (Person p : list) {
            cl.add(p.contact);
            dl.add(p.dossier);
        }
        for (Person p : helpers) {
            cl.add(p.contact);
            dl.add(p.dossier);
            csl.add(p.caregiverSettings);
        }
        env.add("beloveds", bl);
        env.add("helpers", hl);
        env.add("contacts", cl);
        env.add("dossiers", dl);
        env.add("settings", sl);
        env.add("caregiver_settings", csl);
        JsonArray pharmacies = new JsonArray();
        for (Person p : list) pharmacies.addAll(fulfillmentPharmacies(p));
        env.add("fulfillment_pharmacies", pharmacies);
        env.add("customer_details", cdl);
        return env;
    }

    private Resp beloveds(Req req, Account a) {
        String m = req.method;
        if (req.path.size() == 1 && m.equals("GET")) {
            List<Person> list = new ArrayList<>();
            Set<String> helperIds = new LinkedHashSet<>();
            for (String pid : a.beloveds) {
                Person p = persons.get(pid);
                if (p == null) continue;
                list.add(p);
                helperIds.addAll(helperIds(p));
            }
            if (!a.beloveds.contains(a.personId)) helperIds.add(a.personId);
            helperIds.removeAll(a.beloveds);
            List<Person> helpers = new ArrayList<>();
            for (String id : helperIds) helpers.add(persons.get(id));
            return Resp.json(200, belovedsEnvelope(a, list, helpers));
        }
        if (req.path.size() == 1 && m.equals("POST")) {
            Person p = createPerson(a, unwrapOne(req.obj(), "beloved"));
            a.beloveds.add(p.id);
            return Resp.json(201, belovedsEnvelope(a, java.util.Collections.singletonList(p), new ArrayList<>()));
        }
        if (req.path.size() == 2 && m.equals("DELETE")) {
            String pid = req.seg(1);
            if (!a.beloveds.remove(pid)) throw new HttpError(404, "Not found");
            if (pid.equals(a.personId)) {
                persons.get(pid).caresForSelf = false;
            } else {
                boolean stillCared = false;
                for (Account other : accounts.values()) stillCared |= other.beloveds.contains(pid);
                if (!stillCared) persons.remove(pid);
            }
            return Resp.json(200, new JsonObject());
        }
        throw new HttpError(404, "Not found");
    }

    private Resp tempUpload(Req req) {
        Map<String, Multipart.Part> parts = Multipart.parse(req);
        Multipart.Part file = parts.get("temporary_upload[upload]");
        if (file == null) throw new HttpError(422, errorBody("errors", errorBody("upload", new String[]{"can't be blank"})));
        Upload u = storeFile(file);
        Multipart.Part uuid = parts.get("temporary_upload[uuid]");
        if (uuid != null && !uuid.text().isEmpty()) {
            files.remove(u.id);
            u.id = uuid.text();
            files.put(u.id, u);
        }
        JsonObject t = new JsonObject();
        t.addProperty("uuid", u.id);
        Multipart.Part kind = parts.get("temporary_upload[kind]");
        t.addProperty("kind", kind == null ? null : kind.text());
        t.addProperty("upload_content_type", u.type);
        t.addProperty("upload_file_name", u.name);
        t.addProperty("upload_file_size", u.bytes.length);
        JsonArray list = new JsonArray();
        list.add(t);
        return Resp.json(201, envelope("temporary_uploads", list));
    }

    Upload storeFile(Multipart.Part part) {
        Upload u = new Upload();
        u.id = java.util.UUID.randomUUID().toString();
        u.name = part.filename;
        u.type = part.contentType == null ? "application/octet-stream" : part.contentType;
        u.bytes = part.data;
        files.put(u.id, u);
        return u;
    }

    /**
     * The web flows' host page: it opens the offer named in its hash and talks to the app through the bridge that the app
     * adds to its WebView (callHandler asks, jsBridge.dispatchCallback answers).
     */
    private static Resp webFlowPage() {
        Resp r = new Resp();
        r.type = "text/html; charset=utf-8";
        r.body = ("<html><body><h1 id='offer'></h1><script>\n"
                + "var app = window.AndroidWebViewJavascriptBridge, calls = {}, next = 1;\n"
                + "window.jsBridge = {dispatchCallback: function(id, result) { var f = calls[id]; delete calls[id]; if (f) f(result); }};\n"
                + "function ask(name, options, then) { calls[next] = then; app.callHandler(name, JSON.stringify(options || {}), next++); }\n"
                + "app.init(null);\n"
                + "window.onhashchange = function() {\n"
                + "  document.getElementById('offer').textContent = location.hash.substring(1);\n"
                + "  ask('getContext', {}, function(context) { document.body.appendChild(document.createTextNode(context.status)); });\n"
                + "};\n"
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** Downloadable files: no auth header (the app sends none), ETag answered with 304. */
    private Resp serveFile(Req req, String id) {
        Upload u = files.get(id);
        if (u == null) throw new HttpError(404, "Not found");
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(u.bytes)) + "\"";
        Resp r = new Resp();
        r.headers.put("ETag", etag);
        if (etag.equals(req.header("If-None-Match"))) {
            r.status = 304;
            return r;
        }
        r.type = u.type;
        r.body = u.bytes;
        return r;
    }

    // ///////////////////////////////////////////
    // JSON helpers
    // ///////////////////////////////////////////

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Parses the timestamps and dates the app sends; null when it can't. */
    static Instant when(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException ignored) {
            // try the next form
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            // try the next form
        }
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** {"root": {...}} gives the inner object; a flat body is returned as is. */
    static JsonObject unwrapOne(JsonObject body, String root) {
        JsonObject inner = obj(body, root);
        return inner != null ? inner : body;
    }

    /** Copies each key; "x_attributes" is stored under "x" as a Rails server answers it. */
    static void merge(JsonObject into, JsonObject from) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            String k = e.getKey();
            if (k.equals("id")) continue;
            if (k.endsWith("_attributes")) k = k.substring(0, k.length() - "_attributes".length());
            into.add(k, e.getValue() == null ? JsonNull.INSTANCE : e.getValue().deepCopy());
        }
    }

    static JsonObject envelope(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        if (value.isJsonObject()) {
            JsonArray a = new JsonArray();
            a.add(value);
            value = a;
        }
        o.add(key, value);
        return o;
    }
}
