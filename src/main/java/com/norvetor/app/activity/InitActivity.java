/*
 * Totem creation form built on FormActivity. onCreate sets the layout before calling
 * super.onCreate, then wires the start button with the totemId extra. submitTotem hides the
 * keyboard, runs the submission task and schedules its cancellation after 10 seconds.
 * handleCreationResponse parses the server's JSON reply: it either shows per-field error messages
 * or swaps to the success layout and reapplies the picture and fonts. On destroy it starts
 * ScanActivity with a "finish" extra, and analytics events trace each step.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.helper.AnalyticsHelper;
import com.norvetor.app.ui.FontLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends FormActivity {
    Button sendButton;

    final void submitTotem(String totemId) {
        hideKeyboard();

        // Held in a final local so the delayed runnable can check the same task's status.
        final AsyncTask task = new SubmitTotemTask(this, totemId).execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a still-running task is cancelled; one that has already finished is left
                // alone. true allows interrupting the worker thread.
                if (task.getStatus() == AsyncTask.Status.RUNNING)
                    task.cancel(true);
            }
        }, 10000); // 10 sec
    }

    // conditions invalides du formulaire
    final void handleCreationResponse(String rawResponse) {
        try {
            JSONObject json = new JSONObject(rawResponse);

            // Each of the four known keys is handled independently, so several messages can show
            // at once. For example, {"error":{"name":["x"]}} shows errorTotemNameEmpty with "x"
            // and scrolls to the top.
            if (json.has("error")) {
                TextView errorText;
                JSONObject errors = json.getJSONObject("error");
                // Records whether any known field key matched. It moves no focus itself; it only
                // chooses the branch and scroll direction below.
                boolean focusSet = false;

                if (errors.has("owner_mail")) {
                    focusSet = true;
                    errorText = (TextView) findViewById(R.id.errorEmailEmpty);
                    errorText.setVisibility(View.VISIBLE);
                    // Shows only the first message of the array. An empty array makes getString(0)
                    // throw a JSONException, which leads to the server-error handling below.
                    errorText.setText(errors.getJSONArray("owner_mail").getString(0));
                    AnalyticsEventJob.logEvent("errorEmailEmpty ", "trace creation");
                }

                if (errors.has("name")) {
                    focusSet = true;
                    errorText = (TextView) findViewById(R.id.errorTotemNameEmpty);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errors.getJSONArray("name").getString(0));
                    AnalyticsEventJob.logEvent("errorTotemNameEmpty ", "trace creation");
                }

                if (errors.has("question")) {
                    focusSet = true;
                    errorText = (TextView) findViewById(R.id.errorQuestionEmpty);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errors.getJSONArray("question").getString(0));
                    AnalyticsEventJob.logEvent("errorQuestionEmpty ", "trace creation");
                }

                if (errors.has("owner_name")) {
                    focusSet = true;
                    errorText = (TextView) findViewById(R.id.errorNameEmpty);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errors.getJSONArray("owner_name").getString(0));
                    AnalyticsEventJob.logEvent("errorNameEmpty ", "trace creation");
                }

                // An error object with no known key, including an empty one, shows the generic
                // server error at the bottom and logs the raw reply.
                if(!focusSet) {
                    errorText = (TextView) findViewById(R.id.errorConnexionServeur);
                    ScrollView scrollView = ((ScrollView) findViewById(R.id.scrollView));
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    errorText.setVisibility(View.VISIBLE);
                    AnalyticsEventJob.logEvent("not found error ", "error creation", rawResponse, null);
                }
                else
                    ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);

            } else {
                // vue feedback succes création totem
                AnalyticsEventJob.logEvent("creation success", "created creation");
                // Replaces the whole form layout. loadTotemPicture and applyTypeface then look
                // their views up again in the new feedback layout.
                setContentView(R.layout.activity_feedback_init_totem);
                loadTotemPicture();

                Typeface lobsterFont = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);

                LinearLayout layout = (LinearLayout) findViewById(R.id.toChangeFonts);
                applyTypeface(layout, lobsterFont);
                AnalyticsHelper.sendScreenView("init feedback", getApplicationContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsEventJob.logEvent("Error handling creation response", "error creation");

            TextView errorText = (TextView) findViewById(R.id.errorConnexionServeur);
            ScrollView scrollView = ((ScrollView) findViewById(R.id.scrollView));
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            errorText.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Any other exception is only printed, and the screen is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsEventJob.logEvent("Starting", "created creation");

        AnalyticsHelper.sendScreenView("init home", getApplicationContext());
        // Must come before super.onCreate, because FormActivity.onCreate looks up toChangeFonts
        // and totemPic in the current layout.
        setContentView(R.layout.activity_init);
        super.onCreate(savedInstanceState);

        // Precondition: the launching intent carries extras. totemId may be null if the key is
        // missing and is passed on to the click listener as is.
        Bundle extras = getIntent().getExtras();
        String totemId = extras.getString("totemId");

        Button startButton = (Button) findViewById(R.id.startInit);
        startButton.setOnClickListener(new InitClickListener(this, totemId));

        AnalyticsEventJob.logEvent("Started", "created creation");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // quand destroy, retourne à scan
        Intent scanIntent = new Intent(this, ScanActivity.class);
        // With SINGLE_TOP, if ScanActivity is already on top, that instance receives the intent
        // instead of a new one being created.
        scanIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        scanIntent.putExtra("finish", true);
        startActivity(scanIntent);
        AnalyticsEventJob.logEvent("Finishing creation", "created creation");
    }
}
