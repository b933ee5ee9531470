package com.norvetor.app.ui;

import android.graphics.Point;
import android.view.Display;
import android.widget.RelativeLayout;

/**
 * Sizes the bars above and below the camera preview so the space between them is a square as
 * wide as the screen, split 20% above and 80% below like the captured photo's crop.
 */
public class ScreenLayout {
    public static void fitContainers(Display display, RelativeLayout top, RelativeLayout bottom) {
        Point size = new Point();
        display.getSize(size);
        // Example: 1080x1920 leaves 840 px, top 168 and bottom 672. Bottom takes the remainder, so
        // the two always add up after truncation. A landscape or square display gives 0 to both.
        int extraHeight = Math.max(0, size.y - size.x);
        top.getLayoutParams().height = (int) (extraHeight * 0.2);
        bottom.getLayoutParams().height = extraHeight - top.getLayoutParams().height;
        top.requestLayout();
        bottom.requestLayout();
    }
}
