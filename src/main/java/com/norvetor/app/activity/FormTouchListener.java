/*
 * Touch listener that hides the form activity's keyboard on any touch and returns false, so the
 * touched view still handles the event.
 */
package com.norvetor.app.activity;

import android.view.MotionEvent;
import android.view.View;

class FormTouchListener implements View.OnTouchListener {

    final FormActivity activity;

    FormTouchListener(FormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.hideKeyboard();
        return false;
    }
}
