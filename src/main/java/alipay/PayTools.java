package alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zalbero.CzDownLoadManager;

public class PayTools {
	public static double DEV_SCALE_W = 1.0;
	public static double DEV_SCALE_H = 1.0;
	// product.ini 放在课程下载服务器上
	public static final String DOWNLOAD_SERVER_ROOT = CzDownLoadManager.getServerRoot();

	private static final String BUY_RECORD = "all_buy_record";
	private static final String RESTART_ACTIVITY = "restart_activity";

	// 任意线程都可调用
	public static void showAToast(final Context context, final String text, final boolean isLong) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String[] readLongText(String data, boolean delComment) {
		return CzPurchaseView.readLongText(data, delComment);
	}

	// 购买记录: 1 已购买, 0 未购买
	public static int readAllBuyRecord(Context context) {
		return getInt(context, BUY_RECORD);
	}

	public static void writeAllBuyRecord(Context context) {
		setInt(context, BUY_RECORD, 1);
	}

	public static void clearAllBuyRecord(Context context) {
		setInt(context, BUY_RECORD, 0);
	}

	// 购买成功后需要重启主界面
	public static int getRestartActivity(Context context) {
		return getInt(context, RESTART_ACTIVITY);
	}

	public static void setRestartActivity(Context context) {
		setInt(context, RESTART_ACTIVITY, 1);
	}

	public static void clearRestartActivity(Context context) {
		setInt(context, RESTART_ACTIVITY, 0);
	}

	private static int getInt(Context context, String key) {
		return context.getSharedPreferences("pay_tools", Activity.MODE_PRIVATE).getInt(key, 0);
	}

	private static void setInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pay_tools", Activity.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
