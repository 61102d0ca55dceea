/*
 * Builds and runs a home screen of positioned images and buttons whose view ids double as tags:
 * book covers 3 to 9, lock icons 24 to 29, block buttons 10 to 16, a bulb 17, a star 20, a
 * settings button 2020 and a music toggle 50. initData lays everything out, syncs the locks with
 * download flags through checkState, and starts looping music. On the first launch it shows a
 * guide overlay, and while no privacy consent is stored it shows a consent panel. One shared click
 * listener routes taps by id, either to the guide steps or to the screen actions that post
 * messages to avContextHandler. Download progress comes back through downloading and downloadend.
 */
package zalbero;

import alipay.PayTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cheerz.swkd2mi.R;

import java.io.File;

import privacy.PrivacyCenter;

import usercenter.CzAppSafetyRecord;
import usercenter.InitManyThirdSDK;
import usercenter.UserAppCenter;

public class swkdHomePage extends swkdBaseLayout{

	/**
	 * True while the guide overlay is up; in that state clicks and touches are handled as guide
	 * steps, not screen actions.
	 */
	private boolean isShowFirst=false;
	/**
	 * Set only on the first-launch path; it makes the begin button show a third guide image
	 * instead of closing the guide at once.
	 */
	private boolean isfst=false;
	int disagree_count=0;
	private MediaPlayer bgmPlayer;
	/**
	 * Remembers whether music was playing at pause so that resume leaves music off when the user
	 * had muted it.
	 */
	private boolean bgmWasPlaying;
	
	private czProgress progress;
	
	/**
	 * Guide overlay, built here and added over the home views in initData.
	 */
	private swkdBaseLayout guidePage;
	
	public swkdHomePage(Context context) {
		super(context);
		guidePage = new swkdBaseLayout(context);
	}
	
	/**
	 * Unlike the one-argument constructor, this one creates no guidePage.
	 */
	public swkdHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Order matters: the lock icons must exist before checkState hides them, and the listener loop
	 * further down covers only children already added, so the later buttons attach their listeners
	 * themselves.
	 */
	public void initData(){
		swkdTools.addPicF(getContext(), 0, 0, R.drawable.diban_1, 1, 1.0F, 1.0F, this, 0.0F, 0.0F);
		swkdTools.addPicF(getContext(), 490, 116, R.drawable.baio_ti_wen_zi, 2, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 285, 309, R.drawable.book_1, 3, 1.0F, 1.0F, this, 0.5F, 0.5F);
		
		// course books, tags 4..9
		swkdTools.addPicF(getContext(), 508, 311, R.drawable.book_an_2, 4, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 723, 313, R.drawable.book_an_3, 5, 1.0F, 1.0F, this, 0.5F, 0.5F);
		
		swkdTools.addPicF(getContext(), 222, 496, R.drawable.book_an_4, 6, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 419, 496, R.drawable.book_an_5, 7, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 619, 496, R.drawable.book_an_6, 8, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 816, 496, R.drawable.book_an_7, 9, 1.0F, 1.0F, this, 0.5F, 0.5F);

		// lock icons over the books, tag = book tag + 20
		swkdTools.addPicF(getContext(), 514+4, 312+9, R.drawable.suo_zi, 24, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 729+4, 314+9, R.drawable.suo_zi, 25, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 228+4, 497+9, R.drawable.suo_zi, 26, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 425+4, 497+9, R.drawable.suo_zi, 27, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 625+4, 497+9, R.drawable.suo_zi, 28, 1.0F, 1.0F, this, 0.5F, 0.5F);
		swkdTools.addPicF(getContext(), 822+4, 497+9, R.drawable.suo_zi, 29, 1.0F, 1.0F, this, 0.5F, 0.5F);
		
		// Hides the lock and swaps the cover of every book whose content folder is on disk.
		checkState();
		swkdTools.createButton(getContext(),198, 665+5, R.drawable.jimu_1, R.drawable.jimu_an_1, 10, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),317, 675+4, R.drawable.jimu_2, R.drawable.jimu_an_2, 11, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),445, 674+5, R.drawable.jimu_3, R.drawable.jimu_an_3, 12, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),562, 671+5, R.drawable.jimu_4, R.drawable.jimu_an_4, 13, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),676, 675+5, R.drawable.jimu_5, R.drawable.jimu_an_5, 14, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),783, 674+5, R.drawable.jimu_6, R.drawable.jimu_an_6, 15, this, 0.5F, 0.5F);
		swkdTools.createButton(getContext(),892, 674+5, R.drawable.jimu_7, R.drawable.jimu_an_7, 16, this, 0.5F, 0.5F);
		
		swkdTools.createButton(getContext(),73,620,R.drawable.hz_game_star,R.drawable.hz_game_star_1,20, this, 0.5f,0.5f);
		
		swkdTools.createButton(getContext(),45,60,R.drawable.swku_light_bulb,R.drawable.swku_light_bulb_on,17, this, 0.5f,0.5f);
		// Music loops until the id 50 toggle, pause or dealloc stops it.
		bgmPlayer = MediaPlayer.create(getContext(), R.raw.hz_home_bgm);
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
		
		if(theApp.g_firstHome){
			swkdTools.sendMsg(avContextHandler, 1000,0, 0);
			theApp.g_firstHome=false;
		}
		// Only ids 2 to 20 get the shared listener, which leaves out the background (1) and the
		// lock icons (24 to 29).
		for(int i=0;i<this.getChildCount();i++){
			View tmp= this.getChildAt(i);
			if(tmp!=null && tmp.getId()>1 && tmp.getId()<=20){
				tmp.setFocusable(true);
				tmp.setClickable(true);
				tmp.setOnClickListener(buttonEventListener);
			}
			
		}
		
		progress = new czProgress(getContext());
		progress.setBmps(R.drawable.jin_du_tiao_diban, R.drawable.jin_du_tiao_2, 0);
		addView(progress);
		progress.setVisibility(INVISIBLE);
		progress.m_nProgress=0;
		progress.proOffsetX=2;
		progress.proOffsetY=7;
		
		addView(guidePage);
		// A stored value of 0, the default for an unset key, means first play. Writing "1" right
		// away keeps later launches out of this branch.
		if(this.dm_readasint("DM_FIRST_PLAY")==0){
			isShowFirst=true;
			isfst=true;
			this.dm_write("DM_FIRST_PLAY", "1");
			// The guide starts with three children: the dark backdrop, the first image and the
			// next button with id 3. The click handler counts these children to tell the steps
			// apart.
			swkdTools.addPicF(getContext(),0,0,R.drawable.swku_lead_black,1,1.0f,1.0f,guidePage, 0.0F, 0.0F);
			
			swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_1, 2, 1.0F, 1.0F, guidePage, 0.5F, 0.5F);
			
			swkdTools.createButton(getContext(),512,600,R.drawable.swku_next_btn,R.drawable.swku_next_btn_on,3, guidePage,0.5F,0.5F).setOnClickListener(buttonEventListener);
			
			guidePage.setVisibility(VISIBLE);
		}else{
			swkdTools.sendMsg(avContextHandler, 3, 1, 0);
		}
		swkdTools.createButton(getContext(),950,74,R.drawable.ys_btn_set,R.drawable.ys_btn_set0,2020, this, 0.5F, 0.5F).setOnClickListener(buttonEventListener);
		
		swkdTools.createButton(getContext(),950,200,R.drawable.btn_bgmon,R.drawable.btn_bgmon,50, this, 0.5F, 0.5F).setOnClickListener(buttonEventListener);
		addPrivacy();
	}
	/**
	 * Shows the consent panel only while the stored "privacy_agree" value is 0, so the panel comes
	 * back on every launch until the user agrees.
	 */
	void addPrivacy() {
		SharedPreferences sp = getContext().getSharedPreferences("privacy_agree",Context.MODE_PRIVATE);
		int state = sp.getInt("privacy_agree",0);

		if (state==0){
			final RelativeLayout privacy_gray = new RelativeLayout(getContext());
			// The clickable half-transparent layer catches touches, so the home buttons under it
			// cannot be tapped while the panel is open.
			privacy_gray.setClickable(true);
			privacy_gray.setBackgroundColor(Color.parseColor("#000000"));
			privacy_gray.setAlpha(.5f);
			this.addView(privacy_gray, new RelativeLayout.LayoutParams(theApp.g_nScreenWidth, theApp.g_nScreenHeight));

			final swkdBaseLayout privacy_root = new swkdBaseLayout(getContext());

			// The panel is 720 design units wide on a landscape screen and 480 on a portrait one,
			// scaled by g_nScaleX, and it is centred. Example: a 1920x1080 screen with g_nScaleX
			// 1.875 gives a width of 1350 and x = (1920 - 1350) / 2 = 285.
			int rootWidth = (int)((theApp.g_nScreenWidth > theApp.g_nScreenHeight ? 720.0 : 480.0) * theApp.g_nScaleX);
			privacy_root.setLayoutParams(new ViewGroup.LayoutParams(rootWidth, (int) (600.0*theApp.g_nScaleY)));
			privacy_root.setX((int)((theApp.g_nScreenWidth - rootWidth) * .5f));
			privacy_root.setY((int)((theApp.g_nScreenHeight - 600.0*theApp.g_nScaleY) * .5));

			LinearLayout vlayoutPrivacy= (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_privacy_pro, null);
			privacy_root.addView(vlayoutPrivacy);

			this.addView(privacy_root);
			privacy_root.bringToFront();

			// The buttons are looked up from this layout after the inflated panel has been added,
			// since the inflate call does not attach it.
			findViewById(R.id.btn_agree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences spEdit = getContext().getSharedPreferences("privacy_agree",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spEdit.edit();
					editor.putInt("privacy_agree", 1);
					// The consent is saved before the log and the SDK setup run, so they only ever
					// follow a stored agreement.
					editor.commit();
					new CzAppSafetyRecord().sendOpenAppLog(getContext());
					new InitManyThirdSDK().init(getContext(),"YOUR_APP_ID","YOUR_APP_KEY");
					// The removal is posted, not done at once, so the views are not taken out of
					// the hierarchy while their own click is being handled.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							removeView(privacy_gray);
							removeView(privacy_root);
						}
					});
				}
			});
			findViewById(R.id.btn_disagree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences spEdit = getContext().getSharedPreferences("privacy_agree",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = spEdit.edit();
					// Saving 0 keeps the panel showing on the next launch.
					editor.putInt("privacy_agree", 0);
					editor.commit();
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							removeView(privacy_gray);
							removeView(privacy_root);
						}
					});
					Toast.makeText(getContext(), "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();
					// The 1500 ms delay lets the toast show before the activity is finished and
					// the process exits.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((Activity) getContext()).finish();
							System.exit(0);
						}
					},1500);
				}
			});

			TextView txtOne=((TextView)vlayoutPrivacy.findViewById(R.id.yszc));
			txtOne.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The asset text is read on a worker thread, and the views are touched only
					// inside runOnUiThread.
					new Thread(){
						@Override
						public void run() {
							super.run();
							final String strPrivacy = new PrivacyCenter(getContext()).initAssets("yszc.txt");
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TextView textView = ((TextView)findViewById(R.id.xq_content));
									textView.setText(strPrivacy);
									textView.setVisibility(View.VISIBLE);
									// The 300 ms delay gives the newly visible text time to be
									// laid out, so getTop is up to date when the view scrolls to
									// 50 px above it.
									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
											scrollView.smoothScrollTo(scrollView.getScrollX(),textView.getTop()-50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
			TextView txtTwo=((TextView)vlayoutPrivacy.findViewById(R.id.yhxy));
			txtTwo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					new Thread(){
						@Override
						public void run() {
							super.run();
							// Same flow as the other link, but with the second asset file.
							final String strPrivacy = new PrivacyCenter(getContext()).initAssets("yhxy.txt");
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TextView textView = ((TextView)findViewById(R.id.xq_content));
									textView.setText(strPrivacy);
									textView.setVisibility(View.VISIBLE);
									postDelayed(new Runnable() {
										@Override
										public void run() {
											ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
											scrollView.smoothScrollTo(scrollView.getScrollX(),textView.getTop()-50);
										}
									},300);
								}
							});
						}
					}.start();
				}
			});
		}
	}
	
	/**
	 * Blocks the same id range (2 to 20) that initData wired, so no other book or game can start
	 * while a download runs. ableBtns undoes it.
	 */
	private void unableBtns(){
		for(int i=0;i<this.getChildCount();i++){
			View tmp= this.getChildAt(i);
			if(tmp!=null && tmp.getId()>1 && tmp.getId()<=20){
				tmp.setFocusable(false);
				tmp.setClickable(false);
			}
		}
	}
	private void ableBtns(){
		for(int i=0;i<this.getChildCount();i++){
			View tmp= this.getChildAt(i);
			if(tmp!=null && tmp.getId()>1 && tmp.getId()<=20){
				tmp.setFocusable(true);
				tmp.setClickable(true);
			}
		}
	}
	/**
	 * Puts the progress bar over the book with the given id, centred across it and three quarters
	 * down, and hides that book's lock (id + 20). Example: id 5 places the bar over cover 5 and
	 * hides lock 25.
	 */
	private void setProgressPos(int id){
		View parent = this.getChildByTag(id); 
		AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams)parent.getLayoutParams();
		
		progress.setVisibility(VISIBLE);
		// The lock must be hidden here because the bar sits where the lock icon is drawn.
		progress.setPositionlp(lp.x+lp.width/2, lp.y+lp.height*3/4);
		this.getChildByTag(id+20).setVisibility(INVISIBLE);
	
	}
	/**
	 * Consumes every event but acts only on ACTION_DOWN, which can close the guide once it has
	 * reached its single last image.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 final int action = event.getAction();
		 final int x = (int) event.getX();
	     final int y = (int) event.getY();
		 if (action == MotionEvent.ACTION_DOWN) {
            ccTouchesBegan(x, y);
	     }
		return true;
	}
	private void ccTouchesBegan(int x,int y){
		if(isShowFirst){
			
			// A single child means only the final guide image is left, so any touch closes the
			// guide and posts message 3 with argument 1.
			if(guidePage.getChildCount()==1){
				isShowFirst=false;
				guidePage.removeAllViews();
				guidePage.setVisibility(INVISIBLE);
				swkdTools.sendMsg(avContextHandler, 3, 1, 0);
			}
		}
	}
	/**
	 * Package numbers 2 to 7 map to covers with ids 4 to 9 and locks with ids 24 to 29. Example: i
	 * = 0 checks flag "isDownLoad2" and folder "hz_2_w/", then affects cover 4 and lock 24.
	 */
	public void checkState(){
		for(int i=0;i<6;i++){
			int isDownLoad = dm_readasint("isDownLoad"+(i+2));
			String resourceDir ="hz_"+(i+2)+"_w";
			File dir = new File(CzDownLoadManager.saveDir+resourceDir+"/");
			// A missing folder clears the stored flag, so deleted content counts as not
			// downloaded.
			if(!dir.exists()){
				this.dm_write("isDownLoad"+(i+2), "0");
				isDownLoad=0;
			}
			View tmp = getChildByTag(24+i);
			
			if(isDownLoad==1
					&& tmp.getVisibility()==VISIBLE){
				tmp.setVisibility(INVISIBLE);
				ImageView icon= (ImageView)getChildByTag(i+4);
				// Depends on the unlocked cover resources having consecutive ids starting at
				// book_game_r_1.
				swkdTools.ChangePic(getContext(),icon,R.drawable.book_game_r_1+i);
			}
		}
	}
	/**
	 * Stores the reported value for the bar to draw and asks it to redraw.
	 */
	@Override
	public void downloading(int procent){
		progress.m_nProgress=procent;
		progress.invalidate();
	}
	@Override
	public void downloadend(){
		for(int i=0;i<6;i++){
			
			int isDownLoad = dm_readasint("isDownLoad"+(i+2));
			View tmp = getChildByTag(24+i);
			if(isDownLoad==1 ){
				int tagp =i+4;
				if(tagp == (theApp.g_curPackage+2)){
					tmp.setVisibility(INVISIBLE);
					ImageView icon= (ImageView)getChildByTag(tagp);
					swkdTools.ChangePic(getContext(),icon,R.drawable.book_game_r_1+i);
				}
			}
		}
		ableBtns();
		progress.setVisibility(INVISIBLE);
		progress.m_nProgress=0;
	}
	
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			int tag = pView.getId();
			// The music button is removed and created again because each button's image is fixed
			// when it is created; this swaps the on and off images.
			if(tag==50){
				if(bgmPlayer!=null){
					
					if(bgmPlayer.isPlaying()){
						bgmPlayer.pause();
						
						swkdTools.removeButton(swkdHomePage.this,50);
						swkdTools.createButton(getContext(),950,200,R.drawable.btn_bgmoff,R.drawable.btn_bgmoff,50, swkdHomePage.this, 0.5F, 0.5F).setOnClickListener(buttonEventListener);
					}else{
						bgmPlayer.start();
						swkdTools.removeButton(swkdHomePage.this,50);
						swkdTools.createButton(getContext(),950,200,R.drawable.btn_bgmon,R.drawable.btn_bgmon,50, swkdHomePage.this, 0.5F, 0.5F).setOnClickListener(buttonEventListener);
					}
				}
			}else if(tag==2020){
						Intent intent = new Intent(getContext(),UserAppCenter.class);
						getContext().startActivity(intent);
			}else{
			
	
				// Guide ids 3 and 4 clash with the book ids 3 and 4, so this guide branch must run
				// before the screen actions.
				if(isShowFirst){
						if(tag==3){
							// One child means the guide has only its last image, so id 3 here is
							// the home book 3. That starts it with message 1, arguments 1 and tag
							// - 2 = 1.
							if(guidePage.getChildCount()==1){
								swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
								swkdTools.sendMsg(avContextHandler, 1, 1, tag-2);
							}else{
								
								swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
							
								// Index 1 is removed twice because removing the first image shifts
								// the next button down into index 1. The backdrop at index 0
								// stays.
								guidePage.removeViewAt(1);
								guidePage.removeViewAt(1);
								
								swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_2, 2, 1.0F, 1.0F, guidePage, 0.5F, 0.5F);
								swkdTools.createButton(getContext(),512,610,R.drawable.swku_begin_btn,R.drawable.swku_begin_btn_on,4, guidePage,0.5F,0.5F).setOnClickListener(buttonEventListener);
							}
							return;
						}else if(tag ==4){
							swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
							guidePage.removeAllViews();
							// When the guide was opened from the bulb, the begin button closes it.
							// On first play it swaps in a third image instead, which the next
							// touch or click closes.
							if(isfst==false){
								isShowFirst=false;
								guidePage.removeAllViews();
								guidePage.setVisibility(INVISIBLE);
								swkdTools.sendMsg(avContextHandler, 3, 1, 0);
							}else{
								
								swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_3, 2, 1.0F, 1.0F, guidePage, 0.5F, 0.5F);
							}
							return;
						}
				}
				// While the guide is showing, every other click is swallowed, except that it
				// closes the guide once only the last image is left.
				if(isShowFirst){
					
					if(guidePage.getChildCount()==1){
						isShowFirst=false;
						guidePage.removeAllViews();
						guidePage.setVisibility(INVISIBLE);
						swkdTools.sendMsg(avContextHandler, 3, 1, 0);
					}
					return;
				}
				
				if(tag==3){
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1, 1, tag-2);
				}else if(tag>3 && tag<(20-10)){
					
					int ntc = PayTools.readAllBuyRecord(getContext());
					if(ntc==0){
						Intent intent = new Intent(getContext(),UserAppCenter.class);
						getContext().startActivity(intent);
					}else{
						
						swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
						// The package number is the id minus 2, so book 4 is package 2. That
						// matches the flag keys and folder names checkState reads.
						theApp.g_curPackage=tag-2;
						int isDownLoad = dm_readasint("isDownLoad"+theApp.g_curPackage);
						if(isDownLoad==0){
							AlertDialog.Builder alert  = new AlertDialog.Builder(getContext());
							alert.setTitle("下载");
							alert.setMessage("是否下载该课程？\n为防止下载出错下载期间将禁止点击");
							alert.setPositiveButton("是", new AlertDialog.OnClickListener (){
		
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The buttons are disabled and the bar is shown only after the
									// user confirms; downloadend turns them back on.
									swkdTools.sendMsg(avContextHandler,2,theApp.g_curPackage, 0);
									dialog.dismiss();
									unableBtns();
									setProgressPos(theApp.g_curPackage+2);
								}
								
							});
							alert.setNegativeButton("否", null);
							alert.show();
						}else{
							swkdTools.sendMsg(avContextHandler, 1, 1, tag-2);
						}
					}
				}else if(tag>=10 && tag<17){
					theApp.g_iniInfos.roomindex=1;
					theApp.g_iniInfos.hz_home_page_btn_value=(tag-9);
					theApp.g_iniInfos.loadgameitem(getContext(), tag-9);
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1, 11, 0);
				}else if(tag==17){
					// Builds the same three-child guide as first play, but isfst is not set, so
					// the begin button closes it.
					isShowFirst=true;
					swkdTools.addPicF(getContext(),0,0,R.drawable.swku_lead_black,1,1.0f,1.0f,guidePage, 0.0F, 0.0F);
					
					swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_1, 2, 1.0F, 1.0F, guidePage, 0.5F, 0.5F);
					swkdTools.createButton(getContext(),512,600,R.drawable.swku_next_btn,R.drawable.swku_next_btn_on,3, guidePage,0.5F,0.5F).setOnClickListener(buttonEventListener);
					
					guidePage.setVisibility(VISIBLE);
					swkdTools.sendMsg(avContextHandler, 3, 0, 0);
					
				}else if(tag==20){
					// The code dialog is built inside a posted runnable, after the current click
					// has been handled.
					new Handler().post(new Runnable(){

						@Override
						public void run() {
							AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			                final EditText et = new EditText(getContext());
			                et.setSingleLine();
			                alert.setTitle("请输入秘籍").setView(et);
			                alert.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        // Only an exact match of the fixed string adds stars. Example:
			                        // 500 stored stars become 10499, while 9999 or more shows a
			                        // message and adds none.
			                        if (et.getText().toString().equals("fuxinggaozhao")) {
			                        	int ex = dm_readasint("Game_Star");
			                        	int v = 9999;
			                        	if(ex<v){
			                        		ex+=v;
			                        		dm_write("Game_Star", String.valueOf(ex));
			                        		Toast.makeText(getContext(), "添加了" + v + "个星星", Toast.LENGTH_LONG).show();
			                        	}else{
			                        		Toast.makeText(getContext(), "星星过多了", Toast.LENGTH_LONG).show();
			                        	}
			                        }else {
			                            Toast.makeText(getContext(), "秘籍输错了", Toast.LENGTH_LONG).show();
			                        }
			                    }
			                });
			                
			                alert.show();
						}
						
					});
			}
			}
		}
	};
	
	/**
	 * bgmWasPlaying is saved before pausing so that resume does not restart music that was muted.
	 */
	@Override
	public void pause() {
		if(bgmPlayer!=null){
			bgmWasPlaying = bgmPlayer.isPlaying();
			bgmPlayer.pause();
		}
	}
	@Override
	public void resume() {
		if(bgmPlayer!=null && bgmWasPlaying){
			bgmPlayer.start();
		}
	}
	@Override
	public void dealloc() {
		super.dealloc();
		if(bgmPlayer!=null)
			{
				bgmPlayer.stop();
				bgmPlayer.release();
				bgmPlayer=null;
			}
	}
	
}
