// Stand-in for the app's server (Beqbe API + Filestack-style file store), plain JDK HttpServer + Gson.
// Not part of the app: the app reaches it through the system property beqbe.api.url.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.Store.*;

import static server.Render.arr;
import static server.Render.o;

/**
 * The app's server, in memory: serves every controller.WSController URL and every
 * retrofit.BeqbeClient / FileStackClient method. Status codes follow what each caller checks:
 * e.g. register 200 / 404 taken, follow 201, logout 204,
 * PATCH /qubes/{id} 204 but PUT 200 with the qube.
 */
public class BeqbeServer {

    static final int PER_PAGE = 20;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store store = new Store();
    private final Render r = new Render(store);
    private final List<Route> routes = new ArrayList<>();
    boolean log;

    /** An HTTP status with the message the app shows ("description"). */
    static class Http extends RuntimeException {
        final int status;

        Http(int status, String msg) { super(msg); this.status = status; }
    }

    static class Out {
        int status;
        JsonElement json;
        byte[] raw;
        String type;

        Out(int status, JsonElement json) { this.status = status; this.json = json; }
    }

    interface H { Out handle(Req q); }

    static class Route {
        String method;
        Pattern path;
        H h;
    }

    class Req {
        String method, path, contentType = "";
        String[] params;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        byte[] body;
        JsonObject json;
        User user;
        boolean okhttp;

        String q(String k) { return form.containsKey(k) ? form.get(k) : query.get(k); }

        int qi(String k, int def) {
            try { return Integer.parseInt(q(k).trim()); } catch (Exception e) { return def; }
        }

        int p(int i) {
            try { return Integer.parseInt(params[i]); } catch (NumberFormatException e) { throw new Http(404, "No encontrado"); }
        }

        User me() {
            if (user == null) throw new Http(401, "Tienes que iniciar sesión");
            return user;
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (Exception e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        /** The body's object under key, or the body itself when it is not wrapped. */
        JsonObject obj(String key) {
            JsonElement e = json().get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : json();
        }
    }

    // ---------------------------------------------------------------- start / stop

    private BeqbeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        store.base = url();
        store.seed();
        routes();
    }

    public static BeqbeServer start(int port) {
        try {
            BeqbeServer s = new BeqbeServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BeqbeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.log = true;
        System.out.println("Beqbe server stand-in on " + s.url() + "  (run the app with -Dbeqbe.api.url=" + s.url() + ")");
        System.out.println("Seed account: " + Store.SEED_EMAIL + " / " + Store.SEED_PASSWORD);
    }

    // ---------------------------------------------------------------- plumbing

    private void on(String method, String path, H h) {
        Route rt = new Route();
        rt.method = method;
        rt.path = Pattern.compile(path.replace("{}", "([^/]+)"));
        rt.h = h;
        routes.add(rt);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Out out;
        try {
            Req q = parse(ex);
            synchronized (store) {
                out = dispatch(q);
            }
        } catch (Http h) {
            out = error(h.status, h.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = error(500, String.valueOf(e));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + out.status);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        byte[] bytes = out.raw != null ? out.raw : out.json == null ? new byte[0] : out.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.type != null ? out.type : "application/json;charset=UTF-8");
        if (out.status == 204 || bytes.length == 0) {
            ex.sendResponseHeaders(out.status, -1);
        } else {
            ex.sendResponseHeaders(out.status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        q.path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
        if (q.path.isEmpty()) q.path = "/";
        decode(ex.getRequestURI().getRawQuery(), q.query);
        q.body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        q.contentType = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (q.contentType.contains("x-www-form-urlencoded")) decode(new String(q.body, StandardCharsets.UTF_8), q.form);
        String ua = ex.getRequestHeaders().getFirst("User-Agent");
        q.okhttp = ua != null && ua.toLowerCase(Locale.ROOT).startsWith("okhttp");
        String token = q.query.get("auth_token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && auth != null) token = auth.replaceFirst("(?i)^(Token|Bearer)\\s+", "").replaceFirst("^token=", "");
        if (token == null || token.isEmpty()) token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (token != null && !token.isEmpty() && !"null".equals(token)) q.user = store.userByToken(token);
        return q;
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private Out dispatch(Req q) {
        boolean pathMatched = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(q.path);
            if (!m.matches()) continue;
            pathMatched = true;
            if (!rt.method.equals(q.method)) continue;
            q.params = new String[m.groupCount()];
            for (int i = 0; i < q.params.length; i++) q.params[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
            return rt.h.handle(q);
        }
        throw new Http(pathMatched ? 405 : 404, "No encontrado");
    }

    static Out ok(JsonElement j) { return new Out(200, j); }

    static Out created(JsonElement j) { return new Out(201, j); }

    static Out none() { return new Out(204, null); }

    static Out error(int status, String msg) { return new Out(status, o("error", "error", "description", msg)); }

    static <T> List<T> page(List<T> l, int page, int per) {
        int p = Math.max(page, 1), n = per <= 0 ? PER_PAGE : per;
        int from = Math.min((p - 1) * n, l.size());
        return new ArrayList<>(l.subList(from, Math.min(from + n, l.size())));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Integer num(JsonObject o, String k) {
        try { return (int) Double.parseDouble(str(o, k)); } catch (Exception e) { return null; }
    }

    static Boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        return v == null ? null : v.equals("true") || v.equals("1") || v.equals("1.0");
    }

    static List<Integer> ints(JsonElement e) {
        List<Integer> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) try { l.add(x.getAsInt()); } catch (Exception ignored) { }
        return l;
    }

    Qube qube(Req q, int i) {
        Qube x = store.qubes.get(q.p(i));
        if (x == null || !store.canSee(x, q.user)) throw new Http(404, "El cubo no existe");
        return x;
    }

    Qube own(Req q, int i) {
        Qube x = qube(q, i);
        if (x.creatorId != q.me().id) throw new Http(403, "No es tuyo");
        return x;
    }

    User user(int id) {
        User u = store.users.get(id);
        if (u == null) throw new Http(404, "El usuario no existe");
        return u;
    }

    Box box(Req q, int i) {
        Box b = store.boxes.get(q.p(i));
        if (b == null) throw new Http(404, "La colección no existe");
        return b;
    }

    Box ownBox(Req q, int i) {
        Box b = box(q, i);
        if (b.userId != q.me().id) throw new Http(403, "No es tuya");
        return b;
    }

    String text(JsonObject o, String k) {
        String t = str(o, k);
        if (t == null || t.trim().isEmpty()) throw new Http(422, "Falta el texto");
        return t;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        on("GET", "/", q -> ok(o("name", "Beqbe server stand-in", "users", store.users.size(), "qubes", store.qubes.size())));

        // ---- account
        on("POST", "/users", this::register);
        on("POST", "/users/api_login", this::login);
        on("POST", "/users/password", q -> {
            String email = str(q.obj("user"), "email");
            if (store.userByEmail(email) == null) throw new Http(401, "No hay ningún usuario con ese e-mail");
            store.passwordResets.add(o("email", email, "date", new Date()));
            return ok(new JsonObject());
        });
        on("DELETE", "/users/api_logout", q -> {
            q.me();
            store.tokens.remove(q.query.get("auth_token"));
            return none();
        });
        on("POST", "/devices", q -> {
            User me = q.me();
            JsonObject b = q.obj("device");
            String token = str(b, "token"), kind = str(b, "kind") == null ? "android" : str(b, "kind");
            if (token == null || token.isEmpty()) throw new Http(422, "Falta el token");
            store.devices.removeIf(d -> d.token.equals(token));
            Device d = new Device();
            d.userId = me.id;
            d.token = token;
            d.kind = kind;
            store.devices.add(d);
            return ok(o("user_id", me.id, "token", token, "kind", kind));
        });
        on("DELETE", "/devices", q -> {
            User me = q.me();
            String token = str(q.obj("device"), "token");
            store.devices.removeIf(d -> d.userId == me.id && d.token.equals(token));
            return none();
        });
        on("DELETE", "/devices/{}", q -> {
            User me = q.me();
            String token = q.q("token");
            store.devices.removeIf(d -> d.userId == me.id && d.token.equals(token));
            return none();
        });

        // ---- me / profile
        on("GET", "/business/users/info", q -> ok(r.business(q.me())));
        on("PUT", "/me", q -> {
            User me = q.me();
            JsonObject u = q.obj("user");
            if (num(u, "birthyear") != null) me.birthyear = num(u, "birthyear");
            if (u.has("category_ids")) me.categoryIds = ints(u.get("category_ids"));
            if (str(u, "city") != null) me.city = str(u, "city");
            if (str(u, "country") != null) me.country = str(u, "country");
            if (str(u, "gender") != null) me.gender = str(u, "gender");
            if (str(u, "person_type") != null) me.personType = str(u, "person_type");
            if (str(u, "registration_origin") != null) me.registrationOrigin = str(u, "registration_origin");
            if (str(u, "locale") != null) me.locale = str(u, "locale");
            return ok(r.user(me, null));
        });
        on("POST", "/me/links", q -> {
            User me = q.me();
            String url = str(q.obj("link"), "url");
            if (url == null || url.trim().isEmpty()) throw new Http(422, "Falta la dirección");
            Link l = new Link();
            l.id = store.nextId();
            l.userId = me.id;
            l.url = url.trim();
            store.links.put(l.id, l);
            return created(Render.link(l));
        });
        on("DELETE", "/me/links/{}", q -> {
            Link l = store.links.get(q.p(0));
            if (l == null || l.userId != q.me().id) throw new Http(404, "El enlace no existe");
            store.links.remove(l.id);
            return none();
        });
        on("GET", "/users/{}/profile", q -> ok(r.profile(user(q.p(0)), q.user)));
        on("GET", "/users/{}/creations", q -> {
            User u = user(q.p(0));
            List<Qube> l = store.qubesOf(u.id).stream().filter(x -> store.canSee(x, q.user))
                    .sorted((a, b) -> b.updated.compareTo(a.updated)).collect(Collectors.toList());
            return ok(arr(l, x -> r.creation(x, q.user)));
        });
        on("GET", "/users/{}/boxes", q -> {
            User u = user(q.p(0));
            boolean mine = q.user != null && q.user.id == u.id;
            return ok(arr(store.boxesOf(u.id).stream().filter(b -> mine || b.published || b.highlighted).collect(Collectors.toList()), r::boxNew));
        });
        on("GET", "/profiles/{}/followers", q -> ok(arr(page(store.followersOf(user(q.p(0)).id), q.qi("page", 1), PER_PAGE), id -> r.person(store.users.get(id)))));
        on("GET", "/profiles/{}/followed", q -> ok(arr(page(store.followedBy(user(q.p(0)).id), q.qi("page", 1), PER_PAGE), id -> r.person(store.users.get(id)))));
        on("POST", "/profiles/{}/follow", q -> {
            User me = q.me(), u = user(q.p(0));
            if (me.id == u.id) throw new Http(422, "No puedes seguirte a ti mismo");
            if (store.follow(me.id, u.id))
                store.alert(u.id, me.id, "Follow", "<b>" + me.name + "</b> ha empezado a seguirte", 0);
            return created(r.person(u));
        });
        on("DELETE", "/profiles/{}/follow", q -> {
            User me = q.me(), u = user(q.p(0));
            store.follows.getOrDefault(me.id, new LinkedHashSet<>()).remove(u.id);
            return none();
        });
        on("GET", "/me/friends", q -> {
            User me = q.me();
            List<User> l = store.users.values().stream().filter(u -> u.id != me.id && store.follows(me.id, u.id) && store.follows(u.id, me.id)).collect(Collectors.toList());
            return ok(arr(page(l, q.qi("page", 1), q.qi("per_page", PER_PAGE)), r::person));
        });
        on("POST", "/me/contacts/check", q -> {
            User me = q.me();
            JsonArray follow = new JsonArray(), inviteFollow = new JsonArray(), invite = new JsonArray();
            for (String e : emails(q)) {
                User u = store.userByEmail(e);
                if (u == null) invite.add(e);
                else if (u.id == me.id) continue;
                else if (!store.follows(me.id, u.id)) follow.add(r.person(u));
                else if (!store.follows(u.id, me.id)) inviteFollow.add(r.person(u));
            }
            return ok(o("can_follow", follow, "can_invite_follow", inviteFollow, "can_invite_beqbe", invite));
        });
        on("POST", "/me/invitations", q -> {
            User me = q.me();
            for (String e : emails(q)) store.invitations.add(o("from", me.id, "email", e, "code", Store.hex(e.getBytes(StandardCharsets.UTF_8)).substring(0, 8) + me.id, "date", new Date()));
            return ok(new JsonObject());
        });

        // ---- categories, grid, feed, search
        on("GET", "/categories", q -> ok(arr(store.categories.values(), Render::category)));
        on("GET", "/feed.rss", q -> {   // an RSS document (what an old "rss" ingredient's GetRSSTask reads): the latest public qubes
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Beqbe</title>");
            List<Qube> l = store.qubes.values().stream().filter(c -> !c.isProfile() && store.listed(c)).collect(Collectors.toList());
            Collections.reverse(l);
            for (Qube c : page(l, 1, PER_PAGE))
                x.append("<item><title>").append(xml(c.name)).append("</title><link>https://www.cubesite.example/").append(xml(c.slug)).append("</link></item>");
            Out out = new Out(200, null);
            out.raw = x.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
            out.type = "application/rss+xml; charset=UTF-8";
            return out;
        });
        on("GET", "/grid", q -> {
            Set<Integer> cats = new HashSet<>();
            for (String c : (Objects.toString(q.q("cat"), "") + "," + Objects.toString(q.q("cats"), "")).split(","))
                if (c.trim().matches("\\d+")) cats.add(Integer.parseInt(c.trim()));
            String locale = q.q("locale") != null ? q.q("locale") : q.user != null ? q.user.locale : "es";
            List<Qube> l = store.qubes.values().stream().filter(x -> !x.isProfile() && store.listed(x) && (cats.isEmpty() || x.categoryIds.stream().anyMatch(cats::contains)))
                    .sorted(Comparator.comparing((Qube x) -> !x.promoted)
                            .thenComparing(x -> !locale.equals(store.users.get(x.creatorId).locale))
                            .thenComparing(x -> -x.id))
                    .limit(317).collect(Collectors.toList());
            return ok(arr(l, x -> r.grid(x, q.user)));
        });
        on("GET", "/qubes", q -> {
            String text = q.q("q"), type = q.q("type");
            int cat = q.qi("cat", 0);
            List<String> words = text == null ? Collections.emptyList()
                    : Arrays.stream(text.toLowerCase(Locale.ROOT).split("[\\s+]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
            List<Qube> l = new ArrayList<>();
            for (Qube x : store.qubes.values()) {
                if (!store.listed(x)) continue;
                if (text == null) {
                    if (x.isProfile() || (cat != 0 && !x.categoryIds.contains(cat))) continue;
                } else {
                    if (("Q".equals(type) && x.isProfile()) || ("P".equals(type) && !x.isProfile())) continue;
                    String hay = (x.name + " " + x.description + " " + x.slug + " " + String.join(" ", x.tags)).toLowerCase(Locale.ROOT);
                    if (!words.stream().allMatch(hay::contains)) continue;
                }
                l.add(x);
            }
            Collections.reverse(l);
            return ok(arr(page(l, q.qi("page", 1), PER_PAGE), x -> r.qube(x, q.user, false)));
        });

        // ---- qubes
        on("POST", "/qubes", q -> {
            User me = q.me();
            JsonObject a = q.obj("qube");
            String name = str(a, "name");
            if (name == null || name.trim().isEmpty()) throw new Http(422, "Falta el nombre");
            Qube x = store.createQube(me, name.trim());
            update(x, a);
            return created(r.qube(x, me, true));
        });
        on("GET", "/qubes/{}", q -> {
            Qube x = q.params[0].matches("\\d+") ? store.qubes.get(q.p(0)) : store.qubeBySlug(q.params[0]);
            if (x == null || !store.canSee(x, q.user)) throw new Http(404, "El cubo no existe");
            if (q.user == null || q.user.id != x.creatorId) x.views++;
            return ok(r.qube(x, q.user, true));
        });
        on("PUT", "/qubes/{}", q -> {
            Qube x = own(q, 0);
            update(x, q.obj("qube"));
            return ok(r.qube(x, q.user, true));
        });
        on("PATCH", "/qubes/{}", q -> {
            update(own(q, 0), q.obj("qube"));
            return none();
        });
        on("DELETE", "/qubes/{}", q -> {
            Qube x = own(q, 0);
            if (x.isProfile()) throw new Http(403, "El perfil no se puede borrar");
            store.qubes.remove(x.id);
            store.library.removeIf(l -> l.qubeId == x.id);
            store.boxes.values().forEach(b -> b.qubeIds.remove((Integer) x.id));
            store.galleries.values().removeIf(g -> g.qubeId == x.id);
            store.comments.values().removeIf(c -> c.qubeId == x.id);
            return none();
        });
        on("POST", "/qubes/{}/ingredients", q -> {
            Qube x = own(q, 0);
            Ingredient i = new Ingredient();
            i.id = store.nextId();
            i.position = x.ingredients.size();
            setIngredient(i, q.obj("ingredient"));
            x.ingredients.add(i);
            touch(x);
            return created(o("ingredient", r.ingredient(i)));
        });
        on("POST", "/qubes/{}/galleries", q -> {
            Qube x = own(q, 0);
            Gallery g = new Gallery();
            g.id = store.nextId();
            g.qubeId = x.id;
            store.galleries.put(g.id, g);
            JsonObject j = r.gallery(g);
            j.add("gallery", r.gallery(g));
            return created(j);
        });
        on("PUT", "/galleries/{}/assets/{}", q -> {
            JsonObject props = q.json().has("slide_properties") ? q.obj("slide_properties") : null;
            return props != null ? slide(q, props) : addToGallery(q);
        });
        on("PATCH", "/galleries/{}/assets/{}", q -> slide(q, q.obj("slide_properties")));
        on("DELETE", "/galleries/{}/assets/{}", q -> {
            Gallery g = ownGallery(q);
            int a = q.p(1);
            if (!g.slides.removeIf(sl -> sl.assetId == a)) throw new Http(404, "La imagen no está en la galería");
            return none();
        });
        on("POST", "/app_assets", q -> {
            User me = q.me();
            JsonObject a = q.obj("asset");
            String fp = str(a, "fp_id");
            if (fp == null || fp.isEmpty()) throw new Http(422, "Falta fp_id");
            Asset x = store.createAsset(me.id, fp, str(a, "content_type"));
            return created(r.asset(x.id));
        });

        // ---- comments on qubes
        on("GET", "/qubes/{}/comments", q -> {
            List<Comment> l = store.qubeComments(qube(q, 0).id);
            return ok(arr(l.subList(Math.max(0, l.size() - PER_PAGE), l.size()), r::comment));
        });
        on("GET", "/qubes/{}/comments/{}/previous", q -> {
            int anchor = q.p(1);
            List<Comment> l = store.qubeComments(qube(q, 0).id).stream().filter(c -> c.id < anchor).collect(Collectors.toList());
            return ok(arr(l.subList(Math.max(0, l.size() - PER_PAGE), l.size()), r::comment));
        });
        on("POST", "/qubes/{}/comments", q -> {
            User me = q.me();
            Qube x = qube(q, 0);
            JsonObject c = q.obj("comment");
            Comment m = new Comment();
            m.id = store.nextId();
            m.qubeId = x.id;
            m.authorId = me.id;
            m.text = text(c, "text");
            m.attachedQubeId = num(c, "contentable_id") == null ? 0 : num(c, "contentable_id");
            store.comments.put(m.id, m);
            if (x.creatorId != me.id) store.alert(x.creatorId, me.id, "Comment", "<b>" + me.name + "</b> ha comentado tu cubo <b>" + x.name + "</b>", x.id);
            return created(r.comment(m));
        });
        on("DELETE", "/qubes/{}/comments/{}", q -> {
            Qube x = qube(q, 0);
            Comment c = store.comments.get(q.p(1));
            if (c == null || c.qubeId != x.id) throw new Http(404, "El comentario no existe");
            if (c.authorId != q.me().id && x.creatorId != q.me().id) throw new Http(403, "No es tuyo");
            store.comments.remove(c.id);
            return none();
        });

        // ---- library
        on("GET", "/library", q -> {
            User me = q.me();
            JsonArray out = new JsonArray();
            for (LibRec l : store.library) {
                Qube x = store.qubes.get(l.qubeId);
                if (l.userId == me.id && x != null && store.canSee(x, me))
                    out.add(r.libRecord(x, l.type, l.direct, null, l.created, l.lastAccess, l.muted));
            }
            for (Friendship f : store.friendships) {
                if (f.fromId != me.id && f.toId != me.id) continue;
                Qube p = store.qubes.get(f.fromId == me.id ? f.toId : f.fromId);
                if (p != null) out.add(r.libRecord(p, "Friendship", true, f.status, f.date, f.date, false));
            }
            return ok(out);
        });
        on("POST", "/library", q -> {
            User me = q.me();
            Integer id = num(q.obj("library_record"), "qube_id");
            Qube x = id == null ? null : store.qubes.get(id);
            if (x == null || !store.canSee(x, me)) throw new Http(404, "El cubo no existe");
            boolean isNew = store.libRec(me.id, x.id) == null;
            LibRec l = store.addLibRec(me.id, x.id, "Subscription");
            if (isNew && x.creatorId != me.id) store.alert(x.creatorId, me.id, "Subscription", "<b>" + me.name + "</b> ha guardado tu cubo <b>" + x.name + "</b>", x.id);
            return created(r.libRecord(x, l.type, l.direct, null, l.created, l.lastAccess, l.muted));
        });
        on("DELETE", "/library/{}", q -> {
            User me = q.me();
            int id = q.p(0);
            if (!store.library.removeIf(l -> l.userId == me.id && l.qubeId == id && "Subscription".equals(l.type))) throw new Http(404, "No está en tu biblioteca");
            return ok(new JsonObject());
        });
        on("PUT", "/library/{}/update_last_access", q -> {
            LibRec l = store.libRec(q.me().id, q.p(0));
            if (l == null) throw new Http(404, "No está en tu biblioteca");
            l.lastAccess = new Date();
            return ok(new JsonObject());
        });

        // ---- boxes
        on("GET", "/boxes", q -> ok(arr(store.boxesOf(q.me().id), b -> r.box(b, q.user))));
        on("POST", "/boxes", q -> {
            User me = q.me();
            JsonObject a = q.obj("box");
            Box b = new Box();
            b.id = store.nextId();
            b.userId = me.id;
            b.name = text(a, "name");
            if (bool(a, "published") != null) b.published = bool(a, "published");
            store.boxes.put(b.id, b);
            return created(r.box(b, me));
        });
        on("PUT", "/boxes/{}", q -> {
            Box b = ownBox(q, 0);
            JsonObject a = q.obj("box");
            if (str(a, "name") != null && !str(a, "name").trim().isEmpty()) b.name = str(a, "name").trim();
            if (bool(a, "published") != null) b.published = bool(a, "published");
            return ok(r.box(b, q.user));
        });
        on("DELETE", "/boxes/{}", q -> {
            Box b = ownBox(q, 0);
            if (b.highlighted) throw new Http(403, "El escaparate no se puede borrar");
            store.boxes.remove(b.id);
            return none();
        });
        on("GET", "/boxes/{}/qubes", q -> {
            Box b = box(q, 0);
            if (!b.published && !b.highlighted && (q.user == null || q.user.id != b.userId)) throw new Http(404, "La colección no existe");
            List<Qube> l = b.qubeIds.stream().map(store.qubes::get).filter(x -> x != null && store.canSee(x, q.user)).collect(Collectors.toList());
            return ok(arr(l, x -> r.creation(x, q.user)));
        });
        on("POST", "/boxes/{}/qubes", q -> {
            Box b = ownBox(q, 0);
            Integer id = num(q.obj("qube"), "id");
            Qube x = id == null ? null : store.qubes.get(id);
            if (x == null || !store.canSee(x, q.user)) throw new Http(404, "El cubo no existe");
            if (!b.qubeIds.contains(x.id)) b.qubeIds.add(x.id);
            return created(r.box(b, q.user));
        });
        on("DELETE", "/boxes/{}/qubes/{}", q -> {
            Box b = ownBox(q, 0);
            if (!b.qubeIds.remove((Integer) q.p(1))) throw new Http(404, "El cubo no está en la colección");
            return none();
        });

        // ---- friendships (old UI), addressed by the other profile's qube id (= user id)
        on("POST", "/friendships", q -> {
            User me = q.me();
            JsonObject f = q.obj("friendship");
            Integer id = num(f, "qube_id") != null ? num(f, "qube_id") : num(f, "id");
            if (id == null) for (String k : f.keySet()) if (num(f, k) != null) id = num(f, k);
            User u = user(id == null ? 0 : id);
            if (u.id == me.id) throw new Http(422, "No puedes ser tu propio amigo");
            Friendship fr = store.friendship(me.id, u.id);
            if (fr == null) {
                fr = new Friendship();
                store.friendships.add(fr);
            }
            if (!"accepted".equals(fr.status)) {
                fr.fromId = me.id;
                fr.toId = u.id;
                fr.status = "pending";
                fr.date = new Date();
                store.alert(u.id, me.id, "FriendshipRequest", "<b>" + me.name + "</b> quiere ser tu amigo", me.id);
            }
            return created(r.libRecord(store.qubes.get(u.id), "Friendship", true, fr.status, fr.date, fr.date, false));
        });
        on("PUT", "/friendships/{}/accept", q -> answerFriendship(q, "accepted"));
        on("PUT", "/friendships/{}/reject", q -> answerFriendship(q, "rejected"));
        on("DELETE", "/friendships/{}", q -> {
            Friendship f = store.friendship(q.me().id, q.p(0));
            if (f == null) throw new Http(404, "No sois amigos");
            store.friendships.remove(f);
            return none();
        });
        on("GET", "/qubes/{}/friends", q -> {
            Qube p = qube(q, 0);
            if (!p.isProfile()) throw new Http(404, "No es un perfil");
            JsonArray out = new JsonArray();
            for (User u : store.users.values())
                if (u.id != p.creatorId && store.friends(u.id, p.creatorId)) out.add(r.libRecord(store.qubes.get(u.id), "Friendship", true, "accepted", u.created, u.created, false));
            return ok(out);
        });

        // ---- conversations and direct messages (one store: a 1:1 thread is a two-party conversation)
        on("GET", "/conversations", q -> {
            User me = q.me();
            boolean unread = "true".equals(q.q("unread"));
            List<Conversation> l = myConversations(me).stream().filter(c -> !unread || r.unread(c, me.id)).collect(Collectors.toList());
            if (q.q("page") != null) l = page(l, q.qi("page", 1), q.qi("per_page", PER_PAGE));
            else if (!unread) l = l.subList(0, Math.min(PER_PAGE, l.size()));   // old UI: the first page, "more" brings the rest
            return ok(arr(l, c -> r.conversation(c, me)));
        });
        on("GET", "/conversations/more", q -> {
            User me = q.me();
            long from = date(q.q("except_from")), to = date(q.q("except_to"));
            List<Conversation> l = myConversations(me).stream().filter(c -> {
                long t = c.updated.getTime() / 1000 * 1000;
                return t < from || t > to;
            }).limit(PER_PAGE).collect(Collectors.toList());
            return ok(arr(l, c -> r.conversation(c, me)));
        });
        on("POST", "/conversations", q -> {
            User me = q.me();
            JsonObject c = q.obj("conversation");
            String text = text(c, "text");
            List<Integer> to = ints(c.get("recipients"));
            to.removeIf(id -> id == me.id || !store.users.containsKey(id));
            if (to.isEmpty()) throw new Http(422, "Elige a quién escribir");
            Conversation conv = new Conversation();
            conv.id = store.nextId();
            conv.participants.add(me.id);
            conv.participants.addAll(to);
            store.conversations.put(conv.id, conv);
            Integer topic = num(c, "topic_qube_id");
            addMessage(conv, me, text, topic == null ? 0 : topic);
            return created(r.conversation(conv, me));
        });
        on("GET", "/conversations/{}/comments", q -> {
            User me = q.me();
            Conversation c = conversation(q);
            List<Comment> l = store.messages(c.id);
            if (!l.isEmpty()) c.readUpTo.merge(me.id, l.get(l.size() - 1).id, Math::max);
            c.lastAccess.put(me.id, new Date());
            return ok(arr(l.subList(Math.max(0, l.size() - PER_PAGE), l.size()), r::comment));
        });
        on("GET", "/conversations/{}/comments/{}/previous", q -> {
            Conversation c = conversation(q);
            List<Comment> l = store.messages(c.id);
            int anchor = q.p(1);
            List<Comment> older = l.stream().anyMatch(m -> m.id == anchor)
                    ? l.stream().filter(m -> m.id < anchor).collect(Collectors.toList())
                    : l.subList(0, Math.max(0, l.size() - PER_PAGE));   // not one of its messages: everything before the latest page
            return ok(arr(older.subList(Math.max(0, older.size() - PER_PAGE), older.size()), r::comment));
        });
        on("POST", "/conversations/{}/comments", q -> {
            Conversation c = conversation(q);
            JsonObject b = q.obj("comment");
            Integer att = num(b, "contentable_id");
            return created(r.comment(addMessage(c, q.me(), text(b, "text"), att == null ? 0 : att)));
        });
        on("GET", "/users/{}/messages", q -> {
            User me = q.me(), u = user(q.p(0));
            Conversation c = store.conversationBetween(me.id, u.id);
            JsonArray l = new JsonArray();
            if (c != null) for (Comment m : store.messages(c.id)) l.add(r.message(m, c));
            return ok(o("messages", l));
        });
        on("POST", "/messages", q -> {
            User me = q.me();
            JsonObject b = q.obj("message");
            User u = user(num(b, "user_id") == null ? 0 : num(b, "user_id"));
            if (u.id == me.id) throw new Http(422, "No puedes escribirte a ti mismo");
            String text = text(b, "text");
            Conversation c = store.conversationBetween(me.id, u.id);
            if (c == null) {
                c = new Conversation();
                c.id = store.nextId();
                c.participants.add(me.id);
                c.participants.add(u.id);
                store.conversations.put(c.id, c);
            }
            return created(r.message(addMessage(c, me, text, 0), c));
        });
        on("DELETE", "/messages/{}", q -> {
            Comment m = store.comments.get(q.p(0));
            if (m == null || m.convId == 0 || m.authorId != q.me().id) throw new Http(404, "El mensaje no existe");
            store.comments.remove(m.id);
            return ok(new JsonObject());
        });
        on("POST", "/messages/{}/mark_as_read", q -> {
            User me = q.me();
            int id = q.p(0);
            Alert a = store.alerts.get(id);
            if (a != null && a.userId == me.id) {
                a.read = true;
                return ok(o("id", id, "read", true));
            }
            Comment m = store.comments.get(id);
            Conversation c = m == null ? null : store.conversations.get(m.convId);
            if (c == null || !c.participants.contains(me.id)) throw new Http(404, "El mensaje no existe");
            c.readUpTo.merge(me.id, id, Math::max);
            c.lastAccess.put(me.id, new Date());
            return ok(o("id", id, "read", true));
        });
        on("GET", "/messages/system", q -> {
            boolean unread = "true".equals(q.q("unread"));
            return ok(arr(store.alertsOf(q.me().id).stream().filter(a -> !unread || !a.read).collect(Collectors.toList()), r::systemMessage));
        });
        on("GET", "/alerts", q -> ok(arr(page(store.alertsOf(q.me().id), q.qi("page", 1), q.qi("per_page", PER_PAGE)), r::alert)));

        // ---- logs, banners
        on("POST", "/shares", q -> {
            JsonObject b = q.obj("share");
            store.shares.add(o("user_id", q.me().id, "qube_id", num(b, "qube_id"), "platform", str(b, "platform"), "date", new Date()));
            return created(new JsonObject());
        });
        on("POST", "/helpdesk", q -> {
            JsonObject b = q.obj("denounce");
            text(b, "message");
            JsonObject rep = b.deepCopy();
            if (q.user != null) rep.addProperty("user_id", q.user.id);
            store.reports.add(rep);
            return created(new JsonObject());
        });
        on("GET", "/banners/{}/print", q -> {
            banner(q).prints++;
            return ok(new JsonObject());
        });
        on("GET", "/banners/{}/click", q -> {
            banner(q).clicks.merge(Objects.toString(q.q("place"), ""), 1, Integer::sum);
            return ok(new JsonObject());
        });

        // ---- file store (FileStackClient and the image URLs built from handles)
        on("POST", "/api/store/S3", q -> {
            if (q.body.length == 0) throw new Http(400, "Falta el fichero");
            String mime = q.contentType.isEmpty() ? "application/octet-stream" : q.contentType.split(";")[0];
            String name = q.q("filename") == null ? "file" : q.q("filename");
            Blob b = store.putFile(name, mime, q.body);
            return ok(o("url", r.fileUrl(b.handle), "size", b.data.length, "type", mime, "filename", name, "key", b.handle));
        });
        H file = q -> {
            Blob b = store.files.get(q.params[0]);
            if (b == null) throw new Http(404, "El fichero no existe");
            Out out = new Out(200, null);
            out.raw = b.data;
            out.type = b.mime;
            return out;
        };
        on("GET", "/api/file/{}", file);
        // The convert route returns the stored bytes unchanged and ignores its query, unlike
        // Filestack's convert, which resizes or reformats the image as asked.
        on("GET", "/api/file/{}/convert", file);
    }

    // ---------------------------------------------------------------- handlers with more to do

    private Out register(Req q) {
        JsonObject u = q.obj("user");
        String email = str(u, "email"), pw = str(u, "password"), pw2 = str(u, "password_confirmation");
        if (email == null || !email.contains("@")) throw new Http(422, "El e-mail no es válido");
        if (store.userByEmail(email) != null) throw new Http(404, "Ya existe un usuario con ese e-mail");
        if (pw == null || pw.isEmpty()) throw new Http(422, "Falta la contraseña");
        if (pw2 != null && !pw2.equals(pw)) throw new Http(422, "Las contraseñas no coinciden");
        String name = str(q.json(), "name") != null ? str(q.json(), "name") : str(u, "name");
        User x = store.createUser(email.trim(), pw, name);
        if (str(u, "locale") != null) x.locale = str(u, "locale");
        x.terms = Boolean.TRUE.equals(bool(u, "terms_of_use"));
        x.mobile = Boolean.TRUE.equals(bool(u, "mobile"));
        x.inviteCode = str(u, "invite_code");
        return ok(r.user(x, null));
    }

    /** Form (email, password) → password login; JSON → the same with a password, else social (uid/email). */
    private Out login(Req q) {
        boolean form = q.contentType.contains("x-www-form-urlencoded");
        JsonObject j = form ? new JsonObject() : q.obj("user");
        String email = form ? q.form.get("email") : str(j, "email"), pw = form ? q.form.get("password") : str(j, "password");
        String uid = form ? null : str(j, "uid");
        User u;
        if (uid == null || uid.isEmpty()) {
            u = store.userByEmail(email);
            if (u == null || !store.checkPassword(u, pw)) return loginError(q, "E-mail o contraseña incorrectos");
        } else {
            u = store.userByUid(uid);
            if (u == null && email != null && !email.isEmpty()) u = store.userByEmail(email);
            if (u == null) {
                u = store.createUser(email, null, str(j, "name"));
                if (str(j, "locale") != null) u.locale = str(j, "locale");
                u.registrationOrigin = "social";
            }
            u.uid = uid;
            if (str(j, "image") != null) u.image = str(j, "image");
        }
        return ok(r.user(u, store.token(u)));
    }

    /** The new app reads a 200 with error+description; the old one treats any 2xx as a user. */
    private Out loginError(Req q, String msg) {
        Out e = error(401, msg);
        if (q.okhttp) e.status = 200;
        return e;
    }

    private Out answerFriendship(Req q, String status) {
        User me = q.me();
        Friendship f = store.friendship(me.id, q.p(0));
        if (f == null || f.toId != me.id || !"pending".equals(f.status)) throw new Http(404, "No hay solicitud de amistad");
        f.status = status;
        f.date = new Date();
        if ("accepted".equals(status)) store.alert(f.fromId, me.id, "FriendshipAccepted", "<b>" + me.name + "</b> ha aceptado tu amistad", me.id);
        return ok(r.libRecord(store.qubes.get(f.fromId), "Friendship", true, f.status, f.date, f.date, false));
    }

    private List<Conversation> myConversations(User me) {
        return store.conversations.values().stream().filter(c -> c.participants.contains(me.id) && !store.messages(c.id).isEmpty())
                .sorted(Comparator.comparing((Conversation c) -> c.updated).thenComparing(c -> c.id).reversed()).collect(Collectors.toList());
    }

    private Conversation conversation(Req q) {
        Conversation c = store.conversations.get(q.p(0));
        if (c == null || !c.participants.contains(q.me().id)) throw new Http(404, "La conversación no existe");
        return c;
    }

    private Comment addMessage(Conversation c, User me, String text, int attached) {
        Comment m = new Comment();
        m.id = store.nextId();
        m.convId = c.id;
        m.authorId = me.id;
        m.text = text;
        m.attachedQubeId = attached;
        store.comments.put(m.id, m);
        c.updated = m.created;
        c.readUpTo.merge(me.id, m.id, Math::max);
        c.lastAccess.put(me.id, m.created);
        return m;
    }

    private static long date(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            throw new Http(422, "Fecha no válida: " + s);
        }
    }

    private static List<String> emails(Req q) {
        List<String> l = new ArrayList<>();
        for (String e : Objects.toString(q.q("emails"), "").split(",")) if (e.trim().contains("@")) l.add(e.trim().toLowerCase(Locale.ROOT));
        return l;
    }

    private Banner banner(Req q) {
        Banner b = store.banners.get(q.p(0));
        if (b == null) throw new Http(404, "El banner no existe");
        return b;
    }

    private Gallery ownGallery(Req q) {
        Gallery g = store.galleries.get(q.p(0));
        Qube x = g == null ? null : store.qubes.get(g.qubeId);
        if (x == null) throw new Http(404, "La galería no existe");
        if (x.creatorId != q.me().id) throw new Http(403, "No es tuya");
        return g;
    }

    private Out addToGallery(Req q) {
        Gallery g = ownGallery(q);
        int a = q.p(1);
        if (!store.assets.containsKey(a)) throw new Http(404, "La imagen no existe");
        if (g.slides.stream().noneMatch(sl -> sl.assetId == a)) {
            Slide sl = new Slide();
            sl.assetId = a;
            g.slides.add(sl);
            touch(store.qubes.get(g.qubeId));
        }
        return ok(r.asset(a));
    }

    private Out slide(Req q, JsonObject props) {
        Gallery g = ownGallery(q);
        int a = q.p(1);
        Slide sl = g.slides.stream().filter(x -> x.assetId == a).findFirst().orElseThrow(() -> new Http(404, "La imagen no está en la galería"));
        if (props.has("caption")) sl.caption = str(props, "caption");
        if (props.has("url")) sl.url = str(props, "url");
        return none();
    }

    private static void touch(Qube x) { x.updated = x.contentModified = new Date(); }

    /** Rails-style update: whitelisted attributes plus nested ingredients_attributes. */
    private void update(Qube x, JsonObject a) {
        String name = str(a, "name");
        if (name != null && !name.trim().isEmpty()) {
            x.name = name.trim();
            if (x.isProfile()) store.users.get(x.creatorId).name = x.name;
        }
        if (str(a, "description") != null) x.description = str(a, "description");
        if (num(a, "privacy_level") != null) x.privacy = Math.max(0, Math.min(3, num(a, "privacy_level")));
        if (bool(a, "draft") != null) x.draft = bool(a, "draft");
        if (a.has("category_ids")) x.categoryIds = ints(a.get("category_ids"));
        JsonElement tags = a.get("tag_list");
        if (tags != null && tags.isJsonArray()) {
            x.tags = new ArrayList<>();
            for (JsonElement t : tags.getAsJsonArray()) if (!t.isJsonNull() && !t.getAsString().trim().isEmpty()) x.tags.add(t.getAsString().trim());
        } else if (tags != null && tags.isJsonPrimitive()) {
            x.tags = Arrays.stream(tags.getAsString().split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
        }
        if (num(a, "layout_id") != null && num(a, "layout_id") > 0) x.layoutId = num(a, "layout_id");
        Integer thumb = num(a, "thumbnail_id");
        if (thumb != null && store.assets.containsKey(thumb)) x.thumbnailId = thumb;
        String type = str(a, "type");
        if (!x.isProfile() && ("Product".equals(type) || "Catalogue".equals(type))) x.type = type;
        JsonElement ings = a.get("ingredients_attributes");
        if (ings != null) {
            Collection<JsonElement> list = new ArrayList<>();
            if (ings.isJsonArray()) ings.getAsJsonArray().forEach(list::add);
            else if (ings.isJsonObject()) list.addAll(ings.getAsJsonObject().entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList()));
            for (JsonElement e : list) {
                if (!e.isJsonObject()) continue;
                JsonObject i = e.getAsJsonObject();
                Integer id = num(i, "id");
                Ingredient ing = id == null || id <= 0 ? null : x.ingredients.stream().filter(n -> n.id == id).findFirst().orElse(null);
                if (Boolean.TRUE.equals(bool(i, "_destroy"))) {
                    if (ing != null) x.ingredients.remove(ing);
                    continue;
                }
                if (ing == null) {
                    if (id != null && id > 0) continue;   // another qube's or a deleted ingredient
                    ing = new Ingredient();
                    ing.id = store.nextId();
                    ing.position = x.ingredients.size();
                    x.ingredients.add(ing);
                }
                setIngredient(ing, i);
            }
            x.ingredients.sort(Comparator.comparingInt((Ingredient n) -> n.gap).thenComparingInt(n -> n.position).thenComparingInt(n -> n.id));
            x.contentModified = new Date();
        }
        x.updated = new Date();
    }

    private static void setIngredient(Ingredient ing, JsonObject i) {
        if (str(i, "kind") != null) ing.kind = str(i, "kind");
        if (i.has("title")) ing.title = Objects.toString(str(i, "title"), "");
        if (i.has("text")) ing.text = Objects.toString(str(i, "text"), "");
        if (num(i, "position") != null) ing.position = num(i, "position");
        if (num(i, "gap") != null) ing.gap = num(i, "gap");
        if (str(i, "element_type") != null) ing.elementType = str(i, "element_type");
        if (num(i, "element_id") != null) ing.elementId = num(i, "element_id");
        JsonElement c = i.get("configs");
        if (c != null && c.isJsonObject()) {
            if (ing.configs == null) ing.configs = new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) ing.configs.add(e.getKey(), e.getValue());
        }
        ing.contentModified = new Date();
    }
}
