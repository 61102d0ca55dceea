// Stand-in for the Tencent Bugly crash/upgrade service SDK (not served by any registry): records that it was started.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static int initCount = 0;

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopment) {
    }

    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        initCount++;
    }
}
