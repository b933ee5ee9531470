package com.norvetor.app.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a typeface from the app's assets, e.g. "fonts/LobsterTwo-Regular.ttf".
 */
public class FontLoader {
    /**
     * assetPath is relative to the assets folder; a missing file makes createFromAsset throw.
     */
    public static Typeface getTypeface(String assetPath, Context context) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }
}
