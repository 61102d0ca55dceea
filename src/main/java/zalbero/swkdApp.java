/*
 * The Application object holds screen metrics, scale factors and the current lesson state, which
 * every page reads through its theApp field. It installs MultiDex while attaching its context. On
 * creation it reads the channel meta-data, configures the platform from it, and starts the
 * third-party SDKs before calling super.onCreate. calcDeviceInfo turns the screen size into scale
 * factors against a 1024x768 design.
 */
package zalbero;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.multidex.MultiDex;

import common.Platconst;

import java.util.List;

import usercenter.InitManyThirdSDK;

public class swkdApp extends Application{
    public double g_nScale;
    public double g_nScaleX;
    public double g_nScaleY;
    public boolean g_firstHome = true;
    public int g_nWidthOffset;
    public int g_nHeightOffset;
    public int g_nScreenWidth;
    public int g_nScreenHeight;
    public float g_nDensity;
    public swkStructs g_iniInfos;
    public int g_curPackage;
    public int g_curLesson;
    public ProgressDialog g_loading;
    public static final  String MI_APP_ID="YOUR_MI_APP_ID";
    public static final  String MI_APP_KEY="YOUR_MI_APP_KEY";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex is loaded.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {

        Platconst.platform = Platconst.getAppMetaData(getApplicationContext(), "MULT_CHANNEL");
        Platconst.initConfige(Platconst.platform);
        new InitManyThirdSDK().init(this.getApplicationContext(),MI_APP_ID,MI_APP_KEY);
        super.onCreate();
    }
    /**
     * Returns true only when a running process has this process's pid and is named exactly like
     * the package, which is the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * g_nScreenWidth and g_nScreenHeight must be set before this is called; otherwise every factor
     * is 0.
     */
    public void calcDeviceInfo() {
        //以1024x768为基准计算缩放
        this.g_nScaleX = this.g_nScreenWidth/1024.0;
        this.g_nScaleY = this.g_nScreenHeight/768.0;

        this.g_nScale = (g_nScaleX < g_nScaleY)?g_nScaleX:g_nScaleY;
        if(this.g_nScale >= 1)
        {
            this.g_nScale = 1;
        }
        // For a 1280x800 screen, g_nScaleX is 1.25 and g_nScaleY is about 1.042, so g_nScale ends
        // as about 1.042, the smaller of the two.
        this.g_nScale = g_nScaleX < g_nScaleY ? g_nScaleX:g_nScaleY;

        this.g_nHeightOffset = 0;
        this.g_nWidthOffset = 0;
    }
}
