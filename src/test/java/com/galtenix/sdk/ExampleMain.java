/*
 * Runs a host game's start-up the way a game embedding the SDK would: application meta-data, SDK
 * application init, splash, init and then login, printing what each step returned. main runs the
 * Game class through JUnitCore so that Robolectric's runner supplies the Android environment.
 * Game.play starts a local server, points the SDK domain at it and pumps the main looper by hand
 * until init calls back. launch turns the SDK's most recent activity request into a built
 * Robolectric activity, which is how both the game's screen after the splash and the login screen
 * are reached.
 */
package com.galtenix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galtenix.sdk.bean.LoginData;
import com.galtenix.sdk.callback.InitCallback;
import com.galtenix.sdk.callback.LoginCallback;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.server.StandInServer;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.ui.SDKSplashActivity;
import com.galtenix.sdk.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host game, as a game embeds the SDK: its meta-data, its splash, init and login. It runs under
 * Robolectric against the stand-in server and prints what each step gave.
 */
public class ExampleMain {

    public static void main(String[] args) {
        // Game carries the Robolectric runner annotation, so running it through JUnitCore gives it
        // shadowed Android classes.
        Result result = JUnitCore.runClasses(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example done" : "example failed");
        // The exit code is 0 on success and 1 on failure, for use by scripts.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The game's splash: when the SDK's splash ends, the game's own activity starts.
     */
    public static class GameSplash extends SDKSplashActivity {
        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public void onSplashStop() {
            // Starts a plain FragmentActivity as the game's own screen; FloatTest looks for this
            // class name among the started activities.
            startActivity(new Intent(this, FragmentActivity.class));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {

        @Test
        public void play() throws Exception {
            StandInServer server = new StandInServer();
            // start(0) returns the value printed here.
            System.out.println("stand-in server at " + server.start(0));
            Application app = RuntimeEnvironment.getApplication();
            Bundle meta = new Bundle();
            // Meta-data keys the SDK reads at start-up; xy_sdk_domain points every SDK request at
            // the local server.
            meta.putString("xy_game_id", "1001");
            meta.putString("xy_game_key", "key1001");
            meta.putString("xy_screen_orientation", "landscape");
            meta.putString("xy_sdk_domain", server.address());
            // Robolectric keeps the package info mutable, so setting metaData here acts as the
            // manifest's meta-data for the app.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

            // the game's Application.onCreate
            final SDKManager sdk = SDKManager.getInstance();
            // Must run before the splash, just as it would in the game's Application.onCreate.
            sdk.applicationInit(app);
            // the player grants what the splash asks for
            shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
            // setup() runs the whole splash; its end queues the game activity, which launch picks
            // up next.
            Robolectric.buildActivity(GameSplash.class).setup();
            final Activity game = launch(app);
            System.out.println("splash ended, game started: " + game.getClass().getSimpleName());

            // A one-element array lets the anonymous callback hand its result to the waiting loop
            // below.
            final String[] done = {null};
            sdk.setInitCallback(new InitCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("init: success");
                    // Login is called only after init succeeds, from inside the callback.
                    sdk.login(game);
                    done[0] = "login";
                }

                @Override
                public void onFailed(String message) {
                    System.out.println("init: " + message);
                    done[0] = message;
                }
            }).setLoginCallback(new LoginCallback() {
                @Override
                public void onSuccess(LoginData data) {
                    System.out.println("logged in: user " + data.getUserId());
                }
            });
            sdk.init(game, false);
            // Callbacks posted to the main looper run only when it is idled, so it is pumped every
            // 10 ms for up to ten seconds; on timeout done stays null and the login screen is
            // skipped.
            long end = System.currentTimeMillis() + 10000;
            while (done[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if ("login".equals(done[0])) {
                SDKActivity screen = launch(app);
                // The fragment in xf_fragment names the screen that login opened.
                System.out.println("login opened: " + screen.getSupportFragmentManager()
                        .findFragmentById(ResourceUtils.getIdByName("xf_fragment")).getClass().getSimpleName());
            }
            // Stops the server once the run is over.
            server.stop();
        }

        /**
         * Launches the activity that the SDK asked for last, as Android would.
         */
        @SuppressWarnings("unchecked")
        static <T extends Activity> T launch(Application app) throws ClassNotFoundException {
            // getNextStartedActivity removes the intent it returns, so successive calls walk
            // through the starts in order; with none pending it returns null and the next line
            // throws NullPointerException.
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Unchecked cast: the caller's T must match the class the intent names.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idles the looper so that work posted during the activity's creation has run before
            // it is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }
    }
}
