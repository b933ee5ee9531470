package com.norvetor.app.event;

/**
 * Posted when a flash send completes on its first run (getCurrentRunCount() returns 1).
 */
public class FlashSentEvent {
}
