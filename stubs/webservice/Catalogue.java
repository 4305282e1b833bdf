// Part of the stand-in for the app's web service (which can't be had here): the read-only
// catalogue loaded from catalogue.json, the replies built from it (tp 2000, 24, 12, 9, 4, 23,
// 10001) and the solid-colour placeholder PNGs served under /img/.
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indexes the parsed catalogue into lookup maps and checks its cross-references in the
 * constructor. Cities, payments and subcategories are loaded before restaurants, and restaurants
 * before banners, because the later checks look up the earlier maps; any failed check throws
 * IllegalStateException prefixed "catalogue.json:". read() looks for the file under the working
 * dir, then under each parent of the class location, then on the class path. The reply methods
 * turn the maps into JSON, and img() throws for any image base the constructor never registered.
 * png() serves only registered bases as solid-colour images sized by suffix, coloured from the
 * base name's hash and cached per file name.
 */
final class Catalogue {
    static final String FILE = "stubs/webservice/catalogue.json";

    final JSONObject data;
    private final String prefix;
    private final Map<String, JSONObject> cities = new LinkedHashMap<>();
    private final Map<String, JSONObject> subcategories = new LinkedHashMap<>();
    private final Map<String, JSONObject> payments = new LinkedHashMap<>();
    private final Map<String, JSONObject> restaurants = new TreeMap<>((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
    private final Map<String, JSONObject> offices = new LinkedHashMap<>();
    private final Map<String, JSONObject> restOfOffice = new LinkedHashMap<>();
    private final Set<String> images = new HashSet<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    Catalogue(JSONObject data, String prefix) throws JSONException {
        this.data = data;
        this.prefix = prefix;
        images.add("avatar");
        for (JSONObject c : list(data.getJSONArray("cities"))) cities.put(c.getString("id"), c);
        for (JSONObject p : list(data.getJSONArray("payments"))) payments.put(p.getString("id"), p);
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            images.add(c.getString("picture"));
            for (JSONObject s : list(c.getJSONArray("subcategories"))) subcategories.put(s.getString("id"), s);
        }
        Set<String> confs = new HashSet<>();
        for (String m : names(data.getJSONObject("menus")))
            for (JSONObject p : list(data.getJSONObject("menus").getJSONArray(m)))
                for (JSONObject e : list(p.getJSONArray("extras"))) {
                    check(confs.add(e.getString("idConf")), "idConf repeated: " + e.getString("idConf"));
                    check(e.getJSONArray("options").length() > 0, "extra without options: " + e.getString("idConf"));
                }
        for (JSONObject r : list(data.getJSONArray("restaurants"))) {
            restaurants.put(r.getString("id"), r);
            images.add(r.getString("picture"));
            images.add(r.getString("logo"));
            for (int i = 0; i < r.getJSONArray("subcategories").length(); i++)
                check(subcategories.containsKey(r.getJSONArray("subcategories").getString(i)), "unknown subcategory of " + r.getString("id"));
            for (int i = 0; i < r.getJSONArray("printed").length(); i++) images.add(r.getJSONArray("printed").getString(i));
            for (JSONObject o : list(r.getJSONArray("offices"))) {
                offices.put(o.getString("id"), o);
                restOfOffice.put(o.getString("id"), r);
                check(cities.containsKey(o.getString("city")), "unknown city of office " + o.getString("id"));
                check(o.getJSONArray("fpago").length() > 0, "office without payment: " + o.getString("id"));
                check(data.getJSONObject("menus").has(o.getString("menu")), "unknown menu of office " + o.getString("id"));
            }
            check(offices.containsKey(r.getString("office_def")) && restOfOffice.get(r.getString("office_def")) == r,
                    "office_def not an office of restaurant " + r.getString("id"));
        }
        for (JSONObject b : list(data.getJSONArray("banners"))) {
            images.add(b.getString("picture"));
            check(restaurants.containsKey(b.getString("restaurant")), "banner of unknown restaurant");
        }
    }

    /** Reads catalogue.json: from stubs/webservice/ under the working dir or above the class
     *  files (target/classes → project dir), else from the class path (webservice/catalogue.json). */
    static JSONObject read() throws IOException {
        List<Path> tries = new ArrayList<>();
        tries.add(Paths.get(FILE));
        try {
            Path p = Paths.get(Catalogue.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) tries.add(p.resolve(FILE));
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        byte[] bytes = null;
        for (Path p : tries) if (Files.isRegularFile(p)) { bytes = Files.readAllBytes(p); break; }
        if (bytes == null) {
            try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
                if (in == null) throw new IOException("catalogue.json not found (" + FILE + " or class path)");
                bytes = in.readAllBytes();
            }
        }
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("catalogue.json: " + e.getMessage(), e);
        }
    }

    // ---- replies -------------------------------------------------------------------------

    JSONObject updateNotice() throws JSONException {                                  // tp 2000
        JSONObject u = data.getJSONObject("update_notice");
        JSONObject r = new JSONObject();
        if (u.getBoolean("enabled")) r.put("fijo", u.getString("fijo")).put("android", u.getString("android"));
        return r;
    }

    JSONObject about() throws JSONException {                                         // tp 10001
        JSONObject a = data.getJSONObject("about"), c = new JSONObject();
        for (String k : names(a)) c.put(k, a.getString(k));
        return new JSONObject().put("config", c);
    }

    JSONObject areas() throws JSONException {                                         // tp 24
        JSONArray areas = new JSONArray(), ciudades = new JSONArray();
        for (JSONObject a : list(data.getJSONArray("areas")))
            areas.put(new JSONObject().put("id_area", a.getString("id")).put("area", a.getString("name")));
        for (JSONObject c : cities.values())
            ciudades.put(new JSONObject().put("id_ciudad", c.getString("id")).put("ciudad", c.getString("name"))
                    .put("id_area", c.getString("area")));
        return new JSONObject().put("areas", areas).put("ciudades", ciudades);
    }

    JSONObject categories() throws JSONException {                                    // tp 12
        JSONArray out = new JSONArray();
        for (JSONObject c : list(data.getJSONArray("categories"))) {
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("slug", c.getString("slug")).put("parent", "0").put("picture", img(c.getString("picture"))));
            for (JSONObject s : list(c.getJSONArray("subcategories")))
                out.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
                        .put("slug", s.getString("slug")).put("parent", c.getString("id")).put("icon", s.getString("icon")));
        }
        return new JSONObject().put("categories", out);
    }

    JSONObject banners(String idArea) throws JSONException {                          // tp 9
        JSONArray out = new JSONArray();
        for (JSONObject b : list(data.getJSONArray("banners"))) {
            JSONObject r = restaurants.get(b.getString("restaurant"));
            if (!empty(idArea) && !inArea(r, idArea)) continue;
            out.put(new JSONObject().put("recommended", new JSONObject().put("id", r.getString("id")).put("slug", r.getString("slug")))
                    .put("picture", img(b.getString("picture"))));
        }
        return new JSONObject().put("advertise", out);
    }

    /** tp 4 in all its modes (map, slug, id_rest, list) and tp 23 (slug). */
    JSONObject restaurants(Map<String, String> p) throws JSONException {
        JSONArray results = new JSONArray();
        if (p.containsKey("map1")) {
            double[] box = box(p.get("map1"));
            for (JSONObject r : restaurants.values()) {
                JSONObject rest = rest(r, o -> {
                    double lat = Double.parseDouble(o.getString("lat")), lon = Double.parseDouble(o.getString("lon"));
                    return lat <= box[0] && lat >= box[2] && lon <= box[1] && lon >= box[3];
                });
                if (rest != null) results.put(rest);
            }
            return new JSONObject().put("results", results);
        }
        if (p.containsKey("slug") || p.containsKey("id_rest")) {
            for (JSONObject r : restaurants.values())
                if (p.containsKey("slug") ? r.getString("slug").equals(p.get("slug")) : r.getString("id").equals(p.get("id_rest")))
                    results.put(single(r, p.get("id_resp")));
            return new JSONObject().put("results", results);
        }
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String category = p.get("category"), area = p.get("id_area");
        int filters = intOr(p.get("tfilters"), 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : restaurants.values()) {
            List<JSONObject> subs = new ArrayList<>();
            for (int i = 0; i < r.getJSONArray("subcategories").length(); i++)
                subs.add(subcategories.get(r.getJSONArray("subcategories").getString(i)));
            if (!search.isEmpty() && !r.getString("name").toLowerCase(Locale.ROOT).contains(search)
                    && subs.stream().noneMatch(s -> s.optString("name").toLowerCase(Locale.ROOT).contains(search))) continue;
            if (!empty(category) && subs.stream().noneMatch(s -> s.optString("slug").equals(category))) continue;
            if (!empty(area) && !inArea(r, area)) continue;
            if ((filters & 1) != 0 && !anyOffice(r, o -> pays(o, "1"))) continue;
            if ((filters & 2) != 0 && !anyOffice(r, o -> pays(o, "2"))) continue;
            if ((filters & 4) != 0 && !anyOffice(r, o -> o.getInt("discount") > 0)) continue;
            found.add(r);
        }
        int from = 0, to = found.size(), next = 0;
        if (p.containsKey("page") || p.containsKey("MaxPPage")) {
            int page = Math.max(1, intOr(p.get("page"), 1)), size = Math.max(1, intOr(p.get("MaxPPage"), 30));
            from = Math.min(found.size(), (page - 1) * size);
            to = Math.min(found.size(), from + size);
            next = to < found.size() ? page + 1 : 0;
        }
        for (JSONObject r : found.subList(from, to)) results.put(rest(r, null));
        return new JSONObject().put("results", results).put("next_page", String.valueOf(next))
                .put("titles", p.getOrDefault("category", ""));
    }

    // ---- objects -------------------------------------------------------------------------

    JSONObject img(String base) throws JSONException {
        if (!images.contains(base)) throw new IllegalStateException("no image " + base);
        return new JSONObject().put("prefix", prefix).put("t02", base + "-t02.png")
                .put("t03", base + "-t03.png").put("big", base + "-big.png");
    }

    JSONObject uploadedImg(String name) throws JSONException {
        return new JSONObject().put("prefix", prefix).put("t02", name).put("t03", name).put("big", name);
    }

    /** The restaurant's JSON with the offices that pass {@code keep} (all when null); null if none does. */
    private JSONObject rest(JSONObject r, Test keep) throws JSONException {
        JSONObject offs = new JSONObject();
        JSONArray open = new JSONArray();
        String def = null;
        for (JSONObject o : list(r.getJSONArray("offices"))) {
            if (keep != null && !keep.test(o)) continue;
            offs.put(o.getString("id"), office(o));
            if (isOpen(o)) open.put(o.getString("id"));
            if (def == null || o.getString("id").equals(r.getString("office_def"))) def = o.getString("id");
        }
        if (def == null) return null;
        JSONObject d = r.getJSONObject("delivery");
        return new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")).put("slug", r.getString("slug"))
                .put("isnew", r.getBoolean("isnew")).put("picture", img(r.getString("picture"))).put("logo", img(r.getString("logo")))
                .put("office_def", def).put("isOpen", open.length() > 0 ? "1" : "0").put("open", open).put("offices", offs)
                .put("delivery", new JSONObject().put("type", d.getString("type")).put("price", d.getString("price")).put("ttd", d.getString("ttd")))
                .put("minimum", r.getString("minimum")).put("discount", offices.get(def).getString("discount"));
    }

    private JSONObject single(JSONObject r, String idResp) throws JSONException {
        JSONObject rest = rest(r, null);
        String sel = idResp != null && r == restOfOffice.get(idResp) ? idResp : r.getString("office_def");
        JSONArray printed = new JSONArray();
        for (int i = 0; i < r.getJSONArray("printed").length(); i++)
            printed.put(new JSONObject().put("pictures", img(r.getJSONArray("printed").getString(i))));
        JSONArray products = new JSONArray();
        for (JSONObject p : menu(offices.get(sel))) {
            JSONArray extras = new JSONArray();
            for (JSONObject e : list(p.getJSONArray("extras"))) {
                JSONObject opts = new JSONObject();
                for (JSONObject o : list(e.getJSONArray("options")))
                    opts.put(o.getString("idOpt"), new JSONObject().put("idOpt", o.getString("idOpt")).put("name", o.getString("name"))
                            .put("price_add", o.getString("price_add")).put("price_extra", o.getString("price_extra"))
                            .put("included", o.getString("included")).put("default", o.getString("default")));
                extras.put(new JSONObject().put("idConf", e.getString("idConf")).put("name", e.getString("name"))
                        .put("min", e.getString("min")).put("max", e.getString("max")).put("inc", e.getString("inc"))
                        .put("show", e.getString("show")).put("option", opts));
            }
            products.put(new JSONObject().put("id_product", p.getString("id")).put("name", p.getString("name"))
                    .put("val", p.getString("val")).put("desc", p.getString("desc")).put("category_id", p.getString("category_id"))
                    .put("category_name", p.getString("category_name")).put("extra", extras));
        }
        return rest.put("office_sel", sel).put("products", products).put("printed", printed);
    }

    JSONObject office(JSONObject o) throws JSONException {
        return new JSONObject().put("id_resp", o.getString("id")).put("name", o.getString("name")).put("slug", o.getString("slug"))
                .put("dir", o.getString("dir")).put("phone", o.getString("phone"))
                .put("city", cities.get(o.getString("city")).getString("name")).put("country", o.getString("country"))
                .put("district", o.getString("district"))
                .put("loc", new JSONObject().put("lat", o.getString("lat")).put("lon", o.getString("lon")))
                .put("open", isOpen(o) ? "1" : "0").put("discount", o.getString("discount")).put("fpago", fpago(o));
    }

    JSONArray fpago(JSONObject o) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < o.getJSONArray("fpago").length(); i++) {
            JSONObject p = payments.get(o.getJSONArray("fpago").getString(i));
            out.put(new JSONObject().put("id", p.getString("id")).put("tpago", p.getString("name")).put("icon", p.getString("icon")));
        }
        return out;
    }

    // ---- look-ups used by the live calls --------------------------------------------------

    JSONObject office(String id) { return id == null ? null : offices.get(id); }
    JSONObject restaurantOf(JSONObject office) throws JSONException { return restOfOffice.get(office.getString("id")); }
    JSONObject restaurant(String id) { return id == null ? null : restaurants.get(id); }
    boolean isCity(String id) { return cities.containsKey(id); }
    static boolean isOpen(JSONObject o) { return !"0".equals(o.optString("open", "0")); }
    static boolean pays(JSONObject o, String id) throws JSONException {
        for (int i = 0; i < o.getJSONArray("fpago").length(); i++) if (o.getJSONArray("fpago").getString(i).equals(id)) return true;
        return false;
    }

    List<JSONObject> menu(JSONObject office) throws JSONException {
        return list(data.getJSONObject("menus").getJSONArray(office.getString("menu")));
    }

    JSONObject product(JSONObject office, String id) throws JSONException {
        for (JSONObject p : menu(office)) if (p.getString("id").equals(id)) return p;
        return null;
    }

    /** The option of {@code product} named by "idOpt;idConf", or null. */
    static JSONObject option(JSONObject product, String idOptConf) throws JSONException {
        String[] parts = idOptConf == null ? new String[0] : idOptConf.split(";", -1);
        if (parts.length != 2) return null;
        for (JSONObject e : list(product.getJSONArray("extras")))
            if (e.getString("idConf").equals(parts[1]))
                for (JSONObject o : list(e.getJSONArray("options"))) if (o.getString("idOpt").equals(parts[0])) return o;
        return null;
    }

    private boolean inArea(JSONObject r, String area) throws JSONException {
        return anyOffice(r, o -> cities.get(o.getString("city")).getString("area").equals(area));
    }

    private interface Test { boolean test(JSONObject o) throws JSONException; }

    private static boolean anyOffice(JSONObject r, Test t) throws JSONException {
        for (JSONObject o : list(r.getJSONArray("offices"))) if (t.test(o)) return true;
        return false;
    }

    /** "latNE lonNE,latSW lonSW" → {latNE, lonNE, latSW, lonSW}; IllegalArgumentException if malformed. */
    private static double[] box(String s) {
        String[] c = s.trim().split("\\s*,\\s*|\\s+");
        if (c.length != 4) throw new IllegalArgumentException("map1");
        double[] d = new double[4];
        for (int i = 0; i < 4; i++) d[i] = Double.parseDouble(c[i]);
        return d;
    }

    // ---- placeholder images --------------------------------------------------------------

    /** PNG bytes for "<base>-t02|t03|big.png" of a known base, else null. */
    byte[] png(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)-(t02|t03|big)\\.png").matcher(name);
        if (!m.matches() || !images.contains(m.group(1))) return null;
        return pngs.computeIfAbsent(name, n -> {
            int rgb = 0x404040 | (m.group(1).hashCode() * 0x9E3779B1 & 0xBFBFBF);
            return m.group(2).equals("t02") ? solidPng(160, 120, rgb) : m.group(2).equals("t03") ? solidPng(320, 240, rgb) : solidPng(640, 320, rgb);
        });
    }

    static byte[] solidPng(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;                                  // filter: none
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers -------------------------------------------------------------------------

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<String> names(JSONObject o) throws JSONException {
        List<String> l = new ArrayList<>();
        JSONArray n = o.names();
        for (int i = 0; n != null && i < n.length(); i++) l.add(n.getString(i));
        return l;
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static int intOr(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    private static void check(boolean ok, String msg) { if (!ok) throw new IllegalStateException("catalogue.json: " + msg); }
}
