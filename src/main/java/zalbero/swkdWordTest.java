/*
 * A drag-and-drop word quiz screen. run_test reads the current entry of iniInfos.hz_test_con and
 * lays out its characters in a row, with "*" marking the blank slot. It then places two to four
 * answer tiles below, exactly one of them right. The touch handlers move the tile under the
 * finger, and ccTouchesEnded decides the outcome by whether the right tile is dropped near the
 * blank. On a right drop, on_test_end runs after a delay: it records the result, then either moves
 * to the next test or, after the fifth, saves the grade and shows the result screen. The
 * iscanclick, isselect and answerright fields tie these steps together across touches and
 * animations.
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

public class swkdWordTest extends swkdBaseLayout {
	
	/**
	 * Centre of the blank slot in design units, set by run_test and used as the drop target and
	 * snap position.
	 */
	private int target_x;
	private int target_y;
	
	/**
	 * True between a touch-down on a tile and the touch-up, and tells the move and end handlers a
	 * drag is in progress.
	 */
	private boolean isselect;
	/**
	 * The dragged tile's background view (tag - 10); curMoveView2 is its picture (tag). Both move
	 * together.
	 */
	private ImageView curMoveView; 
	private ImageView curMoveView2;
	/**
	 * Layout positions of the two views at touch-down, restored when a tile is sent back.
	 */
	private int lastPosX,lastPosY;
	private int lastPosX2,lastPosY2;
	private int moveCount;
	/**
	 * Finger offset from each view's top-left at touch-down, so a dragged view keeps its grab
	 * point instead of jumping to the finger.
	 */
	private int moveoffsetX,moveoffsetY;
	private int moveoffsetX2,moveoffsetY2;
	private int selectindex;
	/**
	 * Starts true each question and turns false once a wrong tile is dropped on the blank. Later
	 * right drops do not restore it.
	 */
	private boolean answerright;
	private swkStructs iniInfos;
	/**
	 * Touch gate: 0 blocks every touch handler while a tile animates back or the question ends.
	 * aniListener sets it back to 1.
	 */
	private int iscanclick;
	/**
	 * Number of answer tiles shown, from 2 to 4, and the bound for the touch and fade-in loops.
	 */
	private int answernum;
	private int t_year;
	private int t_month;
	private int t_day;
	/**
	 * Count of saved grade records, read from storage and used as the index in the Grade<n>_ keys.
	 */
	private int max_grade;
	/**
	 * One character slot of the test row: type 0 is the blank, 1 a shown word. tag is 1000 +
	 * position.
	 */
	private class myteststruct1
	{
		public int tag;
		public int type;
	}
	private myteststruct1 []mytest;
	/**
	 * One answer tile: tag is 2000 + slot, and its background view sits at tag - 10.
	 */
	private class myanswerstruct1
	{
		public int tag;
		public boolean isright;
	}
	private myanswerstruct1 []myanswer;
	private swkdAdPage adpg;
	private Button adcl;
	
	/**
	 * Each constructor only allocates the four-slot arrays. initData fills them, so it must run
	 * before any touch.
	 */
	public swkdWordTest(Context context) {
		super(context);
		moveCount=0;
		iniInfos=theApp.g_iniInfos;
		showgg=false;
		mytest=new myteststruct1[4];
		myanswer=new myanswerstruct1[4];
	}
	public swkdWordTest(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		moveCount=0;
		iniInfos=theApp.g_iniInfos;
		showgg=false;
		mytest=new myteststruct1[4];
		myanswer=new myanswerstruct1[4];
	}
	public swkdWordTest(Context context, AttributeSet attrs) {
		super(context,attrs);
		iniInfos=theApp.g_iniInfos;
		moveCount=0;
		showgg=false;
		mytest=new myteststruct1[4];
		myanswer=new myanswerstruct1[4];
	}
	
	/**
	 * While the ad page is shown, back closes it and reports the press as handled. Otherwise it
	 * returns false so the caller deals with it.
	 */
	@Override
	public boolean onBackPress() {
		if(showgg)
		{
			removeView(adpg);
			adpg.dealloc();
			showgg=false;
			return true;
		}
		return false;
	}
	
	@Override
	public void initData() {
		isselect=false;
		answerright=true;
		// The prompt picture below gets tag 4, which on_test_end removes on the result screen. The
		// home button gets id 1, which the click listener handles.
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1, 1, this, 0.5,0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1, 1, this, 0.5,0.5);
		swkdTools.addPicF(getContext(), 560, 92, R.drawable.hz_ask_2, 4, 1, 1, this, 0.5,0.5);
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5,0.5).setOnClickListener(buttonEventListener);
		swkdTools.sendMsg(avContextHandler, 1003, 2,0);
		iscanclick=1;
		Calendar c_data=Calendar.getInstance();
		t_year=c_data.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to store the calendar month.
		t_month=c_data.get(Calendar.MONTH)+1;
		t_day=c_data.get(Calendar.DAY_OF_MONTH);
		max_grade=dm_readasint("Max_Grade");
		// Only the arrays are built in the constructors, so the structs are created here on first
		// use and reused on later calls.
		for(int i=0;i<4;i++)
		{
			if(mytest[i]==null)
				mytest[i]=new myteststruct1();
			if(myanswer[i]==null)
				myanswer[i]=new myanswerstruct1();
		}
		run_test();
	}
	
	private void run_test()
	{
		// hz_testindex is 1-based, hence the -1 when reading the test list.
		String tr_str=iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).testcon;
		int str_len=tr_str.length();
		// Centres the row on x = 512 with 160 units between slots. For 3 characters, scr_left =
		// 352, giving slots at 352, 512 and 672.
		int scr_left=512-(str_len-1)*80;
		// each word picture has its frame picture at tag - 10
		for (int i = 0; i < str_len; i++) {
			String tstr=tr_str.substring(i, i+1);
			if(tstr.equals("*"))
			{
				// The blank's own position becomes the drop target. Its frame takes tag 1000 + i
				// directly, with no picture above it.
				target_x=scr_left+i*160;
				target_y=318;
				mytest[i].type=0;
				mytest[i].tag=i+1000;
				swkdTools.addPicF(getContext(),  scr_left+i*160, -132, R.drawable.hz_test_frame, 1000+i, 1, 1, this, 0.5,0.5);
			}
			else
			{
				mytest[i].type=1;
				mytest[i].tag=i+1000;
				// A shown word has a frame at 990 + i under its picture at 1000 + i, so the
				// picture's tag minus 10 finds the frame.
				swkdTools.addPicF(getContext(),  scr_left+i*160, -132, R.drawable.hz_test_frame_p, 990+i, 1, 1, this, 0.5,0.5);
				swkdTools.addPicF(getContext(),  scr_left+i*160, -132, iniInfos.getwordpic(tstr), 1000+i, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
			}
		}
		for (int i = 0; i < str_len; i++) {
			// Every slot starts at y = -132, above the screen, and slides down to y = 318 over 400
			// ms. Shown words move both their picture and frame.
			if(mytest[i].type==0){
				ImageView imaget=(ImageView)getChildByTag(mytest[i].tag);
				AbsoluteLayout.LayoutParams teslp=(AbsoluteLayout.LayoutParams)imaget.getLayoutParams();
				Animation ani=swkdTools.createTransAni(0, 0, 0,
		    			swkdTools.getTransPosY(getContext(), 318, teslp.height, 0.5)-teslp.y,
		    			0, 400);
		    	imaget.startAnimation(ani);
			}
			else{
				ImageView imaget=(ImageView)getChildByTag(mytest[i].tag);
				AbsoluteLayout.LayoutParams teslp=(AbsoluteLayout.LayoutParams)imaget.getLayoutParams();
				Animation ani=swkdTools.createTransAni(0, 0, 0,
						swkdTools.getTransPosY(getContext(), 318, teslp.height, 0.5)-teslp.y,
		    			0, 400);
		    	imaget.startAnimation(ani);
		    	imaget=(ImageView)getChildByTag(mytest[i].tag-10);
				teslp=(AbsoluteLayout.LayoutParams)imaget.getLayoutParams();
				ani=swkdTools.createTransAni(0, 0, 0,
						swkdTools.getTransPosY(getContext(), 318, teslp.height, 0.5)-teslp.y,
		    			0, 400);
		    	imaget.startAnimation(ani);
			}
		}
		int []ctmpa={-1,-1,-1,-1};
		// The wrong field is a comma-separated list of word ids. Its length sets how many tiles
		// appear: one wrong id gives two tiles, two give three, and three or more give four.
		String [] tmpa2=iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong.split(",");
		int tmpcount=tmpa2.length;
		if(tmpcount<3)
		{
			answernum=tmpcount+1;
			if(tmpcount==1)
			{
				// A random bit picks whether the right word takes the left tile (x 362) or the
				// right one (x 662). With one wrong id, the whole wrong field is parsed as that
				// id.
				int ix=arc4random()%2;
				if(ix==1)
				{
					myanswer[0].isright=true;
					myanswer[0].tag=2000;
					swkdTools.addPicF(getContext(), 362, 618, "hz_test_wordbg"+arc4random()%7, 1990, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 362, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right)).pic1, 2000, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					myanswer[1].isright=false;
					myanswer[1].tag=2001;
					swkdTools.addPicF(getContext(), 662, 618, "hz_test_wordbg"+arc4random()%7, 1991, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 662, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong)).pic1, 2001, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
				}
				else
				{
					myanswer[0].isright=false;
					myanswer[0].tag=2000;
					swkdTools.addPicF(getContext(), 362, 618, "hz_test_wordbg"+arc4random()%7, 1990, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 362, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong)).pic1, 2000, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					myanswer[1].isright=true;
					myanswer[1].tag=2001;
					swkdTools.addPicF(getContext(), 662, 618, "hz_test_wordbg"+arc4random()%7, 1991, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 662, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right)).pic1, 2001, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
				}
			}
			else
			{
				// two wrong answers: the right one goes at a random place among them
				int rid=arc4random()%3;
				// Tiles sit at x 312, 512 and 712. w advances only on wrong slots, so the two
				// wrong ids fill the slots other than rid in list order.
				for (int i1 = 0, w = 0; i1 < 3; i1++) {
					myanswer[i1].isright=(i1==rid);
					myanswer[i1].tag=2000+i1;
					String id=(i1==rid)?iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right:tmpa2[w++];
					swkdTools.addPicF(getContext(), 312+i1*200, 618, "hz_test_wordbg"+arc4random()%7, 1990+i1, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 312+i1*200, 618, iniInfos.hz_wordpic.get(Integer.parseInt(id)).pic1, 2000+i1, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
				}
			}
		}
		else
		{
		// Four tiles, at x 212, 412, 612 and 812.
		answernum=4;
		// pick three distinct wrong answers
		int i=0;
		while(i<3)
		{
			// ctmpa holds 1-based list positions in the range 1..tmpcount. A draw that equals an
			// earlier pick is redrawn until it is new, so the three picks differ.
			ctmpa[i]=arc4random()%tmpcount+1;
			while(true)
			{
				int rd=0;
				for(int i1=0;i1<i;i1++)
				{
					if(ctmpa[i]==ctmpa[i1]){
						rd=rd+1;break;
					}
				}
				if(rd==0)
				{
					break;
				}
				ctmpa[i]=arc4random()%tmpcount+1;
			}
			i++;
		}
		// Turns the three positions into word ids. For example, with wrong "5,8,9,12" and picks 2,
		// 4 and 1, the ids are 8, 12 and 5.
		ctmpa[0]=Integer.parseInt(tmpa2[ctmpa[0]-1]);
		ctmpa[1]=Integer.parseInt(tmpa2[ctmpa[1]-1]);
		ctmpa[2]=Integer.parseInt(tmpa2[ctmpa[2]-1]);
		// The right id goes into slot rid, and the wrong id it displaces moves to slot 3. For rid
		// = 1 in the example, ctmpa becomes [8, right, 5, 12]. For rid = 3, the right id simply
		// fills slot 3.
		int rid=arc4random()%4;
		switch(rid)
		{
		case 0:
			{
				ctmpa[3]=ctmpa[0];
				ctmpa[0]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
			}
			break;
		case 1:
			{
				ctmpa[3]=ctmpa[1];
				ctmpa[1]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
			}
			break;
		case 2:
			{
				ctmpa[3]=ctmpa[2];
				ctmpa[2]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
			}
			break;
		case 3:
			{
				ctmpa[3]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
			}
			break;
		}
		for (int i1 = 0; i1 < 4; i1++) {
			if(i1==rid)
				myanswer[i1].isright=true;
			else
				myanswer[i1].isright=false;
			myanswer[i1].tag=2000+i1;
			swkdTools.addPicF(getContext(), 212+i1*200, 618, "hz_test_wordbg"+arc4random()%7, 1990+i1, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
			swkdTools.addPicF(getContext(), 212+i1*200, 618, iniInfos.hz_wordpic.get(ctmpa[i1]).pic1, 2000+i1, 1, 1, this, 0.5,0.5,theApp.g_curPackage);
		}
		}
		// Fades each shown tile and its background in over 400 ms.
		for (int i1 = 0; i1 < answernum; i1++) {
			((ImageView)getChildByTag(myanswer[i1].tag)).startAnimation(swkdTools.createAlphaAni(0, 1, 0, 400));
			((ImageView)getChildByTag(myanswer[i1].tag-10)).startAnimation(swkdTools.createAlphaAni(0, 1, 0, 400));
		}
	}
	
	/**
	 * Receives messages from the ad page. what 1 adds the close button. what 0 removes the page
	 * and opens a web page.
	 */
	private Handler downHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted())
			{
				switch(msg.what)
				{
				case 1:
					addAdClose();
					break;
				case 0:
					{
						removeView(adpg);
						adpg.dealloc();
						showgg=false;
						webout();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Builds the ad page and routes its messages to downHandler.
	 */
	private void addAd()
	{
		adpg=new swkdAdPage(getContext());
		adpg.setContextHandler(downHandler);
		adpg.initData();
		adpg.parent=this;
		addView(adpg);
	}
	
	private void addAdClose()
	{
		// Returns early once the close button has been created, so a repeated message adds no
		// second button.
		if(adcl!=null) return;
		adcl=swkdTools.createButton(getContext(), 775, 165, R.drawable.gg_cloase_1, R.drawable.gg_cloase_2, 999, this, 0.5, 0.5);
		adcl.setOnClickListener(buttonEventListener);
	}
	
	/**
	 * True while the ad page covers the screen. The click listener and back handling check it
	 * first.
	 */
	public boolean showgg;
	public View.OnClickListener buttonEventListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// While the ad is shown, only the close button (id 999) does anything, and every other
			// click is ignored.
			if(showgg)
			{
				if(id==999)
				{
					removeView(adpg);
					adcl.setVisibility(INVISIBLE);
					removeView(adcl);
					adpg.dealloc();
					showgg=false;
				}
				return;
			}
			if(id==1)
			{
				swkdTools.sendMsg(avContextHandler, 1001, 0,0);
				swkdTools.sendMsg(avContextHandler, 1, 1,theApp.g_curPackage);
				return;
			}
			// Rebuilds this lesson's sound and word test data before message 1 with arg 2 is sent.
			if(id==3100)
			{
				swkdTools.sendMsg(avContextHandler, 1001, 0,0);
				theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
				theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
				swkdTools.sendMsg(avContextHandler, 1, 2,iniInfos.lessonindex);
				return;
			}
			if(id==3101)
			{
				swkdTools.sendMsg(avContextHandler, 1001, 0,0);
				swkdTools.sendMsg(avContextHandler, 1004, 24, 0);
				swkdTools.sendMsg(avContextHandler, 1, 9,iniInfos.lessonindex);
				return;
			}
			if(id==3103)
			{
				swkdTools.sendMsg(avContextHandler, 1001, 0,0);
				swkdTools.sendMsg(avContextHandler, 1, 10,iniInfos.lessonindex);
				return;
			}
			// Sets room index 1 and loads game items for the current package before message 1 with
			// arg 11.
			if(id==3102)
			{
				theApp.g_iniInfos.roomindex=1;
				theApp.g_iniInfos.hz_home_page_btn_value=theApp.g_curPackage;
				theApp.g_iniInfos.loadgameitem(getContext(),theApp.g_curPackage);
				swkdTools.sendMsg(avContextHandler, 1001, 0,0);
				swkdTools.sendMsg(avContextHandler, 1, 11,0);
				return;
			}
		}
	};
	@Override
	public void dealloc() {
		
		super.dealloc();
	}
	
	/**
	 * Always returns true so this view gets the MOVE and UP events that follow a DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            ccTouchesBegan(curX, curY);
            break;
        case MotionEvent.ACTION_MOVE:
        	ccTouchesMoved(curX, curY);
            break;
        case MotionEvent.ACTION_UP:
            ccTouchesEnded(curX, curY);
            break;
        }
		return true;
	}
	private void ccTouchesBegan(int x,int y)
	{
		if (iscanclick < 1) return;
		// Hit-tests each shown tile's background rectangle in layout coordinates and takes the
		// first one that contains the touch. A touch outside all tiles leaves isselect false.
		for (int i = 0; i < answernum; i++) {
			ImageView curMoveView= (ImageView)getChildByTag(myanswer[i].tag-10);
			ImageView curMoveView2= (ImageView)getChildByTag(myanswer[i].tag);
			AbsoluteLayout.LayoutParams la= (AbsoluteLayout.LayoutParams)curMoveView.getLayoutParams();
			AbsoluteLayout.LayoutParams la2= (AbsoluteLayout.LayoutParams)curMoveView2.getLayoutParams();
			Rect rect = new Rect();
			rect.left=la.x;
			rect.top=la.y;
			rect.right=la.x+la.width;
			rect.bottom=la.y+la.height;
			if(rect.contains(x, y))
			{
				moveCount=0;
				isselect=true;
				selectindex=i;
				lastPosX=la.x;
				lastPosY=la.y;
				lastPosX2=la2.x;
				lastPosY2=la2.y;
				moveoffsetX=x-la.x;
				moveoffsetY=y-la.y;
				moveoffsetX2=x-la2.x;
				moveoffsetY2=y-la2.y;
				this.curMoveView=curMoveView;
				this.curMoveView2=curMoveView2;
				break;
			}
		}	
	}
	private void ccTouchesMoved(int x,int y)
	{
		if (iscanclick < 1) return;
		// Each move rebuilds both views' layout params from the finger position minus the saved
		// offsets, so the tile follows the finger.
		if(isselect&&curMoveView!=null)
		{
			AbsoluteLayout.LayoutParams pm=(AbsoluteLayout.LayoutParams)curMoveView.getLayoutParams();
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
            		pm.width,
            		pm.height,
					x-moveoffsetX,
					y-moveoffsetY);
			curMoveView.setLayoutParams(lp);
			AbsoluteLayout.LayoutParams pm2=(AbsoluteLayout.LayoutParams)curMoveView2.getLayoutParams();
			AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
            		pm2.width,
            		pm2.height,
					x-moveoffsetX2,
					y-moveoffsetY2);
			curMoveView2.setLayoutParams(lp2);
			moveCount++;
			// Forces a redraw on every fifth move event.
			if(moveCount>4)
			{
				moveCount=0;
				this.invalidate();
			}
		}
	}
	private void ccTouchesEnded(int x,int y)
	{
		if (iscanclick < 1) return;
		if(isselect)
		{
			if(myanswer[selectindex].isright)
			{
				Rect rect = new Rect();
				// The target is a 100 by 100 design-unit square around the blank, scaled into
				// touch pixels. For example, with target_x 512 and scale 1.5, it runs from x 693
				// to 843.
				rect.left=( (int)((target_x-50)*theApp.g_nScaleX) );
				rect.top=( (int)((target_y-50)*theApp.g_nScaleY) );
				rect.right=( (int)((target_x+50)*theApp.g_nScaleX) );
				rect.bottom=( (int)((target_y+50)*theApp.g_nScaleY) );
				if(rect.contains(x, y))
				{
					setViewPos(curMoveView, target_x, target_y, getContext());
					setViewPos(curMoveView2, target_x, target_y, getContext());
					// Sends message 1004 with a random arg from 0 to 9.
					swkdTools.sendMsg(avContextHandler, 1004, arc4random()%10,0);
					// Blocks further touches for the rest of this question.
					iscanclick=0;
					// Fades out all tiles, test slots and their frames over 1 s. The null checks
					// skip tags that have no view when there are fewer than four tiles or
					// characters.
					for (int ix = 0; ix < 4; ix++) {
						View d_v=getChildByTag(myanswer[ix].tag);
						if(d_v!=null)
							d_v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
						d_v=getChildByTag(myanswer[ix].tag-10);
						if(d_v!=null)
							d_v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
						d_v=getChildByTag(mytest[ix].tag);
						if(d_v!=null)
							d_v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
						d_v=getChildByTag(mytest[ix].tag-10);
						if(d_v!=null)
							d_v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
					}
					Handler tp_hander0 = new Handler();
					Runnable r0 = new Runnable() { 
						public void run() {
							// m_bIsDie skips the callback if it fires after the screen has died.
							if(m_bIsDie) return;
							on_test_end();
						} 
					};
					// 1.5 s lets the 1 s fade finish before the results change.
					tp_hander0.postDelayed(r0, 1500);
				}
				else {
					// A right tile dropped off the target slides back with no penalty, and touches
					// stay blocked until aniListener re-enables them.
					iscanclick=0;
					AbsoluteLayout.LayoutParams pm=(AbsoluteLayout.LayoutParams)curMoveView.getLayoutParams();
					Animation ani=swkdTools.createTransAni(0, 0, 
							lastPosX-pm.x, 
							lastPosY-pm.y, 
							0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView.startAnimation(ani);
					AbsoluteLayout.LayoutParams pm2=(AbsoluteLayout.LayoutParams)curMoveView2.getLayoutParams();
					ani=swkdTools.createTransAni(0, 0, 
							lastPosX2-pm2.x, 
							lastPosY2-pm2.y, 
							0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView2.startAnimation(ani);
				}
			}
			else 
			{
				Rect rect = new Rect();
				rect.left=( (int)((target_x-50)*theApp.g_nScaleX) );
				rect.top=( (int)((target_y-50)*theApp.g_nScaleY) );
				rect.right=( (int)((target_x+50)*theApp.g_nScaleX) );
				rect.bottom=( (int)((target_y+50)*theApp.g_nScaleY) );
				// Only a wrong tile dropped onto the blank counts as a mistake. Dropped elsewhere,
				// it just slides back.
				if(rect.contains(x, y))
				{
					answerright=false;
					swkdTools.sendMsg(avContextHandler, 1004, 10,0);
				}
				iscanclick=0;
				AbsoluteLayout.LayoutParams pm=(AbsoluteLayout.LayoutParams)curMoveView.getLayoutParams();
				Animation ani=swkdTools.createTransAni(0, 0, 
						lastPosX-pm.x, 
						lastPosY-pm.y, 
						0, 400);
				ani.setAnimationListener(aniListener);
				curMoveView.startAnimation(ani);
				AbsoluteLayout.LayoutParams pm2=(AbsoluteLayout.LayoutParams)curMoveView2.getLayoutParams();
				ani=swkdTools.createTransAni(0, 0, 
						lastPosX2-pm2.x, 
						lastPosY2-pm2.y, 
						0, 400);
				ani.setAnimationListener(aniListener);
				curMoveView2.startAnimation(ani);
			}
			// Clears the selection, so a new drag needs a new touch-down.
			isselect=false;
			selectindex=-1;
		}
	}
	private void on_test_end()
	{
    	// answerright covers the whole question, so a mistake earlier in the same question still
    	// stops the grade from going up.
    	if(answerright)
    	{
    		iniInfos.hz_testgrade++;
    		iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright=true;
    	}
    	else
    	{
    		iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright=false;
    	}
        // Tests 1 to 4 move to the next one and send message 1 with arg 3 or 4, depending on the
        // next test's type. Only the fifth test reaches the result screen.
        if(iniInfos.hz_testindex<5)
		{
        	iniInfos.hz_testindex++;
        	if(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).type==1)
        	{
        		swkdTools.sendMsg(avContextHandler, 1, 3,theApp.g_curLesson);
        	}
        	else
        	{
        		swkdTools.sendMsg(avContextHandler, 1, 4,theApp.g_curLesson);
        	}
		}
		else 
		{
			// Adds a new numbered grade record dated today. G stores the grade times 10, so 4
			// right gives 40.
			max_grade++;
			dm_write("Max_Grade", ""+max_grade);
			dm_write("Grade"+max_grade+"_Y", ""+t_year);
			dm_write("Grade"+max_grade+"_M", ""+t_month);
			dm_write("Grade"+max_grade+"_D", ""+t_day);
			dm_write("Grade"+max_grade+"_G", ""+iniInfos.hz_testgrade*10);
			// Tag 4 is the prompt picture added in initData.
			if(getChildByTag(4)!=null)
				removeView(getChildByTag(4));
			swkdTools.addPicF(getContext(), 230, 528, R.drawable.hz_test_lala, 3000, 1, 1, this, 0.5,0.5);
			swkdTools.addPicF(getContext(), 480, 178, R.drawable.hz_test_gx, 3001, 1, 1, this, 0.5,0.5);
			swkdTools.addPicF(getContext(), 840, 218, R.drawable.hz_test_logo, 3002, 1, 1, this, 0.5,0.5);
			swkdTools.addPicF(getContext(), 540, 328, R.drawable.hz_test_award, 3003, 1, 1, this, 0.5,0.5);
			swkdTools.createButton(getContext(),  450, 593, R.drawable.hz_test_again, R.drawable.hz_test_again1, 3100, this, 0.5,0.5).setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(),  620, 658, R.drawable.hz_test_review, R.drawable.hz_test_review1, 3101, this, 0.5,0.5).setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(),  900, 658, R.drawable.hz_test_game, R.drawable.hz_test_game1, 3102, this, 0.5,0.5).setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(),  770, 593, R.drawable.hz_test_grade, R.drawable.hz_test_grade1, 3103, this, 0.5,0.5).setOnClickListener(buttonEventListener);
			// Adds this round's grade to the saved star total.
			iniInfos.starnum+=iniInfos.hz_testgrade;
			dm_write("Game_Star", ""+iniInfos.starnum);
			// Draws one star per two right answers, rounded down, so a grade of 5 shows 2 stars.
			for (int i = 0; i < (iniInfos.hz_testgrade/2); i++) {
				swkdTools.addPicF(getContext(),  460+i*100, 470, R.drawable.hz_test_star, 3003+i, 1, 1, this, 0.5,0.5);
			}
		}
	}
	
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			// A translate animation does not move the layout. So once a return animation ends, the
			// view's animation is cleared and its layout is set to the saved start position.
			if(curMoveView!=null&&animation.equals(curMoveView.getAnimation()))
			{
				AbsoluteLayout.LayoutParams pm = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						pm.width,
						pm.height,
						lastPosX, 
						lastPosY);
				curMoveView.clearAnimation();
				curMoveView.setLayoutParams(lp);
			}
			else if(curMoveView2!=null&&animation.equals(curMoveView2.getAnimation()))
			{
				AbsoluteLayout.LayoutParams pm = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						pm.width,
						pm.height,
						lastPosX2,
						lastPosY2);
				curMoveView2.clearAnimation();
				curMoveView2.setLayoutParams(lp);
				// Touches come back only when the picture view's return animation ends, not the
				// background's.
				iscanclick=1;
			}
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Opens a fixed web address with an ACTION_VIEW intent, leaving the choice of app to the
	 * system.
	 */
	private void webout()
	{
        Uri uri = Uri.parse("http://promo.example/recommend/android/andmi.htm");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
	}
}
