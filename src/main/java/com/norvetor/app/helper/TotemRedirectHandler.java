/*
 * Follows a redirect before the totem download. onFailure treats a 301 or 302 status as a redirect
 * and calls downloadTotem with the Location target and the original URL. Any other failure, or a
 * redirect without that header, loads from the cache with code 1.
 */
package com.norvetor.app.helper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class TotemRedirectHandler extends AsyncHttpResponseHandler {
	final TotemCallback callback;
	final TotemHelper helper;
	final String url;

	TotemRedirectHandler(TotemHelper helper, TotemCallback callback, String url) {
		super();
		this.helper = helper;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		boolean redirectSet = false;

		if (statusCode == 301 || statusCode == 302) {
			for (Header header: headers) {
				// The header name is compared in lower case, so any capitalisation of Location
				// matches. If several such headers exist, each one starts a download.
				if (header.getName().toLowerCase().equals("location")) {
					this.helper.downloadTotem(header.getValue(), callback, url);
					redirectSet = true;
				}
			}
		}

		if (redirectSet == false) {
			this.helper.loadFromCache(url, 1, callback);
		}
	}

	@Override
	public void onRetry(final int retryNo) {
		super.onRetry(retryNo);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// nothing to do
	}
}
