/*
 * Hosts the feed fragment and a comments panel, and switches between a browsing state and an
 * opened-flash state driven by FlashOpenedEvent messages on the EventBus. Opening a flash slides
 * the header up and fades it out while the comments panel, sized to the usable screen height,
 * rises from the bottom; closing runs the reverse. openedItem and openedPosition record the
 * current state, survive recreation through the saved bundle, and closeFlash re-posts them on
 * every resume. The bus registration lasts from onCreate to onDestroy.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetor.app.R;
import com.norvetor.app.activity.feed.CommentsFragment;
import com.norvetor.app.activity.feed.FeedItem;
import com.norvetor.app.activity.feed.FlashOpenedEvent;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.ui.KeyboardUtils;

import de.greenrobot.event.EventBus;

public class FeedActivity extends FragmentActivity {

    ImageView flashButton;
    ImageView logoutButton;

    RelativeLayout headerContainer;
    ViewGroup commentsContainer;

    Fragment feedFragment;

    SessionManager userHelper;

    int headerHeight;
    int commentsHeight;

    FeedItem openedItem;
    int openedPosition;

    /**
     * Sets one frame of the header animation for interpolatedTime in 0..1. With closing true,
     * alpha falls from 1 to 0 and the top margin goes from 0 to -headerHeight, pushing the header
     * off the top; otherwise the reverse. Example: headerHeight 200, t 0.25 and closing give alpha
     * 0.75 and margin -50.
     */
    final void animateHeader(float interpolatedTime, boolean closing) {
        float headerAlpha;
        int headerMargin;
        if (closing) {
            headerAlpha = 1.0f - interpolatedTime;
            headerMargin = ((int) (headerHeight * interpolatedTime)) * -1;
        } else {
            headerAlpha = interpolatedTime;
            headerMargin = ((int) (headerHeight * (1.0f - interpolatedTime))) * -1;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams();
        lp.topMargin = headerMargin;
        headerContainer.setAlpha(headerAlpha);
        headerContainer.requestLayout();
    }

    /**
     * Same scheme on the panel's bottom margin: opening at t 0 gives margin -commentsHeight and
     * alpha 0, and at t 1 margin 0 and alpha 1, so the panel rises from below the screen.
     */
    final void animateComments(float interpolatedTime, boolean opening) {
        float commentsAlpha;
        int commentsMargin;
        if (opening) {
            commentsMargin = ((int) (commentsHeight * (1.0f - interpolatedTime))) * -1;
            commentsAlpha = interpolatedTime;
        } else {
            commentsMargin = ((int) (commentsHeight * interpolatedTime)) * -1;
            commentsAlpha = 1.0f - interpolatedTime;
        }
        ViewGroup.MarginLayoutParams commentsLp = (ViewGroup.MarginLayoutParams) commentsContainer.getLayoutParams();
        commentsLp.bottomMargin = commentsMargin;
        commentsContainer.setAlpha(commentsAlpha);
        commentsContainer.requestLayout();
    }

    private void showComments(FeedItem item) {
        // Skipped while finishing; commitAllowingStateLoss lets the replace go through even after
        // state has been saved, though such a change is not kept on recreation.
        if (!isFinishing()) {
            Bundle args = new Bundle();
            Fragment newFragment = new CommentsFragment();
            args.putParcelable("ITEM", item);
            newFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_comments_list, newFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void openFlash(FeedItem item, int position, boolean animate, boolean slide) {

        openedItem = item;
        openedPosition = position;

        // The header height is read lazily, once the header has been laid out; while it is still 0
        // the margin stays 0 and only the alpha changes.
        if (headerHeight == 0 && headerContainer.getHeight() != 0) {
            headerHeight = headerContainer.getHeight();
        }

        // Computed once as screen height minus status and navigation bars, e.g. 1920 - 75 - 144 =
        // 1701 pixels.
        if (commentsHeight == 0) {
            commentsHeight = KeyboardUtils.getScreenHeight(this) -
                KeyboardUtils.getStatusBarHeight(this) -
                KeyboardUtils.getNavigationBarHeight(this);
        }

        commentsContainer.getLayoutParams().height = commentsHeight;
        commentsContainer.setVisibility(View.VISIBLE);

        // Without animation the final frame (t = 1) is applied at once. slide serves as both
        // flags, so true hides the header and shows the comments, and false does the reverse.
        if (animate) {
            animateHeaderIn(slide);
            animateCommentsIn(slide);
        } else {
            animateHeader(1.0f, slide);
            animateComments(1.0f, slide);
        }
    }

    private void animateHeaderIn(boolean slide) {
        Animation a = new FeedPanelSlideAnimation(this, slide);
        a.setDuration(500);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setAnimationListener(new FeedHeaderLayerListener(this));
        // A hardware layer makes the per-frame alpha changes cheaper to draw;
        // FeedHeaderLayerListener receives the animation callbacks.
        headerContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        headerContainer.startAnimation(a);
    }

    private void ensureLoggedIn() {
        // Launches StartActivity when no session exists; this activity is not finished and carries
        // on.
        if (!userHelper.isLoggedIn()) {
            Intent startIntent = new Intent(getApplicationContext(), StartActivity.class);
            startActivity(startIntent);
        }
    }

    private void animateCommentsIn(boolean slide) {
        Animation a = new FeedPanelAlphaAnimation(this, slide);
        a.setDuration(500);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setAnimationListener(new FeedCommentsLayerListener(this));
        commentsContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        commentsContainer.startAnimation(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userHelper = new SessionManager(this);
        // Runs before setContentView, so the login screen is launched before the feed is built.
        ensureLoggedIn();

        setContentView(R.layout.activity_feed);

        flashButton = (ImageView) findViewById(R.id.btn_flash);
        logoutButton = (ImageView) findViewById(R.id.btn_logout);

        headerContainer = (RelativeLayout) findViewById(R.id.container_header);
        commentsContainer = (ViewGroup) findViewById(R.id.fragment_comments_list);

        feedFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_feed);

        setLogoutListener();
        setFlashListener();

        EventBus.getDefault().register(this);

        // Restores the open flash written by onSaveInstanceState; onResume then calls closeFlash,
        // which re-posts it.
        if (savedInstanceState != null) {
            openedItem = savedInstanceState.getParcelable("FLASH_OPENED");
            openedPosition = savedInstanceState.getInt("FLASH_POSITION_OPENED");
        }
    }

    private void setLogoutListener() {
        logoutButton.setOnClickListener(new FeedScanClickListener(this));
    }

    private void setFlashListener() {
        flashButton.setOnClickListener(new FeedScanStartListener(this));
    }

    /**
     * Resets the buttons and hides the comments panel. With a remembered item it also hides the
     * header and re-posts a FlashOpenedEvent for that item and position, which this activity
     * receives as well.
     */
    public void closeFlash() {
        ensureLoggedIn();

        flashButton.setBackgroundColor(Color.TRANSPARENT);
        logoutButton.setBackgroundColor(Color.TRANSPARENT);

        commentsContainer.setVisibility(View.GONE);

        if (openedItem != null) {
            animateHeader(1.0f, true);
            EventBus.getDefault().post(new FlashOpenedEvent(openedItem, openedPosition, true, false));
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. An opening event
     * replaces the comments fragment only when animated. A closing event clears openedItem by
     * passing null and hides the keyboard.
     */
    public void onEventMainThread(FlashOpenedEvent event) {
        if (event.opened) {
            if (event.animate) {
                showComments(event.item);
            }
            openFlash(event.item, event.position, event.animate, true);
        } else {
            openFlash(null, 0, event.animate, false);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeFlash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // With a flash open, back posts a FlashOpenedEvent for it instead of leaving; only the
        // browsing state finishes with the fade transition.
        if (openedItem != null) {
            EventBus.getDefault().post(new FlashOpenedEvent(openedItem, openedPosition, false));
        } else {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys match those read in onCreate; a null openedItem is stored as null, so nothing
        // is reopened after recreation.
        savedInstanceState.putParcelable("FLASH_OPENED", openedItem);
        savedInstanceState.putInt("FLASH_POSITION_OPENED", openedPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

}
