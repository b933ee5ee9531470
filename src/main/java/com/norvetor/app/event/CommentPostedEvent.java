/*
 * EventBus message carrying the text of a newly queued comment.
 */
package com.norvetor.app.event;

public class CommentPostedEvent {
	public String comment;
	
	public CommentPostedEvent(String comment){
		this.comment = comment;
	}
}
