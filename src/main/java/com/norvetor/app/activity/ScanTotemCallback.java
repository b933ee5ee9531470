/*
 * Feeds totem loading progress into the scan screen's progress dialog. Messages update its text, a
 * loaded totem closes it and opens the totem, and an error closes it with a toast.
 */
package com.norvetor.app.activity;

import android.widget.Toast;

import com.norvetor.app.R;
import com.norvetor.app.helper.TotemCallback;
import com.norvetor.app.helper.TotemHelper.Totem;

class ScanTotemCallback implements TotemCallback {

    final ScanActivity activity;

    ScanTotemCallback(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showMessage(int resourceId) {
        if (activity.progressDialog != null) {
            activity.progressDialog.setMessage(activity.getString(resourceId));
        }
    }

    @Override
    public void onTotemLoaded(Totem totem, boolean cached) {
        // The cached flag is ignored, so cached and freshly loaded totems open the same way.
        activity.progressDialog.dismiss();
        activity.openTotem(totem);
    }

    @Override
    public void showError(int errorCode) {
        activity.progressDialog.dismiss();
        // Code 2 shows the internal-error text; every other code, including unknown ones, shows
        // the no-internet text.
        if (errorCode == 2) {
            Toast.makeText(activity, R.string.errorInternalError, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.errorNoInternet, Toast.LENGTH_LONG).show();
        }
    }
}
