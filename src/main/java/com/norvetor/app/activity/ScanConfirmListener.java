/*
 * Sets logged to true before scanQrCode runs; ScanCancelListener differs only in setting it to
 * false.
 */
package com.norvetor.app.activity;

import android.view.View;

class ScanConfirmListener implements View.OnClickListener {

    final ScanActivity activity;

    ScanConfirmListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.logged = true;
        activity.scanQrCode();
    }
}
