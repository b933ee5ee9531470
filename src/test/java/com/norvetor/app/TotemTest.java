/*
 * Covers totem setup in InitActivity and entering a tribe in EnterTribuActivity. startInit opens
 * setup for the uninitialized totem fresh100 and presses start, which hides the first body and
 * shows the form; fill then writes all four fields. Tests check the per-field errors, the POST to
 * /newtotem that marks the totem initialized on the server, and a ten-second cutoff that shows the
 * connection error while keeping the form. They also check the tribe screen's name, greeting,
 * picture, channel subscription and hand-off to FlashActivity.
 */
package com.norvetor.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetor.app.activity.EnterTribuActivity;
import com.norvetor.app.activity.FlashActivity;
import com.norvetor.app.activity.InitActivity;
import com.norvetor.app.helper.TotemHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TotemTest extends AppTest {

    /**
     * The id and picture extras match what the scan screen sends for fresh100.
     */
    static InitActivity startInit() {
        Intent intent = new Intent(app(), InitActivity.class).putExtra("totemId", "fresh100")
                .putExtra("picture", "https://www.service.example/img/totem-fresh.png");
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        activity.findViewById(R.id.startInit).performClick();
        return activity;
    }

    static void fill(InitActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.totem_name)).setText("Lake");
        ((EditText) activity.findViewById(R.id.question)).setText("Best swim spot?");
        ((EditText) activity.findViewById(R.id.owner_name)).setText("Alice");
        ((EditText) activity.findViewById(R.id.email)).setText(email);
    }

    static TextView text(InitActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void initFormShowsFieldErrorsThenPostsTheTotemAndShowsFeedback() throws Exception {
        final InitActivity activity = startInit();
        assertEquals(View.GONE, activity.findViewById(R.id.body1).getVisibility());
        assertTrue(activity.findViewById(R.id.body2).isShown());

        ((EditText) activity.findViewById(R.id.email)).setText("not-an-email");
        activity.findViewById(R.id.send).performClick();
        waitFor(() -> text(activity, R.id.errorEmailEmpty).isShown());
        assertEquals("Invalid email address", text(activity, R.id.errorEmailEmpty).getText().toString());
        assertEquals("Please ask a question", text(activity, R.id.errorQuestionEmpty).getText().toString());
        assertEquals("Please give your name", text(activity, R.id.errorNameEmpty).getText().toString());
        assertEquals("Please name your totem", text(activity, R.id.errorTotemNameEmpty).getText().toString());
        assertEquals("false", server.totem("fresh100").initialized);

        fill(activity, "alice@mail.example");
        activity.findViewById(R.id.send).performClick();
        // On success the form leaves the view tree, and the second child of toChangeFonts carries
        // the done message.
        waitFor(() -> activity.findViewById(R.id.body2) == null);
        TextView done = (TextView) ((ViewGroup) activity.findViewById(R.id.toChangeFonts)).getChildAt(1);
        assertEquals(app().getString(R.string.init_done), done.getText().toString());
        assertEquals("POST", server.lastRequest("/newtotem").method);
        ServerData.Totem totem = server.totem("fresh100");
        assertEquals("true", totem.initialized);
        assertEquals("Lake", totem.name);
        assertEquals("Best swim spot?", totem.question);
        assertEquals("alice@mail.example", totem.owner);
    }

    @Test
    public void stalledInitRequestIsCancelledAfterTenSecondsWithTheServerError() throws Exception {
        final InitActivity activity = startInit();
        fill(activity, "alice@mail.example");
        // the stand-in server answers under its data lock: holding it stalls the request
        synchronized (server) {
            activity.findViewById(R.id.send).performClick();
            // After 9 seconds no error is shown yet; the next second reaches 10 and cancels the
            // request. The lock is released only after that, so the late server answer can't undo
            // the error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertFalse(text(activity, R.id.errorConnexionServeur).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor(() -> text(activity, R.id.errorConnexionServeur).isShown());
        assertNotNull(activity.findViewById(R.id.body2));
    }

    @Test
    public void enterTribeWithoutATotemCloses() {
        // Only create is run: without a totem extra the screen finishes right there.
        assertTrue(Robolectric.buildActivity(EnterTribuActivity.class).create().get().isFinishing());
    }

    @Test
    public void enterTribeGreetsSubscribesToItsChannelAndStartsTheFlash() throws Exception {
        logIn("alice@mail.example", "Alice");
        // loadTotem parses the JSON for the given content type into a Totem that can travel as a
        // parcelable extra.
        TotemHelper.Totem totem = new TotemHelper(app()).loadTotem("{\"uid\":\"office300\",\"totemName\":\"Coffee corner\","
                + "\"initialized\":\"true\",\"img\":\"https://www.service.example/img/totem-office.png\"}", "application/json");
        Intent intent = new Intent(app(), EnterTribuActivity.class).putExtra("totem", totem).putExtra("logged", true);
        EnterTribuActivity activity = Robolectric.buildActivity(EnterTribuActivity.class, intent).setup().get();

        assertEquals("Coffee corner", ((TextView) activity.findViewById(R.id.text_tribu_name)).getText().toString());
        TextView hello = (TextView) activity.findViewById(R.id.text_logged);
        assertTrue(hello.isShown());
        assertEquals("Hello Alice", hello.getText().toString());
        final ImageView picture = (ImageView) activity.findViewById(R.id.pic_totem);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null;
        });
        waitFor(() -> {
            for (JSONObject installation : server.installations.values()) {
                // A missing channels array becomes "null" through String.valueOf, so installations
                // without channels never match the quoted name.
                if (String.valueOf(installation.optJSONArray("channels")).contains("\"Coffee corner\"")) return true;
            }
            return false;
        });

        // Start forwards both the totem and the logged flag to the flash screen.
        activity.findViewById(R.id.button_start).performClick();
        Intent flash = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals("office300", ((TotemHelper.Totem) flash.getParcelableExtra("totem")).id);
        assertTrue(flash.getBooleanExtra("logged", false));
    }
}
