/*
 * Closing control of the flash screen: it turns the pressed view a translucent white (alpha 100 of
 * 255) and then behaves like back.
 */
package com.norvetor.app.activity;

import android.graphics.Color;
import android.view.View;

class FlashDismissListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashDismissListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setBackgroundColor(Color.argb(100, 255, 255, 255));
        activity.onBackPressed();
    }
}
