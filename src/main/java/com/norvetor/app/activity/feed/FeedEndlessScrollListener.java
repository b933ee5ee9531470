/*
 * Drives paging and pull to refresh from scrolling: reaching the end appends the next page, and
 * swiping is allowed only while the list sits at its top.
 */
package com.norvetor.app.activity.feed;

import android.widget.AbsListView;

class FeedEndlessScrollListener extends EndlessScrollListener {

    final FeedListFragment fragment;

    FeedEndlessScrollListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        int nextPage = fragment.currentPage + 1;
        // Mode 3 keeps the rows already loaded; on failure the error row is always appended.
        fragment.loadPage(nextPage, 3);
    }

    @Override
    public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: a first child whose top is -40 is scrolled past, so swipe refresh turns off.
        int topRowVerticalPosition =
                (fragment.listView == null || fragment.listView.getChildCount() == 0) ?
                        0 : fragment.listView.getChildAt(0).getTop();

        // Pull to refresh only when the list is scrolled to the top
        fragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }

    @Override
    public boolean canLoadMore() {
        return !fragment.adapter.isErrorVisible() && !fragment.adapter.isRefreshVisible() && !fragment.swipeRefresh.isRefreshing();
    }
}
