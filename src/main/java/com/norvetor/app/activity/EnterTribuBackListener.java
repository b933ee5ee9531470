/*
 * Makes the on-screen back control act exactly like the system back key by forwarding every click
 * to onBackPressed.
 */
package com.norvetor.app.activity;

import android.view.View;

class EnterTribuBackListener implements View.OnClickListener {

    final EnterTribuActivity activity;

    EnterTribuBackListener(EnterTribuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
