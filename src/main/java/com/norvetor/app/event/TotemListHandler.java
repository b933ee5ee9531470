/*
 * Handles the JSON reply to the GET in FetchTotemsJob: a reply holding a totems key is saved to
 * private preferences and TotemsUpdatedEvent is posted; a failure with a JSON body is ignored.
 */
package com.norvetor.app.event;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norvetor.app.NorvetorApplication;

import org.apache.http.Header;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

class TotemListHandler extends JsonHttpResponseHandler {
	final FetchTotemsJob job;
	
	TotemListHandler(FetchTotemsJob job, String encoding) {
		super(encoding);
		this.job = job;
	}
	
	@Override
	public void onStart() {

	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		
        if(response.has("totems")) {
        	// The whole response, not just the totems array, is stored as a string under
        	// list_json; commit() writes synchronously, so the save is done before the event is
        	// posted.
        	NorvetorApplication.getInstance().getAppContext().getSharedPreferences("pref_file_totem_list",Context.MODE_PRIVATE).edit().putString("list_json", response.toString()).commit();
            EventBus.getDefault().post(new TotemsUpdatedEvent());
        }
        
	}
}
