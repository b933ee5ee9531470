package com.norvetor.app.activity;

import android.view.View;

/**
 * Starting a scan from the feed first runs the login check.
 */
class FeedScanClickListener implements View.OnClickListener {

    final FeedActivity activity;

    FeedScanClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.userHelper.showLogoutDialog(activity);
    }
}
