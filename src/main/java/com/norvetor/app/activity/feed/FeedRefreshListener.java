/*
 * Swipe refresh shows the loading overlay and reloads page 0 in mode 2; success clears the list
 * and the sent likes and comments.
 */
package com.norvetor.app.activity.feed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

//drag to refresh
class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final FeedListFragment fragment;

    FeedRefreshListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadingContainer.setVisibility(View.VISIBLE);
        fragment.loadPage(0, 2);
    }
}
