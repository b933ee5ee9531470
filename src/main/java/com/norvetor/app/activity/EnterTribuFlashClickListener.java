/*
 * Opens FlashActivity from the tribe screen, handing over the activity's current totem and logged
 * flag as extras.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;

class EnterTribuFlashClickListener implements View.OnClickListener {

    final EnterTribuActivity activity;

    EnterTribuFlashClickListener(EnterTribuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, FlashActivity.class);
        // Both values are read at click time, so any later change to totem or logged on the
        // activity is picked up.
        intent.putExtra("totem", activity.totem);
        intent.putExtra("logged", activity.logged);
        activity.startActivity(intent);
    }
}
