package com.norvetor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.norvetor.app.NorvetorApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches totems from their QR code URL and keeps each fetched content in a local database, so a
 * totem opens again offline and is found by its id.
 */
public class TotemHelper {
    /**
     * Stored with every downloaded totem as its content type.
     */
    static final String CONTENT_TYPE = "application/json";

    final Context context;

    /**
     * A totem as its content describes it. initialized and memberInitialized are the strings
     * "true" or "false" (initialized may hold another state).
     */
    public static class Totem implements Parcelable {
        public static final Parcelable.Creator CREATOR = new TotemCreator();

        public String id = "";
        public String name = "";
        public String initialized = "";
        public String memberInitialized = "";
        public String picture = "";
        public String question = "";
        public String background = "";
        public String url = "";

        public Totem() {
        }

        /**
         * Same field order as writeToParcel; the two must change together.
         */
        Totem(Parcel in) {
            id = in.readString();
            name = in.readString();
            initialized = in.readString();
            memberInitialized = in.readString();
            picture = in.readString();
            question = in.readString();
            background = in.readString();
            url = in.readString();
        }

        /**
         * The address its QR code holds.
         */
        public String buildUrl() {
            // Built from the id alone, so a totem gets the same url whichever address it was
            // fetched from.
            return "https://www.totem-app.example/qr/" + id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeString(name);
            out.writeString(initialized);
            out.writeString(memberInitialized);
            out.writeString(picture);
            out.writeString(question);
            out.writeString(background);
            out.writeString(url);
        }
    }

    public TotemHelper(Context context) {
        this.context = context;
    }

    /**
     * A new connection on each call, which the caller closes. The table is created on first use;
     * url is the primary key, so there is one row per scanned URL.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = context.openOrCreateDatabase("totems.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS totems (url TEXT PRIMARY KEY, totem_id TEXT, name TEXT, content_type TEXT, content TEXT)");
        return db;
    }

    private AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(NorvetorApplication.userAgent);
        // Nine seconds, in milliseconds.
        client.setTimeout(9000);
        // Cookies persist across launches, so a stored login cookie goes out with totem requests.
        client.setCookieStore(new PersistentCookieStore(context));
        return client;
    }

    /**
     * Returns the cached totem with this id, or null when it was never fetched.
     */
    public Totem findTotem(String id) {
        // If several scanned URLs cached the same totem, the row the query returns first is used.
        return loadCached("totem_id", id);
    }

    private Totem loadCached(String column, String value) {
        SQLiteDatabase db = openDatabase();
        // column is joined into the SQL text, so callers pass only the fixed names "url" or
        // "totem_id"; the value stays a bound parameter.
        Cursor cursor = db.rawQuery("SELECT content, content_type FROM totems WHERE " + column + " = ?", new String[]{value});
        try {
            // Only the first matching row is read; content that no longer parses also gives null.
            return cursor.moveToFirst() ? loadTotem(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Asks the scanned URL without following its redirect, which TotemRedirectHandler follows.
     */
    public void fetchTotem(Activity activity, String url, TotemCallback callback) {
        AsyncHttpClient client = newClient();
        // Redirects off, so the handler gets the redirect response itself and decides where to go
        // next.
        client.setEnableRedirects(false);
        client.get(activity, url, new TotemRedirectHandler(this, callback, url));
    }

    /**
     * Fetches the totem content; it is cached under the scanned URL.
     */
    public void downloadTotem(String url, TotemCallback callback, String originalUrl) {
        // The last path segment, e.g. ".../totems/garden" gives "garden"; null when the path has
        // no segments.
        String totemName = Uri.parse(url).getLastPathSegment();
        // originalUrl, not url, becomes the cache key, so a later scan of the same code finds the
        // cached copy.
        newClient().get(url, new TotemFetchHandler(this, CONTENT_TYPE, originalUrl, totemName, callback));
    }

    /**
     * Parses totem content; returns null when it is not a totem.
     */
    public Totem loadTotem(String response, String contentType) {
        try {
            JSONObject json = new JSONObject(response);
            Totem totem = new Totem();
            // uid is required: without it getString throws and the content counts as not a totem.
            // The other keys are optional and default to "".
            totem.id = json.getString("uid");
            totem.name = json.optString("totemName");
            totem.initialized = json.optString("initialized");
            totem.memberInitialized = json.optString("memberInitialized");
            totem.picture = json.optString("img");
            totem.question = json.optString("question");
            totem.background = json.optString("totemBackground");
            totem.url = totem.buildUrl();
            return totem;
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveToCache(String url, String name, String contentType, String response) {
        Totem totem = loadTotem(response, contentType);
        SQLiteDatabase db = openDatabase();
        // INSERT OR REPLACE: fetching the same URL again overwrites its row instead of failing on
        // the key.
        db.execSQL("INSERT OR REPLACE INTO totems (url, totem_id, name, content_type, content) VALUES (?, ?, ?, ?, ?)",
                new Object[]{url, totem.id, name, contentType, response});
        db.close();
    }

    /**
     * Opens the cached copy of the URL's totem, or reports errorCode when there is none.
     */
    public void loadFromCache(String url, int errorCode, TotemCallback callback) {
        // Looked up by the scanned URL, the key saveToCache writes under.
        Totem totem = loadCached("url", url);
        if (totem != null) {
            callback.onTotemLoaded(totem, true);
        } else {
            callback.showError(errorCode);
        }
    }
}
