package com.galtenix.sdk.ui.floatball.ball;

import android.graphics.drawable.Drawable;

/**
 * The float ball's size in px, its image and where it sits on the screen.
 */
public class FloatBallConfig {

    public final int mSize;
    public final Drawable mIcon;
    public final Gravity mGravity;

    public FloatBallConfig(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    public enum Gravity {
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

        /**
         * The same place as android.view.Gravity bits.
         */
        public final int mValue;

        Gravity(int value) {
            mValue = value;
        }
    }
}
