/*
 * Builds a review screen after a test and lets the user tap wrong answers to hear them. It adds a
 * background, home and retry buttons, a row of five listening results that drop in from above, and
 * five sentence rows that slide in sideways. Each wrong answer's resting position and word-picture
 * index is stored in mywordsound. After 1.5 s on_showline draws a marker under every stored spot,
 * and a touch-down inside a box around one plays its sound. initData must run first, because
 * soundnum and the records the touch and marker code read are filled only there.
 */
package zalbero;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

public class swkdReview extends swkdBaseLayout {
	/**
	 * One tappable sound spot: soundid indexes hz_wordpic, and t_x/t_y are layout coordinates that
	 * getTransPosX/Y later convert to screen pixels.
	 */
	private class wordsound {
		int soundid;
		int t_x;
		int t_y;
	}
	private swkStructs iniInfos = theApp.g_iniInfos; 
	private MediaPlayer 	wordPlayer;
	/**
	 * Fixed pool of records. The constructor fills every slot, so initData can write fields
	 * directly, and soundnum says how many slots are in use.
	 */
	private wordsound mywordsound[] = new wordsound[100];
	int soundnum;	//声音个数
	public swkdReview(Context context) {
		super(context);
		for(int i=0;i<100;i++)
			if(mywordsound[i] == null)
				mywordsound[i] = new wordsound();
	}
	@Override
	public void initData() { 
		// For the sentence row being built, soundid maps a column to its mywordsound index (-1
		// means no record). soundtag holds 15 for columns drawn as wrong answers, so the centring
		// pass keeps them at the shifted y.
		int[] soundid = new int[20];
		int[] soundtag = new int[20];
		for(int i=0;i<20;i++) {
			soundid[i] = 0;
			soundtag[i] = 0;
		}
		// Records restart at slot 0 on each initData, so on_showline and the touch test see only
		// this build's spots.
		soundnum = 0;
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		swkdTools.createButton(getContext(), 850, 678, R.drawable.hz_test_again, R.drawable.hz_test_again1, 2, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		//播放区
		for(int i=0;i<5;i++) {
			ImageView pic;
			Animation t_ani;
			if(iniInfos.hz_sound_t_con.get(i).isright) {//显示精灵
				pic = swkdTools.addPicF(getContext(), 140*2 + 130*i, -132, getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(i).resutlid).word,true),50+2*i,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
				AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)pic.getLayoutParams(); 
				// The delta is the target screen y minus the view's current param.y, so the card
				// ends centred on layout y 113 whatever its start row.
				t_ani = swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 113, param.height,0.5)-param.y,0, 500);
				pic.startAnimation(t_ani);
			}
			else {
				pic = swkdTools.addPicF(getContext(), 140*2 + 130*i, -132, getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(i).resutlid).word,false),50+2*i,0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
				AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)pic.getLayoutParams(); 
				t_ani = swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 113, param.height,0.5)-param.y,0, 500);
				pic.startAnimation(t_ani);
				mywordsound[soundnum].t_x = 140*2+130*i;
	    		mywordsound[soundnum].t_y = 113;
	    		// resutlid indexes hz_word, but sounds are looked up in hz_wordpic, so getsoundid
	    		// translates between the two lists.
	    		mywordsound[soundnum].soundid = getsoundid(iniInfos.hz_sound_t_con.get(i).resutlid);
	    		soundnum ++;
			}
		}
		//显示前20个标准词汇卡片
		int pos_x = 1200;
		int pos_y;
		int pos_count = 0;//字数
		int offset0 = 0, offset1 = 0, offset2 = 0;
		for(int i=0;i<5;i++) {
			// Type 1 rows: each character is one 60-wide column, and '*' marks the blank filled
			// with the picture at hz_wordpic index right. Both branches increment pos_count, so it
			// always equals j. Tags 100+100*i+j therefore match the column.
			if(iniInfos.hz_test_con.get(i).type == 1) {
				String word;
				word = iniInfos.hz_test_con.get(i).testcon;
				pos_count = 0;
				for(int j=0;j<word.length();j++) {
					String wordpic;
					wordpic = word.substring(j, j+1);
					if(!wordpic.equals("*")) {
						//不是空格
						swkdTools.addPicF(getContext(), pos_x+pos_count*60, 768-(550-i*105), getwordpic(wordpic,true),100+i*100+j,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
						AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)getChildByTag(100+i*100+j).getLayoutParams(); 
						Animation t_ani ;
						// Only x is animated. The card slides from its off-screen start to 480 +
						// 60*column.
						t_ani = swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(), 480+pos_count*60, param.width, 0.5)-param.x, 0,0, 500);
						getChildByTag(100+i*100+j).startAnimation(t_ani);
						pos_count ++;
					}
					else {
						//是空格
						if(iniInfos.hz_test_con.get(i).isright) {//显示精灵
							swkdTools.addPicF(getContext(), pos_x+pos_count*60, 768-(550-i*105), iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(i).right)).pic1,100+i*100+j,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
							AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)getChildByTag(100+i*100+j).getLayoutParams(); 
							Animation t_ani ;
							t_ani = swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(), 480+pos_count*60, param.width, 0.5)-param.x, 0,0, 500);
							getChildByTag(100+i*100+j).startAnimation(t_ani);
						}
						else {
							// Wrong answers are placed 15 units higher (768-(550-105*i+15)) and
							// use the smaller pic image. This is what distinguishes them on
							// screen.
							swkdTools.addPicF(getContext(), pos_x+pos_count*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(i).right)).pic,100+i*100+j,0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)getChildByTag(100+i*100+j).getLayoutParams(); 
							Animation t_ani ;
							t_ani = swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(), 480+pos_count*60, param.width, 0.5)-param.x, 0,0, 500);
							getChildByTag(100+i*100+j).startAnimation(t_ani);
							getChildByTag(100+i*100+j).setFocusable(true);
							getChildByTag(100+i*100+j).setClickable(true);
							getChildByTag(100+i*100+j).setOnClickListener(buttonEventListener);
							
							// The record stores the final x after the slide, not the start x, so
							// the tap box matches where the card comes to rest.
							mywordsound[soundnum].t_x = 480+pos_count*60;
				    		mywordsound[soundnum].t_y = 768-(550-i*105+15);
				    		mywordsound[soundnum].soundid = Integer.parseInt(iniInfos.hz_test_con.get(i).right);
				    		soundnum ++;
						}
						pos_count ++;
					}
				}
				
			}
			else {
				//测试词汇卡片的初始化
				for(int j=0;j<20;j++) {
					// Cleared per row, because column indices restart at 0 for each sentence.
					soundid[j] = -1;
					soundtag[j] = 0;
				}
				String word;
				word = iniInfos.hz_test_con.get(i).testcon;
				pos_count = 0;
				pos_y = 0;
				for(int j=0;j<word.length();j++) {
					String wordpic;
					wordpic = word.substring(j, j+1);
					if(wordpic.equals("*")) {
						//是空格
						if(pos_count == 0) {
							offset0 = Integer.parseInt(iniInfos.hz_test_con.get(i).result1);
						}
						else if(pos_count == 1) {
							offset0 = Integer.parseInt(iniInfos.hz_test_con.get(i).result2);
						}
						else if(pos_count == 2) {
							offset0 = Integer.parseInt(iniInfos.hz_test_con.get(i).result3);
						}
						if(iniInfos.hz_test_con.get(i).isright) {//显示精灵
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset0).pic1,100+i*100+pos_y,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
						}
						else {
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset0).pic,100+i*100+pos_y,0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							getChildByTag(100+i*100+pos_y).setFocusable(true);
							getChildByTag(100+i*100+pos_y).setClickable(true);
							getChildByTag(100+i*100+pos_y).setOnClickListener(buttonEventListener);
							// Marks the column as lowered and links it to its record, so the
							// centring loop can move both the view and the tap spot.
							soundtag[pos_y] = 15;
							mywordsound[soundnum].t_x = pos_x+pos_y*60;
				    		mywordsound[soundnum].t_y = 768-(550-i*105+15);
				    		mywordsound[soundnum].soundid = offset0;
				    		soundid[pos_y] = soundnum;
				    		soundnum ++;
						}
						pos_count++;
					}
					else if(wordpic.equals("%")) {
						//是空格
						pos_y+=1;
						if(pos_count == 0) {
							// For two-picture blanks the result string holds two hz_wordpic
							// indices separated by "%", taken as parts 1 and 2.
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 2, "%"));
						}
						else if(pos_count == 1) {
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 2, "%"));
						}
						else if(pos_count == 2) {
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 2, "%"));
						}
						if(iniInfos.hz_test_con.get(i).isright) {//显示精灵
						
							swkdTools.addPicF(getContext(), pos_x+(pos_y-1)*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset0).pic1,100+i*100+(pos_y-1),0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset1).pic1,100+i*100+pos_y,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
						}
						else {
							swkdTools.addPicF(getContext(), pos_x+(pos_y-1)*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset0).pic,100+i*100+(pos_y-1),0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset1).pic,100+i*100+pos_y,0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							soundtag[pos_y-1] = 15;
							soundtag[pos_y] = 15;
							mywordsound[soundnum].t_x = pos_x+(pos_y-1)*60;
							mywordsound[soundnum].t_y = 768-(550-i*105+15);
							mywordsound[soundnum].soundid = offset0;
							soundid[pos_y-1] = soundnum;
							soundnum ++;
							
							getChildByTag(100+i*100+(pos_y-1)).setFocusable(true);
							getChildByTag(100+i*100+(pos_y-1)).setClickable(true);
							getChildByTag(100+i*100+(pos_y-1)).setOnClickListener(buttonEventListener);
							
							mywordsound[soundnum].t_x = pos_x+pos_y*60;
							// The second and later pieces of a blank copy the first piece's y,
							// since all pieces share the row's lowered position.
							mywordsound[soundnum].t_y = mywordsound[soundnum-1].t_y;
							mywordsound[soundnum].soundid = offset1;
							soundid[pos_y] = soundnum;
							soundnum ++;
							
							getChildByTag(100+i*100+pos_y).setFocusable(true);
							getChildByTag(100+i*100+pos_y).setClickable(true);
							getChildByTag(100+i*100+pos_y).setOnClickListener(buttonEventListener);
						}
						pos_count++;
					}
					else if(wordpic.equals("&")) {
						//是空格
						pos_y+=2;
						if(pos_count == 0) {
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 2, "%"));
							offset2 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 3, "%"));
						}
						else if(pos_count == 1) {
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 2, "%"));
							offset2 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 3, "%"));
						}
						else if(pos_count == 2) {
							offset0 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 1, "%"));
							offset1 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 2, "%"));
							offset2 = Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 3, "%"));
						}
						if(iniInfos.hz_test_con.get(i).isright) {//显示精灵
							swkdTools.addPicF(getContext(), pos_x+(pos_y-2)*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset0).pic1,100+i*100+(pos_y-2),0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+(pos_y-1)*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset1).pic1,100+i*100+(pos_y-1),0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105), iniInfos.hz_wordpic.get(offset2).pic1,100+i*100+pos_y,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
						}
						else {
							swkdTools.addPicF(getContext(), pos_x+(pos_y-2)*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset0).pic,100+i*100+(pos_y-2),0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+(pos_y-1)*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset1).pic,100+i*100+(pos_y-1),0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105+15), iniInfos.hz_wordpic.get(offset2).pic,100+i*100+pos_y,0.4,0.4,this,0.5,0.5,theApp.g_curPackage);
							soundtag[pos_y-2] = 15;
							soundtag[pos_y-1] = 15;
							soundtag[pos_y] = 15;
							mywordsound[soundnum].t_x = pos_x+(pos_y-2)*60;
							mywordsound[soundnum].t_y = 768-(550-i*105+15);
							mywordsound[soundnum].soundid = offset0;
							soundid[pos_y-2] = soundnum;
							soundnum ++;
							
							getChildByTag(100+i*100+(pos_y-2)).setFocusable(true);
							getChildByTag(100+i*100+(pos_y-2)).setClickable(true);
							getChildByTag(100+i*100+(pos_y-2)).setOnClickListener(buttonEventListener);
							
							mywordsound[soundnum].t_x = pos_x+(pos_y-1)*60;
							mywordsound[soundnum].t_y = mywordsound[soundnum-1].t_y;
							mywordsound[soundnum].soundid = offset1;
							soundid[pos_y-1] = soundnum;
							soundnum ++;
							
							getChildByTag(100+i*100+(pos_y-1)).setFocusable(true);
							getChildByTag(100+i*100+(pos_y-1)).setClickable(true);
							getChildByTag(100+i*100+(pos_y-1)).setOnClickListener(buttonEventListener);
							
							mywordsound[soundnum].t_x = pos_x+pos_y*60;
							mywordsound[soundnum].t_y = mywordsound[soundnum-1].t_y;
							mywordsound[soundnum].soundid = offset2;
							soundid[pos_y] = soundnum;
							soundnum ++;
							
							getChildByTag(100+i*100+pos_y).setFocusable(true);
							getChildByTag(100+i*100+pos_y).setClickable(true);
							getChildByTag(100+i*100+pos_y).setOnClickListener(buttonEventListener);
						}
						
						pos_count++;
					}
					else {
						//不是空格
						swkdTools.addPicF(getContext(), pos_x+pos_y*60, 768-(550-i*105), getwordpic(wordpic,true),100+i*100+pos_y,0.5,0.5,this,0.5,0.5,theApp.g_curPackage);
					}
					// Every character, including blank markers, ends with one more column, so
					// pos_y after the loop is the total column count.
					pos_y++;
				}
				//添加居中效果
				int x_pos = (1024-pos_y*60)/2;
				x_pos += 30;
				Animation t_ani;
				ImageView tempview;
				for(int k=0;k<pos_y;k++) {
					tempview = (ImageView) getChildByTag(100+i*100+k);	
					AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)tempview.getLayoutParams();
					// Animates both axes. The y target adds soundtag[k], so wrong-answer columns
					// stay 15 units above the row line.
					t_ani = swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(), x_pos+k*60, param.width,0.5)-param.x, swkdTools.getTransPosY(getContext(), 768-(550-i*105+soundtag[k]), param.height,0.5)-param.y,0, 500);
					tempview.startAnimation(t_ani);
					// Records were created with off-screen start x values. This overwrites them
					// with the centred x so taps and markers line up.
					if(soundid[k] > -1)
						mywordsound[soundid[k]].t_x = x_pos+k*60;
				}
			}
			// Alternates the entry side for the next row.
			pos_x = -pos_x;
		}
		// Waits 1.5 s, longer than the 500 ms slides, before drawing markers at the records' final
		// positions.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				on_showline();
			}
    	}, 1500);
	}
	//显示拖线
	private void on_showline() {
		Animation t_ani;
		// Each marker fades in over 500 ms, 50 units below its spot, with tags 12000+i that stay
		// clear of the card tags.
		for(int i=0;i<soundnum;i++) {
			t_ani = swkdTools.createAlphaAni( 0.0f, 1.0f,0,500);
			swkdTools.addPicF(getContext(), mywordsound[i].t_x, mywordsound[i].t_y+50, R.drawable.hz_test_reviewline,12000+i,1.0,1.0,this,0.5,0.5).startAnimation(t_ani);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		int t_x,t_y;
		t_x = (int)event.getX();
		t_y = (int)event.getY();
		if(act == MotionEvent.ACTION_DOWN)
			ccTouchesBegan(t_x,t_y);
		else if(act == MotionEvent.ACTION_MOVE)
			ccTouchesMoved(t_x,t_y);
		else if(act == MotionEvent.ACTION_UP)
			ccTouchesEnded(t_x,t_y);
		return true;
	}
	private void ccTouchesEnded(int x,int y) {
		
	}
	private void ccTouchesMoved(int x,int y) {
		
	}
	/**
	 * Builds a box of ±30 x and ±45 y layout units around each record and converts it to screen
	 * pixels. The first record containing the touch wins, and the loop breaks.
	 */
	private void ccTouchesBegan(int x,int y) {
		Rect tempre = new Rect();
		for(int i=0;i<soundnum;i++) {
			tempre.left = swkdTools.getTransPosX(getContext(), mywordsound[i].t_x-30, (int)(theApp.g_nScreenWidth*theApp.g_nScaleX), 0);
			tempre.right = swkdTools.getTransPosX(getContext(), mywordsound[i].t_x+30, (int)(theApp.g_nScreenWidth*theApp.g_nScaleX), 0);
			tempre.top = swkdTools.getTransPosY(getContext(), mywordsound[i].t_y-45, (int)(theApp.g_nScreenWidth*theApp.g_nScaleX), 0);
			tempre.bottom = swkdTools.getTransPosY(getContext(), mywordsound[i].t_y+45, (int)(theApp.g_nScreenWidth*theApp.g_nScaleX), 0);
			if(tempre.contains(x, y)) {
				//点击了
				if(wordPlayer != null)
					wordPlayer.release();
				int id = 0;
				// Package 1 plays a raw resource named by the word picture's sound field. Other
				// packages read "hz_<package>_w/<sound>.mp3" from the download directory.
				if(theApp.g_curPackage == 1) {
					id = this.getContext().getResources().
					getIdentifier(iniInfos.hz_wordpic.get(mywordsound[i].soundid).sound, "raw", 
									this.getContext().getPackageName());
					// MediaPlayer.create returns an already prepared player, or null if creation
					// fails; the null check before start covers that.
					wordPlayer = MediaPlayer.create(getContext(),id);
				}
				else {
					wordPlayer = new MediaPlayer();
					String s = CzDownLoadManager.getSaveDir()+"hz_"+theApp.g_curPackage+"_w/"+iniInfos.hz_wordpic.get(mywordsound[i].soundid).sound+".mp3";
					try {
						wordPlayer.setDataSource(s);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(wordPlayer!=null){
			        	try {
							// Only the file-path branch needs an explicit prepare. If it fails,
							// the player is released and set to null, so start below is skipped.
							wordPlayer.prepare();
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
				if(wordPlayer!=null)
					wordPlayer.start();
				break;
			}
		}
	}
	/**
	 * Linear search by word text. It returns pic1 when isl is true and pic otherwise, or null when
	 * no entry matches. Callers pass the result straight to addPicF.
	 */
	private String getwordpic(String word,boolean isl) {
		String temp = null;
		for(int i = 0;i < iniInfos.hz_wordpic.size();i++) {
			if(word.equals(iniInfos.hz_wordpic.get(i).word)) {
				if(isl)
					temp = iniInfos.hz_wordpic.get(i).pic1;
				else
					temp = iniInfos.hz_wordpic.get(i).pic;
				break;
			}
		}
		return temp;
	}
	/**
	 * Returns the index of the first hz_wordpic entry whose word equals hz_word[i].word. If none
	 * matches it returns 0, so that word would play the first entry's sound.
	 */
	protected int getsoundid(int i) {
		int ret = 0;
		String temp;
		temp = iniInfos.hz_word.get(i).word;
		for(int j = 0;j < iniInfos.hz_wordpic.size();j++) {
			if(temp.equals(iniInfos.hz_wordpic.get(j).word)) {
				ret = j;
				break;
			}
		}
		return ret;
	}
	/**
	 * Dispatches on the view id: 1 is the home button and 2 is the retry button created in
	 * initData. Word cards share this listener, but any other id falls through and does nothing.
	 */
	private View.OnClickListener buttonEventListener = new View.OnClickListener(){
	   	@Override

   		public void onClick(View v) {
			int tag = v.getId();
			if(tag == 1) {
				// Message 1001 is sent first in both cases, then message 1 with a screen selector
				// (1 or 2) and its argument.
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
			}
			else if(tag == 2) {
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				// Retry regenerates the sound test and test content for the same lesson before
				// requesting screen 2. The next screen therefore reads fresh data from the shared
				// swkStructs.
				theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
				theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
				swkdTools.sendMsg(avContextHandler, 1, 2, iniInfos.lessonindex);
			}
		}
   	};
   	@Override
    public void dealloc() {
         super.dealloc();
         if(wordPlayer != null){
        	 wordPlayer.stop();
        	 wordPlayer.release();
        	 wordPlayer = null;
         }
 
   }
}
