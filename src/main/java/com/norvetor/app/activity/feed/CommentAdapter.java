/*
 * List adapter that renders FeedComment items into rows holding an author picture, a name and a
 * message. Recycled rows are reused through a CommentViewHolder kept in the row tag. Pictures load
 * through Picasso, and rows without a picture URL get the default avatar.
 */
package com.norvetor.app.activity.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentAdapter extends ArrayAdapter {

    Activity activity;
    LayoutInflater inflater;
    JobManager jobManager;

    public CommentAdapter(Activity activity, LayoutInflater inflater) {
        // Resource id 0 is passed because getView inflates rows itself.
        super(activity, 0);
        this.inflater = inflater;
        this.activity = activity;
        jobManager = NorvetorApplication.getInstance().getJobManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position at or past the item count returns null instead of a row.
        if (getCount() <= position) {
            convertView = null;
        } else {
            CommentViewHolder viewHolder;
            FeedComment item = (FeedComment) getItem(position);

            // A new row is inflated and its three views are looked up once; recycled rows reuse
            // the holder stored in their tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.listview_comment, parent, false);
                viewHolder = new CommentViewHolder();
                viewHolder.pictureView = (CircleImageView) convertView
                        .findViewById(R.id.comm_pic_author);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.comm_text_author);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.comm_message);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(item.name);
            viewHolder.messageView.setText(item.message);
            // Without a picture URL the default avatar is set explicitly and a load still pending
            // for the row is cancelled, so a recycled row does not show another author's picture.
            if (!item.picture.isEmpty()) {
                // Picasso replaces any pending request for the same view, so the picture lands in
                // the row now bound to this item.
                Picasso.with(activity)
                    .load(item.picture)
                    .into(viewHolder.pictureView);
            } else {
                Picasso.with(activity).cancelRequest(viewHolder.pictureView);
                viewHolder.pictureView.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.pic_default));
            }
        }

        return convertView;
    }
}
