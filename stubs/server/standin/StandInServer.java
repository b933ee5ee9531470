// Stand-in for the app's servers, for tests and local runs: HTTPS on 127.0.0.1:443 and HTTP on
// 127.0.0.1:80, serving the app's host names (dispatched on the Host header) from in-memory data.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Usage from a test: {@code StandInServer.start(); StandInServer.reset();} then drive the app, then
 * look at {@code StandInServer.data()}.
 */
public final class StandInServer {

    static final String PASSWORD = "changeit";
    /** JVM-wide slot (System properties) holding a Runnable that stops the server of another class loader. */
    static final String STOPPER_KEY = "standin.server.stopper";

    private static final ServerData DATA = new ServerData();
    private static StandInServer running;
    private static boolean loaded;

    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(HttpsServer https, HttpServer http, ExecutorService pool) {
        this.https = https;
        this.http = http;
        this.pool = pool;
    }

    /** The stubs folder: system property standin.dir, default "stubs" under the working directory. */
    public static File stubsDir() {
        return new File(System.getProperty("standin.dir", "stubs"));
    }

    /** The state the server works on; the same object for the whole JVM (reset refills it). */
    public static ServerData data() {
        return DATA;
    }

    /** Starts the server once per JVM (later calls return the running one) and seeds the data the first time. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        // Another class loader (e.g. another Robolectric sandbox) may hold the ports: stop its server.
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        if (!loaded) reset();
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(stubsDir(), "server.p12"))) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);

            final AtomicInteger n = new AtomicInteger();
            ExecutorService pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpHandler handler = new Handler();
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(pool);
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            // The servers' dispatcher threads inherit the daemon flag of the thread that starts them,
            // so start them from a daemon thread: they must not keep the JVM alive.
            Thread starter = new Thread(new Runnable() {
                public void run() { https.start(); http.start(); }
            }, "stand-in-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = new StandInServer(https, http, pool);
            System.getProperties().put(STOPPER_KEY, new Runnable() {
                public void run() { stop(); }
            });
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on 127.0.0.1:443/80: " + e, e);
        }
    }

    /** Reloads all state (users, totems, flashes, sessions, ...) from stubs/server-data.json. */
    public static void reset() {
        DATA.load(new File(stubsDir(), "server-data.json"));
        loaded = true;
    }

    /** Stops the server if it runs; start() may be called again afterwards. */
    public static synchronized void stop() {
        if (running == null) return;
        running.https.stop(0);
        running.http.stop(0);
        running.pool.shutdownNow();
        running = null;
        System.getProperties().remove(STOPPER_KEY);
    }

    // ---- HTTP plumbing ----

    /** One request as the routes see it. */
    static final class Call {
        String method, host, path, query = "", body = "", contentType = "";
        boolean secure;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final List<String> cookieIds = new ArrayList<String>();

        /** First value of a parameter, or "" when absent. */
        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }

    /** What the routes answer. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static final class Handler implements HttpHandler {
        final Routes routes = new Routes(DATA);

        public void handle(HttpExchange ex) throws IOException {
            try {
                Call c = read(ex);
                ServerData.Request log = new ServerData.Request();
                log.method = c.method; log.host = c.host; log.path = c.path; log.query = c.query;
                log.body = c.body; log.params.putAll(c.params); log.secure = c.secure;
                log.cookie = c.cookieIds.isEmpty() ? "" : c.cookieIds.get(0);
                Reply r;
                synchronized (DATA) {
                    try {
                        r = routes.route(c);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        r = Reply.json(500, "{\"error\":\"stand-in server failure: " + e.toString().replace("\"", "'") + "\"}");
                    }
                    log.status = r.status;
                    DATA.record(log);
                }
                for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
                if (r.contentType != null) ex.getResponseHeaders().set("Content-Type", r.contentType);
                boolean noBody = r.body.length == 0 || "HEAD".equals(c.method);
                ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
                if (!noBody) {
                    OutputStream out = ex.getResponseBody();
                    out.write(r.body);
                    out.close();
                }
            } finally {
                ex.close();
            }
        }
    }

    static Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.method = ex.getRequestMethod().toUpperCase();
        c.secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.trim().toLowerCase();
        if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
        else if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
        c.host = host;
        c.path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            c.query = rawQuery;
            parseForm(rawQuery, c.params);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        c.contentType = ct == null ? "" : ct.toLowerCase();
        byte[] bytes = readAll(ex.getRequestBody());
        c.body = new String(bytes, StandardCharsets.UTF_8);
        if (c.contentType.startsWith("application/x-www-form-urlencoded")) parseForm(c.body, c.params);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals("id")) {
                        String v = part.substring(eq + 1).trim();
                        if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                        c.cookieIds.add(v);
                    }
                }
            }
        }
        return c;
    }

    static void parseForm(String s, Map<String, List<String>> into) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> list = into.get(k);
            if (list == null) into.put(k, list = new ArrayList<String>());
            list.add(v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A tiny 8x8 PNG, its colour derived from the name, each channel in its lower half so white text on it reads. */
    static byte[] png(String name) {
        try {
            int h = name.hashCode();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < 8; x++) { raw.write((h >> 16) & 0x7f); raw.write((h >> 8) & 0x7f); raw.write(h & 0x7f); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw.toByteArray());
            dz.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(8); d.writeInt(8); d.writeByte(8); d.writeByte(2); d.writeByte(0); d.writeByte(0); d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
