/*
 * Stores the post-to-Facebook switch state on FlashActivity and calls openFacebookSession on every
 * change, whether the switch was turned on or off.
 */
package com.norvetor.app.activity;

import android.widget.CompoundButton;

class FlashCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final FlashActivity activity;

    FlashCheckedListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.postToFacebook = isChecked;
        activity.openFacebookSession();
    }
}
