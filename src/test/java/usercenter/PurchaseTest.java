package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alipay.PayTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import common.Platconst;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.VendorServer;
import zalbero.AppHost;
import zalbero.MainActivity;

// Buying the course from the user centre: order (btn_dg) → SwGroupBuyActivity → Alipay or, on xtc, a QR order.
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String PHONE = "13800000002";
    static final String PASSWORD = "secret77";
    VendorServer server;
    ActivityController<UserAppCenter> centre;

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start();
        server.register(PHONE, PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // MainActivity → home → settings → Cheerz log-in → order: the group-buy page with its prices read.
    // Keys paid while logged in (bought from another app) are marked on the server before the order.
    SwGroupBuyActivity openGroupBuy(String... paidKeys) {
        MainActivity main = AppHost.launchToHome();
        AppHost.click(main.getScene().findViewById(2020));
        centre = AppHost.startNext(main, UserAppCenter.class);
        AppHost.click(centre.get().findViewById(R.id.btn_login));
        LoginActivity login = AppHost.startNext(centre.get(), LoginActivity.class).get();
        AppHost.click(login.findViewById(R.id.btn_login_cz));
        ((EditText) login.findViewById(R.id.edit_user_id)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        AppHost.click(login.findViewById(R.id.btn_goto_login));
        AppHost.waitFor(login::isFinishing);
        centre.pause().resume();
        for (String key : paidKeys) server.markPaid(PHONE, key);
        AppHost.click(centre.get().findViewById(R.id.btn_dg));
        SwGroupBuyActivity buy = AppHost.startNext(centre.get(), SwGroupBuyActivity.class).get();
        AppHost.waitFor(() -> text(buy, R.id.group_app_price).length() > 0);
        assertEquals("30", text(buy, R.id.main_app_price));
        assertEquals("68", text(buy, R.id.group_app_price));
        ImageView icon = (ImageView) buy.findViewById(R.id.main_app_ic);
        assertEquals(R.drawable.sw_ic_g2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return buy;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // The order dialog of a buy button, then "支付宝订购".
    static void order(SwGroupBuyActivity buy, int button, String message) {
        AppHost.click(buy.findViewById(button));
        assertEquals("订 购", text(buy, R.id.dialog_title));
        assertEquals(message, text(buy, R.id.dialog_msg));
        assertEquals("支付宝订购", text(buy, R.id.btn_1));
        AppHost.click(buy.findViewById(R.id.btn_1));
    }

    int count(String func) {
        int n = 0;
        for (VendorServer.Request r : server.received("www.appvendor.example")) {
            if (func.equals(r.params.get("func"))) n++;
        }
        return n;
    }

    VendorServer.Request last(String func) {
        VendorServer.Request found = null;
        for (VendorServer.Request r : server.received("www.appvendor.example")) {
            if (func.equals(r.params.get("func"))) found = r;
        }
        return found;
    }

    // Paid: "正在校验购买课程", then the record, the restart flag and the thanks whose button closes the page.
    void finishPaidOrder(SwGroupBuyActivity buy) {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "正在校验购买课程".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("恭喜您购买成功", text(buy, R.id.dialog_msg));
        assertEquals(1, PayTools.readAllBuyRecord(buy));
        assertEquals(1, PayTools.getRestartActivity(buy));
        assertFalse(buy.isFinishing());
        AppHost.click(buy.findViewById(R.id.btn_1));
        assertTrue(buy.isFinishing());
        centre.pause().resume();
        assertEquals("已订购", text(centre.get(), R.id.user_state));
        // The restart flag, taken by the user centre: leaving it starts the main activity anew.
        assertEquals(0, PayTools.getRestartActivity(buy));
        centre.get().onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(centre.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupRecordOnTheServerDisablesTheGroupButton() {
        SwGroupBuyActivity buy = openGroupBuy(VendorServer.GROUP_KEYS.split("_g_"));
        View mark = buy.findViewById(R.id.btn_group_buy_disable);
        AppHost.waitFor(() -> mark.getVisibility() == View.VISIBLE);
        assertFalse(buy.findViewById(R.id.btn_group_buy).isEnabled());
        assertTrue(buy.findViewById(R.id.btn_main_buy).isEnabled());
        assertEquals("swkd", last("30").params.get("c"));
    }

    @Test
    public void mainBuyIsSignedAndReportedThenUnpaidRecordsNothingAndPaidRecords() {
        SwGroupBuyActivity buy = openGroupBuy();
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        waitForToast("用户中途取消支付操作。");
        assertNull(buy.findViewById(R.id.dialog_title));
        String tradeNo = UserCenterAliManager.tradeNo;
        String st = last("13").params.get("st");
        assertEquals("POST", last("13").method);
        assertTrue(st.contains("out_trade_no=\"" + tradeNo + "\"") && st.contains("total_fee=\"30.00\""));
        assertTrue(PayTask.lastOrderInfo.startsWith(st + "&sign=\"") && PayTask.lastOrderInfo.endsWith("&sign_type=\"RSA\""));
        AppHost.waitFor(() -> tradeNo.equals(server.value(PHONE, VendorServer.BUY_KEY + "-outtradeno")));
        assertEquals(1, count("17"));
        assertEquals(0, PayTools.readAllBuyRecord(buy));
        assertEquals(0, PayTools.getRestartActivity(buy));
        assertTrue(buy.findViewById(R.id.btn_group_buy).isEnabled());

        PayTask.setResultStatus("9000");
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        finishPaidOrder(buy);
        assertEquals(2, count("13"));
    }

    @Test
    public void groupBuyOrdersTheGroupKeyAtTheGroupPrice() {
        SwGroupBuyActivity buy = openGroupBuy();
        PayTask.setResultStatus("9000");
        order(buy, R.id.btn_group_buy, "识字快点1至3册全套\n订购价：68.00 元");
        finishPaidOrder(buy);
        assertTrue(last("13").params.get("st").contains("total_fee=\"68.00\""));
        assertEquals(UserCenterAliManager.tradeNo, server.value(PHONE, VendorServer.GROUP_KEYS + "-outtradeno"));
    }

    @Test
    public void staleSessionStopsTheOrderBeforeSigning() {
        SwGroupBuyActivity buy = openGroupBuy();
        UserCenterTool.setStringValueByKey(buy, "uc_se", "stale");
        PayTask.setResultStatus("9000");
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        waitForToast("登录失效请重新登录");
        assertEquals(0, count("13"));
        assertNull(server.value(PHONE, VendorServer.BUY_KEY + "-outtradeno"));
        assertEquals(0, PayTools.readAllBuyRecord(buy));
    }

    @Test
    public void signingErrorOfTheServerEndsTheOrderWithAMessage() {
        SwGroupBuyActivity buy = openGroupBuy();
        server.handle("www.appvendor.example/api.aspx", r -> {
            if ("13".equals(r.params.get("func"))) r.status = 500;
            return ("rst: 0\nuser: " + PHONE).getBytes(StandardCharsets.UTF_8);
        });
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        waitForToast("与服务器通信时发生错误，请稍后再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count("13"));
        assertEquals(0, PayTools.readAllBuyRecord(buy));
    }

    // xtc: the order is a QR code; "已支付" asks the server (func 14) about that order.
    ImageView orderQr(SwGroupBuyActivity buy) {
        Platconst.platform = "xtc";
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        AppHost.waitFor(() -> buy.findViewById(R.id.img_qr) != null);
        return (ImageView) buy.findViewById(R.id.img_qr);
    }

    static String decode(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void xtcQrOrderRecordsOnlyOnceTheServerSaysPaid() {
        SwGroupBuyActivity buy = openGroupBuy();
        ImageView qr = orderQr(buy);
        View dialog = (View) qr.getParent();
        assertEquals(300, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        assertEquals("识字快点2全套课程[小天才]", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("请用支付宝扫码支付 30.00 元", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        String tradeNo = UserCenterAliManager.tradeNo;
        AppHost.waitFor(() -> tradeNo.equals(server.value(PHONE, VendorServer.BUY_KEY + "-outtradeno")));
        String scanned = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(scanned, scanned.contains("out_trade_no=\"" + tradeNo + "\"&subject=\"识字快点2全套课程[小天才]\""));

        View paid = dialog.findViewById(R.id.btn_1);
        assertEquals("已支付", ((TextView) paid).getText().toString());
        AppHost.click(paid);
        waitForToast("尚未完成支付，请扫码支付后再试");
        assertNotNull(dialog.getParent());
        assertEquals(0, PayTools.readAllBuyRecord(buy));
        assertEquals(tradeNo, last("14").params.get("od"));

        server.markOrderPaid(tradeNo);
        AppHost.click(paid);
        AppHost.waitFor(buy::isFinishing);
        assertNull(dialog.getParent());
        assertEquals(1, PayTools.readAllBuyRecord(buy));
        assertEquals(1, PayTools.getRestartActivity(buy));
        assertEquals(0, count("13"));
        centre.pause().resume();
        assertEquals("已订购", text(centre.get(), R.id.user_state));
    }

    @Test
    public void xtcCancelClosesTheDialogsAndAStaleSessionShowsNoCode() {
        SwGroupBuyActivity buy = openGroupBuy();
        View dialog = (View) orderQr(buy).getParent();
        AppHost.click(dialog.findViewById(R.id.btn_2));
        assertNull(buy.findViewById(R.id.img_qr));
        assertNull(buy.findViewById(R.id.dialog_title));
        assertFalse(buy.isFinishing());

        UserCenterTool.setStringValueByKey(buy, "uc_se", "stale");
        order(buy, R.id.btn_main_buy, "识字快点2全套课程\n订购价：30.00 元");
        waitForToast("登录失效请重新登录");
        assertNull(buy.findViewById(R.id.img_qr));
        assertEquals(0, PayTools.readAllBuyRecord(buy));
    }
}
