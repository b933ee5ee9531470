/*
 * Negative-button handler for the logout confirmation dialog. It does nothing, so pressing it only
 * closes the dialog and the user stays logged in.
 */
package com.norvetor.app.helper;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final SessionManager sessionManager;
	
	DialogCancelListener(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
