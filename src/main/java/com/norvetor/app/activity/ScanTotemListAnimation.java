/*
 * Grows or shrinks the scan screen's totem list by setting its height on each frame from the
 * adapter's item count.
 */
package com.norvetor.app.activity;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ScanTotemListAnimation extends Animation {

    final ScanActivity activity;
    final boolean reverse;

    ScanTotemListAnimation(ScanActivity activity, boolean reverse) {
        this.activity = activity;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each row is given 60, so 3 totems target 180; at time 0.5 the height is (180 + 5) * 0.5
        // = 92, or 180 - 92 = 88 in reverse.
        final int targetHeight = activity.totemAdapter.getCount() * 60;
        int newHeight = (int) ((targetHeight + 5) * interpolatedTime);
        if (reverse) {
            activity.setListHeight(targetHeight - newHeight);
        } else {
            activity.setListHeight(newHeight);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
