package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.VendorServer;
import zalbero.AppHost;

// The user centre's right page: the banner (Glide), the app list and the banner's QR code.
// NATIVE graphics: the QR code is read out of the banner's real pixels.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RightPageTest {
    VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = VendorServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Bitmap waitForBanner(UserAppCenter uc) {
        ImageView img = uc.findViewById(R.id.img_hd);
        AppHost.waitFor(() -> img.getDrawable() != null);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    // A market app Robolectric's package manager can launch.
    static void installMarket(Activity a, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answerOneLoadsTheBannerIntoTheImage() {
        UserAppCenter uc = UserCenterTest.openUserCentre().get();
        Bitmap banner = waitForBanner(uc);
        assertEquals("2", server.received("www.vendor.example").get(0).params.get("plat"));
        assertEquals(banner.getWidth(), banner.getHeight());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.img_hd).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.layout_applist).getVisibility());
        assertEquals("应用", text(uc, R.id.btn_changepage));
    }

    @Test
    public void answerFiveShowsTheAppListWhoseButtonsOpenAMarket() {
        server.answerAppHD("5|apps");
        UserAppCenter uc = UserCenterTest.openUserCentre().get();
        AppHost.waitFor(() -> uc.findViewById(R.id.layout_applist).getVisibility() == View.VISIBLE);
        assertEquals("活动", text(uc, R.id.btn_changepage));
        assertEquals(View.GONE, uc.findViewById(R.id.img_hd).getVisibility());

        // Only the pub channel's version button goes to the store.
        AppHost.click(uc.findViewById(R.id.app_version));
        assertNull(shadowOf(uc).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        AppHost.click(uc.findViewById(R.id.id_swkd1));
        assertEquals("未安装腾讯应用宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(uc).getNextStartedActivity());

        installMarket(uc, "com.huawei.appmarket");
        installMarket(uc, "com.tencent.android.qqdownloader");
        AppHost.click(uc.findViewById(R.id.id_swkd1));
        Intent market = shadowOf(uc).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
        assertEquals("market://details?id=cn.cheerz.swkd1pub", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // On a Huawei device Huawei's own market comes first.
        ShadowBuild.setManufacturer("HUAWEI");
        AppHost.click(uc.findViewById(R.id.id_czxtd));
        market = shadowOf(uc).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", market.getPackage());
        assertEquals("market://details?id=cn.cheerz.cztube", market.getDataString());

        AppHost.click(uc.findViewById(R.id.btn_changepage));
        assertEquals("应用", text(uc, R.id.btn_changepage));
        assertEquals(View.VISIBLE, uc.findViewById(R.id.img_hd).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.layout_applist).getVisibility());
        AppHost.click(uc.findViewById(R.id.btn_changepage));
        assertEquals("活动", text(uc, R.id.btn_changepage));
        assertEquals(View.VISIBLE, uc.findViewById(R.id.layout_applist).getVisibility());
    }

    @Test
    public void longPressThenScanOpensTheBannersAddress() {
        UserAppCenter uc = UserCenterTest.openUserCentre().get();
        ImageView img = uc.findViewById(R.id.img_hd);
        Bitmap banner = waitForBanner(uc);
        View dialogBg = uc.findViewById(R.id.dialog_bg);
        img.performLongClick();
        assertEquals(View.VISIBLE, dialogBg.getVisibility());
        AppHost.click(dialogBg);
        assertEquals(View.GONE, dialogBg.getVisibility());

        // A picture without a QR code: nothing opens, the progress closes.
        img.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        img.performLongClick();
        AppHost.click(uc.findViewById(R.id.btn_qrscan));
        assertEquals(View.GONE, dialogBg.getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(uc).getNextStartedActivity());

        img.setImageBitmap(banner);
        img.performLongClick();
        AppHost.click(uc.findViewById(R.id.btn_qrscan));
        AppHost.waitFor(() -> shadowOf(uc).peekNextStartedActivity() != null);
        Intent browser = shadowOf(uc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(VendorServer.BANNER_ADDRESS, browser.getDataString());
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(uc.isFinishing());
    }
}
