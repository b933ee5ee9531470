package com.norvetor.app;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.loopj.android.http.PersistentCookieStore;
import com.norvetor.app.service.LocationService;
import com.parse.Parse;
import com.path.android.jobqueue.Job;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.ServerData;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server reset to its seed data, and stops the app's job
 * queue and Parse afterwards so the next test's application starts clean. The shadows adapt
 * the Robolectric host's networking classes, not the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSSLCertificateSocketFactory.class, ShadowSchemeRegistryFactory.class},
        instrumentedPackages = "org.apache.http.impl.conn.SchemeRegistryFactory")
public abstract class AppTest {

    protected ServerData server;

    @Before
    public void startServer() throws Exception {
        // EventBus outlives each test's application; a fresh one keeps earlier screens and a
        // stalled main-thread poster from reaching this test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static instance cleared, the next getDefault() builds a new bus.
        bus.set(null, null);
        StandInServer.start();
        StandInServer.reset();
        server = StandInServer.data();
        // Session state and recorded analytics screen views are static, so they are emptied for
        // each test.
        Session.resetStandIn();
        GoogleAnalytics.screenViews.clear();
        a.a.c.events.clear();
    }

    @After
    public void stopApp() throws Exception {
        // Stopped before Parse is torn down, so its workers no longer run jobs once the test is
        // over.
        NorvetorApplication.getInstance().getJobManager().stop();
        // Parse keeps its plugins in static fields and refuses a second initialize.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // destroy is private, hence reflection; afterwards the next test's application can
        // initialize Parse again.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, as the app's callbacks arrive there.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 15 s of wall time. Each round idles the main looper, then sleeps 20 ms so
        // worker threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What one run of a job throws, or null when the run goes through. */
    protected static Throwable runFailure(Job job) {
        try {
            // Runs the job directly, outside the queue, so no retry or scheduling takes part.
            job.onRun();
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    /**
     * Lets screens bind the real LocationService, as the host would, with location permitted.
     */
    protected static void provideLocationService() {
        // Both permissions, because the service asks both the network and GPS providers.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setupService runs onCreate, which starts the location updates.
        LocationService service = Robolectric.setupService(LocationService.class);
        // bindService then hands this binder to any screen that binds the service.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LocationService.class), service.onBind(null));
    }

    /**
     * Stores a login the way LoginActivity does, with a session the server knows.
     */
    protected void logIn(String email, String name) {
        // The id comes from the server, so requests carrying it count as logged in.
        String cookieId = server.newSession(email);
        BasicClientCookie cookie = new BasicClientCookie("id", cookieId);
        // A domain starting with a dot makes the cookie go to every host under .example.
        cookie.setDomain(".example");
        cookie.setPath("/");
        new PersistentCookieStore(app()).addCookie(cookie);
        SharedPreferences.Editor prefs = app().getSharedPreferences("pref_file_infos_login", Context.MODE_PRIVATE).edit();
        // commit writes at once, so a screen built right after reads these values.
        prefs.putString("email", email).putString("username", name).putString("firstname", name)
                .putString("cookie_id", cookieId).commit();
    }
}
