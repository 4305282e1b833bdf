// A stand-in for the app's web service (Global.get_webservice(), a URL ending in /api), which
// can't be had here. It follows the app's code: one endpoint dispatching on
// `tp`, replies read by the app's parsers, and the live state (users, sessions, orders, comments,
// favourites, reset requests, contact messages, uploaded pictures) kept in memory. The catalogue
// (restaurants, offices, menus, categories, banners, areas, texts) comes from catalogue.json.
// Listens on 127.0.0.1 only and also serves the images it names under /img/.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebService {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern CART_KEY = Pattern.compile("scart\\[cont\\]\\[(\\d+)\\](?:\\[extra\\]\\[(\\d+)\\])?\\[(id|cant)\\]");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue cat;
    private final String url;
    private final SecureRandom random = new SecureRandom();

    // live state, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();          // by id
    private final Map<String, Session> sessions = new HashMap<>();          // by _token_a
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> outbox = new ArrayList<>();
    private final List<JSONObject> contacts = new ArrayList<>();
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private int nextUser = 1, nextAddress = 1, nextOrder = 1, nextComment = 1, nextUpload = 1;

    private static final class User {
        String id, name, lastname, email, hash, external, picture;
        JSONObject address;
        final Set<String> favourites = new LinkedHashSet<>();
    }

    private record Session(String id, String a, String b, String user) {}

    /** Ends a request with a bare HTTP status (400 malformed, 404 unknown email). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status) { super(null, null, false, false); this.status = status; }
    }

    private WebService(int port) throws IOException {
        JSONObject data = Catalogue.read();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            cat = new Catalogue(data, "//127.0.0.1:" + server.getAddress().getPort() + "/img/");
        } catch (JSONException | RuntimeException e) {
            server.stop(0);
            throw new IOException("catalogue.json: " + e.getMessage(), e);
        }
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "webservice"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/api", this::api);
        server.createContext("/img/", this::img);
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static WebService start(int port) throws IOException {
        WebService ws = new WebService(port);
        ws.server.start();
        return ws;
    }

    /** "http://127.0.0.1:PORT/api", the value for Global's web service setting. */
    public String url() { return url + "/api"; }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        WebService ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(ws.url());
    }

    // ---- read-only views for tests (snapshots) --------------------------------------------

    /** Orders placed (tp 15), oldest first: id, idKey, user, email, office, restaurant, lines, subtotal, … */
    public synchronized List<JSONObject> orders() { return copy(orders); }
    /** Password reset requests (tp 10104): email, token, time. */
    public synchronized List<JSONObject> outbox() { return copy(outbox); }
    /** Comments (tp 19, minus tp 20): id, office, user, comment, like, date, rta. */
    public synchronized List<JSONObject> comments() { return copy(comments); }
    /** Contact messages (tp 10002): email, name, company, comment, time. */
    public synchronized List<JSONObject> contacts() { return copy(contacts); }
    /** The saved address (tp 11) of the user with this email: id, addr, nhood, phone1, phone2, reference, idciudad; null if none. */
    public synchronized JSONObject address(String email) {
        User u = byEmail(email);
        return u == null || u.address == null ? null : copy(List.of(u.address)).get(0);
    }
    /** Restaurant ids the user with this email marked as favourite (tp 7). */
    public synchronized Set<String> favourites(String email) {
        User u = byEmail(email);
        return u == null ? Set.of() : Set.copyOf(u.favourites);
    }

    /** Switches the update-notice setting (tp 2000), as the service's operators would. */
    public synchronized void updateNotice(boolean enabled, String fijo) throws JSONException {
        cat.data.getJSONObject("update_notice").put("enabled", enabled).put("fijo", fijo);
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject body;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] in = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("(?i)multipart/form-data.*;\\s*boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) multipart(in, b.group(1), p, files);
            else form(new String(in, StandardCharsets.UTF_8), p);
            synchronized (this) {
                body = dispatch(p, files);
            }
        } catch (Fail f) {
            status = f.status;
            body = err(String.valueOf(f.status));
        } catch (IllegalArgumentException e) {                 // malformed request (numbers, %-escapes, map1)
            status = 400;
            body = err("400");
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = err("500");
        }
        send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void img(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] data = name.contains("/") ? null : uploads.get(name);
        if (data == null && !name.contains("/")) data = cat.png(name);
        if (data == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    private JSONObject dispatch(Map<String, String> p, Map<String, Upload> files) throws JSONException {
        switch (p.getOrDefault("tp", "")) {
            case "2000": return cat.updateNotice();
            case "24": return cat.areas();
            case "12": return cat.categories();
            case "9": return cat.banners(p.get("id_area"));
            case "4": return cat.restaurants(p);
            case "23": {
                Map<String, String> q = new HashMap<>();
                q.put("slug", p.getOrDefault("slug", ""));
                if (p.containsKey("id_resp")) q.put("id_resp", p.get("id_resp"));
                return cat.restaurants(q);
            }
            case "10001": return cat.about();
            case "10100": return register(p);
            case "10102": return login(p);
            case "10107": return thirdParty(p);
            case "10104": return recover(p);
            case "10111": return logout(p);
            case "11": return profile(p);
            case "10110": return picture(p, files.get("profile"));
            case "22": return listComments(p);
            case "19": return addComment(p);
            case "20": return deleteComment(p);
            case "7": return favourite(p);
            case "15": return order(p);
            case "8": return history(p);
            case "10002": return contact(p);
            default: throw new Fail(400);
        }
    }

    // ---- users and sessions --------------------------------------------------------------

    private JSONObject register(Map<String, String> p) throws JSONException {       // tp 10100
        String name = v(p, "name"), lastname = v(p, "lastname"), email = v(p, "email");
        String password = p.getOrDefault("password", "");
        if (name.isEmpty() || lastname.isEmpty() || password.isEmpty()) throw new Fail(400);
        if (!EMAIL.matcher(email).matches()) return err("1");
        if (byEmail(email) != null) return err("20");
        User u = newUser(name, lastname, email);
        u.hash = hash(password);
        return new JSONObject().put("_user", userJson(u, openSession(u, p.get("_session"))));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {          // tp 10102
        String email = v(p, "email"), password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400);
        if (!EMAIL.matcher(email).matches()) return err("1");
        User u = byEmail(email);
        if (u == null || u.hash == null || !verify(password, u.hash)) return err("2");
        return new JSONObject().put("_user", userJson(u, openSession(u, p.get("_session"))));
    }

    private JSONObject thirdParty(Map<String, String> p) throws JSONException {     // tp 10107
        String token = v(p, "token");
        if (token.isEmpty()) throw new Fail(400);
        User u = users.values().stream().filter(x -> token.equals(x.external)).findFirst().orElse(null);
        if (u == null) (u = newUser("", "", "")).external = token;
        return new JSONObject().put("_user", userJson(u, openSession(u, p.get("_session"))));
    }

    private JSONObject recover(Map<String, String> p) throws JSONException {        // tp 10104
        User u = byEmail(v(p, "email"));
        if (u == null) throw new Fail(404);
        outbox.add(new JSONObject().put("email", u.email).put("token", hex(16)).put("time", now()));
        return ok();
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {         // tp 10111
        if (sessionUser(p) != null) sessions.remove(p.get("_token_a"));
        return ok();
    }

    private JSONObject profile(Map<String, String> p) throws JSONException {        // tp 11
        User u = sessionUser(p);
        if (u == null) return err("401");
        if (!v(p, "name").isEmpty()) u.name = v(p, "name");
        if (!v(p, "lastname").isEmpty()) u.lastname = v(p, "lastname");
        if (u.address == null) u.address = new JSONObject().put("id", String.valueOf(nextAddress++));
        for (String k : List.of("addr", "nhood", "phone1", "phone2", "reference", "idciudad"))
            if (p.containsKey(k) || !u.address.has(k)) u.address.put(k, v(p, k));
        return new JSONObject().put("locat", u.address.getString("id"));
    }

    private JSONObject picture(Map<String, String> p, Upload file) throws JSONException { // tp 10110
        User u = sessionUser(p);
        if (u == null || file == null || file.data.length == 0) return transaction(false);
        String name = "user-" + u.id + "-" + nextUpload++ + (file.filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, file.data);
        u.picture = name;
        return ok();
    }

    private User newUser(String name, String lastname, String email) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.name = name;
        u.lastname = lastname;
        u.email = email;
        users.put(u.id, u);
        return u;
    }

    private Session openSession(User u, String id) {
        Session s = new Session(Catalogue.empty(id) ? hex(16) : id.trim(), hex(20), hex(20), u.id);
        sessions.put(s.a(), s);
        return s;
    }

    /** The user whose live session matches _session, _token_a and _token_b, or null. */
    private User sessionUser(Map<String, String> p) {
        String id = v(p, "_session"), a = v(p, "_token_a"), b = v(p, "_token_b");
        Session s = sessions.get(a);
        if (id.isEmpty() || a.isEmpty() || b.isEmpty() || s == null || !s.id().equals(id) || !s.b().equals(b)) return null;
        return users.get(s.user());
    }

    private User byEmail(String email) {
        String e = email == null ? "" : email.trim();
        if (e.isEmpty()) return null;
        return users.values().stream().filter(u -> e.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private JSONObject userJson(User u, Session s) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name).put("lastname", u.lastname).put("display", pictureOf(u))
                .put("email", u.email).put("locat_default", u.address == null ? "0" : u.address.getString("id"))
                .put("_token_a", s.a()).put("_token_b", s.b()).put("_session", s.id());
    }

    private JSONObject pictureOf(User u) throws JSONException {
        return u.picture == null ? cat.img("avatar") : cat.uploadedImg(u.picture);
    }

    // ---- comments and favourites ---------------------------------------------------------

    private JSONObject listComments(Map<String, String> p) throws JSONException {   // tp 22
        User caller = sessionUser(p);
        JSONArray out = new JSONArray();
        for (JSONObject c : comments) if (c.getString("office").equals(v(p, "resp"))) out.put(commentJson(c, caller));
        return new JSONObject().put("comments", out);
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {     // tp 19
        User u = sessionUser(p);
        String text = v(p, "comment"), like = v(p, "like");
        if (u == null || cat.office(v(p, "resp")) == null || text.isEmpty() || !(like.equals("1") || like.equals("2")))
            return transaction(false);
        JSONObject c = new JSONObject().put("id", String.valueOf(nextComment++)).put("office", v(p, "resp")).put("user", u.id)
                .put("comment", text).put("like", like).put("date", now())
                .put("rta", new JSONObject().put("comment", "").put("date", ""));
        comments.add(c);
        return ok().put("comment", commentJson(c, u));
    }

    private JSONObject deleteComment(Map<String, String> p) throws JSONException {  // tp 20
        User u = sessionUser(p);
        for (JSONObject c : comments)
            if (u != null && c.getString("id").equals(v(p, "idcomment")) && c.getString("office").equals(v(p, "resp"))
                    && c.getString("user").equals(u.id)) {
                comments.remove(c);
                return ok();
            }
        return transaction(false);
    }

    private JSONObject commentJson(JSONObject c, User caller) throws JSONException {
        User author = users.get(c.getString("user"));
        return new JSONObject().put("id", c.getString("id"))
                .put("user", new JSONObject().put("name", author.name).put("lastname", author.lastname).put("picture", pictureOf(author)))
                .put("delete", caller != null && caller.id.equals(author.id)).put("comment", c.getString("comment"))
                .put("rta", new JSONObject(c.getJSONObject("rta").toString())).put("like", c.getString("like"))
                .put("date", c.getString("date"));
    }

    private JSONObject favourite(Map<String, String> p) throws JSONException {      // tp 7
        User u = sessionUser(p);
        String rest = v(p, "id_rest");
        if (u == null || cat.restaurant(rest) == null) return transaction(false);
        if ("2".equals(v(p, "add"))) u.favourites.remove(rest);
        else u.favourites.add(rest);
        return ok();
    }

    private JSONObject contact(Map<String, String> p) throws JSONException {        // tp 10002
        if (!EMAIL.matcher(v(p, "email")).matches()) return transaction(false);
        contacts.add(new JSONObject().put("email", v(p, "email")).put("name", v(p, "name")).put("company", v(p, "company"))
                .put("comment", v(p, "comment")).put("time", now()));
        return ok();
    }

    // ---- orders --------------------------------------------------------------------------

    private JSONObject order(Map<String, String> p) throws JSONException {          // tp 15
        User u = sessionUser(p);
        if (u == null) return err("401");
        JSONObject office = cat.office(p.containsKey("id_resp") ? v(p, "id_resp") : v(p, "scart[id_resp]"));
        if (office == null) return err("207");
        if (!Catalogue.isOpen(office)) return err("100");
        if (v(p, "name").isEmpty() || v(p, "lastname").isEmpty() || v(p, "mail").isEmpty()) return err("206");
        String tpago = v(p, "tpago");
        if (v(p, "addr").isEmpty() || v(p, "phone1").isEmpty() || v(p, "nhood").isEmpty() || !Catalogue.pays(office, tpago)
                || tpago.equals("1") && v(p, "cng").isEmpty()
                || v(p, "fac").equals("true") && (v(p, "nemp").isEmpty() || v(p, "nnit").isEmpty())) return err("200");
        if (!v(p, "id_ciudad").isEmpty() && !cat.isCity(v(p, "id_ciudad"))) return err("204");

        // scart[cont][k][id|cant] and scart[cont][k][extra][j][id|cant], in index order
        TreeMap<Integer, Map<String, String>> cart = new TreeMap<>();
        TreeMap<Integer, TreeMap<Integer, Map<String, String>>> extras = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = CART_KEY.matcher(e.getKey());
            if (!m.matches()) continue;
            int k = Catalogue.intOr(m.group(1), -1);
            Map<String, String> target = cart.computeIfAbsent(k, x -> new HashMap<>());
            if (m.group(2) != null)
                target = extras.computeIfAbsent(k, x -> new TreeMap<>()).computeIfAbsent(Catalogue.intOr(m.group(2), -1), x -> new HashMap<>());
            target.put(m.group(3), e.getValue().trim());
        }
        if (cart.isEmpty()) return err("201");

        JSONObject rest = cat.restaurantOf(office);
        JSONArray lines = new JSONArray();
        long subtotal = 0;
        for (Map.Entry<Integer, Map<String, String>> line : cart.entrySet()) {
            JSONObject product = line.getValue().containsKey("id") ? cat.product(office, line.getValue().get("id")) : null;
            int cant = positive(line.getValue().get("cant"));
            if (product == null || cant <= 0) return err("207");
            Map<String, Integer> chosen = new LinkedHashMap<>();           // "idOpt;idConf" → times chosen
            JSONArray lineExtras = new JSONArray();
            for (Map<String, String> x : extras.getOrDefault(line.getKey(), new TreeMap<>()).values()) {
                int n = x.containsKey("cant") ? positive(x.get("cant")) : 1;
                if (Catalogue.option(product, x.get("id")) == null || n <= 0) return err("207");
                chosen.merge(x.get("id"), n, Integer::sum);
                lineExtras.put(new JSONObject().put("opt", x.get("id")).put("cant", String.valueOf(n)));
            }
            long price = (long) product.getInt("val") * cant;
            for (Map.Entry<String, Integer> c : chosen.entrySet()) {           // max(0, n − included) × price_extra
                JSONObject o = Catalogue.option(product, c.getKey());
                price += (long) Math.max(0, c.getValue() - o.getInt("included")) * o.getInt("price_extra");
            }
            subtotal += price;
            lines.put(new JSONObject().put("id", product.getString("id")).put("cant", String.valueOf(cant))
                    .put("name", product.getString("name")).put("val", product.getString("val"))
                    .put("price", String.valueOf(price)).put("extra", lineExtras));
        }
        if (subtotal < rest.getInt("minimum")) return err("210");

        JSONObject d = rest.getJSONObject("delivery");
        JSONObject o = new JSONObject().put("id", String.valueOf(nextOrder++)).put("idKey", hex(12)).put("user", u.id)
                .put("email", u.email).put("office", office.getString("id")).put("restaurant", rest.getString("id"))
                .put("status", "1").put("date", now()).put("lines", lines).put("subtotal", String.valueOf(subtotal))
                .put("discount", office.getString("discount")).put("delivery_type", d.getString("type"))
                .put("delivery", d.getString("price"));
        for (String k : List.of("name", "lastname", "mail", "addr", "nhood", "reference", "phone1", "phone2", "id_ciudad",
                "tpago", "cng", "fac", "nemp", "nnit")) o.put(k, v(p, k));
        o.put("obs", v(p, "scart[obs]"));
        orders.add(o);
        return new JSONObject().put("idKey", o.getString("idKey")).put("id_scart", o.getString("id"));
    }

    private JSONObject history(Map<String, String> p) throws JSONException {        // tp 8
        User u = sessionUser(p);
        if (u == null) return err("401");
        JSONArray out = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!o.getString("user").equals(u.id)) continue;
            JSONObject office = cat.office(o.getString("office")), rest = cat.restaurantOf(office);
            JSONArray content = new JSONArray();
            for (JSONObject l : Catalogue.list(o.getJSONArray("lines")))
                content.put(new JSONObject().put("cont", new JSONObject().put("id", l.getString("id")).put("cant", l.getString("cant"))
                        .put("name", l.getString("name")).put("price", l.getString("price")))
                        .put("extra", new JSONArray(l.getJSONArray("extra").toString())));
            JSONObject d = rest.getJSONObject("delivery");
            JSONObject r = new JSONObject().put("slug", rest.getString("slug")).put("id_rest", rest.getString("id"))
                    .put("picture", cat.img(rest.getString("picture"))).put("fpago", cat.fpago(office))
                    .put("id_resp", office.getString("id"))
                    .put("delivery", new JSONObject().put("type", d.getString("type")).put("price", d.getString("price")))
                    .put("minimum", rest.getString("minimum")).put("discount", office.getString("discount"))
                    .put("name", rest.getString("name")).put("name_resp", office.getString("name"));
            out.put(new JSONObject().put("id", o.getString("id")).put("status", o.getString("status"))
                    .put("date_m", o.getString("date")).put("cost", o.getString("subtotal")).put("discount", o.getString("discount"))
                    .put("delivery_type", o.getString("delivery_type")).put("delivery", o.getString("delivery")).put("rest", r)
                    .put("addToCar", new JSONObject().put("Delivery", o.getString("delivery")).put("Total", o.getString("subtotal"))
                            .put("content", content.toString())));
        }
        return new JSONObject().put("history", out);
    }

    // ---- helpers -------------------------------------------------------------------------

    private record Upload(String filename, byte[] data) {}

    /** Decodes "a=1&b=2" (application/x-www-form-urlencoded, UTF-8) into p; a repeated key keeps the last. */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, others (UTF-8 text) to p. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\""), filename = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        for (int at = indexOf(b, delim, 0); at >= 0; ) {
            int start = at + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;     // closing delimiter
            int headersEnd = indexOf(b, blank, start), next = headersEnd < 0 ? -1 : indexOf(b, delim, headersEnd + 4);
            if (next < 0) throw new IllegalArgumentException("bad multipart body");
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headersEnd + 4, next);
            Matcher n = name.matcher(headers), f = filename.matcher(headers);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Upload(f.group(1), content));
                else p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.trim();
    }

    /** A positive integer from s, or 0 when s is not one. */
    private static int positive(String s) {
        return s != null && s.matches("\\d{1,6}") ? Integer.parseInt(s) : 0;
    }

    private static JSONObject err(String code) {
        try { return new JSONObject().put("err", code); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONObject transaction(boolean ok) throws JSONException {
        return new JSONObject().put("transaction", ok ? "OK" : "ERROR");
    }

    private static JSONObject ok() throws JSONException { return transaction(true); }

    private static String now() { return LocalDateTime.now().format(DATE); }

    private String hex(int bytes) {
        byte[] r = new byte[bytes];
        random.nextBytes(r);
        StringBuilder s = new StringBuilder();
        for (byte x : r) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Salted PBKDF2 hash, "salt:hash" in Base64. */
    private String hash(String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
    }

    private static boolean verify(String password, String stored) {
        String[] parts = stored.split(":");
        return MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), pbkdf2(password, Base64.getDecoder().decode(parts[0])));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copy(List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject o : l) out.add(new JSONObject(o.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Collections.unmodifiableList(out);
    }
}
