/*
 * Starts a QR scan with logged set to false; ScanConfirmListener does the same with true.
 */
package com.norvetor.app.activity;

import android.view.View;

class ScanCancelListener implements View.OnClickListener {

    final ScanActivity activity;

    ScanCancelListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.logged = false;
        activity.scanQrCode();
    }
}
