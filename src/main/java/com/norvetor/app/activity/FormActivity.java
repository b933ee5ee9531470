/*
 * Base activity for form screens. Its onCreate applies a font to a layout, gives its views touch
 * listeners and loads a picture URL taken from the launching intent into the totemPic image view.
 * Its onCreate calls findViewById without setting a layout, so a subclass must call setContentView
 * before super.onCreate. pictureUrl is stored so loadTotemPicture can load it again after a
 * subclass swaps layouts. hideKeyboard is a helper that subclasses call before submitting.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvetor.app.R;
import com.norvetor.app.ui.FontLoader;

import java.util.HashSet;
import java.util.Set;

public class FormActivity extends Activity {
    private String pictureUrl;
    Set<View> errorViews = new HashSet<View>();

    /**
     * Looks the image view up in the current layout on each call, so it also works after
     * setContentView has replaced the layout. It does nothing when either the URL or the view is
     * missing.
     */
    protected void loadTotemPicture() {
        ImageView totemPic = (ImageView) findViewById(R.id.totemPic);

        if (pictureUrl != null && totemPic != null)
            Picasso.with(getApplicationContext()).load(pictureUrl).into(totemPic);
    }

    // applique police sur un viewgroup, as well as all children
    protected void applyTypeface(ViewGroup layout, Typeface lobsterFont) {
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                final View child = layout.getChildAt(i);
                // EditText extends TextView, so this test has to come first; without it, input
                // fields would also get the font.
                if (!(child instanceof EditText)) {
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        tv.setTypeface(lobsterFont);
                    } else if (child instanceof Button) {
                        Button btn = (Button) child;
                        btn.setTypeface(lobsterFont);
                    } else if (child instanceof ViewGroup) {
                        // Recurses into nested groups, so text at any depth under the layout gets
                        // the font.
                        applyTypeface((ViewGroup) child, lobsterFont);
                    }
                }

                // Every child gets its own new listener, including EditTexts and nested groups.
                // Together with the recursion, every view under the layout ends up with one.
                if (child != null) {
                    FormTouchListener listener = new FormTouchListener(this);
                    child.setOnTouchListener(listener);
                }
            }
        }
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputMgr =
            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // If no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught below and only printed.
            if(inputMgr.isActive()) {
                inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface lobsterFont = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);

        // findViewById here sees whatever layout the subclass has already set. If toChangeFonts is
        // absent, applyTypeface receives null and skips.
        LinearLayout layout = (LinearLayout) findViewById(R.id.toChangeFonts);
        applyTypeface(layout, lobsterFont);

        if (getIntent() != null) {
            // Kept in the field so loadTotemPicture can reload the same URL into a later layout.
            pictureUrl = getIntent().getStringExtra("picture");

            if (pictureUrl != null)
                Picasso.with(getApplicationContext()).load(pictureUrl).into((ImageView) findViewById(R.id.totemPic));
        }
    }
}
