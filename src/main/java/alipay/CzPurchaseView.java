package alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import common.Platconst;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import usercenter.UserCenterAliManager;
import usercenter.UserCenterNet;

import zalbero.swkdApp;

public class CzPurchaseView extends RelativeLayout{
	Context mContext;
	
	ProgressBar mPb = null;
	
	int mPrice = 0;
	String mProName = null;
	String mProDesc = null;
	String mRemark = null;
	String mMiPayCode = null;
	MiBuyInfo miBuyInfo = null;
	String mMiUserInfo = null;
	public static boolean mMiPayProcessing = false;
	boolean mMiHandleFinish;
	
	ViewGroup mRootView = null; //that who add me;...
	ViewGroup mThisView = null; //me;
	String mHandleAccountEvent = null;//"purchase" : direct purchase; "restore" : restore record;

	String mSession = null;
	String mDeviceId = null; 
	String mHistoryOutTradeNo = null;
	String[] mOldBoughtAppKey; //老版本数据库里的其记录商品名;
	String mNewBoughtAppKey; //新版本数据库里的全套课程记录名;
	
	int ID_BEGIN = 10;
	int LOGIN_LAYOUT_ID = ID_BEGIN++;
	int LOGIN_BTN_LOGIN_ID = ID_BEGIN++;
	int LOGIN_BTN_REG_ID = ID_BEGIN++;
	int LOGIN_BTN_CANCEL = ID_BEGIN++;
	int LOGIN_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int LOGIN_EDIT_PSW_ID = ID_BEGIN++;
	int LOGIN_ERR_HINT = ID_BEGIN++;
	int REG_LAYOUT_ID = ID_BEGIN++;
	int REG_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int REG_EDIT_PSW_ID = ID_BEGIN++;
	int REG_EDIT_PSW_2_ID = ID_BEGIN++;
	int REG_BTN_SURE = ID_BEGIN++;
	int REG_BTN_CANCEL = ID_BEGIN++;
	int REG_ERR_HINT = ID_BEGIN++;
	
	
	public CzPurchaseView(Context context, ViewGroup rootView) {
		super(context);
		swkdApp myApplication = (swkdApp)context.getApplicationContext(); 
		PayTools.DEV_SCALE_W = myApplication.g_nScaleX;
		PayTools.DEV_SCALE_H = myApplication.g_nScaleY;
		
		this.setClickable(true);
		mRootView = rootView;
		mThisView = this;
		mContext = context;
		
		//get device id.
		mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("device id = " + mDeviceId);
		
		if (CzHttpNetworkUtils.checkNetworkInfo(context) == -1) {
			PayTools.showAToast(mContext, "请链接WIFI网络", false);
			return;			
		}
		readConfigIni();
		
		this.setLayoutParams(new RelativeLayout.LayoutParams
				((int)(1024 * PayTools.DEV_SCALE_W),(int)(768 * PayTools.DEV_SCALE_H)));
		
		this.setClickable(true);
		rootView.addView(this);
		//全屏幕;
		this.setBackgroundColor(Color.argb(170, 0, 0, 0));		
		//加载进度条;
        mPb = new ProgressBar(context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        rl.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        mPb.setLayoutParams(rl);
        this.addView(mPb);
	}
	
	void readConfigIni(){
		String configUrl = PayTools.DOWNLOAD_SERVER_ROOT + "product.ini";
		CzAsyncHttpListener listener = new ConfigDownloadListener();
		new CzAndHttpGet(mContext, listener, configUrl).execute();
	}
	
	class ConfigDownloadListener implements CzAsyncHttpListener{
		public ConfigDownloadListener(){
		}
		@Override
		public void onComplete(String resValue) {
			if(mPb != null){
				removeView(mPb);
				mPb = null;
			}
			if (null == resValue) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				PayTools.showAToast(mContext, "请检查网络", false);
				return;
			}
			String[] remoteConfigList = readLongText(resValue, true);
			if (remoteConfigList == null) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}				
				return;
			}

			/*
			 * 获取服务器上商品信息.ini;	
			 */			
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("productname")){
						String []temp = remoteConfigList[i].split("\\|");
						mProName = temp[1];
						System.out.println("商品名:" + mProName);
						break;
					}
				}
			}
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("description")){
						String []temp = remoteConfigList[i].split("\\|");
						mProDesc = temp[1];
						System.out.println("商品描述为:" + mProDesc);
						break;
					}
				}
			}			
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("price")){
						String []temp = remoteConfigList[i].split("\\|");
						mPrice = Integer.valueOf(temp[1]);
						System.out.println("获取价格为:" + mPrice);
						break;
					}
				}
			}
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("remark")){
						String []temp = remoteConfigList[i].split("\\|");
						mRemark = temp[1];
						System.out.println("商品备注:" + mRemark);
						break;
					}
				}
			}
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("mipaycode")){
						String []temp = remoteConfigList[i].split("\\|");
						mMiPayCode = temp[1];
						System.out.println("小米购买代码为:" + mMiPayCode);
						break;
					}
				}
			}
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("oldbuykey")){
						String []temp = remoteConfigList[i].split("\\|");
						mOldBoughtAppKey = new String[temp.length - 1];
						for(int j = 1; j < temp.length; j++){
							mOldBoughtAppKey[j - 1] = temp[j];
							System.out.println("历史购买记录关键字("+j+"):" + mOldBoughtAppKey[j - 1]);
						}
						break;
					}
				}
			}						
			if(remoteConfigList != null){
				for(int i = 0; i < remoteConfigList.length; i++){
					if(remoteConfigList[i].contains("newbuykey")){
						String []temp = remoteConfigList[i].split("\\|");
						mNewBoughtAppKey = temp[1];
						System.out.println("新全购历史记录关键字:" + mNewBoughtAppKey);
						break;
					}
				}
			}						
			//处理结果;
			if (mPrice == 0) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}								
			} else {
				goPurchase();	
			}
		}
	}

	
	/**
	 * 将固定格式的字符串读取为String[]，同时去除注释行;
	 */
	public static String[] readLongText(String data, boolean delComment){
		InputStream is = new ByteArrayInputStream(data.getBytes());
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String []ret = null;
		try{
			String line = null;
			int count = 0;			
			while ((line = br.readLine()) != null) {
				//去除注释行;
				if(line.contains("#") || line.equals("\n") || line.equals("\r") || line.equals("")) {
					continue;
				}
				//若该行有"="，则只取等号后面部分;
				if(delComment && line.contains("=")) {
					int index = line.indexOf("=");
					line = line.substring(index + 1);
				}
				sb.append(line + "\n");
				count ++;
			}
		    ret = new String[count];
		    ret = sb.toString().split("\n");
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				br.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	void goPurchase(){
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("购买课程"); 
		if (mRemark != null) {
			adb.setMessage("您想要花￥" + mPrice + ".00元 购买《" + mProName 
					+ "》吗？\n(如您已购买过本课程，请选择恢复购买)"
					+ "\n\n" + mRemark);
		} else {
			adb.setMessage("您想要花￥" + mPrice + ".00元 购买《" + mProName 
					+ "》吗？\n(如您已购买过本课程，请选择恢复购买)");
		}
		
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			mHandleAccountEvent = "purchase";
       			goLoginCheerzAccount();
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};  
		
		DialogInterface.OnClickListener ocl2 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			mHandleAccountEvent = "restore";
       			if (Platconst.platform.equals("mi")) { //小米商店，因须先用小米账户登录;
       				goSelectAccountMi();
       			} else if (Platconst.platform.equals("pub")) { //公版，多个渠道，故 须先选择用哪个账号恢复;
       				goSelectAccountPub();
       			}
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};                 

		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
    			dialog.dismiss(); // 关闭对话框 
    			if(mThisView != null){
    				mRootView.removeView(mThisView);
    				mThisView = null;
    			}
    		}  
		};                 

		adb.setPositiveButton("购买", ocl1);  
		adb.setNeutralButton("恢复购买", ocl2);  
		adb.setNegativeButton("取消", ocl);  
		adb.show();
	}


	/**
	 * 要求选择使用哪个账户登录;只有小米版进入此流程;
	 */
	void goSelectAccountMi(){
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("选择账号登录"); 
		if (mHandleAccountEvent.equals("purchase")) {
			adb.setMessage("选择将保存您购买课程的账号，若重装应用可登录该账号恢复购买课程");
		} else if(mHandleAccountEvent.equals("restore")) {
			adb.setMessage("选择您购买课程时的账号，登录即可恢复");
		}
		
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			//开始登录小米账户;
       			mMiPayProcessing = true;
       			mMiHandleFinish = false;
       			MiCommplatform.getInstance().miLogin((Activity) mContext, new MiLoginListener());
       		}  
		};  
		
		DialogInterface.OnClickListener ocl2 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			goLoginCheerzAccount();
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};                 

		DialogInterface.OnClickListener ocl3 = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
    			dialog.dismiss(); // 关闭对话框 
    			if(mThisView != null){
    				mRootView.removeView(mThisView);
    				mThisView = null;
    			}
    		}  
		};                 

		adb.setPositiveButton("小米账号", ocl1);  
		adb.setNeutralButton("示例账号", ocl2);  
		adb.setNegativeButton("取消", ocl3);  
		adb.show();		
	}
	
	/**
	 * 要求选择使用哪个账户登录;只有公版进入此流程;
	 */
	void goSelectAccountPub(){
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("选择账号登录"); 
		if (mHandleAccountEvent.equals("purchase")) {
			adb.setMessage("选择将保存您购买课程的账号，若重装应用可登录该账号恢复购买课程");
		} else if(mHandleAccountEvent.equals("restore")) {
			adb.setMessage("选择您购买课程时的账号，登录即可恢复");
		}
		
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			goLoginCheerzAccount();
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};  

		DialogInterface.OnClickListener ocl3 = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
    			dialog.dismiss(); // 关闭对话框 
    			if(mThisView != null){
    				mRootView.removeView(mThisView);
    				mThisView = null;
    			}
    		}  
		};                 

		adb.setPositiveButton("示例账号", ocl1);  
		adb.setNegativeButton("取消", ocl3);  
		adb.show();		
	}
	
	/**
	 * 登录小米账户的结果回调;
	 */
	class MiLoginListener implements OnLoginProcessListener {
		@Override
		public void finishLoginProcess(int code, MiAccountInfo arg1) {
			if (mMiHandleFinish) {
				return;
			}
			mMiHandleFinish = true;
			
			switch (code) {
			case 0: //onLoginSuccess;
				PayTools.showAToast(mContext, "账户登录成功", false);
				mMiUserInfo = String.valueOf(arg1.getUid());
				setMiPurchase(); //账号登陆成功后,开始走米币购买流程;
				break;
			case -12: //login, onCancel;
				PayTools.showAToast(mContext, "用户取消了登录操作", false);
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
				break;
			case -102:
				PayTools.showAToast(mContext, "小米账户登录失败", false);
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
				break;
			case -18006:
				break;
			default: 
				PayTools.showAToast(mContext, "小米账户登录失败", false);
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
				break;
			}			
		}
	}
	Handler miLoginHandler = new Handler(){   
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case -102:
			case -12:
			case 404:
				if (mThisView != null) {
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					mThisView = null;
					mMiPayProcessing = false;
					mRootView.invalidate();
				}
				break;
			}
		}  
	};

	boolean verifyLoginInfo() {
		boolean flag = true;
		String alert = null;
		LinearLayout loginView = (LinearLayout) mThisView.findViewById(LOGIN_LAYOUT_ID);
		
		//对phone 号有效性检测;
		EditText accountEdit = (EditText) loginView.findViewById(LOGIN_EDIT_ACCOUNT_ID);
		String rawString = accountEdit.getEditableText().toString();
		if(rawString.isEmpty()){
			alert = "手机号不能为空";
			flag = false;	
		}
		
		accountEdit = (EditText) loginView.findViewById(LOGIN_EDIT_ACCOUNT_ID);
		if(flag && !isCellPhoneNumber(accountEdit.getEditableText().toString())){
			alert = "请输入11位大陆手机号";
			accountEdit.setText("");
			flag = false;	
		}
		
		//对psw有效性检测;
		EditText pswEdit = (EditText) loginView.findViewById(LOGIN_EDIT_PSW_ID);
		if (flag && pswEdit.getEditableText().toString().isEmpty()) {
			alert = "请输入密码";
			flag = false;			
		}
		
		/*
		 * 显示警告信息;
		 */
		Button errHint = (Button) loginView.findViewById(LOGIN_ERR_HINT);
		if (flag == false) {
			errHint.setText(alert);
			errHint.setVisibility(View.VISIBLE);
			PayTools.showAToast(mContext, alert, true);
		} else {
			errHint.setText("请稍候…");
			errHint.setVisibility(View.VISIBLE);
		}
		return flag;
	}
	
	boolean verifyRegisterInfo(){
		boolean flag = true;
		String alert = null;
		LinearLayout regView = (LinearLayout) mThisView.findViewById(REG_LAYOUT_ID);
		
		//对phone 号有效性检测;
		EditText accountEdit = (EditText) regView.findViewById(REG_EDIT_ACCOUNT_ID);
		String rawString = accountEdit.getEditableText().toString();
		if(rawString.isEmpty()){
			alert = "手机号不能为空";
			flag = false;	
		}
		
		accountEdit = (EditText) regView.findViewById(REG_EDIT_ACCOUNT_ID);
		if(flag && !isCellPhoneNumber(accountEdit.getEditableText().toString())){
			alert = "请使用11位大陆手机号";
			flag = false;	
		}
		
		//对psw有效性检测;
		EditText pswEdit = (EditText) regView.findViewById(REG_EDIT_PSW_ID);
		if (flag && pswEdit.getEditableText().toString().isEmpty()) {
			alert = "请输入密码";
			flag = false;			
		}
		pswEdit = (EditText) regView.findViewById(REG_EDIT_PSW_ID);
		if (flag && pswEdit.getEditableText().toString().length() < 6) {
			alert = "密码小于6位";
			flag = false;			
		}
		
		//对psw2有效性检测;
		EditText pswEdit2 = (EditText) regView.findViewById(REG_EDIT_PSW_2_ID);
		if (flag && pswEdit2.getEditableText().toString().isEmpty()) {
			alert = "请输入二次确认密码";
			flag = false;			
		}
		
		//二次输入是否相同;
		if (flag && !pswEdit.getEditableText().toString().equals(
				pswEdit2.getEditableText().toString())) {
			alert = "两次输入的密码不匹配";
			pswEdit.setText("");
			pswEdit2.setText("");
			flag = false;			
		}
		
		/*
		 * 显示警告信息;
		 */
		Button errHint = (Button) regView.findViewById(REG_ERR_HINT);
		if (flag == false) {
			errHint.setText(alert);
			errHint.setVisibility(View.VISIBLE);
		} else {
			errHint.setText("请稍候…");
			errHint.setVisibility(View.VISIBLE);
		}
		return flag;		
	}
	
	private boolean isCellPhoneNumber(String number) {    
		if(number.length() == 11){
			return true;
		} else {
			return false;
		}
	}    	
	
	void goLoginCheerzAccount(){
		LinearLayout loginView = new LinearLayout(mContext);
		loginView.setId(LOGIN_LAYOUT_ID);
		loginView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		loginView.setOrientation(LinearLayout.VERTICAL);
		loginView.setGravity(Gravity.CENTER);
		this.setGravity(Gravity.CENTER);
		
		this.addView(loginView);
		
		Button titleBtn = new Button(mContext);
		titleBtn.setBackgroundColor(Color.TRANSPARENT);
		titleBtn.setText("用   户   登   录");
		titleBtn.setTextSize(22.0f);
        titleBtn.setTextColor(Color.WHITE);
        titleBtn.setEnabled(false);
        titleBtn.setLayoutParams(new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), LinearLayout.LayoutParams.WRAP_CONTENT, 0.16f));
		loginView.addView(titleBtn);		
		
		EditText inputEdit = new EditText(mContext);
		inputEdit.setId(LOGIN_EDIT_ACCOUNT_ID);
		inputEdit.setTextSize((float) 18.0);
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
        inputEdit.setHint("请输入手机号");
        inputEdit.setLayoutParams(lp);
        loginView.addView(inputEdit);
        
        inputEdit = new EditText(mContext);
		inputEdit.setId(LOGIN_EDIT_PSW_ID);
		inputEdit.setTextSize((float) 18.0);
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lp = new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
        inputEdit.setHint("请输入密码");
        inputEdit.setLayoutParams(lp);
        loginView.addView(inputEdit);
        
        OnCheerzBtnClick l = new OnCheerzBtnClick();
        Button actionBtn = new Button(mContext); 
        actionBtn.setText("登     录");
        actionBtn.setTextSize((float)18.0);
        actionBtn.setId(LOGIN_BTN_LOGIN_ID);
        actionBtn.setLayoutParams(new LinearLayout.LayoutParams(
        		(int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f));
        actionBtn.setOnClickListener(l);
        loginView.addView(actionBtn);
        
        actionBtn = new Button(mContext); 
        actionBtn.setText("注     册");
        actionBtn.setId(LOGIN_BTN_REG_ID);
        actionBtn.setTextSize((float)18.0);
        actionBtn.setLayoutParams(new LinearLayout.LayoutParams(
        		(int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f));
        actionBtn.setOnClickListener(l);
        loginView.addView(actionBtn);
        
        actionBtn = new Button(mContext); 
        actionBtn.setText("取     消");
        actionBtn.setId(LOGIN_BTN_CANCEL);
        actionBtn.setTextSize((float)18.0);
        actionBtn.setLayoutParams(new LinearLayout.LayoutParams(
        		(int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f));
        actionBtn.setOnClickListener(l);
        loginView.addView(actionBtn);
        
		Button errBtn = new Button(mContext); 
		errBtn.setBackgroundColor(Color.argb(170, 187, 187, 187));
		errBtn.setId(LOGIN_ERR_HINT);
		errBtn.setText("提示");
		errBtn.setTextSize((float)18.0);
		errBtn.setTextColor(Color.WHITE);
		errBtn.setEnabled(false);
		errBtn.setVisibility(INVISIBLE);
		lp = new LinearLayout.LayoutParams
        		((int)(390 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		errBtn.setLayoutParams(lp);
		loginView.addView(errBtn);	        
	}
	
	void goRegisterCheerzAccount(){
		LinearLayout regView = new LinearLayout(mContext);
		regView.setId(REG_LAYOUT_ID);
		regView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		regView.setOrientation(LinearLayout.VERTICAL);
		regView.setGravity(Gravity.CENTER);
		this.setGravity(Gravity.CENTER);
		
		this.addView(regView);
		
		Button titleBtn = new Button(mContext);
		titleBtn.setBackgroundColor(Color.TRANSPARENT);
		titleBtn.setText("注   册   信   息");
		titleBtn.setTextSize(22.0f);
        titleBtn.setTextColor(Color.WHITE);
        titleBtn.setEnabled(false);
        titleBtn.setLayoutParams(new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), LinearLayout.LayoutParams.WRAP_CONTENT, 0.16f));
		regView.addView(titleBtn);
		
		EditText inputEdit = new EditText(mContext);
		inputEdit.setId(REG_EDIT_ACCOUNT_ID);
		inputEdit.setTextSize((float) 18.0);
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
        inputEdit.setHint("请输入11位大陆手机号");
        inputEdit.setLayoutParams(lp);
        regView.addView(inputEdit);
        
        inputEdit = new EditText(mContext);
		inputEdit.setId(REG_EDIT_PSW_ID);
		inputEdit.setTextSize((float) 18.0);
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lp = new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
        inputEdit.setHint("请输入密码");
        inputEdit.setLayoutParams(lp);
        regView.addView(inputEdit);
        
        inputEdit = new EditText(mContext);
		inputEdit.setId(REG_EDIT_PSW_2_ID);
		inputEdit.setTextSize((float) 18.0);
		inputEdit.setSingleLine();
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lp = new LinearLayout.LayoutParams
        		((int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
        inputEdit.setHint("请输入二次确认密码");
        inputEdit.setLayoutParams(lp);
        regView.addView(inputEdit);
        
        OnCheerzBtnClick l = new OnCheerzBtnClick();
        Button actionBtn = new Button(mContext); 
        actionBtn.setText("确     认");
        actionBtn.setTextSize((float)18.0);
        actionBtn.setId(REG_BTN_SURE);
        actionBtn.setLayoutParams(new LinearLayout.LayoutParams(
        		(int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f));
        actionBtn.setOnClickListener(l);
        regView.addView(actionBtn);
        
        actionBtn = new Button(mContext); 
        actionBtn.setText("取     消");
        actionBtn.setId(REG_BTN_CANCEL);
        actionBtn.setTextSize((float)18.0);
        actionBtn.setLayoutParams(new LinearLayout.LayoutParams(
        		(int)(400 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams. WRAP_CONTENT, 0.14f));
        actionBtn.setOnClickListener(l);
        regView.addView(actionBtn);
        
		Button errBtn = new Button(mContext); 
		errBtn.setBackgroundColor(Color.argb(170, 187, 187, 187));
		errBtn.setId(REG_ERR_HINT);
		errBtn.setText("提示");
		errBtn.setTextSize((float)18.0);
		errBtn.setTextColor(Color.WHITE);
		errBtn.setEnabled(false);
		errBtn.setVisibility(INVISIBLE);
		lp = new LinearLayout.LayoutParams
        		((int)(390 * PayTools.DEV_SCALE_W), RelativeLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		errBtn.setLayoutParams(lp);
		regView.addView(errBtn);	        
	}
	
	void setEnableButton(String layout, boolean flag){
		if (layout == "register") {
			mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_BTN_SURE).setEnabled(flag);
			mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_BTN_CANCEL).setEnabled(flag);
			mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_EDIT_ACCOUNT_ID).setEnabled(flag);
			mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_EDIT_PSW_ID).setEnabled(flag);
			mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_EDIT_PSW_2_ID).setEnabled(flag);
		} else if(layout == "login") {
			mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(LOGIN_BTN_CANCEL).setEnabled(flag);
			mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(LOGIN_BTN_LOGIN_ID).setEnabled(flag);
			mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(LOGIN_BTN_REG_ID).setEnabled(flag);
			mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(LOGIN_EDIT_ACCOUNT_ID).setEnabled(flag);
			mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(LOGIN_EDIT_PSW_ID).setEnabled(flag);
		}
	}
	
	void submitCheerzLogin(){
		String phone = ((EditText) mThisView.findViewById(
					LOGIN_LAYOUT_ID).findViewById(
							LOGIN_EDIT_ACCOUNT_ID)).getEditableText().toString();
		String rawPsw = ((EditText) mThisView.findViewById(
					LOGIN_LAYOUT_ID).findViewById(
							LOGIN_EDIT_PSW_ID)).getEditableText().toString();
		String un = phone;
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + phone + "_" 
						+ CzHttpNetworkUtils.md5(rawPsw) + "_" 
						+ ts + "_" + mDeviceId;
		vs = CzHttpNetworkUtils.md5(vs);  //MD5
		String params = "func=1&un=" + Uri.encode(un) + 
						"&ps=" + CzHttpNetworkUtils.md5(rawPsw) + 
						"&ts=" + ts + 
						"&vs=" + vs +
						"&mac=" + mDeviceId;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				if(null != resValue){
					int rst = -1;
					String session = null;
					String []res = resValue.split("\n");
					if (res[0] != null){
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if(rst == 0){
						if (res[1] != null) {
							//获取session值;
							session = res[1].split("session: ")[1];
							mSession = session;
						}
						Button try_hint = (Button) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_ERR_HINT);
						try_hint.setText("登录成功，正在检索购买记录…");
						//开始查询该账户是否存在新的购买记录;
						checkNewPurchaseRecord();
					} else if(rst == 1) {
						Button try_hint = (Button) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_ERR_HINT);
						try_hint.setText("登录失败，请检查系统时间");
						
						EditText passwordEdit = (EditText) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_EDIT_PSW_ID);
						passwordEdit.setText("");
						setEnableButton("login", true);						
					} else if(rst == 2 || rst == 4) {
						Button try_hint = (Button) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_ERR_HINT);
						try_hint.setText("登录失败，用户名或密码错误");

						EditText passwordEdit = (EditText) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_EDIT_PSW_ID);
						passwordEdit.setText("");
						setEnableButton("login", true);
					} else if(rst == 5) {
						Button try_hint = (Button) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_ERR_HINT);
						try_hint.setText("登录失败，登录超过5台设备");

						EditText passwordEdit = (EditText) mThisView.findViewById(
								LOGIN_LAYOUT_ID).findViewById(LOGIN_EDIT_PSW_ID);
						passwordEdit.setText("");
						setEnableButton("login", true);
					}			
					System.out.println("登录    rst=" + rst + "session=" + mSession);
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	
	//检测新版本全套课程的购买记录;
	void checkNewPurchaseRecord(){				
		String params = null;		
		
		/*
		 * 获取服务器上的购买状态;
		 */
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" 
								+ ts + "_" + mNewBoughtAppKey;
		vs = CzHttpNetworkUtils.md5(vs);  //MD5
		params = "func=5&se=" + mSession + "&ts=" + ts + "&vn=" + mNewBoughtAppKey + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		
		
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				boolean hasPurchased = false;
				int rst = -1;
				String []res = null;
				if(null != resValue){
					res = resValue.split("\n");
					if(res[0] != null){
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if(rst == 0) {
						if(res[1] != null){
							if(res[1].contains("value: 1")){
								hasPurchased = true;
							} else {
								hasPurchased = false;
							}
						}	
					}
					if (hasPurchased) { //存在新购买过程的记录;
						System.out.println("存在新的购买记录");
						restorePurchaseInApp(true); //直接恢复购买记录;
					} else {
						//开始查询该账户是否存在支付宝订单记录;
						checkOutTradeNoHistory();
					}
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	/**
	 * 检测该账户外部交易号(支付宝订单);
	 */
	void checkOutTradeNoHistory(){
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + ts + "_" + mNewBoughtAppKey + "-outtradeno";
		vs = CzHttpNetworkUtils.md5(vs);  //MD5
		String params = "func=5&se=" + mSession + "&ts=" + ts + "&vn=" + mNewBoughtAppKey + 
						"-outtradeno&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
	
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				int rst = -1;
				String []res = null;
				if (resValue != null) {
					res = resValue.split("\n");
					if(res[0] != null){
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if (rst == 0) { 
						if (res[1] != null) {
							if (res[1].length() > 7) { //存在支付宝订单记录;
								mHistoryOutTradeNo = res[1].split("value: ")[1];
								System.out.println("历史外部订单号:" + mHistoryOutTradeNo);
								checkHistoryOutTradeNoState();
							} else { //不存在支付宝购买记录;
								if (mHandleAccountEvent == "purchase") {
									System.out.println("不存在历史购买记录，购买新课程");
									((Button)mThisView.findViewById(
											LOGIN_LAYOUT_ID).findViewById(
													LOGIN_ERR_HINT)).setText("未找到历史购买记录");	
									setAliPurchase();
								} else if(mHandleAccountEvent == "restore") {
									PayTools.showAToast(mContext, "未找到历史购买记录", false);
									if(mThisView != null){
										mRootView.removeView(mThisView);
										mThisView = null;
									}
								}
							}
						}
					} else {
						PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;							
						}
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	
	/**
	 * 检测该支付宝交易号之前是否交易过(支付宝已标记状态)
	 */
	void checkHistoryOutTradeNoState(){
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + ts + "_" + mHistoryOutTradeNo;
		vs = CzHttpNetworkUtils.md5(vs);  //MD5
		String params = "func=14&se=" + mSession + "&ts=" + ts + "&od=" + 
				mHistoryOutTradeNo + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				int rstValue;
				String []res = null;
				if (resValue != null) {
					res = resValue.split("\n");
					if(res[0] != null){
						rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
					} else {
						rstValue = -1;
					}
					if (rstValue == 0){
						if (res[1] != null){
							if (res[1].contains("done: 1")) { //该号码交易数据存在;
								System.out.println(mHistoryOutTradeNo + " 存在历史残留购买记录");
								setHistoryTradePurchaseRecord(); 
								restorePurchaseInApp(false);
							} else {
								System.out.println(mHistoryOutTradeNo + " 不存在历史购买记录");
								if (mHandleAccountEvent == "purchase") {
									System.out.println("不存在历史购买记录，购买新课程");
									((Button)mThisView.findViewById(
											LOGIN_LAYOUT_ID).findViewById(
													LOGIN_ERR_HINT)).setText("未找到历史购买记录");	
									setAliPurchase();
								} else if(mHandleAccountEvent == "restore") {
									PayTools.showAToast(mContext, "未找到历史购买记录", false);
									if(mThisView != null){
										mRootView.removeView(mThisView);
										mThisView = null;
									}
								}
							}
						}
					} else {
						PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;							
						}
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();		
	}
	
	/**
	 * 恢复购买记录;
	 * @param hasGoneLogic : 
	 * 					true : 说明已经经历过了购买流程查阅记录，弹窗提示; 
	 *					false: 说明从支付宝查询记录过来的，无需再弹窗; 
	 */
	void restorePurchaseInApp(boolean hasGoneLogic){
		//执行恢复操作;
		setAppPurchaseRecord();
		if (hasGoneLogic) {
			//对话框显示;
			String alert = null;
			if (mHandleAccountEvent == "restore") {
				alert = new String("成功为您恢复购买记录，现在可以下载新课程了！");
			} else if(mHandleAccountEvent == "purchase") {
				alert = new String("您已购买过全部内容，已经为您恢复了购买记录，现在可以下载新课程了！");
			}
			
			AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
			adb.setCancelable(false); 
			adb.setTitle("课程恢复"); 
			adb.setMessage(alert);
			
			DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
	       		public void onClick(DialogInterface dialog, int which) {  
	       			if(mThisView != null){
	    				mRootView.removeView(mThisView);
	    				mThisView = null;
	    			}
	       			dialog.dismiss(); // 关闭对话框 
	       		}  
			};  
			
			adb.setPositiveButton("好", ocl1);  
			adb.show();						
		}		
	}
	

	/**
	 * 检测旧版本是否买了 原来的商品记录;
	 */
	void checkOldPurchaseRecord(int checkIndex){				
		String params = null;		
		
		/*
		 * 获取服务器上旧版本商品的购买状态;
		 */
		String se = mSession;
		String vn = mOldBoughtAppKey[checkIndex];
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" 
								+ ts + "_" + mOldBoughtAppKey[checkIndex];
		vs = CzHttpNetworkUtils.md5(vs);  //MD5
		params = "func=5&se=" + se + "&ts=" + ts + "&vn=" + vn + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		
		
		CzAsyncHttpListener listener = new CheckOldPurchaseListener(checkIndex);
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	/**
	 * 检测是否购买过历史版本;
	 */
	class CheckOldPurchaseListener implements CzAsyncHttpListener{
		int mCheckIndex;
		public CheckOldPurchaseListener(int checkIndex){
			mCheckIndex = checkIndex;
		}
		public void onComplete(String resValue) {
			int rstValue = -1;
			String[] res = null;
			if(null != resValue){
				res = resValue.split("\n");
				if(res[0] != null){
					rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
				}
				if(rstValue == 0 && res[1] != null){
					System.out.println(mOldBoughtAppKey[mCheckIndex] + "=" + res[1]);	
					if(res[1].contains("value: 1")){ //存在旧的购买过程的记录;
						System.out.println("存在历史购买记录");
						//设置新的记录并展示;
						setOldPurchaseRecordToNew(); 
					} else if(mCheckIndex == mOldBoughtAppKey.length - 1){ //已经遍历过了; 则执行购买新的课程;
						if (mHandleAccountEvent == "purchase") {
							System.out.println("不存在历史购买记录，购买新课程");
							((Button)mThisView.findViewById(
									LOGIN_LAYOUT_ID).findViewById(
											LOGIN_ERR_HINT)).setText("未找到历史购买记录");	
							setAliPurchase();
						} else if(mHandleAccountEvent == "restore") {
							PayTools.showAToast(mContext, "未找到历史购买记录", false);
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}
						}
					} else {
						checkOldPurchaseRecord(++mCheckIndex);
					}
				}
			} else {
				PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}
		}	
	}
	
	void setHistoryTradePurchaseRecord(){
		String params = null;
		String vn = null;
		
		String se = mSession;
		vn = mNewBoughtAppKey;
		String vv = "1";
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" 
				+ ts + "_" + vn;
		vs = CzHttpNetworkUtils.md5(vs); //MD5;
		params = "func=6&se=" + se + "&ts=" + ts + "&vn=" + vn + "&vv=" + vv + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				boolean succeed = false;
				int rstValue = -1;
				String []res = null;
				if(null != resValue){
					res = resValue.split("\n");
					if(res[0] != null){
						rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					succeed = (rstValue == 0);
				}
				/*
				 * 设置状态
				 */
				if(succeed){									
					//恢复购买记录;
					setAppPurchaseRecord();
					
					//对话框显示;
					String alert = "检测到支付宝已购买订单记录，开通了全套课程，感谢您的支持！";
					AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
					adb.setCancelable(false); 
					adb.setTitle("课程恢复"); 
					adb.setMessage(alert);
					
					DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
			       		public void onClick(DialogInterface dialog, int which) {  
			       			if(mThisView != null){
			    				mRootView.removeView(mThisView);
			    				mThisView = null;
			    			}
			       			dialog.dismiss(); // 关闭对话框 
			       		}  
					};  
					
					adb.setPositiveButton("我知道了", ocl1);  
					adb.show();
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	void setAppPurchaseRecord(){
		/*
		 * 本地化;
		 */
		PayTools.writeAllBuyRecord(mContext);
	}
	
	void setOldPurchaseRecordToNew(){
		String params = null;
		String vn = null;
		
		String se = mSession;
		vn = mNewBoughtAppKey;
		String vv = "1";
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" 
				+ ts + "_" + vn;
		vs = CzHttpNetworkUtils.md5(vs); //MD5;
		params = "func=6&se=" + se + "&ts=" + ts + "&vn=" + vn + "&vv=" + vv + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				boolean succeed = false;
				int rstValue = -1;
				String []res = null;
				if(null != resValue){
					res = resValue.split("\n");
					if(res[0] != null){
						rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					succeed = (rstValue == 0);
				}
				/*
				 * 设置状态
				 */
				if(succeed){									
					/*
					 * 本地化;
					 */
					PayTools.writeAllBuyRecord(mContext);
					
					//将旧设置替换成新设置;
					String alert = "检测到该账号购买过我们老版本应用课程，系统将自动为您开启全套课程，感谢您的支持！";
					AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
					adb.setCancelable(false); 
					adb.setTitle("课程恢复"); 
					adb.setMessage(alert);
					
					DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
			       		public void onClick(DialogInterface dialog, int which) {  
			       			if(mThisView != null){
			    				mRootView.removeView(mThisView);
			    				mThisView = null;
			    			}
			       			dialog.dismiss(); // 关闭对话框 
			       		}  
					};  
					
					adb.setPositiveButton("我知道了", ocl1);  
					adb.show();
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}
	
	void setAliPurchase(){
		String msg = "系统将打开支付宝进行￥" + mPrice + ".00的支付操作";
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("课程购买"); 
		adb.setMessage(msg);  
        
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			goAlipay();
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};      
		
		DialogInterface.OnClickListener ocl2 = new DialogInterface.OnClickListener() {            
       		public void onClick(DialogInterface dialog, int which) {  
       			if(mThisView != null){
    				mRootView.removeView(mThisView);
    				mThisView = null;
    			}
       			dialog.dismiss(); // 关闭对话框 
       		}  
		};  
		adb.setPositiveButton("使用支付宝", ocl1);  
		adb.setNegativeButton("取消", ocl2);  
		
		adb.show();		
	}
	
	class OnCheerzBtnClick implements OnClickListener {
		@Override
		public void onClick(View view) {
			if(view.getId() == LOGIN_BTN_CANCEL){
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			} else if(view.getId() == LOGIN_BTN_REG_ID) {
				mThisView.removeView(
						findViewById(LOGIN_LAYOUT_ID));
				goRegisterCheerzAccount();
			} else if(view.getId() == LOGIN_BTN_LOGIN_ID) {
				if(verifyLoginInfo()){
					setEnableButton("login", false);					
					submitCheerzLogin();
				}
			} else if(view.getId() == REG_BTN_CANCEL) {
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}			
			} else if(view.getId() == REG_BTN_SURE){
				if(verifyRegisterInfo()){
					submitCheerzRegister();	
					setEnableButton("register", false);
				}			
			}
		}		
	}
	
	void hintAccountUsed()
	{
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_ERR_HINT)).setVisibility(
				View.INVISIBLE);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("提示");  
		adb.setMessage("该账号已被注册");
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
    			((EditText) mThisView.findViewById(
    					REG_LAYOUT_ID).findViewById(REG_EDIT_ACCOUNT_ID)).setText("");
    			((EditText) mThisView.findViewById(
    					REG_LAYOUT_ID).findViewById(REG_EDIT_PSW_ID)).setText("");
    			((EditText) mThisView.findViewById(
    					REG_LAYOUT_ID).findViewById(REG_EDIT_PSW_2_ID)).setText("");
    			setEnableButton("register", true);
    			dialog.dismiss(); // 关闭对话框 
    		}  
		};   
		adb.setPositiveButton("我知道了", ocl1);  
		adb.show();
	}
	
	
	/**
	 * 显示注册成功提示信息;
	 */
	void hintRegisterSucc()
	{
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_ERR_HINT))
					.setVisibility(View.VISIBLE);
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_ERR_HINT))
					.setText("恭喜您注册成功");

		AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
		adb.setCancelable(false); 
		adb.setTitle("恭喜您注册成功"); //标题 
		adb.setMessage("请记住您的账号/密码，该账号保存您的购买记录，重装应用时可恢复购买记录。");   
		
		DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
				((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(REG_ERR_HINT)).setVisibility(
						View.INVISIBLE);
    			setAliPurchase(); //开始支付宝购买流程;
    			dialog.dismiss(); // 关闭对话框 			
    		}  
		};  
		
		DialogInterface.OnClickListener ocl2 = new DialogInterface.OnClickListener() {            
    		public void onClick(DialogInterface dialog, int which) {  
    			if(mThisView != null){
    				mRootView.removeView(mThisView);
    				mThisView = null;
    			}
    			dialog.dismiss(); // 关闭对话框 
    		}  
		};      
		
		adb.setPositiveButton("购买全课程", ocl1);  
		adb.setNegativeButton("暂时不买", ocl2);  
		adb.show();		
	}
	
	/**
	 * 注册账户;
	 */
	void submitCheerzRegister(){
		/*
		 * 获取界面注册信息;
		 */
		String phone = ((EditText) mThisView.findViewById(
				REG_LAYOUT_ID).findViewById(
						REG_EDIT_ACCOUNT_ID)).getEditableText().toString();
		String rawPsw = ((EditText) mThisView.findViewById(
					REG_LAYOUT_ID).findViewById(
							REG_EDIT_PSW_ID)).getEditableText().toString();
		String vc = "todo"; //verify code;
		String nickName = null;
		Integer sex = (int) (Math.random() * 100000) % 2;
		String birthdaydate = "20140618";
		if (sex == 0) {//of Eva;
			nickName = "Eva";
		} else if(sex == 1) { //of Adam;
			nickName = "Adam";
		}
		
		/*
		 * 执行注册;
		 */
		String func = "3";
		String mac = mDeviceId;
		String un = phone;
		String ps = rawPsw;
		
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mac + "_" + ts + "_" + phone + "_" + rawPsw + "_" +
					vc + "_" + nickName + "_" + sex + "_" + birthdaydate;
		vs = CzHttpNetworkUtils.md5(vs); //MD5;
		String param = "func=" + func + "&mac=" + mac + 
							"&ts=" + ts + "&un=" + Uri.encode(un) + "&ps=" + Uri.encode(ps) + "&vc=" + vc +
							"&nk=" + nickName + "&sx=" + sex.toString() + "&bd=" + 
							birthdaydate + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + param;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				if (resValue != null) {
					String []res = null;
					String session = null;
					int rstValue = -1;
					
					res = resValue.split("\n");
					if(res[0] != null){
						rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
					} 
					if(rstValue == 0){
						if (res[1] != null) {
							//获取session值;
							session = res[1].split("session: ")[1];
							mSession = session;
							hintRegisterSucc();
						}
					} else if(rstValue == 5) {
						hintAccountUsed();						
					}
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};		
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
	}

	/**
	 * 进行支付宝购买。
	 */
	void goAlipay(){
		if (CzHttpNetworkUtils.checkNetworkInfo(mContext) == -1) {
			PayTools.showAToast(mContext, "请链接WIFI网络", false);	
			if(mThisView != null){
				mRootView.removeView(mThisView);
				mThisView = null;
			}			
			return;
		}
		
		//Real Purchase: Ali.
		new UserCenterAliManager(mContext, mRootView, mSession, mNewBoughtAppKey, 
				mProName, mProDesc, new UserCenterNet.CzPayUICallback() { public void callFinish(int state) {} }).executeOrder(String.valueOf(mPrice + ".00"));
		
		if(mThisView != null){
			mRootView.removeView(mThisView);
			mThisView = null;
		}
	}
	
	
	//清除服务器上的购买记录,失败时重试;
	void removePurchaseValue(){
		String params = null;
		String vn = null;
		
		String se = mSession;
		vn = mNewBoughtAppKey;
		String vv = "0";
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" 
				+ ts + "_" + vn;
		vs = CzHttpNetworkUtils.md5(vs); //MD5;
		params = "func=6&se=" + se + "&ts=" + ts + "&vn=" + vn + "&vv=" + vv + "&vs=" + vs;
		String apiUrl = CzAndHttpGet.CzApiURL + params;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			public void onComplete(String resValue) {
				boolean delSucceed = false;
				int rstValue = -1;
				String []res = null;
				if(null != resValue){
					res = resValue.split("\n");
					if(res[0] != null){
						rstValue = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					delSucceed = (rstValue == 0);
				}
				/*
				 * 设置状态
				 */
				if(delSucceed){									
					PayTools.showAToast(mContext, "清除了购买记录", false);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				} else {
					removePurchaseValue();
				}
			}
		};	
		new CzAndHttpGet(mContext, listener, apiUrl).execute();
		System.out.println("清除购买记录");
	}
	
	void setMiPurchase() {
		if (mMiPayCode != null) {
			miBuyInfo = createMiBuyInfo(mMiPayCode, 1);
			mMiHandleFinish = false;
			MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new MiPaymentListener());
		} else {
			PayTools.showAToast(mContext, "小米支付暂未开发完成", false);	
			miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
		}
	}
	
    private MiBuyInfo createMiBuyInfo(String paycode, int count){
    	MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setProductCode(paycode);
        miBuyInfo.setCount(count);
        miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
        miBuyInfo.setCpUserInfo(mMiUserInfo);
        return miBuyInfo;
    }
	
    String currentTime2String(int type){
    	SimpleDateFormat sdf;
        Date resultdate = new Date();
    	if (type == 1) { //format : yyyy-MM-dd-HH-mm-ss
    		sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    	} else if (type == 2) { //time string
    		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	} else { //unsupported type
    		sdf = null;
    	}
        return sdf.format(resultdate);
    }
	
    
    class MiPaymentListener implements OnPayProcessListener {
		@Override
		public void finishPayProcess(int code) {
			if (mMiHandleFinish) {
				return;
			}
			mMiHandleFinish = true;
			
			switch (code) {
			case 0: //OnPurchaseSuccess;
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
				break;
			case -18006:
				break;
			case -18003: //OnPurchaseFailed
				PayTools.showAToast(mContext, "购买失败", true);
				miPayHandler.sendMessage(miPayHandler.obtainMessage(-18003));
				break;
			case -18005:
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
				break;
			case -18004: //OnLoginAccountFailed
				PayTools.showAToast(mContext, "小米账户登录失败", true);
				miPayHandler.sendMessage(miPayHandler.obtainMessage(-18004));
				break;
			default:
				PayTools.showAToast(mContext, "购买失败", true);
				miPayHandler.sendMessage(miPayHandler.obtainMessage(404));
				break;						
			}
		}
    }
    
    Handler miPayHandler = new Handler(){   
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 0:
			case -18005:
				Log.i("MIPAY", "获得小米支付成功结果");
				String resString = null;					
				
				//Post to server to record;
				/*
				 * 上传购买信息到服务器:[用户id][时间戳][订单号][支付代码]
				 * [支付价格-时间]
				 */
				String msgToCheerz = null;
				if (msg.what == 0) {
					String userid = miBuyInfo.getCpUserInfo();
					String ts = String.valueOf(CzHttpNetworkUtils.ts());
					String order = miBuyInfo.getCpOrderId();
					String paycode = miBuyInfo.getProductCode();
					String timestr = currentTime2String(1); //format : yyyy-MM-dd-HH-mm-ss
					String price = mPrice + "-at-" + timestr;					
					msgToCheerz = "http://www.shop.example/api.aspx?func=7001" +
							"&uid=" + userid + "&ts=" + ts + "&order=" + order + "&paycode=" + paycode +
							"&price=" + price;
					new CzAndHttpGet(mContext, null, msgToCheerz).execute();			
					
					//Upload to Mi Server;
					MiStatInterface.recordStringPropertyEvent("mi_pay", "succ_order", 
							"userid=" + userid + ",time=" + currentTime2String(2) + 
							",paycode=" + paycode + ",price=" + price  + ",order=" + order);
				}
				
				if (mHandleAccountEvent.equals("restore")) {
					resString = String.format("成功恢复购买记录");
				} else if(mHandleAccountEvent.equals("purchase")){
					if (msg.what == -18005) {
						resString = String.format("检测到了历史购买数据并恢复");
					} else {
						resString = String.format("恭喜您购买成功");
					}
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(mContext); 
				adb.setCancelable(false); 
				adb.setTitle("提示");  
				adb.setMessage(resString);
				DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {            
		    		public void onClick(DialogInterface dialog, int which) {  
		    			/*
		    			 * 将信息写入本地
		    			 */
		    			PayTools.writeAllBuyRecord(mContext);
		    			if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;								    				
		    			}		    			    			
						dialog.dismiss(); // 关闭对话框 
						mMiPayProcessing = false;
		    		}
		    		
				};   
				adb.setPositiveButton("我知道了", ocl1);  
				adb.show();	
				break;
			case -18004:
			case -18003:
			case 404:
				if (mThisView != null) {
					((Activity) mContext).runOnUiThread(new Runnable(){
						public void run() {
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}				
							mMiPayProcessing = false;	
							mRootView.invalidate();
						}
					});
				}
				break;
			}
		}  
	};  
}
