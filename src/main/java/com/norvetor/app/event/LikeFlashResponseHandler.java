/*
 * Receives the outcome of the synchronous like or unlike GET and, on failure only, writes the
 * status code and throwable onto the job for onRun() to check after get() returns.
 */
package com.norvetor.app.event;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class LikeFlashResponseHandler extends AsyncHttpResponseHandler {
	final LikeFlashJob job;
	
	LikeFlashResponseHandler(LikeFlashJob job) {
		super();
		this.job = job;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
	    job.statusCode = statusCode;
	    job.error = throwable;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	}
}
