/*
 * Close-icon click handler, bound only while a flash row is opened: it posts a FlashOpenedEvent
 * with false on the default EventBus so subscribers close that row.
 */
package com.norvetor.app.activity.feed;

import android.view.View;

import de.greenrobot.event.EventBus;

class CloseClickListener implements View.OnClickListener {

    final FeedAdapter adapter;
    final FeedItem feedItem;
    final int position;

    CloseClickListener(FeedAdapter adapter, FeedItem feedItem, int position) {
        this.adapter = adapter;
        this.feedItem = feedItem;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        //button off, set the box state
        EventBus.getDefault().post(new FlashOpenedEvent(feedItem, position, false));
    }
}
