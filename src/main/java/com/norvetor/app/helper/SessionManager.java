/*
 * Stores and reads login state in a private preferences file, and performs logout. isLoggedIn
 * needs a session cookie plus either a saved email or a Facebook id. logout wipes the whole file,
 * closes any Facebook session and restarts at StartActivity with the back stack cleared.
 * showLogoutDialog asks for confirmation first, wiring its buttons to LogoutConfirmListener and
 * DialogCancelListener.
 */
package com.norvetor.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;

import com.facebook.Session;
import com.norvetor.app.R;
import com.norvetor.app.activity.StartActivity;

public class SessionManager {
	
	SharedPreferences prefs = null;
	
	public SessionManager(Context context) {
		this.prefs = context.getSharedPreferences("pref_file_infos_login", context.MODE_PRIVATE);
	}

	public String getPref(String pref, String defaultValue) {
		return this.prefs.getString(pref, defaultValue);
	}
	
	public void showLogoutDialog(final Activity activity) {
		int theme = android.R.style.Theme_Holo_Light_Dialog;

        // define confirmation dialog
        final AlertDialog deleteAlert = new AlertDialog.Builder(new ContextThemeWrapper(activity, theme)).create();
            deleteAlert.setTitle("");
            deleteAlert.setMessage(activity.getResources().getString(R.string.logout_confirm_title));
            // Cancelling by Back or by touching outside the dialog closes it without calling
            // either button listener.
            deleteAlert.setCancelable(true);
            deleteAlert.setCanceledOnTouchOutside(true);
            deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.logout_confirm_yes), new LogoutConfirmListener(this, activity));
            deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.logout_confirm_cancel), new DialogCancelListener(this));

        // and show it
        deleteAlert.show();		
	}

	public boolean isLoggedIn() {
		// For example, a saved email with an empty cookie_id gives false.
		return ((!prefs.getString("email", "").isEmpty()) || (!prefs.getString("id", "").isEmpty())) && (!prefs.getString("cookie_id", "").isEmpty());
	}

	public boolean hasPref(String key) {
		return this.prefs.contains(key);
	}

	/**
	 * A stored Facebook id always wins and becomes a normal-size Graph picture URL, so the large
	 * URL that saveFacebookId stores is never returned while the id exists. Without an id, the
	 * saved picture value is returned, or an empty string.
	 */
	public String getProfilePictureUrl() {
		String id = prefs.getString("id", "");
		String url = prefs.getString("picture", "");

		if (!id.isEmpty()) {
			url = "https://graph.facebook.com/" + id + "/picture?type=normal";
		} else if (url.isEmpty()) {
			url = "";
		}
		return url;
	}
	
	/**
	 * Logs out the current user
	 * Redirects to start activity
	 */
	public void logout(Activity activity) {
		// remove everything from the prefs
		SharedPreferences.Editor editor = this.prefs.edit();
		// Clears every key in this file, including email, id and cookie_id, so isLoggedIn returns
		// false from here on.
		editor.clear();
		editor.commit();
		
		// close the current Facebook session
		Session session = Session.getActiveSession();
		if (session == null) {
			// With no session in memory, one is reopened from the cached token so that its token
			// can still be cleared; this call may give null, which the next check handles.
			session = Session.openActiveSessionFromCache(activity);
		}
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		
		Intent startActivityIntent = new Intent(activity, StartActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to the
		// logged-out user's screens.
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(startActivityIntent);
		activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	public void saveFacebookId(String id) {
		String url = "https://graph.facebook.com/" + id + "/picture?type=large";

		// Store user's info if they haven't been already
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", id).putString("picture",  url).commit();
        }
	}

	public void saveEmail(String email) {
		// always replace a previously stored email
		prefs.edit().putString("email", email).commit();
	}
}
