/*
 * Static networking helpers: classifying the active connection, installing a process-wide HTTP
 * response cache, making a timestamp in seconds, and hex-encoding an MD5 digest. The methods share
 * no state with each other. The public static fields are plain values that other code reads and
 * sets.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;

public class CzHttpNetworkUtils {
	static final String TAG = "Http Network Utils";
	
	public static final int TYPE_WIFI_CONNECT = 1;
    public static final int TYPE_MOBILE_CONNECT = 2;
    public static final int TYPE_NO_CONNECT = -1;
    public static boolean isAllowWIMAX = false;
    public static String device_ID = "";//设备唯一标识
    public static boolean currentNetConnectting = false;

    /**
     * Returns the Wi-Fi or mobile constant only for a connected network of that type. Any other
     * connected type, such as Ethernet, falls through to TYPE_NO_CONNECT, and so does having no
     * active network.
     */
    public static int checkNetworkInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if(info != null && info.isConnected()){
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				System.out.println("正在使用wifi网络.下载");
                return TYPE_WIFI_CONNECT;
			}else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				System.out.println("正在使用mobile网络.下载");
                return TYPE_MOBILE_CONNECT;
			}
		}
		return TYPE_NO_CONNECT;
	}
	
	public static void enableHttpResponseCache(Context context) {
	       // The cache capacity is 10 * 1024 * 1024 = 10,485,760 bytes.
	       long study_httpcache = 10 * 1024 * 1024;
	       // HttpResponseCache is installed for the whole process, so returning early keeps repeat
	       // calls from replacing an existing cache.
	       if (HttpResponseCache.getInstalled() != null) {
	    	   return;
           }
	       File httpCacheDir = context.getCacheDir();
	       if (httpCacheDir == null) {
	    	   Log.w(TAG, "cache directory could not be found");
	    	   return;
           }
	       try {
	    	   HttpResponseCache.install(new File(httpCacheDir, "xskjttl_download_http_cache"), study_httpcache);
	       } catch (Exception e) {
	    	   // Install failures are only logged, and the app then runs without a cache.
	    	   Log.v(TAG, "Http Response Cache is not availiable.");
           }
	}
	
	public static String ts() {
		 String timestamp = Long.toString(System.currentTimeMillis());
		 // Taking the first 10 digits of the millisecond clock equals dividing by 1000 while that
		 // value has 13 digits.
		 return timestamp.substring(0, 10);
	}
	
	public static String md5(String content){
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		}catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		char[] charArray = content.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char is cut down to its low byte, so the hash matches ISO-8859-1 bytes only.
			// Characters above U+00FF, such as Chinese text, lose their high byte and do not hash
			// as UTF-8.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = digest.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff maps the signed byte into the range 0–255. The zero pad keeps each
			// byte at two digits, for example 0x0a becomes "0a", so 16 digest bytes give 32 hex
			// characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16){
				hexValue.append("0");
            }
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
