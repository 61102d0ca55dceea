/*
 * Builds and runs a room-decorating screen: background, wall and floor pictures, a top menu, a
 * scrolling shop of items priced in stars, and the items the player has bought and placed.
 * initData draws everything from persisted keys that include the room index and the page value, so
 * each combination keeps its own layout, while the star total uses one key. Touches pass through
 * onTouchEvent to three handlers that share the selection, grip-offset and previous-touch fields.
 * A down picks a shop item or a placed item, moves scroll the shop or drag the item, and an up
 * buys, saves the drop position, or swaps one background picture. Menu buttons open and close the
 * shop, slide the menu, delete the selected item or leave, and a looping music player follows
 * pause, resume and dealloc.
 */
package zalbero;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

/**
 * The view itself holds the background pictures under tags 1, 2 and 3, and four child layers are
 * added above them at the end of initData; children are found again by integer tag, so each tag
 * number must stay unique within its layer.
 */
public class swkdGame extends swkdBaseLayout {

	/*选中生效的是userindex，itemindex*/
	boolean ismenuopen,isbuyshow;
	/**
	 * Offset from the touch point to the top-left of the dragged item, so the item keeps its grip
	 * point instead of jumping to the finger; reset to 0 when a touch ends.
	 */
	int displace_x,displace_y;
	/**
	 * buylayer_p_y is the shop layer's current top while scrolling, clamped to at most 0;
	 * pro_touch_x and pro_touch_y hold the previous touch point, from which each move computes its
	 * delta.
	 */
	float buylayer_p_y,pro_touch_x,pro_touch_y;
	/**
	 * True when the last move event travelled more than one pixel on either axis; the up handler
	 * uses it to tell a drag or scroll from a tap.
	 */
	boolean ismove;
	/**
	 * Placed-item slot whose delete button is showing; unlike selectuseritem it survives the end
	 * of the touch so the delete button can act on it later, and -1 means none.
	 */
	int selectitemid; //屏幕选中的item
	/**
	 * Slot touched in the current gesture, among placed items or in the shop list; each is -1 when
	 * nothing was hit and is reset at the end of every touch.
	 */
	int selectuseritem,selectstoreitem;

	/**
	 * maxitem is the number of placed-item slots used so far in this room; the other three are the
	 * current 1-based picture indexes of the sky or wallpaper, the floor and the wall strip.
	 */
	int maxitem,farm_sky_index,farm_fl_index,lineindex;
	int move_x_i;
	float move_y_i,move_y_i1;
	int zuobiao;

	/**
	 * One placed-item slot; isexist is false when the slot's stored item id is -1, and tag, 500
	 * plus the slot index, links the slot to its view in game_selflayer.
	 */
	private class struct_useritem{
		boolean isexist;
		int x,y,itemid,tag;
	}
	/**
	 * Copy of one shop entry, indexed like iniInfos.hz_gameitem and like the tag 2200+i of its
	 * picture.
	 */
	private class struct_item{
		int price,itemid;
	}

	/**
	 * Both arrays hold 100 entries; that bounds the shop list initData can copy and the number of
	 * slots a player can fill, checked as maxitem<useritems.length before each purchase.
	 */
	struct_item myitemdetail[]=new struct_item[100];
	struct_useritem useritems[]=new struct_useritem[100];
	
	/**
	 * Shared settings object; starnum changed here is written back into it, so other code reading
	 * the same object sees the new total.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	
	/**
	 * game_selflayer holds placed items, game_buylayer the shop, game_menulayer the top bar and
	 * star count, game_btnlayer only the delete button; they are added in that order so later
	 * layers draw above earlier ones.
	 */
	private swkdBaseLayout game_selflayer,game_menulayer,game_buylayer,game_btnlayer;

    /*专属于自己的数据*/
	private MediaPlayer bgmPlayer;
	
	/**
	 * Only creates the four layers and fills both struct arrays; nothing is drawn until initData
	 * runs.
	 */
	public swkdGame(Context context) {
		super(context);

		/*newlayer*/
		game_selflayer=new swkdBaseLayout(context);
		game_menulayer=new swkdBaseLayout(context);
		game_buylayer=new swkdBaseLayout(context);
		game_btnlayer=new swkdBaseLayout(context);
		
		// One loop fills both arrays because they share the same length of 100.
		for (int i=0;i<useritems.length;i++){
			myitemdetail[i]=new struct_item();
			useritems[i]=new struct_useritem();
		}
	}
	@Override
	public void initData() {
		// The menu starts open and the shop closed; -1 marks no selection for each of the three
		// selection fields.
		ismenuopen=true;
		isbuyshow=false;
		buylayer_p_y=(float) -700.0;
		selectuseritem=-1;
		selectstoreitem=-1;
		displace_x=displace_y=0;
		selectitemid=-1;

		// Persisted values are read as integers; a stored 0 is treated as unset, and each of the
		// three background indexes is then set to 1 and written back so the next load finds it.
		iniInfos.starnum=dm_readasint("Game_Star");
		farm_sky_index=dm_readasint("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		farm_fl_index=dm_readasint("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		lineindex=dm_readasint("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value);
		if (farm_sky_index==0)
		{
			farm_sky_index=1;
			dm_write("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_sky_index);
		}
		if (farm_fl_index==0)
		{
			farm_fl_index=1;
			dm_write("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_fl_index);
		}
		if (lineindex==0)
		{
			lineindex=1;
			dm_write("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+lineindex);
		}
		// Each page value from 1 to 7 uses its own resource name pattern and positions; tag 1
		// holds the sky or wallpaper, tag 2 the floor or ground, and tag 3 the wall strip, which
		// only pages 1 and 3 have, and ccTouchesEnded swaps pictures by these same tags. For any
		// other page value no background is drawn.
		if (iniInfos.hz_home_page_btn_value==1){
			/*地板*/
			int resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,668 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);
			/*墙纸*/
			resID = getContext().getResources().getIdentifier("hz_game_wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512,254 , resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*墙纸底*/
			resID = getContext().getResources().getIdentifier("hz_game_line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,538 , resID, 3, 1.0, 1.0,this, 0.5, 0.5);

		}
		else if (iniInfos.hz_home_page_btn_value==2){
			/*天空*/
			int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 , 384, resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*草地*/
			resID = getContext().getResources().getIdentifier("hz_game_road_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 , 598, resID, 2, 1.0, 1.0,this, 0.5, 0.5);
		}
		else if (iniInfos.hz_home_page_btn_value==3){
			/*地板*/
			int resID = getContext().getResources().getIdentifier("floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,668 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);
			/*墙纸*/
			resID = getContext().getResources().getIdentifier("wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512,254 , resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*墙纸底*/
			resID = getContext().getResources().getIdentifier("line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,538 , resID, 3, 1.0, 1.0,this, 0.5, 0.5);
		}
		else if (iniInfos.hz_home_page_btn_value==4){
			/*天空*/
			int resID = getContext().getResources().getIdentifier("hz_game_zoo_bg_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512,200 , resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*地板*/
			resID = getContext().getResources().getIdentifier("hz_game_zoo_fl_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512,534 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);
		}
		else if (iniInfos.hz_home_page_btn_value==5){
			/*天空*/
			int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,384 , resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*地板*/
			resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,505 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);
		}
		else if (iniInfos.hz_home_page_btn_value==6){
			/*天空*/
			int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 , 384, resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*地板*/
			resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,648 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);

		}
		else if (iniInfos.hz_home_page_btn_value==7){
			/*天空*/
			int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 , 384, resID, 1, 1.0, 1.0,this, 0.5, 0.5);
			/*地板*/
			resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index, "drawable", getContext().getPackageName());
			swkdTools.addPicF(getContext(),512 ,543 , resID, 2, 1.0, 1.0,this, 0.5, 0.5);
		}
		
		/*control*/
		swkdTools.addPicF(getContext(),512 ,68 , R.drawable.hz_game_menubg, 2001, 1.0, 1.0,game_menulayer, 0.5, 0.5);
		
		Button btn=swkdTools.createButton(getContext(),45 , 94, R.drawable.hz_game_menu,R.drawable.hz_game_menu1, 2002,game_menulayer, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		btn=swkdTools.createButton(getContext(),40, 33, R.drawable.hz_game_home,R.drawable.hz_game_home1, 2004,game_menulayer, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		btn=swkdTools.createButton(getContext(), 120, 33, R.drawable.hz_game_buy,R.drawable.hz_game_buy1, 2015,game_menulayer, 0.5, 0.5);
		btn.setOnClickListener(buttonEventListener);
		// The close-shop button starts hidden because the shop starts closed.
		btn=swkdTools.createButton(getContext(), 120, 33, R.drawable.hz_game_delbuy,R.drawable.hz_game_delbuy1, 2016,game_menulayer, 0.5, 0.5);
		btn.setVisibility(View.INVISIBLE);
		btn.setOnClickListener(buttonEventListener);

		// The star count label gets tag 2008 so a purchase can update its text.
		swkdTools.addPicF(getContext(),780 ,33 , R.drawable.hz_game_star, 2007, 1.0, 1.0,game_menulayer, 0.5, 0.5);
		swkdTools.addLabel(getContext(), ""+iniInfos.starnum, 810, 33, 2008, game_menulayer, 0.0, 1.0,Color.BLUE);

		/*buy*/
		int max_row = (iniInfos.hz_gameitem.size()-1)/4+1;
		int left_width = theApp.g_nScreenWidth;
		int left_height,y_position;

		// The shop layer is at least one 768-unit screen tall and grows by 290 per row beyond 268
		// units: with 3 rows 268+870 = 1138 exceeds 768, so the height is 1138 times g_nScaleY.
		if ((268+max_row*290)>768){
			left_height=(int) (((268+max_row*290))*theApp.g_nScaleY);
		}
		else{
			left_height=(int) (768*theApp.g_nScaleY);
		}
		// The shop starts below the visible area, at the screen height minus the offset, and moves
		// into view only when opened.
		y_position=theApp.g_nScreenHeight-theApp.g_nHeightOffset;

		AbsoluteLayout.LayoutParams al_lay = new AbsoluteLayout.LayoutParams(left_width,  left_height,  0, y_position);
		game_buylayer.setLayoutParams(al_lay);

		// One wood shelf per row, row i centred at y = 268 + 290*i in 768-unit coordinates (268,
		// 558, 848 for three rows), tagged 2100-i.
		for (int i=max_row-1;i>=0;i--)	{
			swkdTools.addPicF(getContext(),512 ,768-(500-i*290) , R.drawable.hz_game_wood, 2100-i, 1.0, 1.0,game_buylayer, 0.5, 0.5);
		}
		
		// Items fill rows left to right: column c is placed at x = 182 + 220*c (182, 402, 622,
		// 842) and row r at y = 358 + 290*r, with anchor 0.5, 1.0 where the star icons use 0.5,
		// 0.5.
		int row_index=0;
		int colum_index=0;
		for (int i=0;i<iniInfos.hz_gameitem.size();i++){
			if (iniInfos.hz_home_page_btn_value==3){		/*elephant 必须先单独*/
				int resID = getContext().getResources().getIdentifier("item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(),colum_index*220+182 ,768-(60+350-row_index*290) , resID, 2200+i, 1.0, 1.0,game_buylayer, 0.5, 1.0);
			}/*zoo*/
			else if (iniInfos.hz_home_page_btn_value==4){
				int resID = getContext().getResources().getIdentifier("hz_game_zoo_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(),colum_index*220+182 ,768-(60+350-row_index*290) , resID, 2200+i, 1.0, 1.0,game_buylayer, 0.5, 1.0);
			}
			else if (iniInfos.hz_home_page_btn_value==7){
				int resID = getContext().getResources().getIdentifier("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid, "drawable", getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(),colum_index*220+182 ,768-(60+350-row_index*290) , resID, 2200+i, 1.0, 1.0,game_buylayer, 0.5, 1.0);
			}
		
			else{
				int resID = getContext().getResources().getIdentifier("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
				swkdTools.addPicF_buy(getContext(),colum_index*220+182 ,768-(60+350-row_index*290) , resID, 2200+i, 1.0, 1.0,game_buylayer, 0.5, 1.0);
				System.out.println("hz_game_item_"+iniInfos.hz_gameitem.get(i).itemid+"_"+iniInfos.hz_home_page_btn_value);
			}
			// Both branches draw the same star icon; only the price colour differs, white when the
			// current star count covers the price and red otherwise, the rule changeprice
			// reapplies after a purchase.
			if (iniInfos.starnum>=iniInfos.hz_gameitem.get(i).price){
				swkdTools.addPicF(getContext(),colum_index*220+160 ,768-(350+30-row_index*290) , R.drawable.hz_game_star_1, 2300+i, 1.0, 1.0,game_buylayer, 0.5, 0.5);
				swkdTools.addLabel(getContext(), ""+iniInfos.hz_gameitem.get(i).price, colum_index*220+190,  768-(350+30-row_index*290+5), 2400+i, game_buylayer, 0.0, 0.5, Color.WHITE);
			}else{
				swkdTools.addPicF(getContext(),colum_index*220+160 ,768-(350+30-row_index*290) , R.drawable.hz_game_star_1,2300+i, 1.0, 1.0,game_buylayer, 0.5, 0.5);
				swkdTools.addLabel(getContext(),""+iniInfos.hz_gameitem.get(i).price, colum_index*220+190, 768-(350+30-row_index*290+5), 2400+i, game_buylayer, 0.0, 0.5, Color.RED);
			}
			// The shop list is copied into myitemdetail so hit tests and purchases index it by the
			// same i as the tags 2200+i and 2400+i.
			myitemdetail[i].itemid=iniInfos.hz_gameitem.get(i).itemid;
			myitemdetail[i].price=iniInfos.hz_gameitem.get(i).price;
			
			colum_index++;
			if (colum_index==4){
				row_index++;
				colum_index=0;
			}
		}

		// The single delete button is created at y -200, out of view, with tag and id 15999;
		// touches move it beside a selected item and park it at y -100 to hide it.
		swkdTools.createButton(getContext(), 0, -200,
				R.drawable.hz_game_item_del, R.drawable.hz_game_item_del1, 15999,
				game_btnlayer, 0.5, 0.5).setOnClickListener(buttonEventListener);


		/*self*/
		maxitem=Math.min(useritems.length, dm_readasint("MaxItem"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value));
		for (int i=0;i<maxitem;i++){
			// A stored item id of -1 marks a slot whose item was deleted; the slot stays counted
			// in maxitem but gets no view.
			if (dm_readasint("UserItem_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value)==-1)
				useritems[i].isexist=false;
			else{
				useritems[i].isexist=true;
				useritems[i].tag=500+i;
				useritems[i].itemid=dm_readasint("UserItem_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);
				useritems[i].x = dm_readasint("UserX_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);
				useritems[i].y = dm_readasint("UserY_"+iniInfos.roomindex+"_"+(i+1)+"_"+iniInfos.hz_home_page_btn_value);

				// A stored 0 coordinate is treated as missing and replaced by the screen centre,
				// 512 or 384.
				if (useritems[i].x==0)
					useritems[i].x=512;
				if (useritems[i].y==0)
					useritems[i].y=384;

				// Placed items use the same per-page name patterns as the shop pictures and are
				// drawn with addPicF_ns at the stored coordinates, tagged 500+i.
				if (iniInfos.hz_home_page_btn_value==3){		/*elephant 必须先单独*/
					int resID = getContext().getResources().getIdentifier("item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(),useritems[i].x,useritems[i].y , resID, 500+i, 1.0, 1.0, game_selflayer);
				}
				else if (iniInfos.hz_home_page_btn_value==4){/*zoo*/
					int resID = getContext().getResources().getIdentifier("hz_game_zoo_item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(),useritems[i].x,useritems[i].y , resID, 500+i, 1.0, 1.0, game_selflayer);
				}
				else if (iniInfos.hz_home_page_btn_value==7){
					int resID = getContext().getResources().getIdentifier("hz_game_item_"+useritems[i].itemid, "drawable", getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(),useritems[i].x,useritems[i].y , resID, 500+i, 1.0, 1.0, game_selflayer);
				}
				else{
					int resID = getContext().getResources().getIdentifier("hz_game_item_"+useritems[i].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF_ns(getContext(),useritems[i].x,useritems[i].y , resID, 500+i, 1.0, 1.0, game_selflayer);
				}				
			}
		}

		// Background music loops while this screen is shown; pause, resume and dealloc drive the
		// same player.
		bgmPlayer = MediaPlayer.create(getContext(),R.raw.hz_game_bgm);
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
		
		 // After 100*10 = 1000 ms, message 1004 with argument 12 is sent to avContextHandler.
		 new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
				    swkdTools.sendMsg(avContextHandler,1004,12, 0);
				}
			}, 100 *10);
		 
		// Add order sets the drawing order: placed items lowest, then the shop covering them, then
		// the menu bar, then the delete button on top, all above the background pictures added
		// directly to this view earlier.
		this.addView(game_selflayer);
		this.addView(game_buylayer);
		this.addView(game_menulayer);
		this.addView(game_btnlayer);
	}
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent){
		// getAction without masking matches only single-pointer actions; other action codes fall
		// through the switch and are still consumed.
		int action = motionEvent.getAction();
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				ccTouchesBegan(x,y);
				break;
			case MotionEvent.ACTION_UP:
				ccTouchesEnded(x,y);
				break;
			case MotionEvent.ACTION_MOVE:
				ccTouchesMoved(x,y);
				break;
		}
		/*
		 * This is how you "handle" the event. Returning true says you have consumed the event 
		 * and no further handling is required by the system. Returning false will allow the 
		 * the Graphics Engine to continue processing the event.
		 */
		return true;
	}

	/**
	 * Records which item a down touch lands on and stores the point as the previous touch for the
	 * following move.
	 */
	private void ccTouchesBegan(int ex,int ey){
		int x=ex,y=ey;
		
		ismove=false;
		// With the shop open only shop items can be picked; each picture's rect is shifted by the
		// shop layer's y because item params are relative to that layer while the touch is
		// relative to this view.
		if (isbuyshow){

			System.out.println("Touch Point...."+x+","+y);
			selectstoreitem=-1;
			AbsoluteLayout.LayoutParams buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();	
			AbsoluteLayout.LayoutParams al_lay;

			for (int i=0;i<iniInfos.hz_gameitem.size();i++){
				al_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getChildByTag(2200+i).getLayoutParams();	
				Rect rect = new Rect();
				rect.left=al_lay.x;
				rect.top=al_lay.y+buy_lay.y;
				rect.right=al_lay.x+al_lay.width;
				rect.bottom=al_lay.y+buy_lay.y+al_lay.height;
				if (rect.contains(x, y)){
					System.out.println("hit ...."+i);
					selectstoreitem=i;
					break;
				}
			}
			/*選擇相應的物件*/
		}
		else{
			/*player*/
			selectuseritem=-1;
			//找到选中的itemid
			for (int i=maxitem;i>0;i--){
				// Slots are tested from the highest index down, so where items overlap the most
				// recently added one wins; slot i-1 has tag 500+i-1, and deleted slots have no
				// view and are skipped.
				View item=game_selflayer.getChildByTag(500+i-1);
				if (item!=null){
					AbsoluteLayout.LayoutParams al_lay = (AbsoluteLayout.LayoutParams)item.getLayoutParams();	
					Rect rect = new Rect();
					rect.left=al_lay.x;
					rect.top=al_lay.y;
					rect.right=al_lay.x+al_lay.width;
					rect.bottom=al_lay.y+al_lay.height;
					if (useritems[i-1].isexist && rect.contains(x, y)){
						selectuseritem=i-1;
						move_x_i=i-1;
						move_y_i=ex;
						move_y_i1=ey;
						// Example: an item at x 400 touched at x 430 gives displace_x 30, so a
						// later finger x of 500 puts the item at 470.
						displace_x=ex-al_lay.x;
						displace_y=ey-al_lay.y;
						
						selectitemid=selectuseritem;
						Button  del_button = (Button)game_btnlayer.getChildByTag(15999);
						AbsoluteLayout.LayoutParams al_lay_s = (AbsoluteLayout.LayoutParams)del_button.getLayoutParams();	
						// The delete button goes inside the item's right edge, 8 units in, and one
						// button height below the item's top: x = item.x + item.width -
						// button.width - 8.
						del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s.width,  al_lay_s.height,  al_lay.x+al_lay.width-al_lay_s.width-8, al_lay.y+al_lay_s.height));
						break;
					}
				}
			}
		}
		// Saved in both cases so the first move measures its delta from the down point.
		pro_touch_x=x;
		pro_touch_y=y;
		return;
	}
	/**
	 * Each move decides drag versus tap by its own distance from the previous event, so a last
	 * move of one pixel or less makes the up count as a tap.
	 */
	private void ccTouchesMoved(int ex,int ey){
		float x = ex, y = ey;
		
		int x_dis=(int) Math.abs(x - pro_touch_x);
		int y_dis= (int) Math.abs(y - pro_touch_y);
        if ((x_dis>1.0)||(y_dis>1.0))
			ismove=true;
		else
			ismove=false;
		
        // Scrolling adds the finger's vertical delta to the shop top and clamps it between 818
        // scaled units minus the layer height and 0: with height 1138 and g_nScaleY 1 the top
        // stays between -320 and 0.
        if (isbuyshow){
 			AbsoluteLayout.LayoutParams buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();	
 			int height=buy_lay.height;
 			buylayer_p_y+=(y-pro_touch_y);
 			if (buylayer_p_y>0)
 				buylayer_p_y=0;
 			if (buylayer_p_y<=(-height+818*theApp.g_nScaleY))
 				buylayer_p_y=(float) (-height+818*theApp.g_nScaleY);
 			AbsoluteLayout.LayoutParams al_lay=new AbsoluteLayout.LayoutParams(buy_lay.width,  buy_lay.height,  buy_lay.x, (int) buylayer_p_y);
 			game_buylayer.setLayoutParams(al_lay);
		}else{
			// Dragging moves the selected item so the grip offset is kept, and the delete button
			// follows with the same placement as in ccTouchesBegan; the position is saved only on
			// the up event.
			if (selectuseritem>-1){				
				View view = game_selflayer.getChildByTag(useritems[selectuseritem].tag);
				if (view!=null){
					AbsoluteLayout.LayoutParams al_lay = (AbsoluteLayout.LayoutParams)view.getLayoutParams();	
					AbsoluteLayout.LayoutParams al_lay_s=new AbsoluteLayout.LayoutParams(al_lay.width ,al_lay.height ,(int)(x-displace_x) ,(int)(y-displace_y) );
					view.setLayoutParams(al_lay_s);
					
					Button  del_button = (Button)game_btnlayer.getChildByTag(15999);
					AbsoluteLayout.LayoutParams al_lay_s1 = (AbsoluteLayout.LayoutParams)del_button.getLayoutParams();
					del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s1.width,al_lay_s1.height,al_lay_s.x+al_lay_s.width-al_lay_s1.width-8, al_lay_s.y+al_lay_s1.height));
				}
			}
		}
        pro_touch_x=x;
        pro_touch_y=y;
	}
	/**
	 * Ends every gesture: it scrolls or buys in the shop, saves a dragged item's position, or on a
	 * tap on empty room space swaps one background picture, then clears the per-touch fields.
	 */
	private void ccTouchesEnded(int x,int y){
		if (isbuyshow){
			AbsoluteLayout.LayoutParams buy_lay;
			// The up point gets the same scroll and clamp as a move, covering the distance since
			// the last move event.
			if (ismove){
				buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();
				int height=buy_lay.height;
				buylayer_p_y+=(y-pro_touch_y);
				if (buylayer_p_y>0)
					buylayer_p_y=0;
				if (buylayer_p_y<=(-height+818*theApp.g_nScaleY))
					buylayer_p_y=(float) (-height+818*theApp.g_nScaleY);
				AbsoluteLayout.LayoutParams al_lay=new AbsoluteLayout.LayoutParams(buy_lay.width,  buy_lay.height,  buy_lay.x, (int) buylayer_p_y);
				game_buylayer.setLayoutParams(al_lay);
			}
			else if ((selectstoreitem>-1)&&(maxitem<useritems.length)&&(myitemdetail[selectstoreitem].price<=iniInfos.starnum)){
				iniInfos.starnum-=myitemdetail[selectstoreitem].price;
				dm_write("Game_Star", ""+iniInfos.starnum);
				TextView textView=(TextView)game_menulayer.getChildByTag(2008);
				textView.setText(""+iniInfos.starnum);

				// A purchase also closes the shop, restoring the same state the close-shop button
				// sets.
				buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();
				AbsoluteLayout.LayoutParams  al_lay=new AbsoluteLayout.LayoutParams(buy_lay.width,  buy_lay.height,  0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
				game_buylayer.setLayoutParams(al_lay);

				buylayer_p_y=(float) -700.0;
				isbuyshow=false;
				game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
				game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);

				// The new item takes slot maxitem-1 with tag 500+maxitem-1 and the 1-based keys
				// for maxitem; the count and item id are written before the view exists.
				maxitem++;
				dm_write("MaxItem"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+maxitem);
				dm_write("UserItem_"+iniInfos.roomindex+"_"+(maxitem)+"_"+iniInfos.hz_home_page_btn_value, ""+myitemdetail[selectstoreitem].itemid );

				useritems[maxitem-1].isexist=true;
				useritems[maxitem-1].tag=500+maxitem-1;
				useritems[maxitem-1].itemid=myitemdetail[selectstoreitem].itemid;
				useritems[maxitem-1].x = 512;
				useritems[maxitem-1].y = 384;

				// New items start centred at 512, 384 with the same name patterns initData uses.
				if (iniInfos.hz_home_page_btn_value==3){		/*elephant 必须先单独*/
					int resID = getContext().getResources().getIdentifier("item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF(getContext(),512,384 , resID, 500+maxitem-1, 1.0, 1.0, game_selflayer,0.5, 0.5);
				}
				else if (iniInfos.hz_home_page_btn_value==4){/*zoo*/
					int resID = getContext().getResources().getIdentifier("hz_game_zoo_item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF(getContext(),512,384 , resID, 500+maxitem-1, 1.0, 1.0, game_selflayer,0.5, 0.5);
				}
				else if (iniInfos.hz_home_page_btn_value==7){
					int resID = getContext().getResources().getIdentifier("hz_game_item_"+myitemdetail[selectstoreitem].itemid, "drawable", getContext().getPackageName());
					swkdTools.addPicF(getContext(),512,384, resID, 500+maxitem-1, 1.0, 1.0, game_selflayer,0.5, 0.5);
				}
				else{
					int resID = getContext().getResources().getIdentifier("hz_game_item_"+myitemdetail[selectstoreitem].itemid+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
					swkdTools.addPicF(getContext(),512,384 , resID, 500+maxitem-1, 1.0, 1.0, game_selflayer,0.5, 0.5);
				}
				// The saved position is read back from the placed view's layout params, not the
				// 512 and 384 passed in, and these saved values are what initData hands to
				// addPicF_ns on the next load.
				AbsoluteLayout.LayoutParams item_lay = (AbsoluteLayout.LayoutParams)game_selflayer.getChildByTag(500+maxitem-1).getLayoutParams();
				dm_write("UserX_"+iniInfos.roomindex+"_"+(maxitem)+"_"+iniInfos.hz_home_page_btn_value, ""+item_lay.x);
				dm_write("UserY_"+iniInfos.roomindex+"_"+(maxitem)+"_"+iniInfos.hz_home_page_btn_value, ""+item_lay.y);

				// Recolours the price labels now that the star count has dropped.
				changeprice();
			}			
		}else if (ismove) {
			// A drag ends by placing the item at the finger minus the grip offset and saving that
			// top-left point under the slot's 1-based keys, so the next load restores it.
			if (selectuseritem>-1){
				View view = game_selflayer.getChildByTag(useritems[selectuseritem].tag);
				if (view!=null){
					AbsoluteLayout.LayoutParams al_lay = (AbsoluteLayout.LayoutParams)view.getLayoutParams();	

					AbsoluteLayout.LayoutParams al_lay_s=new AbsoluteLayout.LayoutParams(al_lay.width ,al_lay.height ,x-displace_x ,y-displace_y );
					view.setLayoutParams(al_lay_s);
					dm_write("UserX_"+iniInfos.roomindex+"_"+(selectuseritem+1)+"_"+iniInfos.hz_home_page_btn_value, ""+(x-displace_x));
					dm_write("UserY_"+iniInfos.roomindex+"_"+(selectuseritem+1)+"_"+iniInfos.hz_home_page_btn_value, ""+(y-displace_y));
					Button  del_button = (Button)game_btnlayer.getChildByTag(15999);
					AbsoluteLayout.LayoutParams al_lay_s1 = (AbsoluteLayout.LayoutParams)del_button.getLayoutParams();

					del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s1.width,  al_lay_s1.height,  al_lay_s.x+al_lay_s.width- al_lay_s1.width - 8, al_lay_s.y+al_lay_s1.height));

				}
			}else{
				// A drag that started on no item hides the delete button and clears its selection.
				Button del_button=(Button) game_btnlayer.getChildByTag(15999);
				AbsoluteLayout.LayoutParams al_lay_s=(AbsoluteLayout.LayoutParams) del_button.getLayoutParams();
				del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s.width,  al_lay_s.height,  0, -100));
				selectitemid=-1;
			}
		}

		else{
			/*打开窗户,打开地板*/
			if (selectuseritem<0){
				// A tap on empty room space hides the delete button and chooses a background part
				// by height; a tap on an item changes nothing here and leaves the delete button
				// beside it.
				Button del_button=(Button) game_btnlayer.getChildByTag(15999);
				AbsoluteLayout.LayoutParams al_lay_s=(AbsoluteLayout.LayoutParams) del_button.getLayoutParams();
				del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s.width,  al_lay_s.height,  0, -100));
				selectitemid=-1;
				// Per page, win_max_y sets the height band, counted up from the bottom of a
				// 768-unit screen, in which taps change the sky or wallpaper, and row_max_index is
				// how many pictures the random pick chooses from.
				int win_max_y=0,row_max_index=1;
				if (iniInfos.hz_home_page_btn_value==1){
					win_max_y=260;
					row_max_index=15;
				}
				else if (iniInfos.hz_home_page_btn_value==2){
					win_max_y=370;
					row_max_index=4; 
				}
				else if (iniInfos.hz_home_page_btn_value==3){
					win_max_y=260;
					row_max_index=14;
				}
				else if (iniInfos.hz_home_page_btn_value==4){
					win_max_y=768-300;
					row_max_index=12;
				}
				else if (iniInfos.hz_home_page_btn_value==5){
					win_max_y=768-242;
					row_max_index=4;
				}
				else if (iniInfos.hz_home_page_btn_value==6){
					win_max_y=240;
					row_max_index=4;
				}
				else if (iniInfos.hz_home_page_btn_value==7){
					win_max_y=250;
					row_max_index=3;
				}
				// For page 1 the threshold is 768-260 = 508, so taps at or above y 508, after
				// scaling to the screen, change the wallpaper.
				if (y<=swkdTools.getTransPosY(getContext(),768-win_max_y, theApp.g_nScreenHeight, 0)){
					/*窗户*/
					int farm_sky_index_max_tmp=farm_sky_index,rand_r;
					rand_r=arc4random()%row_max_index;
					while (farm_sky_index_max_tmp==rand_r+1){
						rand_r=arc4random()%row_max_index;
					}
					farm_sky_index=rand_r+1;
					// The choice is saved before the picture at tag 1 is swapped.
					dm_write("Game_Sky"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_sky_index);

					if (iniInfos.hz_home_page_btn_value==7){
						int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(),(ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==1){
						int resID = getContext().getResources().getIdentifier("hz_game_wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==2){
						int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==3){
						int resID = getContext().getResources().getIdentifier("wallpaper_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==4){
						int resID = getContext().getResources().getIdentifier("hz_game_zoo_bg_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==5){
						int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(),(ImageView) this.getChildByTag(1), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==6){
						int resID = getContext().getResources().getIdentifier("hz_game_sky_"+farm_sky_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(1), resID);
					}
				}
				else if ((y>=swkdTools.getTransPosY(getContext(),508,(int)(theApp.g_nScaleY*768), 0))&&(y<=swkdTools.getTransPosY(getContext(),568, (int)(theApp.g_nScaleY*768), 0))&&
						((iniInfos.hz_home_page_btn_value==1)||(iniInfos.hz_home_page_btn_value==3))){
					/*墙纸底*/
					int farm_sky_index_max_tmp=lineindex,rand_r;
					if (iniInfos.hz_home_page_btn_value==1){
						rand_r=arc4random()%6;
						while (farm_sky_index_max_tmp==rand_r+1){
							rand_r=arc4random()%6;
						}
						lineindex=rand_r+1;
					}
					else if (iniInfos.hz_home_page_btn_value==3){

						rand_r=arc4random()%11;
						while (farm_sky_index_max_tmp==rand_r+1){
							rand_r=arc4random()%11;
						}
						lineindex=rand_r+1;
					}
					//行
					dm_write("Game_Line"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+lineindex);
					if (iniInfos.hz_home_page_btn_value==1){

						int resID = getContext().getResources().getIdentifier("hz_game_line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(),(ImageView) this.getChildByTag(3), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==3){
						int resID = getContext().getResources().getIdentifier("line_"+lineindex+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(3), resID);
					}

				}
				else if ((y<swkdTools.getTransPosY(getContext(),508,(int)(theApp.g_nScaleY*768), 0))||(y>swkdTools.getTransPosY(getContext(),568, (int)(theApp.g_nScaleY*768), 0))){
					/*地板*/
					int row_max_index1=1;
					// Number of floor pictures per page, used by the same pick-until-different
					// roll as the sky.
					if (iniInfos.hz_home_page_btn_value==1){
						row_max_index1=23;
					}
					else if (iniInfos.hz_home_page_btn_value==2){
						row_max_index1=12;
					}
					else if (iniInfos.hz_home_page_btn_value==3){
						row_max_index1=14;
					}
					else if (iniInfos.hz_home_page_btn_value==4){
						row_max_index1=11;
					}
					else if (iniInfos.hz_home_page_btn_value==5){
						row_max_index1=4;
					}
					else if (iniInfos.hz_home_page_btn_value==6){
						row_max_index1=4;
					}
					else if (iniInfos.hz_home_page_btn_value==7){
						row_max_index1=3;
					}
					int farm_fl_max_index_tmp=farm_fl_index,rand_r1;
					rand_r1=arc4random()%row_max_index1;
					while (farm_fl_max_index_tmp==rand_r1+1){
						rand_r1=arc4random()%row_max_index1;
					}
					farm_fl_index=rand_r1+1;
					// The floor choice is saved before the picture at tag 2 is swapped.
					dm_write("Game_Fl"+iniInfos.roomindex+"_"+iniInfos.hz_home_page_btn_value, ""+farm_fl_index);
					if (iniInfos.hz_home_page_btn_value==7){

						int resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(),(ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==1){
						int resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==2){
						int resID = getContext().getResources().getIdentifier("hz_game_road_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==3){
						int resID = getContext().getResources().getIdentifier("floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==4){
						int resID = getContext().getResources().getIdentifier("hz_game_zoo_fl_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(),(ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==5){
						int resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(2), resID);
					}
					else if (iniInfos.hz_home_page_btn_value==6){
						int resID = getContext().getResources().getIdentifier("hz_game_floor_"+farm_fl_index+"_"+iniInfos.hz_home_page_btn_value, "drawable", getContext().getPackageName());
						swkdTools.ChangePic(getContext(), (ImageView) this.getChildByTag(2), resID);
					}
				}				
			}
		}
		
		// Per-touch state is cleared so the next down starts fresh; selectitemid is kept so the
		// delete button still knows its item.
		selectuseritem=-1;
		selectstoreitem=-1;
		ismove=false;
		pro_touch_y=0;
		displace_x=displace_y=0;
	}
	
	/**
	 * Compares the current star count with each price and sets the matching 2400+i label white
	 * when affordable and red otherwise; labels that are not found are skipped.
	 */
	private void changeprice(){
		TextView textView ;
		for (int i=0;i<iniInfos.hz_gameitem.size();i++){
			textView=(TextView) game_buylayer.getChildByTag(2400+i);
			if(textView!=null){
				if (iniInfos.starnum>=iniInfos.hz_gameitem.get(i).price)
					textView.setTextColor(Color.WHITE);
				else
					textView.setTextColor(Color.RED);
			}
		}
	}

    /*外围主调函数*/
	@Override
	public void pause() {
		// Pauses the music; resume starts it again from the paused point.
		bgmPlayer.pause();
	}
	@Override
	public void resume() {
		bgmPlayer.start();
	}
	@Override
	public void dealloc() {
		// Base class cleanup runs first, then the player is stopped, released and its field
		// cleared.
		super.dealloc();
		bgmPlayer.stop();
		bgmPlayer.release();
		bgmPlayer=null;
	}
	
	
	/**
	 * Handles the menu buttons and the delete button by view id; each action, except delete with
	 * nothing selected, first sends message 1001 to avContextHandler.
	 */
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if(id==2004){
				// Home sends 1001 and then message 1 to avContextHandler and returns at once.
				swkdTools.sendMsg(avContextHandler,1001,0, 0);
				swkdTools.sendMsg(avContextHandler,1,0, 0);
				/*返回上一页*/
				return;
			}else if(id==2002){/*菜单收放*/
				// Toggling starts a 300 ms slide to y -75 or back to 0, given relative to the
				// layer's current y; closing the menu also closes the shop if it is open.
				swkdTools.sendMsg(avContextHandler,1001,0, 0);
				if (ismenuopen){
					ismenuopen=false;
					AbsoluteLayout.LayoutParams lay=(AbsoluteLayout.LayoutParams) game_menulayer.getLayoutParams();
					// View animations move only the drawing, so aniListener moves the layout
					// params to the end point once the slide finishes.
					TranslateAnimation translateAnimation = (TranslateAnimation)swkdTools.createTransAni(0, 0,0, swkdTools.getTransPosY(getContext(),-75, (int)(768*theApp.g_nScaleY), 0)-lay.y, 0, 300);
					translateAnimation.setAnimationListener(aniListener);
					game_menulayer.startAnimation(translateAnimation);
					
					if (isbuyshow){
						AbsoluteLayout.LayoutParams buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();	
						AbsoluteLayout.LayoutParams al_lay=new AbsoluteLayout.LayoutParams(buy_lay.width,  buy_lay.height,  0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
						game_buylayer.setLayoutParams(al_lay);
						buylayer_p_y=(float) -700.0;
						isbuyshow=false;
						game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
						game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);
					}
				}else{
					ismenuopen=true;
					AbsoluteLayout.LayoutParams lay=(AbsoluteLayout.LayoutParams) game_menulayer.getLayoutParams();
					TranslateAnimation translateAnimation = (TranslateAnimation)swkdTools.createTransAni(0, 0,0, swkdTools.getTransPosY(getContext(),0, (int)(768*theApp.g_nScaleY), 0)-lay.y, 0, 300);
					translateAnimation.setAnimationListener(aniListener);
					game_menulayer.startAnimation(translateAnimation);
				}
					
			}
			// Opening the shop moves its layer to the top, resets the scroll position to 0, swaps
			// the buy button for the close button and hides the delete button; selectitemid is not
			// cleared.
			if (id==2015){/*Buy*/
				swkdTools.sendMsg(avContextHandler,1001,0, 0);
				AbsoluteLayout.LayoutParams lay=(AbsoluteLayout.LayoutParams) game_buylayer.getLayoutParams();
				AbsoluteLayout.LayoutParams  al_lay=new AbsoluteLayout.LayoutParams(lay.width,  lay.height,   0,  swkdTools.getTransPosY(getContext(),0, (int)(768*theApp.g_nScaleY), 0) );
				game_buylayer.setLayoutParams(al_lay);
				buylayer_p_y=(float) 0.0;
				isbuyshow=true;
				game_menulayer.getChildByTag(2016).setVisibility(View.VISIBLE);
				game_menulayer.getChildByTag(2015).setVisibility(View.INVISIBLE);	
				
				Button del_button=(Button) game_btnlayer.getChildByTag(15999);
				AbsoluteLayout.LayoutParams al_lay_s=(AbsoluteLayout.LayoutParams) del_button.getLayoutParams();
				del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s.width,  al_lay_s.height,  0, -100));
			}else if (id==2016){/*delBuy*/
				// Closing returns the shop below the screen and resets buylayer_p_y to -700;
				// opening sets it to 0 again before any scroll reads it.
				swkdTools.sendMsg(avContextHandler,1001,0, 0);
				AbsoluteLayout.LayoutParams buy_lay = (AbsoluteLayout.LayoutParams)game_buylayer.getLayoutParams();	
				AbsoluteLayout.LayoutParams  al_lay=new AbsoluteLayout.LayoutParams(buy_lay.width,  buy_lay.height,  0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
				game_buylayer.setLayoutParams(al_lay);
				buylayer_p_y=(float) -700.0;
				isbuyshow=false;
				game_menulayer.getChildByTag(2016).setVisibility(View.INVISIBLE);
				game_menulayer.getChildByTag(2015).setVisibility(View.VISIBLE);
			}else if (id==15999){ /*del*/
				// Deletion removes the item's view and writes -1 as its slot's item id, which
				// initData reads as an empty slot; maxitem does not shrink, so the slot is not
				// reused by later purchases.
				if (selectitemid>-1){
					swkdTools.sendMsg(avContextHandler,1001,0, 0);
					View view=game_selflayer.getChildByTag(useritems[selectitemid].tag);
					if (view!=null){
						game_selflayer.removeView(view);
						dm_write("UserItem_"+iniInfos.roomindex+"_"+(selectitemid+1)+"_"+iniInfos.hz_home_page_btn_value, "-1");
						Button  del_button = (Button)game_btnlayer.getChildByTag(15999);
						AbsoluteLayout.LayoutParams al_lay_s1 = (AbsoluteLayout.LayoutParams)del_button.getLayoutParams();
						del_button.setLayoutParams(new AbsoluteLayout.LayoutParams(al_lay_s1.width,  al_lay_s1.height,  0, -100));
						selectitemid=-1;
					}
				}
			}
			return;
			

		}
	};
	/**
	 * After a slide ends, the animation is cleared and the layout params are set to the final
	 * position chosen by ismenuopen, so the layer stays where it was drawn; the shop layer is
	 * settled the same way by isbuyshow.
	 */
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
			System.out.println("onAnimationRepeat");
		}
		@Override
		public void onAnimationEnd(Animation arg0) {
			// The ended animation is matched against each layer's current animation to find which
			// layer to settle.
			if (arg0.equals(game_menulayer.getAnimation())){
				game_menulayer.clearAnimation();
				AbsoluteLayout.LayoutParams lay=(AbsoluteLayout.LayoutParams) game_menulayer.getLayoutParams();
				AbsoluteLayout.LayoutParams al_lay;
					
				if (ismenuopen){
					al_lay=new AbsoluteLayout.LayoutParams(lay.width,  lay.height,  0, swkdTools.getTransPosY(getContext(),0, (int)(768*theApp.g_nScaleY), 0) );
					game_menulayer.setLayoutParams(al_lay);
				}else{
					al_lay=new AbsoluteLayout.LayoutParams(lay.width,  lay.height,  0, swkdTools.getTransPosY(getContext(),-75, (int)(768*theApp.g_nScaleY), 0));
					game_menulayer.setLayoutParams(al_lay);
				}
			}else if (arg0.equals(game_buylayer.getAnimation())){
				game_buylayer.clearAnimation();
				/*动画结束*/
				AbsoluteLayout.LayoutParams lay=(AbsoluteLayout.LayoutParams) game_buylayer.getLayoutParams();
				AbsoluteLayout.LayoutParams al_lay;
				if (isbuyshow){
					al_lay=new AbsoluteLayout.LayoutParams(lay.width,  lay.height,  0, swkdTools.getTransPosY(getContext(),0, (int)(768*theApp.g_nScaleY), 0) );
					game_buylayer.setLayoutParams(al_lay);
				}else{
					al_lay=new AbsoluteLayout.LayoutParams(lay.width,  lay.height,  0, theApp.g_nScreenHeight-theApp.g_nHeightOffset);
					game_buylayer.setLayoutParams(al_lay);
				}
			}
		}
	};
}
