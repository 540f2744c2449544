/*
 * Checks the SDK's startup and supporting pieces against the test server. It covers how
 * applicationInit reads the game's meta-data, how init stores the server config, retries and
 * fails, and the alive report after login. It also checks device ids and permission requests, and
 * the JSON, stored-account and URL helpers. Several tests call only applicationInit, so they run
 * without any server config.
 */
package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.galtenix.sdk.bean.sdk.SDKInfo;
import com.galtenix.sdk.bean.sdk.SDKUserDO;
import com.galtenix.sdk.bean.sdk.SDKUserData;
import com.galtenix.sdk.helper.SDKGetUrlHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.util.JsonUtils;
import com.galtenix.sdk.util.sdk.DeviceTool;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.List;

public class StartTest extends SdkTestBase {

    /**
     * Counts logged requests whose path starts with the prefix.
     */
    private long requests(String path) {
        return server.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    @Test
    public void applicationInitTakesTheIdsFromMetaData() {
        // A sub game id replaces the game id as the app id; the key still comes from xy_game_key.
        meta("xy_sub_game_id", "2002");
        SDKManager.getInstance().applicationInit(app);
        assertEquals("2002", SDKUtils.sSDKInfo.getAppId());
        assertEquals("key1001", SDKUtils.sSDKInfo.getAppKey());
        assertEquals(server.address(), SDKUtils.sSDKUserData.getMainDomainName());

        // Resetting SDKInfo clears the earlier values; with an empty sub id and a blank game id,
        // both app id and key end up empty.
        SDKUtils.sSDKInfo = new SDKInfo();
        meta("xy_sub_game_id", "");
        meta("xy_game_id", " ");
        SDKManager.getInstance().applicationInit(app);
        assertEquals("", SDKUtils.sSDKInfo.getAppId());
        assertEquals("", SDKUtils.sSDKInfo.getAppKey());
    }

    @Test
    public void initStoresTheServersConfigOnce() {
        server.showBindPhone = "{\"registered\":true,\"login\":false}";
        server.allowSignInUserName = false;
        init();
        // A second init makes no second request and records no second event.
        SDKManager.getInstance().init(game, true);
        assertEquals("[init]", events.toString());
        assertEquals(1, requests("/sdk/init"));
        // The config from the server leaves two pay types open.
        assertEquals(2, SDKUtils.getPayTypeSize());
        SDKUserData data = SDKUtils.sSDKUserData;
        assertTrue(data.isShowBindPhone() && data.isShowBindPhoneRegister() && !data.isShowBindPhoneWhenSameDayClose());
        assertFalse(SDKUtils.sSDKInfo.isAllowUserRegister());
        assertEquals("ball|/float/index.html|360", data.getFloatImage() + "|" + data.getFloatUrl() + "|" + data.getFloatWidth());
        assertEquals(server.address(), data.getPayDomainName());
        // The float image is saved under external storage as lotosdk/float/<image>.png; the
        // download finishes in the background, so the test waits.
        File image = new File(Environment.getExternalStorageDirectory(), "lotosdk/float/ball.png");
        await(image::isFile);
    }

    @Test
    public void initFailsAfterThreeTries() {
        // A nonzero ret makes init try three times, then report the timeout failure once.
        server.initRet = 1;
        init();
        assertEquals("[init failed: init failed, timeout]", events.toString());
        assertEquals(3, requests("/sdk/init"));
        assertFalse(SDKUtils.sSDKInfo.isInit());
    }

    @Test
    public void initWithEmptyDataFails() {
        // Empty data fails at once with no retry, so only one request is made.
        server.initEmptyData = true;
        init();
        assertEquals("[init failed: init failed, get config error]", events.toString());
        assertEquals(1, requests("/sdk/init"));
    }

    /**
     * The longer timeout leaves room for the alive report, which can take longer than other tests.
     */
    @Test(timeout = 40000)
    public void aliveReportReachesTheLogDomain() {
        loggedIn();
        // the start report's own host can't be reached here
        await(() -> requests("/log/event.php?ver=1&data=alive\t") == 1);
        // The report is tab-separated; it must hold game id 1001 and user id 10001.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("alive\t0000000000\t1001\t") && r.contains("\t10001\t")));
        // The start report never succeeded, so its flag stays false.
        assertFalse(SDKUtils.sSDKInfo.isStartReport());
    }

    @Test
    public void deviceIdsAndPermissions() {
        SDKManager sdk = SDKManager.getInstance();
        sdk.applicationInit(app);
        // The OAID comes from the device's own preference store, created on first use.
        String oaid = app.getSharedPreferences("stand_in_device", Context.MODE_PRIVATE).getString("oaid", null);
        assertEquals(oaid, sdk.getOaid());
        assertEquals("2.0.0", sdk.getSDKVersion());
        String uuid = DeviceTool.getDeviceUUID();
        // 36 characters is the hyphenated UUID form; the second call must return the same id.
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceTool.getDeviceUUID());
        assertEquals("0", DeviceTool.isEmulator());
        // Changing the reported hardware flips isEmulator from "0" to "1".
        ShadowBuild.setHardware("goldfish");
        assertEquals("1", DeviceTool.isEmulator());

        // init gives the SDK the game activity, which the permission requests go through.
        sdk.init(game, true);
        assertFalse(SDKManager.existCallPhonePermission());
        SDKManager.getCallPhonePermission();
        assertEquals("android.permission.CALL_PHONE", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game).grantPermissions("android.permission.CALL_PHONE");
        assertTrue(SDKManager.existCallPhonePermission());
        SDKManager.getReadSMSPermission();
        assertEquals("android.permission.READ_SMS", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void jsonUtilsReadsNestedAndMissingKeys() {
        // Covers a nested object, an array, a JSON null, and a string "true".
        String json = "{\"ret\":0,\"data\":{\"a\":[1,2],\"b\":null,\"c\":\"true\"}}";
        assertEquals("0", JsonUtils.getString(json, "ret"));
        String data = JsonUtils.getString(json, "data");
        assertEquals("[1,2]", JsonUtils.getString(data, "a"));
        assertEquals(2, JsonUtils.getJSONArray(data, "a", null).length());
        // A JSON null and a text that isn't JSON both read as "".
        assertEquals("", JsonUtils.getString(data, "b"));
        assertEquals("", JsonUtils.getString("not json", "ret"));
        // A value that isn't an array returns the default passed in, here null.
        assertNull(JsonUtils.getJSONArray(data, "c", null));
        assertTrue(JsonUtils.getBoolean(data, "c"));
        // A missing key returns the given default, or false when none is given.
        assertTrue(JsonUtils.getBoolean(data, "missing", true));
        assertFalse(JsonUtils.getBoolean(data, "missing"));
    }

    @Test
    public void storedAccountsComeNewestFirst() {
        SDKManager.getInstance().applicationInit(app);
        SDKDBUtils db = SDKDBUtils.getInstance();
        assertTrue(db.getUserDataList(app).isEmpty());
        // Saving "a" again replaces its password but leaves "b" first; only the overload with true
        // moves "a" to the front, as shown below.
        db.saveUserData(app, "a", "1");
        db.saveUserData(app, "b", "2");
        db.saveUserData(app, "a", "3");
        assertEquals("b", db.getUserDataList(app).get(0).getUserName());
        assertEquals("3", db.getUserData(app, "a").getSafePassword());
        db.saveUserData(app, "a", "4", true);
        List<SDKUserDO> list = db.getUserDataList(app);
        assertEquals("a4b", list.get(0).getUserName() + list.get(0).getSafePassword() + list.get(1).getUserName());
        // Deletion goes by row id, after which looking "a" up by name gives null.
        db.deleteUserData(app, list.get(0).getId());
        assertNull(db.getUserData(app, "a"));
    }

    @Test
    public void urlsCarryTheGameDeviceAndSession() {
        SDKManager.getInstance().applicationInit(app);
        // Name and password are form-encoded: the space becomes "+" and "&" becomes "%26"; the tag
        // stays empty.
        String url = SDKGetUrlHelper.getLoginUrl("a b", "p&1");
        assertTrue(url, url.startsWith(server.address() + "/sdk/login?game_id=1001&tag=&device=" + DeviceTool.getDeviceUUID()
                + "&user_name=a+b&password=p%261"));
        SDKUtils.sSDKUserData.setCurUserId("7");
        SDKUtils.sSDKUserData.setSessionId("s1");
        // The user id and session id are appended at the end of the config URL.
        assertTrue(SDKGetUrlHelper.getInitConfigUrl().endsWith("&user_id=7&session_id=s1"));
        assertEquals(server.address() + "/log/event.php", SDKGetUrlHelper.getEventUrl());
    }
}
