package com.norvetor.app.event;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Copies the JSON result or error onto the job for onRun() to read after the synchronous post.
 */
class SendFlashResponseHandler extends JsonHttpResponseHandler {
    final SendFlashJob job;
    
    SendFlashResponseHandler(SendFlashJob job, String encoding) {
        super(encoding);
        this.job = job;
    }
    
    @Override
    public void onStart() {

    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // error and errorResponse are set together; errorResponse is null when the failure had no
        // body.
        job.error = throwable;
        job.errorResponse = errorResponse;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A failure whose body is not JSON arrives here.
        job.error = throwable;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only set on success, so response stays null after a failure.
        job.response = response;
    }
}
