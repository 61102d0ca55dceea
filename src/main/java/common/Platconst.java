package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Platconst {
    public static String platform = "";
    public static String tecentBuglyAppID = "";

    // 读取AndroidManifest中application的meta-data
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 按渠道设置第三方SDK的参数
    public static void initConfige(String channel) {
        tecentBuglyAppID = "YOUR_BUGLY_APP_ID_" + channel;
    }
}
