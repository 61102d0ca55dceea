/*
 * Builds overlay views that are inflated into and added to a given root view. It tracks a single
 * static progress dialog together with the Activity that showed it, and it reads and writes int
 * and string values in the private "usercenter" SharedPreferences file. The caller is responsible
 * for removing added views from the root view.
 */
package usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

public class UserCenterTool {
	public static ProgressDialog comProgress=null;
	public static Activity comProgressActivity=null;
    
	
	/**
	 * Both buttons share one listener, which must tell them apart by view id. The user id field is
	 * filled from the stored "uc_userid" value, which is null if none is saved. context must be an
	 * Activity.
	 */
	public static View createRevoke(Context context,ViewGroup rootView,View.OnClickListener onClickListener){
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View v=inflater.inflate(R.layout.uc_revoke, rootView,false);
		 rootView.addView(v);
		 
		 TextView btnClose = (TextView)v.findViewById(R.id.btn_close);
		 TextView btnGotoRevoke = (TextView)v.findViewById(R.id.btn_goto_revoke);
		 
		 btnClose.setOnClickListener(onClickListener);
		 btnGotoRevoke.setOnClickListener(onClickListener); 
		 
		 String strUserId=UserCenterTool.getStringValueByKey((Activity)context, "uc_userid");
		 ((EditText)v.findViewById(R.id.edit_user_id)).setText(strUserId,TextView.BufferType.NORMAL);
		 
		 return v;
	}
	
	/**
	 * Each button with non-null text is shown and wired to the same listener, and a null text
	 * hides that button with GONE so it takes no space. The view stays in rootView until the
	 * caller removes it.
	 */
	public static View createDialog(Context context,ViewGroup rootView,String title,String msg,String btn1Txt,String btn2Txt,String btn3Txt,View.OnClickListener onClickListener){
		 
		LayoutInflater inflater = LayoutInflater.from(context);
		 View v = inflater.inflate(R.layout.uc_dialog, rootView,false);
		rootView.addView(v);
		
		TextView textTitle=(TextView)v.findViewById(R.id.dialog_title);
		TextView textMsg = (TextView)v.findViewById(R.id.dialog_msg);
			
		TextView txtBtn1 = (TextView)v.findViewById(R.id.btn_1);
		TextView txtBtn2 = (TextView)v.findViewById(R.id.btn_2);
		TextView txtBtn3 = (TextView)v.findViewById(R.id.btn_3);
		textTitle.setText(title);
		textMsg.setText(msg);
		
		if(btn1Txt!=null){
			txtBtn1.setText(btn1Txt);
			txtBtn1.setOnClickListener(onClickListener);
			txtBtn1.setVisibility(View.VISIBLE);
		}else{
			txtBtn1.setVisibility(View.GONE);
		}
		
		if(btn2Txt!=null){
			txtBtn2.setText(btn2Txt);
			txtBtn2.setOnClickListener(onClickListener);	
			txtBtn2.setVisibility(View.VISIBLE);
		}else{
			txtBtn2.setVisibility(View.GONE);
		}
		
		
		if(btn3Txt!=null){
			txtBtn3.setText(btn3Txt);
			txtBtn3.setOnClickListener(onClickListener);	
			txtBtn3.setVisibility(View.VISIBLE);
		}else{
			txtBtn3.setVisibility(View.GONE);
		}
		
		
		 return v;
	}
	
	/**
	 * Closes any tracked dialog first, so only one is referenced at a time. The Activity is kept
	 * because closeCommonProgress dismisses through runOnUiThread.
	 */
	public static void  showCommonProgress(Context context,CharSequence title,CharSequence message,boolean indeterminate, boolean cancelable) {
		closeCommonProgress();
		comProgressActivity=(Activity)context; 
	    ProgressDialog proDialog=new ProgressDialog(context);
	    proDialog.setTitle(title);  
	    proDialog.setMessage(message);        
	    proDialog.setIndeterminate(indeterminate);  
	    proDialog.setCancelable(cancelable); 
	    proDialog.show();
	    
	    comProgress=proDialog;
	}
	
	public static  void closeCommonProgress(){// 关闭ProgressDialog
        try {
        	if (comProgress != null) {
        		// The static field is cleared before the dismissal is posted, so a second call
        		// does nothing and a dialog shown in the meantime is not dismissed.
        		final ProgressDialog dialog = comProgress;
        		comProgress = null;
        		comProgressActivity.runOnUiThread(new Runnable()  
        	    { 	
        	        public void run()  
        	        {  
        	        	dialog.dismiss();
        	        }  
        	    });  
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
    }
	
	public static int getIntValueByKey(Activity activity,String szKey){
		 SharedPreferences preferences=activity.getSharedPreferences("usercenter", Activity.MODE_PRIVATE);		 
		 // Returns -1 when the key is absent.
		 return preferences.getInt(szKey,-1);		 
	}
	
	public static String getStringValueByKey(Activity activity,String szKey){
		 SharedPreferences preferences=activity.getSharedPreferences("usercenter", Activity.MODE_PRIVATE);		 
		 // Returns null when the key is absent.
		 return preferences.getString(szKey,null);		 
	}
	
	
	public static void setIntValueByKey(Activity activity,String key,int value){
		SharedPreferences preferences=activity.getSharedPreferences("usercenter",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();	
	}
	
	public static void setStringValueByKey(Activity activity,String key,String value){
		SharedPreferences preferences=activity.getSharedPreferences("usercenter",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();	
	}	
}
