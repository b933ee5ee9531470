/*
 * Exercises ScanActivity: the user header, the queue badge, and the totem list fetched from the
 * server once online. It also covers the list panel that flings open and shut, and the scan
 * buttons that delegate to a barcode scanner app through IntentIntegrator. Tests register a
 * scanner with the package manager so the scan intent resolves, then play the scanner by returning
 * a SCAN_RESULT URL as an activity result. Each scanned URL ends either in a started screen
 * (InitActivity, FlashActivity or EnterTribuActivity, depending on the totem and the button) or in
 * a toast. A local HTTP server covers redirects and failures, and push intents route straight to a
 * stored totem or the feed.
 */
package com.norvetor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.norvetor.app.activity.EnterTribuActivity;
import com.norvetor.app.activity.FeedActivity;
import com.norvetor.app.activity.FlashActivity;
import com.norvetor.app.activity.InitActivity;
import com.norvetor.app.activity.ScanActivity;
import com.norvetor.app.helper.TotemHelper;
import com.sun.net.httpserver.HttpServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {

    /**
     * The uid is the last path segment of the code URL; it shows up server-side as /qr/<uid>.
     */
    static String qr(String uid) {
        return "https://www.totem-app.example/qr/" + uid;
    }


    static ScanActivity startScan(Intent intent) {
        provideLocationService();
        // a barcode scanner app is installed
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    static ScanActivity startScan() {
        return startScan(new Intent(app(), ScanActivity.class));
    }

    /** Taps a scan button, then hands the scanner's result back as the host does; returns what opened. */
    static Intent scan(ScanActivity activity, int button, String url) throws Exception {
        // Toasts are reset so the wait below only sees what this scan shows. Started activities
        // are cleared after the request is read, so the returned intent is the one the scanner
        // result caused; it is null when only a toast appeared.
        ShadowToast.reset();
        final ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        shadow.clearNextStartedActivities();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
        // Either outcome ends the wait: a toast means the scan was refused, and a started activity
        // means it was accepted.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    static Intent scan(ScanActivity activity, String url) throws Exception {
        return scan(activity, R.id.flash_invite, url);
    }

    /** Scans a code that opens nothing; returns the toast shown. */
    static String refused(ScanActivity activity, String url) throws Exception {
        assertNull(scan(activity, url));
        return ShadowToast.getTextOfLatestToast();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static String totemId(Intent intent) {
        return ((TotemHelper.Totem) intent.getParcelableExtra("totem")).id;
    }

    /**
     * Sends down, a move to the midpoint, then up at x=200, 15 ms apart. It then idles the looper
     * one second so any animation settles; for example, going from 800 to 200 is an upward fling.
     */
    static void fling(Activity activity, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Converts dp to pixels, rounded to nearest. For example, at density 1.5, 5 dp gives 7.5+0.5 =
     * 8.
     */
    static int px(int dp) {
        return (int) (dp * app().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Test
    public void scanScreenShowsUserWaitingJobsAndTotemListThatSlidesAndOpens() throws Exception {
        logIn("alice@mail.example", "Alice");
        app().getSharedPreferences("pref_file_infos_login", Context.MODE_PRIVATE).edit()
                .putString("picture", "https://www.service.example/img/alice.png").commit();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later, and the screen is started
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        final ScanActivity activity = startScan();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.flashUser)).getText().toString());
        // offline, the totem list fetch waits in the queue
        TextView badge = (TextView) activity.findViewById(R.id.text_waiting);
        assertTrue(badge.isShown());
        // The badge counts the one fetch held back while offline.
        assertEquals("1 message waiting", badge.getText().toString());

        // Restoring the network and sending the connectivity broadcast lets the queued fetch run;
        // the list then fills with two totems.
        shadowOf(cm).setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final ListView list = (ListView) activity.findViewById(R.id.list_totems);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("alice@mail.example", server.lastRequest("/mytotems").params.get("email").get(0));
        assertEquals("Garden", ((TotemHelper.Totem) list.getAdapter().getItem(0)).name);
        assertEquals("Book club", ((TotemHelper.Totem) list.getAdapter().getItem(1)).name);

        final ImageView picture = (ImageView) activity.findViewById(R.id.userPic);
        // the stand-in serves 8 px pictures (the placeholder is 48 px)
        waitFor(() -> {
            // Each poll idles the looper 250 ms so the loaded bitmap can be posted into the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 8;
        });

        android.view.View container = activity.findViewById(R.id.container_my_totem);
        // Collapsed, the panel is 5 dp. An upward fling grows it to 60 dp per totem for both
        // totems plus the 5 dp, and a downward fling collapses it again.
        assertEquals(px(5), container.getLayoutParams().height);
        fling(activity, 800, 200);
        assertEquals(px(2 * 60 + 5), container.getLayoutParams().height);
        fling(activity, 200, 800);
        assertEquals(px(5), container.getLayoutParams().height);

        // Tapping the first row opens the flash screen for that totem, marked as logged.
        list.performItemClick(null, 0, 0);
        Intent flash = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), screen(flash));
        assertEquals("garden200", totemId(flash));
        assertTrue(flash.getBooleanExtra("logged", false));
    }

    @Test
    public void scanChecksLocationAsksTheScannerAndOpensTheFetchedTotem() throws Exception {
        logIn("alice@mail.example", "Alice");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, no location fix is possible.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ScanActivity activity = startScan();

        // no fix and no provider: the first tap asks for the location settings
        activity.findViewById(R.id.flashLogged).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // A second tap on the same button now goes to the scanner. The totem fetched from
        // /totem/office300 is also stored, which is why TotemHelper finds it afterwards.
        Intent tribe = scan(activity, R.id.flashLogged, qr("office300"));
        assertEquals(EnterTribuActivity.class.getName(), screen(tribe));
        assertEquals("Coffee corner", ((TotemHelper.Totem) tribe.getParcelableExtra("totem")).name);
        assertTrue(tribe.getBooleanExtra("logged", false));
        assertEquals(200, server.lastRequest("/totem/office300").status);
        assertEquals("Coffee corner", new TotemHelper(app()).findTotem("office300").name);
    }

    @Test
    public void scannedTotemOpensBySetupAndMembership() throws Exception {
        logIn("alice@mail.example", "Alice");
        ScanActivity activity = startScan();

        // fresh100 is not yet initialized on the server, so scanning it opens the setup screen
        // with its id and picture.
        Intent init = scan(activity, qr("fresh100"));
        assertEquals(InitActivity.class.getName(), screen(init));
        assertEquals("fresh100", init.getStringExtra("totemId"));
        assertEquals("https://www.service.example/img/totem-fresh.png", init.getStringExtra("picture"));

        Intent flash = scan(activity, qr("garden200"));
        assertEquals(FlashActivity.class.getName(), screen(flash));
        assertEquals("garden200", totemId(flash));
        // The fallback is true, so this proves the invite button sent an explicit logged=false.
        assertFalse(flash.getBooleanExtra("logged", true));

        assertEquals(app().getString(R.string.initTotemResendEmail), refused(activity, qr("pending400")));

        // setting a totem up needs the network
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app().getString(R.string.errorNoInternet), refused(activity, qr("fresh100")));
    }

    @Test
    public void failedFetchOpensTheCachedCopyOrShowsItsError() throws Exception {
        // An AtomicReference lets the server's handler thread see body changes made by the test
        // thread.
        final AtomicReference<String> content = new AtomicReference<String>(
                "{\"uid\":\"lake500\",\"totemName\":\"Lake\",\"initialized\":\"true\",\"memberInitialized\":\"true\"}");
        // Port 0 binds any free port, and the base URL uses the port actually bound.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + host.getAddress().getPort();
        host.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // "/r/x" redirects to base + "/x", because substring(2) keeps the slash ("/r/content"
            // becomes "/content"). "/noloc" answers 302 with no Location header, "/500" and "/404"
            // answer those codes, and every other path answers 200 with the current content.
            // Non-200 answers send no body (length -1).
            if (path.startsWith("/r/")) ex.getResponseHeaders().add("Location", base + path.substring(2));
            int status = path.startsWith("/r/") || path.equals("/noloc") ? 302 : path.equals("/500") ? 500 : path.equals("/404") ? 404 : 200;
            byte[] body = content.get().getBytes("UTF-8");
            ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) ex.getResponseBody().write(body);
            ex.close();
        });
        host.start();
        try {
            logIn("alice@mail.example", "Alice");
            ScanActivity activity = startScan();
            assertEquals("lake500", totemId(scan(activity, base + "/r/content")));
            content.set("not a totem");
            // Once the body can't be parsed, the same URL still opens lake500, served from the
            // copy stored on the first scan.
            assertEquals("lake500", totemId(scan(activity, base + "/r/content")));

            String internal = app().getString(R.string.errorInternalError);
            String noInternet = app().getString(R.string.errorNoInternet);
            // "/other" parses to nothing and was never stored, so it gives the internal error just
            // as a 500 does. A 404, a redirect without Location, and an unknown QR code all give
            // the no-internet message.
            assertEquals(internal, refused(activity, base + "/r/other"));
            assertEquals(internal, refused(activity, base + "/r/500"));
            assertEquals(noInternet, refused(activity, base + "/r/404"));
            assertEquals(noInternet, refused(activity, base + "/noloc"));
            assertEquals(noInternet, refused(activity, qr("unknown999")));

            // the QR server no longer answers for a totem scanned before: its stored copy opens
            scan(activity, qr("garden200"));
            // Removing the totem makes the next /qr fetch answer 404, forcing the stored copy to
            // be used.
            server.totems.remove(server.totem("garden200"));
            Intent cached = scan(activity, qr("garden200"));
            assertEquals(404, server.lastRequest("/qr/garden200").status);
            assertEquals(FlashActivity.class.getName(), screen(cached));
            assertEquals("garden200", totemId(cached));
        } finally {
            // The finally block stops the server and frees its port even when an assertion fails.
            host.stop(0);
        }
    }

    @Test
    public void updateQuestionPushOpensTheStoredTotemAndOtherPushesTheFeed() {
        logIn("alice@mail.example", "Alice");
        // The totem is stored under its QR URL and id, so the push can open it without any fetch.
        new TotemHelper(app()).saveToCache(qr("garden200"), "garden200", "application/json",
                "{\"uid\":\"garden200\",\"totemName\":\"Garden\",\"initialized\":\"true\",\"memberInitialized\":\"true\"}");
        // The action selects the update-question route, and the JSON under "com.parse.Data" names
        // the totem id.
        Intent push = new Intent("com.norvetor.app.COMMAND_UPDATE_QUESTION").putExtra("com.parse.Data", "{\"id\":\"garden200\"}");
        ScanActivity activity = startScan(push);
        Intent flash = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), screen(flash));
        assertEquals("Garden", ((TotemHelper.Totem) flash.getParcelableExtra("totem")).name);

        // With no action and only an alert in the data, the screen forwards to the feed.
        activity = startScan(new Intent().putExtra("com.parse.Data", "{\"alert\":\"New flash\"}"));
        assertEquals(FeedActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
    }
}
