/*
 * Holds a comment row's picture, name and message views, stored in the row's tag.
 */
package com.norvetor.app.activity.feed;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class CommentViewHolder {

    CircleImageView pictureView;
    TextView nameView;
    TextView messageView;

}
