/*
 * Static helpers for a screen built from absolutely positioned views. They decode images from app
 * resources or from a download folder, wrap them in ImageViews, Buttons, labels, GIF views or
 * frame animations, and add them to an AbsoluteLayout parent. Positions and sizes are given in
 * design units and mapped to pixels through the scale factors and offsets on the swkdApp
 * application object, so those fields must be set before any add call. Most add methods place a
 * view so that the point (anchorX, anchorY), taken as a fraction of its size, lands on the mapped
 * point. Smaller helpers cover state selectors, file deletion, tween animations, handler messages
 * and stored int preferences.
 */
package zalbero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class swkdTools {
	/**
	 * Log tag used by the level-based addPicF overload when a drawable name cannot be resolved.
	 */
	public static String TAG =  swkdTools.class.getSimpleName();

	// 将text字符串以token进行分割(subString),返回分割后的第pos位字符(从1开始)
	public static String splitWord(String text, int pos, String token){
		// 截取字符串中的字母及字母出现的次数
		String str[] = text.split(token);
		// When token does not occur, split returns a one-element array equal to text, so text
		// comes back unchanged; an empty text also takes this path.
		if(str.length > 0 && !str[0].equals(text)) {
			// pos counts from 1 and must not exceed the number of pieces, or an
			// ArrayIndexOutOfBoundsException is thrown; splitWord("a,b,c", 2, ",") gives "b".
			return str[pos-1];
		}

		return text;
	}
	// 返回一个图片状态选择器，其中自定义了按下，获得焦点，等状态下的图片， resId均为drawable目录下的图片编号
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed)
	{
		// StateListDrawable uses the first entry whose states all match, so the order of the
		// addState calls below decides which image is shown.
		StateListDrawable bg = new StateListDrawable();
		// An id of -1 leaves that state's drawable null. Each non-null state gets its own decode,
		// so the normal image is decoded three times.
		Drawable normal = idNormal != -1 ? streamLoadDrawable(context, idNormal) : null;
		Drawable pressed = idPressed != -1 ? streamLoadDrawable(context, idPressed) : null;
		Drawable focused = idNormal != -1 ? streamLoadDrawable(context, idNormal) : null;
		Drawable unable = idNormal != -1 ? streamLoadDrawable(context, idNormal) : null;


		// Pressed-and-enabled is added first so that a press wins over the plain enabled entry
		// added later.
		bg.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
		bg.addState(new int[]{android.R.attr.state_enabled}, normal);
		bg.addState(new int[]{android.R.attr.state_focused}, focused);
		bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
		// The empty state set matches every state and acts as the fallback, so it must stay last.
		bg.addState(new int[]{}, normal);
		return bg;
	}
	// 删除文件夹下的所有文件
	// 当deleteOwn为true时，直接将所有文件和文件夹删除，否则，直接删除该目录下的所有文件和文件夹，不删除本文件夹
	// 仅当deleteOwn为true且该文件夹为空时，才能删除该文件夹
	public static void deleteFolderFile(String filePath, boolean deleteOwn)
			throws IOException
	{
		// A null or empty path does nothing.
		if (!TextUtils.isEmpty(filePath))
		{
			File file = new File(filePath);
			if (file.isDirectory())
			{// 处理目录
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					// Children are always removed with deleteOwn true, so every nested file and
					// subfolder is deleted whatever the caller passed.
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteOwn)
			{// 如果包含文件夹本身,则删除它
				// A plain file is deleted when deleteOwn is true; a directory is deleted only if
				// it is empty after its children were processed.
				if (!file.isDirectory())
				{ // 如果是文件，直接删除
					file.delete();
				}
				else
				{
					// 如果是空目录，删除
					if (file.listFiles().length == 0)
					{
						file.delete();
					}
				}
			}
		}
	}
	//读取本地资源的图片
	public static Bitmap getDiskBitmap(String pathString)
	{
		Bitmap bitmap = null;
		try
		{
			File file = new File(pathString);
			if(file.exists())
			{
				// Returns null when the file is missing, when decoding fails, or when any
				// exception is thrown, because the catch below swallows it.
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e)
		{
		}
		return bitmap;
	}
	//读取本地资源的图片的某些状态
	public static StateListDrawable newSelector(String idNormal, String idPressed)
	{
		// If either image file is missing, the error is logged and null is returned, so callers
		// must handle a null selector.
		if(!new File(idNormal).exists()) {
			Log.e("Error", "Image " + idNormal + "was not found");
			return null;
		}

		if(!new File(idPressed).exists()) {
			Log.e("Error", "Image " + idPressed + "was not found");
			return null;
		}
		Bitmap bitmap_N = getDiskBitmap(idNormal);
		Bitmap bitmap_P = getDiskBitmap(idPressed);

		StateListDrawable bg = new StateListDrawable();

		Drawable normal = new BitmapDrawable(bitmap_N);
		Drawable pressed = new BitmapDrawable(bitmap_P);
		// Focused and unable reuse the normal bitmap object, while the resource-id overload
		// decodes a separate copy for each state.
		Drawable focused = new BitmapDrawable(bitmap_N);

		Drawable unable = new BitmapDrawable(bitmap_N);

		bg.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
		bg.addState(new int[]{android.R.attr.state_enabled}, normal);
		bg.addState(new int[]{android.R.attr.state_focused}, focused);
		bg.addState(new int[]{android.R.attr.state_window_focused}, unable);
		bg.addState(new int[]{}, normal);
		return bg;
	}

	public static Bitmap getScaleAndRotateBitmap(Bitmap sourceBitmap, float scaleX, float scaleY, float rotate){
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();

		Matrix matrix = new Matrix();
		// Scaling is applied before rotation, both about the origin. createBitmap then sizes the
		// result to the transformed bounds, so 100x50 scaled by 2 and rotated 90 degrees gives a
		// 100x200 bitmap. The filter flag smooths the output.
		matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
		matrix.postRotate(rotate);

		Bitmap resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix, true);
		return resizeBitmap;
	}

	//dip转换为px
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; 3 dip at density 1.5 is 4.5 +
		// 0.5, which gives 5.
		return (int)(dipValue * scale + 0.5f);
	}

	public static Button createButton(Context context, int tranX, int tranY,int idBG_N, int idBG_P,int ID,AbsoluteLayout widgetParent,double anchorX,double anchorY){
		swkdApp app = (swkdApp)context.getApplicationContext();
		Button btn = new Button(context);
		btn.setId(ID);

		// This bitmap is only used to measure the button. The selector decodes its own drawables,
		// so recycling this bitmap below does not clear the button background.
		Bitmap bitmap = streamLoadBmp(context,idBG_N);
		btn.setBackgroundDrawable(newSelector(context, idBG_N, idBG_P));

		int w = (int)(bitmap.getWidth()*app.g_nScaleX);
		int h = (int)(bitmap.getHeight()*app.g_nScaleY);

		// Mapped position is offset + design coordinate × scale − size × anchor. With offset 40,
		// scale 1.5, tranX 100, w 60 and anchor 0.5, x is 40 + 150 − 30 = 160, which centres the
		// button on the mapped point.
		AbsoluteLayout.LayoutParams	btnParam = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*anchorX)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*anchorY));
		widgetParent.addView(btn, btnParam);

		bitmap.recycle();
		return btn;
	}
	public static Bitmap streamLoadBmp(Context context,int id){
		// Id 0 is what getIdentifier returns for an unknown name, so a failed lookup yields a null
		// bitmap here instead of a decode.
		if(id == 0)
			return null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// inScaled false skips density scaling, so the bitmap keeps the resource file's pixel size
		// and only the swkdApp scale factors resize it.
		opt.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), id, opt);
	}

	public static Bitmap streamLoadBmp(String file){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inScaled = false;
		return BitmapFactory.decodeFile(file, opt);
	}

	public static Drawable streamLoadDrawable(Context context,int id){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Removes any child view with this id, not only buttons; an absent id is a no-op.
	 */
	public static void removeButton(AbsoluteLayout widgetParent,int id){
		View view = widgetParent.findViewById(id);
		if(view != null){
			widgetParent.removeView(view);
		}
	}
	//加载一张图片
	public static ImageView addPicF(Context context, int tranX, int tranY,int idPic,int ID,double scaleX, double scaleY,swkdBaseLayout widgetParent,double anchorX,double anchorY){
		swkdApp app = (swkdApp)context.getApplicationContext();
		ImageView pic = new ImageView(context);
		pic.setId(ID);

		// The resource must decode, because its width and height are read below without a null
		// check.
		Bitmap bitmap = streamLoadBmp(context,idPic);

		pic.setImageBitmap(bitmap);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// scaleX and scaleY multiply the screen scale, so 2.0 draws the picture at twice its
		// mapped size.
		int w = (int)(app.g_nScaleX*bitmap.getWidth()*scaleX);
		int h = (int)(app.g_nScaleY*bitmap.getHeight()*scaleY);
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*anchorX)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*anchorY));
		widgetParent.addView(pic, param);
		return pic;
	}

	public static ImageView addPicF(Context context, int tranX, int tranY, String imageName, int ID,double scaleX, double scaleY,swkdBaseLayout widgetParent,double anchorX,double anchorY){
		swkdApp app = (swkdApp)context.getApplicationContext();
		ImageView pic = new ImageView(context);
		pic.setId(ID);

		// Looks first for imageName.png in the downloaded folder of the current package, then
		// falls back to a drawable of the same name.
		Bitmap bitmap = streamLoadBmp(CzDownLoadManager.getSaveDir()+"hz_"+app.g_curPackage+"_w/"+imageName+".png");
		if(bitmap == null) {
			bitmap = streamLoadBmp(context, context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
		}
		pic.setImageBitmap(bitmap);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// If neither source decodes, the view is added with zero width and height instead of
		// failing.
		int w = bitmap == null ? 0 : (int)(app.g_nScaleX*bitmap.getWidth()*scaleX);
		int h = bitmap == null ? 0 : (int)(app.g_nScaleY*bitmap.getHeight()*scaleY);
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*anchorX)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*anchorY));
		widgetParent.addView(pic, param);
		return pic;
	}

	// level为1时，或名称匹配以下内置图片时，从drawable资源加载
	public static ImageView addPicF(Context context, int tranX, int tranY, String imageName, int ID,double scaleX, double scaleY,swkdBaseLayout widgetParent,double anchorX,double anchorY, int level){
		// Level 1 and the built-in name fragments below force a drawable lookup; other names go to
		// the file-first overload.
		boolean isTestName = level == 1;
		if(imageName.contains("hz_test_wordbg")) {
			isTestName = true;
		}
		if(imageName.contains("hz_test_s1_wordbg")) {
			isTestName = true;
		}
		if(imageName.contains("hz_test_s2_wordbg")) {
			isTestName = true;
		}
		if(imageName.contains("hz_test_s3_wordbg")) {
			isTestName = true;
		}
		if(imageName.contains("hz_test_s_frame")) {
			isTestName = true;
		}
		if(imageName.contains("hz_main_word")) {
			isTestName = true;
		}
		if(imageName.contains("quiz")){
			String[] s = imageName.split("_");
			// For names containing "quiz", only the part before the first underscore is kept as
			// the drawable name.
			imageName = s[0];
			isTestName = true;
		}
		if(imageName.contains("juhao"))
			isTestName = true;
		if(imageName.contains("douhao"))
			isTestName = true;
		if(imageName.contains("fenhao"))
			isTestName = true;
		if(imageName.contains("gantanhao"))
			isTestName = true;
		if(imageName.contains("yinhao"))
			isTestName = true;
		if(imageName.contains("dunhao"))
			isTestName = true;
		if(imageName.contains("wenhao"))
			isTestName = true;
		if(imageName.contains("maohao"))
			isTestName = true;

		if(isTestName == true){
			int image = -1;

			try {
				image = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
			}
			catch (Exception e){
				Log.d(TAG,e.getMessage() +" ---- "+imageName);
			}

			// getIdentifier returns 0 for an unknown name, so an unresolved image returns null and
			// nothing is added to the parent.
			if(image <= 0) {
				Log.d(TAG,"image id not found:" + imageName);
				return null;
			}
			return addPicF(context, tranX, tranY, image, ID, scaleX, scaleY, widgetParent, anchorX, anchorY);
		}

		return addPicF( context,  tranX,  tranY,  imageName,  ID, scaleX,  scaleY, widgetParent, anchorX, anchorY );
	}

	public static ImageView addPicF_buy(Context context, int tranX, int tranY,int idPic,int ID,double scaleX, double scaleY,swkdBaseLayout widgetParent,double anchorX,double anchorY){
		swkdApp app = (swkdApp)context.getApplicationContext();
		ImageView pic = new ImageView(context);
		pic.setId(ID);

		Bitmap bitmap = streamLoadBmp(context,idPic);
		// Default factor 0.5 halves pictures whose mapped sides are both 250 or less, so 200x100
		// becomes 100x50.
		float scale = 0.5f;

		// When the larger mapped side is over 250, scale is set so that this side becomes exactly
		// 250. A 1000x400 picture gets scale 0.25 and is drawn at 250x100.
		if(bitmap.getWidth()*app.g_nScaleX*scaleX > bitmap.getHeight()*app.g_nScaleY*scaleY){
			if(bitmap.getWidth()*app.g_nScaleX*scaleX > 250){
				scale = (float)(250/(bitmap.getWidth()*app.g_nScaleX*scaleX));
			}
			else if(bitmap.getHeight()*app.g_nScaleY*scaleY > 250){
				scale = (float)(250/(bitmap.getHeight()*app.g_nScaleY*scaleY));
			}
		}
		else{
			if(bitmap.getHeight()*app.g_nScaleY*scaleY > 250){
				scale = (float)(250/(bitmap.getHeight()*app.g_nScaleY*scaleY));
			}
			else if(bitmap.getWidth()*app.g_nScaleX*scaleX > 250){
				scale = (float)(250/(bitmap.getWidth()*app.g_nScaleX*scaleX));
			}
		}
		pic.setImageBitmap(bitmap);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		int w = (int)(app.g_nScaleX*bitmap.getWidth()*scaleX*scale);
		int h = (int)(app.g_nScaleY*bitmap.getHeight()*scaleY*scale);
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*anchorX)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*anchorY));
		widgetParent.addView(pic, param);
		return pic;
	}

	public static ImageView addPicF_ns(Context context, int tranX, int tranY,int idPic,int ID,double scaleX, double scaleY,swkdBaseLayout widgetParent){
		swkdApp app = (swkdApp)context.getApplicationContext();
		ImageView pic = new ImageView(context);
		pic.setId(ID);

		Bitmap bitmap = streamLoadBmp(context,idPic);

		pic.setImageBitmap(bitmap);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		int w = (int)(app.g_nScaleX*bitmap.getWidth());
		int h = (int)(app.g_nScaleY*bitmap.getHeight());
		// tranX and tranY are used as raw pixel positions, with no offset, scaling or anchor,
		// unlike the other add helpers.
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, tranX
				, tranY);
		widgetParent.addView(pic, param);
		return pic;
	}

	//改变某一图片控件的图片资源
	public static void ChangePic(Context context, ImageView pic, int idPic){
		swkdApp app = (swkdApp)context.getApplicationContext();

		Bitmap bitmap = streamLoadBmp(context,idPic);

		// The cast requires that pic is already laid out in an AbsoluteLayout.
		AbsoluteLayout.LayoutParams oldParam = (AbsoluteLayout.LayoutParams)pic.getLayoutParams();
		int w = (int)(app.g_nScaleX*bitmap.getWidth());
		int h = (int)(app.g_nScaleY*bitmap.getHeight());

		// Keeps the old centre. An old width of 100 at x 50 with a new width of 60 gives x = 20 +
		// 50 = 70, so both are centred at 100.
		int newX = (oldParam.width - w)/2 + oldParam.x;
		int newY = (oldParam.height - h)/2 + oldParam.y;
		pic.setImageBitmap(bitmap);
		pic.setScaleType(ImageView.ScaleType.FIT_XY);
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(w, h, newX, newY);
		pic.setLayoutParams(param);
	}

	public static GifView addgif(Context context, String file, int tranX, int tranY, int ID, swkdBaseLayout widgetParent){
		swkdApp app = (swkdApp)context.getApplicationContext();
		GifView gif = new GifView(context);
		gif.setId(ID);
		// Package 1 plays a raw resource named file; other packages read file.gif from that
		// package's downloaded folder.
		if(app.g_curPackage == 1)
			gif.setSrc(context.getResources().getIdentifier(file,"raw", context.getPackageName()));
		else
			gif.setSrc(CzDownLoadManager.getSaveDir()+"hz_"+app.g_curPackage+"_w/"+file+".gif");

		// The GIF view is always a 600x600 design-unit box centred on the mapped point.
		int w = (int)(app.g_nScaleX*600);
		int h = (int)(app.g_nScaleY*600);

		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*0.5)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*0.5));
		widgetParent.addView(gif, param);
		return gif;
	}
	public static TextView addLabel(Context context, String txt, int tranX, int tranY,int ID,swkdBaseLayout widgetParent,double anchorX,double anchorY, int color){
		swkdApp app = (swkdApp)context.getApplicationContext();
		// Font size grows with the horizontal scale. A scale of 1.0 gives (10 − 6) × 2 + 14 = 22,
		// and 1.5 gives (15 − 6) × 2 + 14 = 32. setTextSize(float) reads the value as sp.
		int fontSize = (int)(app.g_nScaleX*10) - 6;
		fontSize = fontSize* 2 + 14;
		TextView label = new TextView(context);
		label.setTextSize(fontSize);
		label.setText(txt);
		label.setId(ID);
		label.setTextColor(color);
		widgetParent.addView(label);

		TextPaint paint = label.getPaint();
		Rect rec = new Rect();
		// Bounds are measured after setTextSize, so the anchor offset uses the final font size;
		// the view itself still wraps its content.
		paint.getTextBounds(txt, 0, txt.length(), rec);

		int w = rec.width();
		int h = rec.height();

		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT
				,AbsoluteLayout.LayoutParams.WRAP_CONTENT
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*anchorX)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*anchorY));

		label.setLayoutParams(param);

		return label;
	}

	//Mark转换函数
	public static int getTransPosX(Context context, int tranX,int width,double anchorX)
	{
		swkdApp app = (swkdApp)context.getApplicationContext();
		// Same mapping the add helpers use for x, exposed so callers can place views themselves.
		return (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - width*anchorX);
	}
	public static int getTransPosY(Context context, int tranY,int height,double anchorY)
	{
		swkdApp app = (swkdApp)context.getApplicationContext();
		return (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - height*anchorY);
	}
	//向handler发送消息
	public static void sendMsg(Handler handler,int type,int par1,int par2){
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = par1;
		msg.arg2 = par2;
		// dispatchMessage runs the handler synchronously on the calling thread, without going
		// through the message queue.
		handler.dispatchMessage(msg);
	}
	//创建平移动画
	public static Animation createTransAni(float fromx,float fromy,float tox,float toy,int counts,long time){
		TranslateAnimation ani = new TranslateAnimation(fromx,tox,fromy,toy);
		ani.setFillEnabled(true); //使动画的最后一帧有效
		// Fill-after keeps the view drawn at the end position when the animation finishes.
		ani.setFillAfter(true);
		ani.setDuration(time);
		// counts is the number of extra repeats after the first run; Animation.INFINITE (−1) loops
		// forever.
		ani.setRepeatCount(counts);
		return ani;
	}
	//创建透明度ALPHA动画
	public static Animation createAlphaAni(float fromAlpha,float toAlpha,int counts,long time){
		AlphaAnimation ani = new AlphaAnimation(fromAlpha, toAlpha);
		ani.setFillEnabled(true); //使动画的最后一帧有效
		ani.setFillAfter(true);
		ani.setDuration(time);
		ani.setRepeatCount(counts);
		return ani;
	}
	//创建旋转动画
	public static Animation createRotateAni(float fromDegrees, float toDegrees,int counts,long time)
	{
		// The pivot is the view's own centre, and the linear interpolator below keeps the spin at
		// constant speed.
		RotateAnimation ani = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(time);
		ani.setRepeatCount(counts);
		ani.setInterpolator(new LinearInterpolator());
		return ani;
	}
	//创建缩放动画
	public static Animation createScaleAni(float fromx,float fromy,float tox,float toy,int counts,long time){
		// Scales about the view's centre. Unlike the translate and alpha helpers, it does not set
		// fill-after, so the view returns to its normal size at the end.
		ScaleAnimation ani = new ScaleAnimation(fromx, tox, fromy, toy,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(time);
		ani.setRepeatCount(counts);
		return ani;
	}
	//创建逐帧动画
	public static AnimationDrawable addAnimate(Context context,
											   String name,
											   int length,
											   int duration,
											   boolean isOnce)//图片名前缀，逐帧动画长度，每帧时长,是否只播放一次
	{
		AnimationDrawable da = new AnimationDrawable();
		// Frames are the drawables name1 to name<length>, each shown for duration ms; a missing
		// name resolves to id 0.
		for(int i = 1;i<=length;i++){
			int id = context.getResources().getIdentifier(name+i,"drawable", context.getPackageName());
			da.addFrame(streamLoadDrawable(context,id), duration);
		}
		da.setOneShot(isOnce);

		return da;
	}
	//创建逐帧动画
	public static AnimationDrawable addAnimateF(Context context,
												String name,
												int frame,
												int length,
												boolean isOnce,//图片名前缀，逐帧动画长度，每帧时长,是否只播放一次
												int ID,swkdBaseLayout widgetParent,int tranX,int tranY)
	{
		swkdApp app = (swkdApp)context.getApplicationContext();

		// 获取图片文件
		Bitmap bitm = streamLoadBmp(context,context.getResources().getIdentifier(name+frame,"drawable", context.getPackageName()));

		// frame is passed as the frame count and length as each frame's duration in ms.
		AnimationDrawable da = addAnimate(context,name,frame,length,isOnce);

		//将动画图片加到精灵上显示
		ImageView pic = new ImageView(context);
		pic.setId(ID);
		pic.setImageDrawable(da);

		int w = (int)(app.g_nScaleX*bitm.getWidth());
		int h = (int)(app.g_nScaleY*bitm.getHeight());

		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				w
				, h
				, (int)(app.g_nWidthOffset + tranX*app.g_nScaleX - w*0.5)
				, (int)(app.g_nHeightOffset + tranY*app.g_nScaleY - h*0.5));

		widgetParent.addView(pic, param);
		bitm.recycle();
		return da;
	}

	//改变应用的配置
	public static void setIntValueByKey(Context context,String key,int val){
		// The key also names the preferences file, so each key is stored in its own file; commit
		// writes synchronously.
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, val);
		ed.commit();
	}
	public static int getIntValueByKey(Context context,String key,int defaultVal){
		// Returns defaultVal when nothing has been stored under key.
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultVal);
	}

}
