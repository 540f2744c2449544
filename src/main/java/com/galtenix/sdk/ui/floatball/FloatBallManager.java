/*
 * Builds a square ImageView sized from the config and works out its position from the config's
 * gravity and the screen size. show and hide add it to and remove it from the activity's window
 * manager. Both track mShowing, so the view is never added twice or removed while absent. Clicks
 * go to the listener set later, if there is one.
 */
package com.galtenix.sdk.ui.floatball;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtenix.sdk.ui.floatball.ball.FloatBallConfig;

/**
 * Puts the float ball into the activity's window manager, placed by the config's gravity.
 */
public class FloatBallManager {

    private final WindowManager mWindowManager;
    private final ImageView mBall;
    private final WindowManager.LayoutParams mLayoutParams;
    private OnFloatBallClickListener mListener;
    private boolean mShowing = false;

    public FloatBallManager(Activity activity, FloatBallConfig config) {
        mWindowManager = activity.getWindowManager();
        mBall = new ImageView(activity);
        mBall.setImageDrawable(config.mIcon);
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFloatBallClick();
                }
            }
        });
        mLayoutParams = FloatBallUtil.getLayoutParams(activity);
        mLayoutParams.width = config.mSize;
        mLayoutParams.height = config.mSize;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Take RIGHT_CENTER on a 1080x1920 screen with a 120 px ball: the horizontal bits are
        // RIGHT, so x = 960; CENTER_VERTICAL is neither TOP nor BOTTOM, so y = 1800 / 2 = 900.
        mLayoutParams.x = place(config.mGravity.mValue & Gravity.HORIZONTAL_GRAVITY_MASK,
                Gravity.LEFT, Gravity.RIGHT, metrics.widthPixels - config.mSize);
        mLayoutParams.y = place(config.mGravity.mValue & Gravity.VERTICAL_GRAVITY_MASK,
                Gravity.TOP, Gravity.BOTTOM, metrics.heightPixels - config.mSize);
    }

    /**
     * @return the offset from the left or top for that gravity, with room the free space
     */
    static int place(int gravity, int start, int end, int room) {
        if (gravity == start) {
            return 0;
        }
        // Anything that is neither start nor end, such as a centre gravity or no bits at all,
        // gives half the room.
        return gravity == end ? room : room / 2;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mListener = listener;
    }

    public void show() {
        if (!mShowing) {
            mWindowManager.addView(mBall, mLayoutParams);
            mShowing = true;
        }
    }

    public void hide() {
        if (mShowing) {
            mWindowManager.removeViewImmediate(mBall);
            mShowing = false;
        }
    }

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }
}
