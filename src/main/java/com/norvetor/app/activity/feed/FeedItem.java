/*
 * Holds one feed row's data and writes it to and reads it back from a Parcel, so rows can be
 * passed between components and kept across state saves. The type field picks a flash, loading or
 * error row. The two marker rows are shared constants, so their fields are never meant to carry
 * flash data.
 */
package com.norvetor.app.activity.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the feed: a flash (type 0), the loading row (type 1) or the error row (type 2).
 */
public class FeedItem implements Parcelable {
    public static final Parcelable.Creator<FeedItem> CREATOR = new FeedItemCreator();

    // The marker rows are single shared instances, so the adapter finds and removes them by
    // identity.
    private static final FeedItem REFRESH_ITEM = markerItem(1);
    /**
     * Both markers are created once, when the class loads, and keep the empty-string defaults;
     * only type sets them apart from a blank item.
     */
    private static final FeedItem ERROR_ITEM = markerItem(2);

    public int type;
    public String id = "";
    public String message = "";
    public String picture = "";
    public String author = "";
    public String authorPicture = "";
    public int likeCount;
    public int commentCount;
    public boolean liked;
    public boolean opened;
    public boolean messageHidden;

    public FeedItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field, so a string would be read where an int was written.
     */
    FeedItem(Parcel in) {
        type = in.readInt();
        id = in.readString();
        message = in.readString();
        picture = in.readString();
        author = in.readString();
        authorPicture = in.readString();
        likeCount = in.readInt();
        commentCount = in.readInt();
        // Booleans travel as ints: 1 reads as true and any other value as false.
        liked = in.readInt() == 1;
        opened = in.readInt() == 1;
        messageHidden = in.readInt() == 1;
    }

    private static FeedItem markerItem(int type) {
        FeedItem item = new FeedItem();
        item.type = type;
        return item;
    }

    public static FeedItem refreshItem() {
        return REFRESH_ITEM;
    }

    public static FeedItem errorItem() {
        return ERROR_ITEM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this sequence in step with the Parcel constructor, field for field.
        out.writeInt(type);
        out.writeString(id);
        out.writeString(message);
        out.writeString(picture);
        out.writeString(author);
        out.writeString(authorPicture);
        out.writeInt(likeCount);
        out.writeInt(commentCount);
        out.writeInt(liked ? 1 : 0);
        out.writeInt(opened ? 1 : 0);
        out.writeInt(messageHidden ? 1 : 0);
    }
}
