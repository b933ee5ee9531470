/*
 * Payload-free EventBus signal, posted after a fetched totem list is saved.
 */
package com.norvetor.app.event;

public class TotemsUpdatedEvent {
}
