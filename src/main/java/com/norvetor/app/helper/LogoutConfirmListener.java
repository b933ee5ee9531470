/*
 * Positive-button handler for the logout confirmation dialog built by
 * SessionManager.showLogoutDialog. Pressing it runs SessionManager.logout on the activity that
 * showed the dialog.
 */
package com.norvetor.app.helper;

import android.app.Activity;
import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final SessionManager sessionManager;
	final Activity activity;
	
	LogoutConfirmListener(SessionManager sessionManager, Activity activity) {
		this.sessionManager = sessionManager;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        sessionManager.logout(activity);
    }
}
