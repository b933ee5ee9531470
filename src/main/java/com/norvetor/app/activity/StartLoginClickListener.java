/*
 * Opens LoginActivity only when NetworkHelper reports a network. Offline, the user gets a long
 * no-internet toast and stays on the start screen.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.norvetor.app.R;
import com.norvetor.app.helper.NetworkHelper;

class StartLoginClickListener implements View.OnClickListener {

    final StartActivity activity;

    StartLoginClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The network is checked on each click, so coming back online is picked up on the next
        // tap.
        boolean online = NetworkHelper.isNetworkAvailable(activity.getApplicationContext());
        if (online) {
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.errorNoInternet, Toast.LENGTH_LONG).show();
        }
    }
}
