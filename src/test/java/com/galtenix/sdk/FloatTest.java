/*
 * Checks the float ball, the float web page, logout, the exit dialog and the splash's permission
 * requests against the test server. balls reads the views that the shadowed WindowManager holds
 * for the game activity and keeps only ImageViews, so the count shows when the ball is added or
 * removed. answer replies to a pending permission request by feeding a result intent back through
 * receiveResult with the same code for every permission. started drains the activities the app
 * asked to start. Cases set the static SDKUtils user data directly to simulate a logged-out player
 * or a phone login.
 */
package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.sdk.callback.ExitCallback;
import com.galtenix.sdk.callback.LogoutCallback;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.ui.FloatWebActivity;
import com.galtenix.sdk.ui.floatball.FloatBallUtil;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FloatTest extends SdkTestBase {

    /**
     * Extra keys the platform uses for the permission names and grant codes carried by a
     * permission request and its result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final SDKManager sdk = SDKManager.getInstance();

    /**
     * Only views added through the game activity's WindowManager are seen, and the ball is the
     * only ImageView among them.
     */
    private List<ImageView> balls() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().stream()
                .filter(v -> v instanceof ImageView).map(v -> (ImageView) v).collect(Collectors.toList());
    }

    /** The float image is on the device, and the ball built with it, before the player logs in. */
    private void loggedInWithTheFloatImage() {
        init();
        // The image file named by server.floatImage appears under external storage after init;
        // waiting for it ensures the ball is built with it.
        await(() -> new File(Environment.getExternalStorageDirectory(), "lotosdk/float/" + server.floatImage + ".png").isFile());
        loggedIn();
    }

    @Test
    public void theBallShowsAfterLoginAndFollowsTheGame() {
        sdk.applicationInit(app);
        sdk.showFloat();
        // Before init, both showing and hiding the float only produce the init-failure toast.
        assertEquals("初始化失败，请重启游戏", toast());
        sdk.hideFloat();
        assertEquals("初始化失败，请重启游戏", toast());
        loggedInWithTheFloatImage();
        assertEquals(1, balls().size());
        // The bitmap comes from the server's image, which is 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) balls().get(0).getDrawable()).getBitmap().getWidth());
        // The static show and hide remove and re-add the same ball.
        SDKManager.hideFloat();
        assertEquals(0, balls().size());
        SDKManager.showFloat();
        assertEquals(1, balls().size());
        // Lifecycle calls follow the game: onStop removes the ball and onResume brings it back.
        sdk.onStop(game);
        assertEquals(0, balls().size());
        sdk.onResume(game);
        assertEquals(1, balls().size());
    }

    @Test
    public void theBallOpensTheFloatPage() {
        // An empty image name makes the ball use a built-in image, which the next line tells apart
        // by a width above 8.
        server.floatImage = "";
        loggedInWithTheFloatImage();
        ImageView ball = balls().get(0);
        assertTrue(ball.getDrawable().getIntrinsicWidth() > 8);
        // An empty password counts as logged out: a click then only shows a toast and starts
        // nothing.
        SDKUtils.sSDKUserData.setCurPassword("");
        ball.performClick();
        assertEquals("请先登录", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        SDKUtils.sSDKUserData.setCurPassword("secret1");
        ball.performClick();
        // A logged-in click removes the ball and starts the float page.
        assertEquals(0, balls().size());

        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<FloatWebActivity> controller = Robolectric.buildActivity(FloatWebActivity.class, intent).setup();
        FloatWebActivity page = controller.get();
        WebView web = (WebView) view(page, "xf_float_web_wv");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the game id, user id and session id as query parameters.
        assertTrue(url, url.startsWith(server.address() + "/float/index.html?game_id=1001&") && url.contains("&user_id=10001&session_id="));
        FloatWebActivity.FloatJsInterface js = (FloatWebActivity.FloatJsInterface) shadowOf(web).getJavascriptInterface("sdk");
        js.openContactGM();
        await(() -> "ContactGMFragment".equals(screen(page)));
        // openCertification sets type 11 and starts SDKActivity from the float page.
        js.openCertification();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, type());
        assertEquals("com.galtenix.sdk.ui.SDKActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        js.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Destroying the page brings the ball back.
        controller.pause().stop().destroy();
        assertEquals(1, balls().size());
    }

    @Test
    public void logoutClearsTheSession() {
        // Logging out before anyone has logged in only shows a toast.
        init();
        sdk.logout(game);
        assertEquals("请先登录", toast());
        sdk.setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                events.add("logout");
            }
        });
        loggedInWithTheFloatImage();
        sdk.setUserInfo(1, role());
        // The stored password is overwritten, so the next assertion shows logout writing the
        // session's own password back.
        SDKDBUtils.getInstance().saveUserData(app, "player1", "old");
        sdk.logout(game);
        assertEquals("logout", events.get(events.size() - 1));
        assertEquals("secret1", SDKDBUtils.getInstance().getUserData(app, "player1").getSafePassword());
        assertEquals(0, balls().size());
        assertEquals("", SDKUtils.sSDKUserData.getCurUserId());
        assertNull(SDKUtils.sUserRoleData.getServerId());
        assertNull(sdk.getLoginData());
        assertTrue(ShadowLog.getLogsForTag("GaltenixSDK").stream().anyMatch(l -> l.msg.equals("collection#setLogout: 10001")));
        // The quit report for the user is sent from another thread, so the test waits for it.
        await(() -> server.requests.stream().anyMatch(r -> r.contains("&user_id=10001&") && r.endsWith("action=quit")));

        // a phone login holds "1000" and is not stored
        SDKUtils.sSDKUserData.setCurUserId("10002");
        SDKUtils.sSDKUserData.setCurUserName("13800000000");
        SDKUtils.sSDKUserData.setCurPassword("1000");
        sdk.logout(game);
        assertNull(SDKDBUtils.getInstance().getUserData(app, "13800000000"));
    }

    @Test
    public void hideAndLogoutBeforeTheBallIsMade() throws Exception {
        // the float image is on the device already, so init makes no ball
        File image = new File(Environment.getExternalStorageDirectory(), "lotosdk/float/" + server.floatImage + ".png");
        // mkdirs returns false when the folder already exists, so this step needs empty external
        // storage.
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());
        init();
        // Hiding before any ball exists must complete without error.
        SDKManager.hideFloat();
        sdk.setLogoutCallback(() -> events.add("logout"));
        SDKUtils.sSDKUserData.setCurUserId("10002");
        SDKUtils.sSDKUserData.setCurPassword("1000");
        sdk.logout(game);
        assertEquals("logout", events.get(events.size() - 1));
        assertEquals("", SDKUtils.sSDKUserData.getCurUserId());
    }

    /**
     * Depth-first search that clicks the first TextView whose text matches and returns
     * performClick's result; the loop's instanceof test ends it at once for views that are not
     * groups.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exitAsksFirst() {
        // With no exit callback set, exit opens no dialog.
        sdk.exit(game);
        assertNull(ShadowDialog.getLatestDialog());
        sdk.setExitCallback(new ExitCallback() {
            @Override
            public void onExit() {
                events.add("exit");
            }
        });
        sdk.exit(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stay button closes the dialog and fires no callback.
        assertTrue(clickText(dialog.getWindow().getDecorView(), "再玩一会"));
        assertFalse(dialog.isShowing());
        assertTrue(events.isEmpty());
        sdk.exit(game);
        dialog = ShadowDialog.getLatestDialog();
        // The quit button closes the dialog and runs the exit callback.
        assertTrue(clickText(dialog.getWindow().getDecorView(), "退出游戏"));
        assertFalse(dialog.isShowing());
        assertEquals("[exit]", events.toString());
    }

    /** The game has two landscape splash images. */
    public static class SplashWithImages extends ExampleMain.GameSplash {
        /**
         * Built on first use and reused, so every lookup goes through the same override.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                final Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Names with the landscape splash prefix map 0 and 1 to two drawables and
                        // any other number to 0, so exactly two images are found; for example
                        // "xygame_splash_image_landscape_2" becomes "2" and returns 0. Names
                        // without the prefix are left unchanged by replace, so they go to the real
                        // resources.
                        String image = name.replace("xygame_splash_image_landscape_", "");
                        return image.equals("0") ? R.drawable.galtenix : image.equals("1") ? R.drawable.xfgame_agree
                                : image.equals(name) ? base.getIdentifier(name, type, pkg) : 0;
                    }
                };
            }
            return resources;
        }
    }

    /** The player's answer to the permission request that is up. */
    private static void answer(Activity activity, int result) {
        // Takes the pending permission request intent and answers every permission in it with
        // result: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    @Test
    public void splashShowsTheImagesThenAsksForPermissions() {
        sdk.applicationInit(app);
        ActivityController<SplashWithImages> controller = Robolectric.buildActivity(SplashWithImages.class).create();
        SplashWithImages splash = controller.get();
        // The splash image sits three ViewGroups below the content view.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.galtenix, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Back is consumed while the splash is up.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // each image fades in and out in turn, then the permissions are asked for
        controller.start().resume().visible();
        // Four seconds of looper time is enough for the first image to fade out and the second to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(R.drawable.xfgame_agree, shadowOf(image.getDrawable()).getCreatedFromResId());

        assertEquals("android.permission.READ_PHONE_STATE android.permission.WRITE_EXTERNAL_STORAGE",
                String.join(" ", shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        // A denial is asked again after a one-second delay; a grant then starts the game activity.
        answer(splash, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        answer(splash, 0);
        assertTrue(started().contains("android.support.v4.app.FragmentActivity"));
        // getTag1 has been filled in by the time the splash ends.
        assertFalse(SDKUtils.sSDKInfo.getTag1().isEmpty());
        // a splash started again after this one ended runs too
        controller.pause().stop().destroy();
        // A splash built after the first has been destroyed does not finish at once.
        assertFalse(Robolectric.buildActivity(ExampleMain.GameSplash.class).setup().get().isFinishing());
    }

    private List<String> started() {
        List<String> started = new ArrayList<>();
        // Drains every pending start; an intent with no component is recorded by its action.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void aDenialIsAskedAgainAtMostThreeTimes() {
        sdk.applicationInit(app);
        Activity splash = Robolectric.buildActivity(ExampleMain.GameSplash.class).setup().get();
        // Four denials in a row: the first three are each asked again, and after the fourth no
        // request is pending.
        for (int i = 0; i < 4; i++) {
            answer(splash, -1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(i < 3, shadowOf(splash).peekNextStartedActivityForResult() != null);
        }
        // After the last denial a toast is shown, and the game activity is never started.
        assertEquals("拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", toast());
        assertFalse(started().contains("android.support.v4.app.FragmentActivity"));
    }

    @Test
    public void theBallsPlaceAndWindowType() {
        loggedIn();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) balls().get(0).getLayoutParams();
        int size = params.width;
        // The ball sits at the right edge and is centred vertically: x is the screen width minus
        // its size, and y is half the remaining height.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels - size, params.x);
        assertEquals((game.getResources().getDisplayMetrics().heightPixels - size) / 2, params.y);
        // Size is 45 dp rounded to pixels; at density 2.0 that is 90.
        assertEquals(Math.round(45 * game.getResources().getDisplayMetrics().density), size);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params.type);
        // An activity context gives TYPE_APPLICATION, while the application context gives
        // TYPE_APPLICATION_OVERLAY.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, FloatBallUtil.getLayoutParams(app).type);
        // Passing true leaves FLAG_NOT_FOCUSABLE off, so that window can take focus.
        assertEquals(0, FloatBallUtil.getLayoutParams(game, true).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
