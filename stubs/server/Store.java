// Stand-in for the app's server (Beqbe API): the in-memory data it keeps. Not part of the app.
package server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Everything the server holds, in memory. One id sequence serves every entity, so a user's
 * profile qube shares the user's id (the app mixes USER_ID and PROFILE_ID up in places).
 * Callers lock on the store while they use it.
 */
public class Store {

    public static class User {
        public int id;
        public String email, name, locale = "es", uid, image, salt, passwordHash, inviteCode;
        public String city, country, gender, personType = "natural", registrationOrigin;
        public int birthyear, cpgCredit;
        public boolean business, admin, terms, mobile, verified;
        public List<Integer> categoryIds = new ArrayList<>();
        public Date created = new Date();
    }

    public static class Qube {
        public int id, creatorId, layoutId = 1, privacy = 3, views;
        public Integer thumbnailId, bannerId;
        public String slug, type = "Product", name = "", description = "";
        public boolean draft, promoted;
        public List<Integer> categoryIds = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public List<Ingredient> ingredients = new ArrayList<>();
        public Date created = new Date(), updated = new Date(), contentModified = new Date();

        public boolean isProfile() { return "Profile".equals(type); }
    }

    public static class Ingredient {
        public int id, position, gap, elementId;
        public String kind = "text", title = "", text = "", elementType;
        public JsonObject configs;
        public Date contentModified = new Date();
    }

    public static class Asset { public int id, userId; public String fpId, contentType; }

    public static class Slide { public int assetId; public String caption, url; }

    public static class Gallery { public int id, qubeId; public List<Slide> slides = new ArrayList<>(); }

    public static class Box {
        public int id, userId;
        public String name;
        public boolean published = true, highlighted;
        public List<Integer> qubeIds = new ArrayList<>();
    }

    /** A saved qube (Subscription) or an own one (Creation). */
    public static class LibRec {
        public int userId, qubeId;
        public String type;
        public boolean direct = true, muted;
        public Date created = new Date(), lastAccess = new Date();
    }

    /** A comment on a qube (qubeId) or a message in a conversation (convId). */
    public static class Comment {
        public int id, qubeId, convId, authorId, attachedQubeId;
        public String text = "";
        public Date created = new Date();
    }

    public static class Conversation {
        public int id;
        public LinkedHashSet<Integer> participants = new LinkedHashSet<>();
        public Date updated = new Date();
        public Map<Integer, Integer> readUpTo = new HashMap<>();
        public Map<Integer, Date> lastAccess = new HashMap<>();
    }

    /** A notification (new UI "alert", old UI "system message"). */
    public static class Alert {
        public int id, userId, senderId, attachedQubeId;
        public String type, text;
        public boolean read;
        public Date date = new Date();
    }

    public static class Friendship { public int fromId, toId; public String status = "pending"; public Date date = new Date(); }

    public static class Link { public int id, userId; public String url; }

    public static class Device { public int userId; public String token, kind; }

    public static class Banner {
        public int id, qubeId, prints;
        public String backgroundUrl, buttonText, buttonColor, buttonTextColor, buttonHref, backgroundHref;
        public Map<String, Integer> clicks = new HashMap<>();
    }

    public static class Category {
        public int id;
        public String name;
        public Map<String, String> translations = new LinkedHashMap<>();
    }

    public static class Blob { public String handle, name, mime; public byte[] data; }

    private int seq = 1;
    public String base = "http://127.0.0.1";
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Qube> qubes = new LinkedHashMap<>();
    public final Map<Integer, Asset> assets = new LinkedHashMap<>();
    public final Map<Integer, Gallery> galleries = new LinkedHashMap<>();
    public final Map<Integer, List<Integer>> listings = new LinkedHashMap<>();
    public final Map<Integer, Box> boxes = new LinkedHashMap<>();
    public final List<LibRec> library = new ArrayList<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    public final Map<Integer, Alert> alerts = new LinkedHashMap<>();
    /** follower profile id → followed profile ids, in the order they were followed. */
    public final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();
    /** "follower>followed" → when the follow was made. */
    public final Map<String, Long> followedAt = new HashMap<>();
    public final List<Friendship> friendships = new ArrayList<>();
    public final Map<Integer, Link> links = new LinkedHashMap<>();
    public final List<Device> devices = new ArrayList<>();
    public final Map<Integer, Banner> banners = new LinkedHashMap<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<String, Blob> files = new HashMap<>();
    /** Logs of what the app sent and nothing reads back: shares, invitations, reports, password resets. */
    public final List<JsonObject> shares = new ArrayList<>(), invitations = new ArrayList<>(),
            reports = new ArrayList<>(), passwordResets = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public synchronized int nextId() { return seq++; }

    // ---- lookups (also for tests) ----

    public synchronized User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public synchronized User userByUid(String uid) {
        if (uid == null || uid.isEmpty()) return null;
        for (User u : users.values()) if (uid.equals(u.uid)) return u;
        return null;
    }

    public synchronized User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized Qube qubeBySlug(String slug) {
        for (Qube q : qubes.values()) if (q.slug.equalsIgnoreCase(slug)) return q;
        return null;
    }

    public synchronized List<Qube> qubesOf(int userId) {
        return qubes.values().stream().filter(q -> q.creatorId == userId && !q.isProfile()).collect(Collectors.toList());
    }

    public synchronized List<Box> boxesOf(int userId) {
        List<Box> l = boxes.values().stream().filter(b -> b.userId == userId).collect(Collectors.toList());
        l.sort((a, b) -> Boolean.compare(b.highlighted, a.highlighted));
        return l;
    }

    public synchronized LibRec libRec(int userId, int qubeId) {
        for (LibRec r : library) if (r.userId == userId && r.qubeId == qubeId) return r;
        return null;
    }

    public synchronized List<Comment> messages(int convId) {
        return comments.values().stream().filter(c -> c.convId == convId).collect(Collectors.toList());
    }

    public synchronized List<Comment> qubeComments(int qubeId) {
        return comments.values().stream().filter(c -> c.qubeId == qubeId && c.convId == 0).collect(Collectors.toList());
    }

    public synchronized List<Alert> alertsOf(int userId) {
        List<Alert> l = alerts.values().stream().filter(a -> a.userId == userId).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    public synchronized boolean follows(int from, int to) { return follows.getOrDefault(from, new LinkedHashSet<>()).contains(to); }

    /** Newest follow first, as the app's pull-to-refresh (page 0 merged at the top) expects. */
    public synchronized List<Integer> followersOf(int id) {
        return follows.entrySet().stream().filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey)
                .sorted(Comparator.comparing((Integer f) -> followedAt.getOrDefault(f + ">" + id, 0L)).reversed()).collect(Collectors.toList());
    }

    public synchronized List<Integer> followedBy(int id) {
        List<Integer> l = new ArrayList<>(follows.getOrDefault(id, new LinkedHashSet<>()));
        Collections.reverse(l);
        return l;
    }

    /** Returns false when from already follows to. */
    public synchronized boolean follow(int from, int to) {
        if (!follows.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to)) return false;
        followedAt.put(from + ">" + to, System.nanoTime());
        return true;
    }

    public synchronized Friendship friendship(int a, int b) {
        for (Friendship f : friendships) if ((f.fromId == a && f.toId == b) || (f.fromId == b && f.toId == a)) return f;
        return null;
    }

    /** Friends: mutual follows, or an accepted friendship (old UI). */
    public synchronized boolean friends(int a, int b) {
        Friendship f = friendship(a, b);
        return (follows(a, b) && follows(b, a)) || (f != null && "accepted".equals(f.status));
    }

    /** The 1:1 conversation between two users, if any. */
    public synchronized Conversation conversationBetween(int a, int b) {
        Set<Integer> pair = new HashSet<>(Arrays.asList(a, b));
        for (Conversation c : conversations.values()) if (c.participants.equals(pair)) return c;
        return null;
    }

    /** Owner sees all; drafts and private ones only the owner; restricted ones friends too. */
    public synchronized boolean canSee(Qube q, User viewer) {
        if (viewer != null && viewer.id == q.creatorId) return true;
        if (q.draft || q.privacy <= 0) return false;
        if (q.privacy == 1) return viewer != null && friends(viewer.id, q.creatorId);
        return true;
    }

    /** Shown in feeds, search and the grid. */
    public boolean listed(Qube q) { return q.privacy >= 3 && !q.draft; }

    // ---- creation helpers ----

    public synchronized String token(User u) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        String t = hex(b);
        tokens.put(t, u.id);
        return t;
    }

    public synchronized void setPassword(User u, String password) {
        byte[] s = new byte[8];
        random.nextBytes(s);
        u.salt = hex(s);
        u.passwordHash = hash(u.salt, password);
    }

    public boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(hash(u.salt, password));
    }

    /** A user with a profile qube of the same id, a showcase box and the profile's library record. */
    public synchronized User createUser(String email, String password, String name) {
        User u = new User();
        u.id = nextId();
        u.email = email;
        u.name = name == null || name.trim().isEmpty() ? (email == null ? "user" + u.id : email.split("@")[0]) : name.trim();
        if (password != null) setPassword(u, password);
        users.put(u.id, u);
        Qube p = new Qube();
        p.id = u.id;
        p.type = "Profile";
        p.name = u.name;
        p.creatorId = u.id;
        p.slug = uniqueSlug(u.name, p.id);
        qubes.put(p.id, p);
        Box b = new Box();
        b.id = nextId();
        b.userId = u.id;
        b.name = "Escaparate";
        b.highlighted = true;
        boxes.put(b.id, b);
        addLibRec(u.id, p.id, "Creation");
        return u;
    }

    public synchronized Qube createQube(User owner, String name) {
        Qube q = new Qube();
        q.id = nextId();
        q.creatorId = owner.id;
        q.name = name == null ? "" : name;
        q.slug = uniqueSlug(q.name, q.id);
        qubes.put(q.id, q);
        addLibRec(owner.id, q.id, "Creation");
        return q;
    }

    public synchronized LibRec addLibRec(int userId, int qubeId, String type) {
        LibRec r = libRec(userId, qubeId);
        if (r != null) return r;
        r = new LibRec();
        r.userId = userId;
        r.qubeId = qubeId;
        r.type = type;
        library.add(r);
        return r;
    }

    public synchronized Asset createAsset(int userId, String fpId, String contentType) {
        Asset a = new Asset();
        a.id = nextId();
        a.userId = userId;
        a.fpId = fpId;
        Blob b = files.get(fpId);
        a.contentType = contentType != null ? contentType : b != null ? b.mime : "image/jpeg";
        assets.put(a.id, a);
        return a;
    }

    public synchronized Alert alert(int userId, int senderId, String type, String text, int qubeId) {
        Alert a = new Alert();
        a.id = nextId();
        a.userId = userId;
        a.senderId = senderId;
        a.type = type;
        a.text = text;
        a.attachedQubeId = qubeId;
        alerts.put(a.id, a);
        return a;
    }

    public synchronized Blob putFile(String name, String mime, byte[] data) {
        Blob b = new Blob();
        byte[] h = new byte[10];
        random.nextBytes(h);
        b.handle = hex(h);
        b.name = name;
        b.mime = mime;
        b.data = data;
        files.put(b.handle, b);
        return b;
    }

    public synchronized String uniqueSlug(String name, int id) {
        String s = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        if (s.isEmpty() || s.matches("\\d+")) s = "q-" + (s.isEmpty() ? id : s);
        String slug = s;
        for (int n = 2; qubeBySlug(slug) != null; n++) slug = s + "-" + n;
        return slug;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(Color c) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(c);
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed: categories, one editor account, the privacy/terms pages and two sample cubes ----

    /** The slugs res/values/strings.xml names as privacyTermsUrl and termsAndConditionsUrl. */
    public static final String PRIVACY_SLUG = "privacy-policy", TERMS_SLUG = "terms-and-conditions";
    public static final String SEED_EMAIL = "hola@beqbe.local", SEED_PASSWORD = "beqbe1234";

    synchronized void seed() {
        String[][] cats = {{"1", "Moda", "Fashion", "Mode", "Moda"}, {"2", "Tecnología", "Technology", "Technologie", "Tecnologia"},
                {"3", "Belleza", "Beauty", "Beauté", "Bellesa"}, {"4", "Viajes", "Travel", "Voyages", "Viatges"},
                {"7", "Recetas", "Recipes", "Recettes", "Receptes"}, {"9", "Deportes", "Sports", "Sports", "Esports"},
                {"11", "Mascotas", "Pets", "Animaux", "Mascotes"}, {"13", "Cine", "Cinema", "Cinéma", "Cinema"},
                {"14", "Literatura", "Books", "Littérature", "Literatura"}, {"15", "Arte", "Art", "Art", "Art"},
                {"16", "Celebridades", "Celebrities", "Célébrités", "Celebritats"}, {"20", "Juegos", "Games", "Jeux", "Jocs"},
                {"21", "Decoración", "Decoration", "Décoration", "Decoració"}, {"22", "Manualidades", "Crafts", "Loisirs créatifs", "Manualitats"},
                {"23", "Niños", "Kids", "Enfants", "Nens"}};
        for (String[] c : cats) {
            Category k = new Category();
            k.id = Integer.parseInt(c[0]);
            k.name = c[1];
            k.translations.put("es", c[1]);
            k.translations.put("en", c[2]);
            k.translations.put("fr", c[3]);
            k.translations.put("ca", c[4]);
            categories.put(k.id, k);
        }
        files.put("default", blob("default", png(new Color(0xB0BEC5))));
        User editor = createUser(SEED_EMAIL, SEED_PASSWORD, "Beqbe");
        editor.admin = editor.verified = editor.terms = true;

        page(editor, "Política de privacidad", PRIVACY_SLUG,
                "<h2>Política de privacidad</h2><p>Guardamos tu e-mail, tu perfil y los cubos que creas para que puedas usar Beqbe. "
                        + "No vendemos tus datos. Puedes borrar tu cuenta cuando quieras.</p>");
        page(editor, "Términos y condiciones", TERMS_SLUG,
                "<h2>Términos y condiciones</h2><p>Al usar Beqbe aceptas publicar solo contenido del que tengas derechos. "
                        + "Lee también la <a href=\"https://www.cubesite.example/" + PRIVACY_SLUG + "\">política de privacidad</a>.</p>");

        files.put("seed-gazpacho", blob("seed-gazpacho", png(new Color(0xE53935))));
        files.put("seed-welcome", blob("seed-welcome", png(new Color(0x1E88E5))));
        Qube gazpacho = createQube(editor, "Gazpacho andaluz");
        gazpacho.description = "La receta de siempre, fresquita.";
        gazpacho.categoryIds.add(7);
        gazpacho.tags.addAll(Arrays.asList("verano", "receta"));
        gazpacho.thumbnailId = createAsset(editor.id, "seed-gazpacho", "image/png").id;
        gazpacho.promoted = true;
        text(gazpacho, "Ingredientes", "<ul><li>1 kg de tomates</li><li>1 pepino</li><li>1 pimiento verde</li><li>Aceite, vinagre y sal</li></ul>");

        Qube welcome = createQube(editor, "Bienvenido a Beqbe");
        welcome.description = "Crea cubos con fotos, vídeos, audio y texto.";
        welcome.categoryIds.addAll(Arrays.asList(15, 2));
        welcome.tags.add("beqbe");
        welcome.thumbnailId = createAsset(editor.id, "seed-welcome", "image/png").id;
        text(welcome, "Qué es un cubo", "<p>Un cubo reúne lo que te gusta en una sola página. Guárdalo, compártelo y coméntalo.</p>");
        int listing = nextId();
        listings.put(listing, new ArrayList<>(Collections.singletonList(gazpacho.id)));
        Ingredient rel = text(welcome, "Te puede gustar", "");
        rel.kind = "related-qubes";
        rel.elementType = "Listing";
        rel.elementId = listing;

        Banner b = new Banner();
        b.id = nextId();
        b.qubeId = gazpacho.id;
        b.backgroundUrl = base + "/api/file/seed-gazpacho";
        b.buttonText = "Ver receta";
        b.buttonColor = "#E53935";
        b.buttonTextColor = "#FFFFFF";
        b.buttonHref = "https://shopsite.example/?show=" + gazpacho.id + "-" + gazpacho.slug;
        b.backgroundHref = b.buttonHref;
        banners.put(b.id, b);
        welcome.bannerId = b.id;
    }

    private Qube page(User owner, String name, String slug, String html) {
        Qube q = createQube(owner, name);
        q.slug = slug;
        q.privacy = 2;
        text(q, name, html);
        return q;
    }

    private Ingredient text(Qube q, String title, String html) {
        Ingredient i = new Ingredient();
        i.id = nextId();
        i.title = title;
        i.text = html;
        i.position = q.ingredients.size();
        q.ingredients.add(i);
        return i;
    }

    private static Blob blob(String handle, byte[] data) {
        Blob b = new Blob();
        b.handle = handle;
        b.name = handle + ".png";
        b.mime = "image/png";
        b.data = data;
        return b;
    }
}
