/*
 * Drives the account screens end to end against the test server of SdkTestBase. The tests cover
 * the start-up login choice, account and SMS login, fast and phone registration, finding accounts,
 * customer service, password reset and phone binding. Each test sets up server accounts and device
 * state, opens the SDK activity through launch and acts on views by resource name. It then checks
 * the toasts, the events list, the server's accounts and request log, and the local account table.
 * Many checks go through await, because answers arrive on the main thread after a background call.
 */
package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galtenix.sdk.callback.BindPhoneCallback;
import com.galtenix.sdk.helper.SDKInputCheckHelper;
import com.galtenix.sdk.manager.SDKManager;
import com.galtenix.sdk.module.LoginModule;
import com.galtenix.sdk.ui.SDKActivity;
import com.galtenix.sdk.util.SPUtils;
import com.galtenix.sdk.util.sdk.SDKDBUtils;
import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

public class AccountTest extends SdkTestBase {

    private final SDKManager sdk = SDKManager.getInstance();

    /** Init on a device that has started before, then login with nothing stored: the login screen. */
    private SDKActivity loginScreen() {
        init();
        // With the first-start flag cleared, login picks type 0, the plain login screen, as
        // loginOpensTheScreenForWhatTheDeviceHolds shows.
        SDKUtils.sSDKInfo.setFirstStart(false);
        sdk.login(game);
        return launch();
    }

    /**
     * Used inside await, so it keeps polling until the latest toast equals text.
     */
    private BooleanSupplier toastIs(String text) {
        return () -> text.equals(toast());
    }

    /** Sends a code to the phone from the screen and types it in. */
    private void code(SDKActivity a, String prefix, String phone) {
        type(a, prefix + "_phone_number_et", phone);
        click(a, prefix + "_get_verifycode_bt");
        // Once the code is sent, the get-code button must be disabled.
        await(toastIs("验证码已发送"));
        assertFalse(view(a, prefix + "_get_verifycode_bt").isEnabled());
        // server.code gives the code the server sent to that phone, so the test types the one it
        // expects.
        type(a, prefix + "_verifycode_et", server.code(phone));
    }

    private void loggedInAs(String name) {
        // The first entry is the init event, so the login event is the second.
        await(() -> events.size() > 1);
        // The expected text is "login", the user id, "false", whether the account has a phone,
        // then a trailing space; an account with no phone ends in "false false ".
        assertEquals("login " + server.accounts.get(name).userId + " false " + (server.accounts.get(name).phone != null) + " ", events.get(1));
    }

    @Test
    public void loginOpensTheScreenForWhatTheDeviceHolds() {
        init();
        sdk.login(game);
        // On a first start with registering allowed, the type is 4, the screen that
        // fastRegisterShowsThePagesRegistersAndLogsIn opens as FastRegisterFragment.
        assertEquals(4, type());
        SDKUtils.sSDKInfo.setAllowUserRegister(false);
        sdk.login(game);
        // With user registering turned off, the choice becomes 8.
        assertEquals(8, type());
        SDKUtils.sSDKInfo.setFirstStart(false);
        SDKUtils.sSDKInfo.setLastPhoneNumber("13800000000");
        sdk.login(game);
        // After the first start, a stored last phone number leads to 7; clearing the number leads
        // to 0.
        assertEquals(7, type());
        SDKUtils.sSDKInfo.setLastPhoneNumber("");
        sdk.login(game);
        assertEquals(0, type());

        server.addAccount("player1", "changed", null);
        SDKDBUtils.getInstance().saveUserData(app, "player1", "secret1");
        // Cleared so the wait below sees the type set by this login rather than the one left by
        // the calls above.
        SDKUtils.sActivityType = -1;
        sdk.login(game);
        await(() -> type() == 0);
        assertEquals("登录失败：密码错误", toast());
        // The stored password no longer matches the server's, so the automatic login fails with a
        // toast, returns to type 0 and adds no event beyond init.
        assertEquals(1, events.size());
    }

    @Test
    public void accountLoginGivesTheLoginData() {
        // The game receives extUserId, as the event below shows with ext9.
        server.addAccount("player1", "secret1", null).extUserId = "ext9";
        server.onlineText = "适度游戏益脑";
        SDKActivity a = loginScreen();
        assertEquals("LoginFragment", screen(a));
        type(a, "xf_login_account_et", "player1");
        type(a, "xf_login_pwd_et", "secret1");
        click(a, "xf_login_login_bt");
        await(() -> events.size() > 1);
        assertEquals("login ext9 false false ", events.get(1));
        // After login, the server's online text shows as the message of the latest alert dialog.
        assertEquals("适度游戏益脑", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A successful login saves the typed password in the device table, and the activity then
        // closes.
        assertEquals("secret1", SDKDBUtils.getInstance().getUserData(app, "player1").getSafePassword());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        server.addAccount("player1", "secret1", null);
        SDKActivity a = loginScreen();
        type(a, "xf_login_account_et", "player1");
        type(a, "xf_login_pwd_et", "secret2");
        click(a, "xf_login_login_bt");
        await(toastIs("登录失败：密码错误"));
        type(a, "xf_login_pwd_et", "");
        click(a, "xf_login_login_bt");
        // An empty password is refused locally with a toast, so the server log holds only the
        // first login request.
        assertEquals("请输入密码", toast());
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/sdk/login")).count());
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedAccountsPopupPicksAndDeletes() {
        init();
        SDKDBUtils db = SDKDBUtils.getInstance();
        // Saved in this order, gamma1 gets the highest login_order, so it comes first in the list
        // and fills the account field.
        db.saveUserData(app, "alpha1", "pwA");
        db.saveUserData(app, "beta1", "pwB");
        db.saveUserData(app, "gamma1", "pwC");
        // none of them is known to the server, so the automatic login fails to the login screen
        sdk.login(game);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        SDKActivity a = launch();
        assertEquals("LoginFragment", screen(a));
        assertEquals("gamma1", text(a, "xf_login_account_et"));
        click(a, "xf_login_show_account");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 2 is the oldest account, alpha1, and picking it fills both the name and the
        // password.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("alpha1pwA", text(a, "xf_login_account_et") + text(a, "xf_login_pwd_et"));

        click(a, "xf_login_show_account");
        list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        // Deletes the row at position 0, gamma1. Two rows remain, the fields show beta1, and the
        // database loses gamma1 too.
        adapter.getView(0, null, list).findViewById(a.getResources().getIdentifier("xf_item_account_delete_tv", "id", a.getPackageName())).performClick();
        assertEquals(2, adapter.getCount());
        assertEquals("beta1pwB", text(a, "xf_login_account_et") + text(a, "xf_login_pwd_et"));
        assertEquals(null, db.getUserData(app, "gamma1"));
    }

    @Test
    public void smsLoginKeepsTheAliveIdForTheNextLogin() {
        SDKActivity a = loginScreen();
        click(a, "xf_login_login_by_msg_ll");
        assertEquals("MsgLoginFragment", screen(a));
        // Sends a code to the number from the SMS login screen and types it in.
        code(a, "xf_msg_login", "13800000001");
        click(a, "xf_msg_login_login_bt");
        loggedInAs("13800000001");
        // After an SMS login, an alive_id is saved in the "yyUtils" preferences.
        assertFalse(SPUtils.getInstance("yyUtils").getString("alive_id").isEmpty());

        // The next login uses that id: it calls alive_login and reports the same login event as
        // before.
        sdk.login(game);
        await(() -> events.size() > 2);
        assertEquals(events.get(1), events.get(2));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/sdk/alive_login")));
    }

    @Test
    public void fastRegisterShowsThePagesRegistersAndLogsIn() {
        init();
        sdk.login(game);
        SDKActivity a = launch();
        assertEquals("FastRegisterFragment", screen(a));
        click(a, "xf_fast_register_user_agreement_tv");
        // The agreement and privacy links open addresses on the test server in the WebView;
        // popping the back stack returns to the register screen.
        assertEquals(server.address() + "/agreement.html", shadowOf((WebView) view(a, "xf_web_wv")).getLastLoadedUrl());
        a.getSupportFragmentManager().popBackStackImmediate();
        click(a, "xf_fast_register_user_privacy_tv");
        assertEquals(server.address() + "/privacy.html", shadowOf((WebView) view(a, "xf_web_wv")).getLastLoadedUrl());
        a.getSupportFragmentManager().popBackStackImmediate();

        // The fast register screen fills in an account name itself; the test keeps that name to
        // check the login.
        String account = text(a, "xf_fast_register_account_et");
        // This first click makes registering refused and the second allows it, so the agreement
        // box starts ticked.
        click(a, "xf_fast_register_agree_agreement_iv");
        click(a, "xf_fast_register_fast_register_bt");
        assertEquals("请先阅读并同意用户协议", toast());
        click(a, "xf_fast_register_agree_agreement_iv");
        click(a, "xf_fast_register_fast_register_bt");
        loggedInAs(account);
        // The server's password equals the one shown in the password field.
        assertEquals(text(a, "xf_fast_register_pwd_et"), server.accounts.get(account).password);
        // Fast registering leaves exactly one .png file in that folder of external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "lotosdk").list((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void phoneRegisterLogsIn() {
        // With user-name sign-in off on the server, the first login opens the phone register
        // screen.
        server.allowSignInUserName = false;
        init();
        sdk.login(game);
        SDKActivity a = launch();
        assertEquals("PhoneRegisterFragment", screen(a));
        code(a, "xf_phone_register", "13800000002");
        click(a, "xf_phone_register_agree_agreement_iv");
        click(a, "xf_phone_register_register_bt");
        assertEquals("请先阅读并同意用户协议", toast());
        click(a, "xf_phone_register_agree_agreement_iv");
        click(a, "xf_phone_register_register_bt");
        loggedInAs("13800000002");
        assertEquals("13800000002", server.accounts.get("13800000002").phone);
    }

    @Test
    public void findAccountListsTheDevicesAccounts() {
        server.addAccount("player1", "secret1", null);
        SDKActivity a = loginScreen();
        click(a, "xf_login_forget_account_pwd_tv");
        await(() -> "FindAccountFragment".equals(screen(a)));
        // The find screen shows the label for accounts used on this device.
        assertEquals(View.VISIBLE, view(a, "xf_device_logined_account_tv").getVisibility());
        a.getSupportFragmentManager().popBackStackImmediate();
        type(a, "xf_login_account_et", "player1");
        type(a, "xf_login_pwd_et", "secret1");
        click(a, "xf_login_login_bt");
        await(() -> events.size() > 1);

        // Changing the password on the server makes the next automatic login fail and fall back to
        // the login screen.
        server.accounts.get("player1").password = "changed";
        sdk.login(game);
        await(() -> type() == 0 && events.size() == 2 && toast().startsWith("登录失败"));
        SDKActivity b = launch();
        click(b, "xf_login_forget_account_pwd_tv");
        await(() -> "FindAccountFragment".equals(screen(b)));
        ListView list = (ListView) view(b, "xf_device_logined_account_lv");
        // The one stored account is listed. Tapping it returns to login with the name filled in
        // and the password field empty.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("LoginFragment", screen(b));
        assertEquals("player1", text(b, "xf_login_account_et") + text(b, "xf_login_pwd_et"));
    }

    @Test
    public void customerServiceShowsTheContactsAndDials() {
        SDKActivity a = loginScreen();
        click(a, "xf_login_forget_account_pwd_tv");
        await(() -> "FindAccountFragment".equals(screen(a)));
        click(a, "xf_device_logined_contact_gm_ll");
        await(() -> "ContactGMFragment".equals(screen(a)));
        // All four contact texts come from the server's customer-service answer.
        assertEquals("https://game.example 4000000000 10000 galtenix_game", text(a, "xf_contact_gm_website_tv") + " "
                + text(a, "xf_contact_gm_phone_tv") + " " + text(a, "xf_contact_gm_qq_tv") + " " + text(a, "xf_contact_gm_wechat_tv"));
        click(a, "xf_contact_gm_phone_tv");
        // The first tap only asks for CALL_PHONE; once it is granted, a second tap dials the
        // number.
        assertEquals("android.permission.CALL_PHONE", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game).grantPermissions("android.permission.CALL_PHONE");
        click(a, "xf_contact_gm_phone_tv");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());

        a.getSupportFragmentManager().popBackStackImmediate();
        click(a, "xf_device_logined_find_pwd_bt");
        // Customer service can also be reached from the reset-password screen.
        click(a, "xf_reset_pwd_connect_gm_bt");
        await(() -> "ContactGMFragment".equals(screen(a)));
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() {
        server.addAccount("player1", "secret1", "13800000003");
        SDKActivity a = loginScreen();
        click(a, "xf_login_forget_account_pwd_tv");
        await(() -> "FindAccountFragment".equals(screen(a)));
        click(a, "xf_device_logined_find_pwd_bt");
        code(a, "xf_reset_pwd", "13800000003");
        type(a, "xf_reset_pwd_new_pwd_et", "secret2");
        click(a, "xf_reset_pwd_reset_pwd_bt");
        // The reset logs the account in, and the new password is stored both on the server and on
        // the device.
        loggedInAs("player1");
        assertEquals("secret2", server.accounts.get("player1").password);
        assertEquals("secret2", SDKDBUtils.getInstance().getUserData(app, "player1").getSafePassword());
    }

    @Test
    public void bindPhoneAfterLoginAndOnRequest() {
        // the day's first login asks for it
        server.showBindPhone = "{\"registered\":false,\"login\":false}";
        sdk.setBindPhoneCallback(new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                events.add("bound");
            }
        });
        // Type 3 after login shows that the bind-phone screen was chosen.
        loggedIn();
        assertEquals(3, type());
        // Cleared so that bindPhone must set type 3 again by itself.
        SDKUtils.sActivityType = 0;
        sdk.bindPhone(game);
        assertEquals(3, type());
        SDKActivity a = launch();
        assertEquals("BindPhoneFragment", screen(a));
        code(a, "xf_bind_phone", "13800000004");
        click(a, "xf_bind_phone_bind_bt");
        await(() -> events.contains("bound"));
        // Binding marks the user as bound, stores the phone on the server and closes the activity.
        assertTrue(SDKUtils.sSDKUserData.isBindPhoneState());
        assertEquals("13800000004", server.accounts.get("player1").phone);
        assertTrue(a.isFinishing());

        sdk.bindPhone(game);
        // A bound account is refused with a toast; after resetData, the user is told to log in
        // first.
        assertEquals("账号已绑定手机", toast());
        SDKUtils.sSDKUserData.resetData();
        sdk.bindPhone(game);
        assertEquals("请先登录", toast());
    }

    @Test
    public void inputChecksToastTheirReason() {
        SDKManager.getInstance().applicationInit(app);
        // The first ID number passes; each refused value below gives its own toast.
        assertTrue(SDKInputCheckHelper.checkIDCard("11010519491231002X"));
        String[][] refused = {
                {"1101051949123100", "请输入18位身份证号码"}, {"110105194913310021", "身份证号码有误"},
                {"110105194912310021", "身份证号码有误"}, {"23800000000", "请输入正确的手机号"}, {"", "请输入手机号"}};
        for (String[] c : refused) {
            // Values of 11 characters, or empty ones, go to the phone check; the rest go to the ID
            // check.
            assertFalse(c[0].length() == 11 || c[0].isEmpty() ? SDKInputCheckHelper.checkPhoneName(c[0]) : SDKInputCheckHelper.checkIDCard(c[0]));
            assertEquals(c[1], toast());
        }
        assertTrue(SDKInputCheckHelper.checkPhoneName("13800000000") && SDKInputCheckHelper.checkCode("123456"));
        // A code with a letter in it is refused.
        assertFalse(SDKInputCheckHelper.checkCode("12a"));
        assertEquals("验证码有误", toast());
        assertFalse(SDKInputCheckHelper.checkPassword("12 345"));
        assertEquals("密码为6-32位字符，不能含空格", toast());
        // An account name must start with a letter, so "1abcdef" fails and "y1234567" passes.
        assertFalse(SDKInputCheckHelper.checkRegisterNameAndPwd("1abcdef", "123456"));
        assertEquals("账号为6-32位字母、数字或下划线，以字母开头", toast());
        assertTrue(SDKInputCheckHelper.checkRegisterNameAndPwd("y1234567", "123456"));
        // A password that is too short is refused alongside a phone number as well.
        assertFalse(SDKInputCheckHelper.checkPhoneNameAndPwd("13800000000", "123"));
        // A blank account name gives the enter-account toast.
        assertFalse(SDKInputCheckHelper.checkNameAndPwd(" ", "123"));
        assertEquals("请输入账号", toast());
    }

    @Test
    public void bindPhoneIsDueByTheSwitchesAndOnceADay() {
        SDKManager.getInstance().applicationInit(app);
        SDKUtils.sSDKUserData.setShowBindPhone(false);
        // With the bind-phone switch off, no prompt is due.
        assertFalse(LoginModule.isShowBindPhone("p1"));
        SDKUtils.sSDKUserData.setShowBindPhone(true);
        assertTrue(LoginModule.isShowBindPhone("p1"));
        // After one prompt for p1 a second is not due; setting ShowBindPhoneWhenSameDayClose makes
        // it due again.
        assertFalse(LoginModule.isShowBindPhone("p1"));
        SDKUtils.sSDKUserData.setShowBindPhoneWhenSameDayClose(true);
        assertTrue(LoginModule.isShowBindPhone("p1"));
        SDKUtils.sSDKUserData.setRegisterState(true);
        // A registered user, p2, is not prompted until the register switch is on, and is not
        // prompted once the phone is bound.
        assertFalse(LoginModule.isShowBindPhone("p2"));
        SDKUtils.sSDKUserData.setShowBindPhoneRegister(true);
        assertTrue(LoginModule.isShowBindPhone("p2"));
        SDKUtils.sSDKUserData.setBindPhoneState(true);
        assertFalse(LoginModule.isShowBindPhone("p2"));
    }

    @Test
    public void loginAnswersWithoutASessionStopSilently() {
        init();
        // These answers have ret "0" but an empty data, only a user_id, or only a session_id; each
        // is dropped without a toast, an event or a user.
        String[] answers = {"{\"ret\":\"0\",\"data\":\"\"}", "{\"ret\":\"0\",\"data\":{\"user_id\":\"5\"}}", "{\"ret\":\"0\",\"data\":{\"session_id\":\"s\"}}"};
        for (String answer : answers) {
            LoginModule.callback(0, answer, game, null, "p1", "pw1");
        }
        // A network failure shows 登录失败 with no reason after it.
        LoginModule.callback(-1, "timeout", game, null, "p1", "pw1");
        assertEquals("登录失败", toast());
        assertEquals("[init]", events.toString());
        assertEquals("", SDKUtils.sSDKUserData.getCurUserId());
        // No screen is started by any of these answers.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
