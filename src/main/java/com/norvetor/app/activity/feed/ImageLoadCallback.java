/*
 * Picasso callback for a row's background picture: on success it swaps the default dark style for
 * the light one, using the liked state captured at bind time; failure keeps the dark style.
 */
package com.norvetor.app.activity.feed;

import com.squareup.picasso.Callback;

class ImageLoadCallback implements Callback {
    final FeedAdapter adapter;
    final int position;
    final FeedViewHolder holder;
    final FeedItem feedItem;

    ImageLoadCallback(FeedAdapter adapter, int position, FeedViewHolder holder, FeedItem feedItem) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.feedItem = feedItem;
    }

    @Override
    public void onSuccess() {
        FeedItem updatedFeedItem = (FeedItem) this.adapter.getItem(position);
        this.adapter.applyLightStyle(this.holder, feedItem.liked);
    }

    @Override
    public void onError() {
    }
}
