/*
 * Each factory returns a new TranslateAnimation, so one can run on each view; an out and an in
 * animation of the same direction cover the same width at the same pace.
 */
package com.renterio.telnames.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for flipping between pages, each a move of one parent width.
 */
public class PagerHelper {

    private static final long DURATION = 300;

    public static Animation inFromRightAnimation() {
        return slide(1.0f, 0.0f);
    }

    public static Animation outToLeftAnimation() {
        return slide(0.0f, -1.0f);
    }

    public static Animation inFromLeftAnimation() {
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    private static Animation slide(float fromX, float toX) {
        // Values are fractions of the parent's width, so 1.0 starts or ends one full width to the
        // right; Y stays 0.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        // The slide starts slowly and speeds up over the 300 ms.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
