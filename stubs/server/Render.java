// Stand-in for the app's server (Beqbe API): the JSON shapes both app generations read. Not part of the app.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.*;

import server.Store.*;

/**
 * Builds the JSON the app reads. Where the old (getter) and new (public field) clients read one
 * resource in two shapes, one union object carries both (Gson skips keys a class lacks). Null
 * values leave the key out, so the app's defaults apply.
 */
class Render {
    private final Store s;

    Render(Store s) { this.s = s; }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Date) return new JsonPrimitive(iso((Date) v));
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            ((Map<?, ?>) v).forEach((k, x) -> o.add(String.valueOf(k), el(x)));
            return o;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        throw new IllegalArgumentException(v.getClass().getName());
    }

    static <T> JsonArray arr(Collection<T> items, java.util.function.Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    // ---- files and assets ----

    String fileUrl(String handle) { return s.base + "/api/file/" + handle; }

    String handle(Integer assetId) {
        Asset a = assetId == null ? null : s.assets.get(assetId);
        return a == null ? "default" : a.fpId;
    }

    /** A thumbnail URL string, as Profile/Creation/Follower/... carry it (the app swaps crop→max, 220→800). */
    String thumbUrl(Integer assetId) { return fileUrl(handle(assetId)) + "/convert?w=220&h=220&fit=crop"; }

    JsonObject asset(Integer assetId) {
        Asset a = assetId == null ? null : s.assets.get(assetId);
        if (a == null) return o("id", 0, "fp_id", "default", "content_type", "image/png", "url", fileUrl("default"));
        return o("id", a.id, "fp_id", a.fpId, "content_type", a.contentType, "url", fileUrl(a.fpId));
    }

    // ---- qubes ----

    /** The fields every qube-like object carries (old Qube, new Cube, creator, attached qubes). */
    JsonObject compact(Qube q) {
        return o("id", q.id, "slug", q.slug, "type", q.type, "name", q.name, "description", q.description,
                "privacy_level", q.privacy, "draft", q.draft, "thumbnail_id", q.thumbnailId, "thumbnail", asset(q.thumbnailId),
                "creator_user_id", q.creatorId, "creator_profile_id", q.creatorId, "updated_at", q.updated,
                "content_modified_at", q.contentModified, "category_ids", q.categoryIds, "tag_list", q.tags,
                "layout_id", q.layoutId, "views", q.views);
    }

    JsonObject qube(Qube q, User v, boolean full) {
        JsonObject o = compact(q);
        User creator = s.users.get(q.creatorId);
        Qube cp = s.qubes.get(q.creatorId);
        if (cp != null) o.add("creator", compact(cp));
        if (creator != null) {
            o.add("creator_user", o("id", creator.id, "name", creator.name));
            o.addProperty("verified", creator.verified);
            o.addProperty("business", creator.business);
        }
        o.addProperty("saved_by_user", v != null && s.libRec(v.id, q.id) != null && v.id != q.creatorId);
        List<Comment> cs = s.qubeComments(q.id);
        o.addProperty("comments_count", cs.size());
        o.add("last_comments", arr(cs.subList(Math.max(0, cs.size() - 3), cs.size()), this::comment));
        o.addProperty("ratings_count", 0);
        o.addProperty("average_rating", 0.0);
        o.addProperty("source_id", 0);
        o.add("last_friends", new JsonArray());
        o.add("last_boxers", new JsonArray());
        if (q.bannerId != null && s.banners.containsKey(q.bannerId)) o.add("banner", banner(s.banners.get(q.bannerId)));
        JsonArray ings = new JsonArray(), carr = new JsonArray(), gals = new JsonArray(), lists = new JsonArray(), sim = new JsonArray();
        JsonArray boxes = new JsonArray(), links = new JsonArray();
        if (q.isProfile()) {
            List<Integer> friends = new ArrayList<>();
            for (User u : s.users.values()) if (u.id != q.creatorId && s.friends(u.id, q.creatorId)) friends.add(u.id);
            o.addProperty("friendships_count", friends.size());
            o.addProperty("subscriptions_count", s.library.stream().filter(r -> r.userId == q.creatorId && "Subscription".equals(r.type)).count());
            o.addProperty("creations_count", s.qubesOf(q.creatorId).size());
            o.addProperty("followers_count", s.followersOf(q.id).size());
        }
        if (full) {
            for (Ingredient i : q.ingredients) {
                ings.add(ingredient(i));
                if ("Gallery".equals(i.elementType) && s.galleries.containsKey(i.elementId)) {
                    JsonObject g = gallery(s.galleries.get(i.elementId));
                    gals.add(g);
                    carr.add(o("gallery", g));
                }
                if ("related-qubes".equals(i.kind) && s.listings.containsKey(i.elementId)) lists.add(listing(i.elementId, v));
            }
            for (Gallery g : s.galleries.values())   // galleries made but not yet in an ingredient
                if (g.qubeId == q.id && q.ingredients.stream().noneMatch(i -> i.elementId == g.id)) { gals.add(gallery(g)); carr.add(o("gallery", gallery(g))); }
            if (!q.isProfile()) for (Qube x : s.qubes.values()) {
                if (sim.size() >= 6) break;
                if (x != q && !x.isProfile() && s.listed(x) && x.categoryIds.stream().anyMatch(q.categoryIds::contains))
                    sim.add(o("attached_qube", compact(x)));
            }
            if (q.isProfile()) {
                for (Box b : s.boxesOf(q.creatorId)) if (b.highlighted || b.published || (v != null && v.id == b.userId)) boxes.add(box(b, v));
                for (Link l : s.links.values()) if (l.userId == q.creatorId) links.add(link(l));
            }
        }
        o.add("ingredients", ings);
        o.add("galleries_carrousel", carr);
        o.add("galleries", gals);
        o.add("listings", lists);
        o.add("similar_qubes", sim);
        o.add("boxes", boxes);
        o.add("links", links);
        return o;
    }

    JsonObject ingredient(Ingredient i) {
        JsonObject o = o("id", i.id, "kind", i.kind, "title", i.title == null ? "" : i.title, "text", i.text == null ? "" : i.text,
                "position", i.position, "gap", i.gap, "element_type", i.elementType, "element_id", i.elementId,
                "configs", i.configs, "content_modified_at", i.contentModified, "uploaded", true);
        if ("Asset".equals(i.elementType) && s.assets.containsKey(i.elementId)) o.add("asset", asset(i.elementId));
        // the client's merge matches its local copy by the Ingredient.hashCode field
        if (i.configs != null && i.configs.has("hashid")) o.add("hashCode", i.configs.get("hashid"));
        return o;
    }

    JsonObject gallery(Gallery g) {
        JsonArray files = new JsonArray();
        for (Slide sl : g.slides) {
            JsonObject a = asset(sl.assetId);
            if (sl.url != null && !sl.url.isEmpty()) a.addProperty("url", sl.url);
            if (sl.caption != null) a.addProperty("caption", sl.caption);
            files.add(a);
        }
        return o("id", g.id, "file_names", files);
    }

    /** Related qubes: old {id,qubes:[Qube]} and new {listing:{id,qubes:[{attached_qube}]}} in one. */
    JsonObject listing(int id, User v) {
        JsonArray old = new JsonArray(), neu = new JsonArray();
        for (int qid : s.listings.get(id)) {
            Qube x = s.qubes.get(qid);
            if (x == null || !s.canSee(x, v)) continue;
            old.add(compact(x));
            neu.add(o("attached_qube", compact(x)));
        }
        return o("id", id, "qubes", old, "listing", o("id", id, "qubes", neu));
    }

    /** A library record: qube fields plus the record's. */
    JsonObject libRecord(Qube q, String type, Boolean direct, String status, Date created, Date lastAccess, boolean muted) {
        JsonObject o = compact(q);
        o.add("library_record_type", el(type));
        o.add("direct", el(direct == null ? Boolean.TRUE : direct));
        if (status != null) o.addProperty("friendship_status", status);
        o.add("library_reccord_date", el(created));
        o.add("last_access", el(lastAccess));
        o.addProperty("muted", muted);
        return o;
    }

    /** Creation (new UI list item). */
    JsonObject creation(Qube q, User v) {
        return o("id", q.id, "name", q.name, "is_public", q.privacy >= 3 && !q.draft, "thumbnail", thumbUrl(q.thumbnailId),
                "path", "/" + q.slug, "saved_by_user", v != null && v.id != q.creatorId && s.libRec(v.id, q.id) != null,
                "creator_user_id", q.creatorId, "updated_at", q.updated);
    }

    JsonObject grid(Qube q, User v) {
        return o("id", q.id, "name", q.name, "thumbnail", handle(q.thumbnailId), "promoted", q.promoted,
                "saved_by_user", v != null && v.id != q.creatorId && s.libRec(v.id, q.id) != null);
    }

    // ---- people ----

    Qube profileQube(int userId) { return s.qubes.get(userId); }

    /** Follower / Followed / Friend / Conversator / Participant: one object for them all. */
    JsonObject person(User u) {
        Qube p = profileQube(u.id);
        String slug = p == null ? "" : p.slug;
        return o("id", u.id, "user_id", u.id, "name", u.name, "type", "Profile", "slug", slug,
                "thumbnail", thumbUrl(p == null ? null : p.thumbnailId), "link", s.base + "/p/" + slug);
    }

    JsonObject profile(User u, User v) {
        Qube p = profileQube(u.id);
        List<String> boxesCollage = new ArrayList<>(), creationsCollage = new ArrayList<>();
        for (Box b : s.boxesOf(u.id)) if (!b.qubeIds.isEmpty() && s.qubes.containsKey(b.qubeIds.get(0))) boxesCollage.add(thumbUrl(s.qubes.get(b.qubeIds.get(0)).thumbnailId));
        for (Qube q : s.qubesOf(u.id)) if (creationsCollage.size() < 4 && s.canSee(q, v)) creationsCollage.add(thumbUrl(q.thumbnailId));
        List<JsonObject> links = new ArrayList<>();
        for (Link l : s.links.values()) if (l.userId == u.id) links.add(link(l));
        return o("id", u.id, "creator_user_id", u.id, "name", p.name, "description", p.description, "url", p.slug,
                "thumbnail", thumbUrl(p.thumbnailId), "followed_by_profile", v != null && s.follows(v.id, u.id),
                "followers_count", s.followersOf(u.id).size(), "followed_profiles_count", s.followedBy(u.id).size(),
                "locale", u.locale, "updated_at", p.updated, "verified", u.verified, "business", u.business, "admin", u.admin,
                "person_type", u.personType, "category_ids", u.categoryIds, "links", links,
                "boxes_collage", boxesCollage, "creations_collage", creationsCollage,
                "personal_data", o("birthyear", u.birthyear, "city", u.city, "country", u.country, "gender", u.gender));
    }

    JsonObject user(User u, String token) {
        return o("id", u.id, "auth_token", token, "email", u.email, "name", u.name, "locale", u.locale, "image", u.image,
                "uid", u.uid, "mobile", u.mobile ? 1 : 0, "terms_of_use", u.terms);
    }

    /** Old BusinessInfo (User + personal data + business flags) with the new profile_id. */
    JsonObject business(User u) {
        JsonObject o = user(u, null);
        List<JsonObject> links = new ArrayList<>();
        for (Link l : s.links.values()) if (l.userId == u.id) links.add(link(l));
        o.addProperty("birthyear", u.birthyear);
        o.add("city", el(u.city == null ? "" : u.city));
        o.add("country", el(u.country == null ? "" : u.country));
        if (u.gender != null) o.addProperty("gender", u.gender);
        o.addProperty("person_type", u.personType);
        o.add("category_ids", el(u.categoryIds));
        o.add("links", el(links));
        o.addProperty("isBusiness", u.business);
        o.addProperty("isAdmin", u.admin);
        o.addProperty("terms", u.terms);
        o.addProperty("cpg_credit", u.cpgCredit);
        o.addProperty("profile_id", u.id);
        return o;
    }

    static JsonObject link(Link l) { return o("id", l.id, "url", l.url); }

    // ---- boxes ----

    JsonObject box(Box b, User v) {
        List<Integer> ids = new ArrayList<>();
        JsonArray qs = new JsonArray();
        for (int id : b.qubeIds) {
            Qube q = s.qubes.get(id);
            if (q == null || !s.canSee(q, v)) continue;
            ids.add(id);
            qs.add(compact(q));
        }
        return o("id", b.id, "name", b.name, "published", b.published, "highlighted", b.highlighted, "boxed_qube_ids", ids, "qubes", qs);
    }

    JsonObject boxNew(Box b) {
        String thumb = "";
        for (int id : b.qubeIds) if (s.qubes.containsKey(id)) { thumb = thumbUrl(s.qubes.get(id).thumbnailId); break; }
        return o("id", b.id, "name", b.name, "thumbnail", thumb, "published", b.published, "highlighted", b.highlighted);
    }

    // ---- comments, conversations, messages, alerts ----

    /** Old Comment {id,text,created_at,profile:{Qube},qube} and new CommentItem {comment:{…,profile:{profile}}} in one. */
    JsonObject comment(Comment c) {
        Qube p = profileQube(c.authorId);
        JsonObject inner = p == null ? o("id", c.authorId, "name", "") : o("id", p.id, "name", p.name, "thumbnail", asset(p.thumbnailId));
        JsonObject prof = p == null ? o("id", c.authorId) : compact(p);
        prof.add("profile", inner);
        JsonObject o = o("id", c.id, "text", c.text, "created_at", c.created, "profile", prof,
                "comment", o("id", c.id, "text", c.text, "created_at", c.created, "profile", o("profile", inner)));
        Qube att = s.qubes.get(c.attachedQubeId);
        if (att != null) o.add("qube", compact(att));
        return o;
    }

    /** New {id,unread,date,text,conversator} and old {participants,last_comment,updated_at,last_access} in one. */
    JsonObject conversation(Conversation c, User v) {
        List<Comment> ms = s.messages(c.id);
        Comment last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
        User other = null;
        JsonArray parts = new JsonArray();
        for (int id : c.participants) {
            User u = s.users.get(id);
            if (u == null) continue;
            if (id != v.id && other == null) other = u;
            if (s.qubes.containsKey(id)) parts.add(compact(s.qubes.get(id)));
        }
        if (other == null) other = v;
        JsonObject o = o("id", c.id, "unread", unread(c, v.id), "date", c.updated, "text", last == null ? "" : last.text,
                "conversator", person(other), "participants", parts, "updated_at", c.updated,
                "last_access", c.lastAccess.getOrDefault(v.id, c.updated));
        o.add("last_comment", last == null ? o("id", 0, "text", "", "created_at", c.updated, "profile", compact(s.qubes.get(other.id))) : comment(last));
        return o;
    }

    boolean unread(Conversation c, int userId) {
        int upTo = c.readUpTo.getOrDefault(userId, 0);
        return s.messages(c.id).stream().anyMatch(m -> m.authorId != userId && m.id > upTo);
    }

    /** Direct message: unread while its recipient(s) have not read up to it. */
    JsonObject message(Comment m, Conversation c) {
        boolean unread = c.participants.stream().anyMatch(p -> p != m.authorId && c.readUpTo.getOrDefault(p, 0) < m.id);
        return o("id", m.id, "sender_id", m.authorId, "text", m.text, "date", m.created, "unread", unread);
    }

    JsonObject alert(Alert a) {
        User sender = s.users.get(a.senderId);
        Qube q = s.qubes.get(a.attachedQubeId);
        return o("id", a.id, "text", a.text, "unread", !a.read, "date", a.date, "type", a.type,
                "conversator", sender == null ? null : person(sender),
                "attached_qube", q == null ? null : o("id", q.id, "name", q.name, "slug", q.slug, "thumbnail", thumbUrl(q.thumbnailId)));
    }

    /** Old system message. */
    JsonObject systemMessage(Alert a) {
        Qube sender = s.qubes.get(a.senderId), q = s.qubes.get(a.attachedQubeId);
        return o("id", a.id, "sender", sender == null ? null : compact(sender), "text", a.text, "send_date", a.date,
                "read", a.read, "type", a.type, "attached_qube", q == null ? null : compact(q));
    }

    // ---- the rest ----

    static JsonObject category(Category c) { return o("id", c.id, "name", c.name, "translations", c.translations); }

    JsonObject banner(Banner b) {
        Qube q = s.qubes.get(b.qubeId);
        return o("id", b.id, "mobile_background_url", b.backgroundUrl, "button_text", b.buttonText, "button_color", b.buttonColor,
                "button_text_color", b.buttonTextColor, "button_href", b.buttonHref, "background_href", b.backgroundHref,
                "attached_qube", q == null ? null : compact(q));
    }
}
