package alipay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.cheerz.swkd2mi.R;

import java.util.Collections;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import usercenter.UserCenterAliManager;
import usercenter.UserCenterNet;
import usercenter.UserCenterTool;

// 小天才渠道: 订单以二维码显示, 用户扫码支付后点"已支付"查询订单状态
public class QrAliManager {
	private Context mContext;
	private String mSession;
	private String mSubject;
	private ViewGroup mRootView;
	private UserCenterNet.CzPayUICallback mCallback;
	private UserCenterAliManager mAliManager;
	private String mTradeNo;
	View dialogView;

	public QrAliManager(Context context, String session, String userId, String buyKey, String subject, String appName,
			ViewGroup rootView, String scope, UserCenterNet.CzPayUICallback callback) {
		mContext = context;
		mSession = session;
		mSubject = subject;
		mRootView = rootView;
		mCallback = callback;
		mAliManager = new UserCenterAliManager(context, rootView, session, buyKey, subject, appName, callback);
	}

	public void executeOrder(final String price) {
		mAliManager.checkSessionUsername(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					PayTools.showAToast(mContext, "登录失效请重新登录", false);
					mCallback.callFinish(2);
				} else if (msg.what == 0) {
					String order = mAliManager.getOrderInfo(price);
					mTradeNo = UserCenterAliManager.tradeNo;
					mAliManager.sendOutTradeNoToCheerzServer();
					showQrDialog(order, price);
				}
			}
		});
	}

	void showQrDialog(String order, String price) {
		dialogView = UserCenterTool.createDialog(mContext, mRootView, mSubject, "请用支付宝扫码支付 " + price + " 元",
				"已支付", "取消", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_1) {
					checkOrderPaid();
				} else {
					closeDialog();
					mCallback.callFinish(-1);
				}
			}
		});
		ImageView qrImage = new ImageView(mContext);
		qrImage.setId(R.id.img_qr);
		qrImage.setImageBitmap(createQrBitmap(order, 300));
		((ViewGroup) dialogView).addView(qrImage);
	}

	static Bitmap createQrBitmap(String content, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 查询订单状态: rst: 0 然后 done: 1 表示已支付
	void checkOrderPaid() {
		String ts = CzHttpNetworkUtils.ts();
		String vs = CzHttpNetworkUtils.md5("YOUR_SIGN_SALT" + mSession + "_" + ts + "_" + mTradeNo);
		String url = CzAndHttpGet.CzApiURL + "func=14&se=" + mSession + "&ts=" + ts + "&od=" + mTradeNo + "&vs=" + vs;
		new CzAndHttpGet(mContext, new CzAsyncHttpListener() {
			public void onComplete(String resValue) {
				String[] res = resValue.split("\n");
				if (res[0].equals("rst: 0") && res.length > 1 && res[1].contains("done: 1")) {
					PayTools.writeAllBuyRecord(mContext);
					PayTools.setRestartActivity(mContext);
					closeDialog();
					mCallback.callFinish(3);
				} else {
					PayTools.showAToast(mContext, "尚未完成支付，请扫码支付后再试", false);
				}
			}
		}, url).execute();
	}

	void closeDialog() {
		if (dialogView != null) {
			mRootView.removeView(dialogView);
			dialogView = null;
		}
	}
}
