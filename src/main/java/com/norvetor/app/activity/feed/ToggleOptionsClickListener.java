/*
 * Flips a flash's opened state by posting a FlashOpenedEvent with the negation of the bind-time
 * opened flag; once opened, getView shows the close icon, whose listener posts false.
 */
package com.norvetor.app.activity.feed;

import android.view.View;

import de.greenrobot.event.EventBus;

// Click on the comment counter, toggles the opened state of the flash
class ToggleOptionsClickListener implements View.OnClickListener {

    final FeedAdapter adapter;
    final FeedItem feedItem;
    final int position;

    ToggleOptionsClickListener(FeedAdapter adapter, FeedItem feedItem, int position) {
        this.adapter = adapter;
        this.feedItem = feedItem;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new FlashOpenedEvent(feedItem, position, !feedItem.opened));
    }
}
