/*
 * EventBus message after a flash submits; summary joins totem id and message.
 */
package com.norvetor.app.event;

public class FlashSubmittedEvent {
	public String summary;
	
	public FlashSubmittedEvent(String summary){
		this.summary = summary;
	}
}
