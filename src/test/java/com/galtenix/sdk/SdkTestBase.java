/*
 * Plays the host game for each test: it starts the test server on a free port, points the app's
 * meta-data at it and builds a FragmentActivity for the SDK to use. Helpers make the calls a game
 * would, waiting on the main looper while server requests run on other threads. Callbacks record
 * into events in order: index 0 holds the init result and index 1 the login. loggedIn depends on
 * both the server account and init having run, so it sets up whichever is missing.
 */
package com.galtenix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.sdk.bean.LoginData;
import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.callback.InitCallback;
import com.galtenix.sdk.callback.LoginCallback;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.server.StandInServer;
import com.galtenix.sdk.util.ResourceUtils;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host game's part in each test: the stand-in server, the game's meta-data and activity, and
 * the callbacks, each of which records what it got in events.
 */
@RunWith(FreshSdkRunner.class)
public abstract class SdkTestBase {

    /**
     * One server per test instance; it is started in startGame and stopped in stopServer.
     */
    protected final StandInServer server = new StandInServer();
    protected final List<String> events = new ArrayList<>();
    protected Application app;
    protected FragmentActivity game;

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the system pick a free port; address() then reports it for the meta-data
        // domain.
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("xy_game_id", "1001");
        meta.putString("xy_game_key", "key1001");
        meta.putString("xy_sdk_domain", server.address());
        // Writing to the package info's application meta-data is how the SDK finds the game id,
        // key and domain.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Changes the same bundle, so it only affects SDK reads that happen after the call.
     */
    protected void meta(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /**
     * applicationInit and init, as a game calls them, until the init callback came.
     */
    protected void init() {
        SDKManager sdk = SDKManager.getInstance();
        sdk.applicationInit(app);
        sdk.setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailed(String message) {
                events.add("init failed: " + message);
            }
        }).setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(LoginData data) {
                events.add("login " + data.getUserId() + " " + data.getSessionId().isEmpty() + " " + data.isBingPhone() + " " + data.getAge());
            }
        });
        // Waits for the first event, whether "init" or "init failed: …", so callers continue only
        // after init settles.
        sdk.init(game, true);
        await(() -> !events.isEmpty());
    }

    /**
     * A player whose account this device stored logs in by itself.
     */
    protected void loggedIn() {
        // Adds the account only once, so loggedIn can run twice in one test.
        if (!server.accounts.containsKey("player1")) {
            server.addAccount("player1", "secret1", null);
        }
        // Skips init if an event already exists, since init always records one.
        if (events.isEmpty()) {
            init();
        }
        // Storing the credentials on the device is what lets login succeed without any screen
        // input.
        SDKDBUtils.getInstance().saveUserData(app, "player1", "secret1");
        SDKManager.getInstance().login(game);
        // The second event is the login callback.
        await(() -> events.size() > 1);
    }

    /**
     * Runs the main looper until the condition holds, while background requests go on.
     */
    protected static void await(BooleanSupplier condition) {
        // A 10-second deadline before failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs main-looper work posted by background threads; the 10 ms sleep gives
            // those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Launches the activity that the SDK asked for last, as the example does.
     */
    protected <T extends Activity> T launch() {
        try {
            // A missing activity class becomes an AssertionError, so the test fails right here.
            return ExampleMain.Game.launch(app);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static int type() {
        return SDKUtils.sActivityType;
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getIdByName(id));
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idles so that work posted by the click has run before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The screen that the SDK's activity shows now.
     */
    protected static String screen(FragmentActivity activity) {
        // Idles first so pending fragment transactions are committed; returns null while
        // xf_fragment holds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ResourceUtils.getIdByName("xf_fragment"));
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }

    /**
     * Clicks the close view of the screen's title bar.
     */
    protected static void close(Activity activity, String titleBarId) {
        ((ViewGroup) view(activity, titleBarId)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * PayTest expects exactly these values in the /sdk/role request.
     */
    protected static UserRoleData role() {
        UserRoleData role = new UserRoleData();
        role.setServerId("s1");
        role.setServerName("一服");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("10");
        return role;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
