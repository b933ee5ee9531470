package com.norvetor.app.event;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.helper.CommentCache;
import com.norvetor.app.helper.CommentEntry;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * Job that posts a comment; onAdded() caches it locally first so it shows at once, and onRun()
 * sends it and then marks the cache entry as sent.
 */
public class AddCommentJob extends Job implements Serializable {
	
	String flashId,totemId,message;
	int errorCode;
	Throwable error;
	public AddCommentJob(String flashId, String totemId, String message) {
	
		super(new Params(15)
	    .requireNetwork().persist());
		this.flashId = flashId;
		this.totemId = totemId;
		this.message = message;	
	}
	
	@Override
	protected boolean shouldReRunOnThrowable(Throwable t) {
		return true;
	}

	@Override
	public void onAdded() {
	    //Cache comment local
        CommentCache commentCache = new CommentCache(NorvetorApplication.getInstance().getAppContext());
        CommentEntry entry = new CommentEntry();
        entry.flashId = flashId;
        entry.threadId = totemId;
        entry.message = message;
        entry.sentToServerFlag = false;
        
        commentCache.addComment(entry);
        
        // Fires right after caching, before the server has seen the comment.
        EventBus.getDefault().post(new CommentPostedEvent(message));
	}

	@Override
	public void onRun() throws Throwable {
		String urlString = "https://www.app-backend.example/submit_comment/";
		urlString += totemId;
		
		PersistentCookieStore myCookieStore = new PersistentCookieStore(NorvetorApplication.getInstance().getAppContext()) ;
	        
        SyncHttpClient client = new SyncHttpClient();
		client.setUserAgent(NorvetorApplication.userAgent);
        client.setCookieStore(myCookieStore);
		RequestParams params = new RequestParams("message", message);
				
		// The synchronous post fills error and errorCode through the handler before returning; an
		// error left from an earlier run is cleared first.
		error = null;
		client.post(urlString, params, new AddCommentResponseHandler(this));
		
		// Throwing makes the queue treat the run as failed; the cached entry stays unsent.
		if(error != null) {
		    AnalyticsEventJob.logEvent("error during comment flash", "error comment flash", flashId + "\n\n" + message + "\n\n" + error.getMessage() + "\n\n" + errorCode, null);
	        throw new Exception();
		}
		  
        AnalyticsEventJob.logEvent("comment flash", "comment flash", flashId + "\n" + message, null);
        
		// Mark comment as sent
		CommentCache commentCache = new CommentCache(NorvetorApplication.getInstance().getAppContext());
        // The entry is found by flash id and message, so two identical comments on one flash match
        // the same key.
        commentCache.markCommentSent(flashId, message);

	}
	    
	@Override
	protected void onCancel() {
	
	}

}
