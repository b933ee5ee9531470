/*
 * Text response handler for the server version update in CloudinaryUploader. It reports the
 * outcome only by setting that class's static uploadSucceeded and lastError fields.
 */
package com.norvetor.app.helper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class UpdateVersionHandler extends TextHttpResponseHandler {
    UpdateVersionHandler(String encoding) {
        super(encoding);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // update failed
		CloudinaryUploader.uploadSucceeded = false;
		CloudinaryUploader.lastError = throwable;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // lastError keeps any value left by an earlier failure, but updateServerVersion only reads
        // it when this flag is false.
        CloudinaryUploader.uploadSucceeded = true;
    }
}
