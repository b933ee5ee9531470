/*
 * Opens the logout dialog from the scan screen's menu control, through activity.session.
 */
package com.norvetor.app.activity;

import android.view.View;

class ScanMenuClickListener implements View.OnClickListener {

    final ScanActivity activity;

    ScanMenuClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.session.showLogoutDialog(activity);
    }
}
