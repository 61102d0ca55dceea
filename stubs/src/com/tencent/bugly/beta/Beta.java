// Stand-in for the Tencent Bugly upgrade module: its settings only.
package com.tencent.bugly.beta;

import java.io.File;

public class Beta {
    public static boolean autoInit;
    public static boolean autoCheckUpgrade;
    public static long upgradeCheckPeriod;
    public static long initDelay;
    public static File storageDir;
    public static boolean showInterruptedStrategy;
    public static boolean autoDownloadOnWifi;
    public static boolean canShowApkInfo;
}
