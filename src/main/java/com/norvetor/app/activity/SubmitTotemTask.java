/*
 * Posts InitActivity's totem creation form on a background thread and hands the raw response body
 * back to the activity. onPreExecute switches the send button to a loading label. doInBackground
 * builds and runs a UTF-8 form POST from the activity's text fields. onPostExecute then goes
 * through onSubmitted, which restores the send label and calls handleCreationResponse. A cancelled
 * task instead shows the connection error view and logs a timeout event.
 */
package com.norvetor.app.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class SubmitTotemTask extends AsyncTask<Void, Void, String> {
    final InitActivity activity;
    final String totemId;

    SubmitTotemTask(InitActivity activity, String totemId) {
        this.activity = activity;
        this.totemId = totemId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return postTotem(params);
    }

    /**
     * Returns the response body; when any step throws it returns an empty string, so
     * handleCreationResponse gets an empty string on failure.
     */
    protected String postTotem(Void... params) {
        String responseString = "";
        AnalyticsEventJob.logEvent("Submitting", "created creation");

        HttpPost post = new HttpPost("https://www.totem-service.example/newtotem/");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", totemId));
        // Field values are read from the activity's EditTexts when the task runs, not when it was
        // created.
        nameValuePairs.add(new BasicNameValuePair("question", ((EditText) activity.findViewById(R.id.question)).getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("owner_name", ((EditText) activity.findViewById(R.id.owner_name)).getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("owner_mail", ((EditText) activity.findViewById(R.id.email)).getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("name", ((EditText) activity.findViewById(R.id.totem_name)).getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("description", ((EditText) activity.findViewById(R.id.details)).getText().toString()));
        // lang is the device locale's language code, for example fr on a French device.
        nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

        try {
            // The form is URL-encoded as UTF-8 so accented text is kept; the client parameters
            // below set the same charset for content and headers.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The User-Agent is androidapp followed by the device's Android release string.
            post.setHeader("User-Agent", "androidapp " + Build.VERSION.RELEASE);

            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

            // Execute HTTP Post Request
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response;
            response = client.execute(post);
            HttpEntity httpEntity = response.getEntity();
            responseString = EntityUtils.toString(httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsEventJob.logEvent("Error creation submit ", "error creation", e.toString(), null);
        }
        return responseString;
    }

    protected void onSubmitted(String res) {
        AnalyticsEventJob.logEvent("Submitted", "created creation");
        activity.sendButton.setText(R.string.send);
        activity.handleCreationResponse(res);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.sendButton.setText(R.string.loading);
    }

    @Override
    protected void onPostExecute(String res) {
        // onPostExecute runs on the UI thread, so onSubmitted can change the button and the
        // activity's views.
        onSubmitted(res);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.findViewById(R.id.errorConnexionServeur).setVisibility(View.VISIBLE);
        AnalyticsEventJob.logEvent("Timed out", "error creation");
    }
}
