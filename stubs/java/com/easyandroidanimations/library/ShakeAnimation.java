// Stand-in for Easy Android Animations' ShakeAnimation, for tests and local runs: shakes a view
// sideways with a TranslateAnimation over the distance, a CycleInterpolator repeating count
// times, lasting duration ms.
package com.easyandroidanimations.library;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ShakeAnimation {

    private final View view;
    private float distance = 10f;
    private int count = 1;
    private long duration = 500L;

    public ShakeAnimation(View view) {
        this.view = view;
    }

    /** Distance of the shake, in pixels. */
    public ShakeAnimation setShakeDistance(float distance) {
        this.distance = distance;
        return this;
    }

    /** Number of shake cycles. */
    public ShakeAnimation setNumOfShakes(int count) {
        this.count = count;
        return this;
    }

    /** Duration of the whole shake, in milliseconds. */
    public ShakeAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Starts the shake on the view. */
    public void animate() {
        TranslateAnimation animation = new TranslateAnimation(0f, distance, 0f, 0f);
        animation.setInterpolator(new CycleInterpolator(count));
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
