/*
 * Scroll listener base class that forwards every scroll to onScrolled. It calls onLoadMore when
 * loading is allowed and the list is scrolled to its end.
 */
package com.norvetor.app.activity.feed;

import android.widget.AbsListView;

public abstract class EndlessScrollListener
        implements
        AbsListView.OnScrollListener {

    public abstract boolean canLoadMore();

    public abstract void onLoadMore();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // This is true once the last item is visible: with 20 items and 5 visible, it holds from
        // first visible 15 on. It fires on every scroll callback while true, so canLoadMore must
        // turn false during a load.
        if (canLoadMore() && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
            onLoadMore();
        }
    }

    public abstract void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing
    }
}
