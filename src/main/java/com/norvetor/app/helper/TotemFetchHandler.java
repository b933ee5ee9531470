/*
 * Handles the asynchronous response that carries a totem's content. A body that parses is cached
 * and passed to the callback, and any failure falls back to TotemHelper's cache with a code. Code
 * 2 is used for an HTTP 500 or a body that does not parse, and code 1 for any other failure.
 */
package com.norvetor.app.helper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvetor.app.R;

import org.apache.http.Header;

class TotemFetchHandler extends AsyncHttpResponseHandler {
	final TotemCallback callback;
	final String contentType;
	final TotemHelper helper;
	final String url;
	final String totemName;

	TotemFetchHandler(TotemHelper helper, String contentType, String url, String totemName, TotemCallback callback) {
		super();
		this.helper = helper;
		this.contentType = contentType;
		this.url = url;
		this.totemName = totemName;
		this.callback = callback;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (statusCode == 500) {
			this.helper.loadFromCache(url, 2, callback);
		} else {
			this.helper.loadFromCache(url, 1, callback);
		}
	}

	@Override
	public void onRetry(final int retryNo) {
		super.onRetry(retryNo);
		// Each retry the HTTP client makes is announced to the user through a message code.
		callback.showMessage(R.string.totemfetch_fetch_data_retry);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Decodes the bytes with the platform default charset.
		final String response = new String(responseBody);

		// load the totem and add it to the adapter
		TotemHelper.Totem totem = this.helper.loadTotem(response, contentType);
		if (totem != null) {
			// Only a body that loadTotem turned into a Totem is saved, so a response that fails to
			// parse never replaces the cached copy.
			this.helper.saveToCache(this.url, this.totemName, this.contentType, response);
			callback.onTotemLoaded(totem, false);
		} else {
			this.helper.loadFromCache(url, 2, callback);
		}
	}
}
