// Stand-in for the app's servers, for tests and local runs: the in-memory state the stand-in
// server works on, seeded from stubs/server-data.json. Tests may read it to see what arrived.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All server state. The server changes it while holding this object's monitor; the collections are
 * concurrent so tests can read them at any time.
 */
public class ServerData {

    public static class User {
        public String email = "";
        public String password = "";   // empty: no password login (Facebook-only user)
        public String firstname = "";
        public String lastname = "";
        public String fbId = "";
        public String fbToken = "";
        public String picture = "";
        public boolean confirmed = true;
        @Override public String toString() { return "User{" + email + ", fbId=" + fbId + ", " + firstname + "}"; }
    }

    public static class Totem {
        public String uid = "";
        public String name = "";
        public String tribeName = "";
        /** "true", "false" or anything else (pending, waiting for the owner's email confirmation). */
        public String initialized = "false";
        public String img = "";
        public String background = "";
        public String question = "";
        public String description = "";
        public String lang = "";
        public String owner = "";      // owner email
        public String ownerName = "";
        public final List<String> members = new CopyOnWriteArrayList<String>(); // member emails

        public boolean inTribe(String email) {
            if (email == null || email.isEmpty()) return false;
            if (owner.equalsIgnoreCase(email)) return true;
            for (String m : members) if (m.equalsIgnoreCase(email)) return true;
            return false;
        }

        public void addMember(String email) {
            if (email != null && !email.isEmpty() && !inTribe(email)) members.add(email);
        }
        @Override public String toString() { return "Totem{" + uid + ", " + initialized + ", " + name + ", members=" + members + "}"; }
    }

    public static class Flash {
        public String id = "";
        public String totemUid = "";
        public String threadId = "";
        public long date;
        public String message = "";
        public String authorName = "";
        public String authorEmail = "";
        public String authorPicture = "";
        public String picture = "";
        public String lat = "";
        public String lon = "";
        public String question = "";
        public String lang = "";
        public String fbId = "";
        public boolean logged;
        public boolean postFb;
        /** Set when the submit asked for a picture id; the upload's signature identifies the flash. */
        public String pictureId = "";
        public String signature = "";
        @Override public String toString() { return "Flash{" + id + ", totem=" + totemUid + ", " + authorEmail + ": " + message + "}"; }
    }

    public static class Comment {
        public String threadId = "";
        public String flashId = "";
        public String authorEmail = "";
        public String name = "";
        public String picture = "";
        public String message = "";
        public long date;
        @Override public String toString() { return "Comment{thread=" + threadId + ", " + authorEmail + ": " + message + "}"; }
    }

    public static class Like {
        public String flashId = "";
        public String email = "";
        @Override public String toString() { return "Like{" + flashId + ", " + email + "}"; }
    }

    public static class VersionUpdate {
        public String flashId = "";
        public String signature = "";
        public String version = "";
        public String contentType = "";
        public long date;
        @Override public String toString() { return "VersionUpdate{" + flashId + ", v" + version + ", " + contentType + "}"; }
    }

    /** A mail the real servers would have sent (password reset, flash confirmation). */
    public static class Mail {
        public String to = "";
        public String kind = "";
        public String ref = "";
        @Override public String toString() { return "Mail{" + kind + " to " + to + " (" + ref + ")}"; }
    }

    public static class Request {
        public String method = "";
        public String host = "";
        public String path = "";
        public String query = "";
        /** Query and form parameters together, in arrival order; a key may repeat. */
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        public String body = "";
        public String cookie = "";
        public int status;
        public boolean secure;

        public String param(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
        @Override public String toString() { return method + " " + host + path + (query.isEmpty() ? "" : "?" + query) + " " + params + " -> " + status; }
    }

    public static final int MAX_REQUESTS = 500;
    static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public final List<User> users = new CopyOnWriteArrayList<User>();
    public final List<Totem> totems = new CopyOnWriteArrayList<Totem>();
    public final List<Flash> flashes = new CopyOnWriteArrayList<Flash>();
    public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
    public final List<Like> likes = new CopyOnWriteArrayList<Like>();
    public final List<VersionUpdate> versionUpdates = new CopyOnWriteArrayList<VersionUpdate>();
    public final List<Mail> mails = new CopyOnWriteArrayList<Mail>();
    /** Login cookie value (id=...) to user email. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Parse installations by objectId; each holds all fields sent so far plus objectId/createdAt/updatedAt. */
    public final Map<String, JSONObject> installations = new ConcurrentHashMap<String, JSONObject>();
    /** The last MAX_REQUESTS requests, oldest first. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private final SecureRandom random = new SecureRandom();

    // ---- lookups ----

    public User user(String email) {
        if (email == null) return null;
        for (User u : users) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User userByFbId(String fbId) {
        if (fbId == null || fbId.isEmpty()) return null;
        for (User u : users) if (fbId.equals(u.fbId)) return u;
        return null;
    }

    public Totem totem(String uid) {
        for (Totem t : totems) if (t.uid.equals(uid)) return t;
        return null;
    }

    public Flash flash(String id) {
        for (Flash f : flashes) if (f.id.equals(id)) return f;
        return null;
    }

    public Flash flashByThread(String threadId) {
        for (Flash f : flashes) if (f.threadId.equals(threadId)) return f;
        return null;
    }

    public List<Comment> commentsOf(String threadId) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments) if (c.threadId.equals(threadId)) out.add(c);
        return out;
    }

    public int likeCount(String flashId) {
        int n = 0;
        for (Like l : likes) if (l.flashId.equals(flashId)) n++;
        return n;
    }

    public boolean likes(String flashId, String email) {
        for (Like l : likes) if (l.flashId.equals(flashId) && l.email.equalsIgnoreCase(email)) return true;
        return false;
    }

    /** The user a login cookie value belongs to, or null. */
    public User sessionUser(String token) {
        String email = token == null ? null : sessions.get(token);
        return email == null ? null : user(email);
    }

    /** Opens a session for a user and returns the cookie value, as a login would. */
    public synchronized String newSession(String email) {
        String token = randomId(32);
        sessions.put(token, email);
        return token;
    }

    public Request lastRequest(String pathPrefix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.path.startsWith(pathPrefix)) return r;
        }
        return null;
    }

    public static boolean validEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    String randomId(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    String nextNumber(boolean thread) {
        long max = thread ? 1000 : 0;
        for (Flash f : flashes) {
            try { max = Math.max(max, Long.parseLong(thread ? f.threadId : f.id)); } catch (NumberFormatException e) { /* skip */ }
        }
        return Long.toString(max + 1);
    }

    void record(Request r) {
        requests.add(r);
        while (requests.size() > MAX_REQUESTS) requests.remove(0);
    }

    static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseDate(String s) {
        if (s == null || s.isEmpty()) return System.currentTimeMillis();
        try { return Long.parseLong(s); } catch (NumberFormatException e) { /* ISO below */ }
        try {
            String p = s.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad date in seed data: " + s);
        }
    }

    // ---- seeding ----

    /** Replaces all state with the content of the seed file. */
    public synchronized void load(File seed) {
        JSONObject j;
        try {
            j = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stand-in seed data " + seed.getAbsolutePath(), e);
        }
        users.clear(); totems.clear(); flashes.clear(); comments.clear(); likes.clear();
        versionUpdates.clear(); mails.clear(); sessions.clear(); installations.clear(); requests.clear();
        try {
            JSONArray a = j.optJSONArray("users");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                User u = new User();
                u.email = o.optString("email"); u.password = o.optString("password");
                u.firstname = o.optString("firstname"); u.lastname = o.optString("lastname");
                u.fbId = o.optString("fbId"); u.picture = o.optString("picture");
                u.confirmed = o.optBoolean("confirmed", true);
                users.add(u);
            }
            JSONObject s = j.optJSONObject("sessions");
            if (s != null) {
                for (Iterator<String> it = s.keys(); it.hasNext(); ) { String k = it.next(); sessions.put(k, s.getString(k)); }
            }
            a = j.optJSONArray("totems");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Totem t = new Totem();
                t.uid = o.getString("uid"); t.initialized = o.optString("initialized", "false");
                t.name = o.optString("name"); t.tribeName = o.optString("tribeName");
                t.question = o.optString("question"); t.description = o.optString("description");
                t.lang = o.optString("lang"); t.img = o.optString("img"); t.background = o.optString("background");
                t.owner = o.optString("owner"); t.ownerName = o.optString("ownerName");
                JSONArray m = o.optJSONArray("members");
                for (int k = 0; m != null && k < m.length(); k++) t.members.add(m.getString(k));
                totems.add(t);
            }
            a = j.optJSONArray("flashes");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Flash f = new Flash();
                f.id = o.getString("id"); f.totemUid = o.getString("totem");
                f.threadId = o.optString("threadId", "t" + f.id);
                f.date = parseDate(o.optString("date"));
                f.message = o.optString("message"); f.authorName = o.optString("authorName");
                f.authorEmail = o.optString("authorEmail"); f.authorPicture = o.optString("authorPicture");
                f.picture = o.optString("picture"); f.lat = o.optString("lat"); f.lon = o.optString("lon");
                Totem t = totem(f.totemUid);
                f.question = t == null ? "" : t.question;
                flashes.add(f);
            }
            a = j.optJSONArray("comments");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Comment c = new Comment();
                c.threadId = o.getString("threadId");
                Flash f = flashByThread(c.threadId);
                c.flashId = f == null ? "" : f.id;
                c.authorEmail = o.optString("authorEmail");
                User u = user(c.authorEmail);
                c.name = o.optString("name", u == null ? "" : u.firstname);
                c.picture = o.optString("picture", u == null ? "" : u.picture);
                c.message = o.optString("message");
                c.date = parseDate(o.optString("date"));
                comments.add(c);
            }
            a = j.optJSONArray("likes");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Like l = new Like();
                l.flashId = o.getString("flashId"); l.email = o.getString("email");
                likes.add(l);
            }
            a = j.optJSONArray("installations");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                installations.put(o.getString("objectId"), o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad stand-in seed data " + seed.getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }
}
