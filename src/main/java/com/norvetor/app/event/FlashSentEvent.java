package com.norvetor.app.event;

/**
 * Posted when a flash send completes and e() returns 1.
 */
public class FlashSentEvent {
}
