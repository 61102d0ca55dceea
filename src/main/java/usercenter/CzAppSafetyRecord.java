/*
 * Sends a single app-open record to a remote endpoint, and also offers small helpers that build
 * device, package and date strings. sendOpenAppLog first checks the stored privacy-consent flag.
 * It then collects the Android ID, the last package-name segment, the local date, a channel taken
 * from the package name, the version name and the manufacturer, and sends them as query parameters
 * of one asynchronous GET. The server reply only reaches the log; nothing is retried or stored.
 * isAgreePrivacy reads the same preference and is static so other classes can gate their work on
 * consent.
 */
package usercenter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;

public class CzAppSafetyRecord {
    /**
     * The tag comes from the runtime class, so a subclass would log under its own name.
     */
    String TAG = getClass().getSimpleName();

    public void sendOpenAppLog(Context contextx) {
        // A missing key reads as 0, so nothing is sent until a nonzero value has been stored under
        // "privacy_agree".
        int isAgreePrivacy = contextx.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0);
        if (isAgreePrivacy == 0) {
            return;
        }

        String androidId = getUniqueID(contextx);
        String packageId = getAppID(contextx);
        String today = getSimpleToday();
        String channel = getChannel(contextx);
        String version = getVerName(contextx);
        String maHuHao = getManufacure();
        Log.d(TAG, today + " " + androidId + " " +packageId);

        // Only the manufacturer and version name are percent-encoded; the ID, package segment,
        // date and channel are inserted as they are.
        String urlx = "http://www.kidsapp.example/api.aspx?func=31&uni=" + androidId + "&app=" + packageId
                + "&man="  + Uri.encode(maHuHao)+"&day=" + today + "&cha=" + channel + "&vern=" + Uri.encode(version);

        CzAsyncHttpListener myListener = new CzAsyncHttpListener() {
            @Override
            public void onComplete(String result) {
                // Any reply other than the exact text "success" is logged as an error; a null or
                // empty reply gets a separate message.
                if (result == null || result.length() == 0) {
                    Log.d(TAG, "send server err ");
                } else if (!result.equals("success")) {
                    Log.d(TAG, "send server err " + result);
                }
            }
        };

        // The request runs asynchronously, so this method returns before any reply arrives.
        new CzAndHttpGet(contextx, myListener, urlx).execute();
    }

    public static boolean isAgreePrivacy(Context contextx) {
        int isAgreePrivacy = contextx.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0);
        return isAgreePrivacy != 0;
    }

    String getManufacure() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String muhuhao = "unknown";
        // Falls back to "unknown" when the build field is null or empty; only the log uses the
        // lower-cased form, and the returned value keeps its case.
        if (null != manufacturer && manufacturer.length() > 0) {
            muhuhao = manufacturer;
            Log.i(TAG, "manufacturer: " + manufacturer.toLowerCase());
        }

        return muhuhao;
    }

    String  getSimpleToday() {
        String pattern = "yyyy-MM-dd";
        // Uses the default locale and time zone, so the day sent is the device's local date.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        return mSimpleDateFormat.format(date);
    }

    String getChannel(Context contextx) {
        String packName = contextx.getPackageName();
        String channel = "pub";
        // Checks run in order and match anywhere in the name, so "pub" wins over "mi", and
        // "com.example.family" yields "mi" because "family" contains it; otherwise
        // "com.example.demo" yields its last segment, "demo".
        if( packName.contains("pub")) {
            channel = "pub";
        } else if(packName.contains("mi")) {
            channel = "mi";
        } else if(packName.contains("xtc")) {
            channel = "xtc";
        } else {
            String[] chaArray = packName.split("\\.");
            if (chaArray != null) {
                channel = chaArray[chaArray.length - 1];
            } else {
                channel = "unknow";
            }
        }

        return channel;
    }

    String getVerName(Context contextx) {
        String verName = "1.0";
        try {
            // If the package lookup throws, the default "1.0" is kept and the exception is only
            // logged.
            verName = contextx.getPackageManager().getPackageInfo(
                    contextx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return verName;
    }

    private String getAppID(Context context){
        String packageId = "NoAppId";
        // Keeps the last dot-separated segment, e.g. "com.example.demo" gives "demo"; a name
        // without dots is returned whole.
        String[] packageIdArray = context.getPackageName().split("\\.");
        if(packageIdArray != null) {
            packageId = packageIdArray[packageIdArray.length -1];
        }
        return packageId;
    }

    private static String getUniqueID(Context context) {
        String androidId = "NoAndroidId";

        try {
            // A null result and an exception both map to the placeholder "NoAndroidId", so callers
            // get a non-null string.
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(androidId == null) {
                androidId = "NoAndroidId";
            }
        } catch(Exception e) {
            androidId = "NoAndroidId";
        }

        try {
            if (androidId.equals("NoAndroidId")) {
                androidId = "NoAndroidId";
            }
        } catch (Exception e) {
            androidId = "NoAndroidId";
        }

        return  androidId;
    }

    /**
     * Formats an int as eight hex digits in two dash-separated groups of four; negative numbers
     * use their two's-complement digits, e.g. -1 gives "ffff-ffff".
     */
    public static String getStringIntegerHexBlocks(int number) {
        String hexx = Integer.toHexString(number);
        int nlen = hexx.length();

        //pad to 8 hex digits so the length is a multiple of 4
        char[] fillZero = new char[8 - nlen];
        Arrays.fill(fillZero, '0');
        hexx = new String(fillZero) + hexx;

        //add '-' between every 4 digits
        String reverleHexx = "";
        int index = 0;
        // Walks from the rightmost digit, prepending each one and a dash after every fourth: 255
        // becomes "000000ff", then "-00ff" after four digits, then "-0000-00ff" after eight.
        for (int i = hexx.length() - 1; i >= 0; i --) {
            index ++;
            reverleHexx = hexx.substring(i, i + 1) + reverleHexx;
            if (index == 4) {
                reverleHexx = "-" + reverleHexx;
                index = 0;
            }
        }

        // The padded length is always 8, so the loop ends with a leading dash, which is stripped
        // here to give "0000-00ff".
        if (reverleHexx.startsWith("-")) {
            reverleHexx = reverleHexx.substring(1, reverleHexx.length());
        }

        return reverleHexx;
    }

}
