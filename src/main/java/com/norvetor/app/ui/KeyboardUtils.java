/*
 * Hides the soft keyboard through the input method manager using a view's window token, and wires
 * fields and containers to hide it on focus loss or on a tap. It also reads the screen size and
 * the system bar heights from resources, in pixels.
 */
package com.norvetor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and screen size helpers.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the manager.
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        hideKeyboard(view);
    }

    static void hideKeyboard(View view) {
        InputMethodManager inputMgr = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown, not only when it was opened
        // implicitly.
        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The keyboard goes away when the field loses focus.
     */
    public static void configureField(EditText field) {
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
    }

    /**
     * A touch on the container, outside its fields, hides the keyboard.
     */
    public static void setupContainer(final Activity activity, int containerId) {
        // The listener sits on the container view itself, so it fires for taps on the container
        // and not for taps that a field consumes.
        activity.findViewById(containerId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(activity);
            }
        });
    }

    public static int getScreenWidth(Context context) {
        // Read from the current display metrics in pixels, so the width and height swap when the
        // device is rotated.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    static int getSystemDimension(Context context, String name) {
        // The bar heights are looked up by name among the platform's dimen resources.
        // getIdentifier returns 0 when a device lacks that resource, and the height is then
        // reported as 0 rather than failing.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
