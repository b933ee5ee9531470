/*
 * Click handler for the init screen's start button. It logs an analytics event carrying the totem
 * id and records a screen view. It then swaps body1 for body2 and scrolls to the top. Last, it
 * collects the form's error views into the activity's list and attaches a SubmitClickListener to
 * the send button.
 */
package com.norvetor.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.helper.AnalyticsHelper;

class InitClickListener implements View.OnClickListener {

    final InitActivity activity;
    final String totemId;

    InitClickListener(InitActivity activity, String totemId) {
        this.activity = activity;
        this.totemId = totemId;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEventJob.logEvent("Clic start " + totemId, "created creation");
        AnalyticsHelper.sendScreenView("init form", activity.getApplicationContext());
        View body1 = activity.findViewById(R.id.body1);
        body1.setVisibility(View.GONE);
        View body2 = activity.findViewById(R.id.body2);
        body2.setVisibility(View.VISIBLE);
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollView);
        // Scrolling back up shows body2 from its top after the swap.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        activity.errorViews.add(activity.findViewById(R.id.errorQuestionEmpty));
        activity.errorViews.add(activity.findViewById(R.id.errorConnexionServeur));
        activity.errorViews.add(activity.findViewById(R.id.errorTotemNameEmpty));
        activity.errorViews.add(activity.findViewById(R.id.errorNameEmpty));
        activity.errorViews.add(activity.findViewById(R.id.errorEmailEmpty));

        // The send button is wired only here, so submitting needs this click to have run first;
        // SubmitClickListener receives this listener, not the activity.
        activity.sendButton = (Button) activity.findViewById(R.id.send);
        activity.sendButton.setOnClickListener(new SubmitClickListener(this));
    }
}
