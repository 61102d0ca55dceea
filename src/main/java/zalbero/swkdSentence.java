/*
 * Shows one sentence of the current lesson as a grid of character pictures, plays its audio, and
 * offers home, replay, test and previous/next controls. initData finds the sentence in the shared
 * iniInfos by lessonindex and sentenceindex, lays out one picture per character row by row, and
 * loads a MediaPlayer from a raw resource or a downloaded mp3. It then schedules playback and the
 * arrow animations on theHandler. An arrow tap stores a target in gowhere and fades both arrows,
 * and the navigation message is sent only when the fade on arrow 501 ends.
 */
package zalbero;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

/**
 * Screen layout for a single sentence; dealloc releases the audio player.
 */
public class swkdSentence extends swkdBaseLayout{
	private MediaPlayer wordPlayer;
	private String sentencesound;
	private int gowhere;
	private boolean isgoto;
	/**
	 * Character count of each of up to four rows; zero means the row is unused.
	 */
	private int[] s_end_index = new int[4];
	AnimationDrawable ani, ani2;
	private boolean isStartAni = false;
	private swkStructs iniInfos = theApp.g_iniInfos;
	public swkdSentence(Context context) {
		super(context);
	}

	@Override
	public void initData() {
		isgoto = false;
		gowhere = 0;
		String thesentence = null;
		for(int i = 0; i < iniInfos.hz_sentence.size(); i++) {
			// The first entry matching both the lesson and the sentence index wins; its row
			// lengths and sound name are copied.
			if(iniInfos.hz_sentence.get(i).lindex == iniInfos.lessonindex && 
					iniInfos.hz_sentence.get(i).sindex == iniInfos.sentenceindex) {
				sentencesound = iniInfos.hz_sentence.get(i).soundname;
				thesentence = iniInfos.hz_sentence.get(i).sentence;
				s_end_index[0] = iniInfos.hz_sentence.get(i).s_end1;
				s_end_index[1] = iniInfos.hz_sentence.get(i).s_end2;
				s_end_index[2] = iniInfos.hz_sentence.get(i).s_end3;
				s_end_index[3] = iniInfos.hz_sentence.get(i).s_end4;
				break;
			}
		}
		
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		//添加按钮
		Button btn = swkdTools.createButton(getContext(), 110, 105, 
				R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		
		btn = swkdTools.createButton(getContext(), 920, 105, 
				R.drawable.hz_play, R.drawable.hz_play1, 2, this, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		
		btn = swkdTools.createButton(getContext(), 900, 628, 
				R.drawable.hz_test, R.drawable.hz_test1, 3, this, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		
		//添加图片
		int s_rows = 0;
		int maxendindex = 0;
		// s_rows counts nonzero lengths, but rows are read from index 0 up to s_rows, so the
		// nonzero lengths are expected to come first.
		for(int i = 0; i < 4; i++) {
			if(s_end_index[i] > 0)
				s_rows++;
			if(s_end_index[i] > maxendindex) {
				maxendindex = s_end_index[i];
			}
		}
		// Centres the widest row on x 512 and the rows on y 384: for lengths {3,5,0,0}, star_x is
		// 512-4*48=320 and star_y is 384+52=436, so row 0 sits at y 332, row 1 at y 436, and tiles
		// step 96 to the right.
		int star_x = 512 - (maxendindex - 1)*48;
		int star_y = 384 + (s_rows-1)*52;
		int str_size = 0;
		for(int i = 0; i < s_rows; i++) {
			for(int j = 0; j < s_end_index[i]; j++) {
				for(int j2 = 0; j2 < iniInfos.hz_wordpic.size(); j2++) {
					// str_size walks thesentence across all rows, so row 1 starts after row 0's
					// characters; a character with no matching picture is skipped but still
					// advances str_size.
					if(thesentence.substring(str_size, str_size+1).equals(iniInfos.hz_wordpic.get(j2).word)) {
						String pic = iniInfos.hz_wordpic.get(j2).pic1;
						// Tag 100+str_size gives each tile a distinct tag by its position in the
						// sentence.
						View temp = swkdTools.addPicF(getContext(), star_x+j*96, 768-star_y+i*104, pic, 100+str_size, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage);
						temp.startAnimation(swkdTools.createAlphaAni(0, 1, 0, 500));
						break;
					}
				}
				str_size++;
			}
		}
		
		// Package 1 reads the sound from a raw resource named sentencesound; other packages read
		// an mp3 from the download directory.
		if(theApp.g_curPackage == 1) {
			int id = getContext().getResources().getIdentifier(sentencesound, "raw", getContext().getPackageName());
			wordPlayer = MediaPlayer.create(getContext(), id);
		}
		else {
			wordPlayer = new MediaPlayer();
			String wordpath = CzDownLoadManager.getSaveDir()+"hz_"+theApp.g_curPackage+"_w/"+sentencesound+".mp3";
			try {
				wordPlayer.setDataSource(wordpath);
			}
           catch (IllegalArgumentException e) 
           {
                   e.printStackTrace();
           }
           catch (SecurityException e) 
           {
                   e.printStackTrace();
           }
           catch (IllegalStateException e) 
           {
                   e.printStackTrace();
           }
           catch (IOException e) 
           {
                   e.printStackTrace();
           }
			if(wordPlayer != null)
				try {
					// On a failed prepare the player is released and nulled, so on_playaudio and
					// the replay button then do nothing.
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
		// Audio starts 500 ms after setup.
		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				on_playaudio();
			}
		}, 500);
		
		//增加动画
		ani = swkdTools.addAnimateF(getContext(), "hz_front", 11, 100, true, 500, this, 110, 384);
		// The arrows get tags 500 and 501, which are looked up below to make them tappable.
		ani2 = swkdTools.addAnimateF(getContext(), "hz_next", 11, 100, true, 501, this, 914, 384);
		
		View temp = getChildByTag(500);
		temp.setClickable(true);
		temp.setFocusable(true);
		temp.setOnClickListener(buttonEventListener);

	    temp = getChildByTag(501);
		temp.setClickable(true);
		temp.setFocusable(true);
		temp.setOnClickListener(buttonEventListener);
	    
		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ani.start();
				ani2.start();
			}
		}, 200);
	}
	
	private Handler theHandler = new Handler();
	
	private void on_playaudio() {
		if(wordPlayer != null)
			wordPlayer.start();
	}
	
	private View.OnClickListener buttonEventListener= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Home, replay, test and the two arrows are told apart by view id.
			final int tag = v.getId();
			if (tag==1){
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
			}
			else if (tag == 2){
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				// Replay only starts when idle, so taps during playback don't restart the sound.
				if(wordPlayer != null && !wordPlayer.isPlaying())
					wordPlayer.start();
			}
			else if (tag == 3){
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curPackage);
			}
			else if (tag == 500) {
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				isgoto = true;
				// isStartAni is never cleared here, so only the first arrow tap navigates.
				if(isStartAni)
					return;
				isStartAni = true;
				btn_out();
				// Going back from the first sentence sets phraseindex to lesson_pnum and chooses
				// target 1; otherwise the index moves and target 2 reloads this screen.
				if(iniInfos.sentenceindex == 1) {
					iniInfos.phraseindex = iniInfos.lesson_pnum;
					gowhere = 1;
				}
				else {
					iniInfos.sentenceindex--;
					gowhere = 2;
				}
			}
			else if (tag == 501) {
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				isgoto = true;
				if(isStartAni)
					return;
				isStartAni = true;
				btn_out();
				// Going forward from the last sentence (lesson_snum) chooses target 3.
				if(iniInfos.sentenceindex == iniInfos.lesson_snum) {
					gowhere = 3;
				}
				else {
					iniInfos.sentenceindex++;
					gowhere = 2;
				}
			}
		}
	};
	
	/**
	 * Both arrows fade over 500 ms, but only 501's animation carries the listener, so navigation
	 * fires once.
	 */
	private void btn_out(){
		View temp = getChildByTag(500);
		temp.startAnimation(swkdTools.createAlphaAni(1.0F, 0.0F, 0, 500));
				
		temp = getChildByTag(501);
		Animation at = swkdTools.createAlphaAni(1.0F, 0.0F, 0, 500);
		at.setAnimationListener(aniListener);
		temp.startAnimation(at);
	}
	
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationEnd(Animation arg0) {
			View temp = getChildByTag(501);
			// Acts only when the ending animation is the one still attached to arrow 501.
			if(temp != null && arg0.equals(temp.getAnimation())) {
				temp.clearAnimation();
				if(isgoto) {
					// A gowhere of 0 sends nothing.
					switch(gowhere) {
					case 1:
						swkdTools.sendMsg(avContextHandler, 1, 6, theApp.g_curPackage);
						break;
					case 2:
						swkdTools.sendMsg(avContextHandler, 1, 7, theApp.g_curPackage);
						break;
					case 3:
						swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curPackage);
						break;
					}
				}
			}
		}
	};
	
	@Override
	public void dealloc() {
		super.dealloc();
		// The player is stopped, then released and nulled so later calls skip it.
		if(wordPlayer != null) {
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}
}
