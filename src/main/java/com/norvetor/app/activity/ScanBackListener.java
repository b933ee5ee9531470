/*
 * Tints the pressed view light yellow, then calls onBackPressed so the control behaves like the
 * system back key.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;

class ScanBackListener implements View.OnClickListener {

    final ScanActivity activity;

    ScanBackListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_light_norvetor));
        activity.onBackPressed();
    }
}
