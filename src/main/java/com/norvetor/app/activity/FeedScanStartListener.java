/*
 * Opens the scan screen from the feed. It first tints the pressed view light yellow, then swaps
 * the default transition for a fade in and fade out.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;

import com.norvetor.app.R;

class FeedScanStartListener implements View.OnClickListener {

    final FeedActivity activity;

    FeedScanStartListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_light_norvetor));
        Intent intent = new Intent(activity.getApplicationContext(), ScanActivity.class);
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity to affect that transition.
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
