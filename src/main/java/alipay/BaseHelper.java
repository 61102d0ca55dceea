package alipay;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {
	// 显示进度框并返回它
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
