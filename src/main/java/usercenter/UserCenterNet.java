/*
 * Runs the client side of an account server over HTTP GET: login, registration, a check for new
 * purchase records, and an app maintenance check. It also downloads a product.ini config and
 * parses it into price, names and keys. Each request is a URL with a timestamp and a
 * CzHttpNetworkUtils.md5 signature, passed to CzAndHttpGet with a listener; the result comes back
 * through a callback as one of the CzHttpCallback_* codes. A successful login chains four steps:
 * store the session, read the config, ask the server about newbuykey, then call
 * restorePurchaseInApp, whose dialog button finishes with close_ui. The static work* fields hold
 * the Activity and views of the latest login or registration so listeners can write hint text; the
 * payment entry points check the network and then hand off to the order managers.
 */
package usercenter;

import alipay.PayTools;
import alipay.QrAliManager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

public class UserCenterNet {
	
	/**
	 * These codes go to CzPayUICallback.callFinish and the other callbacks. net_succ (-1) and
	 * net_err (404) report the transport result; the positive codes ask the caller's UI to act.
	 */
	public static final int CzHttpCallback_close_ui = 1;//finish清退用户，关闭界面
	public static final int CzHttpCallback_regist_to_login = 2; //注册跳转登录界面
	public static final int CzHttpCallback_close_update_ui = 3;//finish清退用户，更新界面
	public static final int CzHttpCallback_relogin_update_ui = 4;//重登录，更新界面
	public static final int CzHttpCallback_not_action = 0;  //不执行动作
	public static final int CzHttpCallback_net_succ = -1;  //网络成功，无动作
	public static final int CzHttpCallback_net_err = 404;  //网络或其它故障 
	
	//因为网络验证里需要用到alertDialog，所以要有这些全局声明，避免传来传去
	public static Activity workActivity = null;
	/**
	 * Holds one dialog at a time. The click handlers remove it from its parent and null it, so
	 * creating a second dialog before the first is closed replaces the only reference.
	 */
	public static View dialogView = null;
	/**
	 * Every login or registration call overwrites these fields. A pending listener reads them when
	 * its response arrives, so it writes into the views of the most recent call.
	 */
	public static TextView workHintView = null;  //处理用户登陆时的错误提示
	public static EditText workEditPassView = null;
	public static EditText workEditUserIDView = null;
	
	/**
	 * 向服务器请求登录
	 * 服务器返回的首行为 rst: X，登录成功时第二行为 session: ...
	 */
	static public void submitCheerzLogin(final Activity context, final ViewGroup rootView, final String acc, String password, 
			TextView hintView, EditText editUserIDView, EditText editPassView, 
			final CzPayUICallback uicallback) {
		// These are set before the request starts because the listener reads the static fields,
		// not the parameters, for most of its hint updates.
		workActivity = context;
		workHintView = hintView;
		workEditUserIDView = editUserIDView;
		workEditPassView = editPassView;
		
		// The device id goes both into the signature and into the mac parameter, so the two carry
		// the same value.
		String macAdr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  //设备号作为macAdr值，可用于显示并绑定用户
		String ts = CzHttpNetworkUtils.ts();
		// Joins the account, the hashed password, the timestamp and the device id with
		// underscores; its hash is sent as vs, so the URL values must match these parts in the
		// same order.
		String signature = "SIGN_PREFIX_PLACEHOLDER"
				+ acc + "_"
				+ CzHttpNetworkUtils.md5(password) + "_"
				+ ts + "_" 
				+ macAdr;
		// Only the account is URL-encoded; the other values are a hash, a timestamp or the device
		// id, added as they are.
		String url = CzAndHttpGet.CzApiURL + "func=1" 
				+ "&un=" + Uri.encode(acc)   
				+ "&ps=" + CzHttpNetworkUtils.md5(password)
				+ "&ts=" + ts
				+ "&vs=" + CzHttpNetworkUtils.md5(signature)
				+ "&mac=" + macAdr;
	    
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {
			@Override
			public void onComplete(String response) {
				// Only rst codes 0, 1, 2, 4 and 5 are handled below; any other code shows no hint
				// and makes no callback.
				if(response != null){  //通信成功
					int rst_No = CzHttpCallback_net_succ;  
					// For example, "rst: 0\nsession: abc" gives ["rst: 0", "session: abc"], so
					// rst_No is 0 and the session is "abc". A first line without "rst: " makes the
					// [1] index throw ArrayIndexOutOfBoundsException.
					String[] responseArr = response.split("\n");  //按回车分割成数组
					if(responseArr[0] != null){
						rst_No = Integer.valueOf(responseArr[0].split("rst: ")[1]).intValue();
					}
					if(rst_No == 0){ // 账号密码正确
						if(responseArr[1] != null){ //登录时应该总是有session信息的						
							final String session = responseArr[1].split("session: ")[1];

							// The session is saved under "uc_se" and the account under "uc_userid"
							// before the config read, so later requests can use them.
							UserCenterTool.setStringValueByKey(workActivity, "uc_se", session);  //存储session信息给后面备用
							UserCenterTool.setStringValueByKey(context, "uc_userid", acc);  //存储userid信息给后面备用
							// The config is read with the event "restore", so readPayConfigFinish
							// carries "restore" back and the purchase check runs. Any callFinish
							// state from the reader is passed straight to uicallback.
							readConfigIni(context, rootView, "restore", new CzReadConfigCallback() {
								@Override
								public void callFinish(int state) {
									uicallback.callFinish(state);
								}
								@Override
								public void readPayConfigFinish(int price, String proName, String proDesc, String remark, String miPayCode, 
										String newBuyKey, String handleAccountEvent){
									
									// Closes the progress indicator opened below once the config
									// has been parsed. The callFinish path above does not close
									// it.
									UserCenterTool.closeCommonProgress();
									
									if(handleAccountEvent.equals("restore")){
										// Sends the stored session and the newbuykey from the
										// config to the server; that request finishes the login
										// flow.
										checkNewPurchaseRecord(context, rootView, session, newBuyKey, handleAccountEvent, uicallback);
									}else if(handleAccountEvent.equals("purchase")){
										
									}
								}
							});
							// Shown after the download has started; the config callbacks close it
							// later.
							UserCenterTool.showCommonProgress(context, null, "检索购买记录", false, false);
							// View updates must run on the UI thread, hence runOnUiThread for the
							// hint text.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									workHintView.setText("登录成功，正在检索购买记录…");
								}
							});
						}
					}else if(rst_No == 1){
						// Code 1 prompts the user to check the system time and clears the password
						// field.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								workHintView.setText("登录失败，请检查系统时间");
								workEditPassView.setText("");
							}
						});
						// not_action leaves the login UI as it is, so the user can retry.
						uicallback.callFinish(CzHttpCallback_not_action);
					}else if(rst_No == 2 || rst_No == 4){
						// Codes 2 and 4 both mean a wrong account or password.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								workHintView.setText("登录失败，用户名或密码错误");
							}
						});
						uicallback.callFinish(CzHttpCallback_not_action);
					}else if(rst_No == 5){  // 账号超过5台设备登录					
						// Code 5 means the account is already signed in on more than five devices.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								workHintView .setText("登录失败，登录超过5台设备");
							}
						});
						uicallback.callFinish(CzHttpCallback_not_action);
					}					
				}else{  // 通信错误
					// A null response means the transport failed; only this branch of the login
					// reports net_err.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							workHintView .setText("与服务器通信时发生错误，请稍后再试");
						}
					});
					uicallback.callFinish(CzHttpCallback_net_err);
				}
			}
		};
	    CzAndHttpGet getter = new CzAndHttpGet(context, listener, url);
	    getter.execute();
	}
	
	/**
	 * 为了能检索是否存在新的购买记录
	 */
	public static void checkNewPurchaseRecord(final Context context, final ViewGroup rootView, 
			final String se, String newBuyKey, final String handleAccountEvent, final CzPayUICallback czPayUICallback){
		
		// The signature is session_ts_newBuyKey. None of the three values is URL-encoded in the
		// query.
		String ts = CzHttpNetworkUtils.ts();
		String signature = "SIGN_PREFIX_PLACEHOLDER"
				+ se + "_"
				+ ts + "_"   
				+ newBuyKey ;
		String url = CzAndHttpGet.CzApiURL + "func=5" 
				+ "&se=" + se  
				+ "&ts=" + ts  
				+ "&vn=" + newBuyKey
				+ "&vs=" + CzHttpNetworkUtils.md5(signature);
		
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {
			@Override
			public void onComplete(String response) {
				if(response != null){  //通信成功
					int rst_No = CzHttpCallback_net_succ; 
					// pmissFlg is true only when rst is 0 and the second line contains "value: 1".
					// "rst: 0\nvalue: 1" leads to a restore; "rst: 0\nvalue: 0" or any non-zero
					// rst leads to close_ui.
					boolean pmissFlg = false;
					
					String[] responseArr = response.split("\n");  //按回车分割成数组
					if(responseArr[0] != null){
						rst_No = Integer.valueOf(responseArr[0].split("rst: ")[1]).intValue();
					}
					if(rst_No == 0){ //正常执行
						if(responseArr[1] != null) {
							if(responseArr[1].contains("value: 1")) pmissFlg = true;
						}
					}
					if(pmissFlg){ //存在新的记录，可以执行恢复
						System.out.println("存在新的购买记录");
						// The callback is passed on; restorePurchaseInApp calls it only when its
						// dialog button is pressed.
						restorePurchaseInApp(context, rootView, handleAccountEvent, true, czPayUICallback);
					}else{  //不存在新的记录
						// close_ui is reported first. The toast saying no order was found is shown
						// only for the "restore" event.
						czPayUICallback.callFinish(CzHttpCallback_close_ui);
						if("restore".equals(handleAccountEvent)){
							Toast.makeText(context, "没找到订购记录", Toast.LENGTH_SHORT).show();
						}
					}
				}else{  // 通信错误
					// A transport failure shows a toast and reports net_err.
					PayTools.showAToast(context, "与服务器通信时发生错误，请稍后再试", true);
					czPayUICallback.callFinish(CzHttpCallback_net_err);
				}
			}
		};		
	    CzAndHttpGet getter = new CzAndHttpGet(context, listener, url);
	    getter.execute();
	}
	
	
	/**
	 * 说明：
	 * 注册时提交必要信息:
	 * mac+ts+un+ps+vc+nk+sx+bd 
	 * mac android.setting.secure.ANDROID_ID
	 * sx : 0 or 1
	 * bd : YYYYMMDD
	 * vs=MD5字串
	 */
	public static void submitCheerzRegist(Activity context, ViewGroup rootView, String acc, String password, TextView hintView, CzPayUICallback uicallback){
		// Only the hint view is recorded here; the password and user id fields keep whatever the
		// last login set.
		workActivity = context;
		workHintView = hintView;
		String macAdr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  //设备号作为macAdr值
		
		String verifyCode = "todo"; //验证码，本项目暂时不使用
		// The random value modulo 2 gives 0 or 1: 0 picks "Eva", 1 picks "Adam", and the same sex
		// value is sent as sx.
		int sex = (int)(Math.random() * 100000) % 2;
		String nickname = null;
		if(sex == 0){
			nickname = "Eva";
		}else{
			nickname = "Adam" ;
		}
		String birthDay = "20160618";
		String ts = CzHttpNetworkUtils.ts();
		// Order: device id, ts, account, plain password, verify code, nickname, sex, birthday. The
		// URL below must carry the same values.
		String signature = "SIGN_PREFIX_PLACEHOLDER"
				+ macAdr + "_"
				+ ts + "_"  
				+ acc + "_" + password + "_"
				+ verifyCode + "_"
				+ nickname + "_"
				+ sex + "_"
				+ birthDay ;
		// func=3 registers. The account and password are URL-encoded; the nickname and fixed
		// values are added as they are.
		String url = CzAndHttpGet.CzApiURL + "func=3" 
				+ "&mac=" + macAdr
				+ "&ts=" + ts
				+ "&un=" + Uri.encode(acc)
				+ "&ps=" + Uri.encode(password)
				+ "&vc=" + verifyCode
				+ "&nk=" + nickname
				+ "&sx=" + sex
				+ "&bd=" + birthDay
				+ "&vs=" + CzHttpNetworkUtils.md5(signature);
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {
			@Override
			public void onComplete(String response) {
				if(response != null){  //通信成功
					int rst_No = CzHttpCallback_net_succ; 
					String[] responseArr = response.split("\n");  //按回车分割成数组
					if(responseArr[0] != null){
						rst_No = Integer.valueOf(responseArr[0].split("rst: ")[1]).intValue();
					}
					if(rst_No == 0){  // 注册成功
						if(responseArr[1] != null){
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									workHintView.setText("注册成功");
								}
							});		
							// not_action is reported before the dialog appears; regist_to_login
							// follows only when its button is pressed.
							uicallback.callFinish(CzHttpCallback_not_action);
							dialogView = UserCenterTool.createDialog(context, rootView, "感 谢", "才智账号注册成功。", "好 的", null, null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(dialogView != null){
										((ViewGroup)(dialogView.getParent())).removeView(dialogView);
										dialogView = null;
									}
									uicallback.callFinish(CzHttpCallback_regist_to_login); //注册成功后转到登录界面
								}
							} );
						}
					}else if(rst_No == 5){  // 账号已被注册
						// Code 5 means the account is already registered. Codes other than 0 and 5
						// show nothing and make no callback.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								workHintView.setText("提示该账号已被注册");
							}
						});
						uicallback.callFinish(CzHttpCallback_not_action);
					}					
				}else{  // 通信错误
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							workHintView .setText("与服务器通信时发生错误，请稍后再试");
						}
					});
					uicallback.callFinish(CzHttpCallback_net_err);
				}
			}
		};
	    CzAndHttpGet getter = new CzAndHttpGet(context, listener, url);
	    getter.execute();
		
	}
	
	/**
	 * 仅下载读取产品信息，不执行任何操作,没有任何其它行为！
	 */
	interface CzReadConfigCallback{
		/**
		 * newBuyKey 在存在新更新的时候提出来，以便请示服务器在这些新的购买产品上是否曾经购买过。
		 */
		public void readPayConfigFinish(int price, String proName, String proDesc, String remark, String miPayCode, 
				String newBuyKey, String handleAccountEvent);
		/**
		 * @param state  标记上一个函数里产生的最后一个状态值
		 */
		public void callFinish(int state);
	}
	
	/**
	 * Downloads product.ini from PayTools.DOWNLOAD_SERVER_ROOT; all parsing and callbacks happen
	 * in ConfigDownloadListener.
	 */
	public static void readConfigIni(Context context, ViewGroup rootView, String handleAccountEvent, CzReadConfigCallback czReadConfigCallback){
		String strUrl = PayTools.DOWNLOAD_SERVER_ROOT + "product.ini";
		new CzAndHttpGet(context, new UserCenterNet.ConfigDownloadListener
				(context, rootView, handleAccountEvent, czReadConfigCallback), strUrl).execute();
	}
	
	/**
	 * The fields are filled on a worker thread and read by a runnable posted to the UI thread,
	 * which needs mContext to be an Activity.
	 */
	public static class ConfigDownloadListener implements CzAsyncHttpListener {
		Context mContext;
		ViewGroup mRootView;
		ProgressBar mPb = null;
		CzReadConfigCallback mCzReadConfigCallback;
		String mHandleAccountEvent;
		
		/**
		 * A value of 0 also means no price was found, and the parse is then reported as failed.
		 */
		int mPrice = 0; 
		String mProName = null;
		String mProDesc = null;
		String mRemark = null;
		String mMiPayCode = null;
		String mNewBoughtAppKey = null;
		
		public ConfigDownloadListener(Context context,  ViewGroup rootView, String handleAccountEvent, CzReadConfigCallback czReadConfigCallback){
			mContext = context;
			mRootView = rootView;
			mCzReadConfigCallback = czReadConfigCallback;
			mHandleAccountEvent = handleAccountEvent; //记录静态函数中无法取得值，必须经由非静态函数
		}
		
		@Override
		public void onComplete(String response) {
			if(mPb != null){
				mRootView.removeView(mPb);
				mPb = null;
			}
			// net_succ is reported on every completion, before the null check. A failed download
			// therefore reaches the callback twice: -1, then 404.
			mCzReadConfigCallback.callFinish(CzHttpCallback_net_succ);
			if (response == null){
				mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
				PayTools.showAToast(mContext, "请检查网络", false);
			}else{
				// Parsing runs on a new thread; only the final result is posted back to the UI
				// thread.
				new Thread(){
					public void run() {
						
						//下面开始读取product.ini中的信息
						String[] proArry = PayTools.readLongText(response, true);
						// A null from readLongText reports net_err, and no other callback follows.
						if(proArry == null){
							mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
							return;
						}
						
						if(proArry != null){
							// Each field takes the first line that contains its keyword anywhere,
							// and uses the text after the first '|'. A line like
							// "productname|Course" gives "Course".
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("productname")){
									String[] tmpArr = proArry[i].split("\\|");
									mProName = tmpArr[1];
									System.out.println("商品名:" + mProName);
									break;
								}
							}
						}
						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("description")){
									String[] tmpArr = proArry[i].split("\\|");
									mProDesc = tmpArr[1];
									System.out.println("商品描述为:" + mProDesc);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("price")){
									String[] tmpArr = proArry[i].split("\\|");
									// "price|30" gives 30. A value that is not a number makes
									// Integer.valueOf throw NumberFormatException on this thread.
									mPrice = Integer.valueOf(tmpArr[1]);
									System.out.println("获取价格为:" + mPrice);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("remark")){
									String[] tmpArr = proArry[i].split("\\|");
									mRemark = tmpArr[1];
									System.out.println("商品备注:" + mRemark);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("mipaycode")){
									String[] tmpArr = proArry[i].split("\\|");
									mMiPayCode = tmpArr[1];
									System.out.println("小米购买代码为:" + mMiPayCode);
									
									break;
								}
							}
						}
						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("newbuykey")){
									String[] tmpArr = proArry[i].split("\\|");
									mNewBoughtAppKey = tmpArr[1];
									// newbuykey is also persisted under the key "newbuykey"; the
									// cast requires an Activity context.
									UserCenterTool.setStringValueByKey((Activity)mContext, "newbuykey", mNewBoughtAppKey);									
									break;
								}
							}
						}
						
						
						//更新UI一定要放在主线程中
						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								// A price of 0, whether the line is missing or reads "price|0",
								// reports net_err instead of readPayConfigFinish.
								if(mPrice == 0){
									mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
									return;
								}
								else{
									mCzReadConfigCallback.readPayConfigFinish(mPrice, mProName, mProDesc, mRemark, mMiPayCode, mNewBoughtAppKey, mHandleAccountEvent);
								}							
							}
						});
					};
				}.start();
			}
		}
	}
	
	/**
	 * 重读分组课程
	 */
	interface CzGroupReadConfigCallback{
		/**
		 * newBuyKey 在存在新更新的时候提出来，以便请示服务器在这些新的购买产品上是否曾经购买过。
		 */
		public void readPayConfigFinish(int price, String proName, String proDesc, String remark, String miPayCode, String newBuyKey,
				String swGroupKeyStr, String swGroupName, int swGroupPrice, String handleAccountEvent);
		/**
		 * @param state  标记上一个函数里产生的最后一个状态值
		 */
		public void callFinish(int state);
	}
	
	/**
	 * Same download as readConfigIni, but the group listener also parses the swgroup_21 line.
	 */
	public static void readConfigIniGroup(Context context, ViewGroup rootView, String handleAccountEvent,
			CzGroupReadConfigCallback czReadConfigCallback){
		String strUrl = PayTools.DOWNLOAD_SERVER_ROOT + "product.ini";
		new CzAndHttpGet(context, new GroupConfigDownloadListener
				(context, rootView, handleAccountEvent, czReadConfigCallback), strUrl).execute();
	}
	
	/**
	 * Shares the parsing and callback order of ConfigDownloadListener and adds the three group
	 * fields.
	 */
	public static class GroupConfigDownloadListener implements CzAsyncHttpListener {
		Context mContext;
		ViewGroup mRootView;
		ProgressBar mPb = null;
		CzGroupReadConfigCallback mCzReadConfigCallback;
		String mHandleAccountEvent;
		
		int mPrice = 0; 
		String mProName = null;
		String mProDesc = null;
		String mRemark = null;
		String mMiPayCode = null;
		String mNewBoughtAppKey = null;
		String mSwGroupKeyStr = null;  //分组课程名字符串
		String mSwGroupName = null;  //分组课程名
		int    mSwGroupPrice = 0; 
		
		public GroupConfigDownloadListener(Context context,  ViewGroup rootView, String handleAccountEvent, 
				CzGroupReadConfigCallback czReadConfigCallback){
			mContext = context;
			mRootView = rootView;
			mCzReadConfigCallback = czReadConfigCallback;
			mHandleAccountEvent = handleAccountEvent; //记录静态函数中无法取得值，必须经由非静态函数
		}
		
		@Override
		public void onComplete(String response) {
			if(mPb != null){
				mRootView.removeView(mPb);
				mPb = null;
			}
			mCzReadConfigCallback.callFinish(CzHttpCallback_net_succ);
			if (response == null){
				mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
				 PayTools.showAToast(mContext, "请检查网络", false);
			}else{				
				new Thread(){
					public void run() {				
						//下面开始读取product.ini中的信息
						String[] proArry = PayTools.readLongText(response, true);
						if(proArry == null){
							mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
							return;
						}						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("productname")){
									String[] tmpArr = proArry[i].split("\\|");
									mProName = tmpArr[1];
									System.out.println("商品名:" + mProName);
									break;
								}
							}
						}						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("description")){
									String[] tmpArr = proArry[i].split("\\|");
									mProDesc = tmpArr[1];
									System.out.println("商品描述为:" + mProDesc);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("price")){
									String[] tmpArr = proArry[i].split("\\|");
									mPrice = Integer.valueOf(tmpArr[1]);
									System.out.println("获取价格为:" + mPrice);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("remark")){
									String[] tmpArr = proArry[i].split("\\|");
									mRemark = tmpArr[1];
									System.out.println("商品备注:" + mRemark);
									break;
								}
							}
						}
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("mipaycode")){
									String[] tmpArr = proArry[i].split("\\|");
									mMiPayCode = tmpArr[1];
									System.out.println("小米购买代码为:" + mMiPayCode);									
									break;
								}
							}
						}
						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("newbuykey")){
									String[] tmpArr = proArry[i].split("\\|");
									mNewBoughtAppKey = tmpArr[1];
									UserCenterTool.setStringValueByKey((Activity)mContext, "newbuykey", mNewBoughtAppKey);									
									break;
								}
							}
						}
						
						if(proArry != null){
							for (int i=0; i<proArry.length; i++) {
								if(proArry[i].contains("swgroup_21")){
									String[] tmpArr = proArry[i].split("\\|");
									mSwGroupName = tmpArr[1];
									// The swgroup_21 line needs four '|' fields.
									// "swgroup_21|Name|20|k1,k2" gives the name "Name", the price
									// 20 and the key string "k1,k2".
									mSwGroupPrice = Integer.valueOf(tmpArr[2]);
									mSwGroupKeyStr = tmpArr[3];
									break;
								}
							}
						}
						
						//更新UI一定要放在主线程中
						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								// Only mPrice gates success; if the swgroup_21 line is missing,
								// the group fields arrive as null and 0.
								if(mPrice == 0){
									mCzReadConfigCallback.callFinish(CzHttpCallback_net_err);
									return;
								}
								else{
									mCzReadConfigCallback.readPayConfigFinish(mPrice, mProName, mProDesc, mRemark, mMiPayCode, mNewBoughtAppKey, 
											mSwGroupKeyStr, mSwGroupName, mSwGroupPrice, mHandleAccountEvent);
								}							
							}
						});
					};
				}.start();
			}
		}
	}
	
	/**
	 * handleAccountEvent: 区分是"purchase" 还是"restore" 
	 */
	public static void restorePurchaseInApp(final Context context, final ViewGroup rootView, final String handleAccountEvent, 
			boolean showDialog, final CzPayUICallback czHttpCallback) {
		// Buy records are written and the restart activity is set whether or not showDialog is
		// true. With showDialog false, this method makes no callback.
		PayTools.writeAllBuyRecord(context);
		PayTools.setRestartActivity(context);
		if(showDialog) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String dialogContent = null;
					// An event other than "restore" or "purchase" leaves dialogContent null.
					if(handleAccountEvent.equals("restore")){
						dialogContent = "成功为您恢复购买记录，现在可以下载新课程了！"; 
					}else if(handleAccountEvent.equals("purchase")){
						dialogContent = "您已购买过全部内容，已经为您恢复了购买记录，现在可以下载新课程了！";
					}
					dialogView = UserCenterTool.createDialog(context, rootView, "课 程 恢 复", dialogContent, "好 的", null, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(dialogView != null){
								((ViewGroup)(dialogView.getParent())).removeView(dialogView);
								dialogView = null;
							}
							// close_ui is sent only after the dialog has been removed.
							czHttpCallback.callFinish(CzHttpCallback_close_ui);
						}
					} );
				}
			});
		}
	}
	

	/**支付宝充值请求流程
	 * @param price 价格（元）
	 */
	public static void goAlipay(final Context context, final ViewGroup rootView, 
			String sn, int price, String type, String subject, String title, CzPayUICallback callback){
		// A result of -1 from checkNetworkInfo means no network: close_ui is reported and no order
		// is created.
		if(CzHttpNetworkUtils.checkNetworkInfo(context) == -1){       
			PayTools.showAToast(context, "请连接网络", false);  //网络连通之前不执行				
			callback.callFinish(UserCenterNet.CzHttpCallback_close_ui);
			return;
		}
		// The amount string is the price plus ".00", so 30 becomes "30.00".
		new UserCenterAliManager(context, rootView, sn, type, subject, title, callback).executeOrder(String.valueOf(price+".00"));
	}
	
	public static void goAlipayQR(final Context context, final ViewGroup rootView, 
			String sn, String type, int price, String subject, String title, String appName, CzPayUICallback callback){
		if(CzHttpNetworkUtils.checkNetworkInfo(context) == -1){       
			PayTools.showAToast(context, "请连接网络", false);  //网络连通之前不执行				
			callback.callFinish(UserCenterNet.CzHttpCallback_close_ui);
			return;
		}
		// The subject with its suffix is built from title and passed alongside the original
		// subject, with the fixed argument "all".
		String tempSubject = title+"[小天才]";
		new QrAliManager(context, type, sn, subject, tempSubject, appName, rootView, "all", callback).executeOrder(String.valueOf(price+".00"));
	}
	
	/**
	 * 检测服务器上的APP维护信息
	 */
	public static void getAppHDResult(final Context context, int plat, 
			final CzNetResultCallback czNetResultCallback){
		
		// plat is the only query parameter.
		String url = "http://www.vendor.example/and_pv.aspx?plat=" + plat;     
			
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {
		@Override
		public void onComplete(String response) {
			if(response != null){  //通信成功
				// An empty body, or one without '|', gives net_err with null. Any other body goes
				// to the caller unparsed, with net_succ.
				if(response.length() == 0){ // 远程服务器配置错误
					czNetResultCallback.callFinish(UserCenterNet.CzHttpCallback_net_err, null);
				}else{
					if(!response.contains("|")){   //不含有关键字，说明返回出错
						czNetResultCallback.callFinish(UserCenterNet.CzHttpCallback_net_err, null);
					}else{
						czNetResultCallback.callFinish(UserCenterNet.CzHttpCallback_net_succ, response);
					}
				}
			}else{  // 服务器错误
				czNetResultCallback.callFinish(UserCenterNet.CzHttpCallback_net_err, null);
			}
		}
	};
	CzAndHttpGet getter = new CzAndHttpGet(context, listener, url);
    getter.execute();
		
	}
	
	

	/**
	 * 用于支付时向用户提示，支付完成后要重新初始化页面被调用
	 */
	public interface CzPayUICallback{
		/**
		 * state is one of the CzHttpCallback_* codes.
		 */
		public void callFinish(int state);
	}
	
	/**
	 * rstStr is the raw response on success and null on error.
	 */
	static interface CzNetResultCallback{
		public void callFinish(int state, String rstStr);
	}
	
}
