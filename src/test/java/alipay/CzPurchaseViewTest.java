package alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.VendorServer;
import usercenter.UserCenterAliManager;
import zalbero.AppHost;
import zalbero.MainActivity;

// CzPurchaseView as a caller would use it: handed the running activity and a root view (the home page).
@RunWith(RobolectricTestRunner.class)
public class CzPurchaseViewTest {
    static final String PHONE = "13800000003";
    static final String PASSWORD = "secret88";
    VendorServer server;
    MainActivity main;
    ViewGroup root;
    CzPurchaseView panel;

    @Before
    public void start() throws Exception {
        server = VendorServer.start();
        main = AppHost.launchToHome();
        root = main.getScene();
    }

    @After
    public void stop() {
        server.stop();
    }

    // A new panel; its question "购买课程" once product.ini is read.
    AlertDialog open() {
        panel = new CzPurchaseView(main, root);
        assertSame(root, panel.getParent());
        return dialog("购买课程");
    }

    static AlertDialog dialog(String title) {
        AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    static void press(AlertDialog d, int which) {
        AppHost.click(d.getButton(which));
    }

    static void waitForToast(String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // "恢复购买" → "选择账号登录" → "示例账号": the panel's Cheerz log-in form.
    void openCheerzLogin(AlertDialog question) {
        press(question, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog select = dialog("选择账号登录");
        assertEquals("选择您购买课程时的账号，登录即可恢复", message(select));
        press(select, AlertDialog.BUTTON_NEUTRAL);
    }

    void type(int id, String text) {
        ((TextView) panel.findViewById(id)).setText(text);
    }

    String hint(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    void logIn(String phone, String password) {
        type(panel.LOGIN_EDIT_ACCOUNT_ID, phone);
        type(panel.LOGIN_EDIT_PSW_ID, password);
        AppHost.click(panel.findViewById(panel.LOGIN_BTN_LOGIN_ID));
    }

    @Test
    public void panelAsksWithTheProductPriceAndCancelRemovesIt() {
        AlertDialog question = open();
        assertEquals("您想要花￥30.00元 购买《识字快点2全套课程》吗？\n(如您已购买过本课程，请选择恢复购买)\n\n订购后可下载全部新课程",
                message(question));
        assertEquals(1, server.received("dl.appvendor.example").size());
        press(question, AlertDialog.BUTTON_NEGATIVE);
        assertNull(panel.getParent());
        assertFalse(question.isShowing());
    }

    @Test
    public void xiaomiRestoreUnpaidClosesThePanelAndPaidRestores() {
        press(open(), AlertDialog.BUTTON_NEUTRAL);
        press(dialog("选择账号登录"), AlertDialog.BUTTON_POSITIVE);
        waitForToast("购买失败");
        assertNull(panel.getParent());
        assertEquals(0, PayTools.readAllBuyRecord(main));

        MiCommplatform.setPayResult(0);
        press(open(), AlertDialog.BUTTON_NEUTRAL);
        press(dialog("选择账号登录"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = dialog("提示");
        assertEquals("成功恢复购买记录", message(done));
        assertEquals(0, PayTools.readAllBuyRecord(main));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PayTools.readAllBuyRecord(main));
        assertNull(panel.getParent());
        AppHost.waitFor(() -> server.received("www.shop.example").size() == 1);
        VendorServer.Request report = server.received("www.shop.example").get(0);
        assertEquals("7001", report.params.get("func"));
        assertEquals("swkd2mi_allbuy", report.params.get("paycode"));
        assertEquals(String.valueOf(MiCommplatform.STAND_IN_UID), report.params.get("uid"));
    }

    @Test
    public void cheerzLogInChecksThePasswordThenFindsNoHistoryOrRestores() {
        server.register(PHONE, PASSWORD);
        openCheerzLogin(open());
        String[][] cases = {{"", "", "手机号不能为空"}, {"1380000", "x", "请输入11位大陆手机号"}, {PHONE, "", "请输入密码"}};
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            assertEquals(c[2], hint(panel.LOGIN_ERR_HINT));
        }
        logIn(PHONE, "wrong888");
        AppHost.waitFor(() -> hint(panel.LOGIN_ERR_HINT).equals("登录失败，用户名或密码错误"));
        assertTrue(panel.findViewById(panel.LOGIN_BTN_LOGIN_ID).isEnabled());

        logIn(PHONE, PASSWORD);
        waitForToast("未找到历史购买记录");
        assertNull(panel.getParent());
        assertEquals(0, PayTools.readAllBuyRecord(main));

        server.markPaid(PHONE);
        openCheerzLogin(open());
        logIn(PHONE, PASSWORD);
        AlertDialog restored = dialog("课程恢复");
        assertEquals("成功为您恢复购买记录，现在可以下载新课程了！", message(restored));
        assertEquals(1, PayTools.readAllBuyRecord(main));
        press(restored, AlertDialog.BUTTON_POSITIVE);
        assertNull(panel.getParent());
    }

    @Test
    public void cheerzRegisterFormChecksEachFieldAndATakenNumber() {
        server.register(PHONE, PASSWORD);
        openCheerzLogin(open());
        AppHost.click(panel.findViewById(panel.LOGIN_BTN_REG_ID));
        assertNull(panel.findViewById(panel.LOGIN_LAYOUT_ID));
        String[][] cases = {
            {"", "", "", "手机号不能为空"},
            {"1380000", "", "", "请使用11位大陆手机号"},
            {PHONE, "", "", "请输入密码"},
            {PHONE, "abc", "", "密码小于6位"},
            {PHONE, "abcdef", "", "请输入二次确认密码"},
            {PHONE, "abcdef", "abcdeg", "两次输入的密码不匹配"},
        };
        for (String[] c : cases) {
            type(panel.REG_EDIT_ACCOUNT_ID, c[0]);
            type(panel.REG_EDIT_PSW_ID, c[1]);
            type(panel.REG_EDIT_PSW_2_ID, c[2]);
            AppHost.click(panel.findViewById(panel.REG_BTN_SURE));
            assertEquals(c[3], hint(panel.REG_ERR_HINT));
        }
        assertTrue(server.received("www.appvendor.example").isEmpty());

        type(panel.REG_EDIT_PSW_ID, "abcdef");
        type(panel.REG_EDIT_PSW_2_ID, "abcdef");
        AppHost.click(panel.findViewById(panel.REG_BTN_SURE));
        AlertDialog taken = dialog("提示");
        assertEquals("该账号已被注册", message(taken));
        assertFalse(panel.findViewById(panel.REG_BTN_SURE).isEnabled());
        press(taken, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", hint(panel.REG_EDIT_ACCOUNT_ID));
        assertTrue(panel.findViewById(panel.REG_BTN_SURE).isEnabled());
        assertEquals(View.INVISIBLE, panel.findViewById(panel.REG_ERR_HINT).getVisibility());
    }

    @Test
    public void cheerzBuyWithoutHistoryGoesToAlipayAndAPaidOrderRestoresLater() {
        server.register(PHONE, PASSWORD);
        press(open(), AlertDialog.BUTTON_POSITIVE);
        logIn(PHONE, PASSWORD);
        AlertDialog pay = dialog("课程购买");
        assertEquals("系统将打开支付宝进行￥30.00的支付操作", message(pay));
        assertEquals("未找到历史购买记录", hint(panel.LOGIN_ERR_HINT));
        press(pay, AlertDialog.BUTTON_POSITIVE);
        assertNull(panel.getParent());
        waitForToast("用户中途取消支付操作。");
        String tradeNo = UserCenterAliManager.tradeNo;
        AppHost.waitFor(() -> tradeNo.equals(server.value(PHONE, VendorServer.BUY_KEY + "-outtradeno")));
        assertEquals(0, PayTools.readAllBuyRecord(main));

        // That order paid after all (Alipay told the server): the next log-in finds it.
        server.markOrderPaid(tradeNo);
        press(open(), AlertDialog.BUTTON_POSITIVE);
        logIn(PHONE, PASSWORD);
        AlertDialog found = dialog("课程恢复");
        assertEquals("检测到支付宝已购买订单记录，开通了全套课程，感谢您的支持！", message(found));
        assertEquals(1, PayTools.readAllBuyRecord(main));
        assertEquals("1", server.value(PHONE, VendorServer.BUY_KEY));
        press(found, AlertDialog.BUTTON_POSITIVE);
        assertNull(panel.getParent());
    }
}
