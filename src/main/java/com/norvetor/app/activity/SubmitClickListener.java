/*
 * Click listener for the totem creation form; it reaches InitActivity through the
 * InitClickListener it is given and logs the click with the totem id first.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.event.AnalyticsEventJob;

/**
 * Hides every error view, then submits the totem using the holder's totem id.
 */
class SubmitClickListener implements View.OnClickListener {
    final InitClickListener formHolder;

    SubmitClickListener(InitClickListener clickListener) {
        this.formHolder = clickListener;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEventJob.logEvent("Clic submit " + this.formHolder.totemId, "created creation");

        // Errors from an earlier attempt are hidden before the new submit, so only the outcome of
        // this one shows.
        for (View errorView: this.formHolder.activity.errorViews) {
            errorView.setVisibility(View.GONE);
        }

        this.formHolder.activity.submitTotem(this.formHolder.totemId);
    }
}
