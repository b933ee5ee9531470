/*
 * Keeps comments posted on this device in a private preferences file as one JSON string of the
 * form {"comments":[...]}. countComments adds these cached comments to a feed item's server count.
 * Each writing method loads the whole document, edits it and saves it back with a blocking commit.
 * addComment appends an entry, markCommentSent flags matching entries as sent, and
 * clearSentComments drops flagged entries. JSON errors are swallowed before the commit, so the
 * stored text stays as it was.
 */
package com.norvetor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvetor.app.activity.feed.FeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCache {

	SharedPreferences prefs = null;

	public CommentCache(Context context) {
		this.prefs = context.getSharedPreferences("pref_comments_cache", context.MODE_PRIVATE);
	}

	/**
	 * Any parse failure yields an empty object, so callers always get a non-null document to read
	 * or extend.
	 */
	private JSONObject loadCache() {
		JSONObject commentsJson;
    	try {
    		String cachedContent = prefs.getString("json", "");
    		commentsJson = new JSONObject(cachedContent);
    	} catch (JSONException e) {
    		// create an empty commentsJson object if needed
    		commentsJson = new JSONObject();
    	}
    	return commentsJson;
	}

	public int countComments(FeedItem feedItem) {
		// Starts from the server count and adds one for each cached comment on this item, sent or
		// not. For example, commentCount 3 with two cached entries for this id returns 5. With no
		// "comments" array, getJSONArray throws and the server count comes back unchanged.
		int numberOfComments = feedItem.commentCount;
		JSONObject commentsListJson = loadCache(); 
		try {
	    	JSONArray commentList = commentsListJson.getJSONArray("comments");
	    	for (int i = 0; i < commentList.length(); i++) {
		    	JSONObject commentJson = commentList.getJSONObject(i); 
		    	if (commentJson.getString("flashid").equals(feedItem.id)) {
		    		numberOfComments++;
		    	}
	    	}
		} catch (JSONException e) {
			
		}
		return numberOfComments;
	}
	
	public void clearSentComments() {
		JSONObject commentsListJson = loadCache(); 

    	try {
	    	JSONArray commentList = commentsListJson.getJSONArray("comments");
	    	JSONArray filteredCommentList = new JSONArray();
	    	for (int i = 0; i < commentList.length(); i++) {
	    		JSONObject commentJson = commentList.getJSONObject(i);
				// getBoolean throws on an entry without the flag, which abandons the whole
				// rewrite.
				if (commentJson.getBoolean("sentToServerFlag") == false) {
		    		filteredCommentList.put(commentJson);
				}
	    	}
	    	commentsListJson.remove("comments");
	    	commentsListJson.put("comments", filteredCommentList);
	    	prefs.edit().putString("json", commentsListJson.toString()).commit();
    	} catch (JSONException e) {
    		
    	}
	}
	
	public void addComment(CommentEntry commentEntry) {
		JSONObject commentJson;
		JSONObject commentsListJson = loadCache(); 
		JSONArray commentList;

    	try {
    		commentJson = new JSONObject();
    		commentJson.put("flashid", commentEntry.flashId);
    		commentJson.put("threadid", commentEntry.threadId);
    		commentJson.put("message", commentEntry.message);
    		commentJson.put("sentToServerFlag", commentEntry.sentToServerFlag);

	    	// A first comment finds no "comments" key and starts a new array, after which the list
	    	// persists across calls.
	    	if (commentsListJson.has("comments")) {
		    	// reuse the cached list if any
		    	commentList = commentsListJson.getJSONArray("comments");
	    	} else {
	    		// else create an empty list
	    		commentList = new JSONArray();
	    	}

	    	// Appends without checking for duplicates, so posting the same message twice stores
	    	// two entries, and countComments counts both.
	    	commentList.put(commentJson);

	    	// replace the old list
	    	commentsListJson.remove("comments");
	    	commentsListJson.put("comments", commentList);
	    	prefs.edit().putString("json", commentsListJson.toString()).commit();
    	} catch (JSONException e) {
    		
    	}

	}

	public void markCommentSent(String flashId, String message) {

		JSONObject commentsListJson = loadCache(); 

    	try {
    		JSONArray commentList = commentsListJson.getJSONArray("comments");
	    	JSONArray modifiedCommentList = new JSONArray();
	    	for (int i = 0; i < commentList.length(); i++) {
		    	JSONObject commentJson = commentList.getJSONObject(i); 
		    	// An entry matches on both item id and exact message text. Every match is flagged,
		    	// so identical repeated messages are all marked sent by one call.
		    	if (commentJson.getString("flashid").equals(flashId) && commentJson.getString("message").equals(message)) {
		    		commentJson.put("sentToServerFlag", true);
		    	}
		    	// Every entry is copied into the new array whether it changed or not, which keeps
		    	// the original order.
		    	modifiedCommentList.put(commentJson);
	    	}
	    	
	    	commentsListJson.remove("comments");
	    	commentsListJson.put("comments", modifiedCommentList);
	    	prefs.edit().putString("json", commentsListJson.toString()).commit();
    	} catch (JSONException e) {
    		
    	}
	}
}
