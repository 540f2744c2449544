/*
 * Drives the SDK's real-name certification flow end to end against the test server, whose fields
 * (isFcm, loginAuth, againAuth, authText, payAuth, minorLimitSeconds) set up each case before init
 * or login. Most cases begin with autoLoginToCertification, where a saved account signs in without
 * the login screen and lands on CertificationFragment. certify then types into the form, and each
 * case checks the resulting toast, screen, user state and the callback strings gathered in events.
 * requests counts the paths recorded by the server to show which calls went out or never did. The
 * SDKManager singleton and the static SDKUtils user data carry state between the steps of a case.
 */
package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.galtenix.sdk.bean.UserPayData;
import com.galtenix.sdk.callback.ExitCallback;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.module.CertificationModule;
import com.galtenix.sdk.ui.FloatWebActivity;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.ui.dialog.ExitGameTipDialog;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class CertificationTest extends SdkTestBase {

    /**
     * An ID number the SDK's check accepts; the first case shows that a value differing only in
     * its last character is rejected with a toast.
     */
    private static final String ADULT_ID = "11010519491231002X";

    /**
     * The singleton, so this is the same instance that init and the SDK screens use.
     */
    private final SDKManager sdk = SDKManager.getInstance();

    /** The stored player logs in by itself; certification is due. */
    private SDKActivity autoLoginToCertification() {
        // With both flags at "1", the login stops at certification instead of calling back, and
        // type() reaches 5.
        server.isFcm = "1";
        server.loginAuth = "1";
        server.addAccount("player1", "secret1", null);
        init();
        // Saving the credentials before login is what makes sdk.login sign in without showing the
        // login screen.
        SDKDBUtils.getInstance().saveUserData(app, "player1", "secret1");
        sdk.login(game);
        // Login completes off the test thread, so wait for the requested screen type before
        // launching the activity it started.
        await(() -> type() == 5);
        SDKActivity a = launch();
        assertEquals("CertificationFragment", screen(a));
        return a;
    }

    /**
     * Validation runs only on commit, so a bad field gives a toast and sends no request.
     */
    private void certify(SDKActivity a, String id, String name) {
        type(a, "xf_certification_id_card_et", id);
        type(a, "xf_certification_real_name_et", name);
        click(a, "xf_certification_commit_bt");
    }

    /**
     * Prefix match on each recorded request, which includes its query: "/pay/" counts every pay
     * path, while "/sdk/online?" counts only that path when it carries a query.
     */
    private long requests(String path) {
        return server.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    @Test
    public void certifyingAfterAnAutomaticLoginGoesOnToTheCallback() {
        SDKActivity a = autoLoginToCertification();
        // Only init has reported; the login callback is held until certification ends.
        assertEquals("[init]", events.toString());
        certify(a, "110105194912310021", "张三");
        assertEquals("身份证号码有误", toast());
        // A name of a single space is refused, so whitespace alone does not count as a name.
        certify(a, ADULT_ID, " ");
        assertEquals("请输入真实名字", toast());
        // Neither rejected attempt reached /sdk/auth.
        assertEquals(0, requests("/sdk/auth"));
        certify(a, ADULT_ID, "张三");
        await(() -> events.size() > 1);
        // The age comes from the server's account record, so the callback string and SDKUtils are
        // checked against that value rather than a fixed one.
        String age = server.accounts.get("player1").age;
        assertEquals("login 10001 false false " + age, events.get(1));
        assertTrue(SDKUtils.sSDKUserData.isRealNameCertificationState());
        assertEquals(age, SDKUtils.sSDKUserData.getAge());
        // A successful certification finishes the activity as the login callback fires.
        assertTrue(a.isFinishing());
    }

    @Test
    public void certifyingOnTheLoginScreenGoesOnToPhoneBinding() {
        server.isFcm = "1";
        server.loginAuth = "1";
        // This response tells the SDK to continue to phone binding once certification is done.
        server.showBindPhone = "{\"registered\":false,\"login\":false}";
        server.addAccount("player1", "secret1", null);
        init();
        SDKUtils.sSDKInfo.setFirstStart(false);
        sdk.login(game);
        SDKActivity a = launch();
        type(a, "xf_login_account_et", "player1");
        type(a, "xf_login_pwd_et", "secret1");
        click(a, "xf_login_login_bt");
        await(() -> "CertificationFragment".equals(screen(a)));
        certify(a, ADULT_ID, "张三");
        await(() -> events.size() > 1);
        // The login event has arrived, yet the activity stays open and moves on to
        // BindPhoneFragment.
        assertEquals("BindPhoneFragment", screen(a));
    }

    @Test
    public void closingCertificationShowsTheTextOrGoesOn() {
        server.againAuth = "1";
        server.authText = "未实名不能进入游戏";
        SDKActivity a = autoLoginToCertification();
        // With authText set, closing the form shows that text, clears the user id and finishes, so
        // no login event is sent.
        close(a, "xf_certification_btb");
        assertEquals("未实名不能进入游戏", toast());
        assertEquals("", SDKUtils.sSDKUserData.getCurUserId());
        assertTrue(a.isFinishing());

        // With the text cleared, the next login shows certification again because againAuth is
        // "1".
        server.authText = "";
        sdk.login(game);
        // Checking the pending start as well as the type makes sure the activity was actually
        // requested before launch() takes it.
        await(() -> type() == 5 && shadowOf(app).peekNextStartedActivity() != null);
        SDKActivity b = launch();
        close(b, "xf_certification_btb");
        // This time closing lets login through, and the event ends with an empty age.
        assertEquals("[init, login 10001 false false ]", events.toString());
        assertTrue(b.isFinishing());
    }

    @Test
    public void certifiedPlayerWithAuthTextIsStopped() {
        server.isFcm = "1";
        server.authText = "防沉迷时段，暂停服务";
        // Even a certified account is stopped when authText is set: only the toast appears, and
        // the user id is cleared.
        server.addAccount("player1", "secret1", null).certified = true;
        init();
        SDKDBUtils.getInstance().saveUserData(app, "player1", "secret1");
        sdk.login(game);
        await(() -> "防沉迷时段，暂停服务".equals(toast()));
        assertEquals("[init]", events.toString());
        assertEquals("", SDKUtils.sSDKUserData.getCurUserId());
    }

    @Test
    public void payingNeedsCertificationFirst() {
        server.isFcm = "1";
        server.payAuth = "1";
        loggedIn();
        UserPayData pay = new UserPayData();
        pay.setMoney(6);
        pay.setGoodsName("60 钻石");
        pay.setOrderId("game-1");
        // With payAuth on, paying while uncertified shows a toast and opens certification with
        // type 6 instead of an order.
        sdk.pay(game, role(), pay);
        assertEquals("根据相关法规，请先完成实名认证", toast());
        assertEquals(6, type());
        SDKActivity a = launch();
        assertEquals("CertificationFragment", screen(a));
        close(a, "xf_certification_btb");
        // Closing the form gives a second toast, and no /pay/ request is ever sent.
        assertEquals("根据相关法规，请尽快完成实名认证", toast());
        assertTrue(a.isFinishing());
        assertEquals(0, requests("/pay/"));
    }

    @Test
    public void certifyingFromTheFloatPageOnlyCloses() {
        loggedIn();
        FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class).setup().get();
        WebView web = (WebView) view(page, "xf_float_web_wv");
        ((FloatWebActivity.FloatJsInterface) shadowOf(web).getJavascriptInterface("sdk")).openCertification();
        // The JavaScript call posts its work to the main looper; idling runs it so that type 11 is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, type());
        SDKActivity a = launch();
        certify(a, ADULT_ID, "张三");
        // From the float page, certifying only finishes the activity; no further login event
        // follows.
        await(a::isFinishing);
        assertTrue(SDKUtils.sSDKUserData.isRealNameCertificationState());

        // An SDKActivity built with no intent still shows certification, and closing it only
        // finishes; events keeps just init and login.
        SDKActivity b = Robolectric.buildActivity(SDKActivity.class).setup().get();
        close(b, "xf_certification_btb");
        assertTrue(b.isFinishing());
        assertEquals(2, events.size());
    }

    @Test
    public void aMinorsTimeUpShowsTheExitTip() {
        // A limit of zero seconds with age "12" means the minor's time is used up as soon as the
        // role is reported.
        server.minorLimitSeconds = 0;
        server.addAccount("player1", "secret1", null).age = "12";
        sdk.setExitCallback(new ExitCallback() {
            @Override
            public void onExit() {
                events.add("exit");
            }
        });
        loggedIn();
        sdk.setUserInfo(1, role());
        await(ExitGameTipDialog::isShow);
        assertEquals("您今日的游戏时间已用完，请注意休息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A second report while the tip is up adds no /sdk/role request; only one is recorded.
        sdk.setUserInfo(2, role());
        assertEquals(1, requests("/sdk/role"));
        // Button -1 is DialogInterface.BUTTON_POSITIVE; pressing it and idling the looper runs the
        // exit callback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exit", events.get(events.size() - 1));
    }

    @Test
    public void onlineTimeIsReportedUntilTheNextLogin() {
        loggedIn();
        sdk.setUserInfo(1, role());
        // The first online report is sent as soon as the role is set.
        await(() -> requests("/sdk/online?") == 1);
        // Advancing the main looper by one period triggers the second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CertificationModule.ONLINE_PERIOD_MILLIS));
        await(() -> requests("/sdk/online?") == 2);
        sdk.login(game);
        await(() -> events.size() > 2);
        // After the new login, a full period passes without a periodic report: the only further
        // request is the quit sent by logout, for three in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CertificationModule.ONLINE_PERIOD_MILLIS));
        sdk.logout(game);
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/sdk/online?") && r.endsWith("action=quit")));
        assertEquals(3, requests("/sdk/online?"));
    }

    @Test
    public void certificationShowsOnceADayUnlessAskedAgain() {
        SDKActivity a = autoLoginToCertification();
        // Closing the form lets the login through, giving two events.
        close(a, "xf_certification_btb");
        assertEquals(2, events.size());
        sdk.login(game);
        await(() -> events.size() > 2);
        // On the next login, certification is not requested again.
        assertFalse(type() == 5 && shadowOf(app).peekNextStartedActivity() != null);
    }
}
