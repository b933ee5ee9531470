/*
 * Queues a LikeFlashJob on the adapter's job manager when the like counter is tapped.
 */
package com.norvetor.app.activity.feed;

import android.view.View;

import com.norvetor.app.event.LikeFlashJob;

// Click on the like counter, queues a like job
class LikesClickListener implements View.OnClickListener {

    final FeedAdapter adapter;
    final int position;
    final FeedItem feedItem;

    LikesClickListener(FeedAdapter adapter, int position, FeedItem feedItem) {
        this.adapter = adapter;
        this.position = position;
        this.feedItem = feedItem;
    }

    @Override
    public void onClick(View v) {
        FeedItem currentFeedItem = (FeedItem) adapter.getItem(position);
        // The id comes from the item now at this position, while the liked flag comes from the
        // item with cached likes applied at bind time.
        this.adapter.jobManager.addJob(new LikeFlashJob(currentFeedItem.id, feedItem.liked));
    }
}
