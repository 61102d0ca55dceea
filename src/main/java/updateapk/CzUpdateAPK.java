/*
 * Checks a remote version list for this package, downloads a newer APK into app-private storage
 * with resume support, and asks the user to install it. checkUpdateApk fetches the list, and
 * ConfigDownloadListener parses it and compares versions. Then, by the download state persisted
 * under a per-version key, it starts a download, resumes one, or verifies a finished file.
 * download reads the file size and starts DownloadThreadPro, while ApkDownloadCheckFailRun polls
 * every five seconds and restarts an interrupted download. A size-matched file goes to
 * installHandler, which shows the install prompt, and the static apkDownloading flag and mDlState
 * are shared by all these threads.
 */
package updateapk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

public class CzUpdateAPK {
    /**
     * Set true once a download starts and false when it ends, fails or is reset; being static, it
     * is shared by every instance of this class.
     */
    public static boolean apkDownloading;
    Context context;
    String mSerVersion = null;
    String mLocalVersion = null;
    String mUpdateUrl = null;
    String mDlIdKey = null;
    /**
     * Mirrors the value persisted in SharedPreferences under mDlIdKey: -1 means no usable
     * download, 0 downloading or interrupted, 2 finished.
     */
    int mDlState = -1;
    String apk_download_destination = null;
    final String version_ini_url = "http://update.example/android/version.ini";


    /**
     * Builds the target path in app-private files storage, for example
     * <filesDir>/com.example.app.apk, after making sure the directory exists.
     */
    public CzUpdateAPK(Context context) {
        super();
        this.context = context;

        String packageName = context.getPackageName();

        apk_download_destination = context.getFilesDir().getAbsolutePath() + "/";
        makeDirector(apk_download_destination);
        apk_download_destination += packageName + ".apk";
        System.out.println("apk dir size = " + apk_download_destination);
    }

    /**
     * Strips one trailing slash and creates the directory tree if absent. It then grants read and
     * execute to everyone and write to the owner only; an empty path throws
     * StringIndexOutOfBoundsException from charAt(-1).
     */
    private void makeDirector(String path) {
        String lastChar = String.valueOf(path.charAt(path.length() - 1));
        if (lastChar.equals("/"))
            path = path.substring(0, path.length() - 1);
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        file.setExecutable(true, false);

        file.setReadable(true, false);

        file.setWritable(true, true);
    }

    /**
     * Only starts the asynchronous fetch of the version list; every later step runs from
     * ConfigDownloadListener.onComplete.
     */
    public void checkUpdateApk() {
        System.out.println("更新APK - 检查新版本");
        CzUpdateUnity.makeDirector(Environment.getExternalStorageDirectory() + "/SampleStudio/");

        new CzAndHttpGet(context, new ConfigDownloadListener(), version_ini_url).execute();
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this object, and messages sent from download threads are handled on that
     * thread.
     */
    final Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    final File file = (File) msg.obj;
                    // When another app is in front the prompt is dropped, but the file and state 2
                    // remain, so a later check reaches checkApkCompleteness and resends this
                    // message.
                    if (!isApplicationInForeground(context))
                        return;
                    // Re-applies the same read, execute and owner-write permissions that download
                    // set before the file goes to the installer.
                    file.setReadable(true, false);
                    file.setExecutable(true, false);
                    file.setWritable(true, true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage("即将为您安装新版本");
                    builder.setTitle("新版更新");
                    builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the file URI to the system package installer through an
                            // ACTION_VIEW intent carrying the APK MIME type.
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            // 执行意图进行安装
                            context.startActivity(install);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks only at the most recent task from getRunningTasks(1) and compares its top activity's
     * package with this app's; an empty task list gives false.
     */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on a worker thread because it opens a blocking connection. Equal file length and
     * Content-Length send message 1 to installHandler. Any other length resets state to -1 and
     * starts a fresh download, including -1 when the server sends no length. A non-200 response or
     * an exception does nothing.
     */
    void checkApkCompleteness(String pathurl, String apkPath) {
        int filesize = -1;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(pathurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                filesize = conn.getContentLength();
                File file = new File(apkPath);
                if (file.length() == filesize) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = file;
                    installHandler.sendMessage(message);
                    return;
                }
                mDlState = -1;
                CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
                downloadApkByCzDownloader();
            }
        } catch (Exception e) {

        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    //服务器版本高于本地版本时返回 true
    boolean checkHasHigherVersion() {
        // Needs both versions set; every dot-separated segment must parse as an int, or
        // NumberFormatException escapes to the caller.
        String serVer = mSerVersion;
        String locVer = mLocalVersion;
        // 逐段按数字比较, 如 1.10 高于 1.9, 2.0.1 高于 2.0
        String[] serParts = serVer.split("\\."), locParts = locVer.split("\\.");
        int cmp = 0;
        // Stops at the first unequal segment, with a missing segment counted as 0. Example: local
        // 1.9 and server 1.10 give 1=1, then 9<10, cmp -1, true; local 2.0 and server 2.0 give cmp
        // 0, false.
        for (int i = 0; cmp == 0 && i < Math.max(serParts.length, locParts.length); i++) {
            // Local is compared against server, so a negative cmp means the server version is
            // higher.
            cmp = Integer.compare(i < locParts.length ? Integer.parseInt(locParts[i]) : 0, i < serParts.length ? Integer.parseInt(serParts[i]) : 0);
        }
        if (cmp >= 0) {
            System.out.println("更新APK - 当前:" + locVer + "超过最新版本:" + serVer);
            return false;
        } else if (cmp < 0) {
            System.out.println("更新APK - 当前:" + locVer + "低于最新版本:" + serVer);
            return true;
        }
        return false;
    }

    /**
     * Removes a leftover APK once no newer version exists; if there is no file, nothing happens.
     */
    void deleteUpdateApk() {
        File ApkFile = new File(apk_download_destination);
        // 判断文件是否存在
        if (ApkFile.exists()) {
            if (ApkFile.delete()) {
                System.out.println("更新APK - 删除了安装包，成功");
            } else {
                System.out.println("更新APK - 删除了安装包，失败");
            }
        }


    }

    //先检查网络，通过后开始下载
    void downloadApkByCzDownloader() {
        // Only the no-connection case stops here; every other network type proceeds.
        if (CzHttpNetworkUtils.checkNetworkInfo(context) == CzHttpNetworkUtils.TYPE_NO_CONNECT) {
            System.out.println("更新APK - 请连接WIFI网络");
            return;
        }
        // The download setup does blocking network I/O, so it runs on a new thread instead of the
        // caller's.
        new Thread() {
            public void run() {
                download(mUpdateUrl, apk_download_destination);
            }
        }.start();
    }

    /**
     * Downloads into file, appending to whatever the file already holds, and records the outcome
     * in the shared flag, mDlState and preferences.
     */
    private final class DownloadThreadPro extends Thread {

        private URL url;
        private File file;
        private int fileLen;
        private long done;

        public DownloadThreadPro(URL url, File file, int fileLen) {
            this.url = url;
            this.file = file;
            this.fileLen = fileLen;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile randOut = null;
            BufferedInputStream bis = null;
            try {
                System.out.println("threadid:" + this.getId() + " start.");

                // The current file length is the resume offset: 0 for a new file, N after N bytes
                // were saved earlier.
                long startLoc = file.length();//线程开始的位置
                int endLoc = fileLen;
                done = file.length();
                conn = (HttpURLConnection) url.openConnection();
                // A connect timeout of 0 waits indefinitely, while the 30 s read timeout makes a
                // stalled transfer throw and end this thread.
                conn.setConnectTimeout(0);
                conn.setReadTimeout(30 * 1000);

                // Requests bytes from the resume offset onward, sending the total length as the
                // end value.
                conn.setRequestProperty("Range", "bytes=" + startLoc + "-"
                        + endLoc);

                System.out.println("总大小:" + endLoc);
                // Mode rws writes content and metadata synchronously on every write, so the length
                // a later resume reads reflects what was written.
                randOut = new RandomAccessFile(this.file, "rws");
                System.out.println("下载起始点 - start:" + startLoc);
                randOut.seek(startLoc);
                // If the file already holds fileLen bytes, nothing is read and control goes
                // straight to the length check.
                if (done != endLoc) {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) randOut.seek(0);  // 服务器不支持断点续传, 发来的是整个文件
                    bis = new BufferedInputStream(conn.getInputStream());
                    // Copies the response in 10 KB chunks until end of stream.
                    byte[] buf = new byte[1024 * 10];
                    int len = -1;
                    while ((len = bis.read(buf)) != -1) {
                        randOut.write(buf, 0, len);
                    }
                }
                System.out.println("下载完毕 文件大小:" + file.length());

                // Success needs the exact server length; state 2 is persisted before the install
                // message, so a later check verifies the file instead of downloading again.
                if (file.length() == fileLen) {
                    file.setReadable(true, false);
                    file.setExecutable(true, false);
                    file.setWritable(true, true);
                    apkDownloading = false;
                    mDlState = 2;
                    CzUpdateUnity.setIntValueByKey(context, mDlIdKey, 2);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = file;
                    installHandler.sendMessage(message);
                } else {
                    System.out.println("下载时发生错误:下载长度不等于服务器文件长度");
                    // A size mismatch deletes the file and resets state to -1, which the watchdog
                    // does not retry.
                    setRenewDownload(file);
                }

            } catch (Exception e) {
                System.out.println("下载时发生错误:" + e.getMessage());
                // mDlState stays 0 here, so ApkDownloadCheckFailRun sees the download stopped with
                // state 0 and restarts it, resuming from the partial file.
                apkDownloading = false;
            } finally {
                if (conn != null)
                    conn.disconnect();
                try {
                    if (randOut != null)
                        randOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (bis != null)
                        bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }

    /**
     * Opens a first connection only to confirm HTTP 200 and read Content-Length, then disconnects;
     * the worker thread opens its own ranged connection.
     */
    public void download(String pathurl, String saveFilePath) {
        HttpURLConnection conn = null;
        try {
            URL url = null;
            conn = null;
            try {
                url = new URL(pathurl);
                conn = (HttpURLConnection) url.openConnection();
                // A non-200 response changes no state and starts nothing.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    apkDownloading = true;
                    mDlState = 0;
                    CzUpdateUnity.setIntValueByKey(context, mDlIdKey, 0);
                    int fileLen = conn.getContentLength();
                    File file = new File(saveFilePath);
                    file.setReadable(true, false);
                    file.setExecutable(true, false);
                    file.setWritable(true, true);
                    // apkDownloading is already true, so the watchdog keeps polling until the
                    // worker ends.
                    ckDownloadFail.post(new ApkDownloadCheckFailRun());
                    new DownloadThreadPro(url, file, fileLen).start();
                }
            } catch (Exception e) {
                // A setup failure sets state -1, so a watchdog already posted stops without
                // retrying.
                apkDownloading = false;
                mDlState = -1;
                CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
            }
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Bound to the constructing thread's Looper like installHandler, so the watchdog runnables run
     * on that thread.
     */
    Handler ckDownloadFail = new Handler();

    class ApkDownloadCheckFailRun implements Runnable {

        @Override
        public void run() {
            // Reschedules itself every 5000 ms while a download runs. Once it stops, only state 0,
            // left by an exception in DownloadThreadPro, triggers a new download, and that
            // download posts a fresh watchdog. State 2 or -1 ends the polling.
            if (apkDownloading) {
                ckDownloadFail.postDelayed(new ApkDownloadCheckFailRun(), 5000);
            } else {
                if (mDlState == 0) {
                    downloadApkByCzDownloader();
                }
            }
        }

    }

    /**
     * Receives the version list body, or null when the fetch fails, and decides whether to
     * download, resume or verify.
     */
    class ConfigDownloadListener implements CzAsyncHttpListener {

        @Override
        public void onComplete(String respone) {
            String[] versionLines = null;
            if (respone == null) {
                System.out.println("更新APK - 没读到version.ini");
                return;
            }
            // Drops lines containing # or ! and blank lines, and cuts each line after its first =,
            // e.g. app=com.example.app|1.2.0|<url> becomes com.example.app|1.2.0|<url>.
            versionLines = CzUpdateUnity.readLongText(respone, true);
            if (versionLines == null) {
                System.out.println("更新APK - 没读到version.ini");
                return;
            }
            if (versionLines != null) {
                String packageName = context.getPackageName();
                for (int i = 0; i < versionLines.length; i++) {
                    // Matches by substring, and the first matching line with at least three
                    // |-separated fields wins: field 1 is the server version, field 2 the download
                    // URL.
                    if (versionLines[i].contains(packageName)) {
                        String[] fields = versionLines[i].split("\\|");
                        if (fields.length >= 3) {
                            mSerVersion = fields[1];
                            mUpdateUrl = fields[2];
                            // Cleared so that a failed package lookup leaves it null and the null
                            // check below returns.
                            mLocalVersion = null;
                            PackageInfo packInfo;
                            try {
                                packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                                mLocalVersion = packInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
            System.out.println("更新APK - server Version = " + mSerVersion + ", local Version  = " + mLocalVersion + ", url = " + mUpdateUrl);
            //检测新apk版本信息完整性
            if (mSerVersion == null || mLocalVersion == null || mUpdateUrl == null)
                return;
            //初始化下载ID
            mDlIdKey = "K_APK_DL_ID_" + mSerVersion;
            //若服务器上的版本号大于本机的版本号，则开始下载
            if (!checkHasHigherVersion()) {
                // Server not newer: drop any cached APK and stop.
                deleteUpdateApk();
                return;
            }
            if (CzHttpNetworkUtils.checkNetworkInfo(context) == CzHttpNetworkUtils.TYPE_NO_CONNECT) {
                System.out.println("更新APK - 请连接WIFI网络");
                return;
            }

            //读取下载id状态
            //0 下载中 2 下载完毕
            mDlState = CzUpdateUnity.getIntValueByKeyAndDefReturn(context, mDlIdKey, -1);
            // The key embeds mSerVersion, so a new release starts with no record. -1 downloads
            // fresh, and 0 resumes unless this process is already downloading. 2 verifies the
            // saved file on a separate thread.
            if (mDlState == -1) {
                System.out.println("更新APK - 无下载记录，下载新版本apk");
                mDlState = -1;
                CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
                downloadApkByCzDownloader();
            } else if (mDlState == 0) {
                if (apkDownloading)//正在下载时不重新下载
                    return;
                downloadApkByCzDownloader();
            } else if (mDlState == 2) {
                new Thread() {
                    public void run() {
                        checkApkCompleteness(mUpdateUrl, apk_download_destination);
                    }
                }.start();
            }
        }

    }

    /**
     * Deletes the partial file and resets the flag, mDlState and the persisted state to -1 on a
     * new thread, so the next version check downloads afresh.
     */
    private void setRenewDownload(final File file) {
        System.out.println("下载时出现了错误 : 重新下载");
        new Thread() {
            public void run() {
                if (file.exists()) {
                    file.delete();
                }
                apkDownloading = false;
                mDlState = -1;
                CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
            }
        }.start();
    }
}
