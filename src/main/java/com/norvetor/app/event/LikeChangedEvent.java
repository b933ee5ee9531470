/*
 * Payload-free EventBus signal, posted after a like change is cached.
 */
package com.norvetor.app.event;

public class LikeChangedEvent {
}
