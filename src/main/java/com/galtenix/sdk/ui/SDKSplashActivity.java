/*
 * Shows the splash drawables found for the configured orientation one after another, then moves on
 * to runtime permissions, and finally to SDKUtils.init and the subclass's onSplashStop. Control
 * runs from onCreate to startAnimationFrom(0); each animation end starts the next index, and past
 * the last index stopSplash calls requestPermission. That method either calls startGame directly
 * or waits for onRequestPermissionsResult. The inAnimation flag keeps a second chain from starting
 * while one runs, and the static mActivity lets only one instance proceed.
 */
package com.galtenix.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtenix.sdk.plugin.collection;
import com.galtenix.sdk.util.LogUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SDKSplashActivity extends Activity {

    /**
     * Drawable ids in display order, filled once in onCreate; when no matching drawable exists it
     * stays empty and the splash goes straight to the permission step.
     */
    private List<Integer> resources = new ArrayList<>();
    /**
     * True from the moment an image starts until its animation ends; startAnimationFrom ignores
     * calls while it is set, which stops onResume (run right after onCreate) from starting a
     * second chain over the first.
     */
    private boolean inAnimation = false;
    private ImageView imageView;
    private RelativeLayout layout;
    private FrameLayout frameLayout;

    private String imageName;
    /**
     * Set once permissions are requested, so that onResume, which runs again when the permission
     * dialog closes, does not restart the images.
     */
    private boolean isRequestPermissions = false;

    /**
     * Static, so a second instance can see that one is already running and finish itself. The
     * delayed permission retry also uses it. Cleared when that instance is destroyed.
     */
    private static Activity mActivity;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Static, so the retry count survives across instances in the same process;
     * onRequestPermissionsResult uses it to cap re-requests.
     */
    private static int denyPermissionNumber = 0;

    public abstract int getBackgroundColor();

    /**
     * AnimationSet(false) lets each child keep its own interpolator. The fade-in runs from 0 to
     * 500 ms, the image stays opaque until the fade-out starts at 1500 ms, and it is gone at 2000
     * ms.
     */
    private Animation getAnimation() {
        Animation animation1 = new AlphaAnimation(0, 1);
        animation1.setInterpolator(new DecelerateInterpolator());
        animation1.setDuration(500);

        Animation animation2 = new AlphaAnimation(1, 0);
        animation2.setInterpolator(new AccelerateInterpolator());
        animation2.setStartOffset(1500);
        animation2.setDuration(500);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        return animationSet;
    }

    /**
     * Recursive through the listener: when index n ends, index n+1 starts. Once the index equals
     * the list size (3 with three images, or 0 with none), the splash stops.
     */
    private void startAnimationFrom(final int index) {
        if (resources.size() <= index) {
            stopSplash();
            return;
        }

        if (!inAnimation) {
            inAnimation = true;
            imageView.setImageResource(resources.get(index));
            Animation animation = getAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not keep its final value, so without hiding the
                    // layout the last image would flash back fully opaque before the next one
                    // loads.
                    layout.setVisibility(View.INVISIBLE);
                    // Cleared before the recursive call, otherwise the guard would reject the next
                    // image.
                    inAnimation = false;
                    startAnimationFrom(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The layout starts INVISIBLE; making it visible together with the animation start
            // means it appears at alpha 0 rather than fully drawn.
            layout.startAnimation(animation);
            layout.setVisibility(View.VISIBLE);
        }
    }

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other value selects sensor landscape; the chosen prefix also decides which drawable
        // set is loaded below.
        if (SDKUtils.getConfig(this, "xy_screen_orientation").equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            imageName = "xygame_splash_image_portrait_";
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            imageName = "xygame_splash_image_landscape_";
        }

        // Window features must be requested before setContentView, so this runs before the content
        // is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A different instance already holds the static reference, so this one closes without
        // building its views or claiming the reference.
        if (mActivity != null && !mActivity.equals(this)) {
            finish();
            return;
        }

        mActivity = this;

        // collect splash drawables named <imageName>0, <imageName>1, ... until one is missing
        for (int i = 0; ; ++i) {
            int resId = getResources().getIdentifier(imageName + i, "drawable", getPackageName());
            if (resId != 0) {
                resources.add(resId);
            } else {
                break;
            }
        }

        // Both containers use the subclass color, so the gaps between images, while the inner
        // layout is hidden, show the same background.
        frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(getBackgroundColor());

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        layout.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layout.addView(imageView, lp);
        frameLayout.addView(layout, layoutParams);
        setContentView(frameLayout, layoutParams);
        startAnimationFrom(0);
    }

    public void stopSplash() {
        requestPermission();
    }

    private void requestPermission() {
        // Below API 23 permissions are granted at install time, so the method goes straight to
        // startGame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> unAuthorizePermissionList = new ArrayList<>();
            for (String permission : PERMISSIONS_STORAGE) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    unAuthorizePermissionList.add(permission);
                }
            }
            if (!unAuthorizePermissionList.isEmpty()) {
                isRequestPermissions = true;
                requestPermissions(unAuthorizePermissionList.toArray(new String[unAuthorizePermissionList.size()]), 0);
                return;
            }
        }

        startGame();
    }

    private void startGame() {
        // SDK initialization runs before onSplashStop, so the subclass callback comes after it.
        SDKUtils.init(getBaseContext());
        onSplashStop();
    }

    /**
     * Restarts from the first image on each resume unless a permission request is in flight; a
     * sequence that is already running is left alone by the inAnimation guard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isRequestPermissions) {
            startAnimationFrom(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result array skips the denial check and goes on to the forwarding and
            // startGame below.
            if (grantResults.length > 0) {
                final List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (!deniedPermissions.isEmpty()) {
                    Toast.makeText(this, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
                    // Trace: the first denial sees 0 and schedules a retry that raises the counter
                    // to 1, then 2, then 3. On the fourth denial 3 > 2 returns without scheduling,
                    // so the splash stays without calling startGame.
                    if (denyPermissionNumber > 2) return;
                    // ask again for the denied permissions after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            denyPermissionNumber++;
                            // The activity may have been destroyed during the one-second delay,
                            // which clears the static reference.
                            if (mActivity == null) return;
                            mActivity.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);
                        }
                    }, 1000);
                    return;
                }
            }
        }

        // Reached only when nothing was denied or the result array was empty; the result is
        // forwarded before the game starts.
        collection.SplashOnRequestPermissionsResult(requestCode, permissions, grantResults);
        startGame();
    }

    @Override
    protected void onDestroy() {
        // A duplicate that finished in onCreate never set the reference, so this check stops it
        // from clearing the running instance's reference.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed so the splash cannot be left; key repeats from a held
        // button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtils.i("splash without back");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
