package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alipay.PayTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.VendorServer;
import zalbero.AppHost;
import zalbero.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret66";
    VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // MainActivity → home → settings (tag 2020) → the user centre.
    static ActivityController<UserAppCenter> openUserCentre() {
        MainActivity main = AppHost.launchToHome();
        AppHost.click(main.getScene().findViewById(2020));
        return AppHost.startNext(main, UserAppCenter.class);
    }

    // The user centre's log-in button, then Cheerz over Xiaomi, then the form.
    LoginActivity openCheerzLogin(Activity centre) {
        AppHost.click(centre.findViewById(R.id.btn_login));
        LoginActivity login = AppHost.startNext(centre, LoginActivity.class).get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_frame).getVisibility());
        AppHost.click(login.findViewById(R.id.btn_login_cz));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_frame).getVisibility());
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.edit_user_id, phone);
        type(login, R.id.edit_password, password);
        AppHost.click(login.findViewById(R.id.btn_goto_login));
    }

    static void waitForToast(String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Logged in with a Cheerz account that has no purchase; returns the user centre, resumed.
    ActivityController<UserAppCenter> loggedIn() {
        server.register(PHONE, PASSWORD);
        ActivityController<UserAppCenter> centre = openUserCentre();
        LoginActivity login = openCheerzLogin(centre.get());
        submitLogin(login, PHONE, PASSWORD);
        AppHost.waitFor(login::isFinishing);
        waitForToast("没找到订购记录");
        ShadowToast.reset();
        centre.pause().resume();
        return centre;
    }

    static String pref(Activity a, String key) {
        return UserCenterTool.getStringValueByKey(a, key);
    }

    @Test
    public void loggedOutViewShowsLoginRegisterAndVersion() {
        UserAppCenter centre = openUserCentre().get();
        assertEquals("未登录", text(centre, R.id.user_state));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.btn_reg).getVisibility());
        for (int id : new int[] {R.id.btn_logout, R.id.btn_dg, R.id.btn_recover, R.id.btn_del, R.id.user_id}) {
            assertEquals(View.GONE, centre.findViewById(id).getVisibility());
        }
        assertEquals("2.0", text(centre, R.id.app_version));

        // without a network log-in asks for one, and closing still closes
        shadowOf((ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.click(centre.findViewById(R.id.btn_login));
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        AppHost.click(centre.findViewById(R.id.btn_close));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndShowsLoginForm() {
        UserAppCenter centre = openUserCentre().get();
        AppHost.click(centre.findViewById(R.id.btn_reg));
        LoginActivity reg = AppHost.startNext(centre, LoginActivity.class).get();
        String[][] cases = {
            {"", "", "", "手机号不能为空"},
            {"1380000", "abcdef", "abcdef", "请输入11位手机号"},
            {PHONE, "", "", "注册密码不能为空"},
            {PHONE, "abc", "", "验证密码不能为空"},
            {PHONE, "abc", "abc", "密码不能少于6位"},
            {PHONE, "abcdef", "abcdeg", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            type(reg, R.id.edit_user_id, c[0]);
            type(reg, R.id.edit_password, c[1]);
            type(reg, R.id.edit_password2, c[2]);
            AppHost.click(reg.findViewById(R.id.btn_goto_regist));
            assertEquals(c[3], text(reg, R.id.hint_message));
        }
        assertTrue(server.received("www.appvendor.example").isEmpty());

        String password = "se cret+&66";  // as typed, spaces and signs included
        type(reg, R.id.edit_password, password);
        type(reg, R.id.edit_password2, password);
        AppHost.click(reg.findViewById(R.id.btn_goto_regist));
        AppHost.waitFor(() -> reg.findViewById(R.id.dialog_msg) != null);
        assertEquals("注册成功", text(reg, R.id.hint_message));
        assertEquals("才智账号注册成功。", text(reg, R.id.dialog_msg));
        assertTrue(server.hasAccount(PHONE));
        AppHost.click(reg.findViewById(R.id.btn_1));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.top_layout).getVisibility());

        // The new account logs in with that password.
        submitLogin(reg, PHONE, password);
        AppHost.waitFor(reg::isFinishing);
        assertEquals(PHONE, pref(reg, "uc_userid"));
    }

    @Test
    public void registeringATakenNumberSaysSo() {
        server.register(PHONE, "other1234");
        Intent intent = new Intent().putExtra("mode", LoginActivity.REGIST_MODE);
        LoginActivity reg = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(reg, R.id.edit_user_id, PHONE);
        type(reg, R.id.edit_password, PASSWORD);
        type(reg, R.id.edit_password2, PASSWORD);
        AppHost.click(reg.findViewById(R.id.btn_goto_regist));
        AppHost.waitFor(() -> text(reg, R.id.hint_message).equals("提示该账号已被注册"));
        assertNull(reg.findViewById(R.id.dialog_msg));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void cheerzLoginChecksFieldsAndPasswordThenFindsNoPurchase() {
        server.register(PHONE, PASSWORD);
        ActivityController<UserAppCenter> centre = openUserCentre();
        LoginActivity login = openCheerzLogin(centre.get());
        submitLogin(login, "", "");
        assertEquals("手机号不能为空", text(login, R.id.hint_message));
        submitLogin(login, PHONE, "");
        assertEquals("请输入密码", text(login, R.id.hint_message));
        submitLogin(login, PHONE, "wrong666");
        AppHost.waitFor(() -> text(login, R.id.hint_message).equals("登录失败，用户名或密码错误"));
        assertNull(pref(login, "uc_se"));

        submitLogin(login, PHONE, PASSWORD);
        AppHost.waitFor(login::isFinishing);
        waitForToast("没找到订购记录");
        assertEquals(PHONE, pref(login, "uc_userid"));
        assertTrue(pref(login, "uc_se").length() > 0);
        assertEquals(0, PayTools.readAllBuyRecord(login));
        boolean asked = false;
        for (VendorServer.Request r : server.received("www.appvendor.example")) {
            asked |= "5".equals(r.params.get("func")) && VendorServer.BUY_KEY.equals(r.params.get("vn"))
                    && pref(login, "uc_se").equals(r.params.get("se"));
        }
        assertTrue(asked);
        assertEquals(1, server.received("dl.appvendor.example").size());

        // Logged in: state, user id and the account's buttons.
        centre.pause().resume();
        UserAppCenter uc = centre.get();
        assertEquals("登录中", text(uc, R.id.user_state));
        assertEquals("才智用户：" + PHONE, text(uc, R.id.user_id));
        for (int id : new int[] {R.id.btn_dg, R.id.btn_recover, R.id.btn_del, R.id.btn_logout, R.id.user_id}) {
            assertEquals(View.VISIBLE, uc.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, uc.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.btn_reg).getVisibility());
    }

    @Test
    public void cheerzLoginOfAPaidAccountRestoresThePurchase() {
        server.register(PHONE, PASSWORD);
        server.markPaid(PHONE);
        ActivityController<UserAppCenter> centre = openUserCentre();
        LoginActivity login = openCheerzLogin(centre.get());
        submitLogin(login, PHONE, PASSWORD);
        AppHost.waitFor(() -> login.findViewById(R.id.dialog_msg) != null);
        assertEquals("课 程 恢 复", text(login, R.id.dialog_title));
        assertEquals(1, PayTools.readAllBuyRecord(login));
        AppHost.click(login.findViewById(R.id.btn_1));
        assertTrue(login.isFinishing());
        centre.pause().resume();
        assertEquals("已订购", text(centre.get(), R.id.user_state));
        assertEquals(View.GONE, centre.get().findViewById(R.id.btn_dg).getVisibility());
    }

    @Test
    public void xiaomiLoginWithoutPurchaseClosesAndKeepsNothing() {
        UserAppCenter centre = openUserCentre().get();
        AppHost.click(centre.findViewById(R.id.btn_login));
        LoginActivity login = AppHost.startNext(centre, LoginActivity.class).get();
        AppHost.click(login.findViewById(R.id.btn_login_mi));
        AppHost.waitFor(login::isFinishing);
        waitForToast("没有购买记录");
        assertEquals(0, PayTools.readAllBuyRecord(login));
        assertNull(pref(login, "mi_userid"));
        assertEquals(1, server.received("dl.appvendor.example").size());
    }

    @Test
    public void xiaomiLoginWithPurchaseRestoresAndCannotOrder() {
        MiCommplatform.setPayResult(0);
        ActivityController<UserAppCenter> centre = openUserCentre();
        AppHost.click(centre.get().findViewById(R.id.btn_login));
        LoginActivity login = AppHost.startNext(centre.get(), LoginActivity.class).get();
        AppHost.click(login.findViewById(R.id.btn_login_mi));
        AppHost.waitFor(() -> login.findViewById(R.id.dialog_msg) != null);
        assertEquals("成功恢复购买记录", text(login, R.id.dialog_msg));
        AppHost.click(login.findViewById(R.id.btn_1));
        assertTrue(login.isFinishing());
        String uid = String.valueOf(MiCommplatform.STAND_IN_UID);
        assertEquals(uid, pref(login, "mi_userid"));
        assertEquals(1, PayTools.readAllBuyRecord(login));
        AppHost.waitFor(() -> server.received("www.kidsapp.example").size() == 1);
        VendorServer.Request report = server.received("www.kidsapp.example").get(0);
        assertEquals("7001", report.params.get("func"));
        assertEquals(uid, report.params.get("uid"));

        centre.pause().resume();
        UserAppCenter uc = centre.get();
        assertEquals("已订购", text(uc, R.id.user_state));
        assertEquals("小米用户：" + uid, text(uc, R.id.user_id));
        // The order button is hidden once bought; its handler still turns a Xiaomi user away.
        AppHost.click(uc.findViewById(R.id.btn_dg));
        assertEquals("无 法 订 购", text(uc, R.id.dialog_title));
        AppHost.click(uc.findViewById(R.id.btn_1));
        assertEquals("未登录", text(uc, R.id.user_state));
        assertNull(pref(uc, "mi_userid"));
        assertEquals(0, PayTools.readAllBuyRecord(uc));
    }

    @Test
    public void restoreAsksTheServerAgainAndLogOutClearsEverything() {
        UserAppCenter uc = loggedIn().get();
        AppHost.click(uc.findViewById(R.id.btn_recover));
        waitForToast("没找到订购记录");
        assertEquals("登录中", text(uc, R.id.user_state));

        server.markPaid(PHONE);
        AppHost.click(uc.findViewById(R.id.btn_recover));
        AppHost.waitFor(() -> uc.findViewById(R.id.dialog_msg) != null);
        assertEquals("成功为您恢复购买记录，现在可以下载新课程了！", text(uc, R.id.dialog_msg));
        AppHost.click(uc.findViewById(R.id.btn_1));
        assertEquals("已订购", text(uc, R.id.user_state));

        AppHost.click(uc.findViewById(R.id.btn_logout));
        assertEquals("未登录", text(uc, R.id.user_state));
        assertNull(pref(uc, "uc_se"));
        assertNull(pref(uc, "uc_userid"));
        assertEquals(0, PayTools.readAllBuyRecord(uc));
    }

    @Test
    public void deleteAccountWarnsThenNeedsTheRightPassword() {
        UserAppCenter uc = loggedIn().get();
        AppHost.click(uc.findViewById(R.id.btn_del));
        assertEquals("仍要注销", text(uc, R.id.btn_2));
        AppHost.click(uc.findViewById(R.id.btn_2));
        assertEquals(PHONE, text(uc, R.id.edit_user_id));
        AppHost.click(uc.findViewById(R.id.btn_goto_revoke));
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        type(uc, R.id.edit_password, "wrong666");
        AppHost.click(uc.findViewById(R.id.btn_goto_revoke));
        waitForToast("输入有误");
        assertTrue(server.hasAccount(PHONE));

        type(uc, R.id.edit_password, PASSWORD);
        AppHost.click(uc.findViewById(R.id.btn_goto_revoke));
        AppHost.waitFor(uc::isFinishing);
        assertEquals("账户已注销", ShadowToast.getTextOfLatestToast());
        assertFalse(server.hasAccount(PHONE));
        assertNull(pref(uc, "uc_se"));
        assertNull(pref(uc, "uc_userid"));
    }

    @Test
    public void privacyDialogShowsBothTextsAndStoresTheAnswer() {
        UserAppCenter uc = openUserCentre().get();
        AppHost.click(uc.findViewById(R.id.btn_pri));
        AppHost.click(uc.findViewById(R.id.yszc));
        AppHost.waitFor(() -> text(uc, R.id.xq_content).startsWith("隐私政策"));
        AppHost.click(uc.findViewById(R.id.yhxy));
        AppHost.waitFor(() -> text(uc, R.id.xq_content).startsWith("用户协议"));

        AppHost.click(uc.findViewById(R.id.btn_disagree));
        assertEquals("请您同意隐私政策，否则无法处理网络请求", ShadowToast.getTextOfLatestToast());
        assertNull(uc.findViewById(R.id.btn_agree));
        assertEquals(0, uc.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", -1));

        AppHost.click(uc.findViewById(R.id.btn_pri));
        AppHost.click(uc.findViewById(R.id.btn_agree));
        assertNull(uc.findViewById(R.id.btn_agree));
        assertEquals(1, uc.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", -1));
        assertFalse(uc.isFinishing());
    }
}
