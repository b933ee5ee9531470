/*
 * Parcelable creator for FeedItem: rebuilding delegates to the FeedItem(Parcel) constructor, and
 * newArray returns an array of nulls.
 */
package com.norvetor.app.activity.feed;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedItemCreator implements Parcelable.Creator<FeedItem> {
    @Override
    public FeedItem createFromParcel(final Parcel in) {
        return new FeedItem(in);
    }

    @Override
    public FeedItem[] newArray(final int size) {
        return new FeedItem[size];
    }
}
