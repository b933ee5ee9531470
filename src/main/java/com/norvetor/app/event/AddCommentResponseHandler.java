/*
 * Receives the outcome of the synchronous comment post and, on failure only, writes the throwable
 * and status code onto the job, where onRun() checks them after post() returns.
 */
package com.norvetor.app.event;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class AddCommentResponseHandler extends AsyncHttpResponseHandler {
	final AddCommentJob job;
	
	AddCommentResponseHandler(AddCommentJob job) {
		super();
		this.job = job;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
	    job.error = throwable;
        job.errorCode = statusCode;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	}
}
