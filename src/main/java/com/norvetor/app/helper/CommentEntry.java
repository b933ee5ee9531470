/*
 * Plain holder for one locally posted comment; CommentCache.addComment copies its four fields into
 * the cached JSON.
 */
package com.norvetor.app.helper;

public class CommentEntry {
	public String flashId = "";
	public String threadId = ""; 
	public String message = "";
	public boolean sentToServerFlag = false;
}
