// Stand-in for the app's servers, for tests and local runs: the endpoints of each host, answered
// from the in-memory ServerData and what the request carries.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.ServerData.Comment;
import standin.ServerData.Flash;
import standin.ServerData.Like;
import standin.ServerData.Mail;
import standin.ServerData.Totem;
import standin.ServerData.User;
import standin.ServerData.VersionUpdate;
import standin.StandInServer.Call;
import standin.StandInServer.Reply;

/** Called with the ServerData monitor held. */
final class Routes {
    static final int FEED_PAGE_SIZE = 5;
    static final String CLOUDINARY_API_KEY = "standin-api-key";
    static final String CLOUDINARY_API_SECRET = "standin-api-secret";

    final ServerData d;

    Routes(ServerData d) {
        this.d = d;
    }

    Reply route(Call c) {
        try {
            if (c.host.equals("www.totem-app.example")) return totemApp(c);
            if (c.host.equals("www.service.example")) return service(c);
            if (c.host.equals("www.app-backend.example")) return backend(c);
            if (c.host.equals("www.totem-service.example")) return totemService(c);
            if (c.host.equals("api.parse.com")) return parse(c);
            return notFound("unknown host " + c.host);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    static Reply ok(Object json) { return Reply.json(200, json); }

    static Reply notFound(String why) throws JSONException { return Reply.json(404, new JSONObject().put("error", why)); }

    static Reply unauthorized() throws JSONException { return Reply.json(401, new JSONObject().put("error", "not logged in")); }

    static Reply badMethod(Call c) throws JSONException { return Reply.json(405, new JSONObject().put("error", c.method + " not allowed")); }

    /** The path after a prefix, without a trailing slash; null when the path has another prefix. */
    static String rest(Call c, String prefix) {
        if (!c.path.startsWith(prefix)) return null;
        String r = c.path.substring(prefix.length());
        while (r.endsWith("/")) r = r.substring(0, r.length() - 1);
        return r;
    }

    static boolean is(Call c, String path) {
        String p = c.path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.equals(path);
    }

    static void addError(JSONObject errors, String field, String message) throws JSONException {
        errors.put(field, new JSONArray().put(message));
    }

    User cookieUser(Call c) {
        for (String id : c.cookieIds) {
            User u = d.sessionUser(id);
            if (u != null) return u;
        }
        return null;
    }

    Reply withLogin(Reply r, User u) {
        String token = d.newSession(u.email);
        return r.header("Set-Cookie", "id=" + token + "; Domain=.example; Path=/");
    }

    void mail(String to, String kind, String ref) {
        Mail m = new Mail();
        m.to = to; m.kind = kind; m.ref = ref;
        d.mails.add(m);
    }

    JSONObject totemJson(Totem t) throws JSONException {
        return new JSONObject().put("uid", t.uid).put("totemName", t.name).put("initialized", t.initialized)
                .put("img", t.img).put("question", t.question).put("totemBackground", t.background);
    }

    // ---- www.totem-app.example: accounts and QR codes ----

    Reply totemApp(Call c) throws JSONException {
        String r;
        if ((r = rest(c, "/checkMail/")) != null) {
            if (!c.method.equals("GET")) return badMethod(c);
            return ok(new JSONObject().put("exist", d.user(r) != null));
        }
        if (is(c, "/register")) return c.method.equals("POST") ? register(c) : badMethod(c);
        if (is(c, "/doFacebookConnect")) return c.method.equals("POST") ? facebookConnect(c) : badMethod(c);
        if (is(c, "/sendmail")) {
            if (!c.method.equals("POST")) return badMethod(c);
            User u = d.user(c.p("email"));
            if (u == null) return notFound("unknown email");
            mail(u.email, "reset-password", "");
            return ok(new JSONObject().put("success", "A link to reset your password was sent to " + u.email));
        }
        if ((r = rest(c, "/qr/")) != null) {
            if (d.totem(r) == null) return notFound("unknown totem");
            return new Reply(302, new byte[0], null).header("Location", "https://www.totem-app.example/totem/" + r);
        }
        if ((r = rest(c, "/totem/")) != null) {
            Totem t = d.totem(r);
            if (t == null) return notFound("unknown totem");
            User u = cookieUser(c);
            return ok(totemJson(t).put("memberInitialized", u != null && t.inTribe(u.email) ? "true" : "false"));
        }
        return notFound("no such page");
    }

    Reply register(Call c) throws JSONException {
        String email = c.p("user.email").trim();
        String firstname = c.p("user.firstname").trim();
        String password = c.p("password");
        User u = d.user(email);
        JSONObject errors = new JSONObject();
        if (u != null) {
            if (u.password.isEmpty() || !u.password.equals(password)) {
                addError(errors, "password", "Wrong password");
                return ok(new JSONObject().put("error", errors));
            }
            return withLogin(ok(new JSONObject().put("type", "login").put("name", u.firstname).put("picture", u.picture)), u);
        }
        if (!ServerData.validEmail(email)) addError(errors, "user.email", "Invalid email address");
        if (firstname.isEmpty()) addError(errors, "user.firstname", "Please give your first name");
        if (password.isEmpty()) addError(errors, "password", "Please choose a password");
        if (errors.length() > 0) return ok(new JSONObject().put("error", errors));
        u = new User();
        u.email = email; u.firstname = firstname; u.password = password;
        d.users.add(u);
        return withLogin(ok(new JSONObject().put("type", "register")), u);
    }

    Reply facebookConnect(Call c) throws JSONException {
        String email = c.p("email").trim();
        String fbId = c.p("fbId").trim();
        User u = d.userByFbId(fbId);
        if (u == null && !email.isEmpty()) {
            u = d.user(email);
            if (u != null && u.fbId.isEmpty()) u.fbId = fbId;   // link the Facebook account
        }
        if (u != null && u.email.isEmpty() && ServerData.validEmail(email) && d.user(email) == null) u.email = email;
        if (u == null && ServerData.validEmail(email)) {
            u = new User();
            u.email = email; u.fbId = fbId;
            u.firstname = c.p("firstname").isEmpty() ? c.p("name") : c.p("firstname");
            u.lastname = c.p("lastname");
            u.picture = fbId.isEmpty() ? "" : "http://graph.facebook.com/" + fbId + "/picture?type=large";
            d.users.add(u);
        }
        if (u == null || u.email.isEmpty()) return ok(new JSONObject().put("hasEmail", "false").put("email", ""));
        if (!c.p("fbToken").isEmpty()) u.fbToken = c.p("fbToken");
        return withLogin(ok(new JSONObject().put("hasEmail", "true").put("email", u.email)), u);
    }

    // ---- www.service.example: feed, comments, images, picture versions ----

    Reply service(Call c) throws JSONException {
        String r;
        if ((r = rest(c, "/getFeedPageWS/")) != null) {
            if (!c.method.equals("GET")) return badMethod(c);
            int page;
            try { page = Integer.parseInt(r); } catch (NumberFormatException e) { return notFound("bad page"); }
            User u = cookieUser(c);
            if (u == null) return unauthorized();
            return ok(new JSONObject().put("flashs", feedPage(u, page)));
        }
        if ((r = rest(c, "/commentPageWS/")) != null) {
            if (!c.method.equals("GET")) return badMethod(c);
            User u = cookieUser(c);
            if (u == null) return unauthorized();
            Flash f = d.flash(r);
            if (f == null) return notFound("unknown flash");
            JSONArray list = new JSONArray();
            for (Comment m : d.commentsOf(f.threadId)) {
                list.put(new JSONObject().put("name", m.name).put("picture", m.picture).put("message", m.message));
            }
            return ok(new JSONObject().put("thread_id", f.threadId).put("comments", list));
        }
        if ((r = rest(c, "/img/")) != null && r.endsWith(".png") && r.length() > 4) {
            return new Reply(200, StandInServer.png(r.substring(0, r.length() - 4)), "image/png");
        }
        if (is(c, "/update_version")) {
            Flash f = null;
            String sig = c.p("signature");
            for (Flash x : d.flashes) if (!sig.isEmpty() && x.signature.equals(sig)) f = x;
            if (f == null) return notFound("unknown signature");
            VersionUpdate v = new VersionUpdate();
            v.flashId = f.id; v.signature = sig; v.version = c.p("version"); v.contentType = c.p("content_type");
            v.date = System.currentTimeMillis();
            d.versionUpdates.add(v);
            f.picture = "https://www.service.example/img/" + f.pictureId + ".png";
            return ok(new JSONObject().put("success", true));
        }
        return notFound("no such page");
    }

    JSONArray feedPage(User u, int page) throws JSONException {
        List<Flash> visible = new ArrayList<Flash>();
        for (Flash f : d.flashes) {
            Totem t = d.totem(f.totemUid);
            if (t != null && t.inTribe(u.email)) visible.add(f);
        }
        Collections.sort(visible, new Comparator<Flash>() {
            public int compare(Flash a, Flash b) {
                if (a.date != b.date) return a.date > b.date ? -1 : 1;
                return Long.compare(num(b.id), num(a.id));
            }
        });
        JSONArray out = new JSONArray();
        for (int i = page * FEED_PAGE_SIZE; page >= 0 && i < visible.size() && i < (page + 1) * FEED_PAGE_SIZE; i++) {
            Flash f = visible.get(i);
            out.put(new JSONObject().put("flashId", f.id).put("message", f.message).put("picture", f.picture)
                    .put("flasher", f.authorName).put("likesNb", d.likeCount(f.id))
                    .put("flasher_picture", f.authorPicture).put("alreadyLiked", d.likes(f.id, u.email))
                    .put("commentsNb", d.commentsOf(f.threadId).size()));
        }
        return out;
    }

    static long num(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
    }

    // ---- www.app-backend.example: flashes, comments, likes, totem lists ----

    Reply backend(Call c) throws JSONException {
        String r;
        if (is(c, "/submit")) return c.method.equals("POST") ? submit(c) : badMethod(c);
        if ((r = rest(c, "/submit_comment/")) != null) {
            if (!c.method.equals("POST")) return badMethod(c);
            User u = cookieUser(c);
            if (u == null) return unauthorized();
            Flash f = d.flashByThread(r);
            if (f == null) return notFound("unknown thread");
            String message = c.p("message");   // the app may queue an empty comment; it is kept as sent
            Comment m = new Comment();
            m.threadId = r; m.flashId = f.id; m.authorEmail = u.email; m.name = u.firstname; m.picture = u.picture;
            m.message = message; m.date = System.currentTimeMillis();
            d.comments.add(m);
            return ok(new JSONObject().put("success", true));
        }
        boolean unlike = c.path.startsWith("/unlike_flash/");
        if ((r = rest(c, unlike ? "/unlike_flash/" : "/like_flash/")) != null) {
            if (!c.method.equals("GET")) return badMethod(c);
            User u = cookieUser(c);
            if (u == null) return unauthorized();
            Flash f = d.flash(r);
            if (f == null) return notFound("unknown flash");
            if (unlike) {
                for (Like l : d.likes) if (l.flashId.equals(f.id) && l.email.equalsIgnoreCase(u.email)) d.likes.remove(l);
            } else if (!d.likes(f.id, u.email)) {
                Like l = new Like();
                l.flashId = f.id; l.email = u.email;
                d.likes.add(l);
            }
            return ok(new JSONObject().put("likesNb", d.likeCount(f.id)));
        }
        if (is(c, "/mytotems")) {
            if (!c.method.equals("GET")) return badMethod(c);
            String email = c.p("email").trim();
            JSONArray list = new JSONArray();
            for (Totem t : d.totems) if (t.inTribe(email)) list.put(totemJson(t));
            return ok(new JSONObject().put("totems", list));
        }
        return notFound("no such page");
    }

    Reply submit(Call c) throws JSONException {
        JSONObject errors = new JSONObject();
        Totem t = d.totem(c.p("totem.id"));
        if (t == null) {
            addError(errors, "totem.id", "Unknown totem");
            return Reply.json(400, new JSONObject().put("error", errors));
        }
        if (!"true".equals(t.initialized)) {
            addError(errors, "totem.id", "This totem is not open yet");
            return Reply.json(400, new JSONObject().put("error", errors));
        }
        User u = "true".equals(c.p("logged")) ? cookieUser(c) : null;
        String email = u != null ? u.email : c.p("mail").trim();
        String name = u != null && !u.firstname.isEmpty() ? u.firstname : c.p("name").trim();
        String message = c.p("message").trim();
        if (message.isEmpty()) addError(errors, "message", "Empty message");
        if (name.isEmpty()) addError(errors, "name", "Please give your name");
        if (!ServerData.validEmail(email)) addError(errors, "mail", "Invalid email address");
        if (errors.length() > 0) return Reply.json(400, new JSONObject().put("error", errors));

        User known = u != null ? u : d.user(email);
        boolean flashedBefore = false;
        for (Flash x : d.flashes) if (x.authorEmail.equalsIgnoreCase(email)) flashedBefore = true;
        boolean firstFlash = (known != null && known.confirmed) || flashedBefore;

        Flash f = new Flash();
        f.id = d.nextNumber(false);
        f.threadId = d.nextNumber(true);
        f.totemUid = t.uid;
        f.date = System.currentTimeMillis();
        f.message = message;
        f.authorName = name;
        f.authorEmail = email;
        f.authorPicture = !c.p("pic_url").isEmpty() ? c.p("pic_url") : known != null ? known.picture : "";
        f.lat = c.p("lat"); f.lon = c.p("lon");
        f.question = c.has("question") ? c.p("question") : t.question;
        f.lang = c.p("lang"); f.fbId = c.p("id_fb");
        f.logged = u != null;
        f.postFb = "true".equals(c.p("post_fb"));
        d.flashes.add(f);
        if (firstFlash) t.addMember(email);          // known people join the tribe right away
        else mail(email, "confirm-flash", f.id);     // others get a confirmation mail first

        JSONObject reply = new JSONObject().put("first_flash", firstFlash ? "true" : "false").put("flashId", f.id);
        if (c.has("need_picture_id")) {
            f.pictureId = "flash_" + f.id + "_" + d.randomId(8);
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);
            f.signature = sha1("public_id=" + f.pictureId + "&timestamp=" + timestamp + CLOUDINARY_API_SECRET);
            reply.put("new_picture_id", f.pictureId).put("cloudinary_signature", f.signature)
                    .put("cloudinary_api_key", CLOUDINARY_API_KEY).put("timestamp", timestamp);
        }
        return ok(reply);
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- www.totem-service.example: totem creation ----

    Reply totemService(Call c) throws JSONException {
        if (!is(c, "/newtotem")) return notFound("no such page");
        if (!c.method.equals("POST")) return badMethod(c);
        JSONObject errors = new JSONObject();
        Totem t = d.totem(c.p("id"));
        if (t == null) addError(errors, "id", "Unknown totem");
        else if (!"false".equals(t.initialized)) addError(errors, "id", "This totem is already set up");
        if (c.p("question").trim().isEmpty()) addError(errors, "question", "Please ask a question");
        if (c.p("owner_name").trim().isEmpty()) addError(errors, "owner_name", "Please give your name");
        if (!ServerData.validEmail(c.p("owner_mail").trim())) addError(errors, "owner_mail", "Invalid email address");
        if (c.p("name").trim().isEmpty()) addError(errors, "name", "Please name your totem");
        if (errors.length() > 0) return ok(new JSONObject().put("error", errors));
        t.initialized = "true";
        t.question = c.p("question").trim();
        t.name = c.p("name").trim();
        t.tribeName = t.name;
        t.description = c.p("description");
        t.lang = c.p("lang");
        t.owner = c.p("owner_mail").trim();
        t.ownerName = c.p("owner_name").trim();
        t.addMember(t.owner);
        return ok(new JSONObject());
    }

    // ---- api.parse.com: installations ----

    Reply parse(Call c) throws JSONException {
        // Real Parse rejects a request that lacks a valid X-Parse-Application-Id header as
        // unauthorized. This stub reads no headers and accepts any request under /1/.
        if (!c.path.startsWith("/1/")) return notFound("no such page");
        JSONObject body = null;
        if (!c.body.trim().isEmpty()) {
            try { body = new JSONObject(c.body); } catch (JSONException e) {
                return Reply.json(400, new JSONObject().put("code", 107).put("error", "invalid JSON"));
            }
        }
        String method = c.method;
        if (body != null && body.has("_method")) method = body.optString("_method").toUpperCase();
        String id = rest(c, "/1/classes/_Installation/");
        long now = System.currentTimeMillis();
        if (is(c, "/1/classes/_Installation") && method.equals("POST")) {
            if (body == null) body = new JSONObject();
            // Parse keeps one installation per installationId: a second create updates it.
            String installationId = body.optString("installationId");
            for (JSONObject existing : d.installations.values()) {
                if (!installationId.isEmpty() && installationId.equals(existing.optString("installationId"))) {
                    apply(existing, body);
                    existing.put("updatedAt", ServerData.isoDate(now));
                    return ok(new JSONObject().put("objectId", existing.getString("objectId"))
                            .put("createdAt", existing.getString("createdAt")).put("updatedAt", existing.getString("updatedAt")));
                }
            }
            JSONObject inst = new JSONObject();
            apply(inst, body);
            String objectId = d.randomId(10);
            inst.put("objectId", objectId).put("createdAt", ServerData.isoDate(now)).put("updatedAt", ServerData.isoDate(now));
            d.installations.put(objectId, inst);
            // Real Parse also sends a Location header with the new object's URL on a 201 create.
            // This stub sends none.
            return Reply.json(201, new JSONObject().put("objectId", objectId).put("createdAt", inst.getString("createdAt")));
        }
        if (id != null && !id.isEmpty() && !id.contains("/")) {
            JSONObject inst = d.installations.get(id);
            if (inst == null) return Reply.json(404, new JSONObject().put("code", 101).put("error", "object not found for " + method.toLowerCase()));
            if (method.equals("PUT")) {
                if (body != null) apply(inst, body);
                inst.put("updatedAt", ServerData.isoDate(now));
                return ok(new JSONObject().put("updatedAt", inst.getString("updatedAt")));
            }
            if (method.equals("GET")) return ok(new JSONObject(inst.toString()));
            if (method.equals("DELETE")) {
                d.installations.remove(id);
                return ok(new JSONObject());
            }
        }
        return Reply.json(404, new JSONObject().put("code", 101).put("error", "not found"));
    }

    /** Merges Parse field changes (plain values or {"__op": ...} operations) into an object. */
    static void apply(JSONObject target, JSONObject changes) throws JSONException {
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals("_method") || key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            applyOne(target, key, changes.get(key));
        }
    }

    static void applyOne(JSONObject target, String key, Object value) throws JSONException {
        JSONObject op = value instanceof JSONObject && ((JSONObject) value).has("__op") ? (JSONObject) value : null;
        if (op == null) {
            target.put(key, value);
            return;
        }
        String name = op.getString("__op");
        if (name.equals("Delete")) {
            target.remove(key);
        } else if (name.equals("Increment")) {
            double sum = target.optDouble(key, 0) + op.optDouble("amount", 1);
            if (sum == Math.rint(sum) && Math.abs(sum) < 1e15) target.put(key, (long) sum);
            else target.put(key, sum);
        } else if (name.equals("Batch")) {
            JSONArray ops = op.getJSONArray("ops");
            for (int i = 0; i < ops.length(); i++) applyOne(target, key, ops.get(i));
        } else if (name.equals("Add") || name.equals("AddUnique") || name.equals("Remove")) {
            JSONArray current = target.optJSONArray(key);
            JSONArray objects = op.optJSONArray("objects");
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; current != null && i < current.length(); i++) list.add(current.get(i));
            for (int i = 0; objects != null && i < objects.length(); i++) {
                Object o = objects.get(i);
                boolean present = false;
                for (Object x : list) if (x.toString().equals(o.toString())) present = true;
                if (name.equals("Add") || (name.equals("AddUnique") && !present)) list.add(o);
                if (name.equals("Remove")) {
                    for (Iterator<Object> li = list.iterator(); li.hasNext(); ) if (li.next().toString().equals(o.toString())) li.remove();
                }
            }
            JSONArray out = new JSONArray();
            for (Object o : list) out.put(o);
            target.put(key, out);
        } else {
            // Real Parse rejects an __op it does not support with an error. This stub instead
            // stores the op object itself as the field's value.
            target.put(key, value);
        }
    }
}
