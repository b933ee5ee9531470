/*
 * Opens the totem tapped in the scan screen's list with logged set to true, after recording a
 * "start flash from totem list" event.
 */
package com.norvetor.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.helper.TotemHelper.Totem;

class TotemItemClickListener implements AdapterView.OnItemClickListener {

    final ScanActivity activity;

    TotemItemClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Totem totem = (Totem) activity.totemAdapter.getItem(position);

        // logged is set before openTotem, so the opened flow sees it as true, just as
        // ScanConfirmListener sets it before scanning.
        activity.logged = true;
        AnalyticsEventJob.logEvent("start flash from totem list", "created scan");
        activity.openTotem(totem);
    }
}
