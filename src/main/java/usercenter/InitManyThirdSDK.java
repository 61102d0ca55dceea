/*
 * Initializes Bugly crash and upgrade reporting and the Mi game-center SDK, at most once per
 * process and only after the privacy-consent flag is set. isSDKInit is set only inside the consent
 * branch. A call made before consent therefore does nothing, and a later call after consent still
 * initializes.
 */
package usercenter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import common.Platconst;

public class InitManyThirdSDK {
    public static boolean isSDKInit = false;

    public void init(Context mContext, String miAppID, String miAppKey) {
        if (isSDKInit) {
            return;
        }

        if (CzAppSafetyRecord.isAgreePrivacy(mContext)) {
            initBugly(mContext.getApplicationContext(), Platconst.tecentBuglyAppID, Platconst.platform);

            // An empty or null ID skips only the Mi SDK; Bugly still starts and the flag is still
            // set, so a later call won't initialize the Mi SDK.
            if (!TextUtils.isEmpty(miAppID)) {
                //mi setting
                MiAppInfo appInfo = new MiAppInfo();
                appInfo.setAppId(miAppID);
                appInfo.setAppKey(miAppKey);
                MiCommplatform.Init(mContext.getApplicationContext(), appInfo);
            }

            isSDKInit = true;
        }
    }

    /**
     * The static Beta upgrade settings are assigned before Bugly.init so they take effect there;
     * chanal is reported as the app channel.
     */
    private void initBugly(Context mContext, String tecentBuglyAppID, String chanal){
        Bugly.setIsDevelopmentDevice(mContext, false);

        Beta.autoInit                      = true ;   // 自动初始化开关 true表示app启动自动初始化升级模块
        Beta.autoCheckUpgrade              = true ;   // 是否每次检测升级
        Beta.upgradeCheckPeriod            = 60 * 1000L ;  // 设置升级检查周期为60s
        Beta.initDelay                     = 1 * 1000L ;   // 设置启动延时为1s
        Beta.storageDir  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);   // 设置sd卡的Download为更新资源保存目录
        Beta.showInterruptedStrategy       = true ;   // 显示通知栏
        // 不在wifi下自动下载
        Beta.autoDownloadOnWifi            = false;
        Beta.canShowApkInfo                = true ;
        Beta.showInterruptedStrategy       = true ;   // 通知栏和弹窗都显示下载进度

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(chanal);

        Bugly.init(mContext, tecentBuglyAppID, false, strategy);
    }
}
