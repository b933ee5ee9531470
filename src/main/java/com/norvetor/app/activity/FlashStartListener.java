/*
 * Starts the editor on FlashActivity by forwarding every click to launchEditor, whatever view was
 * clicked.
 */
package com.norvetor.app.activity;

import android.view.View;

class FlashStartListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashStartListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchEditor();
    }
}
