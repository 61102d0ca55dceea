/*
 * Shows one character of the current lesson. initData finds the word entry, builds the
 * backgrounds, five buttons, a GIF tagged 10 and two looping arrow animations tagged 500 and 501.
 * It then lays a transparent bitmap over the GIF, where finger moves paint black dots and the
 * erase and write buttons wipe them. The word audio plays half a second after setup. Clicking an
 * arrow fades both arrows out, and when arrow 501's fade ends a navigation message is sent, chosen
 * by gowhere. dealloc stops and releases the player.
 */
package zalbero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

public class swkdWord extends swkdBaseLayout {
	
	public static String TAG = swkdWord.class.getSimpleName();
	/**
	 * Shared global state; this screen changes its wordindex and phraseindex before navigating, so
	 * the next page reads the new values.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	AnimationDrawable ani;
	AnimationDrawable ani2;
	private Handler theHandler = new Handler();
	
	private MediaPlayer wordPlayer;
	private String wordsound;
	private String wordredname;
	private ImageView imgClip;

	/**
	 * Set by the first arrow click and never cleared here, so later arrow clicks return early and
	 * cannot start a second fade or navigation.
	 */
	private boolean isStartAni = false;

	/**
	 * Previous touch point in this layout's coordinates, set on ACTION_DOWN and advanced after
	 * each ACTION_MOVE.
	 */
	private float lastptx, lastpty;
	private Paint paint = new Paint();
	/**
	 * Draws into the bitmap shown by imgClip; it is created in initData, so touches and the erase
	 * and write buttons need initData to have run.
	 */
	private Canvas canvas;
	private boolean isgoto;
	/**
	 * 0 means no target yet; the arrow clicks set 1, 2 or 3, and onAnimationEnd reads it.
	 */
	private int gowhere;

	public swkdWord(Context context) {
		super(context);
	}

	public swkdWord(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public swkdWord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData() {
		int curBookIndex = theApp.g_curPackage;
		int lessonindex = theApp.g_iniInfos.lessonindex;
		Log.d(TAG, "current book is " + curBookIndex + ", lesson is "
				+ lessonindex);
		// Stores the value 1 under a key built from book and lesson, e.g. book 2, lesson 3 gives
		// "book2_star3".
		swkdTools.setIntValueByKey(theApp, "book" + curBookIndex + "_star"
				+ lessonindex, 1);

		isgoto = true;
		gowhere = 0;
		// Takes the first entry whose lindex and sindex match; if none matches, wordredname and
		// wordsound stay null.
		for (int i = 0; i < iniInfos.hz_word.size(); i++) {
			if (iniInfos.hz_word.get(i).lindex == iniInfos.lessonindex) {
				if (iniInfos.hz_word.get(i).sindex == iniInfos.wordindex) {
					wordredname = iniInfos.hz_word.get(i).redname;
					wordsound = iniInfos.hz_word.get(i).soundname;
					break;
				}
			}
		}
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1,
				1.0, 1.0, this, 0.5, 0.5);// 0 bg
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1,
				1.0, 1.0, this, 0.5, 0.5);// 1 bg

		// The ids 1 to 5 line up with the cases of buttonEventListener's switch.
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1,
				R.drawable.hz_home1_1, 1, this, 0.5, 0.5)
				.setOnClickListener(buttonEventListener);
		swkdTools.createButton(getContext(), 920, 105, R.drawable.hz_play,
				R.drawable.hz_play1, 2, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);
		swkdTools.createButton(getContext(), 136, 578, R.drawable.hz_test,
				R.drawable.hz_test1, 3, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);
		swkdTools.createButton(getContext(), 140, 713, R.drawable.hz_erasure_1,
				R.drawable.hz_erasure1_1, 4, this, 0.5, 0.5)
				.setOnClickListener(buttonEventListener);
		swkdTools.createButton(getContext(), 890, 703, R.drawable.hz_write,
				R.drawable.hz_write1, 5, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);

		// Tag 10 is the GIF that the overlay copies its bounds from and that case 5 casts to
		// GifView.
		swkdTools.addgif(getContext(), wordredname, 512, 384, 10, this);

		// Package 1 loads the sound by name from raw resources; other packages read a downloaded
		// file, e.g. package 3 and sound "a" give saveDir + "hz_3_w/a.mp3".
		if (theApp.g_curPackage == 1) {
			int resid = getContext().getResources().getIdentifier(wordsound,
					"raw", getContext().getPackageName());
			wordPlayer = MediaPlayer.create(getContext(), resid);
		}
		else {
			wordPlayer = new MediaPlayer();
			String str = CzDownLoadManager.getSaveDir() + "hz_"
					+ theApp.g_curPackage + "_w/" + wordsound + ".mp3";
			try {
				// A failure here is only logged; prepare() then throws, the player is released and
				// set to null, and every play call skips it.
				wordPlayer.setDataSource(str);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}//完成音频源指定

			if (wordPlayer != null) {
				try {
					wordPlayer.prepare(); //准备
				} catch (IllegalStateException e) {
					e.printStackTrace();
					wordPlayer.release();
					wordPlayer = null;
				} catch (IOException e) {
					e.printStackTrace();
					wordPlayer.release();
					wordPlayer = null;
				}
			}
		}

		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				on_playaudio();
			}
		}, 500);

		ani = swkdTools.addAnimateF(getContext(), "hz_front", 11, 100, true,
				500, this, 110, 384);

		ani2 = swkdTools.addAnimateF(getContext(), "hz_next", 11, 100, true,
				501, this, 914, 384);

		// 在汉字动画的同一位置上叠加一层可擦写的画布
        AbsoluteLayout.LayoutParams pp =(AbsoluteLayout.LayoutParams) (getChildByTag(10).getLayoutParams());
		// The overlay takes the GIF's width, height, x and y and is added after it, so it draws on
		// top of the character.
		imgClip = new ImageView(getContext());
		AbsoluteLayout.LayoutParams dd = new AbsoluteLayout.LayoutParams(pp.width, pp.height, pp.x, pp.y);
		addView(imgClip, dd);
		
		// ARGB_8888 bitmaps start fully transparent, so the GIF shows through until the user
		// paints.
		Bitmap bitmap = Bitmap.createBitmap(pp.width, pp.height,
				Bitmap.Config.ARGB_8888);
		
		canvas = new Canvas(bitmap);
		paint.setColor(Color.BLACK);   
		paint.setStrokeWidth((float) (theApp.g_nScaleX*20.0));// 设置圆环的宽度   
		paint.setAntiAlias(true);  // 消除锯齿   
		paint.setStyle(Paint.Style.FILL); // 设置实心   
		
		imgClip.setPadding(0, 0, 0, 0);
        imgClip.setImageBitmap(bitmap);
        
        // Makes the arrow animations clickable so their taps reach cases 500 and 501.
        View btn2 = getChildByTag(500);
		btn2.setClickable(true);
		btn2.setFocusable(true);
		btn2.setOnClickListener(buttonEventListener);
		
		View btn3 = getChildByTag(501);
		btn3.setClickable(true);
		btn3.setFocusable(true);
		btn3.setOnClickListener(buttonEventListener);

		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ani.start();
				ani2.start();
			}
		}, 200);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float endptx, endpty;
		float iXoff, iYoff;
		double distance;
		int steps;
		int ii;
		float sx1, sy1, ex1, ey1;
		
		// Only down and move are handled; returning true keeps the move events coming.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://按下
			lastptx = (int)event.getX();
			lastpty = (int)event.getY();
			break;
		case MotionEvent.ACTION_MOVE://移动
			
			endptx = (int)event.getX();//x坐标
			endpty = (int)event.getY();//y坐标
			iXoff = endptx - lastptx;//每次移动的x量
			iYoff = endpty - lastpty;//每次移动的y量
			
			// Fills the gap of a fast swipe with one oval per whole pixel of distance. From
			// (100,100) to (103,104) the distance is 5, so ovals start at 0, 0.2, … 0.8 of the
			// way: (100,100), (100.6,100.8), and so on. The end point is not drawn, but it becomes
			// the next start. A move of zero distance draws nothing.
			distance = distanceAB(endptx, endpty, lastptx, lastpty);
			steps = (int)distance;//移动了多少像素
			for(ii = 0; ii < steps; ii++)//X,Y间最大间距，假设手指移动很快，会产生空隙
			{
	            AbsoluteLayout.LayoutParams pp =(AbsoluteLayout.LayoutParams) (imgClip.getLayoutParams());
			    // Subtracting the overlay's x and y turns layout coordinates into bitmap
			    // coordinates; each oval spans 20 scaled units right and down from that point.
			    sx1 = (float) (lastptx+iXoff*(ii/distance) - pp.x);//以上一次x位置加上每次循环的移动量得到实际x
			    sy1 = (float) (lastpty+iYoff*(ii/distance) - pp.y);//同上,得到实际y
				ex1 = (float) (lastptx+iXoff*(ii/distance)+theApp.g_nScaleX*20.0 - pp.x);
				ey1 = (float) (lastpty+iYoff*(ii/distance)+theApp.g_nScaleY*20.0 - pp.y);
				
				RectF rf = new RectF(sx1,sy1,ex1,ey1);
				
				canvas.drawOval(rf, paint);
			}
			
			lastptx = endptx;
			lastpty = endpty;

			imgClip.invalidate();
			break;
		}
		return true;
	}

	private void on_playaudio() {
		if (wordPlayer != null)
			wordPlayer.start();
	}

	private void btn_out() {
		View btn1 = getChildByTag(500),btn2 = getChildByTag(501);
		// Each arrow gets its own 500 ms fade, and only 501's carries the listener, so navigation
		// happens once, when 501 finishes.
		Animation anim = swkdTools.createAlphaAni(1.0f, 0.0f, 0, 500);
		btn1.startAnimation(anim);
		anim = swkdTools.createAlphaAni(1.0f, 0.0f, 0, 500);
		anim.setAnimationListener(aniListener);
		btn2.startAnimation(anim);
	}

	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View btn = getChildByTag(501);
			if (btn != null) {
				// Acts only if the finished animation is still the one attached to arrow 501.
				if (animation.equals(btn.getAnimation())) {
					btn.clearAnimation();
					if (isgoto)//是否按下了按钮
					{
						// 1 goes to the practice home, 2 reloads the word page with the changed
						// wordindex, and 3 goes to the phrase drill.
						switch (gowhere) {
						case 1:
							swkdTools.sendMsg(avContextHandler, 1, 1,
									theApp.g_curPackage);// 	1:练字首页
							break;
						case 2:
							swkdTools.sendMsg(avContextHandler, 1, 5,
									theApp.g_curPackage);// 5 练字其他页
							break;
						case 3:
							swkdTools.sendMsg(avContextHandler, 1, 6,
									theApp.g_curPackage);// 跳转词汇操练页
							break;
						}
					}
				}
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
	};

	private OnClickListener buttonEventListener = new OnClickListener() {// 按钮事件

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case 1://首页
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);// 响按键音
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
				break;
			case 2://播放汉字
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);// 响按键音	
				// Restarts the audio only when it is not already playing, so repeated taps do not
				// cut it off.
				if(wordPlayer != null && !wordPlayer.isPlaying()) wordPlayer.start();
				break;
			case 3://测试
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);// 响按键音
				swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curPackage);
				break;
			case 4://拭除
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);// 响按键音
				// CLEAR mode wipes every pixel back to transparent, whatever colour is passed.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//透明色
				imgClip.invalidate();//刷新控件
				break;
			case 5://临习汉字
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);// 响按键音
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				imgClip.invalidate();
				
				// Clears the drawing and resets the GIF's flags so it plays the strokes again.
				GifView gif = (GifView)getChildByTag(10);
				gif.isplayfinsh = false; // 用于控制当前动画是否已经播放完成
				gif.isreplay = true; // 用于标识当前是否需要回放
				gif.invalidate();
				break;
			case 500://前一个
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				// isgoto is set before the guard, so a repeated click changes nothing else.
				isgoto = true;
				if (isStartAni)
					return;
				isStartAni = true;
				btn_out();
				// Word 1 has no previous word, so it returns home; otherwise the index steps back
				// one.
				if (iniInfos.wordindex == 1) {
					gowhere = 1;
				} else {
					iniInfos.wordindex--;
					gowhere = 2;
				}
				break;
			case 501://后一个
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				isgoto = true;
				if (isStartAni)
					return;
				isStartAni = true;
				btn_out();
				// Word 5 is the last, so phrases start at 1 and the phrase page opens; otherwise
				// the index steps forward one.
				if (iniInfos.wordindex == 5) {
					iniInfos.phraseindex = 1;
					gowhere = 3;
				} else {
					iniInfos.wordindex++;
					gowhere = 2;
				}
				break;
			}
		}

	};
	@Override
	public void dealloc() {
		super.dealloc();
		
		// Stops and releases the player and drops the reference, so later play calls see null.
		if (wordPlayer != null) {
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}
	
}
