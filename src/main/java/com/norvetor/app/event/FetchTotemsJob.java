/*
 * Fetches the totem list for a given email as a persisted job that waits for network; the
 * synchronous GET hands its JSON to TotemListHandler, which stores it and announces the update.
 * onRun() never throws, so a failed request ends the job without the rerun that
 * shouldReRunOnThrowable would allow.
 */
package com.norvetor.app.event;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.norvetor.app.NorvetorApplication;

import java.io.Serializable;

public class FetchTotemsJob extends Job implements Serializable {

	String email;
	
	public FetchTotemsJob(String email) {
	
		super(new Params(10)
	    .requireNetwork().persist());
		this.email = email;
		
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable t) {
		return true; 
	}

	@Override
	public void onAdded() {
	    
	}

	@Override
	public void onRun() {
		
		// An empty email skips the request entirely, leaving the stored list unchanged and posting
		// no event.
		if(!email.isEmpty()){
		
			PersistentCookieStore myCookieStore = new PersistentCookieStore(NorvetorApplication.getInstance().getAppContext()) ;
	        
		    SyncHttpClient client = new SyncHttpClient(); 
		    client.setUserAgent(NorvetorApplication.userAgent);
		    client.setCookieStore(myCookieStore);
		    
			client.get("https://www.app-backend.example/mytotems/",new RequestParams("email", email),new TotemListHandler(this,"UTF-8"));
			
		   
		
		}
		
	
	}

	@Override
	protected void onCancel() {

	}
	
}
