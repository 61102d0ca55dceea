package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import cn.cheerz.swkd2mi.R;

import com.tencent.bugly.Bugly;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubs.VendorServer;
import zalbero.AppHost;
import zalbero.MainActivity;
import zalbero.swkdApp;

// What waits for privacy consent: the open-app log (func 31) and the start of the Bugly and Xiaomi SDKs.
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    VendorServer server;
    swkdApp app;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        app = (swkdApp) RuntimeEnvironment.getApplication();
        InitManyThirdSDK.isSDKInit = false;  // a new process: the app's and the SDKs' statics start afresh
        Bugly.initCount = 0;
        MiCommplatform.initCount = 0;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c9e01d2b4f678");
        ShadowBuild.setManufacturer("Xiaomi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    List<VendorServer.Request> openAppLogs() {
        return server.received("www.kidsapp.example");
    }

    void assertOpenAppLog(VendorServer.Request log, String manufacturer) {
        Map<String, String> p = log.params;
        assertEquals("31", p.get("func"));
        assertEquals("5a3c9e01d2b4f678", p.get("uni"));
        assertEquals("swkd2mi", p.get("app"));
        assertEquals(manufacturer, p.get("man"));
        assertEquals(LocalDate.now().toString(), p.get("day"));
        assertEquals("mi", p.get("cha"));
        assertEquals("2.0", p.get("vern"));
    }

    @Test
    public void beforeConsentNothingIsSentOrStartedAndHomeAgreeDoesBoth() {
        MainActivity activity = AppHost.launchToHome();
        assertEquals(0, Bugly.initCount);
        assertEquals(0, MiCommplatform.initCount);

        AppHost.click(activity.findViewById(R.id.btn_agree));
        assertEquals(1, Bugly.initCount);
        assertEquals(1, MiCommplatform.initCount);
        AppHost.waitFor(() -> !openAppLogs().isEmpty());
        assertEquals(1, openAppLogs().size());  // none from the launch before consent
        assertOpenAppLog(openAppLogs().get(0), "Xiaomi");
    }

    @Test
    public void withConsentAppStartStartsSdksOnceAndLaunchSendsLog() {
        app.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).edit().putInt("privacy_agree", 1).commit();
        app.onCreate();  // the host starts the app's process after an earlier run's consent
        assertEquals(1, Bugly.initCount);
        assertEquals(1, MiCommplatform.initCount);

        ShadowBuild.setManufacturer("HMD Global & Co");
        MainActivity activity = AppHost.launchToHome();
        assertNull(activity.findViewById(R.id.btn_agree));
        AppHost.waitFor(() -> !openAppLogs().isEmpty());
        assertOpenAppLog(openAppLogs().get(0), "HMD Global & Co");
        assertEquals(1, Bugly.initCount);
        assertEquals(1, MiCommplatform.initCount);
    }
}
