/*
 * Caches a flash row's child views so getView looks them up once per inflated row; it rides as the
 * view's tag and exists only for type-0 rows.
 */
package com.norvetor.app.activity.feed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class FeedViewHolder {

    TextView messageText;
    TextView authorText;
    TextView likeCountText;
    TextView commentCountText;
    ImageView likeIcon;
    ImageView commentIcon;
    CircleImageView authorImage;
    ImageView closeIcon;
    ImageView backgroundImage;
    LinearLayout likeContainer;
    LinearLayout commentContainer;
}
