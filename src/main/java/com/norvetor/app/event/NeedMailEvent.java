/*
 * Payload-free signal posted when flash.logged is false and first_flash is not "true".
 */
package com.norvetor.app.event;

public class NeedMailEvent {
}
