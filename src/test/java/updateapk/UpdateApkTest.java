package updateapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.VendorServer;
import zalbero.AppHost;
import zalbero.MainActivity;

// The new-version check the first home view of a run starts (MainActivity message 1000).
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {
    VendorServer server;
    Context app;
    File apk;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        app = RuntimeEnvironment.getApplication();
        apk = new File(app.getFilesDir(), "cn.cheerz.swkd2mi.apk");
        CzUpdateAPK.apkDownloading = false;  // a new process
        inFront(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The host's activity manager: the app's task runs on top, or no task of it does.
    void inFront(boolean front) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (front) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, MainActivity.class);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    int savedState(String version) {
        String key = "K_APK_DL_ID_" + version;
        return app.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(key, -1);
    }

    void saveState(String version, int state) {
        String key = "K_APK_DL_ID_" + version;
        app.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(key, state).commit();
    }

    List<String> apkRanges() {
        List<String> ranges = new ArrayList<>();
        for (VendorServer.Request r : server.received("update.example")) {
            if (r.path.endsWith(".apk")) ranges.add(String.valueOf(r.headers.getFirst("Range")));
        }
        return ranges;
    }

    // An earlier run stopped after 15000 bytes of version 2.1's apk; returns the whole apk.
    byte[] partlyDownloaded() throws Exception {
        byte[] expected = VendorServer.apk("2.1");
        Files.write(apk.toPath(), Arrays.copyOf(expected, 15000));
        saveState("2.1", 0);
        server.publishApk("2.1");
        return expected;
    }

    AlertDialog waitForDialog() {
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版更新", shadowOf(dialog).getTitle().toString());
        assertEquals("即将为您安装新版本", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void higherVersionDownloadsApkAndOffersToInstallIt() throws Exception {
        server.publishApk("2.0.1");
        MainActivity activity = AppHost.launchToHome();
        AlertDialog dialog = waitForDialog();
        byte[] expected = VendorServer.apk("2.0.1");
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertEquals(2, savedState("2.0.1"));
        assertEquals(Arrays.asList("null", "bytes=0-" + expected.length), apkRanges());
        // other apps may read the package for the installer, but neither change it nor write beside it
        assertFalse(Files.getPosixFilePermissions(app.getFilesDir().toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));

        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionNotAboveOursRemovesOldApkWithoutDownloading() throws Exception {
        Files.write(apk.toPath(), VendorServer.apk("1.9"));
        server.publishApk("2.0");
        AppHost.launchToHome();
        AppHost.waitFor(() -> !apk.exists());
        assertEquals(1, server.received("update.example").size());
        assertEquals(-1, savedState("2.0"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedCompleteDownloadShowsDialogWithoutDownloadingAgain() throws Exception {
        byte[] expected = VendorServer.apk("2.1");
        Files.write(apk.toPath(), expected);
        saveState("2.1", 2);
        server.publishApk("2.1");
        AppHost.launchToHome();
        waitForDialog();
        assertEquals(Arrays.asList("null"), apkRanges());  // the size check only
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void interruptedDownloadResumesFromItsLengthAndAsksNothingInBackground() throws Exception {
        byte[] expected = partlyDownloaded();
        inFront(false);
        AppHost.launchToHome();
        AppHost.waitFor(() -> savedState("2.1") == 2);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        assertEquals(Arrays.asList("null", "bytes=15000-" + expected.length), apkRanges());
        Thread.sleep(200);
        AppHost.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void interruptedDownloadFromAServerThatIgnoresTheRangeIsWrittenWhole() throws Exception {
        byte[] expected = partlyDownloaded();
        server.ranges = false;
        AppHost.launchToHome();
        AppHost.waitFor(() -> savedState("2.1") == 2);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }
}
