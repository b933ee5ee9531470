/*
 * Records likes and unlikes made on this device in a private preferences file as one JSON string
 * {"likes":[...]}. applyLikes replays those entries over a feed item's server values. As in
 * CommentCache, each writing method loads the whole document, edits it and commits it back.
 * addLike appends, markLikeSent flags an item's entries as sent, and clearSentLikes removes
 * flagged entries. JSON errors are swallowed before any write.
 */
package com.norvetor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetor.app.activity.feed.FeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeCache {

	SharedPreferences prefs = null;
	
	public LikeCache(Context context) {
		this.prefs = context.getSharedPreferences("pref_like_cache", context.MODE_PRIVATE);
	}

	/**
	 * Any parse failure yields an empty object, so the methods below always have a non-null
	 * document.
	 */
	private JSONObject loadCache() {

		JSONObject likesJson;

    	try {
    		String cachedContent = prefs.getString("json", "");
    		likesJson = new JSONObject(cachedContent);
    	} catch (JSONException e) {
    		// create an empty likesJson object if needed
    		likesJson = new JSONObject();
    	}

    	return likesJson;

	}
	
	public FeedItem applyLikes(FeedItem feedItem) {

    	// Returns a new FeedItem carrying only likeCount and liked. The caller's item is not
    	// modified, and no other fields are copied from it.
    	FeedItem newFeedItem = new FeedItem();
		newFeedItem.likeCount = feedItem.likeCount;
		newFeedItem.liked = feedItem.liked;

		JSONObject likesJson = loadCache(); 
    	try {
	    	JSONArray likeList = likesJson.getJSONArray("likes");
	    	// Entries replay in insertion order, so the last one for the item decides liked. For
	    	// example, likeCount 10 followed by a like and then an unlike goes 10, 11, 10 and ends
	    	// not liked.
	    	for (int i = 0; i < likeList.length(); i++) {
		    	JSONObject likeJson = likeList.getJSONObject(i); 
		    	if (likeJson.getString("flashid").equals(feedItem.id)) {
		    		if (likeJson.getBoolean("unlikeFlag") == true) {
			    		newFeedItem.likeCount--;	    			
			    		newFeedItem.liked = false;
		    		} else {
			    		newFeedItem.likeCount++;
			    		newFeedItem.liked = true;
		    		}
		    	}
	    	}
    	} catch (JSONException e) {
    		// nothing to do 
    	}

    	return newFeedItem;
    }

	public void clearSentLikes() {

		JSONObject likesJson = loadCache(); 

    	try {
	    	JSONArray likeList = likesJson.getJSONArray("likes");
	    	JSONArray filteredLikeList = new JSONArray();

	    	for (int i = 0; i < likeList.length(); i++) {
	    		JSONObject likeJson = likeList.getJSONObject(i);
				// Only unsent entries survive. An entry missing the flag makes getBoolean throw,
				// and the rewrite is abandoned.
				if (likeJson.getBoolean("sentToServerFlag") == false) {
		    		filteredLikeList.put(likeJson);
				}
	    	}

	    	likesJson.remove("likes");
	    	likesJson.put("likes", filteredLikeList);

	    	prefs.edit().putString("json", likesJson.toString()).commit();

    	} catch (JSONException e) {
    		// nothing to do
    	}
	}
	
	public void addLike(LikeEntry likeEntry) {

		JSONObject likeJson;
		JSONArray likeList;
		JSONObject likesJson = loadCache(); 

    	try {
    		likeJson = new JSONObject();
    		likeJson.put("flashid", likeEntry.flashId);
    		// Both flags are stored: unlikeFlag tells applyLikes which direction to count, and
    		// sentToServerFlag tells clearSentLikes whether to drop the entry.
    		likeJson.put("unlikeFlag", likeEntry.unlikeFlag);
    		likeJson.put("sentToServerFlag", likeEntry.sentToServerFlag);
    		
	    	if (likesJson.has("likes")) {
		    	// reuse the cached list if any
		    	likeList = likesJson.getJSONArray("likes");
	    	} else {
	    		// else create an empty list
	    		likeList = new JSONArray();
	    	}
    	
	    	// add my like
	    	likeList.put(likeJson);
	    	
	    	// replace the old list
	    	likesJson.remove("likes");
	    	likesJson.put("likes", likeList);
	    	prefs.edit().putString("json", likesJson.toString()).commit();
	    	
    	} catch (JSONException e) {
    		
    	}
	}

	public void markLikeSent(String flashId) {
		JSONObject likesJson = loadCache(); 
		
    	try {
    		JSONArray likeList = likesJson.getJSONArray("likes");
	    	JSONArray modifiedLikeList = new JSONArray();
	    	for (int i = 0; i < likeList.length(); i++) {
		    	JSONObject likeJson = likeList.getJSONObject(i); 
		    	// Matches on item id alone, so one call flags every cached like and unlike for
		    	// that item.
		    	if (likeJson.getString("flashid").equals(flashId)) {
		    		likeJson.put("sentToServerFlag", true);
		    	}
		    	modifiedLikeList.put(likeJson);
	    	}
	    	
	    	likesJson.remove("likes");
	    	likesJson.put("likes", modifiedLikeList);
	    	prefs.edit().putString("json", likesJson.toString()).commit();

    	} catch (JSONException e) {
    		// nothing to do
    	}
	}
}
