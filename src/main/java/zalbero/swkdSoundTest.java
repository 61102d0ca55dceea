/*
 * A sound-matching quiz screen. It shows the target word's image in a frame, lays out four choice
 * tiles, plays the word's sound after a delay, and lets the player drag a tile into a drop area
 * around the frame. On the first question, an intro comes first: the dog slides up and jumps, and
 * two word images fade in. A tap fades the intro out, and the shared animation listener then
 * builds the quiz. Touch handlers share selection fields, and the flags iscanControl, isfirst,
 * isclicks, isdogmove and iscanclick decide which stage accepts input. A correct drop records the
 * result in the shared ini data and signals the next screen, and dealloc frees the sound player.
 */
package zalbero;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd2mi.R;

import java.io.IOException;

/**
 * Children are found by tag through the inherited getChildByTag: 2 is the dog, 3 and 4 are the
 * intro words, 10 is the ask picture, 11 is the frame, 12 is the target word, 13 to 16 are the
 * choice pictures and 23 to 26 are their backgrounds.
 */
public class swkdSoundTest extends swkdBaseLayout {
	/**
	 * Set by the first accepted intro tap, so later taps in that stage cannot start dog_out a
	 * second time.
	 */
	private boolean isclicks = false;
	/**
	 * True while the dog slides up; onAnimationEnd uses it to tell the end of the slide from the
	 * end of the fade-out.
	 */
	private boolean isdogmove = false;
	/**
	 * All touches are ignored until this is true; on the intro path it turns true 2500 ms after
	 * initData.
	 */
	private boolean iscanControl = false;
	/**
	 * answerright is cleared when a wrong tile is dropped in the target, so a later correct drop
	 * on the same question still records a miss.
	 */
	private boolean isfirst, iscanclick, isselect, answerright;
	/**
	 * selectindex and answerindex run from 0 to 3. The offsets are the distance from the finger to
	 * each dragged view's corner, and lastPos values hold the corners that views spring back to.
	 */
	private int selectindex, answerindex, moveoffsetX, moveoffsetY, lastPosX, lastPosY, moveoffsetX2, moveoffsetY2, lastPosX2, lastPosY2;
	/**
	 * curMoveView is the held background tile (tag 23 and up) and curMoveView2 its picture (tag 13
	 * and up); they always move together.
	 */
	private ImageView curMoveView,curMoveView2;
	private int moveCount = 0;
	/**
	 * Created in run_test for the current question and released in dealloc.
	 */
	private MediaPlayer wordPlayer;
	
	public swkdSoundTest(Context context) {
		super(context);
		
	}
	/**
	 * Built in initData on the intro path and started when the dog's slide finishes.
	 */
	private AnimationDrawable dogjmp;
	/**
	 * hz_sound_testindex in this shared data is 1-based, so each lookup uses index minus one.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	
	/**
	 * Draws the backgrounds and home button, then either starts the intro (question 1) or builds
	 * the quiz at once with input enabled.
	 */
	public void initData() {
		isselect = false;
		answerright = true;
		swkdTools.addPicF(getContext(), 512, 384,
				 R.drawable.hz_main_gbg, -1 , 1, 1, this,0.5,0.5);
		swkdTools.addPicF(getContext(), 512, 384,
				 R.drawable.hz_main_bg, -1 , 1, 1, this,0.5,0.5);
		swkdTools.createButton(getContext(), 110, 105,
				 R.drawable.hz_home_1, R.drawable.hz_home1_1, 1,this,0.5,0.5).setOnClickListener(buttonEventListener);
		if (theApp.g_iniInfos.hz_sound_testindex == 1) {
			ImageView dog = swkdTools.addPicF(getContext(), 200, 868,
					R.drawable.hz_t_dog1, 2, 1, 1, this,0.5,0.5);
			ImageView word = swkdTools.addPicF(getContext(), 560, 384,
					R.drawable.hz_t_word, 3, 1, 1, this,0.5,0.5);
			word.setVisibility(View.INVISIBLE);
			

			ImageView word2 = swkdTools.addPicF(getContext(), 560, 568,
					R.drawable.hz_ask_0, 4, 1, 1, this,0.5,0.5);
			word2.setVisibility(View.INVISIBLE);

			dogjmp = swkdTools.addAnimate(getContext(), "hz_t_dog", 13, 100,
					true);
			AbsoluteLayout.LayoutParams dogLayoutParams = (AbsoluteLayout.LayoutParams) dog.getLayoutParams();
			// The translation's end is the difference between the dog's current y and the y that
			// centres it on design row 384, so the dog rises from row 868 to 384 over 500 ms.
			TranslateAnimation dogMovetoDoor = (TranslateAnimation) swkdTools
					.createTransAni(
							0,
							0,
							0,
							swkdTools.getTransPosY(getContext(), 384,
									dogLayoutParams.height, 0.5)
									- dogLayoutParams.y, 0, 500);
			// When this slide ends with isdogmove still true, the listener pins the dog at its new
			// y and starts the jump frames.
			dogMovetoDoor.setAnimationListener(aniListener);
			dog.startAnimation(dogMovetoDoor);
			isfirst = true;
			iscanclick = false;
			isdogmove = true;
			// Taps during the first 2500 ms are dropped by ccTouchesBegan because iscanControl is
			// still false.
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					iscanControl = true;
				}
			};
			swkdTools.sendMsg(avContextHandler, 1002, 0, 0);
			handler.postDelayed(run, 2500);
		} else {
			iscanControl = true;
			run_test();
			iscanclick = true;
			isfirst = false;
		}
	}

	/**
	 * Waits 1500 ms, then fades in tags 3 and 4; the m_bIsDie check skips the work if the layout
	 * has been torn down in the meantime.
	 */
	private void showWord() {
		Handler handler = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if(m_bIsDie)
					return;
				View word = getChildByTag(3);
				View word2 = getChildByTag(4);
				word.setVisibility(View.VISIBLE);
				word2.setVisibility(View.VISIBLE);
				word.setAnimation(swkdTools.createAlphaAni(0, 1, 0, 500));
				word2.setAnimation(swkdTools.createAlphaAni(0, 1, 0, 500));
			}
		};
		handler.postDelayed(run, 1500);

	}

	private void run_test() {
		swkdTools.sendMsg(avContextHandler, 1003, 1, 0);
		swkdTools.addPicF(getContext(), 512, 92,
				R.drawable.hz_ask_1, 10, 1,
				1, this,0.5,0.5);
		// The frame and word start at y -132, above the visible area, and slide down later in this
		// method.
		swkdTools.addPicF(getContext(), 512, -132,
				 R.drawable.hz_test_frame, 11, 1, 1,
				this,0.5,0.5);
		// The word image comes from the hz_word entry whose index is the question's resutlid,
		// loaded for the current package.
		swkdTools.addPicF(
				getContext(),
				512,
				-132,
				iniInfos.hz_word.get(
						iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).resutlid).pyname,
				12, 1, 1, this,0.5,0.5,theApp.g_curPackage);
		// select
		for (int i = 0; i < 4; i++) {
			// Slot i sits at x 212 + 200·i (212, 412, 612, 812); its background is one of seven
			// variants picked by the random value modulo 7.
			swkdTools.addPicF(getContext(), 212 + i * 200, 618,
					"hz_test_wordbg" + arc4random() % 7, i + 23, 1, 1, this,0.5,0.5,theApp.g_curPackage);
			// Slot i shows the word from select_1 to select_4 in order, so answerindex below must
			// use the same slot mapping.
			String picname = "";
			switch (i) {
			case 0:
				picname = iniInfos.getwordpic(iniInfos.hz_word.get(
						iniInfos.hz_sound_t_con.get(
								iniInfos.hz_sound_testindex - 1).select_1).word);
				break;
			case 1:
				picname = iniInfos.getwordpic(iniInfos.hz_word.get(
						iniInfos.hz_sound_t_con.get(
								iniInfos.hz_sound_testindex - 1).select_2).word);
				break;
			case 2:
				picname = iniInfos.getwordpic(iniInfos.hz_word.get(
						iniInfos.hz_sound_t_con.get(
								iniInfos.hz_sound_testindex - 1).select_3).word);
				break;
			case 3:
				picname = iniInfos.getwordpic(iniInfos.hz_word.get(
						iniInfos.hz_sound_t_con.get(
								iniInfos.hz_sound_testindex - 1).select_4).word);
				break;
			default:
				break;
			}
			swkdTools.addPicF(getContext(), 212 + i * 200, 618,
					picname, i + 13, 1, 1,
					this,0.5,0.5,theApp.g_curPackage);
		}
		// index of the choice that matches the correct answer
		if (iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).select_1 == iniInfos.hz_sound_t_con
				.get(iniInfos.hz_sound_testindex - 1).resutlid)
			answerindex = 0;
		// Checks run in slot order, so if several choices equal resutlid the last one wins.
		if (iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).select_2 == iniInfos.hz_sound_t_con
				.get(iniInfos.hz_sound_testindex - 1).resutlid)
			answerindex = 1;
		if (iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).select_3 == iniInfos.hz_sound_t_con
				.get(iniInfos.hz_sound_testindex - 1).resutlid)
			answerindex = 2;
		if (iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).select_4 == iniInfos.hz_sound_t_con
				.get(iniInfos.hz_sound_testindex - 1).resutlid)
			answerindex = 3;


		// The frame slides from -132 to be centred on design row 348 in 400 ms; the word slides to
		// row 168.
		ImageView blank = (ImageView)getChildByTag(11);
		AbsoluteLayout.LayoutParams blankLayoutParams = (AbsoluteLayout.LayoutParams) blank.getLayoutParams();
		blank.startAnimation(swkdTools.createTransAni(
				0,
				0,
				0,
				swkdTools.getTransPosY(getContext(), 348,
						blankLayoutParams.height, 0.5) - blankLayoutParams.y, 0, 400));

		ImageView word = (ImageView)getChildByTag(12);
		AbsoluteLayout.LayoutParams wLayoutParams = (AbsoluteLayout.LayoutParams) word.getLayoutParams();
		word.startAnimation(swkdTools.createTransAni(
				0,
				0,
				0,
				swkdTools.getTransPosY(getContext(), 168,
						wLayoutParams.height, 0.5) - wLayoutParams.y, 0,
				400));

		// fade in the choices and their backgrounds
		for (int i = 0; i < 4; i++) {
			
			// Adds 0 to 6 ms to each picture's fade, giving durations of 400 to 406 ms, while
			// backgrounds always take 400.
			int randint = arc4random() % 7;
			ImageView tag13 = (ImageView)getChildByTag(i + 13);
			tag13.startAnimation(swkdTools.createAlphaAni(0, 1, 0, randint + 400));
			ImageView tag23 = (ImageView)getChildByTag(i + 23);
			tag23.startAnimation(swkdTools.createAlphaAni(0, 1, 0, 400));

		}
		// Package 1 plays a sound bundled as a raw resource looked up by soundname; other packages
		// read an mp3 from the download folder.
		if (theApp.g_curPackage == 1) {
			int soundwordid = getContext()
					.getResources()
					.getIdentifier(
							iniInfos.hz_word.get(
									iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).resutlid).soundname,
							"raw", getContext().getPackageName());

			wordPlayer = MediaPlayer.create(getContext(), soundwordid);
		} else {
			wordPlayer = new MediaPlayer();

			// For example, package 2 with soundname "a1" gives the save dir followed by
			// "hz_2_w/a1.mp3".
			String str_ppath = CzDownLoadManager.getSaveDir()
					+ "hz_" + theApp.g_curPackage + "_w/"
					+ iniInfos.hz_word.get(
							iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).resutlid).soundname + ".mp3";

			try {
				wordPlayer.setDataSource(str_ppath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A failed prepare releases and nulls the player, so the delayed start and dealloc
			// both skip it.
			if (wordPlayer != null) {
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
		
		// The sound starts 3000 ms after setup, once the slide and fade animations have finished.
		Handler handler = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (wordPlayer != null)
					wordPlayer.start();

			}
		};
		handler.postDelayed(run, 3000);
	}
	/**
	 * Returning true on every event keeps this view receiving the move and up events of a drag it
	 * started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			ccTouchesMoved(x, y);
			break;
		case MotionEvent.ACTION_UP:
			ccTouchesEnded(x, y);
			break;
		}
		return true;
	}
	/**
	 * In the intro, this turns the first tap into the fade-out. In the quiz, it hit-tests the four
	 * background tiles and records the grabbed one.
	 */
	private void ccTouchesBegan(int x, int y) {
		if(!iscanControl)
			return;
		// Taps while the dog is still sliding are swallowed without setting isclicks, so a later
		// tap can still start the fade-out.
		if (isfirst&&!isclicks) {
			if (!isdogmove) {
				isclicks = true;
				dog_out();
			}
			return;
		}
		if (!iscanclick)
			return;

		for (int i = 0; i < 4; i++) {
			ImageView view23 = (ImageView)getChildByTag(i + 23);
			ImageView view13 = (ImageView)getChildByTag(i + 13);
			AbsoluteLayout.LayoutParams childRect23 = (AbsoluteLayout.LayoutParams) view23.getLayoutParams();
			AbsoluteLayout.LayoutParams chileRect13 = (AbsoluteLayout.LayoutParams) view13.getLayoutParams();
			 // Hit testing uses only the background tile's bounds, in the layout's own
			 // coordinates.
			 Rect mrect = new Rect();
			 mrect.left = childRect23.x;
			 mrect.top = childRect23.y;
			 mrect.right = childRect23.x + childRect23.width;
			 mrect.bottom = childRect23.y + childRect23.height;
			if (mrect.contains(x, y)) {
				moveCount = 0;
				isselect = true;
				selectindex = i;
				lastPosX = childRect23.x;
				lastPosY = childRect23.y;
				lastPosX2 = chileRect13.x;
				lastPosY2 = chileRect13.y;
				// For example, a tile at x 400 touched at x 430 gets offset 30, so a finger at 500
				// places the tile at 470 and keeps the grab point under it.
				moveoffsetX = x - childRect23.x;
				moveoffsetY = y - childRect23.y;
				moveoffsetX2 = x - chileRect13.x;
				moveoffsetY2 = y - chileRect13.y;
				curMoveView = view23;
				curMoveView2 = view13;
				break;
			}
		}
	}

	private void ccTouchesMoved(int x, int y) {
		if(!iscanclick)
			return;
		if (isselect && curMoveView != null) {
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) curMoveView
					.getLayoutParams();
			// Each move swaps in fresh layout params rather than editing the old ones, keeping
			// each view's size.
			AbsoluteLayout.LayoutParams absParam = new AbsoluteLayout.LayoutParams(
					layoutParams.width, layoutParams.height, x - moveoffsetX, y
							- moveoffsetY);
			curMoveView.setLayoutParams(absParam);

			AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) curMoveView2
					.getLayoutParams();
			AbsoluteLayout.LayoutParams absParam2 = new AbsoluteLayout.LayoutParams(
					layoutParams2.width, layoutParams2.height, x
							- moveoffsetX2, y - moveoffsetY2);
			curMoveView2.setLayoutParams(absParam2);
			moveCount++;
			// Redraws on every fifth move event to limit invalidation.
			if (moveCount > 4) {
				moveCount = 0;
				invalidate();

			}
		}
	}

	private void ccTouchesEnded(int x, int y) {
		if(!iscanclick)
			return;
		invalidate();
		if (isselect) {
			if (selectindex == answerindex) {
				// drop target area around the blank
				Rect acceptrect = new Rect();
				// The drop area is the design rectangle 440..584 by 273..423, scaled to the
				// screen; at scale 1.5 its x range becomes 660..876.
				acceptrect.left = (int) (440.0 * theApp.g_nScaleX);
				acceptrect.top = (int) (273.0 * theApp.g_nScaleY);
				acceptrect.right = (int) (584.0 * theApp.g_nScaleX);
				acceptrect.bottom = (int) (423.0 * theApp.g_nScaleY);
				if (acceptrect.contains(x, y)) {
					// A correct drop snaps both views so they are centred on the frame at 512,
					// 348.
					setViewPos(curMoveView, 512, 348, this.getContext());
					setViewPos(curMoveView2, 512, 348, this.getContext());
					// A correct drop sends a random value from 0 to 9; a wrong drop in the target
					// sends 10.
					swkdTools.sendMsg(avContextHandler, 1004, arc4random() % 10,
							0);
					iscanclick = false;
					getChildByTag(11).startAnimation(swkdTools.createAlphaAni(1,
							0, 0, 1000));
					getChildByTag(12).startAnimation(swkdTools.createAlphaAni(1,
							0, 0, 1000));
					for (int i = 0; i < 4; i++) {
						getChildByTag(i + 13).startAnimation(
								swkdTools.createAlphaAni(1, 0, 0, 1000));
						getChildByTag(i + 23).startAnimation(
								swkdTools.createAlphaAni(1, 0, 0, 1000));
					}
					// After the 1500 ms fade-out, the result is recorded unless the layout is
					// dying.
					Handler handler = new Handler();
					Runnable run = new Runnable() {
						@Override
						public void run() {
							if(m_bIsDie)
								return;
							on_test_end();
						}
					};
					handler.postDelayed(run, 1500);
				} else {
					// A correct tile released outside the target springs back; dragging stays off
					// until its picture's return animation ends.
					iscanclick = false;
					AbsoluteLayout.LayoutParams childRect23 = (AbsoluteLayout.LayoutParams) curMoveView
							.getLayoutParams();
					 // Both views translate back by the gap from where they are to their start
					 // corner; the listener then moves them there for real.
					 Animation abs23 = swkdTools.createTransAni(0, 0,lastPosX - childRect23.x, lastPosY - childRect23.y, 0, 400);
					 abs23.setAnimationListener(aniListener);
					 curMoveView.startAnimation(abs23);
					AbsoluteLayout.LayoutParams childRect13 = (AbsoluteLayout.LayoutParams) curMoveView2
							.getLayoutParams();
					 Animation abs13 =swkdTools.createTransAni(0, 0,lastPosX2 - childRect13.x, lastPosY2 - childRect13.y, 0, 400);
					 abs13.setAnimationListener(aniListener);
					curMoveView2.startAnimation(abs13);

				}

			} else {
				// A wrong tile dropped inside the target marks the question as missed; whether or
				// not it was inside, it springs back.
				Rect acceptrect = new Rect();
				acceptrect.left = (int) (440.0 * theApp.g_nScaleX);
				acceptrect.top = (int) (273.0 * theApp.g_nScaleY);
				acceptrect.right = (int) (584.0 * theApp.g_nScaleX);
				acceptrect.bottom = (int) (423.0 * theApp.g_nScaleY);
				if (acceptrect.contains(x, y)) {
					answerright = false;
					swkdTools.sendMsg(avContextHandler, 1004, 10, 0);
				}
				iscanclick = false;
				AbsoluteLayout.LayoutParams childRect23 = (AbsoluteLayout.LayoutParams) curMoveView
						.getLayoutParams();
				 Animation abs = swkdTools.createTransAni(0, 0,lastPosX - childRect23.x, lastPosY - childRect23.y, 0, 400);
				 abs.setAnimationListener(aniListener);
				 curMoveView.startAnimation(abs);
				AbsoluteLayout.LayoutParams childRect13 = (AbsoluteLayout.LayoutParams) curMoveView2
						.getLayoutParams();
				 Animation abs2 =swkdTools.createTransAni(0, 0,lastPosX2 - childRect13.x, lastPosY2 - childRect13.y, 0, 400);
				 abs2.setAnimationListener(aniListener);
				 curMoveView2.startAnimation(abs2);
			}
			// Clears the selection so a new ACTION_DOWN is needed before dragging again.
			isselect = false;
			selectindex = -1;
		}
	}

	/**
	 * Questions 1 to 4 advance the index and send (1, 2, lesson). Question 5 sends 3 or 4, chosen
	 * by the current hz_test_con entry's type.
	 */
	private void on_test_end() {
		if (answerright) {
			// hz_testgrade counts only questions with no wrong drop into the target.
			iniInfos.hz_testgrade++;
			iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).isright = true;
		} else {
			iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex - 1).isright = false;
		}
		if (iniInfos.hz_sound_testindex < 5) {
			iniInfos.hz_sound_testindex++;

			swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curLesson);

		} else if (iniInfos.hz_sound_testindex == 5) {
			if (iniInfos.hz_test_con.get(iniInfos.hz_testindex - 1).type == 1) {
				swkdTools.sendMsg(avContextHandler, 1, 3, theApp.g_curLesson);

			} else {
				swkdTools.sendMsg(avContextHandler, 1, 4, theApp.g_curLesson);

			}
		}

	}

	/**
	 * One listener serves the dog's slide and fade-out and both spring-back animations; it
	 * identifies each by comparing against the view's current animation.
	 */
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ImageView view2 = (ImageView)getChildByTag(2);
			if (view2 != null
					&& animation.equals(view2.getAnimation())) {
				if (isdogmove) {
					isdogmove = false;
					AbsoluteLayout.LayoutParams dogLayoutParams = (AbsoluteLayout.LayoutParams) view2
							.getLayoutParams();
					AbsoluteLayout.LayoutParams absParam = new AbsoluteLayout.LayoutParams(
									dogLayoutParams.width,
									dogLayoutParams.height,
									dogLayoutParams.x,
									swkdTools.getTransPosY(getContext(), 384,
											dogLayoutParams.height, 0.5));
					// Clears the animation before moving the view, so the finished translation is
					// not drawn on top of the new position.
					view2.clearAnimation();
					view2.setLayoutParams(absParam);
					view2.setImageDrawable(dogjmp);
					dogjmp.start();
					showWord();
				} else {
					// The intro fade-out has ended: hide its views, enable dragging and build the
					// quiz.
					getChildByTag(2).setVisibility(View.INVISIBLE);
					getChildByTag(3).setVisibility(View.INVISIBLE);
					getChildByTag(4).setVisibility(View.INVISIBLE);
					iscanclick = true;
					run_test();
				}
			} else if (curMoveView != null
					&& animation.equals(curMoveView.getAnimation())) {
				// The background tile settles at its start corner but does not re-enable dragging;
				// that waits for the picture.
				AbsoluteLayout.LayoutParams childRect23 = (AbsoluteLayout.LayoutParams) curMoveView
						.getLayoutParams();
				AbsoluteLayout.LayoutParams absParam = new AbsoluteLayout.LayoutParams(
						childRect23.width, childRect23.height, lastPosX, lastPosY);
				curMoveView.clearAnimation();
				curMoveView.setLayoutParams(absParam);
			} else if (curMoveView2 != null
					&& animation.equals(curMoveView2.getAnimation())) {
				// Both returns last 400 ms; dragging is re-enabled only when the picture's return
				// ends.
				AbsoluteLayout.LayoutParams childRect23 = (AbsoluteLayout.LayoutParams) curMoveView2
						.getLayoutParams();
				AbsoluteLayout.LayoutParams absParam = new AbsoluteLayout.LayoutParams(
						childRect23.width, childRect23.height, lastPosX2, lastPosY2);
				curMoveView2.clearAnimation();
				curMoveView2.setLayoutParams(absParam);
				iscanclick = true;
			}
		}
	};

	/**
	 * Sends 1001 and then (1, 1, package) to leave the screen.
	 */
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case 1:					
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
				break;
			}
		}
	};

	/**
	 * Only the dog's fade carries the listener, so a single end callback starts the quiz while the
	 * words fade alongside it.
	 */
	private void dog_out() {
		Animation abs2 = swkdTools.createAlphaAni(1, 0, 0, 500);
		abs2.setAnimationListener(aniListener);
		getChildByTag(2).startAnimation(abs2);
		getChildByTag(3).startAnimation(swkdTools.createAlphaAni(1, 0, 0, 500));
		getChildByTag(4).startAnimation(swkdTools.createAlphaAni(1, 0, 0, 500));
		
		
	}
	
	/**
	 * Stops and releases the sound player if one is still held, then nulls it.
	 */
	public void dealloc()
	{
		super.dealloc();
		
		if(wordPlayer!=null)
		{
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer=null;
		}
	}
}
