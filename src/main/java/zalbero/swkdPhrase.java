/*
 * Shows one phrase of the current lesson: a large picture, one picture per character, and the
 * phrase audio, which plays after a short delay. The phrase is chosen by lesson and phrase index
 * in the shared iniInfos, and the previous/next buttons change those indices in place. Navigation
 * happens in two steps: a click sets the indices and the gowhere code and fades the buttons out,
 * and only when the fade of button 501 ends is the screen-change message sent. dealloc releases
 * the audio player.
 */
package zalbero;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

//游戏场景层 - 词语
public class swkdPhrase extends swkdBaseLayout {
	
	/**
	 * Target chosen by the last navigation click: 1 back to the word screen, 2 another phrase, 3
	 * the first sentence, 4 the same screen as the test button; 0 means none.
	 */
	private int gowhere;
	private boolean isgoto;
	private String phrasesound;
	AnimationDrawable ani,ani2;
	private int p_wordnum;
	/**
	 * Set on the first navigation click so a second click during the fade cannot change the
	 * indices again.
	 */
	private boolean isStartAni = false;
	private MediaPlayer wordPlayer;
	/**
	 * Shared with other screens; navigation clicks change phraseindex, wordindex and sentenceindex
	 * here before the next screen is requested.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	private Handler theHandler = new Handler();

	public swkdPhrase(Context context){
		super(context);
	}


	@Override
	public void initData(){
		this.isgoto = false;
		this.gowhere = 0;
		String i_picname = null;
		String i_phrase = null;

		// Takes the first hz_phrase entry whose lesson and phrase index both match the current
		// ones.
		for(int i=0;i<this.iniInfos.hz_phrase.size();i++){
			if(this.iniInfos.hz_phrase.get(i).lindex == this.iniInfos.lessonindex && this.iniInfos.hz_phrase.get(i).sindex == this.iniInfos.phraseindex){
				i_picname = this.iniInfos.hz_phrase.get(i).picname;
				this.phrasesound = this.iniInfos.hz_phrase.get(i).soundname;
				i_phrase = this.iniInfos.hz_phrase.get(i).phrase;

				break;
			}
		}

		//背景
		swkdTools.addPicF(this.getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1, 1, this, 0.5, 0.5);
		swkdTools.addPicF(this.getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1, 1, this, 0.5, 0.5);
		swkdTools.createButton(this.getContext(),110,105,R.drawable.hz_home_1,R.drawable.hz_home1_1,1,this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		swkdTools.createButton(this.getContext(),920,105,R.drawable.hz_play,R.drawable.hz_play1,2,this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		swkdTools.createButton(this.getContext(),900,628,R.drawable.hz_test,R.drawable.hz_test1,3,this,0.5,0.5).setOnClickListener(this.buttonEventListener);



		// A matching entry must exist, because the phrase text is read here with no null check.
		this.p_wordnum = i_phrase.length();
		// Phrases of up to 3 characters go in one centred row: x = 520 + i*150 + (4 - n)*75, so 2
		// characters sit at 670 and 820.
		if(this.p_wordnum<4){
			for(int i=0;i<this.p_wordnum;i++){
				for(int j=0;j<this.iniInfos.hz_wordpic.size();j++){
					// Each character gets the picture of the first hz_wordpic entry with the same
					// text; a character with no entry gets no picture.
					if((i_phrase.substring(i, i+1)).equals(this.iniInfos.hz_wordpic.get(j).word)){
						String p_picname = this.iniInfos.hz_wordpic.get(j).pic; //取词的图的名字

						//添加图
						View showpic = swkdTools.addPicF(this.getContext(), 520 + i * 150 + (4 - this.p_wordnum) * 75, 384, p_picname, 101 + i, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
						// Every character picture fades in from transparent over 500 ms.
						Animation aniAlpha = swkdTools.createAlphaAni(0,1,0,500);
						showpic.startAnimation(aniAlpha);

						break;
					}
				}
			}
		}else{//显示图
			// Longer phrases use a 2-column grid: x 610 or 760 by i%2, and y from get_y.
			for(int i=0;i<this.p_wordnum;i++){
				for(int j=0;j<this.iniInfos.hz_wordpic.size();j++){
					if((i_phrase.substring(i, i+1)).equals(this.iniInfos.hz_wordpic.get(j).word)){
						String p_picname = this.iniInfos.hz_wordpic.get(j).pic; //取词的图的名字
						//添加图
						View showpic = swkdTools.addPicF(this.getContext(), 610 + (i%2)*150, get_y(i) , p_picname, 101 + i, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
						Animation aniAlpha = swkdTools.createAlphaAni(0,1,0,500);
						showpic.startAnimation(aniAlpha);

						break;
					}
				}
			}
		}
		
//创建词语大图
View showpic = swkdTools.addPicF(this.getContext(), 300, 384,i_picname, 100, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
		Animation aniAlpha = swkdTools.createAlphaAni(0,1,0,500);
		showpic.startAnimation(aniAlpha);
		//加载词语音频
		if(theApp.g_curPackage==1){
			// Package 1 loads its audio from a raw resource named after the sound.
			int identifier = getContext().getResources().getIdentifier(phrasesound,"raw", getContext().getPackageName());
			this.wordPlayer = MediaPlayer.create(getContext(),identifier);
		}else{
			wordPlayer = new MediaPlayer();
			// Other packages read an mp3 from the download folder under hz_<package>_w.
			String path=CzDownLoadManager.getSaveDir()+"hz_"+theApp.g_curPackage+"_w/"+phrasesound+".mp3";
			try {
				wordPlayer.setDataSource(path);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Prepares synchronously; if prepare fails the player is released and set to null, so
			// all later uses check for null.
			if(wordPlayer!=null){
				try {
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
		// Starts the phrase audio 500 ms after the screen is built.
		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				on_playaudio();
			}
		}, 500);
		
		//前阶按钮
		ani = swkdTools.addAnimateF(this.getContext(), "hz_front", 11, 100, true, 500, this, 110, 384);
		//下阶按钮
		ani2 = swkdTools.addAnimateF(this.getContext(), "hz_next", 11, 100, true, 501, this, 914, 384);

// The two animated buttons are found by tag and made clickable; their tags 500 and 501 double as
// the case values in buttonEventListener.
View btn500 = this.getChildByTag(500);
		btn500.setClickable(true);
		btn500.setFocusable(true);
btn500.setOnClickListener(this.buttonEventListener);
View btn501 = this.getChildByTag(501);
		btn501.setClickable(true);
		btn501.setFocusable(true);
btn501.setOnClickListener(this.buttonEventListener);

		// Both button animations start 200 ms after setup.
		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ani.start();
				ani2.start();
			}
		},200);
	}
	

	private View.OnClickListener buttonEventListener = new View.OnClickListener(){
public void onClick(View v) {
			switch(v.getId()){
			case 1:
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				swkdTools.sendMsg(avContextHandler,1,1,theApp.g_curPackage);
				break;
			case 2:
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				// Replays only if the audio is not already playing, so a repeat tap does not
				// restart it.
				if(wordPlayer!=null && !wordPlayer.isPlaying()){
					wordPlayer.start();
				}
				break;
			case 3:
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				swkdTools.sendMsg(avContextHandler,1,2,theApp.g_curPackage);
				break;
			case 500:
				//向上走
				swkdTools.sendMsg(avContextHandler,1004,11,0);
				isgoto = true;
				// Returns if a navigation is already pending, so only the first click changes the
				// indices.
				if(isStartAni) return;
				isStartAni = true;
				// The fade starts before the target is chosen; the message itself waits for
				// onAnimationEnd.
				btn_out();
				if(iniInfos.phraseindex == 1){//当前是本课第一个词组
					iniInfos.wordindex = 5;
					gowhere = 1;
				}else{
					iniInfos.phraseindex--;
					gowhere = 2;
				}
				break;
			case 501:
				//向下走
				swkdTools.sendMsg(avContextHandler,1004,11,0);
				isgoto = true;
				if(isStartAni) return;
				isStartAni = true;
				btn_out();
				// On the last phrase, next goes to sentence 1 when the lesson has sentences,
				// otherwise to target 4.
				if(iniInfos.phraseindex == iniInfos.lesson_pnum){//当前词组已经是本课最后一个词组，
																									//判断是否有句子
					if(iniInfos.lesson_snum>0){//有句子，加载句子
						iniInfos.sentenceindex = 1;
						gowhere = 3;
					}else{
						gowhere = 4;
					}
				}
				else{
					iniInfos.phraseindex++;
					gowhere = 2;
				}
				break;
			}		
		}
};

	/**
	 * Fades both navigation buttons out over 500 ms.
	 */
	private void btn_out()
	{
		View btn500 = this.getChildByTag(500);
		Animation aniAlpha = swkdTools.createAlphaAni(1,0,0,500);
		btn500.startAnimation(aniAlpha);
btn500 = this.getChildByTag(501);
aniAlpha = swkdTools.createAlphaAni(1,0,0,500);
		// Only the fade of button 501 gets the listener, so its end triggers the screen change
		// exactly once.
		aniAlpha.setAnimationListener(aniListener);
btn500.startAnimation(aniAlpha);
	}
	
	
	
public Animation.AnimationListener aniListener =  new Animation.AnimationListener() {  
					
					@Override  
  public void onAnimationStart(Animation arg0) {  
  }  
  
					@Override  
public void onAnimationRepeat(Animation arg0) {  
		System.out.println("onAnimationRepeat");
  }  
  
					@Override  
public void onAnimationEnd(Animation arg0) {  
         
		View btn501 = getChildByTag(501);
		// Acts only if the ended animation is still the one on button 501; clearing it first keeps
		// the faded button from staying on screen.
		if(btn501 != null && arg0.equals(btn501.getAnimation())){
			btn501.clearAnimation();
		
			// Sends message 1 with argument 5, 6, 7 or 2 for gowhere 1 to 4, plus the current
			// package.
			if(isgoto){
				switch(gowhere){
				case 1:
					swkdTools.sendMsg(avContextHandler,1,5,theApp.g_curPackage);
					break;
				case 2://切换词组
					swkdTools.sendMsg(avContextHandler,1,6,theApp.g_curPackage);
					break;
				case 3://进入本课的第一个句子
					swkdTools.sendMsg(avContextHandler,1,7,theApp.g_curPackage);
					break;
				case 4:
					swkdTools.sendMsg(avContextHandler,1,2,theApp.g_curPackage);
					break;
				}
			}
		}
}
  
};
	

	
	/**
	 * Rows for the grid: characters 0 and 1 go at y 238, and all later ones at y 458.
	 */
	private int get_y(int n)
	{
		int y = 238;
		if(n<2){
			y = 238;
		}else{
			y = 458;
		}
		return y;
	}
	
	private void on_playaudio() {
		// Null means the audio failed to load, so nothing plays.
		if(wordPlayer!=null){
			wordPlayer.start();
		}
	}
	
	
	@Override
	public void dealloc(){
		super.dealloc();
		// Stops and releases the player and sets it to null, so later calls to on_playaudio or the
		// play button do nothing.
		if(wordPlayer!=null){
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}


	
	

}
