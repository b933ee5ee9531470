package com.norvetor.app.activity.feed;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.helper.CommentCache;
import com.norvetor.app.helper.LikeCache;
import com.norvetor.app.ui.KeyboardUtils;

import de.hdodenhof.circleimageview.CircleImageView;

// Define how feed elements are displayed (xml bind)
public class FeedAdapter extends ArrayAdapter {

    LayoutInflater inflater; //xml file inflater
    Activity activity;
    JobManager jobManager;
    LikeCache likesHelper;
    CommentCache commentsHelper;

    private boolean refreshVisible;
    private boolean errorVisible;

    /**
     * The adapter starts empty; rows arrive through add() from the response handler.
     */
    public FeedAdapter(Activity activity, LayoutInflater inflater) {
        super(activity, 0);
        this.inflater = inflater;
        this.activity = activity;
        this.jobManager = NorvetorApplication.getInstance().getJobManager();
        this.likesHelper = new LikeCache(activity);
        this.commentsHelper = new CommentCache(activity);
    }

    // Always set the dark style as "default" one, the light style is applied once the background image is loaded
    private void applyDarkStyle(FeedViewHolder holder, boolean clicked) {
        // Clears the previous background so a recycled row never shows another flash's picture
        // before its own loads.
        holder.backgroundImage.setImageDrawable(null);
        holder.backgroundImage.setBackgroundColor(Color.WHITE);
        holder.messageText.setTextColor(Color.BLACK);
        holder.authorText.setTextColor(Color.BLACK);
        holder.likeCountText.setTextColor(Color.BLACK);
        holder.commentCountText.setTextColor(Color.BLACK);
        if (clicked) {
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.like_red));
        } else {
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.like_black));
        }
        holder.commentIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_comment_black));
        holder.closeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_close_black));
    }

    /**
     * Only called once a background picture has loaded, so white text sits on the image rather
     * than on the white background.
     */
    final void applyLightStyle(FeedViewHolder holder, boolean clicked) {
        holder.messageText.setTextColor(Color.WHITE);
        holder.authorText.setTextColor(Color.WHITE);
        holder.likeCountText.setTextColor(Color.WHITE);
        holder.commentCountText.setTextColor(Color.WHITE);
        if (clicked) {
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.like_red));
        } else {
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.like_white));
        }
        holder.commentIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_comment));
        holder.closeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_close_white));
    }

    public void setRefreshVisible(boolean refreshVisible) {
        // Adds the marker row only if it is not already there, so repeated calls never stack
        // duplicates; any false call removes it.
        if (refreshVisible && getPosition(FeedItem.refreshItem()) == -1) {
            add(FeedItem.refreshItem());
        } else if (!refreshVisible) {
            remove(FeedItem.refreshItem());
        }

        this.refreshVisible = refreshVisible;
    }

    /**
     * Retourne true si l'item de rafraichissement est affiché.
     */
    public boolean isRefreshVisible() {
        return refreshVisible;
    }

    public void setErrorVisible(boolean errorVisible) {
        // Same guard as the refresh row: at most one error row, removed on any false call.
        if (errorVisible && getPosition(FeedItem.errorItem()) == -1) {
            add(FeedItem.errorItem());
        } else if (!errorVisible) {
            remove(FeedItem.errorItem());
        }

        this.errorVisible = errorVisible;
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }

    /**
     * The value must stay in 0..2 because getViewTypeCount() returns 3; a larger type breaks view
     * recycling.
     */
    @Override
    public int getItemViewType(int position) {
        // On utilise la prop type du post comme viewType
        return ((FeedItem) getItem(position)).type;
    }

    @Override
    public int getViewTypeCount() {
        // On a 3 types possible (sealed)
        return 3;
    }

    /**
     * Rows of type 1 and 2 have no holder; only type 0 rows read or write one, so wrapper stays
     * null for them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FeedItem feedItem = (FeedItem) getItem(position); //récupération de la ligne a éditer
        FeedViewHolder wrapper = null; //ViewHolder

        if (convertView == null) { //nouvelle vue
            if (feedItem.type == 0) { //Une entrée (pas un "item" de rafraichissement ou de l'erreur)
                //Chargement du fichier xml + création objet "View" = LayoutInflate(inflate)
                convertView = inflater.inflate(R.layout.listview_feed_flash, parent, false);
                //Initialisation ViewHolder
                wrapper = new FeedViewHolder();
                //récupération des éléments à mettre à jour
                wrapper.messageText = (TextView) convertView.findViewById(R.id.item_text_message);
                wrapper.authorText = (TextView) convertView.findViewById(R.id.item_text_author);
                wrapper.likeCountText = (TextView) convertView.findViewById(R.id.item_text_like);
                wrapper.commentCountText = (TextView) convertView.findViewById(R.id.item_text_comment);
                wrapper.likeIcon = (ImageView) convertView.findViewById(R.id.item_pic_like);
                wrapper.commentIcon = (ImageView) convertView.findViewById(R.id.item_pic_comment);
                wrapper.authorImage = (CircleImageView) convertView.findViewById(R.id.item_pic_author);
                wrapper.closeIcon = (ImageView) convertView.findViewById(R.id.item_pic_close);
                wrapper.backgroundImage = ((ImageView) convertView.findViewById(R.id.item_pic_background));
                wrapper.likeContainer = ((LinearLayout) convertView.findViewById(R.id.container_nb_like));
                wrapper.commentContainer = ((LinearLayout) convertView.findViewById(R.id.container_nb_comments));
                convertView.setTag(wrapper); //affectation du ViewHolder à la vue
            } else if (feedItem.type == 1) { //chargement page
                convertView = inflater.inflate(R.layout.listview_feed_refresh, parent, false);
            } else if (feedItem.type == 2) { // Les posts sont vides et le téléphone n'a pas internet => on affiche un message d'erreur
                convertView = inflater.inflate(R.layout.listview_feed_error, parent, false);
            }
        } else { //vue existe
            // A recycled view always matches this position's type because view types are declared,
            // so the tag holds a FeedViewHolder.
            if (feedItem.type == 0) { //Une entrée (pas un "item" de rafraichissement ou de l'erreur)
                wrapper = (FeedViewHolder) convertView.getTag(); //récupération du ViewHolder
            }
        }

        // Pre-initialise l'item le temps que l'image s'affiche
        if (feedItem.type == 0) { //si on a une "entrée"

            // Set pour carrer l'image
            RelativeLayout root = (RelativeLayout) convertView.findViewById(R.id.item_root);
            // Row height equals screen width so the picture area is square, e.g. 1080 px wide
            // gives a 1080 px high row.
            root.getLayoutParams().height = KeyboardUtils.getScreenWidth(activity);
            // The message is hidden only when there is a picture to show; text-only flashes always
            // show their message.
            if ((!(feedItem.picture.isEmpty())) && (feedItem.messageHidden == true)) {
                wrapper.messageText.setText("");
            } else {
                wrapper.messageText.setText(feedItem.message);
            }

            wrapper.authorText.setText(feedItem.author);
            // The like cache may hold a newer like state and count than the server data, so
            // display and listeners use the updated copy.
            FeedItem updatedFeedItem = likesHelper.applyLikes(feedItem);
            wrapper.likeCountText.setText(String.valueOf(updatedFeedItem.likeCount));
            int comment_count = commentsHelper.countComments(feedItem);
            wrapper.commentCountText.setText(String.valueOf(comment_count));

            if (!(feedItem.authorPicture.isEmpty())) {
                Picasso.with(activity).load(feedItem.authorPicture).into(wrapper.authorImage);
            } else {
                Picasso.with(activity).cancelRequest(wrapper.authorImage);
                wrapper.authorImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.pic_default));
            }


            // Listeners are reattached on every bind because a recycled view still holds listeners
            // for its old position.
            wrapper.likeContainer.setOnClickListener(new LikesClickListener(this, position, updatedFeedItem));
            wrapper.commentContainer.setOnClickListener(new ToggleOptionsClickListener(this, feedItem, position));
            if (feedItem.opened == true) {
                wrapper.closeIcon.setVisibility(View.VISIBLE);
                wrapper.closeIcon.setOnClickListener(new CloseClickListener(this, feedItem, position));
            } else {
                wrapper.closeIcon.setVisibility(View.GONE);
            }

            // Dark style is applied first on every bind; the light style replaces it only when the
            // picture load succeeds. A load still pending for the row's previous flash is cancelled.
            applyDarkStyle(wrapper, updatedFeedItem.liked);

            if (!(feedItem.picture.isEmpty())) {
                Picasso.with(activity).load(feedItem.picture)
                        .into(wrapper.backgroundImage, new ImageLoadCallback(this, position, wrapper, updatedFeedItem));
            } else {
                Picasso.with(activity).cancelRequest(wrapper.backgroundImage);
            }
        }

        return convertView;
    }
}
