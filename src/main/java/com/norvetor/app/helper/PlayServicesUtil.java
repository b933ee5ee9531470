/*
 * Checks whether Google Play services can be used and returns true only on success. On a failure
 * the user can resolve, it first shows the library's error dialog over the given activity.
 */
package com.norvetor.app.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtil {
	
    public static boolean checkPlayServices(Context context, Activity parentActivity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	GooglePlayServicesUtil.getErrorDialog(resultCode, parentActivity, 9000).show();
            }
            // Unrecoverable errors also return false but show no dialog, so the caller has to
            // handle that case itself.
            return false;
        }
        return true;
    }

}
