package com.norvetor.app.activity.feed;

import android.view.MotionEvent;
import android.view.View;

//listener("capturing events", event sent to the object or its child before it is propagated to the target) custom listview (scrolll)
// will prevent the user from swipe to refresh or scroll list when controls are shown
class FeedTouchListener implements View.OnTouchListener {

    final FeedListFragment fragment;

    FeedTouchListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true consumes the touch, so the list neither scrolls nor triggers pull-to-refresh
     * while scrollDisabled is set.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // if we consume the event, the list doesn't scroll
        return fragment.scrollDisabled;
    }
}
