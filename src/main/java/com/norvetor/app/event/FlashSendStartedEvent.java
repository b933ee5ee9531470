/*
 * Payload-free EventBus signal, posted when a SendFlashJob is added.
 */
package com.norvetor.app.event;

public class FlashSendStartedEvent {
}
