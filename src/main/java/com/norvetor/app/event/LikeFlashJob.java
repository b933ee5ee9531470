package com.norvetor.app.event;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.helper.LikeCache;
import com.norvetor.app.helper.LikeEntry;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * Job that likes or unlikes a flash; onAdded() caches the change first, and onRun() sends it and
 * then marks the entry as sent.
 */
public class LikeFlashJob extends Job implements Serializable {
	
	String flashId;
	boolean unlike;
	int statusCode;
	Throwable error;
	public LikeFlashJob(String flashId, boolean unlike) {
	
		super(new Params(15)
	    .requireNetwork().persist());
		this.flashId = flashId;
		this.unlike = unlike;
	}
	
	@Override
	protected boolean shouldReRunOnThrowable(Throwable t) {
		return true;
	}

	@Override
	public void onAdded() {
	    
	    //Cache like local
        LikeCache likeCache = new LikeCache(NorvetorApplication.getInstance().getAppContext());
        LikeEntry entry = new LikeEntry();
        entry.flashId = flashId;
        entry.unlikeFlag = unlike;
        entry.sentToServerFlag = false;
        
        likeCache.addLike(entry);
        
        // Fires before the server confirms, so the UI reflects the cached state.
        EventBus.getDefault().post(new LikeChangedEvent());
	}

	@Override
	public void onRun() throws Throwable {
		// The unlike flag picks the endpoint; the flash id is appended as the last path segment.
		String urlString = unlike ? "https://www.app-backend.example/unlike_flash/" : "https://www.app-backend.example/like_flash/";
		urlString += flashId;
			        
        PersistentCookieStore myCookieStore = new PersistentCookieStore(NorvetorApplication.getInstance().getAppContext()) ;
        
        SyncHttpClient client = new SyncHttpClient(); 
		client.setUserAgent(NorvetorApplication.userAgent);
        client.setCookieStore(myCookieStore);
			    
		// Synchronous; statusCode and error are set by the handler before this returns. An error
		// left from an earlier run is cleared first.
		error = null;
		client.get(urlString,new LikeFlashResponseHandler(this));
		
		if(error != null) {
		    AnalyticsEventJob.logEvent("error during like flash", "error like flash", flashId + "\n\n" + error.getMessage() + "\n\n" + statusCode, null);
            // Failing leaves the cache entry unsent for the queue to handle.
            throw new Exception();
		}
		
		AnalyticsEventJob.logEvent("like flash", "like flash", flashId, null);
        
        // Mark like as sent
        LikeCache likeCache = new LikeCache(NorvetorApplication.getInstance().getAppContext());
        // Marked by flash id alone, so a like and an unlike on the same flash share this key.
        likeCache.markLikeSent(flashId);
		

	}
	    
	@Override
	protected void onCancel() {
	
	}
}
