/*
 * Receives outcomes from the totem HTTP handlers: integer error and message codes, or a loaded
 * Totem object.
 */
package com.norvetor.app.helper;

public interface TotemCallback {
	void showError(int error_code);
	void showMessage(int message_code);
	void onTotemLoaded(TotemHelper.Totem totem, boolean toFront);
}
