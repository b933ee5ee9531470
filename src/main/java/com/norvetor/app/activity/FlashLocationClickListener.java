/*
 * Submits the flash only when the bound location service already has a location. Otherwise the
 * user gets a long toast, and the miss is logged with the totem id.
 */
package com.norvetor.app.activity;

import android.view.View;
import android.widget.Toast;

import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;

class FlashLocationClickListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashLocationClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // locationService is set and cleared by FlashServiceConnection as the service binds and
        // unbinds.
        if (activity.locationService.getLocation() != null) {
            activity.submitFlash();
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.still_no_loc_click, Toast.LENGTH_LONG).show();
            AnalyticsEventJob.logEvent("still no location on click" + activity.totem.id, "location error");
        }
    }
}
