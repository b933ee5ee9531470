/*
 * Binds ScanActivity to the location service. On connect, the binder is cast to TotemServiceBinder
 * and its service is stored in locationService; on disconnect, that field is cleared so readers
 * see null again.
 */
package com.norvetor.app.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norvetor.app.service.TotemServiceBinder;

class ScanServiceConnection implements ServiceConnection {

    final ScanActivity activity;

    ScanServiceConnection(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires that the bound service returns a TotemServiceBinder.
        activity.locationService = ((TotemServiceBinder) iBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.locationService = null;
    }
}
