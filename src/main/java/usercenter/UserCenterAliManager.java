/*
 * Runs a purchase through the Alipay SDK. executeOrder first checks the session with the server,
 * then builds an unsigned order string and has the server sign it. It hands the signed string to
 * PayTask on a worker thread, and the SDK result comes back through mHandler. On success the
 * progress dialog is swapped, and after short delays a success dialog appears whose button reports
 * completion through the callback. The static tradeNo set in getOrderInfo is read later by
 * sendOutTradeNoToCheerzServer, and every instance shares the static mProgress dialog through
 * closeProgress.
 */
package usercenter;

import alipay.BaseHelper;
import alipay.PayResult;
import alipay.PayTools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import network.CzAndHttpGet;
import network.CzAndHttpPost;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import okhttp3.FormBody;

public class UserCenterAliManager {
	public static String TAG = "Alipay";
	
	/**
	 * Tags the message that carries the raw PayTask result string from the worker thread to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * Static and overwritten by each getOrderInfo call, so it holds the trade number of the most
	 * recent order built by any instance.
	 */
	public static String tradeNo;
	private Context mContext;
	private String mSession;
	/**
	 * Set by executeOrder and read later inside the session-check handler, after the asynchronous
	 * check returns.
	 */
	String mPrice;
	String mNewBoughtAppKey;
	String mProductName;
	String mProductDescription;
	UserCenterNet.CzPayUICallback mCzPayUICallback;
	ViewGroup mRootView;
	/**
	 * The success dialog while it is attached to mRootView; the click handler detaches it and sets
	 * this back to null.
	 */
	View dialogView;
	
	public UserCenterAliManager(Context context,ViewGroup rootView,String session,String szNewBoughtKey,String szProductName,String szProductDescription,UserCenterNet.CzPayUICallback czPayUICallback){
		mContext=context;
		mSession=session;
		mNewBoughtAppKey=szNewBoughtKey;
		mProductName=szProductName;
		mProductDescription=szProductDescription;
		mCzPayUICallback=czPayUICallback;
		mRootView=rootView;
	}
	
	/**
	 * Sends 0 to ckhandle when the first reply line reads "rst: 0" and -1 for any other status; on
	 * a null reply it sends nothing, so the caller's handler is never called.
	 */
	public void checkSessionUsername(final Handler ckhandle){
		String ts=CzHttpNetworkUtils.ts();
		String title="func=17&se="+mSession+"&ts="+ts;
		String url=CzAndHttpGet.CzApiURL+title;
		
		CzAsyncHttpListener checkHttp=new CzAsyncHttpListener(){
			@Override
			public void onComplete(String _return) {
				if(_return!=null){								
					int rtnState=-1;
					// The reply is read as lines, and the first line must contain "rst: " followed
					// by an integer, because element [1] of the split is parsed directly.
					String[] arrRtn=_return.split("\n");
					if(arrRtn[0]!=null){
						String strState=arrRtn[0].split("rst: ")[1];
						rtnState=Integer.valueOf(strState);
					}
					if(rtnState==0){				
						ckhandle.sendEmptyMessage(0);
					}else {			
						ckhandle.sendEmptyMessage(-1);
					}
				}
			}
		};
		CzAndHttpGet ckHttp=new CzAndHttpGet(mContext,checkHttp,url);
		ckHttp.execute();
	}
	
	
	
	 /**
     * 向服务器获取RSA签名，然后调起支付宝进行支付
     */
	
	public void executeOrder(String szPrice) {
		mPrice=szPrice;
		// A Handler built without a Looper binds to the calling thread's looper, so executeOrder
		// must run on a thread that has one, such as the main thread.
		checkSessionUsername(new Handler(){		
			public void handleMessage(Message msg){
				if(msg.what==-1){
					PayTools.showAToast(mContext,"登录失效请重新登录",false);
					mCzPayUICallback.callFinish(4);
				}else if(msg.what==0) {
					// Any earlier dialog is closed before a new one is stored in the shared static
					// field, so only one stays referenced.
					closeProgress();
					mProgress=BaseHelper.showProgress(mContext, null, "正在支付",false,true);
			        // 生成未签名的订单
			        String UnSignedOrderStr = getOrderInfo(mPrice);
			        serverRsaSignOrder(UnSignedOrderStr);  // 请求服务器签名
				}	
				super.handleMessage(msg);
			}			
		});
        
    }

    /**
     * 创建未签名的订单.
     */
    public String getOrderInfo(String szTotalMoney) {
		// Builds key="value" pairs joined by '&', with values inserted as given. For example, a
		// price of "9.90" yields total_fee="9.90". Each call also makes a new trade number and
		// stores it in the static tradeNo.
		String orderInfo = "";
		tradeNo=getOutTradeNo();
		// 合作者身份ID
		orderInfo += "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID"  + "\"" ;
		orderInfo += "&";
		// 卖家支付宝账号
		orderInfo += "seller=" + "\"" + "YOUR_ALIPAY_PARTNER_ID"  + "\"" ;
		orderInfo += "&";
		// 商户网站唯一订单号
		orderInfo += "out_trade_no=" + "\"" + tradeNo + "\"";
		orderInfo += "&";
		// 商品名称
		orderInfo += "subject=" + "\"" + mProductName  + "\"" ;
		orderInfo += "&";
		// 商品详情
		orderInfo += "body=" + "\"" + mProductDescription  + "\"" ;
		orderInfo += "&";
		// 商品金额
		orderInfo += "total_fee=" + "\"" + szTotalMoney + "\"";
		orderInfo += "&";
		// 服务器异步通知页面路径
		orderInfo += "notify_url=" + "\""+ "http://pay.example/alinotify.aspx"+"\"";

		return orderInfo;
	}
	
	
	/**
	 * Concatenates 10 digits from "MMddHHmmss" with a random number in 100000..999999 (6 digits),
	 * giving 16 digits, and substring(0, 15) drops the last random digit, so the key is always 15
	 * characters.
	 */
	private String getOutTradeNo(){
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss"); 
		Date date = new Date(); 
		
		String key = format.format(date); 
		Random r = new Random(); 
		key = key + (100000 + r.nextInt(900000)); 
		key = key.substring(0, 15); 
		Log.d(TAG, "outTradeNo: " + key);
		return key;
	}

    /**
     * 远程向服务器获取签名后的订单
     */
    private void serverRsaSignOrder(String UnSignedOrderStr)   {
    	// The same ts is sent in the form and hashed into vs, so both must come from this one
    	// call.
    	String ts = CzHttpNetworkUtils.ts();
    	String vs="YOUR_SIGN_SALT"+UnSignedOrderStr+"_"+ts;
    	
		// vs is the MD5 of a fixed prefix, the unsigned order, "_" and ts, sent next to the plain
		// order under "st".
		FormBody.Builder builder = new FormBody.Builder()
				.add("func", "13")
				.add("ts", ts)
				.add("st",UnSignedOrderStr)
				.add("vs", CzHttpNetworkUtils.md5(vs));
		FormBody body = builder.build();
		
		CzAsyncHttpListener rsaSignListener=new ServerRsaSignListener(UnSignedOrderStr);
		CzAndHttpPost serverRsaSignOrder=new CzAndHttpPost(mContext,rsaSignListener);
		serverRsaSignOrder.postOk3(body);
    }
    
    
    /**
     * Keeps the exact unsigned string that was sent for signing, so the signature is appended to
     * that same string in sendToAliPay.
     */
    class ServerRsaSignListener implements CzAsyncHttpListener{
    	String unsignedOrder;
    	
    	public ServerRsaSignListener(String unSignedOrderStr){
    		unsignedOrder=unSignedOrderStr;
    	}
    	
		@Override
		public void onComplete(String _return) {
			// Stays true unless the first line reports status 0, and in that case a toast is shown
			// and the progress dialog closes.
			boolean bException=true;
			int rtnState=-1;
			String[] arrRtn=null;
			if(_return!=null){
				arrRtn=_return.split("\n");
				if(arrRtn[0]!=null){
					String strState=arrRtn[0].split("rst: ")[1];
					rtnState=Integer.valueOf(strState);
				}
				if(rtnState==0){
					bException=false;
					String strSign=null;
					if(arrRtn[1]!=null){
						// Reports the trade number to the server before the payment is launched,
						// using the static tradeNo set when this order was built.
						sendOutTradeNoToCheerzServer();
						// The second reply line must hold "sign: " followed by the signature.
						strSign=arrRtn[1].split("sign: ")[1];
						Log.i(TAG,"签名订单信息:" +strSign);
						String szSign = strSign.replaceAll("\n", "");
						sendToAliPay(szSign,unsignedOrder);
						
						// Reported right after the payment thread starts, before the SDK result is
						// known.
						mCzPayUICallback.callFinish(-1);
					}
				}
			}
			if(bException){
				closeProgress();
				PayTools.showAToast(mContext,"与服务器通信时发生错误，请稍后再试",true);
			}
		}		
	}    
    
    
    /**
     * Stores tradeNo on the server under the name "<mNewBoughtAppKey>-outtradeno". The hash input
     * repeats the session, ts, name and value in that order. No listener is passed, so the reply
     * is not read.
     */
    public void sendOutTradeNoToCheerzServer(){
		String ts=CzHttpNetworkUtils.ts();  //当前时刻的时间戳
		String vValue=UserCenterAliManager.tradeNo;
		String vsValue="YOUR_SIGN_SALT"+mSession+"_"+ts+"_"+mNewBoughtAppKey+"-outtradeno_"+vValue;
		String title="func=6&se="+mSession+"&ts="+ts+"&vn="+mNewBoughtAppKey+"-outtradeno&vv="+vValue+"&vs="+CzHttpNetworkUtils.md5(vsValue);
		String url=CzAndHttpGet.CzApiURL+title;
		CzAndHttpGet cstate=new CzAndHttpGet(mContext,null,url);
		cstate.execute();    	
    }
    
	
	private void sendToAliPay(String szSign,String unsignedOrder){
		try {
			// If encoding throws, the raw signature is used as is.
			szSign=URLEncoder.encode(szSign, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// Appends the quoted signature and sign_type to the unsigned order, with the same
		// key="value" form that getOrderInfo uses.
		final String orderInfo = unsignedOrder + "&" + "sign=\""+szSign+"\"&sign_type=\"RSA\"";
		Log.i(TAG,"组装参数提交:" +orderInfo);
		

		// PayTask.pay blocks until the SDK returns, so it runs on a new thread and posts the
		// result back. mContext must be an Activity for the cast to succeed.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity)mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo,true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		try {
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}catch (Exception e){
			PayTools.showAToast(mContext,"与服务器通信时发生错误，请稍后再试",true);
		}
	
	}
	

    /**
     * Built in the field initializer, so it is bound to the looper of the thread that constructs
     * this manager, and pay results are handled there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:  {
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                    	// The dialog swap is posted to the main looper whatever thread mHandler
                    	// runs on.
                    	new Handler(Looper.getMainLooper()).post(new Runnable(){
                    		public void run(){
                    			closeProgress();
                    			mProgress=BaseHelper.showProgress(mContext, null, "正在校验购买课程",false,true);
                    		}
                    	});

                    	// Bound to the current thread's looper, and it runs
                    	// handlePaymentToBusServer 1000 ms after the progress text changes.
                    	Handler postHandler = new Handler();  
                    	postHandler.postDelayed(new Runnable() {  
                    		public void run() {      
                    			handlePaymentToBusServer();
                    		}  
                    	}, 1000);  // 1000毫秒后执行

                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    } else {
                    	// Every other status closes the progress dialog and shows a toast.
                    	// Statuses not matched below, including "8000", get the network-error
                    	// text.
                    	closeProgress();
                        if (resultStatus.equals("4000")) {
                        	PayTools.showAToast(mContext,"未安装支付宝",false);
                        } else if (resultStatus.equals("4006")) {
                        	PayTools.showAToast(mContext,"订单支付失败。",false);
                        } else if(resultStatus.equals("6001")){
                        	PayTools.showAToast(mContext,"用户中途取消支付操作。",false);
                        } else if(resultStatus.equals("6002")){
                        	PayTools.showAToast(mContext,"网络连接异常。",false);
                        } else {
                        	PayTools.showAToast(mContext,"网络连接异常。",false);
                        }
                    }
                    break;
                }
            }
        };
    };
    
    
    /**
     * Shows the success UI, then writes the purchase record and sets the restart flag through
     * PayTools. The success dialog itself appears only after succPurchaseUI's 2000 ms delay.
     */
    void handlePaymentToBusServer(){
    	succPurchaseUI();
		Log.i(TAG,"结束支付成功操作");
		PayTools.writeAllBuyRecord(mContext);
		PayTools.setRestartActivity(mContext);
    }
    
    
	/**
	 * Writes value "1" under mNewBoughtAppKey. On a nonzero status or a null reply it calls itself
	 * again with a fresh ts, and it calls succPurchaseUI on every reply, including ones that start
	 * a retry.
	 */
	void setNewPurchaseValue(){
		String ts=CzHttpNetworkUtils.ts();  //当前时刻的时间戳
		String vValue="1";
		String vsValue="YOUR_SIGN_SALT"+mSession+"_"+ts+"_"+mNewBoughtAppKey;
		String title="func=6&se="+mSession+"&ts="+ts+"&vn="+mNewBoughtAppKey+"&vv="+vValue+"&vs="+CzHttpNetworkUtils.md5(vsValue);
		String url=CzAndHttpGet.CzApiURL+title;
		
		CzAsyncHttpListener getHttpListener=new CzAsyncHttpListener(){
			public void onComplete(String _return){
				int iRet=0;
				if(_return!=null){								
					int rtnState=-1;
					String[] arrRtn=_return.split("\n");
					if(arrRtn[0]!=null){
						String strState=arrRtn[0].split("rst: ")[1];
						rtnState=Integer.valueOf(strState);
					}
					if(rtnState==0){				
						iRet=1;
					}else {			
						iRet=0;
					}
					if(iRet==0){
						setNewPurchaseValue();
					}
					succPurchaseUI();
				}else{
					setNewPurchaseValue();
					succPurchaseUI();
				}
			}
		};
		CzAndHttpGet ckHttp=new CzAndHttpGet(mContext,getHttpListener,url);
		ckHttp.execute();		
		Log.i(TAG,"写入购买记录");
	}
	
	/**
	 * Splits a grouped key on "_g_" and writes each part on its own thread, each started 500 ms
	 * after the last. For example, "a_g_b_g_c" starts writes for a, b and c after 0, 500 and 1000
	 * ms.
	 */
	void setGroupNewPurchaseValue(){
		String[] arr=mNewBoughtAppKey.split("_g_");
		for(int i=0;i<arr.length;++i){
			final int threadIndex=i;
			new Thread(){ 
				public void run(){ 				
					try {
						sleep(threadIndex*500);
				
						String _newKey=arr[threadIndex];
						String ts=CzHttpNetworkUtils.ts();  //当前时刻的时间戳
						String vValue="1";
						String vsValue="YOUR_SIGN_SALT"+mSession+"_"+ts+"_"+_newKey;
						String title="func=6&se="+mSession+"&ts="+ts+"&vn="+_newKey+"&vv="+vValue+"&vs="+CzHttpNetworkUtils.md5(vsValue);
						String url=CzAndHttpGet.CzApiURL+title;
						
						CzAsyncHttpListener getHttpListener=new CzAsyncHttpListener(){
							public void onComplete(String _return){
								if(_return!=null){								
									String[] arrRtn=_return.split("\n");
									if(arrRtn[0]!=null){
										String strState=arrRtn[0].split("rst: ")[1];
										Integer.valueOf(strState);
									}
								}
								// Only the reply for the last index triggers the success UI, even
								// if earlier writes finish after it.
								if(threadIndex==arr.length-1){
									succPurchaseUI();
								}
							}
						};
						CzAndHttpGet ckHttp=new CzAndHttpGet(mContext,getHttpListener,url);
						ckHttp.execute();								
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			}.start(); 
	
		}
	}	
	
	/**
	 * Shows the success dialog 2000 ms later on the main looper. The local mHandler hides the
	 * field of the same name within this method.
	 */
	void succPurchaseUI(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable(){
        	public void run(){
        		closeProgress();

         		// Only the first button is shown, and its click detaches the dialog from its
         		// parent before reporting code 3 to the callback.
         		dialogView=UserCenterTool.createDialog(mContext, mRootView, "感 谢", "恭喜您购买成功", "好 的", null, null, new View.OnClickListener(){
    				
         			@Override
         			public void onClick(View v) {
					    if(dialogView!=null){
					    	((ViewGroup)dialogView.getParent()).removeView(dialogView);
					    	dialogView=null;
					    }
					    mCzPayUICallback.callFinish(3);
         			}
        			
    			});
        		
        	}
        },2000);
	}
	
    /**
     * Static, so any instance's closeProgress dismisses the dialog that another instance showed.
     */
    static ProgressDialog  mProgress;
    static void closeProgress(){// 关闭ProgressDialog
        try {
            if (mProgress != null) {
            	mProgress.dismiss();
            	mProgress = null;
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
    }	
	
	/**
	 * Splits on ';' and then on '=', trims both sides and strips braces from the value. For
	 * example, "a = {1}; b=2" gives a→"1" and b→"2". Each segment must contain '=', and only the
	 * text before a second '=' is kept.
	 */
	public static Map<String,String> str2map(String tr){
		Map<String,String> ret=new HashMap<>();
		String[] strs = tr.split(";");
		for(String s:strs){

			String[] keys = s.split("=");
			ret.put(keys[0].trim(), keys[1].trim().replace("{","").replace("}",""));

		}
		
		return ret;
	}    
	
}
