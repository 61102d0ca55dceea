/*
 * Builds a scrollable list of saved score records: each row shows a running number, a date and a
 * score, all drawn from per-digit images. Records are read by key ("Max_Grade" for the count, then
 * "Grade<n>_Y/_M/_D/_G"), and row 1 holds the newest record. initData must run first: it fills the
 * scrolling layer and the fixed top layer, and it sets linenum, which the touch handlers use to
 * decide whether to scroll and how far. A touch-down stores an offset and each move repositions
 * the scrolling layer.
 */
package zalbero;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import cn.cheerz.swkd2mi.R;

public class swkdGrade extends swkdBaseLayout {
	
	
    /**
     * gradeshowlayer holds every row and is moved by dragging; gradetoplayer holds the masks and
     * the home button and never moves, so it stays over the list.
     */
    private swkdBaseLayout gradeshowlayer,gradetoplayer;
	/**
	 * Current top offset of the scrolling layer in pixels; it is always 0 or negative after a
	 * move.
	 */
	private float showposition;
	private boolean isTouched = false;
	/**
	 * Distance between the layer's top and the finger at touch-down, so the drag keeps that
	 * distance instead of jumping the layer to the finger.
	 */
	private float protouchy;
	/**
	 * Number of rows actually drawn (at most 30); it stays 0 when there are no records.
	 */
	private int linenum;
	
	
	/**
	 * Both layers start empty here and are filled and attached in initData.
	 */
	public swkdGrade(Context context) {
		super(context);
		gradetoplayer = new swkdBaseLayout(context);
		gradeshowlayer = new swkdBaseLayout(context); 
	}

	@Override
	public void initData(){
		swkdTools.addPicF(this.getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1, 1,this, 0.5, 0.5);
		swkdTools.addPicF(this.getContext(), 512, 108, R.drawable.hz_grade_masku, -1, 1, 1,gradetoplayer, 0.5, 0.5);
		swkdTools.addPicF(this.getContext(), 512, 721, R.drawable.hz_grade_maskb, -1, 1, 1,gradetoplayer, 0.5, 0.5);

		// The home button goes on the fixed layer so it does not scroll away; its id 1 selects the
		// branch in buttonEventListener.
		swkdTools.createButton(this.getContext(),140,125,R.drawable.hz_home_1,R.drawable.hz_home1_1,1,gradetoplayer,0.5,0.5).setOnClickListener(this.buttonEventListener);

		this.showposition = 0;
		
		int maxgrade = dm_readasint("Max_Grade");
		int padding;
		// Row i shows record maxgrade - i, so the newest record comes first.
		for(int i=0;i<maxgrade;i++){
			if(i+1<10){
				int numindex = getContext().getResources().getIdentifier("hz_num_"+(i+1),"drawable", getContext().getPackageName());		
				
				// Row centre y = 768 - (540 - i*100) = 228 + i*100; for example i = 0 gives 228
				// and i = 3 gives 528.
				padding = 540 - (i)*100;
				swkdTools.addPicF(this.getContext(), 120, 768-padding, numindex, 101 + i*50, 1, 1,gradeshowlayer, 0.5, 0.5);						
			}else{
				// Two-digit row numbers are split into a tens image at x 80 and a ones image at x
				// 120; row 12 gives hz_num_1 and hz_num_2.
				int numindex = getContext().getResources().getIdentifier("hz_num_"+((i+1)/10),"drawable", getContext().getPackageName());		
				
				padding = 540 - (i)*100;
				swkdTools.addPicF(this.getContext(), 80, 768-padding, numindex, 101 + i*50, 1, 1,gradeshowlayer, 0.5, 0.5);						
				
				numindex = getContext().getResources().getIdentifier("hz_num_"+((i+1)%10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 120, 768-padding, numindex, 102 + i*50, 1, 1,gradeshowlayer, 0.5, 0.5);						
			}
			
			padding = 540 - (i)*100;
			// The dot sits 12 px below the row centre, after the number.
			swkdTools.addPicF(this.getContext(), 150, 768-padding +12, R.drawable.hz_num_dot, 103 + i*50, 1, 1,gradeshowlayer, 0.5, 0.5);						
			
			//日期，从最新的成绩开始显示
			int cur_grade = maxgrade - i;
			
			int gyear = dm_readasint("Grade" + cur_grade + "_Y");
			int gmonth = dm_readasint("Grade" + cur_grade + "_M");
			int gday = dm_readasint("Grade" + cur_grade + "_D");

			// The year is split into four digits left to right; 1234 gives 1234/1000 = 1,
			// 1234%1000/100 = 2, 1234%100/10 = 3 and 1234%10 = 4.
			int yearindex = getContext().getResources().getIdentifier("hz_num_"+(gyear/1000),"drawable", getContext().getPackageName());		
			swkdTools.addPicF(this.getContext(), 190, 768-padding, yearindex, 101 + i*50 + 4, 1, 1,gradeshowlayer, 0.5, 0.5);						

			yearindex = getContext().getResources().getIdentifier("hz_num_"+(gyear%1000/100),"drawable", getContext().getPackageName());		
			swkdTools.addPicF(this.getContext(), 230, 768-padding, yearindex, 101 + i*50 + 5, 1, 1,gradeshowlayer, 0.5, 0.5);						
			yearindex = getContext().getResources().getIdentifier("hz_num_"+(gyear%100/10),"drawable", getContext().getPackageName());		
			swkdTools.addPicF(this.getContext(), 270, 768-padding, yearindex, 101 + i*50 + 6, 1, 1,gradeshowlayer, 0.5, 0.5);						
			yearindex = getContext().getResources().getIdentifier("hz_num_"+(gyear%10),"drawable", getContext().getPackageName());		
			swkdTools.addPicF(this.getContext(), 310, 768-padding, yearindex, 101 + i*50 + 7, 1, 1,gradeshowlayer, 0.5, 0.5);						

			swkdTools.addPicF(this.getContext(), 360, 768-padding, R.drawable.hz_grade_year, 101 + i*50 + 8, 1, 1,gradeshowlayer, 0.5, 0.5);						
			//月
			if(gmonth>=10){
				// For two-digit months the tens image is always hz_num_1, which covers months 10
				// to 12; only the ones digit is computed.
				swkdTools.addPicF(this.getContext(), 400, 768-padding, R.drawable.hz_num_1, 101 + i*50 + 8, 1, 1,gradeshowlayer, 0.5, 0.5);						

				int monthnindex = getContext().getResources().getIdentifier("hz_num_"+(gmonth%10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 440, 768-padding, monthnindex, 101 + i*50 + 9, 1, 1,gradeshowlayer, 0.5, 0.5);						
			}else{
				int monthnindex = getContext().getResources().getIdentifier("hz_num_"+gmonth,"drawable", getContext().getPackageName());		
				// A one-digit month is centred at x 420, between the two-digit positions 400 and
				// 440.
				swkdTools.addPicF(this.getContext(), 420, 768-padding, monthnindex, 101 + i*50 + 9, 1, 1,gradeshowlayer, 0.5, 0.5);						
			}
			swkdTools.addPicF(this.getContext(), 490, 768-padding, R.drawable.hz_grade_month, 101 + i*50 + 10, 1, 1,gradeshowlayer, 0.5, 0.5);						
	
			//日
			if(gday>=10){
				// Days of 10 or more use two images at x 540 and 580; a one-digit day is centred
				// at 560.
				int daynindex = getContext().getResources().getIdentifier("hz_num_"+(gday/10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 540, 768-padding, daynindex, 101 + i*50 + 11, 1, 1,gradeshowlayer, 0.5, 0.5);						

				daynindex = getContext().getResources().getIdentifier("hz_num_"+(gday%10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 580, 768-padding, daynindex, 101 + i*50 + 12, 1, 1,gradeshowlayer, 0.5, 0.5);						
			}else{
				int daynindex = getContext().getResources().getIdentifier("hz_num_"+(gday),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 560, 768-padding, daynindex, 101 + i*50 + 12, 1, 1,gradeshowlayer, 0.5, 0.5);						

			}
			
			swkdTools.addPicF(this.getContext(), 630, 768-padding, R.drawable.hz_grade_day, 101 + i*50 + 13, 1, 1,gradeshowlayer, 0.5, 0.5);						

			//成绩
			int cgrade = dm_readasint("Grade" + cur_grade + "_G");
			
			// Scores of 100 use three images, scores 10 to 99 use two (85 gives 8 and 5), and
			// anything else uses the single image hz_num_<score>.
			if(cgrade == 100){
				swkdTools.addPicF(this.getContext(), 770, 768-padding, R.drawable.hz_num_1, 101 + i*50 + 14, 1, 1,gradeshowlayer, 0.5, 0.5);						
				
				swkdTools.addPicF(this.getContext(), 810, 768-padding, R.drawable.hz_num_0, 101 + i*50 + 15, 1, 1,gradeshowlayer, 0.5, 0.5);														
			
				swkdTools.addPicF(this.getContext(), 850, 768-padding, R.drawable.hz_num_0, 101 + i*50 + 16, 1, 1,gradeshowlayer, 0.5, 0.5);														
			}else if(cgrade<100 && cgrade>=10){		
				int gradeindex = getContext().getResources().getIdentifier("hz_num_"+(cgrade/10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 790, 768-padding, gradeindex, 101 + i*50 + 17, 1, 1,gradeshowlayer, 0.5, 0.5);														
				
				gradeindex = getContext().getResources().getIdentifier("hz_num_"+(cgrade%10),"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 830, 768-padding, gradeindex, 101 + i*50 + 18, 1, 1,gradeshowlayer, 0.5, 0.5);														
			}else{
				int gradeindex = getContext().getResources().getIdentifier("hz_num_"+cgrade,"drawable", getContext().getPackageName());		
				swkdTools.addPicF(this.getContext(), 800, 768-padding, gradeindex, 101 + i*50 + 18, 1, 1,gradeshowlayer, 0.5, 0.5);														
			}
			//分隔线
			padding = 540 - (i)*100 - 45;
			// The separator line sits 45 px below the row centre: y = 273 + i*100.
			swkdTools.addPicF(this.getContext(), 512, 768-padding, R.drawable.hz_grade_line, 101 + i*50 + 19, 1, 1,gradeshowlayer, 0.5, 0.5);						
			// linenum records the rows drawn so far, and the loop stops after 30 rows even if more
			// records exist.
			if((linenum=i+1)>=30){
				break;	
			}
		}
		// The list is added before the top layer so the masks and the home button draw over it.
		this.addView(gradeshowlayer);
		this.addView(gradetoplayer);
		
		
	}
	
	/**
	 * Returns true for every event so this view keeps receiving the move and up events that follow
	 * a down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
        int nX = (int) event.getX();
        int nY = (int) event.getY();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			this.ccTouchesBegan(nX,nY);
			break;
		case MotionEvent.ACTION_MOVE:
			this.ccTouchesMoved(nX,nY);
			break;
		case MotionEvent.ACTION_UP:
			this.ccTouchesEnded(nX,nY);
			break;
		}
	
		return true;
	}
	
	private void ccTouchesBegan(int nX,int nY) {
		
		this.isTouched = true;
		AbsoluteLayout.LayoutParams alp;
		// Reads the layer's current y from its AbsoluteLayout params, so the layer must already be
		// attached with that kind of params.
		alp = (AbsoluteLayout.LayoutParams) this.gradeshowlayer.getLayoutParams();
		this.protouchy = alp.y - nY;
	}
	
	private void ccTouchesMoved(int nX,int nY) {
		// scrolling only when the list is longer than the screen
		if(this.linenum<6){
			return;
		}
		if(this.isTouched == true){
			// New offset = finger y + the stored offset, clamped below to a range from 0 (top) up
			// to the last row.
			this.showposition = nY + this.protouchy;			
			if(this.showposition > 0){
				this.showposition = 0;
			}
			// The lowest offset scrolls (linenum - 5) rows of 100 scaled px; for example, 12 rows
			// with g_nScaleY 1.0 give a minimum of -700.
			if(this.showposition < (-(this.linenum-5))*(this.theApp.g_nScaleY*100.0)){
				this.showposition = (float)((-(this.linenum-5))*(this.theApp.g_nScaleY*100.0));
			}
			int showwidth = this.theApp.g_nScreenWidth;
			// The layer is made taller than the screen by (linenum - 6) rows plus the 45 px line
			// offset, so the rows below the screen are laid out inside it.
			int showheight = this.theApp.g_nScreenHeight + (int)((this.linenum-6)*(this.theApp.g_nScaleY*100.0)+this.theApp.g_nScaleY*45.0);
			android.widget.AbsoluteLayout.LayoutParams camlp = new android.widget.AbsoluteLayout.LayoutParams(showwidth, showheight, 0, (int)this.showposition);
			this.gradeshowlayer.setLayoutParams(camlp);
		}
	}
	
	private void ccTouchesEnded(int nX,int nY) {
		// Clearing the flag ignores later moves until the next touch-down stores a new offset.
		this.isTouched = false;
	}
	
	private OnClickListener buttonEventListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Home: sends message 1001, then message 1 with argument 1 and the current package.
			case 1:
				swkdTools.sendMsg(avContextHandler,1001,0,0);
				swkdTools.sendMsg(avContextHandler,1,1,theApp.g_curPackage);
				break;
			}		
		}	
	};

}
