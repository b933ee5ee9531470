package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.event.AnalyticsEventJob;

/**
 * Hides every visited form view, then submits the totem using the holder's label.
 */
class SubmitClickListener implements View.OnClickListener {
    final InitClickListener formHolder;

    SubmitClickListener(InitClickListener clickListener) {
        this.formHolder = clickListener;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEventJob.logEvent("Clic submit " + this.formHolder.label, "created creation");

        for (View visitedView: this.formHolder.activity.errorViews) {
            visitedView.setVisibility(View.GONE);
        }

        this.formHolder.activity.submitTotem(this.formHolder.label);
    }
}
