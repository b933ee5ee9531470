package com.norvetor.app.activity;

import android.view.View;

/**
 * The feed's logout button: asks the user to confirm logging out.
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
