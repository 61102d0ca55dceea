/*
 * Runs one sentence-completion question. run_test reads the current entry of iniInfos.hz_test_con
 * and draws its text as a row of word pictures and blank slots, then four answer cards underneath.
 * Touch down picks up a card with its pictures, move drags them, and up tests the drop point
 * against the slot rectangles. A right card on a free slot stays there; any other drop animates
 * back, and a wrong card on a free slot marks the question failed. Once every slot is filled,
 * on_test_end records the result and either requests the next question or builds the final score
 * screen; showgg and iscanclick gate input throughout.
 */
package zalbero;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import java.util.Calendar;

/**
 * 句子练习 Layout 
 *
 */
public class swkdSentenceTest extends swkdBaseLayout {
	public swkdSentenceTest(Context context) {
		super(context);
	}
	public swkdSentenceTest(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 	
	}  	  
	public swkdSentenceTest(Context context, AttributeSet attrs) {
		super(context, attrs); 
	}
	
	
	/**
	 * Close button for the ad page, tagged 999; addAdClose creates it only while this field is
	 * null.
	 */
	private Button adcl;  					///广告关闭按钮
	/**
	 * Shared test state: hz_test_con holds the questions and hz_testindex is 1-based, so every
	 * lookup here uses hz_testindex-1.
	 */
	private swkStructs   iniInfos = theApp.g_iniInfos;
	/**
	 * One entry per slot marker ('*', '%' or '&') in the sentence, filled in text order, so a
	 * sentence can hold at most five slots.
	 */
	private struct_answer_target []  mytarget = new struct_answer_target[5];
	/**
	 * Row y for each character of the sentence text, so the text can be at most 30 characters
	 * long.
	 */
	private int word_y[] = new int[30] ;
	/**
	 * Index into myanswer of the card being dragged; set to -1 on release.
	 */
	private int selectindex; 				///当前选中的物件
	/**
	 * Counts ACTION_MOVE events since the last redraw; ccTouchesMoved invalidates on every fifth
	 * one.
	 */
	private int moveCount;  					///	用于移动事件优化
	private boolean  isselect;   			///	是否选中物件
	/**
	 * Four answer cards: entries 0 to choicenum-1 are right answers and the rest are wrong ones.
	 */
	private myanswerstruct[] myanswer = new myanswerstruct[4];  	///	选中物件
	/**
	 * Number of slots found by run_test, and the loop bound for mytarget when testing drops.
	 */
	private int rightnum;     				///	正确答案所占物件数
	/**
	 * Reaching rightnum ends the question.
	 */
	private int answerightnum;				///	答对的物件数	
	/**
	 * Number of pictures per card, taken from the first card's content split on '%'; the layout
	 * handles 1, 2 or 3.
	 */
	private int word_num;					///	句子占图片数
	/**
	 * Loaded from "Max_Grade" in initData; on_test_end increments it and uses it as the index in
	 * the grade record keys.
	 */
	private	int max_grade;       			///	最高成绩
	/**
	 * Starts true and turns false once a wrong card is dropped on a free slot; on_test_end counts
	 * the question only while it is still true.
	 */
	private boolean answerright;			///	是否答对

	/**
	 * While true, the click listener ignores every button except 999 and onBackPress closes the
	 * ad.
	 */
	public   boolean showgg	    = false; 			///是否显示广告
	private  swkdAdPage adpg;
	/**
	 * Slot 0 is the card background and slots 1..wordnum are its pictures, so four entries cover
	 * the three-picture layout.
	 */
	private moveInfo[] moveinfo = new moveInfo[4];
	
	/**
	 * Below 1 all touch handling returns at once; it is set to 0 when the last slot is filled so
	 * the ending cannot be triggered again.
	 */
	private int iscanclick;
	/**
	 * Date taken in initData and written into the grade record when the whole test ends.
	 */
	private int t_year;
	private int t_month;
	private int t_day;
	
	
	///switch 风格触发事件
	public OnClickListener buttonEventListener = new OnClickListener() { 
		public void onClick(View view) { 
			
			int id = view.getId();
			// While the ad is shown, 999 stops its video, removes the page and the close button,
			// then deallocates the page; other ids are swallowed.
			if(showgg)
			{
				if(id ==999)
				{
					adpg.stopVideo();
					removeView(adpg);
					adcl.setVisibility(View.INVISIBLE);
					removeView(adcl);
					adpg.dealloc();
					showgg = false;
				}
				return;
			}
			// Every navigation branch sends 1001 before its own message.
			if(id==1)
			{
               swkdTools.sendMsg(avContextHandler, 1001,0,0);
            	swkdTools.sendMsg(avContextHandler,1 ,1,theApp.g_curPackage);
            
			}
			else if(id ==3100)
			{
				// Regenerates the test data for the same lesson before the restart message is
				// sent.
				swkdTools.sendMsg(avContextHandler, 1001,0,0);
				theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
				theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
				swkdTools.sendMsg(avContextHandler, 1,2,iniInfos.lessonindex);
			}
			else if(id ==3102)
			{
				// Loads the game items for the current package before the message to switch
				// screens.
				theApp.g_iniInfos.roomindex=1;
				theApp.g_iniInfos.hz_home_page_btn_value = theApp.g_curPackage;	
				theApp.g_iniInfos.loadgameitem(getContext(),theApp.g_curPackage);
				swkdTools.sendMsg(avContextHandler, 1001,0,0);
				swkdTools.sendMsg(avContextHandler, 1,11,0);
			}
			else if(id ==3101)
			{
				swkdTools.sendMsg(avContextHandler, 1001,0,0);
				swkdTools.sendMsg(avContextHandler, 1004,24,0);
				swkdTools.sendMsg(avContextHandler, 1,9,iniInfos.lessonindex);
			}
			else if(id ==3103 )
			{
				swkdTools.sendMsg(avContextHandler, 1001,0,0);
				swkdTools.sendMsg(avContextHandler, 1,10,iniInfos.lessonindex);
			}	
		} 
	};
	
	
	/**
	 * Handed to the ad page in addAd so the page can post back: what 0 removes the ad and opens a
	 * web page, what 1 adds the close button.
	 */
	private Handler downHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                	case 0:
                		removeView(adpg);
                		showgg = false;
                		adpg.dealloc();
                		webout();
                		break;
	                case 1:
	                	addAdClose();
	                	break;
                }
            }
        }
    };	

	/**
	 * Attached to the return animations started in ccTouchesEnded; a translate animation moves
	 * only the drawing, so the end handler must move the view's real layout.
	 */
	public Animation.AnimationListener   aniListener =new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
		}


		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}


		@Override
		public void onAnimationEnd(Animation animation) {
			// Finds the moveinfo slot whose view owns the finished animation and places that view
			// at its saved start position.
			for(int i=0;i<moveinfo.length;i++)
			{
            	if(moveinfo[i].curMoveView!=null)
            	{
            		if(animation.equals(moveinfo[i].curMoveView.getAnimation()))
            		{	
            			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)moveinfo[i].curMoveView.getLayoutParams();
            			AbsoluteLayout.LayoutParams nparams = new AbsoluteLayout.LayoutParams(lp.width,lp.height,moveinfo[i].lastPosX,moveinfo[i].lastPosY);
            			// Clearing the animation before setting the layout params keeps the view
            			// from being drawn at the animated offset plus its new position.
            			moveinfo[i].curMoveView.clearAnimation();
            			moveinfo[i].curMoveView.setLayoutParams(nparams);
            			// Slot 0 is the card background, so its end stands for the whole card's
            			// return.
            			if(i==0)
            			{
            				iscanclick = 1; 
            			}	
            		}
            	}
			}
		}
	};

	/**
	*  实现父类初始化界面
	*/
	public void initData() {  
	
		isselect = false;
		answerright = true;
		answerightnum=0;	
		swkdTools.addPicF(getContext(),512 ,384 , R.drawable.hz_main_gbg,-1,  1.0, 1.0, this, 0.5, 0.5 );						///底
		swkdTools.addPicF(getContext(),512 ,384 , R.drawable.hz_main_bg,-1,  1.0, 1.0, this, 0.5, 0.5 );					    ///云
		swkdTools.addPicF(getContext(),560 ,92 , R.drawable.hz_ask_3,4,  1.0, 1.0, this, 0.5, 0.5 );
		swkdTools.createButton(getContext(),110 ,105 , R.drawable.hz_home_1,R.drawable.hz_home1_1,1,  this, 0.5, 0.5 ).setOnClickListener(buttonEventListener);
		swkdTools.sendMsg(avContextHandler, 1003,3,0);
		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		
		t_year =ca.get(Calendar.YEAR);//获取年份
		t_month = ca.get(Calendar.MONTH)+1;//获取月份
		t_day = ca.get(Calendar.DATE);//获取日
		
		max_grade = dm_readasint("Max_Grade");
		
		// Objects are created only where null, so a repeated initData reuses them; they must exist
		// before run_test writes into them.
		for(int i=0;i<myanswer.length;i++)
		{
			if(myanswer[i] == null)
			{
				myanswer[i] = new myanswerstruct();
			}
		}	
		for(int i=0;i<mytarget.length;i++)
		{
			if(mytarget[i] == null)
			{
				mytarget[i] = new struct_answer_target();
			}
		}
		for(int i=0;i<moveinfo.length;i++)
		{
			if(moveinfo[i] == null)
			{
				moveinfo[i] = new moveInfo();
			}
		}
		// Input is opened before run_test starts the drop-in animations.
		iscanclick =1;
		run_test();
		
	} 
	
	
	/**
	 * Returns true when the back press was used to close the ad, false to let the caller handle
	 * it.
	 */
	public boolean  onBackPress()
	{
		if(showgg)
		{
			
			removeView(adpg);
			adpg.dealloc();
			showgg = false;
			return true;
		}	
		return false;
	}

	/**
	*  测试题目生成
	*/
	private void run_test()
	{
		int flag_test_end ;
		// s_end of 0 means a single sentence row; otherwise the row breaks after s_end items.
		if (iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end == 0)
		{
			flag_test_end = 1;
		}
		else
		{
			flag_test_end = 2;
		}
	    String testcon = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).testcon;
		int  len =	testcon.length();
		// Start x is centered on maxnum; for example maxnum 5 gives 550-300 = 250.
		int w_p_x = (550-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60);
		rightnum = 0;																																///作为计数体
		int w_p_y;
		// A single row sits at y 318; two rows start at 268 and the second is at 398.
		if (flag_test_end==1) 
		{
			w_p_y = 318;               
		}
		else
		{
			w_p_y = 268;		       
		}
		int w_num_count=0 ,w_tag=0;
		for(int i=0;i<len;i++)
		{
			word_y[i] = w_p_y;
			String  word_test =testcon.substring(i,i+1);
			// '*' is a slot 60 wide with its center 60 past x, and x then advances 140; from x 250
			// the target is at 310 and the next item starts at 390.
			if (word_test.equals("*"))
			{
				mytarget[w_num_count].target_x = (w_p_x+60);
				mytarget[w_num_count].target_y = w_p_y;
				mytarget[w_num_count].width = 60;
				mytarget[w_num_count].height = 60;
				mytarget[w_num_count].isdone = false;
				w_num_count++;
				rightnum ++;			
				// Every sentence item is tagged 1000+i, starts at y -132 and slides down to its
				// row over 500 ms; the end-of-question fade walks tags 1000 to 1029 to find them.
				ImageView item = swkdTools.addPicF(getContext(),w_p_x+60 ,-132 , R.drawable.hz_test_s_frame_1,i+1000,1.0, 1.0, this, 0.5, 0.5 ); 
				AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) item.getLayoutParams();
	            item.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), w_p_y, lp.height, 0.5)-lp.y, 0, 500));
				w_p_x = w_p_x+140;
				// In two-row mode the s_end-th item wraps the layout back to the start x on row y
				// 398.
				if (flag_test_end == 2)
				{
					w_tag++; 
					if (w_tag == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end)
					{
						w_p_x = 550 - iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						w_p_y = 398;   
					}
				}

			}
			else if (word_test.equals("%"))
			{
				mytarget[w_num_count].target_x = w_p_x+110;
				mytarget[w_num_count].target_y = w_p_y;
				mytarget[w_num_count].width = 110;
				mytarget[w_num_count].height = 60;
				mytarget[w_num_count].isdone = false;
				w_num_count++;
				rightnum ++;
				ImageView item = swkdTools.addPicF(getContext(),w_p_x+110 ,-132 , R.drawable.hz_test_s_frame_2,i+1000,1.0, 1.0, this, 0.5, 0.5 ); 
				AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) item.getLayoutParams();
	            item.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), w_p_y, lp.height, 0.5)-lp.y, 0, 500));
				w_p_x = w_p_x+240;
				if (flag_test_end == 2)
				{
					w_tag++; 
					if (w_tag == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end)
					{
						w_p_x = 550 -iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						w_p_y = 398;  
					}
				}
			}
			else if (word_test.equals("&"))
			{
				mytarget[w_num_count].target_x = w_p_x+150;
				mytarget[w_num_count].target_y = w_p_y;
				mytarget[w_num_count].width = 150;
				mytarget[w_num_count].height = 60;
				mytarget[w_num_count].isdone = false;
				w_num_count++;
				rightnum ++;
				ImageView item = swkdTools.addPicF(getContext(),w_p_x+150 ,-132 , R.drawable.hz_test_s_frame_3,i+1000,1.0, 1.0, this, 0.5, 0.5 ); 
				AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) item.getLayoutParams();
	            item.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), w_p_y, lp.height, 0.5)-lp.y, 0, 500));
				w_p_x = w_p_x+320;
				if (flag_test_end == 2)
				{
					w_tag++; 
					if (w_tag == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end)
					{
						w_p_x = 550 -iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						w_p_y = 398;  
					}
				}
			}
			else
			{
				// Any other character is a word picture centered 50 past x, with an advance of
				// 120; its wrap resets x from 562 rather than 550.
				ImageView item = swkdTools.addPicF(getContext(),w_p_x+50 ,-132 ,iniInfos.getwordpic(word_test),i+1000,1.0, 1.0, this, 0.5, 0.5 ,theApp.g_curPackage); 
				AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) item.getLayoutParams();
	            item.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), w_p_y, lp.height, 0.5)-lp.y, 0, 500));
				w_p_x = w_p_x+120;
				if (flag_test_end == 2)
				{
					w_tag++;
					if (w_tag ==iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end) 
					{ 
						w_p_x = 562 -iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						w_p_y = 398;  
					}
				}
			}
			
		}
		// Right answers come from the comma-separated right list; result1 to result3 record the
		// ones chosen for cards 0 to 2.
		String[] right_word  =iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right.split(",");
		int rightword_num =  right_word.length;
		int answer_num = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).choicenum ;
		// When the list size equals choicenum, the answers are taken in order.
		if (rightword_num == answer_num) 
		{
			for(int i=0;i<answer_num;i++)
			{
				myanswer[i].isright = true;
				myanswer[i].isdone = false;
				myanswer[i].con	   = right_word[i];
				switch(i)
				{
				case 0:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result1 =right_word[i];
					}
					break;
				case 1:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result2 =right_word[i];
					}
					break;
				case 2:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result3 = right_word[i];
					}
					break;				
				}
				
			}
		}
		else
		{	
			// Otherwise the answers are taken cyclically from a random offset; with 5 answers and
			// pos_num 3, cards get items 4, 5, then 6-5 = 1.
			int pos_num = ( arc4random()%rightword_num);
			for(int i=0;i<answer_num;i++)
			{
				myanswer[i].isright = true;
				myanswer[i].isdone = false;
				int pos =pos_num+i+1;
				if (pos > rightword_num) 
				{
					pos  = pos - rightword_num;
				}
				myanswer[i].con	   = right_word[pos-1];
				
				switch(i)
				{
				case 0:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result1 = right_word[pos-1];
					}
					break;
				case 1:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result2 = right_word[pos-1];
					}
					break;
				case 2:
					{
						iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result3 = right_word[pos-1];
					}
					break;				
				}
				
			}
		}
		// The remaining 4-choicenum cards take wrong answers at every second item from a random
		// offset, wrapping once; with 4 items and offset 3 they get items 4 and 6-4 = 2.
		int wrong_num =4-answer_num;
		String[] wrong_word = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong.split(",");
		int wrongword_num =  wrong_word.length;
		int pos_num_wrong = ( arc4random()%wrongword_num);
		for(int i=0;i<wrong_num;i++)
		{
			myanswer[i+answer_num].isright = false;
			myanswer[i+answer_num].isdone = false;
			int pos =pos_num_wrong+i*2+1;
			if (pos > wrongword_num) 
			{
				pos  = pos - wrongword_num;
			}
			myanswer[i+answer_num].con	   = wrong_word[pos-1];
		}
		// Card content is '%'-separated picture indexes, and the first card's count is used for
		// all four cards.
		word_num=(myanswer[0].con.split("%")).length;
		int[] item_p = new int[4];
		item_p[0] = -1;
		item_p[1] = -1;
		item_p[2] = -1;
		item_p[3] = -1;
		// Random permutation of positions 0 to 3: each draw is repeated until it differs from all
		// earlier ones.
		for(int i=0;i<4;i++)
		{
			item_p[i] = arc4random()%4;
			while(true)
			{
				int error=0;
				for (int j =0;j<i;j++)
				{
					if(item_p[i] == item_p[j])
					{
						error++;
					}					
				}
				if (error ==0) 
				{
					break;
				}
				item_p[i] = arc4random()%4;
			}
			
		}
		// Each card takes one tag for its background and the next wordnum tags for its pictures;
		// ccTouchesBegan finds the pictures at tag+1..tag+wordnum.
		w_tag = 2000;
		for(int i =0;i<4;i++)
		{
			myanswer[i].wordnum = word_num;
			if (word_num ==1) 
			{
				myanswer[i].tag = w_tag;
				// One picture per card: four cards in a row at x = pos*200+212, y 618, each on a
				// random background from variants 1 to 7.
				ImageView item_word = swkdTools.addPicF(getContext(),item_p[i]*200+212 ,618 ,"hz_test_s1_wordbg"+(arc4random()%7+1), w_tag,1.0, 1.0, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_word.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
				// The card content is an integer index into hz_wordpic.
				int pic_num =Integer.parseInt(myanswer[i].con);
				ImageView item_picword = swkdTools.addPicF(getContext(),item_p[i]*200+212 ,618 ,iniInfos.hz_wordpic.get(pic_num).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
			}
			else if (word_num ==2) 
			{
				// Two pictures per card: the card center is pos*220+182 with pictures 50 either
				// side; pos 3 gives 842, with pictures at 792 and 892.
				myanswer[i].x1 = item_p[i]*220+182;
				myanswer[i].x2 = item_p[i]*220+182-50;
				myanswer[i].x3 = item_p[i]*220+182+50;
				myanswer[i].y = 618;
				myanswer[i].tag = w_tag;
				ImageView item_word = swkdTools.addPicF(getContext(),item_p[i]*220+182 ,618 ,"hz_test_s2_wordbg"+(arc4random()%7+1), w_tag,1.0, 1.0, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_word.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
				int pic_num =Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 1,"%"));
				int pic_num1 =Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 2,"%"));
				ImageView item_picword = swkdTools.addPicF(getContext(),item_p[i]*220+182-50 ,618 ,iniInfos.hz_wordpic.get(pic_num).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
					w_tag++;
				ImageView item_picword1 = swkdTools.addPicF(getContext(),item_p[i]*220+182+50,618 ,iniInfos.hz_wordpic.get(pic_num1).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword1.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
			}
			else if (word_num ==3)
			{
				// Three pictures per card in a 2×2 grid: column pos%2 gives x 312 or 712,
				// positions 2 and 3 take y 528 and 0 and 1 take 648, and the pictures sit at
				// x-100, x and x+100.
				myanswer[i].x1 = (item_p[i] % 2)*400+312;
				myanswer[i].x2 = (item_p[i] % 2)*400+312-100;
				myanswer[i].x3 = (item_p[i] % 2)*400+312;
				myanswer[i].x4 = (item_p[i] % 2)*400+312+100;
				myanswer[i].tag = w_tag;
				if (item_p[i]>1) 
				{
					myanswer[i].y = 528;
				}
				else
				{
					myanswer[i].y =648;
				}
				ImageView item_word = swkdTools.addPicF(getContext(),myanswer[i].x1,myanswer[i].y ,"hz_test_s3_wordbg"+(arc4random()%7+1), w_tag,1.0, 1.0, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_word.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
				int pic_num =Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 1,"%"));
				int pic_num1 =Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 2,"%"));
				int pic_num2 =Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 3,"%"));
				ImageView item_picword = swkdTools.addPicF(getContext(),myanswer[i].x2 ,myanswer[i].y,iniInfos.hz_wordpic.get(pic_num).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
				ImageView item_picword1 = swkdTools.addPicF(getContext(),myanswer[i].x3 ,myanswer[i].y,iniInfos.hz_wordpic.get(pic_num1).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword1.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
				ImageView item_picword2 = swkdTools.addPicF(getContext(),myanswer[i].x4 ,myanswer[i].y,iniInfos.hz_wordpic.get(pic_num2).pic1, w_tag,0.8, 0.8, this, 0.5, 0.5 ,theApp.g_curPackage); 
				item_picword2.startAnimation(swkdTools.createAlphaAni(0f,1f,0,500));
				w_tag++;
			}
		}
	}
	
	/**
	 * Returns true for every event so this view keeps receiving the move and up events of the
	 * gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();  
        int mx = (int)event.getX();  
        int my = (int)event.getY(); 
        switch(action) {  
	        case MotionEvent.ACTION_DOWN: 
	        	ccTouchesBegan(mx,my);
	            break;  
	
	        case MotionEvent.ACTION_UP:
	        	ccTouchesEnded(mx,my);
	            break;  
	
	        case MotionEvent.ACTION_MOVE:
	        	ccTouchesMoved(mx,my);
	            break;          
        } 	
		return true;
	}
	
	/**
	 * Picks the first card not yet placed whose background rectangle, from its raw layout params,
	 * contains the touch.
	 */
	private void ccTouchesBegan(int  mousePosX, int mousePosY) {
	
		if (iscanclick<1) 
		{
			return;
		}
		for(int i =0;i<myanswer.length;i++)
		{
			ImageView v_ima = (ImageView) getChildByTag(myanswer[i].tag);
			AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) v_ima.getLayoutParams();
			Rect tmpRect = new Rect();
		    tmpRect.left = lp.x;
		    tmpRect.top  = lp.y; 
		    tmpRect.right = lp.x + lp.width;
		    tmpRect.bottom = lp.y + lp.height;
		    if (!myanswer[i].isdone && tmpRect.contains( mousePosX,mousePosY)) 
		    {
		    	moveCount = 0;
		    	isselect = true;
		    	selectindex = i;
		    	moveinfo[0].curMoveView = v_ima;
		    	moveinfo[0].lastPosX = lp.x;
		    	moveinfo[0].lastPosY = lp.y;
		    	// The grab offset keeps each piece at the same position relative to the finger
		    	// while it is dragged.
		    	moveinfo[0].moveoffsetX = (mousePosX-lp.x); 
                moveinfo[0].moveoffsetY = (mousePosY-lp.y);
                // The card's pictures go into moveinfo slots 1..wordnum; higher slots may keep
                // views from an earlier card, but the move and release loops stop at wordnum.
                for(int k=0;k<myanswer[i].wordnum;k++)
                {
                	v_ima = (ImageView) getChildByTag(myanswer[i].tag+k+1);
   				 	lp =(AbsoluteLayout.LayoutParams) v_ima.getLayoutParams();
   				    moveinfo[k+1].curMoveView = v_ima;
   		    		moveinfo[k+1].lastPosX = lp.x;
   		    		moveinfo[k+1].lastPosY = lp.y;
   		    		moveinfo[k+1].moveoffsetX = (mousePosX-lp.x); 
                    moveinfo[k+1].moveoffsetY = (mousePosY-lp.y);
                }
                return;
		    }	
		}	
	}
	
	/**
	 * Repositions each picked piece at finger minus its grab offset; an offset of (20,10) with the
	 * finger at (300,400) puts the piece at (280,390).
	 */
	private void ccTouchesMoved(int mousePosX, int mousePosY) {
	
		if (iscanclick<1) 
		{
			return;
		}
		if(isselect)
		{
			for(int i =0;i<myanswer[selectindex].wordnum+1;i++)
			{
	            if (moveinfo[i].curMoveView!=null) 
	            { 
	            	AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
	            	AbsoluteLayout.LayoutParams nparams = new AbsoluteLayout.LayoutParams(lp.width,lp.height,mousePosX-moveinfo[i].moveoffsetX,mousePosY-moveinfo[i].moveoffsetY);
	            	moveinfo[i].curMoveView.setLayoutParams(nparams);
				}
	            
			}	
            moveCount++;
            // Requests a redraw only on every fifth move event.
            if (moveCount>4)
            {
            	moveCount = 0;
                invalidate();
            }
          		
		}	 
		
	}
	 
	
	/**
	 * Checks the drop point against each slot; a slot's rectangle spans center ± width and center
	 * ± height, mapped through getTransPosX/Y with the 1024×768 layout scaled by g_nScaleX/Y.
	 */
	private void ccTouchesEnded(int mousePosX, int mousePosY){

		if (iscanclick<1) 
		{
			return;
		}
		if(isselect)
		{
			// A right card fits any free slot, not only a particular one.
			if(myanswer[selectindex].isright)
			{
				boolean iscashed =false;
				for(int i=0;i<rightnum;i++)
				{
					Rect tmpRect = new Rect();
				    tmpRect.left   = swkdTools.getTransPosX(getContext(),mytarget[i].target_x-mytarget[i].width, (int)(theApp.g_nScaleX*1024),0);
				    tmpRect.right  = swkdTools.getTransPosX(getContext(),mytarget[i].target_x+mytarget[i].width, (int)(theApp.g_nScaleX*1024),0);
				    tmpRect.top    = swkdTools.getTransPosY(getContext(),mytarget[i].target_y-mytarget[i].height,(int)(theApp.g_nScaleY*768), 0);
				    tmpRect.bottom = swkdTools.getTransPosY(getContext(),mytarget[i].target_y+mytarget[i].height,(int)(theApp.g_nScaleY*768), 0);
				    if (!mytarget[i].isdone &&  tmpRect.contains( mousePosX,mousePosY))
				    {
				    	// Sends 1004 with a random value from 0 to 9, then marks both slot and
				    	// card done so neither can be used again; the card stays where it was
				    	// dropped.
				    	swkdTools.sendMsg(avContextHandler, 1004,arc4random() % 10,0);
				    	answerightnum++;
				    	iscashed = true;
				    	mytarget[i].isdone = true;
				    	myanswer[selectindex].isdone = true;
				    	// Once all slots are filled, input is locked, on_test_end runs after 1500
				    	// ms unless m_bIsDie is set, and the sentence (tags 1000+) and cards (tags
				    	// 2000+) fade out over 1000 ms.
				    	if(answerightnum>=rightnum)
				    	{
				    		iscanclick =0;
				    		Handler handler = new Handler();
	                        handler.postDelayed(new Runnable() {
	                            public void run() {
	                                if (m_bIsDie)
	                                {
	                                	return;
	                                }
	                                on_test_end();
	                            }
	                        }, 1500);
	                        
	                        for (int i_j =1000;i_j<1030;i_j++)
	                        {
	                        	View item_i = getChildByTag(i_j);
	                        	if (item_i !=null)
	                        	{
	                        		item_i.startAnimation(swkdTools.createAlphaAni(1f,0f,0,1000));
	                        	}
	                        }
	                        for (int i_j =2000;i_j<2030;i_j++)
	                        {
	                        	View item_i = getChildByTag(i_j);
	                        	if (item_i !=null)
	                        	{
	                        		item_i.startAnimation(swkdTools.createAlphaAni(1f,0f,0,1000));
	                        	}
	                        }

				    		
				    	}
				    	break;
				    }	
				}
				// A right card not dropped on a free slot slides back to its saved position over
				// 400 ms; aniListener then fixes its layout there.
				if(!iscashed) 
				{
					iscanclick = 1;
		            for(int i =0;i<myanswer[selectindex].wordnum+1;i++)
		            {
		                if (moveinfo[i].curMoveView!=null)
		                {  
		                	AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
		                	Animation ani = swkdTools.createTransAni( 0, 0, moveinfo[i].lastPosX-lp.x, moveinfo[i].lastPosY-lp.y,0,400);
		                	ani.setAnimationListener(aniListener);
		                	moveinfo[i].curMoveView.startAnimation(ani);
		                } 
		            }	
				}	
			}
			else
			{
				// A wrong card always returns; dropping it on a free slot also fails the whole
				// question and sends 1004 with 10.
				for(int i=0;i<rightnum;i++)
				{
					Rect tmpRect = new Rect();
				    tmpRect.left   = swkdTools.getTransPosX(getContext(),mytarget[i].target_x-mytarget[i].width, (int)(theApp.g_nScaleX*1024),0);
				    tmpRect.right  = swkdTools.getTransPosX(getContext(),mytarget[i].target_x+mytarget[i].width, (int)(theApp.g_nScaleX*1024),0);
				    tmpRect.top    = swkdTools.getTransPosY(getContext(),mytarget[i].target_y-mytarget[i].height,(int)(theApp.g_nScaleY*768), 0);
				    tmpRect.bottom = swkdTools.getTransPosY(getContext(),mytarget[i].target_y+mytarget[i].height,(int)(theApp.g_nScaleY*768), 0);
				    if (!mytarget[i].isdone && tmpRect.contains( mousePosX,mousePosY))
				    {
				    	answerright = false;
				    	swkdTools.sendMsg(avContextHandler, 1004,10,0);
				    	break;
				    }	
				}
				iscanclick = 1;
	            for(int i =0;i<myanswer[selectindex].wordnum+1;i++)
	            {
	        		if (moveinfo[i].curMoveView!=null)
	        		{  
	        			AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
	        			Animation ani = swkdTools.createTransAni( 0, 0, moveinfo[i].lastPosX-lp.x, moveinfo[i].lastPosY-lp.y,0,400);
	        			ani.setAnimationListener(aniListener);
	        			moveinfo[i].curMoveView.startAnimation(ani);
	        		} 
	            }	
				
			}
			// Clears the selection so the next down event must pick a card again.
			isselect =false;
	    	selectindex = -1;
		}	
	}
	
	/**
	 * Records this question's result, then either requests the next question or, after the fifth,
	 * saves the grade and shows the score screen.
	 */
	private void on_test_end()
	{
			//记录当前结果		
		   if (answerright) 
		   {
			   iniInfos.hz_testgrade++;
			   iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright = true;
		   }
		   else
		   {
			   iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright = false;
		   }
		   // Questions 1 to 4 advance hz_testindex and send 1,3 or 1,4 depending on whether the
		   // next entry's type is 1.
		   if (iniInfos.hz_testindex < 5) 
		   {
			   iniInfos.hz_testindex++;
			   if (iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).type ==1) 
			   {
				   swkdTools.sendMsg(avContextHandler, 1,3,theApp.g_curLesson);
			   }
			   else
			   {
				   swkdTools.sendMsg(avContextHandler, 1,4,theApp.g_curLesson);
			   }
		   }
		   else
		   {
			   // The finished test gets the next record number; with max_grade 2 it writes
			   // Max_Grade 3 and Grade3_Y/_M/_D/_G, where _G is hz_testgrade*10 (4 right gives
			   // 40).
			   max_grade++;
			   dm_write("Max_Grade",max_grade+"");
			   dm_write("Grade"+max_grade+"_Y",t_year+"");
			   dm_write("Grade"+max_grade+"_M",t_month+"");
			   dm_write("Grade"+max_grade+"_D",t_day+"");
			   dm_write("Grade"+max_grade+"_G",iniInfos.hz_testgrade*10+"");
			   if(getChildByTag(4)!=null)
			   {
				   removeView(getChildByTag(4));    /// 清除看板娘
			   }
			   // Score screen pictures take tags 3000 to 3003; the buttons 3100 to 3103 are
			   // handled by buttonEventListener.
			   swkdTools.addPicF(getContext(), 230,528,R.drawable.hz_test_lala,3000, 1, 1, this, 0.5, 0.5 ); 
			   swkdTools.addPicF(getContext(), 480,178,R.drawable.hz_test_gx,3001, 1, 1, this, 0.5, 0.5 ); 
			   swkdTools.addPicF(getContext(), 840,218,R.drawable.hz_test_logo,3002, 1, 1, this, 0.5, 0.5 ); 
			   swkdTools.addPicF(getContext(), 540,328,R.drawable.hz_test_award,3003, 1, 1, this, 0.5, 0.5 ); 
			   swkdTools.createButton(getContext(), 450, 593, R.drawable.hz_test_again, R.drawable.hz_test_again1,3100, this,0.5, 0.5).setOnClickListener(buttonEventListener); 
			   swkdTools.createButton(getContext(), 620, 658, R.drawable.hz_test_review, R.drawable.hz_test_review1,3101, this,0.5, 0.5).setOnClickListener(buttonEventListener); 			   
			   swkdTools.createButton(getContext(), 900, 658, R.drawable.hz_test_game, R.drawable.hz_test_game1,3102, this,0.5, 0.5).setOnClickListener(buttonEventListener); 		
				swkdTools.createButton(getContext(), 770, 593, R.drawable.hz_test_grade, R.drawable.hz_test_grade1,3103, this,0.5, 0.5).setOnClickListener(buttonEventListener);  
				
				// The stars earned add to the stored total, and half of hz_testgrade, rounded
				// down, is shown as stars 100 apart from x 460; a grade of 5 gives two stars at
				// 460 and 560.
				iniInfos.starnum =iniInfos.starnum + iniInfos.hz_testgrade;
				dm_write("Game_Star", iniInfos.starnum +"");
				int star_w = 460;
				for (int star_i=0;star_i<iniInfos.hz_testgrade/2;star_i++) 
				{
					swkdTools.addPicF(getContext(), star_w+star_i*100, 470,R.drawable.hz_test_star,3003+star_i, 1, 1, this, 0.5, 0.5 ); 
				}
		   }
	}
	
	/**
	 * Opens a fixed web page through an ACTION_VIEW intent started from this view's context.
	 */
	private void webout()
	{
		Uri uri = Uri.parse("http://promo.example/recommend/android/andmi.htm"); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		getContext().startActivity(intent); 
	}
	
	/**
	 * Creates the ad page, gives it downHandler so it can post messages back, adds it to this
	 * layout, then adds its close button.
	 */
	private void addAd()
	{
		adpg = new swkdAdPage(getContext());
		adpg.initData();
		adpg.setContextHandler(downHandler);
		addView(adpg);
		addAdClose();
	}
	/**
	 * The null check keeps a second close button from being created when the ad page also requests
	 * one through downHandler.
	 */
	private void addAdClose()
	{
		if(adcl != null)
		{
			return;
		}
		adcl = swkdTools.createButton(getContext(),775,165,R.drawable.gg_cloase_1,R.drawable.gg_cloase_2,999,this,0.5, 0.5);
		adcl.setOnClickListener(buttonEventListener);
	}
	
	
	/**
	 * One dragged piece: its view, the layout position to return to, and the grab offset from the
	 * touch point.
	 */
	private class moveInfo{
		
		ImageView curMoveView;
		int lastPosX;
		int lastPosY;
		int moveoffsetX;
		int moveoffsetY; 
	}
	
	/**
	 * A slot's center and half-extent in layout coordinates; isdone is set once a right card fills
	 * it.
	 */
	private class struct_answer_target
	{
		int target_x;
		int target_y;
		int width;
		int height;
		boolean isdone;
	}
	/**
	 * An answer card: con is its '%'-separated picture indexes, tag is its background tag, x1 to
	 * x4 and y are layout centers set only in the two- and three-picture layouts, and isright
	 * marks a right answer.
	 */
	private class myanswerstruct
	{
		String con;
		int x1;
		int x2;
		int x3;
		int x4;
		int y;
		int tag;
		int wordnum;
		boolean isright;
		boolean isdone;
	}
}
