/*
 * Drives the SDK's payment entry points from a logged-in session against the test server. It
 * checks the toasts shown, the SDK activity launched, the requests the server logged and the
 * callback results collected in events. The helpers build orders, register a pay callback before
 * logging in, count server requests by path and wait for the cashier web screen. Because init and
 * login record the first two events, any payment result arrives at index 2 or later.
 */
package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galtenix.sdk.bean.UserPayData;
import com.galtenix.sdk.bean.UserRoleData;
import com.galtenix.sdk.callback.PayCallback;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.module.OrderModule;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

public class PayTest extends SdkTestBase {

    /**
     * The singleton is safe to keep per test only because FreshSdkRunner gives each test method
     * its own classes, so static SDK state starts empty.
     */
    private final SDKManager sdk = SDKManager.getInstance();

    /**
     * Builds an order from its three checked fields; the price is in yuan, so 6 shows as ￥6.00.
     */
    private static UserPayData order(double money, String goods, String orderId) {
        UserPayData pay = new UserPayData();
        pay.setMoney(money);
        pay.setGoodsName(goods);
        pay.setOrderId(orderId);
        return pay;
    }

    /**
     * The pay callback is registered before loggedIn runs, so every later pay result lands in
     * events after "init" and the login event.
     */
    private void loggedInToPay() {
        sdk.setPayCallback(new PayCallback() {
            @Override
            public void onSuccess(String orderId) {
                events.add("paid " + orderId);
            }

            @Override
            public void onFailed(String message) {
                events.add("pay failed " + message);
            }
        });
        loggedIn();
    }

    /**
     * Matches on the path prefix, so "/sdk/role?user_id=…" counts for "/sdk/role" whatever its
     * query.
     */
    private long requests(String path) {
        return server.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    private String cashier(SDKActivity a) {
        // The cashier is reached once the SDK activity's fragment is WebViewFragment; the URL is
        // whatever was last loaded into xf_web_wv.
        await(() -> "WebViewFragment".equals(screen(a)));
        return shadowOf((WebView) view(a, "xf_web_wv")).getLastLoadedUrl();
    }

    @Test
    public void setUserInfoChecksStoresAndReportsTheRole() {
        // Only init has run here, so setUserInfo must refuse and show the login toast.
        init();
        sdk.setUserInfo(1, role());
        assertEquals("请先登录", toast());
        loggedIn();
        UserRoleData server1 = new UserRoleData();
        server1.setServerId("s1");
        server1.setServerName("一服");
        // The role here has only server id and name; across these two calls the wait below expects
        // exactly one /sdk/role request.
        sdk.setUserInfo(1, server1);
        sdk.setUserInfo(4, server1);
        await(() -> requests("/sdk/role") == 1);
        sdk.setUserInfo(2, role());
        await(() -> requests("/sdk/role") == 2);
        // Shows the report's field order: user id, then type, server id and name, role id, name
        // and level, all taken from role().
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/sdk/role") && r.contains("user_id=10001&")
                && r.endsWith("type=2&server_id=s1&server_name=一服&role_id=r1&role_name=勇者&role_level=10")));
        // 10001 is the user id that login reported for player1 (see the login event in
        // aPaidOrderIsToldOnce).
        assertEquals("10001", SDKUtils.sUserRoleData.getUserId());
        assertTrue(ShadowLog.getLogsForTag("GaltenixSDK").stream().anyMatch(l -> l.msg.equals("collection#setUserInfo: 2 s1 r1 勇者 10")));
    }

    @Test
    public void payRefusesABadRoleOrOrder() {
        init();
        sdk.pay(game, role(), order(6, "60 钻石", "game-1"));
        assertEquals("请先登录", toast());
        loggedIn();
        UserRoleData noLevel = role();
        // An empty role level is enough to refuse the role.
        noLevel.setRoleLevel("");
        sdk.pay(game, noLevel, order(6, "60 钻石", "game-1"));
        assertEquals("请正确配置角色信息", toast());
        // Each order breaks one rule: 0.009 is below the 0.01 floor, " " is a blank goods name,
        // and null is a missing order id.
        for (UserPayData bad : Arrays.asList(order(0.009, "60 钻石", "game-1"), order(6, " ", "game-1"), order(6, "60 钻石", null))) {
            sdk.pay(game, role(), bad);
            assertEquals("请正确配置订单信息", toast());
        }
        // None of the refused calls may start an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payScreenShowsTheOrderAndOpensTheCashier() {
        loggedInToPay();
        sdk.pay(game, role(), order(6, "60 钻石", "game-1"));
        // A pay request sets the SDK activity type to 1 before the activity is launched.
        assertEquals(1, type());
        SDKActivity a = launch();
        assertEquals("60 钻石 ￥6.00", text(a, "xf_pay_goods_tv") + " " + text(a, "xf_pay_money_tv"));
        assertEquals(View.VISIBLE, view(a, "xf_pay_alipay_bt").getVisibility());
        // Choosing the second button creates the order on the server with pay type 2, as the next
        // assertions check.
        click(a, "xf_pay_wechat_bt");
        String orderId = server.lastOrderId();
        assertEquals(server.address() + "/pay/cashier?order_id=" + orderId, cashier(a));
        assertEquals("2 game-1 10001", server.orders.get(orderId).payType + " " + server.orders.get(orderId).gameOrderId
                + " " + server.orders.get(orderId).userId);
        // The server's certification flag is unset here, so paying makes no /pay/allow check.
        assertEquals(0, requests("/pay/allow"));
    }

    @Test
    public void withCertificationTheServerAllowsPaying() {
        // With isFcm "1" every pay call first asks /pay/allow, hence three such requests for the
        // three orders.
        server.isFcm = "1";
        loggedIn();
        sdk.pay(game, role(), order(6, "60 钻石", "game-1"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1, type());
        // When the server closes paying, its payText is what the player sees as a toast.
        server.payOpen = "0";
        server.payText = "未成年人单笔充值不能超过50元";
        sdk.pay(game, role(), order(60, "600 钻石", "game-2"));
        await(() -> "未成年人单笔充值不能超过50元".equals(toast()));
        // A session id the server doesn't know makes the allow check fail with the re-login toast.
        SDKUtils.sSDKUserData.setSessionId("stale");
        sdk.pay(game, role(), order(6, "60 钻石", "game-3"));
        await(() -> "支付失败：请重新登录".equals(toast()));
        assertEquals(3, requests("/pay/allow"));
    }

    @Test
    public void oneOpenTypeNeedsNoChoiceAndAFailedOrderIsTold() {
        // With one open type the SDK skips the choice and goes straight to the cashier, ordering
        // with type 1.
        server.payTypeList = "[1]";
        loggedInToPay();
        sdk.pay(game, role(), order(6, "60 钻石", "game-1"));
        cashier(launch());
        assertEquals("1", server.orders.get(server.lastOrderId()).payType);

        server.payTypeList = "[2]";
        sdk.pay(game, role(), order(6, "60 钻石", "game-2"));
        launch();
        // Index 2 is the first pay result, after "init" and the login event.
        await(() -> events.size() > 2);
        assertEquals("pay failed 该支付方式未开放", events.get(2));
    }

    @Test
    public void aPaidOrderIsToldOnce() {
        loggedInToPay();
        sdk.pay(game, role(), order(6, "60 钻石", "game-1"));
        SDKActivity a = launch();
        click(a, "xf_pay_alipay_bt");
        cashier(a);
        // Each idleFor advances the main looper by one poll period, which triggers one /pay/state
        // request.
        Duration poll = Duration.ofMillis(OrderModule.POLL_PERIOD_MILLIS);
        shadowOf(Looper.getMainLooper()).idleFor(poll);
        await(() -> requests("/pay/state") == 1);
        // The order turns paid between the first and second poll, so the second poll reports
        // success.
        server.markPaid(server.lastOrderId());
        shadowOf(Looper.getMainLooper()).idleFor(poll);
        await(() -> events.size() > 2);
        // Two more periods must add no poll and no second "paid" event: after success, polling
        // stops at 2 requests.
        shadowOf(Looper.getMainLooper()).idleFor(poll);
        shadowOf(Looper.getMainLooper()).idleFor(poll);
        assertEquals("[init, login 10001 false false , paid game-1]", events.toString());
        assertEquals(2, requests("/pay/state"));
    }

    @Test
    public void orderBoundsAndPayTypes() {
        // 0.01 is the smallest accepted amount; 0.0099 fails, as do a null goods name and a blank
        // order id.
        assertTrue(SDKUtils.verifyOrderData(order(0.01, "g", "o")));
        assertFalse(SDKUtils.verifyOrderData(order(0.0099, "g", "o")));
        assertFalse(SDKUtils.verifyOrderData(order(1, null, "o")));
        assertFalse(SDKUtils.verifyOrderData(order(1, "g", " ")));
        // sPayTypeSet is shared static state: with only type 2 present, getPayType returns 2; with
        // both present, it returns one of the set.
        SDKUtils.sPayTypeSet.add(2);
        assertEquals(1, SDKUtils.getPayTypeSize());
        assertEquals(2, SDKUtils.getPayType());
        assertFalse(SDKUtils.isOpenPayType(1));
        SDKUtils.sPayTypeSet.add(1);
        assertEquals(2, SDKUtils.getPayTypeSize());
        assertTrue(SDKUtils.isOpenPayType(1) && SDKUtils.isOpenPayType(2));
        assertTrue(SDKUtils.sPayTypeSet.contains(SDKUtils.getPayType()));
    }
}
