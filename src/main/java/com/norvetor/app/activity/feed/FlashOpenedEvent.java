package com.norvetor.app.activity.feed;

/**
 * Asks the feed to open or close the flash at a position; animate is false only when an open
 * flash is put back in place on resume.
 */
public class FlashOpenedEvent {
    public final FeedItem item;
    public final int position;
    public final boolean opened;
    public final boolean animate;

    /**
     * Shorthand for an animated open or close.
     */
    public FlashOpenedEvent(FeedItem item, int position, boolean opened) {
        this(item, position, opened, true);
    }

    public FlashOpenedEvent(FeedItem item, int position, boolean opened, boolean animate) {
        this.item = item;
        this.position = position;
        this.opened = opened;
        this.animate = animate;
    }
}
